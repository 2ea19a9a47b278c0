/*
 * Builds the bottom tab bar. bindData adds TAB_COUNT item views to the container, each with a
 * fixed title and icon. It then calls bindItemClicks, which gives each child tagged with its
 * BottomItemView a listener that notifies observers with that tab's title. showBottom changes the
 * visibility of the whole bar and hideItem that of one tab, so bindData must run before hideItem
 * can find any tab.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;

import java.util.ArrayList;
import java.util.List;

@TypeId(value = R.layout.main_center_bottom)
public class BottomTabsView extends ExpandableItem<Object, Object> {
	@FieldId(value = R.id.main_center_item_container)
	LinearLayout itemContainer;
	@FieldId(value = R.id.bottom_root)
	View bottomRoot;
	/**
	 * Public and mutable, but it must stay at or below the three titles and three drawables in
	 * bindData, or the loop reads past them.
	 */
	public static int TAB_COUNT = 3;

	public BottomTabsView(Context context) {
		super(context);
	}

	@Override
	protected View inflateLayout(Context context) {
		return this.createView(context);
	}

	public void showBottom() {
		show(bottomRoot);
	}

	public void hideItem(int position) {
		try {
			// getChildAt returns null for an index outside the children, so an unknown position is
			// skipped instead of throwing.
			View item = itemContainer.getChildAt(position);
			if (item != null) {
				hide(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建底部菜单项并绑定点击事件
	 */
	@Override
	public void bindData() {

		List<String> itemTitles = new ArrayList<String>();
		itemTitles.add("课程");
		itemTitles.add("考试");
		itemTitles.add("学习记录");
		int[] drawables = { R.drawable.screen_list_icon1_normal,
				R.drawable.screen_list_icon2_normal,
				R.drawable.screen_list_icon3_normal };

		// Position i takes the title and drawable at i, and addView at i keeps the tabs in that
		// order.
		for (int i = 0; i < TAB_COUNT; i++) {
			BottomItemView itemView = new BottomItemView(context);
			itemView.getImageView().setImageResource(drawables[i]);
			itemView.getNameText().setText(itemTitles.get(i));
			itemContainer.addView(itemView.getView(), i);
		}

		bindItemClicks();
	}

	private void bindItemClicks() {
		for (int i = 0; i < itemContainer.getChildCount(); i++) {
			View v = itemContainer.getChildAt(i);
			Object tag = v.getTag();
			// Only children whose tag holds a BottomItemView get a listener; any other child stays
			// unclickable here.
			if (tag != null && tag instanceof BottomItemView) {
				final BottomItemView item = (BottomItemView) tag;
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// setChanged must come first, because Observable.notifyObservers does
						// nothing unless the changed flag is set.
						setChanged();
						notifyObservers(item.getNameText().getText());
					}
				});
			}
		}
	}
}
