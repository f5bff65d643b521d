/*
 * Lists levels in the adapter_level_price_item layout with the hour count hidden. Price followed
 * by 条 goes in the title view and LevelName in upload_date. For example, Price 50 and LevelName
 * Gold show as 50条 and Gold. A null list counts as empty.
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
 * 超级订单选择段位的列表，每行显示段位单价 Price+"条" 和段位名称 LevelName
 */
public class QueryLevelPriceAdapter4 extends BaseAdapter {
    private List<Map<String, Object>> list;
    private Context context;

    public QueryLevelPriceAdapter4(Context context, List<Map<String, Object>> list) {
        this.list = list;
        this.context = context;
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
            convertView = View.inflate(context, R.layout.adapter_level_price_item, null);
            // Hidden once, when the row is inflated. getView never shows it again, so recycled
            // rows keep it hidden.
            convertView.findViewById(R.id.tv_count_hour).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(list.get(position).get("Price").toString() + "条");
        ((TextView) convertView.findViewById(R.id.upload_date)).setText(list.get(position).get("LevelName").toString());
        return convertView;
    }
}
