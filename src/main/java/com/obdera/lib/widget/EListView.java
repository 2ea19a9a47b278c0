/*
 * onTouchEvent turns finger movement at the top of the list into the height of the header
 * container and picks the state that setState draws. On release it may set refreshing and fire
 * onRefresh. resetHeaderHeight then animates the height through the Scroller, and computeScroll
 * applies each step. The refreshing flag is shared by the touch path, showRefreshing and
 * stopRefresh.
 */
package com.obdera.lib.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;

/**
 * 可下拉刷新的 ExpandableListView。
 * <p>
 * 顶部的 xlistview_header 随下拉露出，超过其高度时松手即刷新（{@link RefreshListener#onRefresh()}），
 * 调用方加载完后调用 {@link #stopRefresh()}；上次刷新的时间按 {@link #setRefreshListener} 的 key 保存。
 * 开启加载更多时，底部显示 xlistview_footer，点击即 {@link RefreshListener#onLoadMore()}。
 */
public class EListView extends ExpandableListView {

	public interface RefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	/** 手指移动距离与头部露出高度之比 */
	private static final float PULL_RATIO = 1.8f;

	private static final int SCROLL_DURATION = 400;

	private static final long MINUTE = 60 * 1000L;

	private final Scroller scroller;

	/** 高度即露出部分的容器 */
	private LinearLayout headerContainer;
	private View headerContent;
	private View headerArrow;
	private View headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	/**
	 * Natural height of the header layout, measured once. It is both the pull threshold for a
	 * refresh and the height held while refreshing.
	 */
	private int headerHeight;

	private View footerContent;

	private RefreshListener refreshListener;
	private String timeKey;
	private boolean pullRefreshEnable = true;
	private boolean refreshing;
	/**
	 * Raw y of the previous touch event, or -1 between gestures.
	 */
	private float lastY = -1;

	public EListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		initHeader(context);
		initFooter(context);
	}

	private void initHeader(Context context) {
		LinearLayout header = new LinearLayout(context);
		headerContainer = new LinearLayout(context);
		headerContainer.setGravity(Gravity.BOTTOM);
		headerContent = LayoutInflater.from(context).inflate(R.layout.xlistview_header,
				headerContainer, false);
		headerArrow = headerContent.findViewById(R.id.xlistview_header_arrow);
		headerProgress = headerContent.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) headerContent.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerContent.findViewById(R.id.xlistview_header_time);
		// Measured unconstrained so its natural height is known before any layout. The content
		// keeps that fixed height while its container starts at 0, and Gravity.BOTTOM pins the
		// content to the container's bottom, so pulling reveals it from the bottom up.
		headerContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerContent.getMeasuredHeight();
		headerContainer.addView(headerContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		header.addView(headerContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Added as a non-selectable header at list position 0, which the touch code checks through
		// getFirstVisiblePosition.
		addHeaderView(header, null, false);
		setState(STATE_NORMAL);
	}

	private void initFooter(Context context) {
		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this,
				false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		((TextView) footer.findViewById(R.id.xlistview_footer_hint_textview))
				.setText(R.string.xlistview_footer_hint_normal);
		footer.findViewById(R.id.xlistview_footer_progressbar).setVisibility(View.GONE);
		footerContent.setVisibility(View.GONE);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (refreshListener != null) {
					refreshListener.onLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
	}

	/**
	 * @param keys
	 *            保存上次刷新时间的名称
	 */
	public void setRefreshListener(RefreshListener listener, Object... keys) {
		refreshListener = listener;
		// Keys are joined with underscores, e.g. ("course", 12) gives refresh_time_course_12.
		timeKey = "refresh_time_" + TextUtils.join("_", keys);
		updateTimeText();
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 显示正在刷新（不调用 onRefresh）
	 */
	public void showRefreshing() {
		refreshing = true;
		setState(STATE_REFRESHING);
		// Opens the header to full height without animation. Setting refreshing stops a later
		// release from starting a second refresh.
		setVisibleHeight(headerHeight);
		setSelection(0);
	}

	/**
	 * 结束刷新，记下刷新时间并收起头部
	 */
	public void stopRefresh() {
		// Does nothing unless a refresh is in progress, so extra calls change nothing. refreshing
		// is cleared before resetHeaderHeight, so the header animates to 0.
		if (refreshing) {
			refreshing = false;
			if (timeKey != null) {
				getPrefs().edit().putLong(timeKey, System.currentTimeMillis()).commit();
			}
			updateTimeText();
			setState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// With no recorded down, the first move gives zero delta.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header follows the finger only at the top of the list and only when pulling down
			// or when some header already shows, so an upward drag shrinks the header first.
			// Dividing by PULL_RATIO means 180 px of finger travel opens 100 px.
			if (pullRefreshEnable && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / PULL_RATIO));
				if (!refreshing) {
					// While refreshing, the state stays refreshing however far the header is
					// dragged.
					setState(getVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
				}
				setSelection(0);
			}
			break;
		default:
			// Handles UP, CANCEL and every other action. If the header is open past full height,
			// refreshing is set before resetHeaderHeight, so the header settles at full height
			// instead of collapsing.
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (pullRefreshEnable && !refreshing && getVisibleHeight() > headerHeight) {
					refreshing = true;
					setState(STATE_REFRESHING);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// During a reset animation, each frame sets the height to the scroller's current y and
		// asks for another frame until the scroll ends.
		if (scroller.computeScrollOffset()) {
			setVisibleHeight(scroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * 头部回到应有的高度：刷新中为整个头部，否则收起
	 */
	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		int target = refreshing ? headerHeight : 0;
		// While refreshing, a header shown at less than full height is left alone; one pulled
		// beyond full height springs back, e.g. a height of 200 against a full height of 80
		// scrolls by -120.
		if (height == target || (refreshing && height < headerHeight)) {
			return;
		}
		scroller.startScroll(0, height, 0, target - height, SCROLL_DURATION);
		invalidate();
	}

	private int getVisibleHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
		// Clamped at 0 because an upward drag can make the sum negative.
		lp.height = Math.max(height, 0);
		headerContainer.setLayoutParams(lp);
	}

	private void setState(int state) {
		headerArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		headerArrow.setRotation(state == STATE_READY ? 180 : 0);
		headerProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		headerHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
				: state == STATE_REFRESHING ? R.string.xlistview_header_hint_loading
						: R.string.xlistview_header_hint_normal);
	}

	private void updateTimeText() {
		// 0 means no time is saved or no key is set. A negative difference shows an error text.
		// Otherwise the largest whole unit is used: 90 minutes shows 1 hour, 25 hours shows 1 day.
		long last = timeKey == null ? 0 : getPrefs().getLong(timeKey, 0);
		long passed = System.currentTimeMillis() - last;
		if (last == 0) {
			headerTime.setText(R.string.xlistview_not_updated_yet);
		} else if (passed < 0) {
			headerTime.setText(R.string.xlistview_time_error);
		} else if (passed < MINUTE) {
			headerTime.setText(R.string.xlistview_updated_just_now);
		} else if (passed < 60 * MINUTE) {
			headerTime.setText(getContext().getString(R.string.xlistview_updated_at,
					passed / MINUTE + "分钟"));
		} else if (passed < 24 * 60 * MINUTE) {
			headerTime.setText(getContext().getString(R.string.xlistview_updated_at,
					passed / (60 * MINUTE) + "小时"));
		} else {
			headerTime.setText(getContext().getString(R.string.xlistview_updated_at,
					passed / (24 * 60 * MINUTE) + "天"));
		}
	}

	private SharedPreferences getPrefs() {
		return getContext().getSharedPreferences("elistview", Context.MODE_PRIVATE);
	}
}
