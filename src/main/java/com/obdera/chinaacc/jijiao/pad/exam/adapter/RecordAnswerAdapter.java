/*
 * Shows a review page for each exam question: the numbered HTML stem, a verdict on the user's
 * answer, and the correct answer. The verdict compares getCorrectAnswer with getUserAnswer as
 * strings.
 */
package com.obdera.chinaacc.jijiao.pad.exam.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamQuestion;

import java.util.List;

public class RecordAnswerAdapter extends BaseAdapter {
	private Context context;
	private List<ExamQuestion> questions;

	public RecordAnswerAdapter(Context context, List<ExamQuestion> questions) {
		this.context = context;
		this.questions = questions;
	}

	@Override
	public int getCount() {
		return this.questions.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.exam_item_viewflow_record_answer, null);
			holder = new ViewHolder();
			holder.resultText = (TextView) convertView
					.findViewById(R.id.answer_result);
			holder.correctAnswerText = (TextView) convertView
					.findViewById(R.id.correct_answer);
			holder.webView = (WebView) convertView
					.findViewById(R.id.webview_content);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.tv_exam_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ExamQuestion question = questions.get(position);
		// Numbering is one-based and is added before HTML parsing, so position 0 with content
		// "<b>x</b>" renders as "1." followed by a bold x.
		holder.contentText.setText(Html.fromHtml((position + 1) + "." + question.content));

		// The three verdicts are checked in order. Equal strings mean correct; otherwise a
		// non-empty user answer means wrong, and an empty or null one means unanswered. With
		// correct answer "A", user "A" is correct, "B" is wrong and "" is unanswered.
		// getCorrectAnswer must not be null, since equals is called on it.
		if (question.getCorrectAnswer().equals(question.getUserAnswer())) {
			holder.resultText.setText("你回答正确");
			holder.resultText.setTextColor(context.getResources().getColor(
					R.color.answer_right));
		} else if (!TextUtils.isEmpty(question.getUserAnswer())) {
			holder.resultText.setText("你回答错误");
			holder.resultText.setTextColor(context.getResources().getColor(
					R.color.answer_wrong));
		} else {
			holder.resultText.setText("你未做答");
			holder.resultText.setTextColor(context.getResources().getColor(
					R.color.answer_wrong));
		}
		// The correct answer is shown on every page, whatever the verdict.
		holder.correctAnswerText.setText(question.getCorrectAnswer());

		return convertView;
	}

	class ViewHolder {
		WebView webView;
		TextView correctAnswerText;
		TextView contentText;
		TextView resultText;
	}
}
