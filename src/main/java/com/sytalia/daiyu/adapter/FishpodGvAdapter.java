/*
 * Feeds a grid of at most five cells from game records keyed by Img and GameName. getCount caps
 * the count at 5, and getView turns position 4 into a fixed more tile, so with five or more
 * records only the first four appear as games.
 */
package com.sytalia.daiyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;

import java.util.List;
import java.util.Map;

public class FishpodGvAdapter extends BaseAdapter {
    private ViewHolder viewHolder = null;
    private Context context;
    private List<Map<String, Object>> list;
    private String strData;

    public FishpodGvAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // With 8 records this returns 5, records 0 to 3 plus the tile at position 4; with 3
        // records it returns 3 and no tile appears, because position 4 is never requested.
        if (list.size() > 4) {
            return 5;
        } else {
            return list.size();
        }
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
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.act_fishpodgv_view, parent, false);
            viewHolder.gv_tv = (TextView) convertView.findViewById(R.id.gv_tv);
            viewHolder.gv_iv = (ImageView) convertView.findViewById(R.id.gv_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Position 4 always shows the xingengduo drawable and the fixed label, even when the list
        // holds exactly five records, so record 4 is never displayed.
        if (position == 4) {
            Glide.with(context).load(R.drawable.xingengduo).into(viewHolder.gv_iv);
            viewHolder.gv_tv.setText("更多");
        } else {
            // Game images load from MyApplication.imgActivity followed by the record's Img value.
            Glide.with(context).load(MyApplication.imgActivity + list.get(position).get("Img").toString()).into(viewHolder.gv_iv);
            viewHolder.gv_tv.setText(list.get(position).get("GameName").toString());
        }


        return convertView;
    }

    class ViewHolder {
        TextView gv_tv;
        ImageView gv_iv;
    }
}
