/*
 * Lists regions grouped by course in an expandable list. A child tap saves that region's area id
 * as the agent id and opens LoginActivity with the region as an extra. Loading goes to the network
 * through a request-type RegionAdapter when a connection exists, and to a local query-type adapter
 * otherwise; a network error also falls back to the local query. Both paths end in
 * onRegionsLoaded, which shows the adapter or an error view with retry. Back never leaves the
 * screen and opens the exit dialog.
 */
package com.obdera.chinaacc.jijiao.pad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.adapter.RegionAdapter;
import com.obdera.chinaacc.jijiao.pad.loader.EmptyLoadListener;
import com.obdera.chinaacc.jijiao.pad.loader.LoadListener;
import com.obdera.chinaacc.jijiao.pad.e.parser.AnnotatedView;
import com.obdera.chinaacc.jijiao.pad.e.parser.UrlBuilder;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.model.Course;
import com.obdera.chinaacc.jijiao.pad.model.MediaFile;
import com.obdera.chinaacc.jijiao.pad.util.ScreenInfo;
import com.obdera.chinaacc.jijiao.pad.widget.LoadErrView;
import com.obdera.chinaacc.jijiao.pad.widget.RegionView;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.widget.EListView;

import java.util.ArrayList;
import java.util.List;

public class RegionActivity extends BaseUiActivity implements
		EListView.RefreshListener {
	private RegionView regionView;
	private RegionAdapter adapter;
	/**
	 * This is the intent key for a MediaFile region. MainActivity and SplashActivity read and
	 * write the same key.
	 */
	public static String EXTRA_REGION = "region";
	/**
	 * The list starts empty and is replaced only after a non-empty load, so a child tap before
	 * then does nothing.
	 */
	private List<Course> courses = new ArrayList<Course>();

	@Override
	protected void initViews() {
		// The margin is a quarter of the screen width, so a 1280-pixel-wide screen gives 320.
		regionView.setHorizontalMargin(ScreenInfo.screenWidth / 4);
		regionView.getTitleBarHolder().getTitleText().setText("请选择");
	}

	@Override
	protected void initContent() {
		loadRegions();
	}

	@Override
	protected void setListeners() {
		regionView.getLoadErrView().setRetryClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						regionView.getLoadErrView().setErrVisible(false);
						loadRegions();
					}
				});
		regionView.getRegionList().setOnChildClickListener(
				new ExpandableListView.OnChildClickListener() {
					
					@Override
					public boolean onChildClick(ExpandableListView parent, View v,
							int groupPosition, int childPosition, long id) {
						// groupPosition indexes courses and childPosition indexes that course's
						// areas, matching how the adapter was shown. The method returns false even
						// after opening LoginActivity, so the click is left unconsumed.
						if(!courses.isEmpty()){
							List<MediaFile> regions = courses.get(groupPosition).getAreas();
							if(regions != null && !regions.isEmpty()){
								MediaFile region = regions.get(childPosition);
								AppPreferences.setAgentId(region.getAreaId());
								Bundle bundle = new Bundle();
								bundle.putSerializable(EXTRA_REGION, region);
								Intent intent = new Intent(context,
										LoginActivity.class);
								intent.putExtras(bundle);
								startActivity(intent);
								overridePendingTransition(R.anim.transit_fragment_open, R.anim.anim_left_out);
							}
						}
						return false;
					}
				});
		// The list calls this activity back through onRefresh and onLoadMore.
		regionView.getRegionList()
				.setRefreshListener(this,98798);
	}

	
	private void loadRegions(){
		if (NetworkUtils.isNetworkAvailable(this)) {
			requestRegions(false);
		} else {
			loadLocalRegions();
		}
	}
	
	/**
	 * showLoading chooses the feedback: true uses the list's refresh indicator and false the full
	 * loading view. finishLoadingState must get the same flag so the matching indicator is
	 * cleared. Each call replaces adapter, so onRegionsLoaded inspects the newest one.
	 */
	private void requestRegions(final boolean showLoading) {
		setLoadingState(showLoading);
		adapter = new RegionAdapter(RegionActivity.this,
				UrlBuilder.RequestType.REQUEST_REGION);
		adapter.addListener(new LoadListener() {

			@Override
			public void onError(Throwable error) {
				// This attempt's indicator is cleared before loadLocalRegions shows its own
				// loading view, so a failed request falls back to locally stored regions.
				finishLoadingState(showLoading);
				loadLocalRegions();
			}

			@Override
			public void onComplete() {
				onRegionsLoaded(showLoading);
			}

		});
		adapter.reload();
	}

	private void setLoadingState(boolean showProgress) {
		if (showProgress) {
			regionView.getRegionList().showRefreshing();
		} else {
			regionView.getLoadingView().show();
		}
	}

	private void finishLoadingState(boolean showProgress) {
		if (showProgress) {
			regionView.getRegionList().stopRefresh();
		} else {
			regionView.getLoadingView().hide();
		}
	}

	private void loadLocalRegions() {
		setLoadingState(false);
		adapter = new RegionAdapter(this,
				UrlBuilder.QueryType.QUERY_REGION);
		// Only onComplete is overridden. If the local query also yields nothing, onRegionsLoaded
		// shows the error view.
		adapter.addListener(new EmptyLoadListener() {

			@Override
			public void onComplete() {
				onRegionsLoaded(false);
			}
		});
		adapter.reload();
	}

	private void onRegionsLoaded(boolean showProgress) {
		finishLoadingState(showProgress);
		// An empty adapter counts as a failure whichever source filled it.
		if (!adapter.isEmpty()) {
			showAdapter(adapter);
		} else {
			showLoadError();
		}

	}

	private void showLoadError() {
		String errorText;
		// The message depends on connectivity at the moment it is shown, not on which source was
		// tried.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			errorText = "网络中断,请联网重试";
		} else {
			errorText = "数据加载失败,请稍后重试";
		}
		LoadErrView errView = regionView.getLoadErrView();
		errView.setErrVisible(true);
		errView.setErrText(errorText);
	}

	private void showAdapter(RegionAdapter adapter) {
		// The adapter's data is cast to a list of Course, and the same list then backs the
		// child-click lookups.
		courses = (List<Course>) adapter.getData();
		regionView.getRegionList().setAdapter(adapter);
	}

	@Override
	public void onRefresh() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			requestRegions(true);
		} else {
			// Offline, a refresh only stops the indicator after 200 ms through a one-off Handler,
			// and the rows already shown stay as they are.
			new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					regionView.getRegionList().stopRefresh();
					return true;
				}
			})
			.sendEmptyMessageDelayed(234, 200);
		}
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	protected AnnotatedView createPresenter() {
		regionView = new RegionView();
		return regionView;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back never closes this screen; it calls showExitDialog and consumes the key.
			showExitDialog(false, null);
			consumed = true;
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}

}
