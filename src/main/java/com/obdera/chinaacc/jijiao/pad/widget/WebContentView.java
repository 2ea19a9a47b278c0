/*
 * Screen holding a title bar, a loading indicator and a WebView. The indicator is shown on resume
 * and hidden on pause, and callers reach the web view through getWebView.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.webkit.WebView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;

@TypeId(value = R.layout.web_layout)
public class WebContentView extends BaseContentView {

	@FieldId(value = R.id.titlebarholder)
	TitleBar titleBar;

	@FieldId(value = R.id.loadingview)
	LoadingView loadingView;

	public TitleBarHolder getTitleBarHolder() {
		return titleBar.getTitleBarHolder();
	}

	@FieldId(value = R.id.webView)
	WebView webView;
	

	@Override
	public void onResume() {
		loadingView.show();
	}

	@Override
	public void onPause() {
		loadingView.hide();
		
	}
	
	public WebView getWebView(){
		return webView;
	}
	
}
