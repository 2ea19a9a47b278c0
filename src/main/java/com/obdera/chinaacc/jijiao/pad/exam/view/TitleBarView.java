/*
 * Title bar around a layout whose children carry the ids middleText, leftButton, rightButton,
 * rightText, right_line and right_line2. setup must run first: it looks these children up, and
 * every other method uses the fields it fills. The show and hide methods go through setViewHidden,
 * which switches between GONE and VISIBLE and records the state in one flag per view. The text
 * setters ignore null or empty strings and leave the current text as it is.
 */
package com.obdera.chinaacc.jijiao.pad.exam.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;

public class TitleBarView extends RelativeLayout {

    private TextView middleText, rightText;
    private ImageView rightButton, leftButton;
    private View rightLine2, rightLine;

    public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public TitleBarView(Context context) {
	super(context);
    }

    public ImageView getLeftButton() {
	return leftButton;
    }

    public ImageView getRightButton() {
	return rightButton;
    }

    public TextView getMiddleText() {
	return middleText;
    }

    public TextView getRightText() {
	return rightText;
    }

    /**
     * A background resource of 0 keeps the current background, and a null listener leaves
     * listeners untouched; one listener is shared by three views, so it has to tell them apart by
     * view id.
     */
    public void setup(String middleString, int leftbg, int rightbg,
	    OnClickListener onClickListener) {

	middleText = (TextView) this.findViewById(R.id.middleText);
	leftButton = (ImageView) this.findViewById(R.id.leftButton);
	rightButton = (ImageView) this.findViewById(R.id.rightButton);
	rightText = (TextView) this.findViewById(R.id.rightText);
	rightLine2 = this.findViewById(R.id.right_line2);
	rightLine = this.findViewById(R.id.right_line);

	if (!TextUtils.isEmpty(middleString)) {
	    this.setMiddleText(middleString);
	}

	if (leftbg != 0) {
	    leftButton.setBackgroundResource(leftbg);
	}
	if (rightbg != 0) {
	    rightButton.setBackgroundResource(rightbg);
	}

	if (onClickListener != null) {
	    leftButton.setOnClickListener(onClickListener);
	    rightButton.setOnClickListener(onClickListener);
	    rightText.setOnClickListener(onClickListener);
	}
    }

    public void setClickListener(OnClickListener onClickListener) {
	// Passing null and zeros skips every branch in setup except the child lookup and the listener.
	setup(null, 0, 0, onClickListener);
    }

    /**
     * Back to the plain bar: the left button only, no title and nothing on the right.
     */
    public void reset() {
	// Sets the text directly because setMiddleText ignores empty strings; middleText keeps its
	// visibility.
	middleText.setText("");
	setViewHidden(leftButton, false);
	hideRightButton();
	setViewHidden(rightText, true);
	// The divider lines have no flag, so their visibility is set directly instead of through
	// setViewHidden.
	rightLine2.setVisibility(View.GONE);
    }

    public void hideRightButton() {
	setViewHidden(rightButton, true);
	rightLine.setVisibility(View.GONE);
    }

    public void showLeftButton() {
	setViewHidden(leftButton, false);
    }

    public void setMiddleText(String text) {
	if (!TextUtils.isEmpty(text)) {
	    middleText.setText(text);
	    setViewHidden(middleText, false);
	}
    }

    public void setRightText(String text) {
	if (!TextUtils.isEmpty(text)) {
	    rightText.setText(text);
	    setViewHidden(rightText, false);
	}
    }

    /**
     * Sets the TextView's background, while the button methods below set the ImageView's image
     * instead.
     */
    public void setMiddleTextBackground(int resId) {
	middleText.setBackgroundResource(resId);
	setViewHidden(middleText, false);
    }

    public void hideMiddleText() {
	setViewHidden(middleText, true);
    }

    public void showRightText() {
	setViewHidden(rightText, false);
	rightLine2.setVisibility(View.VISIBLE);
    }

    public void setLeftButtonText(String text) {
	if (!TextUtils.isEmpty(text)) {
	    setViewHidden(leftButton, false);
	}
    }

    public void setLeftButtonBackground(int resId) {
	leftButton.setImageResource(resId);
	setViewHidden(leftButton, false);
    }

    public void setRightButtonText(String text) {
	if (!TextUtils.isEmpty(text)) {
	    setViewHidden(rightButton, false);
	}
    }

    public void setRightButtonBackground(int resId) {
	rightButton.setImageResource(resId);
	setViewHidden(rightButton, false);
    }

    private boolean leftButtonHidden;

    private boolean rightButtonHidden;

    private boolean middleTextHidden;

    private boolean rightTextHidden;

    /**
     * Views with any other id only have their visibility changed. GONE also removes the view from
     * layout, so the RelativeLayout repositions its siblings.
     */
    private void setViewHidden(View v, boolean hidden) {
	switch (v.getId()) {
	case R.id.leftButton:
	    leftButtonHidden = hidden;
	    break;
	case R.id.rightButton:
	    rightButtonHidden = hidden;
	    break;
	case R.id.middleText:
	    middleTextHidden = hidden;
	    break;
	case R.id.rightText:
	    rightTextHidden = hidden;
	    break;
	default:
	    break;
	}
	v.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

}
