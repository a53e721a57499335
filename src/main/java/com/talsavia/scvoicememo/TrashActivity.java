/*
 * Lists the memos marked as in the trash, reusing the main screen's layout and turning its hint
 * text into an empty-bin message. The list is queried again on every resume, so it reflects
 * restores or deletions made elsewhere. A clear action in the menu asks for confirmation, deletes
 * each trashed memo by id through the shared helper, and then reloads the screen.
 */
package com.talsavia.scvoicememo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class TrashActivity extends AppCompatActivity {

     private TextView textView;
     private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(MyCommonFuncs.getAppThemeId(this));
        // The main layout is reused, and its add-hint text view becomes the empty-bin message.
        setContentView(R.layout.activity_main);
        listView = (ListView)findViewById(R.id.list_main);
        textView = (TextView)findViewById(R.id.txt_add_hint);
        textView.setText(getString(R.string.recycle_bin_empty));
    }

    @Override
    protected void onResume() {
        // The query runs in onResume rather than onCreate, so returning from another screen shows
        // the current trash contents.
        super.onResume();
        MemoEntityDao memoEntityDao = MyCommonFuncs.databaseInit(this);
        QueryBuilder<MemoEntity> qb = memoEntityDao.queryBuilder();
        // The order matches the search screen: position ascending, then newest first.
        List<MemoEntity> memos = qb.where(MemoEntityDao.Properties.InTrash.eq(true))
                .orderAsc(MemoEntityDao.Properties.Position)
                .orderDesc(MemoEntityDao.Properties.MemoTime).list();

        // This passes true, whereas the search screen passes false to the same adapter.
        MyListViewAdapter myListViewAdapter = new MyListViewAdapter(this, memos,true);
        listView.setAdapter(myListViewAdapter);
        // The hint only shows when the trash is empty, so it never overlaps a filled list.
        if (memos.size()==0){
            textView.setVisibility(View.VISIBLE);
        }else{
            textView.setVisibility(View.GONE);}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_trash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_clear){
            new AlertDialog.Builder(this).setTitle(getString(R.string.delete_all))
                    .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            MemoEntityDao memoEntityDao = MyCommonFuncs.databaseInit(TrashActivity.this);
                            QueryBuilder<MemoEntity> qb = memoEntityDao.queryBuilder();
                            // Trashed rows are queried again at click time instead of reusing the
                            // displayed list, so anything trashed since the last resume is also
                            // removed.
                            List<MemoEntity> list = qb.where(MemoEntityDao.Properties.InTrash.eq(true)).list();
                            for (int k = 0; k < list.size(); k++) {
                                long id = list.get(k).getId();
                                // Each memo goes through deleteData one id at a time, so whatever
                                // that helper does for a single memo runs for every trashed row.
                                MyCommonFuncs.deleteData(TrashActivity.this,id);
                            }
                            // The screen is reloaded after deleting so it shows the now-empty
                            // trash and its hint.
                            MyCommonFuncs.refreshActivity(TrashActivity.this,TrashActivity.class);
                        }
                    })
                    .setNegativeButton(getString(R.string.keep_data), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //do nothing
                        }
                    }).show();
            return true;
        }else{
            // Any item other than clear gets the default handling.
            return super.onOptionsItemSelected(item);
        }
    }
}
