/*
 * Checks the region screen: picking an area, the offline error and the stored list, and
 * pull-to-refresh. waitForList waits until the list holds an adapter other than the one passed in,
 * which is how the tests detect a finished load, since each load sets a new adapter.
 */
package com.obdera.chinaacc.jijiao.pad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.model.Course;
import com.obdera.chinaacc.jijiao.pad.model.MediaFile;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegionActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.openDatabase();
	}

	@Test
	public void tappedAreaBecomesTheTokenAndOpensLoginWithIt() throws Exception {
		// openLogin goes through the region screen. The login screen's media file carries the
		// tapped area's id and name, and the same id is stored as the agent id.
		MediaFile area = AppTestSupport.openLogin("4401").getMediaFile();
		assertEquals("4401", area.getAreaId());
		assertEquals("广州市", area.getName());
		assertEquals("4401", AppPreferences.getAgentId());
	}

	@Test
	public void offlineTheRegionsComeFromTheLastLoadAndWithNoneRetryLoadsThem() throws Exception {
		// Offline with nothing stored, the error view shows a network message. Retrying after
		// going online loads the list and hides the error.
		AppTestSupport.setOnline(false);
		RegionActivity region = Robolectric.buildActivity(RegionActivity.class).setup().get();
		ViewGroup error = (ViewGroup) region.findViewById(R.id.loaderrview);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals("网络中断,请联网重试", ((TextView) error.getChildAt(0)).getText().toString());
		AppTestSupport.setOnline(true);
		error.findViewById(89).performClick();
		waitForList(region, null);
		assertEquals(View.GONE, error.getVisibility());

		// A new region screen opened offline shows the list from the previous load: two groups,
		// with the second area of the second group checked by name.
		AppTestSupport.setOnline(false);
		ExpandableListAdapter stored = waitForList(Robolectric.buildActivity(RegionActivity.class).setup().get(), null);
		assertEquals(2, stored.getGroupCount());
		assertEquals("深圳市", ((Course) stored.getGroup(1)).getAreas().get(1).getName());
	}

	@Test
	public void pullingTheListDownLoadsTheRegionsAgain() throws Exception {
		RegionActivity region = Robolectric.buildActivity(RegionActivity.class).setup().get();
		ExpandableListAdapter first = waitForList(region, null);
		View list = region.findViewById(R.id.regionList);
		long now = SystemClock.uptimeMillis();
		// The pointer goes down at y 10, moves to 400 and lifts, a pull long enough to start a
		// reload.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 400, 0));
		// Passing the first adapter makes the wait ignore it, so it ends only on the reloaded
		// list.
		assertNotSame(first, waitForList(region, first));
	}

	private static ExpandableListAdapter waitForList(RegionActivity region, final ExpandableListAdapter old)
			throws Exception {
		final ExpandableListView list = (ExpandableListView) region.findViewById(R.id.regionList);
		AppTestSupport.idleUntil("the region list", new Callable<Boolean>() {
			public Boolean call() {
				// With old null, any adapter ends the wait.
				return list.getExpandableListAdapter() != null && list.getExpandableListAdapter() != old;
			}
		});
		return list.getExpandableListAdapter();
	}
}
