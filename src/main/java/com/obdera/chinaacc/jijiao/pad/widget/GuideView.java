/*
 * Binds the guide layout and exposes its view pager through getViewPager, leaving paging setup
 * such as the adapter and listeners to the caller.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.support.v4.view.ViewPager;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;

@TypeId(value = R.layout.guide_layout)
public class GuideView extends BaseContentView {
    @FieldId(value = R.id.guide_viewpager)
    ViewPager guideViewPager;

    public ViewPager getViewPager()
    {
        return guideViewPager;
    }
}
