/*
 * Builds a dialog-style settings screen from head, download, play and other sections, each added
 * to the SettingView and bound to its data. The head and download sections observe the
 * SettingView, so onActivityResult can push them either a Bitmap or a plain Object. The chapter
 * passed under BaseFragment.EXTRA_KEY goes to the head section. The title bar's action icon
 * becomes a close button.
 */
package com.obdera.chinaacc.jijiao.pad.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.e.parser.AnnotatedView;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.model.ChapterInfo;
import com.obdera.chinaacc.jijiao.pad.ui.fragment.BaseFragment;
import com.obdera.chinaacc.jijiao.pad.util.ImageCache;
import com.obdera.chinaacc.jijiao.pad.widget.DownloadSettingView;
import com.obdera.chinaacc.jijiao.pad.widget.SettingHeadView;
import com.obdera.chinaacc.jijiao.pad.widget.SettingOtherView;
import com.obdera.chinaacc.jijiao.pad.widget.SettingPlayView;
import com.obdera.chinaacc.jijiao.pad.widget.SettingView;
import com.obdera.chinaacc.jijiao.pad.widget.TitleBarHolder;

public class SettingActivity extends BaseDialogActivity {
	SettingView settingView;
	SettingHeadView headView;
	DownloadSettingView downloadView;
	SettingPlayView playView;
	SettingOtherView otherView;

	@Override
	protected AnnotatedView createPresenter() {
		settingView = new SettingView();
		return settingView;
	}

	@Override
	protected void initContent() {
		headView = new SettingHeadView(this);
		downloadView = new DownloadSettingView(this);
		playView = new SettingPlayView(this);
		otherView = new SettingOtherView(this);
		
		settingView.addHeadItem(headView);
		settingView.addDownItem(downloadView);
		// These registrations must exist before any result arrives, because onActivityResult
		// reaches the sections only by notifying through settingView.
		settingView.addObserver(headView);
		settingView.addObserver(downloadView);
		settingView.addPlayItem(playView);
		settingView.addOtherItem(otherView);

		ChapterInfo chapter = (ChapterInfo) getIntent().getSerializableExtra(
					BaseFragment.EXTRA_KEY);
		// Whatever the extra holds, including null when absent, is passed on, always with a null
		// child.
		headView.setGroupAndChild(chapter, null);
		headView.bindData();
		downloadView.bindData();
		playView.bindData();
		otherView.bindData();
	}

	@Override
	protected void initViews() {
		TitleBarHolder titleBar = settingView.getTitleBarHolder();
		titleBar.getTitleText().setText("设置");
		ImageView actionView = titleBar.getActionIcon();
		settingView.show(actionView);
		actionView.setImageResource(R.drawable.titlebar_consult_close_selector);
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are acted on. Every result is still passed to super afterwards.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 28:
			case 9528:
				// Request codes 28 and 9528 share this path. The cache turns the returned intent
				// into a bitmap for the current user id, and observers hear of it only when a
				// bitmap comes back.
				ImageCache cache = ImageCache.getInstance();
				cache.setContext(context);
				Bitmap bitmap = cache.handleIntentImage(AppPreferences.getUserId(), data);
				if (bitmap != null){					settingView.setChanged();
					settingView.notifyObservers(bitmap);}
				break;
			case 100:
				// Request code 100 sends a plain Object with no data, which distinguishes it from
				// the Bitmap sent for image results.
				settingView.setChanged();
				settingView.notifyObservers(new Object());
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
