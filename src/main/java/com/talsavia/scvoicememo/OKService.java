/*
 * Dismisses the alarm notification whose id matches the alarm id extra and then refreshes the app
 * widgets; it is started from the notification's OK action and from NextAlarmActivity, and binding
 * to it throws.
 */
package com.talsavia.scvoicememo;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OKService extends Service {
    public OKService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent
        if(intent != null && intent.getExtras() != null) {
            // Casting to int matches the id MyReceiver used when posting the notification.
            final long id = (long) intent.getExtras().get(MyValues.alarmIntentExtraIdTag);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel((int)id);
        }

        MyCommonFuncs.updateAppWidgets(this);
        return super.onStartCommand(intent, flags, startId);
    }
}
