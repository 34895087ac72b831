/*
 * Contract for a ViewPager page indicator that receives page-change events, binds to a pager,
 * selects pages, forwards events and refreshes on data changes.
 */
package com.quadero.keke_g.Supports;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

public interface PageIndicator extends OnPageChangeListener
{	
	public void setViewPager(ViewPager view);
	public void setViewPager(ViewPager view, int initialPosition);
	public void setCurrentItem(int item);
	public void setOnPageChangeListener(OnPageChangeListener listener);
	public void notifyDataSetChanged();
	
}
