/*
 * Opens the greenDAO database from a file in the app's folder under the public Downloads
 * directory, and leaves upgrades to DaoMaster.OpenHelper's own handling.
 */
package com.talsavia.scvoicememo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

class UpgradeHelper extends DaoMaster.OpenHelper{
    UpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()+"/" + MyValues.folderName + "/" + name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }
}
