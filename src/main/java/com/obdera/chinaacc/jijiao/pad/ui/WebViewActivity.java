/*
 * Shows a web page whose address and title come from the EXTRA_URL and EXTRA_TITLE extras, with
 * JavaScript enabled. The WebViewClient calls contentView.onResume when a page starts and onPause
 * when it finishes or fails. It shows the in-page back icon only while history exists. Links whose
 * last path segment contains .apk go to the system as ACTION_VIEW intents instead of loading here.
 * The title bar offers close, reload when online and in-page back, and the back key walks web
 * history before closing the page.
 */
package com.obdera.chinaacc.jijiao.pad.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.e.parser.AnnotatedView;
import com.obdera.chinaacc.jijiao.pad.widget.TitleBarHolder;
import com.obdera.chinaacc.jijiao.pad.widget.WebContentView;
import com.obdera.lib.util.NetworkUtils;

public class WebViewActivity extends BaseUiActivity implements View.OnClickListener {
	WebContentView contentView;
	WebView webView;
	TitleBarHolder titleBar;
	/**
	 * initViews replaces this with the EXTRA_URL extra, which is null when absent.
	 */
	String currentUrl = "";

	@Override
	protected void initViews() {
		currentUrl = getIntent().getStringExtra("EXTRA_URL");
		webView = contentView.getWebView();
		webView.getSettings().setJavaScriptEnabled(true);
		titleBar = contentView.getTitleBarHolder();
		titleBar.getTitleText().setText(
				getIntent().getStringExtra("EXTRA_TITLE"));
		ImageView actionView = titleBar.getActionIcon();
		ImageView backView = titleBar.getBackButton();
		backView.setImageResource(R.drawable.titlebar_consult_close_selector);
		contentView.show(backView, actionView);
		actionView.setImageResource(R.drawable.main_right_title_refresh);
		backView.setOnClickListener(this);
		actionView.setOnClickListener(this);
		titleBar.getWebBackIcon().setOnClickListener(this);
	}

	@Override
	protected void setListeners() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				contentView.onPause();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				contentView.onResume();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				contentView.onPause();
				// History is checked after each finished page. The web back icon therefore appears
				// after the first navigation and hides again once the WebView is back on its first
				// page.
				if (webView.canGoBack()) {
					contentView.show(titleBar.getWebBackIcon());
				} else {
					contentView.hide(titleBar.getWebBackIcon());
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean consumed = false;
				// Only the text after the last slash is tested. For a/b/app.apk the segment is
				// app.apk, so the link opens outside; a/d?f=x.apk also matches because its query
				// sits after the last slash.
				String strEnd = url.substring(
						url.lastIndexOf("/") + 1, url.length());
				if (strEnd.contains(".apk")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
					consumed = true;
				} else {
					consumed = super.shouldOverrideUrlLoading(view, url);
				}
				return consumed;
			}
		});
		// The first load happens here, after the client is installed, so its callbacks apply from
		// the first page on. It relies on initViews having already set webView and currentUrl.
		loadUrl(currentUrl);
	}

	private void loadUrl(String url) {
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			closePage();
			break;
		case R.id.bar_action_iv:
			if (NetworkUtils.isNetworkAvailable(this)) {
				// Reload uses the WebView's current URL, so it refreshes the page the user
				// navigated to rather than the starting one.
				loadUrl(webView.getUrl());
			} else {
				Toast.makeText(context, "请检查网络连接..",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_web_back: // 返回键
			webView.goBack();
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// consumed starts true, so the back key is always consumed, whether it steps back in
		// history or closes the page.
		boolean consumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (webView.canGoBack()) {
				webView.goBack(); // goBack()表示返回webView的上一页面
			} else {
				closePage();
			}
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}

	private void closePage() {
		finish();
		// An enter animation of 0 means none, and the page leaves with the up-out animation.
		overridePendingTransition(0, R.anim.activity_up_out);
	}

	@Override
	protected AnnotatedView createPresenter() {
		contentView = new WebContentView();
		return contentView;
	}

}
