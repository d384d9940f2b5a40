package com.cyratix.CyraTix;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base pager adapter over pages that already exist; subclasses give instantiateItem.
 */
public abstract class GKPagerAdapter extends PagerAdapter {
    protected final ParentActivity activity;
    private int count;

    public GKPagerAdapter(ParentActivity activity) {
        this.activity = activity;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The pages belong to the layout or the activity, so they stay.
    }
}
