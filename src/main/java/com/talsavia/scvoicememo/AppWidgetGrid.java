/*
 * Keeps every home screen grid widget of this provider up to date. Standard widget updates arrive
 * through onUpdate. onReceive also refreshes all instances on USER_PRESENT or on the app's own
 * MyValues.actionUpdate broadcast. updateAppWidget picks one of three views for each widget: the
 * memo grid when write permission for storage is granted and at least one memo is not in trash; an
 * error layout with the no_data text when none is; and the bare error layout when the permission
 * is missing.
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

public class AppWidgetGrid extends AppWidgetProvider
{
    /*
         广播名：
         android.intent.action.USER_PRESENT
         com.talsavia.scvoicememo.UPDATE
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // super.onReceive passes the standard widget broadcasts on to onUpdate, onEnabled and
        // onDisabled; the branches below add the two extra refresh triggers.
        super.onReceive(context, intent);
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT))
        {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName appWidget = new ComponentName(context, getClass());
            // These are the ids of all placed instances of this provider, and each one gets the
            // same refresh.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(appWidget);
            for (int appWidgetId : appWidgetIds)
            {
                updateAppWidget(context, appWidgetManager, appWidgetId);
            }
        }else if (intent.getAction().equals(MyValues.actionUpdate)){
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName appWidget = new ComponentName(context, getClass());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(appWidget);
            for (int appWidgetId : appWidgetIds)
            {
                updateAppWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    private static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            // Memos whose InTrash is false are counted by loading the whole list and checking its
            // size. An empty list selects the no_data view.
            if (MyCommonFuncs.databaseInit(context).queryBuilder().where(MemoEntityDao.Properties.InTrash.eq(false)).list().size() > 0)
            {
                RemoteViews remoteViews = MyCommonFuncs.getMyGridView(context);
                // The item views of the grid come from the RemoteViewsService named by this
                // intent.
                Intent adapter = new Intent(context, AppWidgetService.class);
                remoteViews.setRemoteAdapter(R.id.grid_widget, adapter);
                Intent click = new Intent(context, MainActivity.class);
                // The template is shared by all grid items; each item's fill-in intent is merged
                // into it when tapped. FLAG_UPDATE_CURRENT replaces the extras of an existing
                // intent with request code widgetClickRequestCode.
                remoteViews.setPendingIntentTemplate(R.id.grid_widget, PendingIntent.getActivity(context, MyValues.widgetClickRequestCode, click, PendingIntent.FLAG_UPDATE_CURRENT));
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }else{
                RemoteViews errorViews = new RemoteViews(context.getPackageName(), R.layout.app_widget_error);
                errorViews.setTextViewText(R.id.txt_widget_error, context.getString(R.string.no_data));
                appWidgetManager.updateAppWidget(appWidgetId, errorViews);
            }
        }else{
            // Without the permission, the error layout is shown as inflated, with no text set.
            RemoteViews errorViews = new RemoteViews(context.getPackageName(), R.layout.app_widget_error);
            appWidgetManager.updateAppWidget(appWidgetId, errorViews);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        for (int appWidgetId : appWidgetIds)
        {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context)
    {
    }

    @Override
    public void onDisabled(Context context)
    {
    }
}
