/*
 * Robolectric helpers that drive the app end to end against StubServer. idleUntil is the waiting
 * step that nextStarted, openLogin and loginToMain build on. The login chain builds
 * RegionActivity, clicks an area, starts the LoginActivity that the click launched, submits the
 * form, and expects MainActivity to come next.
 */
package com.obdera.chinaacc.jijiao.pad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.db.SchemaUpgrader;
import com.obdera.chinaacc.jijiao.pad.model.Course;
import com.obdera.chinaacc.jijiao.pad.ui.LoginActivity;
import com.obdera.chinaacc.jijiao.pad.ui.MainActivity;
import com.obdera.chinaacc.jijiao.pad.ui.RegionActivity;
import com.obdera.chinaacc.jijiao.pad.util.LoadingHelper;
import com.obdera.frame.db.DbHelper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Shared test helper: the stand-in server, the database as the splash opens it, idling the main looper until a
 * condition holds, and a real login through the region and login screens.
 */
public final class AppTestSupport {

	/** How long {@link #idleUntil} waits. */
	public static final long DEADLINE_MS = 20000;

	private AppTestSupport() {
	}

	/**
	 * Starts the stand-in server (once per JVM), forgets what it kept and whom tests marked paid, and drops the
	 * app's singletons that an earlier test's application left behind, and puts the device back on the network
	 * (call it in @Before).
	 */
	public static void startServer() throws Exception {
		StubServer.start();
		StubServer.reset();
		setOnline(true);
		// Clears static singleton fields by reflection, because statics live for the whole JVM
		// while Robolectric gives each test a new application. A renamed class or field makes this
		// throw ClassNotFoundException or NoSuchFieldException.
		for (String[] field : new String[][] { { "com.obdera.chinaacc.jijiao.pad.preferences.UserPreferences",
				"instance" }, { "com.obdera.frame.prefs.UserPrefs", "userPrefs" } }) {
			java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		// Also clears LoadingHelper.dialog so an earlier test's dialog does not carry over.
		LoadingHelper.dialog = null;
	}

	/** Opens the one database as the splash does (BaseSplashActivity.runUpgrade). */
	public static void openDatabase() {
		DbHelper.init(new SchemaUpgrader(RuntimeEnvironment.getApplication()));
	}

	/** Takes the device off the network, or puts it back on (Wi-Fi). */
	public static void setOnline(boolean online) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes NetworkUtils.isNetworkAvailable report offline. The online
		// case is a connected Wi-Fi network, so isWifiConnected is true as well.
		shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null);
	}

	/** Runs the main looper (and its clock) until the condition holds; fails after {@link #DEADLINE_MS}. */
	public static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
		// The deadline counts real wall time, not looper time. Each pass advances the looper clock
		// by 50 ms, then sleeps 10 ms so other threads can progress. The condition is checked
		// before the first idle, so one that already holds returns at once.
		long end = System.currentTimeMillis() + DEADLINE_MS;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; last toast: "
						+ ShadowToast.getTextOfLatestToast());
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** Waits until the activity starts another one, and returns that intent. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		idleUntil("an activity started by " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued; getNextStartedActivity then takes it off, so each
				// started intent is returned once.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Builds the activity that the intent names, as the system would start it. */
	public static Activity start(Intent intent) throws Exception {
		// Loads the class that the intent's component names and runs it through create, start and
		// resume. An intent without a component throws here.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/**
	 * Opens the region screen, taps the area (its id, e.g. "1101") and opens the login screen that the tap starts,
	 * with its login types loaded.
	 */
	public static LoginActivity openLogin(String areaId) throws Exception {
		final RegionActivity region = Robolectric.buildActivity(RegionActivity.class).setup().get();
		final ExpandableListView list = (ExpandableListView) region.findViewById(R.id.regionList);
		idleUntil("the region list", new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter() != null;
			}
		});
		// Clicks every child whose area id matches. expandGroup must come first, because a child
		// has a flat position only when its group is expanded. With no match nothing is clicked
		// and nextStarted times out.
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			Course province = (Course) list.getExpandableListAdapter().getGroup(g);
			for (int c = 0; c < province.getAreas().size(); c++) {
				if (areaId.equals(province.getAreas().get(c).getAreaId())) {
					list.expandGroup(g);
					list.performItemClick(null,
							list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
				}
			}
		}
		final LoginActivity login = (LoginActivity) start(nextStarted(region));
		// The login screen counts as ready once tv_type_desc shows any text.
		idleUntil("the login types", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) login.findViewById(R.id.tv_type_desc)).getText().length() > 0;
			}
		});
		return login;
	}

	/** Types the member id and password into the login form and clicks 立即登录. */
	public static void submitLogin(LoginActivity login, String memberId, String password) {
		((TextView) login.findViewById(R.id.ed_username)).setText(memberId);
		((TextView) login.findViewById(R.id.ed_password_)).setText(password);
		// Text is set directly, without key events, and then the button is clicked.
		login.findViewById(R.id.actionButton).performClick();
	}

	/**
	 * A real login through the region and login screens; returns the MainActivity intent that the app starts. The
	 * test marks the member paid first (StubServer.markPaid), e.g. loginToMain("1101", "11010001", "bj123456")
	 * after markPaid("10001"). Needs {@link #startServer()} and {@link #openDatabase()}.
	 */
	public static Intent loginToMain(String areaId, String memberId, String password) throws Exception {
		final LoginActivity login = openLogin(areaId);
		submitLogin(login, memberId, password);
		Intent main = nextStarted(login);
		// Any other next screen fails the test, and the message includes that intent.
		if (!MainActivity.class.getName().equals(main.getComponent().getClassName())) {
			throw new AssertionError("login started " + main);
		}
		return main;
	}
}
