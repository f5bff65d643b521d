/*
 * Binds a list of level rows into list items. Each item shows the row's Price with a yuan suffix,
 * its LevelName, and a unit label that SP.getBut(context) picks again for every row. getView
 * inflates adapter_level_price_item only for a new view and keeps its three TextViews in a
 * ViewHolder stored as the view's tag, so recycled views skip the lookups.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.database.all.SP;

import java.util.List;
import java.util.Map;

public class QueryLevelPriceAdapter5 extends BaseAdapter {
    private List<Map<String, Object>> list;
    private Context context;

    /**
     * Keeps the caller's list by reference, so edits to that list show up once the adapter is told
     * its data changed.
     */
    public QueryLevelPriceAdapter5(Context context, List<Map<String, Object>> list) {
        this.list = list;
        this.context=context;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows instead of throwing.
        if(list==null){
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.adapter_level_price_item, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.upload_date = (TextView) convertView.findViewById(R.id.upload_date);
            viewHolder.tv_count_hour=convertView.findViewById(R.id.tv_count_hour);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // All three fields are set visible on every bind, whatever state the recycled view was in
        // before.
        viewHolder.title.setVisibility(View.VISIBLE);
        viewHolder.upload_date.setVisibility(View.VISIBLE);
        viewHolder.tv_count_hour.setVisibility(View.VISIBLE);

        // Each row map must contain Price and LevelName, because both are converted with toString;
        // for example, a Price of 30 shows as "30元".
        viewHolder.title.setText(list.get(position).get("Price").toString()+"元");
        viewHolder.upload_date.setText(list.get(position).get("LevelName").toString());
        // A non-null result from SP.getBut(context) selects the per-hour suffix and null selects
        // the per-match suffix, checked again for each row.
        if(SP.getBut(context)!=null){
            viewHolder.tv_count_hour.setText("/小时");
        }else{
            viewHolder.tv_count_hour.setText("/局");
        }
        return convertView;
    }


    /**
     * Caches the three TextViews so a recycled row needs no findViewById calls.
     */
    class ViewHolder {
        TextView title,upload_date,tv_count_hour;
    }

}
