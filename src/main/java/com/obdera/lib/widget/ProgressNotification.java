/*
 * Keeps one ongoing progress notification through a single reused Notification.Builder. Every
 * update rebuilds it and posts it under the same fixed id, so all instances replace one entry.
 */
package com.obdera.lib.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * 通知栏中的进度条通知
 */
public class ProgressNotification {

	private static final String CHANNEL_ID = "progress";

	private static final int NOTIFICATION_ID = 1001;

	private final NotificationManager manager;

	private final Notification.Builder builder;

	private ProgressNotification(Context context, String title, int icon) {
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android O a notification needs a channel. Creating the channel again with the same
		// id is allowed, and low importance keeps updates silent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setContentTitle(title).setSmallIcon(icon).setOngoing(true);
	}

	/**
	 * 创建通知，在第一次 {@link #update(int, String)} 时显示
	 */
	public static ProgressNotification create(Context context, String title, int icon) {
		return new ProgressNotification(context, title, icon);
	}

	/**
	 * 显示或更新进度
	 * 
	 * @param percent
	 *            0-100
	 * @param text
	 *            进度下方的文字
	 */
	public void update(int percent, String text) {
		// percent is used as given, against a fixed maximum of 100.
		builder.setProgress(100, percent, false).setContentText(text);
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * Removes the entry; a later update posts it again.
	 */
	public void cancel() {
		manager.cancel(NOTIFICATION_ID);
	}
}
