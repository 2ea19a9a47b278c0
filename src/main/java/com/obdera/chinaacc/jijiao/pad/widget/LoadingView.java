/*
 * Loading panel built in code: a 40dp image with a 60dp spinning ProgressBar drawn over it,
 * grouped in an inner layout that sits above a centered gray label. init, run from the base
 * constructor, builds everything; show and hide toggle visibility, and the setters change the
 * image or the label.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;

public class LoadingView extends BaseRelativeLayout {

	private ImageView loadingImage;
	private ProgressBar progressBar;
	private TextView loadText;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingView(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context) {
		initViews(context);
	}

	private void initViews(Context context) {
		RelativeLayout layout = new RelativeLayout(context);
		layout.setId(869);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_HORIZONTAL);
		// Anchors the image group above the label, which gets id 1999 further down; RelativeLayout
		// resolves the id among siblings at layout time.
		lp.addRule(ABOVE, 1999);
		layout.setLayoutParams(lp);

		LayoutParams imageLp = new LayoutParams(dp(40), dp(40));
		imageLp.addRule(CENTER_HORIZONTAL);
		imageLp.addRule(CENTER_VERTICAL);
		loadingImage = new ImageView(context);
		loadingImage.setImageResource(R.drawable.common_load);
		loadingImage.setLayoutParams(imageLp);
		layout.addView(loadingImage);

		// Added after the image, so the larger spinner is drawn over it, both centered in the
		// group.
		LayoutParams progressLp = new LayoutParams(dp(60), dp(60));
		progressBar = new ProgressBar(context);
		progressLp.addRule(CENTER_HORIZONTAL);
		progressLp.addRule(CENTER_VERTICAL);
		progressBar.setLayoutParams(progressLp);
		progressBar.setIndeterminateDrawable(this.context.getResources().getDrawable(
				R.drawable.progress_rotate));
		progressBar.setId(899);
		layout.addView(progressBar);

		loadText = new TextView(context);
		loadText.setId(1999);
		LayoutParams textLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The label is centered in the whole view, so the group above it ends up just above the
		// middle.
		textLp.addRule(CENTER_IN_PARENT);
		textLp.topMargin = dp(15);
		textLp.leftMargin = dp(15);
		loadText.setLayoutParams(textLp);
		loadText.setTextColor(Color.parseColor("#CCCCCC"));
		loadText.setText("加载中...");

		addView(layout);
		addView(loadText);
	}

	/**
	 * 设置加载时的图片
	 */
	@Override
	public void setLoadImage(int resId) {
		loadingImage.setImageResource(resId);
	}

	/**
	 * 设置加载文字内容
	 */
	public void setLoadText(CharSequence s) {
		loadText.setText(s);
	}

	/**
	 * 通过指定资源文件名设置加载文字内容，如：<string name="loaddata">加载中...</string>
	 */
	public void setLoadText(int resId) {
		loadText.setText(context.getResources().getString(resId));
	}

	/* 显示加载中控件 */
	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		// GONE removes the panel from layout entirely.
		setVisibility(GONE);
	}
}
