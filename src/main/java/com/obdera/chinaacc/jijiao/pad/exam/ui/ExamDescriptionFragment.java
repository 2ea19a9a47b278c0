/*
 * Shows an exam paper's description, taken from the fragment arguments under "ExamPaper". The
 * title bar reads 考试说明 for a formal exam (type 正式考试) and 模考说明 for any other type, and the
 * description is rendered as HTML. initArgs inflates the layout before initViews looks up the
 * content view.
 */
package com.obdera.chinaacc.jijiao.pad.exam.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamPaper;

/**
 * 考试说明界面
 */
public class ExamDescriptionFragment extends ExamBaseFragment{

    private TextView descriptionView;

    private ExamPaper examPaper;

    @Override
    protected void initArgs() {
        super.initArgs();
        inflateLayout(R.layout.exam_activity_exam_description);
    }

    /**初始化视图资源*/
    @Override
    protected void initViews() {
        super.initViews();
        descriptionView=findView(R.id.descrition_content);
        Bundle extrasBundle = getArgsBundle();
        // The argument bundle must carry the paper under "ExamPaper"; without it examPaper is null
        // and the type check below throws.
        examPaper = (ExamPaper) extrasBundle.getSerializable("ExamPaper");
        titleBar.reset();
        if("正式考试".equals(examPaper.getExamType())){
            titleBar.setMiddleText("考试说明");
        }else{
            titleBar.setMiddleText("模考说明");
        }
        descriptionView.setText(Html.fromHtml(examPaper.getDescription()));
    }
    /**给控件添加监听器*/
    @Override
    protected void bindListeners() {
    }
    /**加载数据*/
    @Override
    protected void initData() {

    }
}
