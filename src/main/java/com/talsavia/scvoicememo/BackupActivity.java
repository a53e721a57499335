/*
 * Backs up the files in the app's own directory to a Google Drive folder and restores them from
 * it, through a GoogleApiClient that is connected in onStart and disconnected in onDestroy. The
 * buttons get their listeners only once the client reports a connection. Upload runs UploadTask,
 * restore wipes the local directory after a confirmation and then runs DownloadTask, and a third
 * button opens the local directory. Every Drive lookup uses findSCFolder and accepts only the
 * first result, and only if it is a non-trashed, editable folder. After an upload, an "uploading"
 * flag and the file count in shared preferences let CheckUploadProgressTask compare the Drive
 * folder's child count with that count, again on later connections, and disable restore while they
 * differ.
 */
package com.talsavia.scvoicememo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.SortableField;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BackupActivity extends AppCompatActivity {
    //在GoogleDrive中建立一个专门存放该程序数据备份的文件夹
    private DriveFolder myDataFolder;
    /**
     * Built in onCreate and used by every Drive call here. The callbacks registered on it wire up
     * the buttons when it connects.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Shared by the upload, download and check tasks. Each onPreExecute replaces it, so the dialog
     * that gets dismissed is the one from the task shown last.
     */
    private ProgressDialog progressDialog;
    /**
     * Assigned in onConnected. CheckUploadInnerTask disables it when the uploaded file count does
     * not match yet.
     */
    private Button btnRestore;

    /**
     * Set to true when DownloadTask starts and cleared by any failing step, including a file name
     * that resolves outside the local directory. DownloadInnerTask.onPostExecute reads it.
     */
    private boolean downloadSuccess;
    /**
     * Set to true when UploadTask starts and cleared by any failing query, folder creation, copy
     * or file creation. onPostExecute reads it once the awaited loop has finished.
     */
    private boolean uploadSuccess;

    /**
     * Expected number of children in the Drive folder. CheckUploadProgressTask stores it before
     * its query, and CheckUploadInnerTask compares the listing against it.
     */
    private int fileNumCorrectForUploadCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so that the inflated layout uses it.
        setTheme(MyCommonFuncs.getAppThemeId(this));

        setContentView(R.layout.activity_backup);

        // Requests Drive access with the file and app-folder scopes. Nothing connects here; the
        // callbacks below fire after onStart calls connect, and again after a resolved failure
        // reconnects in onActivityResult.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addScope(Drive.SCOPE_APPFOLDER)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        // The listeners are set here rather than in onCreate, so no Drive task can
                        // be started from these buttons before a connection exists. A later
                        // onConnected replaces the listeners instead of adding more.
                        Button btnUpload = (Button) findViewById(R.id.btn_upload);
                        btnUpload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new UploadTask().execute();

                            }
                        });

                        btnRestore = (Button) findViewById(R.id.btn_restore_backup);

                        btnRestore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Restoring replaces local data: the positive button wipes the
                                // local directory first and only then starts the download. Cancel
                                // leaves everything as it was.
                                new AlertDialog.Builder(BackupActivity.this)
                                        .setTitle(getString(R.string.clear_before_restore))
                                        .setPositiveButton(getString(R.string.clear_restore), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                File fileFolder = MyCommonFuncs.getOwnDir();
                                                // Runs on the main thread before DownloadTask
                                                // starts, so the local files are already gone even
                                                // if the download fails later.
                                                deleteRecursive(fileFolder);

                                                new DownloadTask().execute();
                                            }
                                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Do nothing
                                    }
                                }).show();
                            }
                        });

                        Button btnCheck = (Button) findViewById(R.id.btn_check_file);

                        btnCheck.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Asks any app that handles the "resource/folder" type to show the
                                // local directory. When no activity resolves the intent, a toast
                                // is shown instead, so startActivity is never called without a
                                // target.
                                intent.setDataAndType(Uri.parse(MyCommonFuncs.getOwnDir().getPath()), "resource/folder");
                                if (intent.resolveActivityInfo(getPackageManager(), 0) != null) {
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(BackupActivity.this, getString(R.string.data_position), Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        //判断是否有准备上传的文件
                        SharedPreferences sp = getSharedPreferences(MyValues.sharedPrefName, MODE_PRIVATE);
                        // The flag and count come from a previous upload's onPostExecute and stay
                        // set until a check finds the matching count. An upload that was not yet
                        // confirmed is therefore checked again on each connection.
                        boolean uploading = sp.getBoolean("uploading", false);
                        int fileNum = sp.getInt("fileNumUpload", 0);
                        if (uploading) {
                            new CheckUploadProgressTask().execute(fileNum);
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        // A resolvable failure, such as a missing account choice or consent,
                        // starts the system resolution flow. Its result comes back through
                        // onActivityResult.
                        if (connectionResult.hasResolution()) {
                            try {
                                // The request code must match the one checked in
                                // onActivityResult, which reconnects after the user resolves the
                                // problem.
                                connectionResult.startResolutionForResult(BackupActivity.this, MyValues.driveApiRequestCode);
                            } catch (IntentSender.SendIntentException e) {
                                Toast.makeText(BackupActivity.this, getString(R.string.drive_api_error), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // With no resolution, the Play services error dialog is shown.
                            // Cancelling it does nothing, so the client stays disconnected and the
                            // buttons get no listeners.
                            GooglePlayServicesUtil.showErrorDialogFragment(
                                    connectionResult.getErrorCode(), BackupActivity.this, null, 0, new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {

                                        }
                                    });
                        }
                    }
                })
                .build();


    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. A separator is appended so
     * that a sibling with the same prefix is rejected: for dir /data/memo,
     * "/data/memo2/a".startsWith("/data/memo/") is false, and so is the directory itself,
     * "/data/memo".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete fails on a non-empty
     * directory. Each failed delete shows its own toast, and a leftover child also makes its
     * parent's delete fail, which adds a second toast.
     */
    private void deleteRecursive(File file) {
        if (file.isDirectory()) {
            for (File childrenFile : file.listFiles())
                deleteRecursive(childrenFile);
        }
        boolean success = file.delete();
        if (!success) {
            Toast.makeText(this, getString(R.string.need_manual_delete), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 创建查找该程序在GoogleDrive里数据文件夹的条件
     * @return 查找条件
     */
    private Query findSCFolder() {
        // Sorting newest modified-by-me first makes item 0, which every caller uses, the most
        // recently modified match. The filter matches on title alone, so callers also check
        // isFolder.
        SortOrder so = new SortOrder.Builder().addSortDescending(SortableField.MODIFIED_BY_ME_DATE).build();

        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, MyValues.folderName))
                .setSortOrder(so)
                .build();
        return query;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each onStart asks for a connection, and onConnected then rewires the buttons and
        // rechecks any pending upload.
        googleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client lives as long as the activity, so tasks still awaiting Drive calls lose it
        // only once the activity is destroyed.
        googleApiClient.disconnect();
    }

    /**
     * Only driveApiRequestCode, the connection resolution, is handled. A result other than RESULT_OK
     * leaves the client disconnected and shows an error.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==MyValues.driveApiRequestCode){
            if(resultCode==RESULT_OK){
                googleApiClient.connect();
            }else
            {
                Toast.makeText(this, getString(R.string.drive_api_error), Toast.LENGTH_LONG).show();
            }
        }
    }


    // 将数据备份到GoogleDrive
    private class UploadTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stays up until onPostExecute, which runs after the whole blocking upload loop.
            progressDialog = new ProgressDialog(BackupActivity.this);
            progressDialog.setMessage(getString(R.string.uploading));
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Reset first so that a failure from an earlier run does not carry over.
            uploadSuccess = true;

            //寻找该程序在GoogleDrive的数据目录，不存在则创建
            // The lookup, the clearing and the creation are awaited here, so myDataFolder is set
            // before any file below is uploaded into it.
            new ResultCallback<DriveApi.MetadataBufferResult>() {
                        @Override
                        public void onResult(@NonNull DriveApi.MetadataBufferResult metadataBufferResult) {

                            // A failed query only leaves this callback. The file loop below still
                            // runs and marks failure wherever myDataFolder is null.
                            if (!metadataBufferResult.getStatus().isSuccess()) {
                                uploadSuccess = false;
                                return;
                            }
                            MetadataBuffer mdb = metadataBufferResult.getMetadataBuffer();
                            int length = mdb.getCount();
                            // The first result is accepted only if it is a live, editable folder.
                            // Otherwise a new folder is created, even when the title matched a
                            // file.
                            if (length > 0 && mdb.get(0).isFolder() && !mdb.get(0).isTrashed() && mdb.get(0).isEditable()) {
                                myDataFolder = mdb.get(0).getDriveId().asDriveFolder();
                                // doInBackground is called directly, not through execute. This
                                // makes the old children get deleted synchronously on this worker
                                // thread before any new copy is created, so the folder ends up
                                // with only this run's files.
                                new UploadInnerTask().doInBackground();
                            } else {
                                // The new folder is created at the Drive root with the same title,
                                // so the next findSCFolder lookup finds it.
                                MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                        .setTitle(MyValues.folderName)
                                        .build();
                                //创建一个存放数据的文件夹
                                new ResultCallback<DriveFolder.DriveFolderResult>() {
                                            @Override
                                            public void onResult(@NonNull DriveFolder.DriveFolderResult driveFolderResult) {
                                                if (!driveFolderResult.getStatus().isSuccess()) {
                                                    uploadSuccess = false;
                                                    return;
                                                }
                                                // A newly created folder starts empty, so there is
                                                // nothing to clear on this path.
                                                myDataFolder = driveFolderResult.getDriveFolder();
                                            }
                                        }.onResult(Drive.DriveApi.getRootFolder(googleApiClient)
                                        .createFolder(googleApiClient, changeSet).await());
                            }
                            // Released after the folder id has been taken; mdb.get(0) is not used
                            // after this point.
                            mdb.release();
                        }
                    }.onResult(Drive.DriveApi.getRootFolder(googleApiClient)
                    .queryChildren(googleApiClient, findSCFolder()).await());

            //依次创建各个文件
            File folderFile = MyCommonFuncs.getOwnDir();
            File[] files = folderFile.listFiles();
            // One new Drive contents request is made per local file. The request, the copy and the
            // file creation are awaited in this loop, so uploadSuccess is final when it returns.
            for (final File file : files) {
                        // Each local file gets a fresh DriveContents. The request is awaited and
                        // its result is passed straight to onResult, so the files are uploaded one
                        // after another.
                        new ResultCallback<DriveApi.DriveContentsResult>() {
                            // Records only failure. Success needs no action because uploadSuccess
                            // was already set to true.
                            private final ResultCallback<DriveFolder.DriveFileResult> fileCallback = new
                                    ResultCallback<DriveFolder.DriveFileResult>() {
                                        @Override
                                        public void onResult(@NonNull DriveFolder.DriveFileResult driveFileResult) {
                                            if (!driveFileResult.getStatus().isSuccess()) {
                                                uploadSuccess = false;
                                                return;
                                            }
                                        }
                                    };

                            @Override
                            public void onResult(@NonNull DriveApi.DriveContentsResult driveContentsResult) {
                                if (!driveContentsResult.getStatus().isSuccess()) {
                                    uploadSuccess = false;
                                    return;
                                }
                                // The contents are filled first and then passed to createFile,
                                // which creates the Drive file with this data.
                                DriveContents driveContents = driveContentsResult.getDriveContents();
                                OutputStream outputStream = driveContents.getOutputStream();
                                // Both streams are closed, the copy failed or not.
                                try (FileInputStream fileInputStream = new FileInputStream(file); outputStream) {
                                    // Copies the whole local file until end of stream into the
                                    // Drive contents.
                                    ByteStreams.copy(fileInputStream, outputStream);
                                    outputStream.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    uploadSuccess = false;
                                }

                                // The MIME type is picked by a plain name suffix with no dot
                                // check: "a.mp3" gives audio/mpeg, "memo.db" gives
                                // application/x-sqlite3, and anything without a listed suffix gets
                                // multipart/form-data.
                                String driveFileName = file.getName();
                                String fileType;
                                if (driveFileName.endsWith("mp3")) {
                                    fileType = "audio/mpeg";
                                } else if (driveFileName.endsWith("png")) {
                                    fileType = "image/png";
                                } else if (driveFileName.endsWith("db")) {
                                    fileType = "application/x-sqlite3";
                                } else {
                                    fileType = "multipart/form-data";
                                }

                                MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                                        .setTitle(driveFileName)
                                        .setMimeType(fileType)
                                        .build();
                                // myDataFolder is null when the folder lookup and the creation
                                // both failed on the first run. In that case each file is counted
                                // as a failure instead of being created.
                                if (myDataFolder != null) {
                                    fileCallback.onResult(myDataFolder.createFile(googleApiClient, metadataChangeSet, driveContents)
                                            .await());
                                }else{
                                    uploadSuccess=false;
                                }
                            }
                        }.onResult(Drive.DriveApi.newDriveContents(googleApiClient).await());
            }
            // Returns the number of local files whether or not they were uploaded. onPostExecute
            // uses it only on success, as the child count the Drive folder should reach.
            return files.length;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The flag and count are saved before the check starts. If the check does not match,
            // the flag stays set and the check runs again on the next connection.
            if (uploadSuccess) {
                SharedPreferences.Editor editor = getSharedPreferences(MyValues.sharedPrefName, MODE_PRIVATE).edit();
                editor.putBoolean("uploading", true);
                editor.putInt("fileNumUpload", integer);
                editor.apply();
                progressDialog.dismiss();
                Toast.makeText(BackupActivity.this, getString(R.string.upload_file), Toast.LENGTH_LONG).show();
                // Verifies right away. The Drive listing may not list every new file yet, and in
                // that case restore is disabled for now.
                new CheckUploadProgressTask().execute(integer);
            } else {
                progressDialog.dismiss();
                Toast.makeText(BackupActivity.this, getString(R.string.upload_failed), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 上传数据备份用的话，先查询在已建的文件夹的文件目录，在此之间删除其中的全部文件
     */
    private class UploadInnerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The listing and then each delete are awaited one by one, so when this returns every
            // child has had its delete request completed.
            DriveApi.MetadataBufferResult metadataBufferResult = myDataFolder.listChildren(googleApiClient).await();
            MetadataBuffer mdb = metadataBufferResult.getMetadataBuffer();
            for (int i = 0; i < mdb.getCount(); i++) {
                mdb.get(i).getDriveId().asDriveResource().delete(googleApiClient).await();
            }
            mdb.release();

            return null;
        }
    }

    /**
     * 下载数据备份
     */
    private class DownloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not dismissed in this task's onPostExecute. The query callback or DownloadInnerTask
            // dismisses it.
            progressDialog = new ProgressDialog(BackupActivity.this);
            progressDialog.setMessage(getString(R.string.downloading));
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Reset first so an earlier failure does not carry over.
            downloadSuccess = true;

            // Unlike the upload, this query is not awaited. doInBackground returns right away and
            // the work continues in the callback, which either reports failure itself or hands off
            // to DownloadInnerTask.
            Drive.DriveApi.getRootFolder(googleApiClient)
                    .queryChildren(googleApiClient, findSCFolder())
                    .setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                        @Override
                        public void onResult(@NonNull DriveApi.MetadataBufferResult metadataBufferResult) {
                            if (!metadataBufferResult.getStatus().isSuccess()) {
                                downloadSuccess = false;
                                // This task has no onPostExecute, so a failure has to dismiss the
                                // dialog and show the toast here.
                                progressDialog.dismiss();
                                Toast.makeText(BackupActivity.this, getString(R.string.download_fail), Toast.LENGTH_LONG).show();
                                return;
                            }
                            MetadataBuffer mdb = metadataBufferResult.getMetadataBuffer();
                            // Uses the same acceptance rule as upload. If no usable folder is
                            // found, nothing is downloaded and the failure is shown.
                            if (mdb.getCount() > 0 && mdb.get(0).isFolder() && !mdb.get(0).isTrashed() && mdb.get(0).isEditable()) {
                                myDataFolder = mdb.get(0).getDriveId().asDriveFolder();
                                // Started with execute, so the reads run on a worker thread where
                                // await is allowed. Its onPostExecute dismisses the dialog.
                                new DownloadInnerTask().execute();
                            } else {
                                downloadSuccess = false;
                                progressDialog.dismiss();
                                Toast.makeText(BackupActivity.this, getString(R.string.download_fail), Toast.LENGTH_LONG).show();
                            }
                            // Released after the folder id has been copied out of item 0.
                            mdb.release();
                        }
                    });
            return null;
        }
    }

    /**
     * Lists the backup folder and reads each file with blocking awaits off the main thread, so
     * every file has been written, or has failed, before onPostExecute reports the result.
     */
    private class DownloadInnerTask extends AsyncTask<Void, Void, MetadataBuffer> {

        @Override
        protected MetadataBuffer doInBackground(Void... params) {
            // Lists the folder chosen by DownloadTask. The buffer stays open until onPostExecute
            // has read its count.
            MetadataBuffer mdb = myDataFolder.listChildren(googleApiClient)
                    .await().getMetadataBuffer();
            for (int i = 0; i < mdb.getCount(); i++) {
                final Metadata metadata = mdb.get(i);
                // The Drive title becomes the local file name as it stands.
                final String fileName=metadata.getTitle();
                        new ResultCallback<DriveApi.DriveContentsResult>() {
                            @Override
                            public void onResult(@NonNull DriveApi.DriveContentsResult driveContentsResult) {
                                if (!driveContentsResult.getStatus().isSuccess()) {
                                    downloadSuccess = false;
                                    return;
                                }
                                DriveContents driveContents = driveContentsResult.getDriveContents();
                                InputStream inputStream = driveContents.getInputStream();

                                try {
                                    File ownDir = MyCommonFuncs.getOwnDir();
                                    // The name comes from Drive, so it may contain "..". For
                                    // example, the title "../x" resolves outside ownDir; that file
                                    // is skipped and the download counts as failed.
                                    File file = new File(ownDir + File.separator + fileName);
                                    if (!isInsideDir(ownDir, file)) {
                                        // Closed by hand here because the try-with-resources below
                                        // is never reached on this path.
                                        inputStream.close();
                                        downloadSuccess = false;
                                        return;
                                    }
                                    // Both streams are closed, the copy failed or not.
                                    try (inputStream; FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                                        ByteStreams.copy(inputStream, fileOutputStream);
                                        fileOutputStream.flush();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    downloadSuccess = false;
                                }
                            }
                        }.onResult(metadata.getDriveId().asDriveFile().open(googleApiClient, DriveFile.MODE_READ_ONLY, null)
                                .await());

            }
            // Returned unreleased so that onPostExecute can read how many files were listed.
            return mdb;
        }

        @Override
        protected void onPostExecute(MetadataBuffer mdb) {
            super.onPostExecute(mdb);
            if (downloadSuccess) {
                SharedPreferences.Editor editor = getSharedPreferences(MyValues.sharedPrefName, MODE_PRIVATE).edit();
                // Records that a restore happened and how many files the Drive folder held,
                // counting any that failed.
                editor.putBoolean("downloading", true);
                editor.putInt("fileNum", mdb.getCount());
                editor.apply();
                progressDialog.dismiss();
                Toast.makeText(BackupActivity.this, getString(R.string.download_success), Toast.LENGTH_LONG).show();
            } else {
                progressDialog.dismiss();
                Toast.makeText(BackupActivity.this, getString(R.string.download_fail), Toast.LENGTH_LONG).show();
            }
            // Released once the count has been saved.
            mdb.release();
        }
    }

    /**
     * Lists the given folder and clears the pending-upload flag only when the child count equals
     * the expected count. A mismatch disables restore.
     */
    private class CheckUploadInnerTask extends AsyncTask<DriveFolder, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared dialog field. This dialog is dismissed in onPostExecute.
            progressDialog = new ProgressDialog(BackupActivity.this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(DriveFolder... params) {
            // params[0] is the folder that CheckUploadProgressTask found. The listing is awaited
            // because this runs on a worker thread.
            DriveApi.MetadataBufferResult result = params[0].listChildren(googleApiClient)
                    .await();

            MetadataBuffer mdb = result.getMetadataBuffer();

            // Example: after uploading 5 files, a listing of 5 children clears "uploading" and
            // returns true. A listing of 4 keeps the flag and returns false, so the check runs
            // again on the next connection.
            if (mdb.getCount() == fileNumCorrectForUploadCheck) {
                mdb.release();
                SharedPreferences.Editor editor = getSharedPreferences(MyValues.sharedPrefName, MODE_PRIVATE).edit();
                editor.putBoolean("uploading", false);
                editor.apply();
                return true;
            } else {
                mdb.release();
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Only disables the button. Nothing in this activity enables it again, so restore
            // stays off until the activity is recreated.
            if (!aBoolean) {
                btnRestore.setEnabled(false);
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Finds the backup folder for CheckUploadInnerTask. Like DownloadTask, it hands off from the
     * query callback instead of awaiting.
     */
    private class CheckUploadProgressTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... integers) {
            // Stored in the field before the query starts so that CheckUploadInnerTask, which only
            // receives the folder, can compare against it.
            fileNumCorrectForUploadCheck = integers[0];
            Drive.DriveApi.getRootFolder(googleApiClient)
                    .queryChildren(googleApiClient, findSCFolder())
                    .setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                        @Override
                        public void onResult(@NonNull DriveApi.MetadataBufferResult metadataBufferResult) {
                            if (!metadataBufferResult.getStatus().isSuccess()) {
                                // A failed query shows nothing and keeps the flag, so the next
                                // connection checks again.
                                return;
                            }
                            MetadataBuffer mdb = metadataBufferResult.getMetadataBuffer();
                            // Uses the same acceptance rule as upload and download. With no usable
                            // folder, no check runs and restore stays enabled.
                            if (mdb.getCount() > 0 && mdb.get(0).isFolder() && !mdb.get(0).isTrashed() && mdb.get(0).isEditable()) {
                                DriveFolder folder = mdb.get(0).getDriveId().asDriveFolder();
                                new CheckUploadInnerTask().execute(folder);
                            }
                            mdb.release();
                        }
                    });

            return null;
        }
    }

}
