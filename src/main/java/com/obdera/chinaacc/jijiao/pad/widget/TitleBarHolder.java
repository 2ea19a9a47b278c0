/*
 * Holder for the title bar layout. It exposes the back button, title text, action button, action
 * icon and web-back icon so each screen can set them up. bindData is empty, so the bar shows only
 * what callers write through these getters; screens hand it out through
 * BaseContentView.getTitleBarHolder.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;

@TypeId(value = R.layout.bar_layout)
public class TitleBarHolder
		extends ExpandableItem<Object, Object> {

	@FieldId(value = R.id.backButton)
	ImageView backButton;

	@FieldId(value = R.id.titlebarTextView)
	TextView titleText;
	
	@FieldId(value = R.id.actionButton)
	Button actionButton;

	@FieldId(value = R.id.bar_action_iv)
	ImageView actionIcon;

	@FieldId(value = R.id.iv_web_back)
	ImageView webBackIcon;
	
	public TitleBarHolder(Context context) {
		super(context);
	}

	@Override
	protected View inflateLayout(Context context) {
		return createView(context);
	}

	public ImageView getBackButton() {
		return backButton;
	}

	public ImageView getActionIcon() {
		return actionIcon;
	}
	
	public ImageView getWebBackIcon() {
		return webBackIcon;
	}

	public TextView getTitleText() {
		return titleText;
	}

	public Button getActionButton() {
		return actionButton;
	}

	@Override
	public void bindData() {

	}
}
