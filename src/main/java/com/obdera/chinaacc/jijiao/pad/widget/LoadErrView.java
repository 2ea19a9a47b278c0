/*
 * Network-error panel built in code: a gray message with an error image above its text as a
 * compound drawable, and a centered retry button below the message. Both children are created in
 * init, which the base constructor calls, so they exist before any setter can run. The setters
 * forward text, colors, sizes, images and the click listener to those two children.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.util.ScreenInfo;

public class LoadErrView extends BaseRelativeLayout {
	private TextView errText;
	private Button retryButton;

	public LoadErrView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadErrView(Context context) {
		super(context);
	}

	private void initErrText(Context context) {
		errText = new TextView(context);
		errText.setText("网络中断,请连接网络");
		errText.setTextColor(Color.parseColor("#CCCCCC"));
		// Goes through the override below, which needs errText already created and context already
		// set by the base constructor.
		setLoadImage(R.drawable.loaderr);
		LayoutParams errLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Places the message above the sibling whose id is 89, which is the retry button given
		// that id below.
		errLp.addRule(ABOVE, 89);
		errLp.addRule(CENTER_HORIZONTAL);
		errText.setCompoundDrawablePadding(dp(15));
		errText.setLayoutParams(errLp);
		addView(errText);
	}

	private void initRetryButton(Context context) {
		LayoutParams retryLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		retryLp.addRule(CENTER_IN_PARENT);
		retryLp.topMargin = dp(15);
		retryButton = new Button(context);
		retryButton.setText("重试");
		retryButton.setLayoutParams(retryLp);
		retryButton.setBackgroundResource(R.drawable.error_retry_selector);
		retryButton.setId(89);// 为了可以使控制错误文字显示的textview显示在刷新按钮上方,必须设置刷新按钮的id
		retryButton.setTextColor(Color.WHITE);
		addView(retryButton);
	}

	@Override
	protected void init(Context context) {
		initErrText(context);
		initRetryButton(context);
	}

	@Override
	public void setLoadImage(int resId) {
		// Shows the drawable above the text at its intrinsic size.
		errText.setCompoundDrawablesWithIntrinsicBounds(null, context
				.getResources().getDrawable(resId), null, null);
	}

	// 设置加载错误图片
	public void setLoadImage(Drawable drawable) {
		errText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
				null);
	}

	// 设置加载错误文字
	public void setErrText(CharSequence s) {
		errText.setText(s);
	}

	// 设置重试文字
	public void setRetryText(CharSequence s) {
		retryButton.setText(s);
	}

	// 通过资源文件名设置加载错误文字
	public void setErrText(int resId) {
		errText.setText(context.getResources().getString(resId));
	}

	// 通过资源文件名设置加重试文字
	public void setRetryText(int resId) {
		retryButton.setText(context.getResources().getString(resId));
	}

	// 设置重试按钮监听器
	public void setRetryClickListener(OnClickListener l) {
		retryButton.setOnClickListener(l);
	}

	// 设置重试按钮背景图片
	public void setRetryImage(int resId) {
		retryButton.setBackgroundResource(resId);
	}

	// 设置加载错误文字颜色
	public void setErrTextcolor(int color) {
		errText.setTextColor(color);
	}

	// 设置重试文字颜色
	public void setRetryTextcolor(int color) {
		retryButton.setTextColor(color);
	}

	// 设置加载错误文字大小
	public void setErrTextSize(float size) {
		// Scales by ScreenInfo.scale over ScreenInfo.density: size 20 with scale 1.5 and density 2
		// sets 15.
		errText.setTextSize(ScreenInfo.scale * size / ScreenInfo.density);
	}

	// 设置重试文字大小
	public void setRetryTextSize(float size) {
		retryButton.setTextSize(ScreenInfo.scale * size / ScreenInfo.density);
	}

	// 控制加载错误的可见性
	public void setErrVisible(boolean visible) {
		if (visible) {
			setVisibility(VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden panel takes no space.
			setVisibility(GONE);
		}
	}
}
