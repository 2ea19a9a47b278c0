/*
 * Builds a full-screen popup with an exit button and a cancel button inflated from a layout. The
 * caller's single click listener gets both clicks, so it must tell them apart by view id. The
 * popup is shaded behind its content and uses the bottom animation style.
 */
package com.obdera.chinaacc.jijiao.pad.player.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obdera.chinaacc.jijiao.pad.R;

public class ExitPopupWindow extends PopupWindow
{
	private View contentView;
	private Button exitButton;
	private Button cancelButton;

	public ExitPopupWindow(Context context, View.OnClickListener clickListener)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout root's own size parameters are ignored; the
		// window size is set explicitly below instead.
		contentView = inflater.inflate(R.layout.popup_exit_player, null);
		exitButton = (Button) contentView.findViewById(R.id.bt_exit);
		cancelButton = (Button) contentView.findViewById(R.id.bt_cancel);
		exitButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);

		setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setAnimationStyle(R.style.AnimBottom);
		// ColorDrawable takes an ARGB value, so 0x44000000 is black at alpha 0x44 out of 0xFF, a
		// light translucent shade.
		this.setBackgroundDrawable(new ColorDrawable(0x44000000));
	}
}
