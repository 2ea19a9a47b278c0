/*
 * Lays out the home screen as three columns bound from main_layout. Item views are appended to the
 * left and center LinearLayouts, while the right FrameLayout is handed to the caller to fill.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;

/**
 * 首页三栏布局
 */
@TypeId(value = R.layout.main_layout)
public class ThreeColumnLayout extends BaseContentView {
    //左边栏
    @FieldId(value = R.id.container_left)
    LinearLayout leftContainer;
    //中间
    @FieldId(value = R.id.container_center)
    LinearLayout centerContainer;
    //右边栏
    @FieldId(value = R.id.container_right)
    FrameLayout rightContainer;

    //添加左边
    public void addLeft(ExpandableItem item){
        // Each call appends after the views already there, so the order of calls sets the order on
        // screen.
        leftContainer.addView(item.getView());
    }

    //添加中间
    public void addCenter(ExpandableItem item){
        centerContainer.addView(item.getView());
    }

    //返回右边
    public View getRightContainer(){
        // Only the right container is exposed this way; nothing is added to it in this class.
        return rightContainer;
    }
}
