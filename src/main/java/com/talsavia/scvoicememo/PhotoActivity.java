package com.talsavia.scvoicememo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

/**
 * AlbumActivity with the picture taken by the camera instead of picked from the gallery. The
 * camera needs the storage and camera permissions; without them the activity asks for them and
 * closes. The camera writes into a new file in the own folder, which goes when the screen does:
 * saving renders the shown picture into a file of its own.
 */
public class PhotoActivity extends AlbumActivity
{
    private File cameraFile;
    private Uri cameraUri;

    @Override
    protected void pickPicture()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            cameraFile = new File(MyCommonFuncs.getOwnDir(), System.currentTimeMillis() + ".jpg");
            cameraUri = FileProvider.getUriForFile(this, "com.talsavia.scvoicememo.fileprovider", cameraFile);
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri), MyValues.cameraRequestCode);
        } else
        {
            // AlbumActivity's flags already keep the pause of the request from saving.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, MyValues.permissionRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // As in InputActivity: on a grant the screen starts again and opens the camera; a denial
        // just closes it.
        if (requestCode == MyValues.permissionRequestCode && grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED)
        {
            MyCommonFuncs.refreshActivity(this, PhotoActivity.class);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        // The camera returns no data, its picture is in the file: the result goes on as a gallery
        // pick of that file. Anything else, a cancelled camera too, goes on unchanged.
        if (requestCode == MyValues.cameraRequestCode && resultCode == RESULT_OK)
        {
            super.onActivityResult(MyValues.albumRequestCode, RESULT_OK, new Intent().setData(cameraUri));
        } else
        {
            super.onActivityResult(requestCode, resultCode, result);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // SaveTask draws the picture from the image view, not from this file, so the file is not
        // needed once the screen goes.
        if (cameraFile != null && cameraFile.exists() && !cameraFile.delete())
        {
            Toast.makeText(this, getString(R.string.need_manual_delete), Toast.LENGTH_LONG).show();
        }
    }
}
