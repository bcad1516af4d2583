/*
 * Reports an item count and a LinearLayout layout parameter for each position.
 */
package com.viewpagerindicator;

import android.widget.LinearLayout;

public interface LayoutParamPagerAdapter
{
  int getCount();
  
  LinearLayout.LayoutParams getLayoutParam(int position);
}
