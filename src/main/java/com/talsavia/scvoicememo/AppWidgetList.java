/*
 * Refreshes every placed instance of the list widget when the system sends an update, when the
 * user unlocks the device, or when the app sends its own update action. Each instance gets one of
 * three layouts. Without permission to write external storage, it gets the bare error layout. With
 * no memo outside the trash, it gets the error layout with the "no data" text. Otherwise it gets
 * the list, whose rows come from AppWidgetService and whose taps open MainActivity.
 */
package com.talsavia.scvoicememo;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

public class AppWidgetList extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive still sends the standard widget broadcasts to onUpdate and the other
        // callbacks; the check below adds refreshes for unlock and the app's own action.
        super.onReceive(context, intent);
        // USER_PRESENTとUPDATEのどれかに該当したときにWidgetを更新する
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) || intent.getAction().equals(MyValues.actionUpdate)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // getClass() limits the lookup to instances of this provider.
            ComponentName thisWidget = new ComponentName(context, getClass());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            for (int appWidgetId : appWidgetIds) {
                updateAppWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    static private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The permission is checked before any database access; when it is missing, the database
        // is not touched at all.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Uses the same not-in-trash filter as AppWidgetItemProvider, so the list layout
            // appears only when it will have at least one row.
            if (MyCommonFuncs.databaseInit(context).queryBuilder().where(MemoEntityDao.Properties.InTrash.eq(false))
                    .list().size() > 0) {
                RemoteViews rvs = new RemoteViews(context.getPackageName(), R.layout.app_widget_list);
                // 1.  ListViewに対してAdapterを設定. これがないとListViewは動かない
                Intent commandIntent = new Intent(context, AppWidgetService.class);
                // The list host binds AppWidgetService, which creates the factory that builds each
                // row.
                rvs.setRemoteAdapter(R.id.list_widget, commandIntent);

                // 2. ListView内のアイテムに対してコールされるintentテンプレートの設定
                Intent templateIntent = new Intent(context, MainActivity.class);
                // PendingIntentなのはコールされるのが別プロセス内の処理であるから。
                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                        MyValues.widgetClickRequestCode, templateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                rvs.setPendingIntentTemplate(R.id.list_widget, pendingIntent);
                // WidgetのOnClickFillInIntentに設定された引数付のintentがこのPendingIntentと組み合わされて起動される。
                appWidgetManager.updateAppWidget(appWidgetId, rvs);
            } else {
                RemoteViews rvs = new RemoteViews(context.getPackageName(), R.layout.app_widget_error);
                rvs.setTextViewText(R.id.txt_widget_error, context.getString(R.string.no_data));
                appWidgetManager.updateAppWidget(appWidgetId, rvs);
            }
        } else {
            // Here the error text is not set, so the layout's own default text is shown.
            RemoteViews rvs = new RemoteViews(context.getPackageName(), R.layout.app_widget_error);
            appWidgetManager.updateAppWidget(appWidgetId, rvs);
        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onEnabled(Context context) {
    }
}
