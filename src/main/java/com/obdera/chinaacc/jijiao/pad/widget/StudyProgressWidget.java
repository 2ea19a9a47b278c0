/*
 * Displays study progress for the selected course as a ring. updateProgress finds the last studied
 * courseware in the local database and divides minutes studied by its total minutes. It then shows
 * either a partial gray ring with continue text and the last video name, or an empty gold ring
 * prompting the user to select a course. Between registerObserver and unregisterObserver, a
 * ContentObserver on CHANGE_URI reruns updateProgress with the last data whenever a change is
 * signalled there. Tapping the continue area either notifies observers to pick a course or loads
 * the courseware's video chapters and starts PlayController. Tapping the trainer icon notifies
 * observers with no argument. Ring sizes come from the screen height at construction.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.db.CourseCwareDao;
import com.obdera.chinaacc.jijiao.pad.util.AppSettings;
import com.obdera.chinaacc.jijiao.pad.util.LoadingHelper;
import com.obdera.chinaacc.jijiao.pad.util.ScreenInfo;
import com.obdera.chinaacc.jijiao.pad.loader.EmptyLoadListener;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.ListLoader;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;
import com.obdera.chinaacc.jijiao.pad.e.parser.RequestInfo;
import com.obdera.chinaacc.jijiao.pad.e.parser.UrlBuilder;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.model.ChapterInfo;
import com.obdera.chinaacc.jijiao.pad.model.DownloadItem;
import com.obdera.chinaacc.jijiao.pad.model.VideoChapter;
import com.obdera.chinaacc.jijiao.pad.player.PlayController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学习进度的显示
 */
@TypeId(value = R.layout.main_center_top)
public class StudyProgressWidget extends ExpandableItem<Object,Object> implements View.OnClickListener{

    //进度条
    @FieldId(value = R.id.circle)
    ProgressCircle progressCircle;
    //进度条父视图
    @FieldId(value = R.id.circle_layout)
    View circleLayout;
    //底部文字
    @FieldId(value = R.id.desc)
    TextView descView;
    //中心图标
    @FieldId(value = R.id.play)
    ImageView playButton;
    //最后一次学习的名称
    @FieldId(value = R.id.lastname)
    TextView lastNameView;
    //最后一次学习的父视图
    @FieldId(value = R.id.continue_layout)
    View continueLayout;
    //教官
    @FieldId(value = R.id.iv_train)
    ImageView trainIcon;
    //内容
    @FieldId(value = R.id.content)
    View contentView;
    //上次学习视图
    @FieldId(value = R.id.last_study_layout)
    View lastStudyLayout;
    //请求状态视图
    @FieldId(value = R.id.loadingview)
    LoadingView loadingView;
    //最后一次学习的课件
    DownloadItem currentCware = null;
    //学习进度
    ChapterInfo studyData = new ChapterInfo();
    //监听对象
    ContentObserver observer;
    //课件总时长的缓存
    Map<String,Float> progressCache = new HashMap<String,Float>();
    //内容的uri
    public static final Uri CHANGE_URI = Uri.parse("content://observer/dbchange/");

    public StudyProgressWidget(Context context) {
        super(context);
        //绑定
        bindListeners();
        //设置尺寸
        applySizes();
    }

    /**
     * 尺寸绑定
     */
    private void applySizes(){
        // The ring is 18% of the screen height and its container 25% larger, e.g. a height of 1000
        // gives 180 and 225 px.
        int innerSize = (int) (ScreenInfo.screenHeight * 0.18F);
        int outerSize = (int) (innerSize * 1.25);
        Log.d("test","innerWidth="+innerSize+",outerWidth="+outerSize);
        // These casts need circleLayout to sit in a LinearLayout and progressCircle in a
        // RelativeLayout; otherwise a ClassCastException is thrown.
        LinearLayout.LayoutParams containerLayoutParams = (LinearLayout.LayoutParams) circleLayout.getLayoutParams();
        containerLayoutParams.width = outerSize;
        containerLayoutParams.height = outerSize;
        circleLayout.setLayoutParams(containerLayoutParams);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressCircle.getLayoutParams();
        layoutParams.width = innerSize;
        layoutParams.height = innerSize;
        progressCircle.setLayoutParams(layoutParams);
    }

    /**
     * 注册观察者
     */
    public void registerObserver(){
        //注册数据观察者
        observer = new ProgressObserver();
        // notifyForDescendants is true, so changes reported on any URI under CHANGE_URI also
        // trigger it. Each call creates a new observer and stores it in the field.
        context.getContentResolver().registerContentObserver(CHANGE_URI,true,observer);
    }

    /**
     * 注销观察者
     */
    public void unregisterObserver(){
        // Must follow registerObserver, since it removes the observer stored in the field.
        context.getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    protected View inflateLayout(Context context) {
        return createView(context);
    }

    /**
     * 事件绑定
     */
    private void bindListeners(){
        //教官点击
        trainIcon.setOnClickListener(this);
        //继续学习点击
        continueLayout.setOnClickListener(this);
    }

    @Override
    public void bindData() {
        //do nothing here
    }

    /**
     * 刷新学习进度
     * @param studyData 学习进度的数据
     */
    public void updateProgress(ChapterInfo studyData){
        // The data is kept so the content observer can recompute from it later.
        this.studyData = studyData;
        //当前用户
        String uid = AppPreferences.getUserId();
        //最后一次学习的课件
        currentCware = CourseCwareDao.getLastStudyCware(uid,studyData.getCourseId());
        // The lookup uses the user id and course id. A null result means nothing has been studied
        // yet, which is shown as the select-course state.
        if(currentCware != null){
            String cwareId = currentCware.getCwId();
            //已学习时长
            float studyMinutes = CourseCwareDao.getStudyMinutes(uid,cwareId);
            //课件总时长
            Float courseMinutes = progressCache.get(cwareId);
            // Total minutes are read from the database once per courseware id and kept in
            // progressCache; entries are only ever added here.
            if(courseMinutes == null){
                courseMinutes = (float) CourseCwareDao.getTotalMinutes(cwareId);
                progressCache.put(cwareId,courseMinutes);
            }
            // Studying 30 out of a total of 120 gives 0.25, which is drawn as a 90-degree arc. A
            // total of zero counts as complete.
            float progress = studyMinutes / courseMinutes;
            // A zero total gives Infinity for positive minutes, or NaN for zero minutes. NaN fails
            // progress >= 1, which is why the zero check is also needed.
            if(progress >= 1 || courseMinutes == 0){
                //100%
                makeInvisible(lastStudyLayout);
                // Finished or zero-length courseware hides the last-study row and shows the
                // select-course text with an empty ring.
                updateProgressView(ProgressCircle.selectCourseText,ProgressCircle.selectIcon,0,ProgressCircle.goldGradientColors);
            }else{
                //设置视图进度
                show(lastStudyLayout);
                lastNameView.setText(currentCware.getLastVideoName());
                // Only this branch sets the continue text, which onClick later reads to decide
                // whether to launch the player.
                updateProgressView(ProgressCircle.continueStudyText,ProgressCircle.playIcon, progress * 360,ProgressCircle.grayGradientColors);
            }
        }else{
            makeInvisible(lastStudyLayout);
            updateProgressView(ProgressCircle.selectCourseText,ProgressCircle.selectIcon,0,ProgressCircle.goldGradientColors);
        }
    }

    /**
     * 显示进度
     * @param centerText 底部文字
     * @param iconId 图标
     * @param sweepAngle 进度
     * @param colors 渐变颜色
     */
    private void updateProgressView(String centerText, final int iconId, final float sweepAngle, final int[] colors){
        descView.setText(centerText);
        // An icon id of 0 leaves the current image in place.
        if (iconId != 0) {
            playButton.setImageResource(iconId);
        }
        setSweepValue(sweepAngle);
        setGradientValue(colors);
        // invalidate makes the ring redraw with the new angle and colors.
        progressCircle.invalidate();
    }

    /**
     * 设置进度
     * @param sweepAngle 角度
     */
    private void setSweepValue(float sweepAngle) {
        progressCircle.setSweepAngle(sweepAngle);
    }

    /**
     * 设置颜色
     * @param gradientColors 渐变色
     */
    private void setGradientValue(int[] gradientColors) {
        progressCircle.setGradientColors(gradientColors);
    }

    @Override
    public void onPause() {
        //请求结束的时候显示内容视图隐藏加载视图
        hide(loadingView);
        // In this widget onPause and onResume only toggle between the loading view and the content
        // view.
        show(contentView);
    }

    @Override
    public void onResume() {
        //请求开始的时候显示加载视图隐藏内容视图
        hide(contentView);
        show(loadingView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.continue_layout: {
                //点击继续学习为跳转到课程列表
                String text = descView.getText().toString().trim();
                // The choice rests on the label set by updateProgressView. The select-course text
                // notifies observers with that same string; any other text launches the player.
                if (text.equals(ProgressCircle.selectCourseText)) {
                    setChanged();
                    notifyObservers(ProgressCircle.selectCourseText);
                } else {
                    //启动课件播放器
                    launchPlayer();
                }
                break;
            }
            case R.id.iv_train: {
                setChanged();
                // The notification has no argument, so observers can tell it apart from the
                // select-course notification.
                notifyObservers();
                break;
            }
        }
    }

    /**
     * 打开课件
     */
    private void launchPlayer(){
        // A loading dialog shows until the query completes. With no chapters the dialog is
        // dismissed and no player opens.
        LoadingHelper.show(context,"正在启动播放器..");
        final ListLoader<VideoChapter> loader = new ListLoader<VideoChapter>(UrlBuilder.QueryType.QUERY_VIDEOCHAPTER);
        loader.addListener(new EmptyLoadListener() {
            @Override
            public void onComplete() {
                super.onComplete();
                LoadingHelper.dismiss(context);
                List<VideoChapter> videoChapters = loader.getData();
                if(videoChapters != null && !videoChapters.isEmpty()){
                    //有结果则打开播放器
                    CourseInfo courseInfo = buildCourseInfo(videoChapters);
                    openPlayer(AppSettings.getPlayMode(), courseInfo);
                }
            }
        });
        // The key is the last courseware's cwId, or empty when none is known. The listener and
        // config are set before reload starts the load.
        loader.setConfig(new RequestInfo.Builder().setKey(currentCware == null ? "":currentCware.getCwId()).build());
        loader.reload();
    }

    /**
     * A plain holder for the values sent to the player. Every field defaults to empty, so a
     * missing courseware yields blank extras.
     */
    public class CourseInfo {
        public String cwId = "";
        public String cwareId = "";
        public String cwareUrl = "";
        public String courseId = "";
        public String videoChapterId = "";
        public String cwareName = "";
        public String videoId = "";
        public List<VideoChapter> videoChapters = new ArrayList<VideoChapter>();
    }

    /**
     * 解析课件信息
     * @param videoChapters 视频课
     * @return 课件的基本信息
     */
    private CourseInfo buildCourseInfo(List<VideoChapter> videoChapters){
        CourseInfo courseInfo = new CourseInfo();
        // With no current courseware, the chapters passed in are not used and the empty defaults
        // are returned.
        if (currentCware != null) {
            courseInfo.cwId = currentCware.getCwId();
            courseInfo.cwareId = currentCware.getCwareId();
            courseInfo.cwareUrl = currentCware.getPathUrl();
            courseInfo.courseId = currentCware.getCourseId();
            courseInfo.cwareName = currentCware.getCwareName();
            courseInfo.videoChapterId = currentCware.getLastChapterId();
            courseInfo.videoId = currentCware.getLastVideoId();
            courseInfo.videoChapters = videoChapters;
        }
        return courseInfo;
    }

    /**
     * 启动播放器
     * @param position 位置
     * @param courseInfo 课件的基本信息
     */
    private void openPlayer(int position, CourseInfo courseInfo) {
        // position carries the play mode from AppSettings and is sent under "type".
        Intent intent = new Intent(context, PlayController.class);
        Bundle bundle = new Bundle();
        bundle.putString("cwID", courseInfo.cwId);
        bundle.putString("cwareID", courseInfo.cwareId);
        bundle.putString("cwareUrl", courseInfo.cwareUrl);
        bundle.putString("courseID", courseInfo.courseId);
        bundle.putString("cwareName", courseInfo.cwareName);
        bundle.putInt("type", position);
        // This cast requires the chapter list to be Serializable at runtime; otherwise a
        // ClassCastException is thrown.
        bundle.putSerializable("videoChapters", (Serializable) courseInfo.videoChapters);
        bundle.putString("videoChapterID", courseInfo.videoChapterId);
        bundle.putString("videoID", courseInfo.videoId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 进度变化的监听
     */
    class ProgressObserver extends ContentObserver
    {

        public ProgressObserver() {
            // The no-argument Handler binds to the constructing thread's Looper, so onChange runs
            // on that thread.
            super(new Handler());
        }

        @Override public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            // Recomputes from the last data given to updateProgress.
            updateProgress(studyData);
        }
    }
}
