/*
 * Lists quiz questions, each as a numbered title plus up to six checkbox options. Each question
 * keeps its selection in its AnswerModel.booleans array. A tap flips one option; for a
 * single-choice question every entry is cleared first, so at most one stays set. The whole list is
 * then redrawn from the models.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.model.AnswerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 带鱼测试题列表：每题显示题目和非空的选项 Select1..Select6。
 * 点选项切换 AnswerModel.booleans；单选题选中一项时清掉同题其它项。
 * The context is kept but not used until getView, because the activity builds this adapter in a
 * field initializer.
 */
public class AnswerAdapterV2 extends BaseAdapter {
	/**
	 * Checkbox ids in option order. Index i pairs with Select(i+1) and booleans[i], so booleans
	 * needs at least six entries.
	 */
	private static final int[] OPTION_IDS = { R.id.cb_answer1, R.id.cb_answer2, R.id.cb_answer3,
			R.id.cb_answer4, R.id.cb_answer5, R.id.cb_answer6 };
	private Context context;
	private List<AnswerModel> list = new ArrayList<AnswerModel>();

	public AnswerAdapterV2(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list by reference, not a copy. getList returns the same objects, so the
	 * chosen answers can be read back from them.
	 */
	public void setList(List<AnswerModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public List<AnswerModel> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_answer_item, parent, false);
		}
		// Titles are numbered from 1, so position 0 shows as "1、". Multi-select questions get the
		// 多选 suffix.
		final AnswerModel m = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_answer_title)).setText((position + 1) + "、" + m.Title
				+ (m.IsMSelect ? "（多选）" : ""));
		String[] options = { m.Select1, m.Select2, m.Select3, m.Select4, m.Select5, m.Select6 };
		for (int i = 0; i < OPTION_IDS.length; i++) {
			CheckBox cb = (CheckBox) convertView.findViewById(OPTION_IDS[i]);
			// Empty or null options are hidden. A recycled row may have hidden a box, so each
			// shown option sets VISIBLE again.
			if (TextUtils.isEmpty(options[i])) {
				cb.setVisibility(View.GONE);
				continue;
			}
			cb.setVisibility(View.VISIBLE);
			cb.setText(options[i]);
			cb.setChecked(m.booleans[i]);
			final int index = i;
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The new state is read from the model, not from the CheckBox, and
					// notifyDataSetChanged redraws every box from booleans. Example: on a
					// single-choice question with option 2 set, tapping option 3 clears all
					// entries and sets booleans[2], and option 2 then appears unchecked. Tapping
					// option 3 again clears it.
					boolean checked = !m.booleans[index];
					if (!m.IsMSelect) {
						for (int j = 0; j < m.booleans.length; j++) {
							m.booleans[j] = false;
						}
					}
					m.booleans[index] = checked;
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}
}
