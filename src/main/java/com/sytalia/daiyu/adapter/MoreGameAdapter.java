/*
 * Fills a grid of games. Each cell loads, with Glide, the image at imgActivity plus its Img path
 * and shows its GameName. Every entry in the list gets a cell, and a null list gives an empty
 * grid. Cells are recycled and rebound on every call.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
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

/**
 * 更多游戏：每个游戏一格，显示图标 Img 和名称 GameName（与鱼塘首页的格子相同，但不截断为 5 格）
 */
public class MoreGameAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> list;

    public MoreGameAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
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
            // Inflating against parent with attachToRoot false keeps the cell's layout params
            // without adding the cell to the parent here.
            convertView = LayoutInflater.from(context).inflate(R.layout.act_fishpodgv_view, parent, false);
        }
        ImageView gv_iv = (ImageView) convertView.findViewById(R.id.gv_iv);
        TextView gv_tv = (TextView) convertView.findViewById(R.id.gv_tv);
        // Img is a relative path and the prefix comes from setServer. A missing Img or GameName
        // key throws on toString.
        Glide.with(context).load(MyApplication.imgActivity + list.get(position).get("Img").toString()).into(gv_iv);
        gv_tv.setText(list.get(position).get("GameName").toString());
        return convertView;
    }
}
