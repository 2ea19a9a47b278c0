/*
 * Plays prebuilt slide animations on a top and a bottom panel so both enter or leave together. The
 * constructor creates each animation with a 500 ms duration. bindViews must run before showPanels
 * or hidePanels, because it supplies the views those methods animate and attaches a
 * ShowAnimationListener or HideAnimationListener bound to each view. Offsets are pixel distances
 * from each view's resting position.
 */
package com.obdera.chinaacc.jijiao.pad.player.utils;

import android.view.View;
import android.view.animation.TranslateAnimation;

import com.obdera.chinaacc.jijiao.pad.player.animation.HideAnimationListener;
import com.obdera.chinaacc.jijiao.pad.player.animation.ShowAnimationListener;

public class PanelAnimator
{
	private TranslateAnimation slideInFromTop;
	private TranslateAnimation slideOutToTop;

	private TranslateAnimation slideInFromLeft;
	private TranslateAnimation slideOutToLeft;

	private TranslateAnimation slideInFromBottom;
	private TranslateAnimation slideOutToBottom;

	private TranslateAnimation slideInFromFarLeft;
	private TranslateAnimation slideOutToFarRight;

	private View topView;
	private View sideView;
	private View bottomView;

	public PanelAnimator()
	{
		if (slideInFromTop == null)
		{
			// Starts 80 pixels above the resting position (y delta -80) and ends there;
			// slideOutToTop runs the same path in reverse.
			slideInFromTop = new TranslateAnimation(0, 0, -80, 0);
			slideInFromTop.setDuration(500);
		}
		if (slideOutToTop == null)
		{
			slideOutToTop = new TranslateAnimation(0, 0, 0, -80);
			slideOutToTop.setDuration(500);
		}

		if (slideInFromLeft == null)
		{
			slideInFromLeft = new TranslateAnimation(80, 0, 0, 0);
			slideInFromLeft.setDuration(500);
		}

		if (slideOutToLeft == null)
		{
			slideOutToLeft = new TranslateAnimation(0, 80, 0, 0);
			slideOutToLeft.setDuration(500);
		}

		if (slideInFromBottom == null)
		{
			// Starts 80 pixels below the resting position and moves up into place;
			// slideOutToBottom moves 80 pixels down.
			slideInFromBottom = new TranslateAnimation(0, 0, 80, 0);
			slideInFromBottom.setDuration(500);
		}

		if (slideOutToBottom == null)
		{
			slideOutToBottom = new TranslateAnimation(0, 0, 0, 80);
			slideOutToBottom.setDuration(500);
		}

		if (slideInFromFarLeft == null)
		{
			// A positive x delta, so the view starts 300 pixels to the right of its place and
			// slides left into it. slideOutToFarRight moves it 300 pixels to the right.
			slideInFromFarLeft = new TranslateAnimation(300, 0, 0, 0);
			slideInFromFarLeft.setDuration(500);
		}

		if (slideOutToFarRight == null)
		{
			slideOutToFarRight = new TranslateAnimation(0, 300, 0, 0);
			slideOutToFarRight.setDuration(500);
		}

	}


	public void bindViews(View topView, View bottomView)
	{
		this.topView = topView;
		this.bottomView = bottomView;

		slideOutToTop.setAnimationListener(new HideAnimationListener(this.topView));
		slideInFromTop.setAnimationListener(new ShowAnimationListener(this.topView));

		slideOutToBottom.setAnimationListener(new HideAnimationListener(this.bottomView));
		slideInFromBottom.setAnimationListener(new ShowAnimationListener(this.bottomView));

		slideOutToFarRight.setAnimationListener(new HideAnimationListener(sideView));
		slideInFromFarLeft.setAnimationListener(new ShowAnimationListener(sideView));
	}

	public void showPanels()
	{


		// Both animations are started in the same call, so the panels move at the same time.
		bottomView.startAnimation(slideInFromBottom);


		topView.startAnimation(slideInFromTop);
	}

	public void hidePanels()
	{


		bottomView.startAnimation(slideOutToBottom);

		topView.startAnimation(slideOutToTop);
	}
}
