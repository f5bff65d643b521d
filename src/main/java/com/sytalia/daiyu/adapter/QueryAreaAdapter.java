/*
 * Backs a single-column pick list in which each row shows the string under one map key, AreaName
 * by default. Subclasses choose another key through the protected constructor. A null list counts
 * as empty, and a missing key or null value shows an empty row.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalia.daiyu.R;

import java.util.List;
import java.util.Map;

/**
 * 弹窗里的单行选择列表（大厅、游戏、性别），每行显示 AreaName
 */
public class QueryAreaAdapter extends BaseAdapter {
    private List<Map<String, Object>> list;
    private Context context;
    private String key;

    public QueryAreaAdapter(Context context, List<Map<String, Object>> list) {
        this(context, list, "AreaName");
    }

    /**
     * Shows the value under key in each row.
     */
    protected QueryAreaAdapter(Context context, List<Map<String, Object>> list, String key) {
        this.list = list;
        this.context = context;
        this.key = key;
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated without a parent. Later calls only change the text, so recycling
            // needs no holder.
            convertView = View.inflate(context, R.layout.adapter_query_item, null);
        }
        Object value = list.get(position).get(key);
        ((TextView) convertView.findViewById(R.id.tv_query_name)).setText(value == null ? "" : value.toString());
        return convertView;
    }
}
