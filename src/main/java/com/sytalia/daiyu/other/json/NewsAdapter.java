package com.sytalia.daiyu.other.json;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;

import java.util.List;

/**
 * Shows each published order (task and order number) with the publisher's head image, loaded by
 * LoadUser. Built on the UI thread, so each row's handler posts back there; a row reused before its
 * load ends ignores that load. The ListView is the one the caller sets this adapter on; rows need
 * nothing more from it.
 */
public class NewsAdapter extends BaseAdapter {
    private Context context;
    private List<NewsBean> list;

    public NewsAdapter(Context context, List<NewsBean> list, ListView listView) {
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.json_item, null);
        }
        NewsBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_json_title)).setText(bean.task);
        ((TextView) convertView.findViewById(R.id.tv_json_number)).setText(bean.orderNumber);
        TextView tvHead = (TextView) convertView.findViewById(R.id.tv_json_head);
        final ImageView ivHead = (ImageView) convertView.findViewById(R.id.iv_json_head);
        // Cleared first, so a reused row shows no earlier head while the new one loads.
        tvHead.setText("");
        ivHead.setImageBitmap(null);
        final Object token = new Object();
        ivHead.setTag(R.id.iv_json_head, token);
        // publisherId must not be null. Only a positive number without leading zeros starts a
        // load; otherwise the head stays empty.
        if (bean.publisherId.matches("[1-9][0-9]*")) {
            // A Handler built without a looper uses the calling thread's, which here is the UI
            // thread.
            new LoadUser(MyApplication.imgHead2, Integer.parseInt(bean.publisherId), new Handler() {
                @Override
                public void dispatchMessage(Message msg) {
                    if (ivHead.getTag(R.id.iv_json_head) == token) {
                        super.dispatchMessage(msg);
                    }
                }
            }, tvHead, ivHead).start();
        }
        return convertView;
    }
}
