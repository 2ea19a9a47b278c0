/*
 * Asks the version service about this app and reacts in the UI. checkUpdate builds the query and
 * queues a Volley request under the tag. The response then either opens a dialog offering the new
 * build, shows a toast that the app is current, or shows a failure toast. The dialog's download
 * button passes the returned address to whatever app handles ACTION_VIEW.
 */
package com.obdera.frame.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.DeviceInfo;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 检查新版本：服务器的 versionCode 大于本机时提示下载
 */
public class UpdateChecker {

	private static final String VERSION_URL = "http://manage.mobile.example/analysisApi/getAppVersion.shtm";

	private final Context context;

	/** 请求的 tag */
	private final String tag;

	public UpdateChecker(Context context, String tag) {
		this.context = context;
		this.tag = tag;
	}

	public void checkUpdate() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appkey", DeviceInfo.getAppKey(context));
		params.put("version", DeviceInfo.getVersionName(context));
		params.put("platformSource", "7");
		StringRequest request = new StringRequest(StringUtils.buildUrl(VERSION_URL, params),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// An update is offered only when code is the string "1" and
							// versionCode parses to a number above the installed version. Any
							// other code also leads to the up-to-date toast. A missing versionCode
							// counts as 0, while a non-numeric one throws and ends in the failure
							// toast.
							if ("1".equals(json.optString("code"))
									&& Integer.parseInt(json.optString("versionCode", "0")) > DeviceInfo
											.getVersionCode(context)) {
								showUpdateDialog(json.optString("versionName"),
										json.optString("downloadpath"));
							} else {
								ToastUtils.showToast(context, "当前已是最新版本");
							}
						} catch (Exception e) {
							// A body that is not JSON ends up here as well.
							Logger.error(tag, e.toString());
							ToastUtils.showToast(context, "检查更新失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.error(tag, error.toString());
						ToastUtils.showToast(context, "检查更新失败");
					}
				});
		// The same tag marks the queued request and is used as the log tag for failures.
		BaseApplication.getInstance().addToRequestQueue(request, tag);
	}

	private void showUpdateDialog(String versionName, final String downloadPath) {
		new AlertDialog.Builder(context).setTitle("发现新版本")
				.setMessage("新版本 V" + versionName + "，是否下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadPath));
						// FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an
						// activity, although AlertDialog.Builder needs an activity context for the
						// dialog to show at all.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
