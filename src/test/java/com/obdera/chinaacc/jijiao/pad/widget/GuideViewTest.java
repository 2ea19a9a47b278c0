package com.obdera.chinaacc.jijiao.pad.widget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obdera.chinaacc.jijiao.pad.R;

@RunWith(RobolectricTestRunner.class)
public class GuideViewTest {

    @Test
    public void createViewInflatesTheAnnotatedLayoutAndInjectsItsFields() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GuideView view = new GuideView();
        view.createView(activity);
        assertNotNull(view.getViewPager());
        assertSame(view.getViewPager(), activity.findViewById(R.id.guide_viewpager));
    }
}
