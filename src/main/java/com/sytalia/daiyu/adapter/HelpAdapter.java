/*
 * Binds each map in the list to a row that shows only its "Title" value as text. Inflated rows are
 * reused through a ViewHolder kept in the view's tag.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.model.GameLevel;
import com.sytalia.daiyu.util.BasePopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HelpAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	String strBtn = "";
	List<String> parentList = null;
	private List<Map<String, Object>> listData;
	private GameLevel gameLevel = new GameLevel();
	String userInfo, userName;
	private BasePopupWindow popupWindow;// 弹窗对象
	private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();

	/**
	 * The list is kept, not copied, so its size and contents are read again each time the list
	 * view asks for them.
	 */
	public HelpAdapter(Context context, List<Map<String, Object>> listData) {
		this.context = context;
		this.listData = listData;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.help_view, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every row map needs a non-null "Title", because toString is called on it directly.
		holder.title.setText(listData.get(position).get("Title").toString());
		return convertView;
	}

	private String content = null;

	public final class ViewHolder {
		public TextView title;
	}

}
