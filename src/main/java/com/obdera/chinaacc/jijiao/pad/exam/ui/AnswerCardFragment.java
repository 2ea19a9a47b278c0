/*
 * Shows the answer card: a list of the exam's questions grouped by ExamQuestionBuilder, plus two
 * counters and a commit button, in one of two modes chosen by the isCommitPaper bundle flag.
 * initData reads the paper, the question list and an optional progress cache from the arguments
 * bundle, builds the adapter and then calls updateStatus to fill the counters. Tapping a list
 * index does one of two things: in committed mode it opens that record in ExamResultActivity, and
 * in answering mode it jumps to the question through ExamMainActivity's question controller. While
 * answering, doneCount gates the commit button, and updateDoneCount lets other code refresh the
 * counters after each answer.
 */
package com.obdera.chinaacc.jijiao.pad.exam.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.exam.adapter.AnswerCardAdapter;
import com.obdera.chinaacc.jijiao.pad.exam.adapter.OnIndexClickListener;
import com.obdera.chinaacc.jijiao.pad.exam.dao.ExamQuestionBuilder;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamPaper;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamProgressCache;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamQuestion;
import com.obdera.chinaacc.jijiao.pad.exam.bean.QuestionGroup;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.frame.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class AnswerCardFragment extends ExamBaseFragment {
    /**
     * Static, so every instance shares it: each initData overwrites it, and the click listener and
     * onClick read whatever value was stored last.
     */
    public static boolean   isCommitPaper;
    public AnswerCardAdapter adapter;
    private   ListView                  answerListView;
    private   Button                    commitButton;
    private   TextView                  alreadyDoneView;
    private   TextView                  noDoneView;
    private   ExamPaper                 paper;
    private   int                       examType;
    private   String                    sid;
    private   ArrayList<ExamQuestion>   questions;
    private   ExamProgressCache    questionCache;
    private   String                    userId    = "";
    /**
     * Number of answered questions. updateStatus sets it in answering mode and updateDoneCount
     * sets it from outside, and it must be above zero for onClick to submit.
     */
    private   int                       doneCount = 0;

    @Override
    protected void initArgs() {
        super.initArgs();
        inflateLayout(R.layout.exam_left_answer_card);
        userId = AppPreferences.getUserId();
    }

    @Override
    protected void initViews() {
        super.initViews();
        answerListView = findView(R.id.lv_answercard);
        commitButton = findView(R.id.btn_commit);
        alreadyDoneView = findView(R.id.tv_already_do_num);
        noDoneView = findView(R.id.tv_no_do_num);
    }

    @Override
    protected void bindListeners() {
        commitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArgsBundle();
        isCommitPaper = bundle.getBoolean("isCommitPaper"  ,false);
        paper = (ExamPaper) bundle.getSerializable("ExamPaper");
        sid = bundle.getString("sid");
        // The bundle must carry an ExamPaper, because getExamType is called on it without a null
        // check. The exam type 正式考试 maps to 1 and anything else maps to 0; in this class examType
        // is only logged.
        if ("正式考试".equals(paper.getExamType())) {
            examType = 1;
        } else {
            examType = 0;
        }
        Logger.info(tag, "getExamType" + examType);

        questions = (ArrayList<ExamQuestion>) bundle.getSerializable("questions");
        questionCache = (ExamProgressCache) bundle.getSerializable("QuestionBeanCache");
        // When a progress cache was passed, its question list replaces the one from the bundle, so
        // the saved answer states drive both the grouping and the counters.
        if (questionCache != null) {
            questions = questionCache.getQuestions();
        }

        List<QuestionGroup> groups = ExamQuestionBuilder.groupQuestions(questions);
        adapter = new AnswerCardAdapter(activity, groups, new OnIndexClickListener<Integer>() {
            @Override
            public void onIndexClick(Integer index, int... args) {
                // The cast depends on the mode: committed mode requires the host to be
                // ExamResultActivity, and answering mode requires ExamMainActivity.
                if (isCommitPaper) {
                    ((ExamResultActivity) activity).showRecord(index.intValue());
                } else {
                    ((ExamMainActivity) activity).getExamQuestionFragment().goToQuestion(index.intValue());
                }
            }
        });
        answerListView.setAdapter(adapter);
        Logger.info(tag, "StartExamActivity.isCommitPaper" + "   " + isCommitPaper);
        updateStatus(isCommitPaper);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // 提交试卷
                if (isCommitPaper) {

                } else {
                    // In committed mode the button does nothing. Otherwise submission starts only
                    // when at least one question is answered, and the upload is handed to the
                    // controller returned by getExamQuestionFragment; when doneCount is 0 a toast
                    // is shown instead.
                    if (doneCount > 0) {
                        showLoadingText("正在提交试卷");
                        ((ExamMainActivity) activity).getExamQuestionFragment().uploadResult();
                    } else {
                        showToast("请做题后再交卷");
                    }
                }
                break;
            default:
                break;
        }
        // Every click, the commit button included, is also passed to the superclass handler after
        // the switch.
        super.onClick(v);
    }

    /**
     * Counts answer states in one pass: status 3 adds to rightCount, 4 adds to errorCount, 0 adds
     * to noAnswerCount, and any other value adds to none of them.
     */
    private void updateStatus(boolean isCommitPaper) {
        int questionCount = questions.size();
        int noAnswerCount = 0;
        int errorCount = 0;
        int rightCount = 0;
        for (ExamQuestion question : questions) {
            int ansStatus = question.getAnswerStatus();
            if (ansStatus == 3) {
                rightCount++;
            } else if (ansStatus == 4) {
                errorCount++;
            } else if (ansStatus == 0) {
                noAnswerCount++;
            }
        }
        // Committed mode shows the error count and the correct count, each with a colored icon,
        // and turns the button into a non-clickable label.
        if (isCommitPaper) {
            commitButton.setText("答题结果");
            commitButton.setClickable(false);

            alreadyDoneView.setText("错误: " + errorCount);

            Drawable drawable = activity.getResources().getDrawable(R.drawable.exam_answercard_image_redbglittle);
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            alreadyDoneView.setCompoundDrawables(drawable, null, null, null);

            noDoneView.setText("正确 : " + rightCount);

            Drawable rightDrawable = activity.getResources().getDrawable(R.drawable.exam_answercard_image_greenbglittle);
            /// 这一步必须要做,否则不会显示.
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
                    rightDrawable.getMinimumHeight());
            noDoneView.setCompoundDrawables(rightDrawable, null, null, null);
        } else {
            commitButton.setText("交卷");
            commitButton.setClickable(true);
            // In answering mode any status other than 0 counts as done. For example, 10 questions
            // with 2 at status 0 show 已做 : 8 and 未做 : 2.
            doneCount = questionCount - noAnswerCount;
            alreadyDoneView.setText("已做 : " + doneCount);
            noDoneView.setText("未做 : " + noAnswerCount);
        }
    }

    /**
     * Refreshes only the two counters from an answered count supplied by the caller; the
     * unanswered count is questions.size() minus count, so 20 questions with count 5 give 未做 : 15.
     * The button and the mode are left unchanged.
     */
    public void updateDoneCount(int count) {
        this.doneCount = count;
        int questionCount = questions.size();
        alreadyDoneView.setText("已做 : " + count);
        noDoneView.setText("未做 : " + (questionCount - count));
    }

}
