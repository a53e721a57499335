/*
 * Gives the widget list host a new AppWidgetItemProvider, built on the application context, each
 * time it asks for a factory.
 */
package com.talsavia.scvoicememo;

import android.content.Intent;
import android.widget.RemoteViewsService;

// このサービス自体はListViewのViewにデータを取り込む役割
public class AppWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new AppWidgetItemProvider(this.getApplicationContext());
    }
}
