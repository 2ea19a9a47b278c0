/*
 * Starts StubServer, launches the manifest's launcher activity, and for a wall-clock period idles
 * the main looper in 100 ms steps. Each pass follows any newly started activity and sums up the
 * current screen as its visible texts, or as a page count when there is a guide ViewPager. The
 * summary is printed only when it changes.
 */
package com.obdera.chinaacc.jijiao.pad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README (not a test): starts the stand-in server in-process, runs the launcher activity
 * that the manifest names, under the application class that it names, and prints what each screen shows as the app
 * moves on. On the guide it turns a page every second, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = AppTestSupport.start(intent);
        String shown = null;
        long turned = 0;
        // The period comes from the system property start.seconds and defaults to 20, e.g.
        // -Dstart.seconds=60 runs for a minute.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 20) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = AppTestSupport.start(next);
            }
            String screen = activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView());
            ViewPager pager = activity.findViewById(R.id.guide_viewpager);
            if (pager != null) {
                screen = activity.getClass().getSimpleName() + ": page " + (pager.getCurrentItem() + 1) + " of "
                        + pager.getAdapter().getCount();
                // Turns the page only after the same page has already been printed and more than a
                // second has passed since the last turn, so every page is printed once. Past the
                // last page setCurrentItem clamps, and the summary stops changing.
                if (screen.equals(shown) && System.currentTimeMillis() > turned + 1000) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    turned = System.currentTimeMillis();
                }
            }
            if (!screen.equals(shown)) {
                System.out.println(screen);
                shown = screen;
            }
            Thread.sleep(50);
        }
    }

    private static String texts(View view) {
        // Hidden or zero-height views add nothing. A TextView adds its bracketed text and no
        // children. A group adds its children's texts depth-first.
        if (view.getVisibility() != View.VISIBLE || view.getHeight() == 0) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : "[" + text + "] ";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
