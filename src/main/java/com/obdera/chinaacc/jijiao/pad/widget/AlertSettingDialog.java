/*
 * Settings dialog with a message line, two check boxes and a cancel label, whose own window is
 * sized and centred when it is created. Callers wire behaviour through the getters. The view
 * fields are filled in onCreate, so setMessage and the getters only return usable views after the
 * dialog has been created, for example after show().
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;

public class AlertSettingDialog extends Dialog {

	TextView messageText;
	CheckBox videoCheckBox, audioCheckBox;
	TextView cancelText;

	public AlertSettingDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_alertdialog_layout);
		messageText = (TextView) findViewById(R.id.tv_message);
		videoCheckBox = (CheckBox) findViewById(R.id.cb1);
		audioCheckBox = (CheckBox) findViewById(R.id.cb2);
		cancelText = (TextView) findViewById(R.id.cancel);

		// Window attributes are changed after setContentView so the size applies to the inflated
		// content. setAttributes makes the edited copy take effect.
		Window dialogWindow = getWindow();  
		// 获取屏幕宽、高
		Display d = dialogWindow.getWindowManager().getDefaultDisplay();  
		int screenHeight = d.getHeight();
        int screenWidth = d.getWidth();  
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  // 获取对话框当前的参数值  
        // Width is derived from the display, e.g. on 1280x800: (1280 - 800 / 2) / 2 = 440 px.
        // Height keeps whatever the theme and layout give.
        p.width = (screenWidth - screenHeight / 2) / 2;    // 宽度  
        p.alpha = 1.0f;      // 设置本身透明度  
        p.dimAmount = 0.5f;      // 设置背景变暗程度  
        dialogWindow.setAttributes(p);     // 设置生效  
        dialogWindow.setGravity(Gravity.CENTER);    
	}
	
	public void setMessage(CharSequence text) {
		messageText.setText(text);
	}
	
	public CheckBox getVideoCheckBox() {
		return videoCheckBox;
	}
	
	public CheckBox getAudioCheckBox() {
		return audioCheckBox;
	}
	
	public TextView getCancelText() {
		return cancelText;
	}
	
}
