/*
 * Shows the exam description as a side panel: initViews places a DescriptionFragment, given the
 * ExamPaper from the launching intent, in the right layout. Every way of closing the panel
 * (tapping the left layout, closePanel, the BACK key or a rightward fling) plays exitAnimation,
 * and that animation's end listener finishes the activity. All touches pass through the gesture
 * detector in dispatchTouchEvent before normal dispatch, so a fling anywhere on the screen is
 * detected.
 */
package com.obdera.chinaacc.jijiao.pad.exam.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.e.parser.AnnotatedView;
import com.obdera.chinaacc.jijiao.pad.exam.fragment.DescriptionFragment;
import com.obdera.chinaacc.jijiao.pad.ui.BaseUiActivity;

public class ExamDescriptionActivity extends BaseUiActivity implements
		OnGestureListener, OnTouchListener {

	/**
	 * Fed from dispatchTouchEvent; only onFling acts on what it reports.
	 */
	private GestureDetector gestureDetector;
	/**
	 * Its end listener finishes the activity, so starting it on rightLayout is how the panel
	 * closes.
	 */
	private Animation exitAnimation;
	private Animation enterAnimation;

	private View leftLayout;
	private View rightLayout;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.exam_activity_description);
	}

	@Override
	protected void initGesture() {
		// The animations are loaded here, so this must run before any close path starts
		// exitAnimation.
		gestureDetector = new GestureDetector(this);
		initAnimations();
	}

	@Override
	protected void initViews() {
		leftLayout = findViewById(R.id.description_left_layout);
		rightLayout = findViewById(R.id.description_right_layout);

		Fragment fragment = new DescriptionFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("ExamPaper",
				getIntent().getSerializableExtra("ExamPaper"));
		fragment.setArguments(bundle);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// Only the enter and pop-exit animations are set; the two zeros mean no animation.
		ft.setCustomAnimations(R.anim.transit_fragment_open, 0, 0,
				R.anim.transit_fragment_close);
		// The fragment is added, not replaced, into the right layout under the tag decription.
		ft.add(R.id.description_right_layout, fragment, "decription");
		ft.addToBackStack(null);// 是否加入BackStack
		ft.commit();
	}

	@Override
	protected void setListeners() {
		leftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the backgrounds of both layouts before the panel slides out. closePanel
				// repeats the same steps for callers outside this class.
				leftLayout.setBackgroundResource(R.color.trans);
				rightLayout.setBackgroundResource(R.color.trans);
				rightLayout.startAnimation(exitAnimation);
			}
		});

	}

	@Override
	protected void initContent() {
	}

	@Override
	protected AnnotatedView createPresenter() {
		return null;
	}

	public void closePanel() {
		leftLayout.setBackgroundResource(R.color.trans);
		rightLayout.setBackgroundResource(R.color.trans);
		rightLayout.startAnimation(exitAnimation);
	}

	/**
	 * 由左滑入的动画效果
	 */
	private void initAnimations() {
		enterAnimation = AnimationUtils.loadAnimation(this,
				R.anim.setting_activity_left_in);
		exitAnimation = AnimationUtils.loadAnimation(this,
				R.anim.setting_activity_left_out);
		// 进入
		enterAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		// 退出
		exitAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ExamDescriptionActivity.this.finish();
			}
		});

		enterAnimation.startNow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK is always consumed here: instead of the default handling, the panel plays its exit
		// animation and the activity finishes when the animation ends.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			rightLayout.setAnimation(exitAnimation);
			exitAnimation.startNow();
			rightLayout.invalidate();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The detector sees every event first, but its result is ignored and normal dispatch
		// always continues, so child views still receive the touch.
		gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Closes on a rightward fling whose horizontal travel exceeds 200 pixels; for example, a
		// fling from x=100 to x=350 travels 250 and closes the panel. Leftward or shorter flings
		// do nothing, and returning false leaves the event unconsumed.
		if ((e2.getX() - e1.getX()) > 200) {
			rightLayout.setAnimation(exitAnimation);
			exitAnimation.startNow();
			rightLayout.invalidate();
		}

		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
