/*
 * Shows a dialog whose content holds a rotating image and a message line. onCreate sets the layout
 * and starts the spin, and setMessage changes the text.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;

/**
 * 创建一个自定义的Loadingdialog。
 */
public class LoadingDialog extends Dialog {


	/**
	 * Kept from the constructor because onCreate needs it to load the animation resource.
	 */
	private Context context;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_progress_dialog);
		ImageView loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		startLoadingAnimation(context, loadingImageView); // 开始动画
	}
    /**
     * Static, so any view can be spun with it; it also makes the view visible, and the linear
     * interpolator keeps the rotation speed constant instead of easing.
     */
    public static void startLoadingAnimation(Context c,View v){
        // 获取加载动画
        Animation animation = AnimationUtils.loadAnimation(c,
                R.anim.tutorail_rotate);
        // 显示加载动画
        v.setVisibility(View.VISIBLE);
        LinearInterpolator lin = new LinearInterpolator();
        // 设置动画的插入器
        animation.setInterpolator(lin);
        v.startAnimation(animation);
    }

	/**
	 * 设置提示内容
	 *
	 * @param strMessage 提示内容
	 */
	public void setMessage(CharSequence strMessage) {

		// This text view exists only after onCreate has set the content view, so call this once
		// the dialog has been created.
		TextView tvMsg = (TextView) this.findViewById(R.id.id_tv_loadingmsg);

		tvMsg.setText(strMessage);
	}

}
