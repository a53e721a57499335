/*
 * Shows the memos that match a search: the query comes from the launching search intent, and the
 * greenDAO memo table returns rows not in the trash whose text or edited text contains it. The
 * rows are passed to a list adapter, while a header line, sized by the stored "textSize"
 * preference, reports how many matched.
 */
package com.talsavia.scvoicememo;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class SearchResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        setTheme(MyCommonFuncs.getAppThemeId(this));
        setContentView(R.layout.activity_search_result);
        ListView lv = (ListView) findViewById(R.id.list_result);
        TextView tv = (TextView) findViewById(R.id.txt_result_count);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The size is stored as a string and parsed here, so a non-numeric stored value would
        // throw; "20" is used when nothing is stored.
        int textSize = Integer.parseInt(prefs.getString("textSize", "20"));
        tv.setTextSize(textSize);
        Intent intent = getIntent();
        if (intent.getAction().equals(Intent.ACTION_SEARCH)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            MemoEntityDao memoEntityDao = MyCommonFuncs.databaseInit(this);
            QueryBuilder<MemoEntity> qb = memoEntityDao.queryBuilder();
            // Wrapping the query in % makes LIKE match anywhere in either column, so "milk"
            // becomes "%milk%" and also finds "oatmilk tea". Results are sorted by position
            // ascending, then newest first.
            qb.where(MemoEntityDao.Properties.InTrash.eq(false), qb.or(MemoEntityDao.Properties.Text.like("%" + query + "%"), MemoEntityDao.Properties.TextEdits.like("%" + query + "%")))
                    .orderAsc(MemoEntityDao.Properties.Position)
                    .orderDesc(MemoEntityDao.Properties.MemoTime);
            List<MemoEntity> result = qb.list();
            // This passes false, while the trash list passes true to the same adapter.
            MyListViewAdapter myListViewAdapter = new MyListViewAdapter(this, result, false);
            lv.setAdapter(myListViewAdapter);
            tv.setText(result.size() + " " + getString(R.string.result_count) + " " + query);
        }
    }
}
