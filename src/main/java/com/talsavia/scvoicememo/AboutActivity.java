/*
 * Shows the about screen: it applies the app theme, inflates the layout and gives the pager an
 * AboutPagerAdapter, which supplies the three tabbed fragments.
 */
package com.talsavia.scvoicememo;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated views use it.
        setTheme(MyCommonFuncs.getAppThemeId(this));
        setContentView(R.layout.activity_about);
        AboutPagerAdapter adapter = new AboutPagerAdapter(getSupportFragmentManager(), this);
        ViewPager pager = (ViewPager) findViewById(R.id.pager_about);
        pager.setAdapter(adapter);
    }

}
