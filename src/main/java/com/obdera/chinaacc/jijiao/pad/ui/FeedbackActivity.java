/*
 * Shows a feedback form as a dialog and submits it. The submit button checks the network, asks the
 * FeedbackView for the entered values and sends them through a RequestLoader for the feedback
 * request type. On success the loading indicator is dismissed, a thank-you toast appears and the
 * activity finishes; on error a failure toast appears and the form stays open.
 */
package com.obdera.chinaacc.jijiao.pad.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdera.chinaacc.jijiao.pad.loader.LoadListener;
import com.obdera.chinaacc.jijiao.pad.loader.RequestLoader;
import com.obdera.chinaacc.jijiao.pad.e.parser.AnnotatedView;
import com.obdera.chinaacc.jijiao.pad.e.parser.RequestInfo;
import com.obdera.chinaacc.jijiao.pad.e.parser.UrlBuilder;
import com.obdera.chinaacc.jijiao.pad.util.LoadingHelper;
import com.obdera.chinaacc.jijiao.pad.widget.CustomToast;
import com.obdera.chinaacc.jijiao.pad.widget.FeedbackView;
import com.obdera.lib.util.NetworkUtils;

import java.util.Map;

public class FeedbackActivity extends BaseDialogActivity {
	FeedbackView presenter;

	@Override
	protected AnnotatedView createPresenter() {
		return presenter = new FeedbackView();
	}

	@Override
	protected void initViews() {
		ImageView backButton = presenter.getTitleBarHolder().getBackButton();
		Button feedbackButton = presenter.getTitleBarHolder().getActionButton();
		presenter.getTitleBarHolder().getTitleText().setText("意见反馈");
		presenter.showViews(backButton, feedbackButton);
		feedbackButton.setTextColor(Color.WHITE);
		feedbackButton.setText("提交");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeDialog();
			}
		});

		feedbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitFeedback();
			}
		});
	}

	private void submitFeedback() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			Map<String, String> params = presenter.buildFeedbackParams();
			// A map with more than one entry is submitted; otherwise the value under infoKey is
			// shown as a toast and nothing is sent.
			if (params.size() > 1) {
				LoadingHelper.show(this, "正在提交...");
				// The request data is stored on the shared REQUEST_FEEDBACK constant before the
				// loader is built from it. The phone value goes in as the key and the content as
				// the title.
				UrlBuilder.RequestType.REQUEST_FEEDBACK.info = new RequestInfo.Builder()
						.setKey(params.get(FeedbackView.phoneKey))
						.setTitle(params.get(FeedbackView.contentKey)).build();
				RequestLoader<Object> loader = new RequestLoader<Object>(UrlBuilder.RequestType.REQUEST_FEEDBACK);
				loader.addListener(new LoadListener() {
					@Override
					public void onError(Throwable e) {
						showToast("提交失败");
						LoadingHelper.dismiss(FeedbackActivity.this.context);
					}

					@Override
					public void onComplete() {
						LoadingHelper.dismiss(FeedbackActivity.this.context);
						new CustomToast.Builder(FeedbackActivity.this.context).setMessage("感谢你提出宝贵意见").build().show();
						// finish is called directly, so the activity_up_out animation from
						// closeDialog is not played here.
						FeedbackActivity.this.finish();
					}
				});
				// The listener is added before reload starts the request.
				loader.reload();

			} else {
				showToast(params.get(FeedbackView.infoKey));
			}
		} else {
			showToast("请检查您的网络连接");
		}
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
