/*
 * Fills one group's grid on the answer card with a numbered cell per question, styled by the
 * question's state. Taps are reported through the listener with 1 as the extra argument.
 * AnswerCardAdapter creates this adapter and passes those taps on to its own listener.
 */
package com.obdera.chinaacc.jijiao.pad.exam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamQuestion;

import java.util.List;

public class CardOptionAdapter extends BaseAdapter {
	private Context context;
	private List<ExamQuestion> cards;
	private OnIndexClickListener<Integer> listener;

	public CardOptionAdapter(Context context, List<ExamQuestion> cards,
			OnIndexClickListener<Integer> listener) {
		this.context = context;
		this.cards = cards;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return this.cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.exam_item_card_option, null);
			holder = new ViewHolder();
			holder.indexText = (TextView) convertView.findViewById(R.id.tv_circle);
			holder.containerLayout = (LinearLayout) convertView.findViewById(R.id.ll_exam_index);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ExamQuestion card = cards.get(position);
		// Labels are one-based, so a question with index 0 shows "1".
		holder.indexText.setText("" + (card.index+1));
		// Copied into a final local so that the click handler created for this bind reports this
		// question's index.
		final int index=card.index;
		// States 2, 3 and 4 each get their own background plus white text; state 0 sets only the
		// plain background.
		switch (card.getState()) {
		case 0:
			holder.indexText.setBackgroundResource(R.drawable.exam_item_option);
			break;
		case 2:
			holder.indexText.setBackgroundResource(R.drawable.exam_item_option_down);
			holder.indexText.setTextColor(context.getResources().getColor(R.color.white));
			break;
		case 3:
			holder.indexText.setBackgroundResource(R.drawable.exam_item_option_right);
			holder.indexText.setTextColor(context.getResources().getColor(R.color.white));
			break;
		case 4:
			holder.indexText.setBackgroundResource(R.drawable.exam_item_option_error);
			holder.indexText.setTextColor(context.getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
		// The click listener is replaced on each bind, so it matches the question the cell
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onIndexClick(index,1);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		LinearLayout containerLayout;
		TextView  indexText;
	}
}
