/*
 * Shows a swipeable guide of four pages and moves on to RegionActivity as soon as the last page is
 * selected. initContent builds the pages and the adapter. Its page listener compares each selected
 * position with the adapter's count.
 */
package com.obdera.chinaacc.jijiao.pad.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.adapter.GuidePagerAdapter;
import com.obdera.chinaacc.jijiao.pad.e.parser.AnnotatedView;
import com.obdera.chinaacc.jijiao.pad.widget.GuideView;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseUiActivity {
	GuideView presenter;

	@Override
	protected AnnotatedView createPresenter() {
		return presenter = new GuideView();
	}

	@Override
	protected void initContent() {
		ViewPager viewPager = presenter.getViewPager();
		final GuidePagerAdapter adapter = new GuidePagerAdapter(this, createGuideViews());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// With four pages the last index is 3, so selecting the background-only page opens
				// RegionActivity; pages 0 to 2 do nothing.
				if (position == adapter.getCount() - 1) {
					startRegionActivity();
				}
			}
		});
	}

	private List<View> createGuideViews() {
		List<View> guideItemViews = new ArrayList<View>();
		View guideItem1 = View.inflate(context, R.layout.guide_item, null);
		View guideItem2 = View.inflate(context, R.layout.guide_item, null);
		View guideItem3 = View.inflate(context, R.layout.guide_item, null);
		// The fourth page is a bare ImageView with only a background, not the guide_item layout.
		ImageView guideItem4 = new ImageView(this);
		guideItem4.setBackgroundResource(R.drawable.public_bg);

		guideItemViews.add(guideItem1);
		guideItemViews.add(guideItem2);
		guideItemViews.add(guideItem3);
		guideItemViews.add(guideItem4);
		return guideItemViews;
	}

	public void startRegionActivity() {
		// 进入地区选择界面
		startActivity(new Intent(this, RegionActivity.class));
		overridePendingTransition(R.anim.transit_fragment_open, R.anim.anim_left_out);
		// Finishing after the start removes the guide from the back stack, so back from
		// RegionActivity does not return here.
		finish();

	}
}
