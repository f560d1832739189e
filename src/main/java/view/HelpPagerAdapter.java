/*
 * Feeds the help pager. Each position gets a new HelpPageFragment.
 */
package view;

import android.support.v4.app.FragmentPagerAdapter;

public final class HelpPagerAdapter extends FragmentPagerAdapter {
    /**
     * Page count that we support
     */
    private int mPageCount = 2;

    public HelpPagerAdapter(final android.support.v4.app.FragmentManager fm) {
        super(fm);
    }

    @Override
    public final android.support.v4.app.Fragment getItem(final int position) {
        return HelpPageFragment.newInstance(position);
    }

    @Override
    public final int getCount() {
        // The count is fixed at two, so only positions 0 and 1 are ever requested.
        return mPageCount;
    }
}
