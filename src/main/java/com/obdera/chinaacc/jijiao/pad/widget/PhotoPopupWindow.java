/*
 * Popup offering camera, local-picture and cancel items. Callers fetch those views to attach click
 * handlers, then open it with showAbove. It has a transparent background, closes on outside
 * touches and takes focus.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.util.ScreenInfo;

public class PhotoPopupWindow extends PopupWindow {
	View cameraItem;
	View localItem;
	View cancelItem;
	public PhotoPopupWindow(Context context) {
		super(context);
		View v = View.inflate(context, R.layout.photo_pop_layout, null);
		setContentView(v);
		cameraItem = v.findViewById(R.id.rl_camera);
		localItem = v.findViewById(R.id.rl_local);
		cancelItem = v.findViewById(R.id.tv_cancel);
		// 设置弹出窗体的宽
		this.setWidth((ScreenInfo.screenHeight - ScreenInfo.screenWidth / 2) / 2);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可触摸
		this.setOutsideTouchable(true);
		// Outside touch, focus and a non-null background together let a tap outside the popup
		// dismiss it.
		this.setTouchable(true);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 实例化一个全透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
	
	public void showAbove(final View target) {
		// The x offset centres the popup on the anchor, e.g. popup 440 and anchor 100 give -(220 -
		// 50) = -170. It relies on the anchor having been measured.
		this.showAsDropDown(target, 0 - (getWidth() / 2 - target.getMeasuredWidth() / 2), 0);
	}
	
	public View getCameraItem() {
		return cameraItem;
	}
	public View getLocalItem() {
		return localItem;
	}
	public View getCancelItem() {
		return cancelItem;
	}
}
