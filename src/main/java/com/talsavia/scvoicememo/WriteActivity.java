package com.talsavia.scvoicememo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.File;
import java.util.Calendar;

/**
 * Creates a handwritten memo: the drawing part of AlbumActivity's screen, without a picture.
 * Setup needs the storage write permission; without it the activity asks for it and closes.
 * Leaving the screen saves the memo and closes it, unless shouldSave was cleared first.
 */
public class WriteActivity extends AppCompatActivity {

    private SignaturePad signaturePad;
    private FrameLayout frameLayout;
    private ImageButton btnPickColor, btnUndo;
    private TextView txtAlarm;
    private Calendar calendarPicked;
    private File shareFile;
    private boolean shouldSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(MyCommonFuncs.getAppThemeId(this));
        setContentView(R.layout.activity_photo);

        // As in InputActivity, views are set up only with the permission, so onPause never saves
        // with unset views.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            frameLayout = (FrameLayout) findViewById(R.id.frame_draw);
            signaturePad = (SignaturePad) findViewById(R.id.write_pad_photo);
            btnPickColor = (ImageButton) findViewById(R.id.btn_pick_color);
            btnUndo = (ImageButton) findViewById(R.id.btn_undo_photo);
            ImageButton btnRotate = (ImageButton) findViewById(R.id.btn_rotate_photo);
            txtAlarm = (TextView) findViewById(R.id.txt_alarm_photo);
            shouldSave = true;

            MyCommonFuncs.drawingBtnSet(this, getFragmentManager(), signaturePad, btnPickColor, (ImageButton) findViewById(R.id.btn_clear_photo),
                    btnUndo, (ImageButton) findViewById(R.id.btn_keyboard_photo), btnRotate, frameLayout);
            // Crop and rotate act on a picture, and there is none here.
            findViewById(R.id.btn_crop_photo).setVisibility(View.GONE);
            btnRotate.setVisibility(View.GONE);

            findViewById(R.id.fab_alarm_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendarPicked = MyCommonFuncs.pickDateAndTime(WriteActivity.this, txtAlarm);
                }
            });
        } else {
            shouldSave = false;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MyValues.permissionRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // As in InputActivity: on a grant the screen starts again with its views set up; a denial
        // just closes it.
        if (requestCode == MyValues.permissionRequestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            MyCommonFuncs.refreshActivity(this, WriteActivity.class);
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.manu_save_del, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_share:
                // As AlbumActivity shares: the combined picture. Saving is off while the chooser
                // is open; onResume turns it on again and removes the file.
                shouldSave = false;
                shareFile = MyCommonFuncs.fileCombine(this, frameLayout);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.talsavia.scvoicememo.fileprovider", shareFile));
                shareIntent.setType("image/png");
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                return true;
            case R.id.menu_delete:
                // Nothing is stored before the screen is left, so discarding is leaving unsaved.
                shouldSave = false;
                finish();
                return true;
            case R.id.menu_save:
                shouldSave = true;
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (signaturePad != null) {
            shouldSave = true;
        }
        if (shareFile != null) {
            if (shareFile.exists() && !shareFile.delete()) {
                Toast.makeText(this, getString(R.string.need_manual_delete), Toast.LENGTH_LONG).show();
            }
            shareFile = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shouldSave) {
            // Text still being typed is placed as a label first, as AlbumActivity's SaveTask does.
            if (btnPickColor.getVisibility() == View.GONE) {
                btnUndo.performClick();
            }
            // As in InputActivity, a memo with no stroke, no label and no alarm is not stored.
            if (!signaturePad.isEmpty() || !MyCommonFuncs.saveTextViews(frameLayout)[0].equals("") || !txtAlarm.getText().equals("")) {
                MyCommonFuncs.savePadData(this, null, signaturePad, frameLayout, txtAlarm, calendarPicked);
            }
            MyCommonFuncs.updateAppWidgets(this);
            finish();
        }
    }
}
