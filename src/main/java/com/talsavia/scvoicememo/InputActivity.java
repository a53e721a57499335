/*
 * Creates a new memo from typed text and an optional alarm, but only while storage write
 * permission is held. Without it, onCreate only asks for the permission, and the result callback
 * either reopens the screen through refreshActivity or closes it. onPause saves and finishes
 * whenever shouldSave is set; delete and share clear that flag, and onResume restores it once the
 * views are bound. save inserts a row only when there is text or an alarm.
 */
package com.talsavia.scvoicememo;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class InputActivity extends AppCompatActivity {

    private EditText editText;
    private TextView txtAlarm;
    /**
     * Decides whether onPause inserts the memo and finishes; it stays false until the views are
     * bound.
     */
    private boolean shouldSave;
    /**
     * Set only by the picker; save reads it only when the alarm label is filled.
     */
    private Calendar calendarPicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(MyCommonFuncs.getAppThemeId(this));
        setContentView(R.layout.activity_input);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            editText = (EditText) findViewById(R.id.edt_input);
            txtAlarm = (TextView) findViewById(R.id.txt_alarm_input);
            shouldSave = true;

            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            editText.setTextSize(Integer.parseInt(defaultSharedPreferences.getString("textSize", "20")));

            final FloatingActionButton fabAlarm = (FloatingActionButton) findViewById(R.id.fab_alarm_input);
            fabAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    calendarPicked = MyCommonFuncs.pickDateAndTime(InputActivity.this, txtAlarm);
                }
            });

            final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_input);
            // Hide the alarm button while the soft keyboard takes up the screen
            frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    frameLayout.getWindowVisibleDisplayFrame(r);
                    int screenHeight = frameLayout.getRootView().getHeight();

                    if (screenHeight - r.bottom > screenHeight * 0.15) {
                        fabAlarm.setVisibility(View.GONE);
                    } else {
                        fabAlarm.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // No views are bound in this branch, so saving must stay off.
            shouldSave = false;
            // The request code must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MyValues.permissionRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MyValues.permissionRequestCode) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On grant this instance closes and the screen is opened again through
                // refreshActivity. A denial, an empty result or another request code just closes
                // it.
                MyCommonFuncs.refreshActivity(this, InputActivity.class);
                finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.manu_save_del, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_delete:
                // Delete discards the input by closing without saving.
                shouldSave = false;
                finish();
                return true;
            case R.id.menu_save:
                shouldSave = true;
                finish();
                return true;
            case R.id.menu_share:
                // The chooser pauses this screen, and saving is off so that pause neither inserts
                // nor finishes. On return onResume turns saving back on.
                shouldSave = false;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, editText.getText().toString());
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getString(R.string.share)));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Saving is re-enabled only when onCreate set the views up, keeping save away from unset
        // views even when the permission was granted since.
        if (editText != null) {
            shouldSave = true;
        }
    }

    @Override
    protected void onPause() {
        if (shouldSave) {
            super.onPause();
            save();
            MyCommonFuncs.updateAppWidgets(this);
            finish();
        } else {
            super.onPause();
            MyCommonFuncs.updateAppWidgets(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyCommonFuncs.updateAppWidgets(this);
    }

    /**
     * Inserts a new memo with only text and alarm set, passing null for every other content field.
     */
    private void save() {
        String text = editText.getText().toString();
        // An empty label means no alarm, so calendarPicked is read only after the picker has
        // filled the label.
        Date alarmTime = txtAlarm.getText().equals("") ? null : calendarPicked.getTime();
        // Example: empty text and no alarm insert nothing, while empty text with an alarm still
        // inserts a memo.
        if (!text.equals("") || alarmTime != null) {
            MyCommonFuncs.insertNewData(this, text, null, null, null, null, null, null, null, null, null, alarmTime);
        }
    }
}
