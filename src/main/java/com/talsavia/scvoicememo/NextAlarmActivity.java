/*
 * Lets the user push a fired alarm back by a fixed interval. Each button adds its interval to a
 * calendar taken when the activity is created, then saveAndSetupAlarm stores the new time on the
 * memo, schedules it, dismisses the alarm's notification through OKService, refreshes widgets and
 * closes the activity.
 */
package com.talsavia.scvoicememo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Calendar;

public class NextAlarmActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_alarm);

        Button btn_next_5min = findViewById(R.id.btn_next_5min);
        Button btn_next_1hr = findViewById(R.id.btn_next_1hr);
        Button btn_next_tomorrow = findViewById(R.id.btn_next_tomorrow);
        Button btn_next_week = findViewById(R.id.btn_next_week);
        Button btn_next_month = findViewById(R.id.btn_next_month);
        Button btn_next_year = findViewById(R.id.btn_next_year);

        Intent incomingIntent = getIntent();
        // The id falls back to -1 when the extra is missing.
        final long id = incomingIntent.getLongExtra(MyValues.alarmIntentExtraIdTag, -1);

        // The reference time is when this screen opened, not the old alarm time: opened at 10:00,
        // the one-hour button sets 11:00.
        final Calendar c = Calendar.getInstance();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_next_5min:
                        c.add(Calendar.MINUTE, 5);
                        saveAndSetupAlarm(c, id);
                        break;
                    case R.id.btn_next_1hr:
                        // Adding to HOUR moves the time forward one hour, the same as HOUR_OF_DAY
                        // would.
                        c.add(Calendar.HOUR, 1);
                        saveAndSetupAlarm(c, id);
                        break;
                    case R.id.btn_next_tomorrow:
                        c.add(Calendar.DAY_OF_MONTH, 1);
                        saveAndSetupAlarm(c, id);
                        break;
                    case R.id.btn_next_week:
                        c.add(Calendar.WEEK_OF_YEAR, 1);
                        saveAndSetupAlarm(c, id);
                        break;
                    case R.id.btn_next_month:
                        // Calendar clamps the day to the target month's length, so January 31 plus
                        // one month becomes the last day of February.
                        c.add(Calendar.MONTH, 1);
                        saveAndSetupAlarm(c, id);
                        break;
                    case R.id.btn_next_year:
                        c.add(Calendar.YEAR, 1);
                        saveAndSetupAlarm(c, id);
                        break;
                    default:
                        break;
                }

            }
        };
        btn_next_5min.setOnClickListener(onClickListener);
        btn_next_1hr.setOnClickListener(onClickListener);
        btn_next_tomorrow.setOnClickListener(onClickListener);
        btn_next_week.setOnClickListener(onClickListener);
        btn_next_month.setOnClickListener(onClickListener);
        btn_next_year.setOnClickListener(onClickListener);
    }

    /**
     * Without storage permission nothing is stored or scheduled, but the notification is still
     * dismissed, widgets refreshed and the activity closed.
     */
    private void saveAndSetupAlarm(Calendar c, long id) {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            MemoEntityDao memoEntityDao = MyCommonFuncs.databaseInit(this);
            MemoEntity memoEntity = memoEntityDao.load(id);
            memoEntity.setAlarmTime(c.getTime());
            memoEntityDao.update(memoEntity);

            MyCommonFuncs.setAlarm(this, id, c.getTime());

            DateFormat dateFormat = MyCommonFuncs.getProperDateFormat(c);
            dateFormat.setCalendar(c);
            Toast.makeText(this, getString(R.string.next_alarm) + dateFormat.format(c.getTime()), Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(this, getString(R.string.next_alarm_permission_hint), Toast.LENGTH_LONG).show();
        }

        // OKService cancels the notification posted under this alarm id.
        Intent intent = new Intent(this, OKService.class);
        intent.putExtra(MyValues.alarmIntentExtraIdTag, id);
        startService(intent);

        MyCommonFuncs.updateAppWidgets(this);
        finish();

    }
}
