/*
 * Exercises the feedback screen reached through main and settings: each invalid contact or content
 * is refused with a toast and nothing is sent, and then a valid submit is posted to the stub
 * server. submit fills both fields, presses send and returns the newest toast, which is where
 * every validation message appears.
 */
package com.obdera.chinaacc.jijiao.pad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.R;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	private static String submit(FeedbackActivity feedback, String contact, String content) {
		((TextView) feedback.findViewById(R.id.ed_phone)).setText(contact);
		((TextView) feedback.findViewById(R.id.ed_content)).setText(content);
		feedback.findViewById(R.id.actionButton).performClick();
		// This is the newest toast of the whole run, so a submit that raised none would return an
		// earlier message.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void contactAndContentAreValidatedThenTheFeedbackIsSent() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.openDatabase();
		MainActivity main = MainActivityTest.open(MainActivityTest.login("10001", "1101", "11010001", "bj123456"));
		main.findViewById(R.id.setting).performClick();
		SettingActivity settings = (SettingActivity) AppTestSupport.start(AppTestSupport.nextStarted(main));
		settings.findViewById(R.id.setting_feedback).performClick();
		final FeedbackActivity feedback = (FeedbackActivity) AppTestSupport.start(AppTestSupport.nextStarted(settings));

		// 301 copies of one character, one over the 300-character limit.
		String longText = new String(new char[301]).replace('\0', '字');
		// Each call carries exactly one fault. A lone space counts as an empty contact. "01234" is
		// refused while "12345" passes, so the contact check is not length alone, and an email
		// address passes too. Five characters separated by spaces still get the too-short message,
		// so spaces are not counted.
		assertEquals("请填写联系方式", submit(feedback, " ", "很好的课程"));
		assertEquals("请输入正确的联系方式", submit(feedback, "01234", "很好的课程"));
		assertEquals("请填写反馈信息，谢谢您的支持", submit(feedback, "12345", ""));
		assertEquals("内容字数不能小于6个", submit(feedback, "me@school.example", "好 好 好 好 好"));
		assertEquals("内容字数不能大于300个", submit(feedback, "13800000000", longText));
		// None of the refused submits reached the server.
		assertTrue(StubServer.received("feedback").isEmpty());

		// In what is sent, spaces are removed from both fields: the contact goes out as 1234567
		// under the key email, and the content without its spaces.
		submit(feedback, "1234 567", "视频 清楚，讲解 细致");
		// Sending is asynchronous, and the screen finishes only once it is done, so finishing is
		// the signal to read the server.
		AppTestSupport.idleUntil("the feedback sent", new Callable<Boolean>() {
			public Boolean call() {
				return feedback.isFinishing();
			}
		});
		Map<String, String> sent = StubServer.received("feedback").get(0);
		assertEquals("1234567", sent.get("email"));
		assertEquals("视频清楚，讲解细致", sent.get("content"));
		assertFalse(sent.get("pkey").isEmpty());
	}
}
