/*
 * Settings group with two text rows, one for the update check and one for about. Each row's click
 * action depends on its index in the container. bindData adds the rows before binding clicks, and
 * that order must be kept. Update checks go through one UpdateChecker created with the view.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;
import com.obdera.chinaacc.jijiao.pad.ui.AboutActivity;
import com.obdera.chinaacc.jijiao.pad.util.ClickThrottle;
import com.obdera.frame.update.UpdateChecker;
import com.obdera.lib.util.DeviceInfo;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;

@TypeId(value = R.layout.setting_container_other_layout)
public class SettingOtherView extends
		ExpandableItem<Object, Object> {

	@FieldId(value = R.id.container_other)
	LinearLayout itemContainer;

	UpdateChecker updater;
	
	public SettingOtherView(Context context) {
		super(context);
		updater = new UpdateChecker(context, "SETTING");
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
		View.OnClickListener onClickListener = null;
		for (int i = 0; i < count; i++) {
			View tempView = itemContainer.getChildAt(i);
			Object tag = tempView.getTag();

			// Only children whose tag is a SettingTextItemView get a listener; any other children
			// of the container are left alone.
			if (tag != null) {
				if(tag instanceof SettingTextItemView){
					// The child index picks the action: index 0 checks for updates, index 1 opens
					// AboutActivity, and any other index does nothing. This matches populateItems
					// inserting the rows at indices 0 and 1.
					final int position = i;
					onClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (position == 0) {
								checkUpdate();
							} else if (position == 1) {
								Intent intent = new Intent(context, AboutActivity.class);
								context.startActivity(intent);
								((Activity) context).overridePendingTransition(
										R.anim.activity_bottom_in, 0);
							}
						}
					};
					tempView.setOnClickListener(onClickListener);					
				}
			}
		}
	}

	private void populateItems() {
		SettingTextItemView settingItemView;
		String[] labels = {"检查更新", "关于我们"};
		for (int i = 0; i < labels.length; i++) {
			settingItemView = new SettingTextItemView(context);
			settingItemView.getLeftText().setText(labels[i]);
			settingItemView.getRightText().setText("");
			// Inserting at index i puts the rows ahead of any children the layout already has.
			itemContainer.addView(settingItemView.getView(), i);
		}
	}

	private void checkUpdate() {
		// Without a network a toast is shown. With one, the check also needs a valid device id and
		// is skipped while ClickThrottle.isWithinThrottle(1500) returns true.
		if (NetworkUtils.isNetworkAvailable(context)) {
			if (StringUtils.isValid(DeviceInfo.getDeviceId(context))) {
				if(!ClickThrottle.isWithinThrottle(1500)){
					updater.checkUpdate();
				}
			}
		} else {
			Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}
}
