/*
 * Shows a list of rows as checkboxes, each labelled with the row's "LevelName", and pre-checks a
 * box when the row's "ID" appears in the selected-ID list passed in. Toggling a box reports that
 * ID through one of two callback interfaces: one for checking and one for unchecking. The adapter
 * only reports these changes. Updating the selected-ID list is left to whoever receives the
 * callbacks, and a later redraw reads that list again.
 */
package com.sytalia.daiyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.sytalia.daiyu.R;

import java.util.List;
import java.util.Map;

public class GridScreenAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	
	private List<String> lists;

	/**
	 * The context must be an Activity, because getView casts it to get a layout inflater; any
	 * other Context throws ClassCastException.
	 */
	public GridScreenAdapter(Context context,
			List<Map<String, Object>> list,List<String> lists) {
		this.context = context;
		this.list = list;
		this.lists=lists;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((Activity)context).getLayoutInflater().inflate(
					R.layout.act_gridscreen, parent, false);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.i("zcxzz", lists.toString()+"ppppppppp");
		// A recycled box is unchecked here, with its old listener removed first, so it does not keep
		// the checked state of the row it showed before.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(false);
		// IDs are compared as strings. With lists ["3","7"], a row whose ID is 7 ends up checked.
		// The listener is attached only after this, so pre-checking a box fires no callback.
		if(lists.size()>0)
		{
			for(int i=0;i<lists.size();i++)
			{
				if(list.get(position).get("ID").toString().equals(lists.get(i).toString()))
				{
					holder.checkBox.setChecked(true);
				}
			}
		}
		holder.checkBox.setText(list.get(position).get("LevelName").toString());

		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Both listeners must be registered before the user toggles a box, because they
				// are called here without a null check.
				if(isChecked){
					mOnItemDeleteCheckListener.onDeleteClick6(list.get(position).get("ID").toString());
				}else
				{
					mOnItemDeleteRemoveListener.onDeleteClick7(list.get(position).get("ID").toString());
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		CheckBox checkBox;
	}
	
	// 自定义接口，用于回调按钮点击事件到Activity
		public interface onItemDeleteListenerCheck {
			public void onDeleteClick6(String id);
		}

		/**
		 * Stays null until setOnItemDeleteClickListener9 is called; the remove listener is set the
		 * same way through setOnItemDeleteClickListener10.
		 */
		private onItemDeleteListenerCheck mOnItemDeleteCheckListener;

		public void setOnItemDeleteClickListener9(
				onItemDeleteListenerCheck mOnItemDeleteCheckListener) {
			this.mOnItemDeleteCheckListener = mOnItemDeleteCheckListener;
		}
		
		// 自定义接口，用于回调按钮点击事件到Activity
		public interface onItemDeleteListenerRemove {
			public void onDeleteClick7(String id);
		}

		private onItemDeleteListenerRemove mOnItemDeleteRemoveListener;

		public void setOnItemDeleteClickListener10(
				onItemDeleteListenerRemove mOnItemDeleteRemoveListener) {
			this.mOnItemDeleteRemoveListener = mOnItemDeleteRemoveListener;
		}

}
