/*
 * Animation listener that, when a hide animation ends, clears the animation from its target view
 * and sets it INVISIBLE, so the view keeps its layout space.
 */
package com.obdera.chinaacc.jijiao.pad.player.animation;

import android.view.View;
import android.view.animation.Animation;

public class HideAnimationListener implements Animation.AnimationListener {

	private View target;

	public HideAnimationListener(View target) {
		this.target = target;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		target.clearAnimation();
		target.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

}
