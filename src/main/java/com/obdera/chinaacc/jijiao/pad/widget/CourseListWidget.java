/*
 * Builds the left-column course list. On bindData it loads courses from the network when one is
 * available, otherwise from local storage, and shows them through a CourseListLoader that serves
 * as both the loader and the ListView adapter. A failed remote load falls back once to the local
 * query. A failed or empty result shows an error text, and tapping it reloads. Whichever course
 * becomes selected, by load or by tap, is passed to observers of this item and kept for the
 * settings screen. The settings and consultation buttons open their activities with a bottom-in
 * animation.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.adapter.CourseListLoader;
import com.obdera.chinaacc.jijiao.pad.util.ScreenInfo;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.LoadListener;
import com.obdera.chinaacc.jijiao.pad.loader.LoadParams;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;
import com.obdera.chinaacc.jijiao.pad.e.parser.UrlBuilder;
import com.obdera.chinaacc.jijiao.pad.model.ChapterInfo;
import com.obdera.chinaacc.jijiao.pad.ui.ConsultationActivity;
import com.obdera.chinaacc.jijiao.pad.ui.SettingActivity;
import com.obdera.chinaacc.jijiao.pad.ui.fragment.BaseFragment;
import com.obdera.lib.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程列表部件
 */
@TypeId(value = R.layout.main_left_holder)
public class CourseListWidget extends ExpandableItem<Object,Object> {
    //课程列表
    @FieldId(value = R.id.yearList)
    ListView courseList;
    //错误提示
    @FieldId(value = R.id.err)
    TextView errText;
    //加载
    @FieldId(value = R.id.loadingview)
    LoadingView loadingView;
    //设置
    @FieldId(value = R.id.setting)
    View settingButton;
    //咨询
    @FieldId(value = R.id.consult)
    View consultButton;
    //底布局布局
    @FieldId(value = R.id.bottom_layout)
    View bottomLayout;
    //加载适配器
    CourseListLoader courseAdapter;
    //课程
    List<ChapterInfo> courses = new ArrayList<ChapterInfo>();
    //选中
    ChapterInfo selectedCourse = new ChapterInfo();
    /**
     * Position of the selected row. It starts at 0 because a successful load selects the first
     * course, so tapping row 0 right after loading is ignored.
     */
    int selectedIndex = 0;

    public CourseListWidget(Context context) {
        super(context);
    }

    @Override
    protected View inflateLayout(Context context) {
        View content = createView(context);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) errText.getLayoutParams();
        // The width is a tenth of the screen height, e.g. 1200 → 600 × 0.4 × 0.5 = 120 px. errText
        // is read right after createView, so it must already be bound by then.
        layoutParams.width = (int) ((ScreenInfo.screenHeight / 2) * 0.4 * 0.5);
        errText.setLayoutParams(layoutParams);
        return content;
    }

    @Override
    public void bindData() {
        //读取配置的课程目标
        loadCourses();
        //绑定事件
        bindListeners();
    }

    /**
     * 加载课程
     */
    private void loadCourses(){
        //是否有网络
        if (NetworkUtils.isNetworkAvailable(context)) {
            //有网络尝试重新拉去
            fetchCourses(UrlBuilder.RequestType.REQUEST_COURSE);
        } else {
            //无网络读取本地
            fetchCourses(UrlBuilder.QueryType.QUERY_COURSE);
        }
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        //课程列表的点击事件
        courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Tapping the row that is already selected does nothing, so observers are told
                // only of real changes.
                if (selectedIndex != position) {
                    ChapterInfo courseInfo = new ChapterInfo();
                    // With no courses, a tap selects an empty ChapterInfo rather than indexing an
                    // empty list.
                    if (courses != null && !courses.isEmpty()) {
                        courseInfo = courses.get(position);
                    }
                    selectedIndex = position;
                    selectCourse(courseInfo);
                }
            }
        });
        //错误点击
        errText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏错误
                hide(errText);
                //重新加载课程
                loadCourses();
            }
        });
        //设置点击
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingIntent = new Intent(context, SettingActivity.class);
                // The last chosen course goes to the settings screen. Before any load this is the
                // empty ChapterInfo the field starts with.
                settingIntent.putExtra(BaseFragment.EXTRA_KEY, selectedCourse);
                // context must be an Activity, because the next step casts it to set the
                // transition animation.
                context.startActivity(settingIntent);
                ((Activity)context).overridePendingTransition(R.anim.activity_bottom_in,0);

            }
        });
        //咨询点击
        consultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ConsultationActivity.class));
                ((Activity)context).overridePendingTransition(R.anim.activity_bottom_in,0);
            }
        });
    }

    @Override
    public void onPause() {
        loadingView.hide();
    }

    /**
     * 获取课程
     */
    private void fetchCourses(final LoadParams params) {
        // Each call builds a fresh CourseListLoader and replaces courseAdapter, so later
        // selectCourse and showCourseList calls act on the latest loader.
        loadingView.show();
        //拉取课程的远程数据
        courseAdapter = new CourseListLoader(context, params);
        courseAdapter.addListener(new LoadListener() {
            @Override
            public void onError(Throwable e) {
                //错误
                onPause();
                // The identity check against the local query stops the fallback chain. A remote
                // failure gets one local attempt, and a local failure shows the error view, so it
                // never loops.
                if (params == UrlBuilder.QueryType.QUERY_COURSE) {
                    //本地也读取失败,显示错误
                    showEmpty();
                } else {
                    //读取本地的课程
                    fetchCourses(UrlBuilder.QueryType.QUERY_COURSE);
                }
            }

            @Override
            public void onComplete() {
                //完成
                onPause();
                // The list is read from the same loader that becomes the adapter, so the rows
                // shown and the cached courses come from one load.
                List<ChapterInfo> courseInfos = (List<ChapterInfo>) courseAdapter.getData();
                ChapterInfo courseInfo;
                if (courseInfos == null || courseInfos.isEmpty()) {
                    //没有数据
                    courseInfo = new ChapterInfo();
                    showEmpty();
                } else {
                    // The first course is selected by default, which matches selectedIndex
                    // starting at 0.
                    courseInfo = courseInfos.get(0);
                    //显示列表
                    showCourseList(courseInfos);
                }
                //选定
                selectCourse(courseInfo);
            }
        });
        courseAdapter.reload();
    }

    /**
     * 选定课程
     */
    private void selectCourse(ChapterInfo courseInfo) {
        show(bottomLayout);
        selectedCourse = courseInfo;
        // courseAdapter must already exist here, which holds once fetchCourses has run. The loader
        // is given the id of the chosen course.
        courseAdapter.setCurrentCourseId(courseInfo.getCourseId());
        setChanged();
        // Observers of this item receive the chosen ChapterInfo as the notification argument.
        notifyObservers(courseInfo);
    }

    /**
     * 显示课程为空
     */
    private void showEmpty() {
        // Shown on an empty or failed load. Tapping it hides it and runs loadCourses again.
        show(errText);
        hide(courseList);
    }

    /**
     * 显示课程列表
     *
     * @param courseList 课程列表
     */
    private void showCourseList(List<ChapterInfo> courseList) {
        show(this.courseList);
        // courses is replaced by the loaded list, which the tap handler indexes by row position.
        this.courses = courseList;
        this.courseList.setAdapter(courseAdapter);
    }
}
