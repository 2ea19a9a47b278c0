/*
 * Renders each exam question as a page: a numbered HTML stem, a prompt naming the question type,
 * and one tappable view per option. A tap toggles the option, records it on the shared
 * ExamQuestion and redraws the answer card. It also refreshes the question fragment's answered
 * count and, for single choice and true/false questions, moves on to the next one. The context
 * must be an ExamMainActivity, because click handling casts it to reach those fragments. The
 * description view shows until the first option tap anywhere in this adapter.
 */
package com.obdera.chinaacc.jijiao.pad.exam.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamQuestion;
import com.obdera.chinaacc.jijiao.pad.exam.ui.ExamMainActivity;
import com.obdera.chinaacc.jijiao.pad.exam.ui.ExamQuestionFragment;

import java.util.List;

public class ExamQuestionAdapter extends BaseAdapter {
	private Context context;
	private List<ExamQuestion> questions;
	private boolean showDescription=true;
	/**
	 * Shared by all pages: once any option is tapped it turns false, and every page hides its
	 * description view on the next redraw.
	 */
	boolean descriptionPending=true;

	public ExamQuestionAdapter(Context context, List<ExamQuestion> questions) {
		this.context = context;
		this.questions = questions;
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	public void setShowDescription(boolean showDescription) {
		this.showDescription = showDescription;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.exam_item_viewflow_startexam, null);
			holder = new ViewHolder();
			holder.webView = (WebView) convertView
					.findViewById(R.id.webview_content);
			holder.optionContainer = (ViewGroup) convertView
					.findViewById(R.id.tv_options);
			holder.typeText = (TextView) convertView
					.findViewById(R.id.exam_type_textview);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.tv_exam_content);
			holder.webView.getSettings().setDefaultTextEncodingName("utf-8");
			holder.webView.getSettings().setUseWideViewPort(true);
			holder.descriptionView=convertView.findViewById(R.id.tv_exam_description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Option views are rebuilt on every bind, so a recycled page must first drop the previous
		// question's options.
		holder.optionContainer.removeAllViews();
		final ExamQuestion question = questions.get(position);
		
		holder.contentText.setText(Html.fromHtml((position + 1) + "."
				+ question.content));
		final int optionCount = question.getOptionCount();
		final int type = question.getType();

		holder.typeText.setText(formatType(type));
		for (int i = 0; i < optionCount; i++) {
			View optionView = View.inflate(context,
					R.layout.exam_item_right_option, null);
			TextView optionText = (TextView) optionView
					.findViewById(R.id.answer_option);
			optionText.setText(formatOption(i, type));
			// The option index is kept in the view id and the page position in the tag. The
			// handler reads both from the tapped view instead of from loop variables.
			optionText.setId(i);
			optionText.setTag(position);
			// selected must have at least optionCount entries.
			if (question.selected[i]) {
				optionText.setSelected(true);
			}
			optionText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					final ExamQuestion question = questions.get(index);
					// setAnswer gets the option index whether the tap selected or deselected it.
					v.setSelected(v.isSelected() ? false : true);
					// The answer card shares these question objects, so it only redraws.
					question.setAnswer(v.getId());

					((ExamMainActivity) context).getAnswerCardFragment().adapter
							.notifyDataSetChanged();
					// With no question fragment, the auto-advance and the answered-count refresh are
					// both skipped.
					ExamQuestionFragment questionFragment = ((ExamMainActivity) context)
							.getExamQuestionFragment();
					// counted first: on the last question the submit prompt needs this answer too
					if (questionFragment != null) {
						questionFragment.refreshAnsweredCount();
					}
					// single choice and true/false questions move on automatically
					if (question.type == 1
							|| question.type == 3) {
						if (questionFragment != null) {
							questionFragment.goToNextQuestion();
						}
					}
					showDescription = true;
					descriptionPending = false;
					// Redraws every page so that the cleared descriptionPending takes effect.
					notifyDataSetChanged();
				}
			});

			holder.optionContainer.addView(optionView);
		}
		// With a single question the description never shows; INVISIBLE keeps its space in the
		// layout.
		if (getCount() > 1&& descriptionPending) {
			holder.descriptionView.setVisibility(View.VISIBLE);
		} else {
			holder.descriptionView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		WebView webView;
		ViewGroup optionContainer;
		TextView typeText;
		View descriptionView;
		TextView contentText;
	}

	/**
	 * Types 1 and 2 use letters and type 3 uses the two true/false words. Any other type, or an
	 * index past 23 (letter X), gives an empty label.
	 */
	private String formatOption(int index, int type) {
		String result = "";
		String[] option_type_a = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
				"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
				"V", "W", "X", "Y", "Z" };
		String[] option_type_b = { "对", "错" };
		if (index >= 0 && index <= 23) {
			if (type == 1 || type == 2) {
				result = option_type_a[index];
			} else if (type == 3) {
				result = option_type_b[index];
			}
		}
		return result;
	}

	/**
	 * Unknown types give an empty prompt.
	 */
	private String formatType(int type) {
		String typeStr = "";
		if(type==1){
			typeStr="请选择（单选）";
		}else if(type==2){
			typeStr="请选择（多选）";
		}else if(type==3){
			typeStr="请选择（判断）";
		}
		return typeStr;
	}

}
