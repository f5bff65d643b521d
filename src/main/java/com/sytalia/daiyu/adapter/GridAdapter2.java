/*
 * Shows each topic map in a grid cell as its TopicTitle value prefixed with a hash sign, reusing
 * recycled cells through the ViewHolder kept in each cell's tag.
 */
package com.sytalia.daiyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalia.daiyu.R;

import java.util.List;
import java.util.Map;

public class GridAdapter2 extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> list;

    public GridAdapter2(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Casting to Activity means the adapter needs an Activity context for the inflater.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.gridview_view, parent, false);
            holder.tv = (TextView) convertView.findViewById(R.id.gv_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A missing TopicTitle key makes toString throw NullPointerException.
        holder.tv.setText("#"+list.get(position).get("TopicTitle").toString());
        return convertView;
    }

    class ViewHolder {
        TextView tv;
    }
}
