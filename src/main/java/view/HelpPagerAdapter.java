package view;

import android.support.v4.a.r;

public final class HelpPagerAdapter extends r {
    /**
     * Page count that we support
     */
    private int mPageCount = 2;

    public HelpPagerAdapter(final android.support.v4.a.m fm) {
        super(fm);
    }

    @Override
    public final android.support.v4.a.h a(final int position) {
        return HelpPageFragment.newInstance(position);
    }

    @Override
    public final int c() {
        return mPageCount;
    }
}
