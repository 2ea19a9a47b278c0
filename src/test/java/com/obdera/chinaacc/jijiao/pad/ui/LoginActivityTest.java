/*
 * Checks the login screen against the stub server: the login-type tabs, what a successful login
 * stores, the message for each refusal, offline login, and a loading dialog left behind by a
 * closed screen. openLogin opens the screen for an area and submitLogin fills in and sends the
 * form. assertRefused clears the toast and the failure text before each attempt, so it sees only
 * that attempt's outcome.
 */
package com.obdera.chinaacc.jijiao.pad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.db.UserDao;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.model.MediaFile;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.util.KeyUtils;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.openDatabase();
	}

	@Test
	public void paidMemberLogsInOnTheSecondTabAndItsLoginIsStored() throws Exception {
		StubServer.markPaid("10001");
		LoginActivity login = AppTestSupport.openLogin("1101");
		// The second tab switches the form to log in by ID number, and the field label changes
		// with it.
		ViewGroup tabs = (ViewGroup) login.findViewById(R.id.logintype_container);
		assertEquals("身份证号登录", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		assertEquals("身份证号:", text(login, R.id.tv_type_desc));
		AppTestSupport.submitLogin(login, "110101198001010011", "bj123456");
		Intent main = AppTestSupport.nextStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The main-screen intent carries the area the login was opened for.
		assertEquals("1101", ((MediaFile) main.getSerializableExtra(RegionActivity.EXTRA_REGION)).getAreaId());
		assertEquals("10001", AppPreferences.getUserId());
		assertEquals("BJ10001", AppPreferences.getMemberId());
		// The ID number is stored as a field value keyed by user, area and field name. The
		// password is kept encrypted with a device key as the remark of the area's second user
		// field, and decrypting it must give back the typed password.
		assertEquals("110101198001010011", UserDao.getFieldValue("10001", "1101", "身份证号"));
		String password = UserDao.getUserFields("1101").get(1).getRemark();
		assertEquals("bj123456", CryptoUtils.decrypt(KeyUtils.getKey(login), password));
	}

	@Test
	public void aLoginLeftWhileSendingLeavesNoLoadingDialogToTheNextLogin() throws Exception {
		StubServer.markPaid("10001");
		LoginActivity first = AppTestSupport.openLogin("1101");
		AppTestSupport.submitLogin(first, "11010001", "bj123456");
		// The first screen is finished while its request is still pending, and the start it
		// triggers is consumed before the second login begins.
		first.finish();
		AppTestSupport.nextStarted(first);
		LoginActivity second = AppTestSupport.openLogin("1101");
		AppTestSupport.submitLogin(second, "11010001", "bj123456");
		AppTestSupport.nextStarted(second);
		// The newest dialog must belong to the second screen, so the loading dialog of the first
		// does not carry over.
		assertSame(second, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
	}

	@Test
	public void eachRefusedLoginShowsItsMessage() throws Exception {
		StubServer.markPaid("10002");
		LoginActivity login = AppTestSupport.openLogin("1101");
		// Bad input is shown in the failure text with no toast. The last two cases pass
		// credentials that are then refused by the account's state, which is shown as a toast with
		// the failure text left empty.
		assertRefused(login, "11010001", "", "您输入的信息 有误,请重新输入", null);
		assertRefused(login, "11010001", "wrong", "用户名或密码输入错误", null);
		assertRefused(login, "11010001", "bj123456", null, "未开通课程");
		assertRefused(login, "11010002", "bj654321", null, "您的课程还未开通或已关闭");
	}

	@Test
	public void offlineLoginChecksTheFieldsStoredByTheLastOnlineLogin() throws Exception {
		StubServer.markPaid("10001");
		AppTestSupport.loginToMain("1101", "11010001", "bj123456");
		// Offline, the member field is prefilled from the last online login. A wrong password gets
		// the same message an empty one gets online, and the stored password reaches main with no
		// server.
		AppTestSupport.setOnline(false);
		LoginActivity login = AppTestSupport.openLogin("1101");
		assertEquals("11010001", text(login, R.id.ed_username));
		assertRefused(login, "11010001", "wrong", "您输入的信息 有误,请重新输入", null);
		AppTestSupport.submitLogin(login, "11010001", "bj123456");
		assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted(login).getComponent().getClassName());
	}

	private static void assertRefused(final LoginActivity login, String member, String password, String failText,
			final String toast) throws Exception {
		// Both outputs are reset first, so an old message cannot satisfy the wait below.
		ShadowToast.reset();
		((TextView) login.findViewById(R.id.fail_text)).setText("");
		AppTestSupport.submitLogin(login, member, password);
		// A refusal uses either the failure text or a toast, so the wait ends on whichever appears
		// first.
		AppTestSupport.idleUntil("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return text(login, R.id.fail_text).length() > 0 || ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(failText == null ? "" : failText, text(login, R.id.fail_text));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// A refusal must start no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	private static String text(LoginActivity login, int id) {
		return ((TextView) login.findViewById(id)).getText().toString();
	}
}
