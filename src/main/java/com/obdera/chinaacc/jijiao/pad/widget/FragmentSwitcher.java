/*
 * Observer that drives the right-hand pane of MainActivity. It swaps the fragment in
 * container_right in response to notifications from the course list, study progress and bottom tab
 * widgets. Each switch pops every back-stack entry named after a FragmentType title. It then adds
 * a new fragment tagged and back-stacked under its type's title, with the latest courseData as its
 * arguments. courseData is replaced on each course-list notification, so fragments created
 * afterwards receive the newest chapter info.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.model.ChapterInfo;
import com.obdera.chinaacc.jijiao.pad.ui.MainActivity;
import com.obdera.chinaacc.jijiao.pad.ui.fragment.BaseFragment;
import com.obdera.chinaacc.jijiao.pad.ui.fragment.BaseFragment.FragmentType;
import com.obdera.chinaacc.jijiao.pad.ui.fragment.CoursePanelFragment;
import com.obdera.chinaacc.jijiao.pad.ui.fragment.CourseListFragment;
import com.obdera.chinaacc.jijiao.pad.ui.fragment.ExamFragment;
import com.obdera.chinaacc.jijiao.pad.ui.fragment.HistoryFragment;
import com.obdera.chinaacc.jijiao.pad.ui.fragment.WidgetFragment;

import java.util.Observable;
import java.util.Observer;

/**
 * Fragment容器
 * 该类负责处理MainActivity中所有Fragment之间的导航
 */
public class FragmentSwitcher implements Observer{

	FragmentManager fragmentManager;
	MainActivity activity;
	/**
	 * The first course-list notification only stores its data. This flag is cleared then, so later
	 * notifications can close open panels.
	 */
	boolean skipFirstUpdate;
	ChapterInfo courseData;
	/**
	 * Records the last target passed to switchTo. It starts as FRAGMENT_INSTRUTION, although the
	 * constructor shows no fragment.
	 */
	FragmentType currentFragment;

	public FragmentSwitcher(MainActivity activity) {
		this.skipFirstUpdate = true;
		this.courseData = new ChapterInfo();
		this.currentFragment = FragmentType.FRAGMENT_INSTRUTION;

		this.activity = activity;
		this.fragmentManager = activity.getSupportFragmentManager();
	}

	/**
	 * 清空后台所有Fragment
	 */
	public void clearBackStack() {
		for(FragmentType type : FragmentType.values()) {
			// POP_BACK_STACK_INCLUSIVE removes the entry with this name and everything above it.
			fragmentManager.popBackStack(type.getTitle(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	public void showWelcome() {
		WidgetFragment welcomeFragment = new WidgetFragment();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The welcome fragment replaces the container without a back-stack name, so clearBackStack
		// does not target it.
		transaction.replace(R.id.container_right, welcomeFragment);
		transaction.commit();
	}

	/**
	 * 显示Fragment
	 */
	private void showFragment(Fragment fragment, FragmentType type) {
		//设置切换动画
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putSerializable(BaseFragment.EXTRA_KEY, courseData);
		fragment.setArguments(bundle);
		final int animIn = R.anim.transit_fragment_open,
			animOut = R.anim.transit_fragment_close;
		// Enter animation plays on add and exit animation on pop. The zeros mean no animation for
		// the other two slots.
		transaction.setCustomAnimations(animIn, 0, 0, animOut);
		// The tag and the back-stack name are both the type title, which lets isFragmentShown find
		// the fragment and clearBackStack pop it.
		transaction.add(R.id.container_right, fragment, type.getTitle());
		transaction.addToBackStack(type.getTitle());
		transaction.commit();
	}

	/**
	 * 观察者，用于接收课程包数据
	 */
	@Override
	public void update(Observable observable, Object data) {
		if(observable instanceof CourseListWidget) {//课程包广播
			if(data == null || !(data instanceof ChapterInfo)) {
				return;
			}
			courseData = (ChapterInfo) data;

			if(skipFirstUpdate) {
				skipFirstUpdate = false;
				return; //捕获到第一次课程包广播则不作处理
			}
			// New course data closes any of the four panels so none keeps showing the old chapter.
			// No new fragment is opened here.
			if(isFragmentShown(FragmentType.FRAGMENT_COURSE)
					|| isFragmentShown(FragmentType.FRAGMENT_INSTRUTION)
					|| isFragmentShown(FragmentType.FRAGMENT_EXAM)
					|| isFragmentShown(FragmentType.FRAGMENT_HISTORY)) {
				clearBackStack();
			}
		}else if(observable instanceof StudyProgressWidget) {
			// A String from the progress widget opens the course list. Anything else, null
			// included, opens the instruction panel.
			if(data != null && (data instanceof String)) {
				switchTo(FragmentType.FRAGMENT_COURSE);
			}
			else {
				switchTo(FragmentType.FRAGMENT_INSTRUTION);
			}
		}else if(observable instanceof BottomTabsView) {
			if(data == null || (data instanceof String) == false) {
				return;
			}
			String title = (String)data;
			// Tab titles are compared literally. An unknown title does nothing.
			if(title.equals("课程")) {
				switchTo(FragmentType.FRAGMENT_COURSE);
			}else if(title.equals("考试")) {
				switchTo(FragmentType.FRAGMENT_EXAM);
			}else if(title.equals("学习记录")) {
				switchTo(FragmentType.FRAGMENT_HISTORY);
			}
		}
	}

	private void switchTo(FragmentType target) {
		// Returns early when a fragment with this tag is already in the manager, so repeated taps
		// do not stack copies.
		if(isFragmentShown(target))
			return;
		setCurrent(target);
		clearBackStack();
		showFragment(createFragment(target), target);
	}

	private Fragment createFragment(FragmentType target) {
		BaseFragment fragment = null;
		// Each of the four types listed maps to one fragment class. Any other FragmentType leaves
		// the result null.
		switch (target) {
		case FRAGMENT_COURSE:
			fragment = new CourseListFragment();
			break;
		case FRAGMENT_INSTRUTION:
			fragment = new CoursePanelFragment();
			break;
		case FRAGMENT_EXAM:
			fragment = new ExamFragment();
			break;
		case FRAGMENT_HISTORY:
			fragment = new HistoryFragment();
			break;
		}
		return fragment;
	}

	public boolean isFragmentShown(FragmentType type) {
		return
				fragmentManager.findFragmentByTag(type.getTitle()) != null;
	}

	public void setCurrent(FragmentType current) {
		this.currentFragment = current;
	}

	public FragmentType getCurrent() {
		return currentFragment;
	}


}
