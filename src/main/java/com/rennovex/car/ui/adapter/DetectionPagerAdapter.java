/*
 * Serves a fixed list of page views to a ViewPager, either once each or, when isRollRound is set,
 * repeated endlessly by mapping each pager position onto the list with a modulo.
 */
package com.rennovex.car.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class DetectionPagerAdapter extends PagerAdapter {

	private List<View> mPageViews;

	private boolean isRollRound;

	public DetectionPagerAdapter(List<View> pageViews, boolean isRollRound) {
		mPageViews = pageViews;

		this.isRollRound = isRollRound;
	}

	@Override
	public int getCount() {
		// In roll mode the pager sees Integer.MAX_VALUE pages, and the real list is reached
		// through position % size.
		return isRollRound ? Integer.MAX_VALUE : mPageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		if (isRollRound) {
			((ViewPager) container).removeView(mPageViews.get(position
					% mPageViews.size()));
		} else {
			((ViewPager) container).removeView(mPageViews.get(position));
		}
	}

	@Override
	public Object instantiateItem(View container, int position) {
		Object obj = null;

		try {
			// With three views, position 7 maps to view 1. Any exception, such as adding a view
			// that already has a parent, is printed and null is returned instead of a page.
			if (isRollRound) {
				((ViewPager) container).addView(mPageViews.get(position
						% mPageViews.size()));

				obj = mPageViews.get(position % mPageViews.size());
			} else {
				((ViewPager) container).addView(mPageViews.get(position));

				obj = mPageViews.get(position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj;
	}
}
