/*
 * Builds the answer card. Each question group gets one row, headed by its ordinal and title. The
 * row holds a GridView whose cells come from a CardOptionAdapter over that group's questions. A
 * tap on any cell is passed to the listener given at construction, with the question's index and 0
 * as the extra argument. updateAnswer turns a flat question index that runs across all groups into
 * a group and an offset, stores the answer on that question and redraws.
 */
package com.obdera.chinaacc.jijiao.pad.exam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamQuestion;
import com.obdera.chinaacc.jijiao.pad.exam.bean.QuestionGroup;
import com.obdera.frame.log.Logger;

import java.util.List;

public class AnswerCardAdapter extends BaseAdapter {
	private Context context;
	private List<QuestionGroup> questionGroups;
	private OnIndexClickListener<Integer> indexListener;

	public AnswerCardAdapter(Context context, List<QuestionGroup> questions,OnIndexClickListener<Integer> indexListener) {
		this.context = context;
		this.questionGroups = questions;
		this.indexListener=indexListener;
	}

	@Override
	public int getCount() {
		return this.questionGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return questionGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.exam_item_card_questype, null);
			holder = new ViewHolder();
			holder.titleText=(TextView) convertView.findViewById(R.id.tv_question_type);
			holder.indexGrid=(GridView) convertView.findViewById(R.id.gv_question_index);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		final QuestionGroup questionGroup = questionGroups.get(position);
		final List<ExamQuestion> questions=questionGroup.getQuestions();
		// The ordinal starts at one, so rows one to twelve get a numeral word from formatNumber
		// and later rows show digits.
		holder.titleText.setText(formatNumber(position+1)+"、"+questionGroup.getTitle());
		// The inner grid gets a fresh adapter on every bind, but only when the group has
		// questions.
		if (questions!=null&&questions.size()!=0) {
			holder.indexGrid.setAdapter(new CardOptionAdapter(context, questions, new OnIndexClickListener<Integer>() {
				
				@Override
				public void onIndexClick(Integer index, int... args) {
					Logger.info("AnswerCardAdapter", "点击的试题索引"+index);
					indexListener.onIndexClick(index,0);
				}
			}));
		}
		return convertView;
	}

	/** Maps a global question index onto its group and stores the chosen answer. */
	public void updateAnswer(int index, int currentAnswer) {
		// count is the running total of questions through group i, and lastCount is the total
		// before it. With groups of 5 and 3, index 6 passes group 0 (6 >= 5) and lands in group 1
		// at offset 6 - 5 = 1. An index at or past the total sets nothing but still redraws.
		int count=0;
		int lastCount=0;
		for(int i=0;i<questionGroups.size();i++){
			count+=questionGroups.get(i).getQuestions().size();
			if (index<count) {
				questionGroups.get(i).getQuestions().get(index - lastCount).setAnswer(currentAnswer);
				break;
			}else {
				lastCount=count;
			}
		}
		this.notifyDataSetChanged();
	}

	static class ViewHolder{
		TextView titleText;
		GridView indexGrid;
	}
	/**
	 * Indices 0 to 12 map to the table; any other value, negatives included, becomes its decimal
	 * digits.
	 */
	public static String formatNumber(int index){
		String result = "";
		String[] numbers={"零","一","二","三","四","五","六","七","八","九","十","十一","十二"};
		if (index>=0&&index<numbers.length) {
			result = numbers[index];
		}else {
			result=index+"";
		}
		return result;
	}
		
}
