package com.cyratix.CyraTix;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The pager adapter that handles the swipe navigation for the tabs.
 */
public class ViewNetworkPagerAdapter extends GKPagerAdapter {
  private final ViewPager pager;

  public ViewNetworkPagerAdapter(
      ParentActivity activity,
      ViewPager pager) {
    super(activity);
    this.pager = pager;
  }

  @Override
  public Object instantiateItem(View collection, int position) {
    // Starts the pane's one-time load, then returns the page initTabs already added. No view is
    // created here.
    activity.initSelectedView(position);
    return pager.getChildAt(position);
  }
}
