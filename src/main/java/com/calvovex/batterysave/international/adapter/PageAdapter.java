/*
 * Pager adapter over pre-built views: a page is added to the container when the pager shows it and
 * removed when the pager drops it.
 */
package com.calvovex.batterysave.international.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager adapter over a fixed list of page views; page n is views.get(n).
 */
public class PageAdapter extends PagerAdapter {

	private List<View> views;

	public PageAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key is the view itself, so identity is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = views.get(position);
		// A view can have only one parent, so destroyItem must remove it before it is added here
		// again.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
