/*
 * Handles two broadcasts: the app's alarm action and boot completion. For an alarm it holds a
 * partial wake lock, builds an OK action that starts OKService and a remind-later action that
 * opens NextAlarmActivity, both keyed by the alarm id, and posts a notification whose id is that
 * alarm id. When storage permission is granted it also loads the memo, clears its alarm time and
 * shows its text and picture with a tap target into MainActivity; without it the notification
 * shows only a generic title. After boot it schedules again each memo that still has an alarm
 * time, again only with that permission, and restores the permanent notification.
 */
package com.talsavia.scvoicememo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.util.List;

public class MyReceiver extends BroadcastReceiver {
    public MyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        //闹钟提醒
        if (intent.getAction().equals(MyValues.alarmIntentActionName)) {
            //to ensure the device will not goto sleep
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAG");
            // The 10000 ms timeout makes the lock lapse after 10 seconds even if the release at
            // the end is not reached.
            wakeLock.acquire(10000);

            Bundle bundle = intent.getExtras();
            // The alarm id arrives as a long extra and is unboxed here.
            final long alarmId = (long) bundle.get(MyValues.alarmIntentExtraIdTag);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The alarm sound comes from preferences, defaulting to the system alarm alert setting
            // URI.
            String alarmUri = sharedPreferences.getString("alarmUri", "content://settings/system/alarm_alert");
            NotificationCompat.Action actionOK, actionNextAlarm;

            Intent okIntent = new Intent(context, OKService.class);

            okIntent.putExtra(MyValues.alarmIntentExtraIdTag, alarmId);
            // The request code is the alarm id, so alarms with different ids get separate pending
            // intents; FLAG_UPDATE_CURRENT replaces the extras of a matching one. OK and
            // remind-later share the code but target different components, so they do not collide.
            PendingIntent okPendingIntent = PendingIntent.getService(context, (int)alarmId, okIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            actionOK = new NotificationCompat.Action(R.drawable.ic_action_ok, context.getString(R.string.ok), okPendingIntent);

            Intent nextAlarmIntent = new Intent(context, NextAlarmActivity.class);
            nextAlarmIntent.putExtra(MyValues.alarmIntentExtraIdTag, alarmId);
            PendingIntent nextAlarmPendingIntent = PendingIntent.getActivity(context, (int)alarmId, nextAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            actionNextAlarm = new NotificationCompat.Action(R.drawable.ic_action_alarm_light, context.getString(R.string.remind_next), nextAlarmPendingIntent);

            // The database is opened only when storage permission is granted, as in the boot
            // branch below and in NextAlarmActivity.
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                MemoEntityDao memoEntityDao = MyCommonFuncs.databaseInit(context);
                MemoEntity memoEntity = memoEntityDao.load(alarmId);
                // Clearing the alarm time takes the memo out of the boot query below, which
                // selects only memos whose alarm time is not null.
                memoEntity.setAlarmTime(null);
                memoEntityDao.update(memoEntity);
                Bitmap bitmap = null;
                if(memoEntity.getCombinedPicUri() != null) {
                    try {
                        // If loading fails the bitmap stays null and the notification has no large
                        // icon.
                        bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(memoEntity.getCombinedPicUri()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                String contentText = "";
                if (memoEntity.getTextEdits() != null) {
                    // Shows only the part before the first separator; for "a<;SC;>b" the text is
                    // "a". The separator has no regex metacharacters, so split matches it
                    // literally.
                    contentText = memoEntity.getTextEdits().split(MyValues.dataSeparator)[0];
                }
                Intent memoIntent = new Intent(context, MainActivity.class);
                memoIntent.putExtra(MyValues.positionTag, memoEntity.getPosition());
                memoIntent.putExtra(MyValues.alarmIntentExtraIdTag, memoEntity.getId());
                memoIntent.putExtra(MyValues.editIntentDataTypeTag, MyCommonFuncs.dataType(memoEntity));

                // The request code is the alarm id, as for the actions, so each notification's
                // tap keeps its own memo's extras.
                PendingIntent pendingIntent = MyCommonFuncs.stackBuilder(context, MainActivity.class, memoIntent)
//                        无论PendingIntent之前是否已存在，都会更新为当前指定的PendingIntent。
                        .getPendingIntent((int) alarmId, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // From Android O on a notification needs a channel; its id and name are the
                // permanent notification id as a string.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(MyValues.permanentNotificationId + "", MyValues.permanentNotificationId + "", NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MyValues.permanentNotificationId + "")
                        .setSmallIcon(R.drawable.ic_stat_sc_alarm)
                        .addAction(actionOK)
                        .addAction(actionNextAlarm)
                        .setContentIntent(pendingIntent)

                        .setContentTitle(memoEntity.getText())
                        .setContentText(contentText)
                        .setLargeIcon(bitmap)

                        .setAutoCancel(true)
                        .setOngoing(true)
                        .setSound(Uri.parse(alarmUri))
                        .setPriority(NotificationCompat.PRIORITY_MAX);

                // The int-cast alarm id is also the id OKService cancels, so the OK action removes
                // this notification.
                notificationManager.notify((int) alarmId, builder.build());
            }else {
                // Without permission the memo is not loaded, so the notification has a generic
                // title and no content intent.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MyValues.permanentNotificationId + "")
                        .setSmallIcon(R.drawable.ic_stat_sc_alarm)
                        .addAction(actionOK)
                        .addAction(actionNextAlarm)

                        .setContentTitle(context.getString(R.string.have_notification))

                        .setAutoCancel(true)
                        .setOngoing(true)
                        .setSound(Uri.parse(alarmUri))
                        .setPriority(NotificationCompat.PRIORITY_MAX);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify((int) alarmId, builder.build());
            }


            wakeLock.release();
        }

        //开机自动启动闹钟、永久通知
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                MemoEntityDao memoEntityDao = MyCommonFuncs.databaseInit(context);
                // Only memos that still have an alarm time are scheduled again.
                List<MemoEntity> memoEntities = memoEntityDao.queryBuilder().where(MemoEntityDao.Properties.AlarmTime.isNotNull()).list();
                for (int i = 0; i < memoEntities.size(); i++) {
                    MyCommonFuncs.setAlarm(context, memoEntities.get(i).getId(), memoEntities.get(i).getAlarmTime());
                }
            }
            // The permanent notification is restored whether or not storage permission is granted.
            MyCommonFuncs.setPermanentNotification(context);
        }
    }
}
