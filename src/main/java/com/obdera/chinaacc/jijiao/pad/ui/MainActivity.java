/*
 * Builds the main screen from a three-column layout, with a course list in the left column and a
 * center view in the middle column. A fragment switcher observes the course list and both the top
 * and bottom parts of the center view, so selections in any of them drive what it shows. The
 * region passed in the intent seeds the center view. Back and right swipes over the right
 * container first dismiss a shown fragment, going through VideoFragment.handleBack when that
 * fragment is found. With no fragment shown, back opens the exit dialog instead.
 */
package com.obdera.chinaacc.jijiao.pad.ui;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obdera.chinaacc.jijiao.pad.e.parser.AnnotatedView;
import com.obdera.chinaacc.jijiao.pad.model.MediaFile;
import com.obdera.chinaacc.jijiao.pad.ui.fragment.BaseFragment.FragmentType;
import com.obdera.chinaacc.jijiao.pad.ui.fragment.VideoFragment;
import com.obdera.chinaacc.jijiao.pad.util.PointUploader;
import com.obdera.chinaacc.jijiao.pad.util.TouchUtil;
import com.obdera.chinaacc.jijiao.pad.widget.CourseListWidget;
import com.obdera.chinaacc.jijiao.pad.widget.FragmentSwitcher;
import com.obdera.chinaacc.jijiao.pad.widget.MainCenterView;
import com.obdera.chinaacc.jijiao.pad.widget.ThreeColumnLayout;

public class MainActivity extends BaseUiActivity {
	CourseListWidget 			courseListWidget;
	MainCenterView				mainCenterView;
	FragmentSwitcher			fragmentSwitcher;
	/**
	 * createPresenter sets this field, and initContent and dispatchTouchEvent rely on it being
	 * set.
	 */
	ThreeColumnLayout			columnLayout;
	
	@Override
	protected AnnotatedView createPresenter() {
		columnLayout = new ThreeColumnLayout();
		return columnLayout;
	}
	
	@Override
	protected void initContent() {
		PointUploader.uploadPendingPoints(this);
		
		courseListWidget = new CourseListWidget(this);
		mainCenterView = new MainCenterView(this);
		fragmentSwitcher = new FragmentSwitcher(this);
		fragmentSwitcher.showWelcome();
		
		// The region comes from the RegionActivity.EXTRA_REGION extra. SplashActivity.openActivity
		// leaves that extra out when its region is null, so this can pass null.
		mainCenterView.setData((MediaFile)getIntent().getSerializableExtra(RegionActivity.EXTRA_REGION));
				
		columnLayout.addLeft(courseListWidget);
		columnLayout.addCenter(mainCenterView);
		// All observers are attached before courseListWidget.bindData runs at the end, so anything
		// it notifies during binding already reaches the center view and the switcher.
		courseListWidget.addObserver(mainCenterView);
		courseListWidget.addObserver(fragmentSwitcher);
		mainCenterView.resumeTop();
		
		mainCenterView.getBottomView().addObserver(fragmentSwitcher);
		mainCenterView.getTopView().addObserver(fragmentSwitcher);
		
		courseListWidget.bindData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With a fragment shown, a found VideoFragment handles back and the key is reported as
			// not consumed. With no fragment shown, back does not leave the screen; it calls
			// showExitDialog and is consumed.
			if (fragmentSwitcher.isFragmentShown(fragmentSwitcher.getCurrent())) {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentType.FRAGMENT_VIDEO.getTitle());
				if (fragment != null && fragment instanceof VideoFragment) {
					VideoFragment videoFragment = (VideoFragment) fragment;
					videoFragment.handleBack();
					consumed = false;
				} else {
					consumed = super.onKeyDown(keyCode, event);
				}
			} else {
				showExitDialog(false, null);
				consumed = true;
			}
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only touches inside the right container are offered to the swipe detector. When
		// handleSwipe reports the event handled, it is swallowed and never reaches the child
		// views; otherwise normal dispatch continues.
		if (TouchUtil.isInsideView(columnLayout.getRightContainer(), event)) {
			if (TouchUtil.handleSwipe(event, new TouchUtil.SwipeListener() {
				@Override
				public void onSwipeRight() {
					// A right swipe only acts while a fragment is shown. The video fragment found
					// by its tag handles it through handleBack; any other case pops the fragment
					// back stack.
					if (fragmentSwitcher.isFragmentShown(fragmentSwitcher
							.getCurrent())) {
						Fragment videoFragment = getSupportFragmentManager().findFragmentByTag(
								FragmentType.FRAGMENT_VIDEO.getTitle());
						if (videoFragment != null
								&& videoFragment instanceof VideoFragment) {
							((VideoFragment) videoFragment).handleBack();
						} else {
							getSupportFragmentManager().popBackStack();
						}
					}
				}
				@Override
				public boolean isSwipeEnabled() {
					// Swiping is reported as enabled unconditionally, so every touch in the right
					// container goes through the detector.
					return true;
				}
			})) {
				return true;
			} else {
				return super.dispatchTouchEvent(event);
			}
		} else {
			return super.dispatchTouchEvent(event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the resumeTop call made in initContent.
		mainCenterView.pauseTop();
	}
}
