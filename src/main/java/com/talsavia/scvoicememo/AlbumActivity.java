/*
 * Lets the user pick a gallery picture, crop it once if wanted, draw over it on a SignaturePad and
 * set an alarm time, then save, share or discard the result. onCreate sets up the drawing buttons
 * and opens the gallery at once, and onActivityResult loads the picked or cropped image. The flags
 * shouldSave, goingToPick and goingToShare steer the lifecycle. When shouldSave is set, onPause
 * saves through SaveTask and finishes. onResume turns saving back on unless a pick is under way,
 * and the menu actions set the flags before finishing. ShareTask builds a combined file and opens
 * a share chooser.
 */
package com.talsavia.scvoicememo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.Calendar;

public class AlbumActivity extends AppCompatActivity
{
    /**
     * When true, the next onPause starts SaveTask and finishes the activity. It is cleared before
     * leaving for the gallery, crop or share screens, so those trips do not save.
     */
    private boolean shouldSave;
    /**
     * True while the gallery or crop screen is being opened. It stops onResume from turning saving
     * back on before a result arrives.
     */
    private boolean goingToPick;
    /**
     * Set by the share menu item; the next onResume deletes the file stored under bitmapFilePath
     * and then clears this flag.
     */
    private boolean goingToShare;
    private SignaturePad signaturePad;
    private Calendar calendarPicked;    //提醒时间
    /**
     * The current picture: the gallery uri, later replaced by the cropped uri. It is null until a
     * pick succeeds, and that decides whether a cancelled result saves or simply closes.
     */
    private Uri imageUri;
    /**
     * Assigned only in SaveTask, so the delete menu item removes a file only after a save has run
     * in this instance.
     */
    private File photoFile;
    private ImageView imageView;
    private FrameLayout frameLayout;
    private ImageButton btnPickColor, btnUndo, btnCrop;
    private TextView txtAlarm;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTheme(MyCommonFuncs.getAppThemeId(this));
        setContentView(R.layout.activity_photo);
        frameLayout = (FrameLayout) findViewById(R.id.frame_draw);
        signaturePad = (SignaturePad) findViewById(R.id.write_pad_photo);
        btnPickColor = (ImageButton) findViewById(R.id.btn_pick_color);
        ImageButton btnClear = (ImageButton) findViewById(R.id.btn_clear_photo);
        btnUndo = (ImageButton) findViewById(R.id.btn_undo_photo);
        ImageButton btnKeyboard = (ImageButton) findViewById(R.id.btn_keyboard_photo);
        btnCrop = (ImageButton) findViewById(R.id.btn_crop_photo);
        ImageButton btnRotate = (ImageButton) findViewById(R.id.btn_rotate_photo);
        txtAlarm = (TextView) findViewById(R.id.txt_alarm_photo);
        imageView = (ImageView) findViewById(R.id.img_photo);
        FloatingActionButton fabAlarm = (FloatingActionButton) findViewById(R.id.fab_alarm_photo);
        fabAlarm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The returned Calendar is kept for SaveTask, which passes it to savePadData
                // together with txtAlarm.
                calendarPicked = MyCommonFuncs.pickDateAndTime(AlbumActivity.this, txtAlarm);
            }
        });
        btnCrop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Saving is turned off before the crop screen opens, so the onPause that it
                // triggers neither saves nor finishes this activity.
                shouldSave = false;
                goingToPick = true;
                CropImage.activity(imageUri)
                        .start(AlbumActivity.this);
            }
        });
        // drawingBtnSet connects the colour, clear, undo, keyboard and rotate buttons to the pad.
        // SaveTask later checks whether btnPickColor is visible.
        MyCommonFuncs.drawingBtnSet(AlbumActivity.this, getFragmentManager(), signaturePad, btnPickColor, btnClear, btnUndo, btnKeyboard, btnRotate, frameLayout);
        // Trace at start: goingToPick is true, so the onResume after onCreate leaves shouldSave
        // false. The onPause caused by the gallery opening therefore saves nothing.
        shouldSave = false;
        goingToPick = true;
        pickPicture();
    }

    /** Opens the gallery for albumRequestCode. PhotoActivity opens the camera instead. */
    protected void pickPicture()
    {
        startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), MyValues.albumRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        super.onActivityResult(requestCode, resultCode, result);
        // Saving is re-enabled for every returning result; the finish() branch below keeps it only
        // for a picture already picked.
        shouldSave = true;
        goingToPick = false;
        goingToShare = false;
        // albumRequestCode is the gallery pick started in onCreate.
        if (requestCode == MyValues.albumRequestCode && resultCode == RESULT_OK && result != null)
        {
            // The gallery uri is kept so that the crop button can pass it to CropImage.
            imageUri = result.getData();
            MyCommonFuncs.imageLoaderInit(AlbumActivity.this, imageView, imageUri.toString());

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK)
        {
            CropImage.ActivityResult cropActivityResult = CropImage.getActivityResult(result);
            Uri croppedUri = cropActivityResult.getUri();
            MyCommonFuncs.imageLoaderInit(AlbumActivity.this, imageView, croppedUri.toString());
            imageUri = croppedUri;
            btnCrop.setVisibility(View.GONE);   //一个图片，只允许裁剪一次
        } else
        {
            // Worked case: if the first pick is cancelled, imageUri is null, so shouldSave becomes
            // false and finish closes without saving. If a crop is cancelled instead, imageUri
            // still holds the picked picture, so shouldSave stays true and the onPause after
            // finish saves it uncropped.
            if (imageUri == null) shouldSave = false;
            finish();   //啥都没选，直接关闭
        }
    }

    @Override
    protected void onPause()
    {
        // On the saving path, SaveTask starts after super.onPause, the widgets are refreshed and
        // the activity finishes, so a save also ends the edit.
        if (shouldSave)
        {
            super.onPause();
            new SaveTask().execute();
            MyCommonFuncs.updateAppWidgets(AlbumActivity.this);
            finish();   //退到后台，就直接保存结束
        } else
        {
            super.onPause();
            MyCommonFuncs.updateAppWidgets(AlbumActivity.this);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // When a result comes back, onActivityResult runs before onResume. goingToPick is
        // therefore already false here, and saving is turned back on.
        if (!goingToPick){
            shouldSave = true;
        }
        if (goingToShare)
        {
            SharedPreferences data = getSharedPreferences(MyValues.sharedPrefName, Context.MODE_PRIVATE);
            // The path is whatever was last stored under bitmapFilePath. A missing file is
            // skipped, and a failed delete only shows a toast.
            File tempFile = new File(data.getString("bitmapFilePath", ""));
            if (tempFile.exists())
            {
                if (!tempFile.delete())
                {
                    Toast.makeText(AlbumActivity.this, getString(R.string.need_manual_delete), Toast.LENGTH_LONG).show();
                }
            }
            goingToShare = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.manu_save_del, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_share:
                // Saving is turned off so that the onPause caused by the chooser neither saves nor
                // finishes; onResume then turns saving back on and removes the shared file.
                shouldSave = false;
                goingToShare = true;
                new ShareTask().execute();
                return true;
            case R.id.menu_delete:
                // photoFile is null unless SaveTask has run, and in that case the saved file is
                // removed. Setting shouldSave to false keeps the finish below from saving again.
                if (photoFile != null)
                {
                    if (photoFile.exists())
                    {
                        if (!photoFile.delete()){
                            //用户文件删除失败
                            Toast.makeText(AlbumActivity.this, getString(R.string.need_manual_delete), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                shouldSave = false;
                finish();
                return true;
            case R.id.menu_save:
                // finish leads to onPause, which saves because shouldSave is true.
                shouldSave = true;
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class SaveTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            MyCommonFuncs.savingNow(AlbumActivity.this, true);
            // This runs on the UI thread before doInBackground, so the undo click takes effect on
            // the pad before the picture is drawn. It happens only while btnPickColor is hidden.
            if (btnPickColor.getVisibility() == View.GONE)
            {
                btnUndo.performClick();
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try{
                // After saveBitmap, the path under bitmapFilePath is read back, and that file is
                // passed to savePadData with the pad, the frame, the alarm text and the picked
                // time.
                Bitmap bitmap = MyCommonFuncs.drawingPhoto(imageView);
                MyCommonFuncs.saveBitmap(AlbumActivity.this, bitmap);
                SharedPreferences data = getSharedPreferences(MyValues.sharedPrefName, Context.MODE_PRIVATE);
                photoFile = new File(data.getString("bitmapFilePath", ""));
                MyCommonFuncs.savePadData(AlbumActivity.this, photoFile, signaturePad, frameLayout, txtAlarm, calendarPicked);
            }catch (Exception e){
                MyCommonFuncs.savingNow(AlbumActivity.this, false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            MyCommonFuncs.finishSaving(AlbumActivity.this);
        }
    }

    private class ShareTask extends AsyncTask<Void, Void, File>{
        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AlbumActivity.this);
            progressDialog.setMessage(getString(R.string.preparing_share));
            progressDialog.show();
        }

        @Override
        protected File doInBackground(Void... params)
        {
            // The frame is combined into a file off the UI thread while the progress dialog is
            // showing.
            return MyCommonFuncs.fileCombine(AlbumActivity.this, frameLayout);
        }

        @Override
        protected void onPostExecute(File file)
        {
            super.onPostExecute(file);
            progressDialog.dismiss();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The authority must match the FileProvider declared for the app, and the content uri
            // lets the receiving app read the file.
            Uri uri = FileProvider.getUriForFile(AlbumActivity.this, "com.talsavia.scvoicememo.fileprovider", file);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/png");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        }
    }
}
