/*
 * Assembles the main screen from a study-progress widget on top and the bottom tab bar below. The
 * constructor creates and attaches both and binds the tabs at once. setData stores the region name
 * as the title and may hide the second tab. update reacts to a ChapterInfo by setting the title
 * bar, refreshing the progress widget and showing the bottom bar. resumeTop and pauseTop register
 * and unregister the top widget's observer, so calls to them should be paired.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;
import com.obdera.chinaacc.jijiao.pad.model.ChapterInfo;
import com.obdera.chinaacc.jijiao.pad.model.MediaFile;

import java.util.Observable;
import java.util.Observer;

@TypeId(value = R.layout.main_center_holder)
public class MainCenterView extends ExpandableItem<Object, Object> implements
        Observer {
    @FieldId(value = R.id.top_container)
    LinearLayout topContainer;
    @FieldId(value = R.id.bottom_container)
    LinearLayout bottomContainer;
    @FieldId(value = R.id.titlebarholder)
    TitleBar titleBar;
    /**
     * Stays empty until setData receives a region, so an update before that shows only the course
     * name.
     */
    String title = "";

    StudyProgressWidget topView;
    BottomTabsView bottomView;

    public MainCenterView(Context context) {
        super(context);
        topView = new StudyProgressWidget(context);
        bottomView = new BottomTabsView(context);
        topContainer.addView(topView.getView());
        bottomContainer.addView(bottomView.getView());
        bottomView.bindData();
    }

    public void resumeTop() {
        topView.registerObserver();
    }

    public void pauseTop() {
        topView.unregisterObserver();
    }

    @Override
    protected View inflateLayout(Context context) {
        return this.createView(context);
    }

    @Override
    public void bindData() {
    }

    /**
     * 设置主界面所要展示的内容
     *
     * @param region 标题等数据
     */
    public void setData(MediaFile region) {
        // A null region leaves both the title and the tabs unchanged.
        if (region != null) {
            title = region.getName();
            // Item 1 (the exam tab) is hidden only when both checksum and version are "0".
            if ("0".equals(region.getExam()) && "0".equals(region.getSimulation())) {
                bottomView.hideItem(1);
            }
        }
    }

    public ExpandableItem getBottomView() {

        return bottomView;
    }

    public ExpandableItem getTopView() {

        return topView;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any other kind of data is ignored.
        if (data != null && data instanceof ChapterInfo) {
            ChapterInfo chapter = (ChapterInfo) data;
            // Example: course name "A" with title "B" gives "AB"; a null course name gives just
            // "B".
            String prefix = chapter.getCourseName() == null ? "" : chapter.getCourseName();
            titleBar.getTitleBarHolder().getTitleText().setText(prefix + title);
            topView.onPause();
            topView.updateProgress(chapter);
            bottomView.showBottom();
        }
    }

}
