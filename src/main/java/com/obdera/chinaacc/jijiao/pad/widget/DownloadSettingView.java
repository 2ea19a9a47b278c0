/*
 * Builds the download-settings panel as four rows in container and keeps them in step with
 * AppSettings. bindData first calls populateItems, which inserts rows at fixed indices (0 free
 * space, 1 Wi-Fi-only checkbox, 2 download mode, 3 path) and fills rows 0 and 3 through
 * refreshDownloadInfo. bindItemClicks then attaches handlers that find each row by that same
 * index. As an Observer, update re-runs refreshDownloadInfo so free space and path are redrawn.
 * All three methods share the row order, so moving a row means changing every index together.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;
import com.obdera.chinaacc.jijiao.pad.ui.PathActivity;
import com.obdera.chinaacc.jijiao.pad.ui.SettingActivity;
import com.obdera.chinaacc.jijiao.pad.util.AppSettings;
import com.obdera.frame.config.AppConfig;
import com.obdera.lib.util.StorageUtils;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * 下载设置
 */
@TypeId(value = R.layout.setting_container_down_layout)
public class DownloadSettingView extends ExpandableItem<Object, Object> implements
		Observer {

	@FieldId(value = R.id.container_down)
	LinearLayout container;

	public DownloadSettingView(Context context) {
		super(context);
	}

	@Override
	protected View inflateLayout(Context context) {
		return createView(context);
	}

	@Override
	public void bindData() {
		// Rows must exist before clicks are bound, because bindItemClicks walks the container's
		// children and reads each row's tag.
		populateItems();
		bindItemClicks();
	}

	/**
	 * Tells text rows from checkbox rows by the tag's type, and skips untagged children. Actions
	 * are chosen by child index, not by title.
	 */
	private void bindItemClicks() {
		for (int i = 0; i < container.getChildCount(); i++) {
			View view = container.getChildAt(i);
			Object tag = view.getTag();
			if (tag == null)
				continue;
			if (tag instanceof SettingTextItemView) {
				final SettingTextItemView item = (SettingTextItemView) tag;
				final int position = i;
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Casts context to SettingActivity, so this row only works when the panel
						// is hosted there; the picker is started with request code 100.
						if (position == 3) {
							((SettingActivity) context).startActivityForResult(
									new Intent(context, PathActivity.class), 100);
							((Activity) context).overridePendingTransition(
									R.anim.activity_bottom_in, 0);
						} else if (position == 2) {
							showDownloadModeDialog(item);
						}
					}

				});
			} else if (tag instanceof SettingCheckItemView) {
				SettingCheckItemView item = (SettingCheckItemView) tag;
				item.getCheckBox().setOnCheckedChangeListener(
						new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								// Every toggle writes straight to AppSettings. populateItems set
								// the initial state before this listener existed, so that setup
								// wrote nothing back.
								if (isChecked) {
									AppSettings.setDownloadOnlyInWifi(true);
								} else {
									AppSettings.setDownloadOnlyInWifi(false);
								}
							}

						});
			}
		}
	}

	/**
	 * Shows a two-choice dialog for the default media type, where 0 is video and 1 is audio, and
	 * updates both the stored setting and the row's right-hand text.
	 */
	private void showDownloadModeDialog(final SettingTextItemView item) {
		final AlertSettingDialog dialog = new AlertSettingDialog(context,
				R.style.LoadingDialogStyle);
		dialog.show();
		dialog.setMessage("请选择默认下载模式");
		// 0 = video, 1 = audio
		if (AppSettings.getDownloadMediaType() == 0) {
			// Initial checks are set before the listeners below are attached, so opening the
			// dialog neither changes the setting nor dismisses it.
			dialog.getVideoCheckBox().setChecked(true);
			dialog.getAudioCheckBox().setChecked(false);
		} else {
			dialog.getVideoCheckBox().setChecked(false);
			dialog.getAudioCheckBox().setChecked(true);
		}
		dialog.getVideoCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Any change to either box stores the choice and closes the dialog. Unchecking
				// video counts as choosing audio (1), so the two listeners mirror each other.
				AppSettings.setDownloadMediaType(isChecked ? 0 : 1);
				item.getRightText().setText(isChecked ? "视频" : "音频");
				dialog.dismiss();
			}
		});
		dialog.getAudioCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				AppSettings.setDownloadMediaType(isChecked ? 1 : 0);
				item.getRightText().setText(isChecked ? "音频" : "视频");
				dialog.dismiss();
			}
		});
		dialog.getCancelText().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
	}

	/**
	 * Each row is inserted at its loop index so the index lookups elsewhere hold. Row 0 has its
	 * right-hand drawables cleared, and refreshDownloadInfo overwrites its initial text at the
	 * end.
	 */
	private void populateItems() {
		String mode = (AppSettings.getDownloadMediaType() == 0) ? "视频"
				: "音频";
		String[] titles = { "当前可用空间", "仅在WiFi下下载", "默认下载模式", "当前路径:" };
		String[] contents = { "2086m", "", mode, "" };
		for (int i = 0; i < titles.length; i++) {
			if (i != 1) {
				SettingTextItemView item = new SettingTextItemView(context);
				if (i == 0)
					item.getRightText().setCompoundDrawablesWithIntrinsicBounds(
							null, null, null, null);
				item.getLeftText().setText(titles[i]);
				item.getRightText().setText(contents[i]);
				container.addView(item.getView(), i);
			} else {
				SettingCheckItemView item = new SettingCheckItemView(context);
				if (AppSettings.isDownloadOnlyInWifi()) {
					item.getCheckBox().setChecked(true);
				} else {
					item.getCheckBox().setChecked(false);
				}
				item.getLabelText().setText(titles[i]);
				container.addView(item.getView(), i);
			}

		}
		refreshDownloadInfo();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Null notifications are ignored; any non-null data triggers a refresh.
		if (data == null || !(data instanceof Object))
			return;

		refreshDownloadInfo();
	}

	/**
	 * With no SD card mounted or a missing directory, size stays 0 and path stays empty, so row 0
	 * shows "0M". Reads children 0 and 3 directly, so it must not run before populateItems has
	 * added them.
	 */
	private void refreshDownloadInfo() {
		long size = 0;
		String path = "";
		if (StorageUtils.isSdCardMounted()) {
			path = AppSettings.getDownloadPath(Environment.getExternalStorageDirectory().getPath()+ File.separator + 
					AppConfig.getInstance().getProperties().getProperty("downloadpath"));
			File sdDir = new File(path);
			if (sdDir.exists()) {
				size =StorageUtils.getFreeSpace(path);
			}
		}
		// set the available size on the device
		View view = container.getChildAt(0);
		Object tag = view.getTag();
		if (tag instanceof SettingTextItemView) {
			SettingTextItemView item = (SettingTextItemView) tag;
			item.getRightText().setText(size + "M");
		}

		// set the path of download
		view = container.getChildAt(3);
		tag = view.getTag();
		if (tag instanceof SettingTextItemView) {
			SettingTextItemView item = (SettingTextItemView) tag;
			item.getPathText().setText(context.getString(R.string.setting_download_path, path));
		}
	}

}
