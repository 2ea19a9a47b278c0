/*
 * Animation listener that makes its target view VISIBLE only once the show animation ends. Its
 * start and repeat callbacks do nothing.
 */
package com.obdera.chinaacc.jijiao.pad.player.animation;

import android.view.View;
import android.view.animation.Animation;

public class ShowAnimationListener implements Animation.AnimationListener {

	private View target;

	public ShowAnimationListener(View target) {
		this.target = target;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		target.setVisibility(View.VISIBLE);
	}
}
