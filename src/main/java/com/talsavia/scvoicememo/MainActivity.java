/*
 * Shows the memos that are not in the trash, and acts as the hub for creating, sorting, searching
 * and sharing them. On each resume it first makes sure storage permission is granted. Then, unless
 * a download flagged in preferences is still incomplete, it loads the list through initial(),
 * which may instead forward to the edit screen or start a share from intent extras. Sorting
 * rewrites every memo's stored position, so the position-ordered query in initial() shows the
 * chosen order after recreate(). The "inMain" preference is set in initial() and cleared in
 * onPause, and widgets are refreshed after sorting and on every pause.
 */
package com.talsavia.scvoicememo;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private ListView listView;
    private TextView textView;
    /**
     * Created only when the "saving" preference is set while the list loads, so it stays null
     * otherwise; onDestroy checks for that.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(MyCommonFuncs.getAppThemeId(this)); //must be earlier than setContentView()
        setContentView(R.layout.activity_main);

        MyCommonFuncs.setPermanentNotification(this);

        listView = (ListView) findViewById(R.id.list_main);
        textView = (TextView) findViewById(R.id.txt_add_hint);
        textView.setText(getString(R.string.add_data_hint));

        //设置字体大小
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads from the default preferences, not the named preferences used elsewhere in this
        // class; with no stored "textSize" the hint is shown at size 20.
        textView.setTextSize(Integer.parseInt(sharedPreferences.getString("textSize", "20")));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The check runs on every resume, so the list never loads without storage access. The
        // request code must match the case in onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.
                    WRITE_EXTERNAL_STORAGE}, MyValues.permissionRequestCode);
        }
        else
        {
            SharedPreferences sharedPreferences = getSharedPreferences(MyValues.sharedPrefName, MODE_PRIVATE);
            // While a download is flagged, the list loads only once the app directory holds
            // exactly the stored "fileNum" files. For example, with fileNum 5 and 3 files present,
            // the hint view shows the download message instead, and the check repeats on the next
            // resume.
            if(sharedPreferences.getBoolean("downloading", false)) {
                File[] files = MyCommonFuncs.getOwnDir().listFiles();
                if (files.length == sharedPreferences.getInt("fileNum", 0))
                    initial(sharedPreferences);
                else {
                    textView.setText(getString(R.string.download_in_progress));
                    textView.setVisibility(View.VISIBLE);
                }
            }
            else
                initial(sharedPreferences);
        }
    }

    /**
     * Builds the list from non-trashed memos ordered by stored position, with the newer memoTime
     * first among equal positions, then handles redirect extras and the bookkeeping flags.
     */
    private void initial(SharedPreferences sharedPreferences) {
        MemoEntityDao memoEntityDao = MyCommonFuncs.databaseInit(this);
        List<MemoEntity> list = memoEntityDao.queryBuilder().
                where(MemoEntityDao.Properties.InTrash.eq(false)).
                orderAsc(MemoEntityDao.Properties.Position).
                orderDesc(MemoEntityDao.Properties.MemoTime).
                list();
        MyListViewAdapter adapter = new MyListViewAdapter(MainActivity.this, list, false);
        listView.setAdapter(adapter);

        //跳转到编辑页面
        Intent intent = getIntent();
        int position = intent.getIntExtra(MyValues.positionTag, -1);
        int dataType = intent.getIntExtra(MyValues.editIntentDataTypeTag, -1);
        // A dataType extra other than -1 means this launch only forwards the memo id, data type
        // and position to EditActivity, and this activity then closes.
        if(dataType != -1) {
            Intent editIntent = new Intent(this, EditActivity.class);
            editIntent.putExtra(MyValues.alarmIntentExtraIdTag,
                    intent.getLongExtra(MyValues.alarmIntentExtraIdTag, -1));
            editIntent.putExtra(MyValues.editIntentDataTypeTag, dataType);
            editIntent.putExtra(MyValues.positionTag, position);
            startActivity(editIntent);
            finish();
        }
        //分享按钮跳转
        if(intent.getBooleanExtra(MyValues.shareTag, false)) {
            // A fresh row view is built for the row of the memo with the shared id and its share
            // button is clicked, so the adapter's own share handling is reused.
            long shareId = intent.getLongExtra(MyValues.alarmIntentExtraIdTag, -1);
            // Finds the list index of the shared memo by its id; with no match, position keeps the
            // value taken from the intent.
            for (int i = 0; i < list.size(); i++) if (list.get(i).getId() == shareId) position = i;
            listView.setSelection(position);
            View view = listView.getAdapter().getView(position, null, null).
                    findViewById(R.id.list_btn_share);
            view.performClick();
            finish();
        }

        // The hint stays visible only when no memo is listed.
        if(list.size() == 0)
            textView.setVisibility(View.VISIBLE);
        else
            textView.setVisibility(View.GONE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("inMain", true);
        // Reaching this point means any flagged download has finished, so the flag is cleared and
        // the next resume loads directly.
        editor.putBoolean("downloading", false);
        editor.apply();

        if(sharedPreferences.getBoolean("saving", false)) {
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage(getString(R.string.saving));
            progressDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before the activity is destroyed avoids a
        // leaked-window error.
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MyValues.permissionRequestCode: {
                // An empty result array, as on a cancelled request, or a denial closes the
                // activity. On a grant nothing happens here, because the onResume that follows the
                // permission dialog runs the check again and loads the list.
                if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
                break;
            }
            default: {
                // Any unexpected request code also closes the activity.
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //搜索功能
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Links the search view to the searchable configuration declared for this activity's
        // component, so submitted queries are handled according to it.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //ActionBar的container
        int id = this.getResources().getIdentifier("action_bar_container", "id", this.getPackageName());
        View view = findViewById(id);

        switch (item.getItemId())
        {
            case R.id.menu_add:
                PopupMenu addPopupMenu = new PopupMenu(this, view);
                addPopupMenu.inflate(R.menu.menu_popup_add);
                addPopupMenu.setGravity(Gravity.END);
                addPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_add_write:
                                startActivity(new Intent(MainActivity.this, WriteActivity.class));
                                return true;
                            case R.id.menu_add_voice:
                                startActivity(new Intent(MainActivity.this, VoiceActivity.class));
                                return true;
                            case R.id.menu_add_photo:
                                startActivity(new Intent(MainActivity.this, PhotoActivity.class));
                                return true;
                            case R.id.menu_add_input:
                                startActivity(new Intent(MainActivity.this, InputActivity.class));
                                return true;
                            case R.id.menu_add_album:
                                startActivity(new Intent(MainActivity.this, AlbumActivity.class));
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                addPopupMenu.show();
                return true;
            // Drag sorting is handed to DragSortActivity, while the time and alarm options are
            // applied here through setPosition.
            case R.id.menu_sort:
                PopupMenu sortPopupMenu = new PopupMenu(this, view);
                sortPopupMenu.inflate(R.menu.menu_popup_sort);
                sortPopupMenu.setGravity(Gravity.END);
                sortPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_sort_drag:
                                startActivity(new Intent(MainActivity.this, DragSortActivity.class));
                                return true;
                            case R.id.menu_sort_time_desc:
                                setPosition(R.id.menu_sort_time_desc);
                                return true;
                            case R.id.menu_sort_time_asc:
                                setPosition(R.id.menu_sort_time_asc);
                                return true;
                            case R.id.menu_sort_alarm_desc:
                                setPosition(R.id.menu_sort_alarm_desc);
                                return true;
                            case R.id.menu_sort_alarm_asc:
                                setPosition(R.id.menu_sort_alarm_asc);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                sortPopupMenu.show();
                return true;
            case R.id.menu_trash:
                startActivity(new Intent(MainActivity.this, TrashActivity.class));
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                return true;
            case R.id.menu_about:
                startActivity(new Intent(MainActivity.this, AboutActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Makes a sort persistent by fetching all non-trashed memos in the order chosen by the menu id
     * and storing each memo's index as its position. For example, under time_desc, memos with
     * memoTime 10, 30 and 20 get positions 2, 0 and 1. Because initial() orders by position first,
     * the list shows this order after the rebuild.
     */
    private void setPosition(int state) {
        MemoEntityDao memoEntityDao = MyCommonFuncs.databaseInit(this);
        List<MemoEntity> list;
        switch (state) {
            case R.id.menu_sort_time_asc:
                list = memoEntityDao.queryBuilder().
                        where(MemoEntityDao.Properties.InTrash.eq(false)).
                        orderAsc(MemoEntityDao.Properties.MemoTime).
                        list();
                break;
            // SQLite puts memos with no alarm time (NULL) last in descending order and first in
            // ascending order.
            case R.id.menu_sort_alarm_desc:
                list = memoEntityDao.queryBuilder().
                        where(MemoEntityDao.Properties.InTrash.eq(false)).
                        orderDesc(MemoEntityDao.Properties.AlarmTime).
                        list();
                break;
            case R.id.menu_sort_alarm_asc:
                list = memoEntityDao.queryBuilder().
                        where(MemoEntityDao.Properties.InTrash.eq(false)).
                        orderAsc(MemoEntityDao.Properties.AlarmTime).
                        list();
                break;
            // Any other id, time_desc included, lists the newest memoTime first.
            default: // R.id.menu_sort_time_desc
                list = memoEntityDao.queryBuilder().
                        where(MemoEntityDao.Properties.InTrash.eq(false)).
                        orderDesc(MemoEntityDao.Properties.MemoTime).
                        list();
                break;
        }
        for(int position=0;position<list.size();position++)
        {
            MemoEntity memoEntity = list.get(position);
            memoEntity.setPosition(position);
            // Each memo is written back on its own; update() is permitted because MemoEntityDao
            // reports its entities as updateable.
            memoEntityDao.update(memoEntity);
        }
        // recreate() rebuilds the activity so that onResume reloads the list with the new
        // positions.
        recreate();
        MyCommonFuncs.updateAppWidgets(this);
    }

    @Override
    protected void onPause() {
        SharedPreferences sharedPreferences = getSharedPreferences(MyValues.sharedPrefName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The flag is cleared before the widgets are refreshed, so the refresh runs with it
        // already off.
        editor.putBoolean("inMain", false);
        editor.apply();
        MyCommonFuncs.updateAppWidgets(this);

        super.onPause();
    }
}
