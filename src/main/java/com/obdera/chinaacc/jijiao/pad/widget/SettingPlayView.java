/*
 * Playback settings group. populateItems adds a Wi-Fi-only checkbox row at index 0 and a play-mode
 * text row at index 1, both set from AppSettings, and then bindItemClicks attaches handlers. Each
 * checkbox change calls AppSettings.setPlayOnlyInWifi. Tapping the text row opens a dialog whose
 * two checkboxes store the play mode, update the row's right text and close the dialog. Mode 0 is
 * shown as video and any other value as audio.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;
import com.obdera.chinaacc.jijiao.pad.util.AppSettings;

@TypeId(value = R.layout.setting_container_play_layout)
public class SettingPlayView extends ExpandableItem<Object, Object> {

	@FieldId(value = R.id.container_play)
	LinearLayout itemContainer;

	public SettingPlayView(Context context) {
		super(context);
	}

	@Override
	protected View inflateLayout(Context context) {
		return createView(context);
	}

	@Override
	public void bindData() {
		populateItems();
		bindItemClicks();
	}

	private void bindItemClicks() {
		int count = itemContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			View tempView = itemContainer.getChildAt(i);
			Object tag = tempView.getTag();
			// Rows are matched by the type of their tag, not by position, so the order set in
			// populateItems does not matter here.
			if (tag != null) {
				if (tag instanceof SettingTextItemView) {
					final SettingTextItemView item = (SettingTextItemView) tag;
					View.OnClickListener onClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 设置默认播放模式
							showPlayModeDialog(item);
						}
					};
					tempView.setOnClickListener(onClickListener);
				} else if (tag instanceof SettingCheckItemView) {
					final SettingCheckItemView item = (SettingCheckItemView) tag;
					// Attached after populateItems has set the initial state, so that setChecked
					// call does not write the setting back.
					item.getCheckBox().setOnCheckedChangeListener(
							new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									// The check state is stored only through
									// AppSettings.setPlayOnlyInWifi.
									if (isChecked) {
										AppSettings.setPlayOnlyInWifi(true);
									} else {
										AppSettings.setPlayOnlyInWifi(false);
									}
								}
							});
				}
			}
		}
	}

	private void showPlayModeDialog(final SettingTextItemView item) {

		final AlertSettingDialog dialog = new AlertSettingDialog(context,
				R.style.LoadingDialogStyle);

		dialog.show();

		dialog.setMessage("请选择默认播放模式");

		// Both checkboxes get their initial state before the listeners are attached, so opening
		// the dialog neither stores a mode nor dismisses it.
		if (AppSettings.getPlayMode() == 0) {
			dialog.getVideoCheckBox().setChecked(true);
			dialog.getAudioCheckBox().setChecked(false);
		} else {
			dialog.getVideoCheckBox().setChecked(false);
			dialog.getAudioCheckBox().setChecked(true);
		}

		dialog.getVideoCheckBox().setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Example: with mode 1 stored, ticking video stores 0, sets the row to the
						// video label and closes the dialog; unticking video stores 1.
						AppSettings.setPlayMode(isChecked ? 0 : 1);
						item.getRightText().setText(isChecked ? "视频" : "音频");
						dialog.dismiss();
					}
				});

		dialog.getAudioCheckBox().setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Mirrors the video handler: checked stores mode 1, unchecked stores mode
						// 0, and any change closes the dialog.
						AppSettings.setPlayMode(isChecked ? 1 : 0);
						item.getRightText().setText(isChecked ? "音频" : "视频");
						dialog.dismiss();
					}
				});

		// Cancel closes the dialog without changing the stored mode.
		dialog.getCancelText().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void populateItems() {

		// A new row is made on each bindData call and inserted at index 0, ahead of the layout's
		// existing children.
		SettingCheckItemView checkItemView = new SettingCheckItemView(context);
		boolean playOnlyInWifi = AppSettings.isPlayOnlyInWifi();
		if (playOnlyInWifi) {
			checkItemView.getCheckBox().setChecked(true);
		} else {
			checkItemView.getCheckBox().setChecked(false);
		}
		checkItemView.getLabelText().setText("仅在WiFi下播放");
		itemContainer.addView(checkItemView.getView(), 0);

		int playMode = AppSettings.getPlayMode();
		// Any play mode other than 0 is shown as audio.
		String playModeText = playMode == 0 ? "视频" : "音频";
		SettingTextItemView textItemView = new SettingTextItemView(context);
		textItemView.getLeftText().setText("在线播放模式");
		textItemView.getRightText().setText(playModeText);
		itemContainer.addView(textItemView.getView(), 1);

	}
}
