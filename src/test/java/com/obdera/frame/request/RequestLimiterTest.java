/*
 * Checks that a saved request time keeps RequestLimiter.canRequest false for that exact key within
 * a one-day window, and that clearing the record lifts the block.
 */
package com.obdera.frame.request;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.obdera.frame.activity.BaseApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class RequestLimiterTest {

	@Test
	public void aRecordBlocksItsKeyForTheWindowUntilCleared() {
		String key = "http://study.example/mobileApi/GetUrl.xml";
		assertTrue(RequestLimiter.canRequest(1, key));
		RequestLimiter.saveRequestTime(key);
		assertFalse(RequestLimiter.canRequest(1, key));
		// a window of 0 days has already passed; other keys are not affected
		assertTrue(RequestLimiter.canRequest(0, key));
		assertTrue(RequestLimiter.canRequest(1, key + "?other"));
		// clearRecord removes only this key's record, so the one-day check passes again at once.
		RequestLimiter.clearRecord(key);
		assertTrue(RequestLimiter.canRequest(1, key));
	}
}
