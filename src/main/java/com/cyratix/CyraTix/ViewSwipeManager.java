/*
 * Keeps a ViewPager and a ViewTabPane in step so that swiping and tab selection show the same
 * pane. The constructor links the tab pane to the activity; init must then be called once with the
 * tab count to set the adapter's count, attach it to the pager and start on tab 0. Its listener
 * forwards each selected page to the activity and to the tab pane, and getPosition reads the tab
 * pane's position.
 */
package com.cyratix.CyraTix;

import android.support.v4.view.ViewPager;

/**
 * Handles swipe events between the tab panes.
 */
public class ViewSwipeManager {
  private final ParentActivity parentActivity;
  private final GKPagerAdapter pagerAdapter;
  private final ViewTabPane viewTabPane;
  private final ViewPager viewPager;

  public ViewSwipeManager(ParentActivity parentActivity,
                          GKPagerAdapter pagerAdapter,
                          ViewTabPane tabPane,
                          ViewPager viewPager) {
    this.parentActivity = parentActivity;
    this.pagerAdapter = pagerAdapter;
    this.viewTabPane = tabPane;
    this.viewPager = viewPager;
    this.viewTabPane.setActivity(parentActivity);
  }

  public void init(int tabCount) {
    pagerAdapter.setCount(tabCount);
    viewPager.setAdapter(pagerAdapter);
    // Retains every page other than the current one, so each pane's view stays alive once built;
    // with 5 tabs the limit is 4.
    viewPager.setOffscreenPageLimit(tabCount - 1);
    viewTabPane.setPager(viewPager);
    viewTabPane.setNumTabs(tabCount);
    viewTabPane.setPosition(0);
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset,
                                 int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        parentActivity.viewPageSelected(position);
        viewTabPane.setPosition(position);
      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }
    });

  }

  public void setPosition(int position) {
    viewTabPane.setPosition(position);
    viewPager.setCurrentItem(position);
  }

  public int getPosition() {
    return viewTabPane.getPosition();
  }
}
