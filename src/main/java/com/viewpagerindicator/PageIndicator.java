package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * An indicator bound to a ViewPager: it follows the pager's page changes and passes them on.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener
{
  /**
   * Binds the indicator to the pager.
   */
  void setViewPager(ViewPager view);

  /**
   * The listener that is told of page changes while the indicator holds the pager's own listener.
   */
  void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
