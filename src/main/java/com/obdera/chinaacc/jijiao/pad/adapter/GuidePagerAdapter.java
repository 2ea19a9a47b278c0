/*
 * Pages through a fixed list of prepared guide views, adding each one to the ViewPager when it is
 * created and removing it when it is destroyed. The page view itself is the page key, so
 * isViewFromObject compares by identity. Creating any of the first three pages sets that page's
 * background image and turns its own position marker blue.
 */
package com.obdera.chinaacc.jijiao.pad.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.ui.GuideActivity;

import java.util.List;

/**
 * 引导页面适配器
 */

public class GuidePagerAdapter extends PagerAdapter {

	private List<View> pageViews;
	private GuideActivity activity;

	public GuidePagerAdapter(GuideActivity activity, List<View> pageViews) {
		this.pageViews = pageViews;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Removes by position from the held list, so the list must still hold the same views in the
	 * same order as when they were added.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(pageViews.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = pageViews.get(position);
		// Positions past 2 get no background or marker changes, only the button wiring.
		if (position == 0) {
			ImageView point = (ImageView) view.findViewById(R.id.point1);
			view.setBackgroundResource(R.drawable.guide01);
			point.setImageResource(R.drawable.guide_point_blue);
		} else if (position == 1) {
			ImageView point = (ImageView) view.findViewById(R.id.point2);
			view.setBackgroundResource(R.drawable.guide02);
			point.setImageResource(R.drawable.guide_point_blue);
		} else if (position == 2) {
			ImageView point = (ImageView) view.findViewById(R.id.point3);
			view.setBackgroundResource(R.drawable.guide03);
			point.setImageResource(R.drawable.guide_point_blue);
		}
		Button guideButton = (Button) view
				.findViewById(R.id.guide_button);
		// Only page layouts that contain the button get the listener, which opens region selection
		// through the activity.
		if (guideButton != null) {
			guideButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.startRegionActivity();
				}
			});
		}
		((ViewPager) container).addView(pageViews.get(position));
		return pageViews.get(position);
	}

}
