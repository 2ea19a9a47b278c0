/*
 * Runs one exam sitting. It shows the paper's questions in a ViewFlow, counts answered questions,
 * runs a countdown for the paper's time and uploads the answers through ExamRecorder. initArgs
 * either starts fresh with the questions from the arguments or resumes a saved ExamProgressCache,
 * taking its questions, position and time already spent; initViews then starts the timer with the
 * time left. Progress is saved to a per-user, per-paper file when the user quits after answering
 * at least one question, and a successful upload opens ExamResultActivity. examTimer and timeUp
 * are static, so every instance shares them, and destroy resets them.
 */
package com.obdera.chinaacc.jijiao.pad.exam.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.exam.adapter.ExamQuestionAdapter;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamPaper;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamProgressCache;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamQuestion;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamResult;
import com.obdera.chinaacc.jijiao.pad.exam.dao.ExamDao;
import com.obdera.chinaacc.jijiao.pad.exam.request.ExamRecorder;
import com.obdera.chinaacc.jijiao.pad.exam.util.ExamCountDownTimer;
import com.obdera.chinaacc.jijiao.pad.exam.util.SerializedFileCache;
import com.obdera.chinaacc.jijiao.pad.exam.view.ViewFlow;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.widget.ExitDialog;
import com.obdera.frame.log.Logger;

import java.util.ArrayList;

public class ExamQuestionFragment extends ExamBaseFragment{

    private TextView stateView,totalView,answeredView,typeView,timeView;
    private int answeredCount = 0;
    private ViewFlow viewFlow;
    private ExamQuestionAdapter questionAdapter;
    /**
     * Static and public, so it outlives this instance; stopTimer cancels it and sets it to null.
     */
    public static ExamCountDownTimer examTimer;
    private ArrayList<ExamQuestion> questions;
    /**
     * totalTime is the paper's full length in milliseconds. remainingTime is what was left when
     * this sitting began and is not changed while the timer runs, so time spent is totalTime -
     * remainingTime plus the timer's elapsed millis.
     */
    private long totalTime = 0L;
    private long remainingTime = 0L;
    /**设定一个标志位，当时间到时标志为 true */
    public static boolean timeUp = false;
    /**当前的position*/
    private int position = 0;
    private ExamPaper examPaper;
    private Dialog pendingDialog;
    private Dialog submitDialog;
    private String sid;
    /**
     * Set to true only when an upload reports success; it switches the back key and left button
     * from the quit dialog to simply finishing.
     */
    private boolean submitted;
    private String userId="";
    /**考试模式：1 表示正式考试 0 表示模拟考试*/
    private int examMode = 1;
    /**初始化参数*/
    @Override
    protected void initArgs() {
        super.initArgs();
        userId=AppPreferences.getUserId();
        submitted=false;
        inflateLayout(R.layout.exam_right_start_exam);
        Bundle extrasBundle = getArgsBundle();
        sid = extrasBundle.getString("sid");
        examPaper = (ExamPaper) extrasBundle.getSerializable("ExamPaper");
        // Any exam type other than 正式考试 runs as mode 0.
        if("正式考试".equals(examPaper.getExamType())){
            examMode=1;
        }else{
            examMode=0;
        }
        /**将分钟转化为毫秒*/
        totalTime= Integer.parseInt(examPaper.getTotalTime())*60*1000;
        // The paper's minute count must be plain digits or parseInt throws; 90 minutes gives
        // 5,400,000 ms. The cache file is keyed by user and paper. It is deleted once a saved
        // sitting has been loaded from the arguments, and saveProgress writes it again on quit.
        SerializedFileCache cache=new SerializedFileCache(userId,examPaper.getExamId(),activity);
        ExamProgressCache qbCache = (ExamProgressCache) extrasBundle.getSerializable("QuestionBeanCache");
        /**之前有答题记录，接着上次的答题记录继续做*/
        if (qbCache != null) {
            // Resuming example: a 60-minute paper (3,600,000 ms) with 600,000 ms already spent
            // restarts at the saved position with remainingTime 3,000,000.
            questions=qbCache.getQuestions();
            long costTime = qbCache.getCostTime();
            position = qbCache.getPosition();
            remainingTime=totalTime- costTime;
            Logger.info(tag, "上次做题开始...currentPosition:"+ position+"已经花费时间:"+ costTime);
            cache.delete();
        }else{
            // On a fresh start the whole time remains and position stays 0.
            questions = (ArrayList<ExamQuestion>) extrasBundle.getSerializable("questions");
            remainingTime= totalTime;
            Logger.info(tag, "第一次做题...");
        }
    }
    /**初始化视图资源*/
    @Override
    protected void initViews() {
        super.initViews();
        viewFlow = findView(R.id.viewFlow);
        typeView= findView(R.id.tv_ques_type);
        answeredView = findView(R.id.tv_have_do_num);
        stateView= findView(R.id.tv_question_state);
        totalView= findView(R.id.tv_total_num);
        // With no questions, the adapter, timer and counters are never set up.
        if(hasQuestions()){
            questionAdapter = new ExamQuestionAdapter(activity,questions);
            if(answeredCount<1){
                questionAdapter.setShowDescription(false);
            }
            viewFlow.setAdapter(questionAdapter);
            /**滚动到当前的题*/
            scrollToQuestion(position);
            /**更新已做的题数*/
            refreshAnsweredCount();
            // The countdown starts from the time left, not the paper's full length, so a resumed
            // sitting continues where it stopped.
            examTimer = new ExamCountDownTimer(remainingTime);
            examTimer.setListener(new TimerListener());
            examTimer.start();
            totalView.setText(" / "+questions.size());
        }
    }
    /**给控件添加监听器*/
    @Override
    protected void bindListeners() {
        viewFlow.setOnViewSwitchListener(new ViewFlow.OnViewSwitchListener() {
            @Override
            public void onViewSwitched(View view, int position) {
                // The visible index is stored first; saveProgress, goToNextQuestion and the answer
                // count all read this field.
                ExamQuestionFragment.this.position = position;
                ExamQuestion bean=questions.get(position);
                typeView.setText(bean.typeName);
                if(submitted){
                    answeredView.setText(position+1+"");
                }
                refreshAnsweredCount();
            }
        });
    }
    /**加载数据*/
    @Override
    protected void initData() {

    }

    public void goToNextQuestion() {
        // The last-question dialog appears only when the final question is showing, it is not the
        // first, and every question is answered. With 20 questions that means position 19 and
        // answeredCount 20. Otherwise the flow moves on, so a one-question paper never gets the
        // dialog.
        if (position > 0&&position==questions.size()-1&&questions.size()==answeredCount) {
            showLastQuestionDialog();
        } else {
            viewFlow.showNext();
        }
    }

    private void scrollToQuestion(int position) {
        viewFlow.setSelection(position);
        this.position=position;
    }
    @Override
    public void onLeftButtonClick() {
        // After a successful upload the left button just closes; before that, the user is asked
        // whether to stop.
        if (submitted){
           finishActivity(activity);
        }else{
            showQuitDialog();
        }
    }

    private boolean hasQuestions() {
        return questions != null && questions.size() != 0;
    }

    /**格式化时间*/
    private String formatTime(long millisecond) {
        // Hours are the whole hour count, minutes and seconds wrap at 60, and each part is padded
        // to two digits; an hour part of 00 is dropped. 3,725,000 ms gives 01:02:05, and 125,000
        // ms gives 02:05.
        int hour = (int) (millisecond / 3600000);
        int minute = (int) (millisecond / 1000 / 60 % 60);
        int second = (int) (millisecond / 1000 % 60);
        String hourStr=hour<10?("0"+hour):(hour+"");
        String minuteStr=minute<10?("0"+minute):(minute+"");
        String secondStr=second<10?("0"+second):(second+"");
        return ("00".equals(hourStr)?"":(hourStr+":"))+minuteStr+":"+secondStr;
    }
    private void stopTimer() {
        if (examTimer != null) {
            examTimer.cancelTimer();
            // The reference is cleared after cancelling, so a second call does nothing.
            examTimer=null;
        }
    }
    @Override
    public void onPause() {
        // If time has already run out, the time-up dialog is raised again when the fragment
        // pauses.
        if(timeUp){
            showTimeUpDialog();
        }
        if (questionAdapter != null) {
            questionAdapter.notifyDataSetChanged();
        }
        super.onPause();
    }

    @Override
    public void destroy() {
        // Cancels the shared timer and resets the static timeUp flag so the next sitting does not
        // start in the time-up state.
        stopTimer();
        questions.clear();
        questions=null;
        submitted=false;
        timeUp=false;
        super.destroy();
    }

    private void showTimeUpDialog() {
        final ExitDialog dialog = new ExitDialog(activity, R.style.LoadingDialogStyle);
        dialog.show();
        dialog.setMessage("考试时间已经结束，请交卷！");
        dialog.getPositiveText().setText("交卷");
        // Only the submit button is shown, so the user is steered to handing in.
        dialog.getNegativeText().setVisibility(View.GONE);

        dialog.getPositiveText().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submitExam();
            }
        });
    }

    private void showLastQuestionDialog() {
        final ExitDialog dialog = new ExitDialog(activity, R.style.LoadingDialogStyle);
        dialog.show();
        dialog.setMessage("已经最后一题了，是否交卷？");
        dialog.getPositiveText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
                submitExam();
            }
        });
        dialog.getNegativeText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    private void showQuitDialog() {
        final ExitDialog dialog = new ExitDialog(activity, R.style.LoadingDialogStyle);
        dialog.show();
        dialog.setMessage("真的要停止做题吗？");
        dialog.getPositiveText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Progress is saved only when at least one question is answered; the activity
                // finishes either way.
                if(answeredCount>0){
                    saveProgress();
                }
                dialog.cancel();
                activity.finish();
            }
        });
        dialog.getNegativeText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 保存用户的答题记录
     */
    public void saveProgress() {
        SerializedFileCache cache=new SerializedFileCache(userId,examPaper.getExamId(),activity);
        // The saved cost is the time spent before this sitting plus the timer's elapsed time.
        // Resuming with 600,000 ms spent and 300,000 ms elapsed now stores 900,000. The paper is
        // then marked hasRecord "1" and saved through ExamDao.
        ExamProgressCache qbCache = new ExamProgressCache();
        qbCache.setPosition(position);
        qbCache.setQuestions(questions);
        long costTime = examTimer.getElapsedMillis();
        qbCache.setCostTime(totalTime - remainingTime + costTime);
        cache.save(qbCache);
        examPaper.setHasRecord("1");
        /**更新数据库中的试卷信息*/
		ExamDao.saveExamPaper(examPaper);
        Logger.info(tag, "储存本次做题记录....position:"+ position+"  costTime:"+ costTime);
    }

    @Override
    public void onClick(View v) {
        // The submit dialog's buttons are routed here; the commit button uploads the answers.
        switch (v.getId()) {
            case R.id.btn_dialog_cancel:
                submitDialog.dismiss();
                break;
            case R.id.btn_dialog_commit:
                submitDialog.dismiss();
                submitExam();
                break;
        }
        super.onClick(v);
    }

    public void submitExam() {
        // Uploads only when there are questions and no upload has yet reported success.
        if (hasQuestions()&&!submitted) {
            uploadResult();
            stateView.setText("已做 : ");
        }
    }

    public void uploadResult() {
        showLoadingText("正在上传考试结果...");
        String agentId=AppPreferences.getAgentId();
        // The reported exam time is the time spent across all sittings, formatted by formatTime.
        String examTime = formatTime(totalTime - remainingTime + examTimer.getElapsedMillis());
        ExamRecorder recorder = new ExamRecorder(activity, userId, sid, agentId, examPaper, questions, examTime,examMode);
        recorder.setResultListener(new ExamRecorder.ResultListener() {
            @Override
            public void onResult(ExamResult result, boolean success) {
                hideLoading();
                // When success is true, a result came back: a score of -1 carries a message to show,
                // any other score opens the result screen. When false, submitted is reset so the
                // exam can be submitted again.
                if (success) {
                    submitted=true;
                    if(result.getScore() ==-1){
                        showToast(result.getMessage());
                    }else{
                        // The timer is cancelled before leaving, so no further ticks reach this
                        // fragment.
                        examTimer.cancelTimer();
                        // The result, questions, paper and sid are handed on to
                        // ExamResultActivity, and this activity is closed.
                        Intent intent = new Intent(activity, ExamResultActivity.class);
                        intent.putExtra("result", result);
                        intent.putExtra("questions", questions);
                        intent.putExtra("ExamPaper", examPaper);
                        intent.putExtra("sid", sid);
                        activity.startActivity(intent);
                        activity.finish();
                        if (submitDialog != null && submitDialog.isShowing()) {
                            submitDialog.dismiss();
                        } else if (pendingDialog != null && pendingDialog.isShowing()) {
                            pendingDialog.dismiss();
                        }
                    }
                } else {
                    submitted=false;
                    showToast("网络中断了，提交考试结果失败！");
                }
            }
        });
        recorder.submit();
    }
    public void refreshAnsweredCount() {
        // Recounts from scratch on every call, so the number is correct however many answers
        // changed since the last call.
        int count=0;
        for(ExamQuestion question:questions){
            // 状态为 2 的题计为已做
            if(question.getState()==2){
                count++;
            }
        }
        // The host activity must be an ExamMainActivity; its answer card receives the same count.
        answeredCount=count;
        answeredView.setText(""+count);
        ((ExamMainActivity)activity).getAnswerCardFragment().updateDoneCount(count);
    }

    public void goToQuestion(int position) {
        scrollToQuestion(position);
    }
    /**定时器的监听*/
    class TimerListener implements ExamCountDownTimer.OnTickListener {

        @Override
        public void onTick(long millisUntilFinished) {
            // The time label is in the activity layout, so it is looked up on the first tick and
            // then kept.
            if(timeView==null){
                timeView=(TextView) activity.findViewById(R.id.examtimeTextView);
            }
            timeView.setText(formatTime(millisUntilFinished));
            // Under 900 ms left counts as time up: the static timeUp flag is set, the submit-only
            // dialog is shown and the timer is cancelled.
            if (millisUntilFinished < 900) {
                timeUp=true;
                showTimeUpDialog();
                examTimer.cancelTimer();
            }
        }
    }
    public void handleBackKey(int key, KeyEvent event){
        // Back checks in this order: time up forces the submit dialog, after a successful
        // submission it closes, and otherwise it asks before quitting.
        if (key == KeyEvent.KEYCODE_BACK) {
            if (timeUp) {
                showTimeUpDialog();
            }else if (submitted) {
                activity.finish();
            } else {
                showQuitDialog();
            }
        }
    }
}
