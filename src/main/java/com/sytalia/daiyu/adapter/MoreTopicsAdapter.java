/*
 * Lists topics. Each row shows, loaded with Glide, the image at imgActivity plus the Img path, and
 * the TopicTitle with a leading #. A null list gives no rows, and rows are recycled and rebound on
 * every call.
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
 * 话题列表：每行显示话题图片 Img 和 "#"+TopicTitle
 */
public class MoreTopicsAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> list;

    public MoreTopicsAdapter(Context context, List<Map<String, Object>> list) {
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
            // Inflating against parent with attachToRoot false keeps the row's layout params
            // without attaching the row here.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_more_topics_item, parent, false);
        }
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_topic_img);
        TextView tv = (TextView) convertView.findViewById(R.id.tv_topic_title);
        Glide.with(context).load(MyApplication.imgActivity + list.get(position).get("Img").toString()).into(iv);
        // Example: TopicTitle Travel shows as #Travel. A missing key throws on toString.
        tv.setText("#" + list.get(position).get("TopicTitle").toString());
        return convertView;
    }
}
