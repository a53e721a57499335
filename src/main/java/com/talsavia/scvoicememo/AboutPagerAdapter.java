/*
 * Supplies the three pages of the about screen's ViewPager and their titles, in the order open
 * source, development partners, developer. Titles need the Context passed in from AboutActivity.
 * getItem creates a new fragment on each call.
 */
package com.talsavia.scvoicememo;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class AboutPagerAdapter extends FragmentStatePagerAdapter
{
    private final Context context;
    AboutPagerAdapter(FragmentManager fm, Context context)
    {
        super(fm);
        this.context = context;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Positions out of range fall back to the first page's title, which matches the default in
        // getItem.
        switch (position)
        {
            case 0:
                return context.getString(R.string.open_source);
            case 1:
                return context.getString(R.string.develop_partners);
            case 2:
                return context.getString(R.string.developer);
            default:
                return context.getString(R.string.open_source);
        }
    }

    @Override
    public Fragment getItem(int position)
    {
        switch (position)
        {
            case 0:
                return new AboutFragmentOpenSource();
            case 1:
                return new AboutFragmentDevPartners();
            case 2:
                return new AboutFragmentTalsaVia();
            default:
                return new AboutFragmentOpenSource();
        }
    }

    @Override
    public int getCount()
    {
        // Must match the number of cases handled in getItem and getPageTitle.
        return 3;
    }


}
