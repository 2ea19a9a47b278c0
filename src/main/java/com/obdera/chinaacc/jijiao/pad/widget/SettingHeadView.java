/*
 * Header of the settings screen: it shows a member greeting, the days left until the course end
 * and the avatar, and it wires the feedback, logout and avatar buttons. The constructor spaces the
 * two buttons once after the first layout pass and makes this view their click listener. bindData
 * fills the texts and the avatar from AppPreferences and ImageCache. As an Observer it replaces
 * the avatar when it receives a Bitmap. Camera and gallery picks use startActivityForResult on the
 * hosting activity, so their results arrive at that activity.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.model.ChapterInfo;
import com.obdera.chinaacc.jijiao.pad.ui.BaseUiActivity;
import com.obdera.chinaacc.jijiao.pad.ui.FeedbackActivity;
import com.obdera.chinaacc.jijiao.pad.ui.RegionActivity;
import com.obdera.lib.util.DateUtils;
import com.obdera.chinaacc.jijiao.pad.util.ImageCache;
import com.obdera.chinaacc.jijiao.pad.util.ScreenInfo;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

@TypeId(value = R.layout.setting_container_head_layout)
public class SettingHeadView extends
		ExpandableItem<ChapterInfo, Object> implements View.OnClickListener,
		Observer {

	@FieldId(value = R.id.setting_feedback)
	Button feedbackButton;

	@FieldId(value = R.id.setting_logout)
	Button logoutButton;

	@FieldId(value = R.id.cicleimageview)
	CircleImageView avatarImage;

	@FieldId(value = R.id.tv_username)
	TextView userNameText;

	@FieldId(value = R.id.tv_endday)
	TextView endDayText;

	public SettingHeadView(Context context) {
		// setButtonLayout and init use the annotated buttons right after super(context), so the
		// superclass constructor must already have bound them.
		super(context);
		setButtonLayout();
		init();
	}

	private void init() {
		feedbackButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		avatarImage.setOnClickListener(this);
	}

	private void setButtonLayout() {
		// The margins depend on the measured button width, which is known only after layout, hence
		// the global-layout listener.
		feedbackButton.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						// Example: screenHeight 1536, screenWidth 2048 and a 200-pixel button give
						// (1536 - 1024 - 400) / 3 = 37 after integer division; the same margin
						// goes on the left of feedback and the right of logout.
						int sideMargin = (ScreenInfo.screenHeight
								- ScreenInfo.screenWidth / 2 - feedbackButton
								.getMeasuredWidth() * 2) / 3;
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) feedbackButton
								.getLayoutParams();
						lp.leftMargin = sideMargin;
						feedbackButton.setLayoutParams(lp);

						lp = (RelativeLayout.LayoutParams) logoutButton
								.getLayoutParams();
						lp.rightMargin = sideMargin;
						logoutButton.setLayoutParams(lp);
						// Removing the listener makes the margins apply once; later layout passes
						// keep them.
						feedbackButton.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
	}

	@Override
	protected View inflateLayout(Context context) {
		return createView(context);
	}

	@Override
	public void bindData() {
		String userName = AppPreferences.getMemberId();
		// TextUtils.isEmpty covers both a null and an empty id. An id of only spaces still passes
		// and trims to an empty name.
		if (!TextUtils.isEmpty(userName)) {
			userNameText.setText(userName.trim() + ",加油");
		} else {
			userNameText.setText("会计网学员,加油");
		}
		endDayText.setText("距离关课还有:  " + getEndDay() + "天");
		// 加载头像
		String userID = AppPreferences.getUserId();
		// The context is set on the shared cache before loadBitmap, which is keyed by the user id.
		ImageCache.getInstance().setContext(context);
		Bitmap bitmap = ImageCache.getInstance().loadBitmap(userID);
		// When no bitmap is cached, the avatar keeps its current image.
		if (bitmap != null) {
			avatarImage.setImageBitmap(bitmap);
		}

	}

	/*
	 * 计算距结束学习还有几天
	 */
	private int getEndDay() {
		// The default of 29 is returned whenever the end date is empty, cannot be parsed, or gives
		// a negative day count.
		int endDay = 29;
		try {
			// The group's title is read as the end date in year/month/day form. A null group
			// throws here and is caught, which leaves 29.
			String endDate = getGroup().getTitle();
			if (!"".equals(getGroup().getTitle())) {
				Date endTime = DateUtils.parse(endDate, "yyyy/MM/dd");
				int days = DateUtils.daysBetween(new Date(), endTime);
				// Only a count of zero or more replaces the default. Example: an end date 10 days
				// ahead gives 10, and a negative count keeps 29.
				if (days >= 0) {
					endDay = days;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return endDay;
	}

	/**
	 * 启动本地摄像机
	 */
	private void getImageFromCamera() {
		// The context must be a FragmentActivity; the capture result returns to that activity with
		// request code 9528.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		((FragmentActivity) context).startActivityForResult(intent, 9528);
	}

	/**
	 * 从相册中选取图片
	 */
	private void getImageFromLocal() {
		// Same pattern with request code 28, asking for any image type through ACTION_GET_CONTENT.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		((FragmentActivity) context).startActivityForResult(intent, 28);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cicleimageview:
			showMenu(v);
			break;
		case R.id.setting_feedback:
			// Feedback slides in from the bottom; the cast below requires the context to be an
			// Activity.
			Intent intent = new Intent(context, FeedbackActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(
					R.anim.activity_bottom_in, 0);
			break;
		// Logout first asks for confirmation through the hosting BaseUiActivity. RegionActivity
		// starts only on confirm, so cancelling keeps the user on this screen.
		case R.id.setting_logout:

			((BaseUiActivity) context).showExitDialog(true,
					new BaseUiActivity.OnConfirmListener() {

						@Override
						public void onConfirm() {
							Intent logoutIntent = new Intent(context,
									RegionActivity.class);
							context.startActivity(logoutIntent);
							((Activity) context).overridePendingTransition(
									R.anim.transit_fragment_open,
									R.anim.anim_left_out);
						}
					});
			break;
		}
	}

	private void showMenu(View v) {
		// A new popup is made on every avatar tap, and each choice dismisses it after acting.
		final PhotoPopupWindow photoPop = new PhotoPopupWindow(context);
		photoPop.showAbove(v);
		photoPop.getCameraItem().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getImageFromCamera();
						photoPop.dismiss();
					}
				});
		photoPop.getLocalItem().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getImageFromLocal();
						photoPop.dismiss();
					}
				});
		photoPop.getCancelItem().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						photoPop.dismiss();
					}
				});
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only a Bitmap payload changes the avatar; null or any other data is ignored.
		if (data != null) {
			if (data instanceof Bitmap) {
				Bitmap bitmap = (Bitmap) data;
				avatarImage.setImageBitmap(bitmap);
			}
		}
	}
}
