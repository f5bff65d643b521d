/*
 * Binds the blocked-user list to fans_view rows showing avatar, name, age, city and a sex badge,
 * with the action button relabelled 移出黑名单. Tapping the button passes the row's Code to the
 * listener set with setOnItemDeleteClickListener; with no listener the tap does nothing. The
 * adapter never removes rows itself, so whoever owns the listener must change the list and refresh
 * it.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;

import java.util.List;
import java.util.Map;

/**
 * 黑名单列表：头像、昵称、年龄性别、城市，以及"移出黑名单"按钮。
 * 按钮把该用户的云信账号 Code 交给监听（拉黑时用的也是 Code）。
 */
public class PullBlackAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> list;
    /**
     * Null until set, and checked on every tap.
     */
    private onItemDeleteListener mOnItemDeleteListener;

    public PullBlackAdapter(Context context, List<Map<String, Object>> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Views are cached in a ViewHolder so findViewById runs once per recycled row.
            convertView = LayoutInflater.from(context).inflate(R.layout.fans_view, parent, false);
            viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.ivCircleImageView);
            viewHolder.fans_name = (TextView) convertView.findViewById(R.id.fans_name);
            viewHolder.fans_nianlin = (TextView) convertView.findViewById(R.id.fans_nianlin);
            viewHolder.fans_city = (TextView) convertView.findViewById(R.id.fans_city);
            viewHolder.fans_gz = (TextView) convertView.findViewById(R.id.fans_gz);
            viewHolder.rl_iv = (ImageView) convertView.findViewById(R.id.rl_iv);
            viewHolder.rl_sex = (RelativeLayout) convertView.findViewById(R.id.rl_sex);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Map<String, Object> map = list.get(position);
        viewHolder.fans_name.setText(map.get("UserName").toString());
        viewHolder.fans_city.setText(map.get("City").toString());
        // Age "0" hides the age view. The else branch makes it visible again because the view may
        // come from a row that hid it.
        if (map.get("Age").toString().equals("0")) {
            viewHolder.fans_nianlin.setVisibility(View.GONE);
        } else {
            viewHolder.fans_nianlin.setVisibility(View.VISIBLE);
            viewHolder.fans_nianlin.setText(map.get("Age").toString());
        }
        // Sex "0" selects the male badge, icon and default avatar; any other value selects the
        // female ones.
        if (map.get("Sex").toString().equals("0")) {//男
            viewHolder.rl_sex.setBackgroundResource(R.drawable.ck_selector12);
            viewHolder.rl_iv.setImageResource(R.drawable.nanooo);
            viewHolder.ivHead.setBackgroundResource(R.drawable.nantouxiang);
        } else {
            viewHolder.rl_sex.setBackgroundResource(R.drawable.ck_selector11);
            viewHolder.rl_iv.setImageResource(R.drawable.nvooo);
            viewHolder.ivHead.setBackgroundResource(R.drawable.nvtouxiang);
        }
        // The default avatar is set as a background, so it stays behind the image that Glide loads
        // from imgHead2 plus HeadImg.
        Glide.with(context).load(MyApplication.imgHead2 + map.get("HeadImg").toString()).into(viewHolder.ivHead);

        viewHolder.fans_gz.setText("移出黑名单");
        // The one-argument setTextSize uses scaled pixels, so the longer label is drawn at 12sp.
        viewHolder.fans_gz.setTextSize(12);
        // A new listener is set on each bind and captures this row's map. A recycled button
        // therefore always reports the row it currently shows.
        viewHolder.fans_gz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemDeleteListener != null) {
                    mOnItemDeleteListener.onDeleteClick(map.get("Code").toString());
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView fans_name;
        TextView fans_nianlin;
        TextView fans_city;
        TextView fans_gz;
        ImageView ivHead;
        ImageView rl_iv;
        RelativeLayout rl_sex;
    }

    //自定义接口
    public interface onItemDeleteListener {
        /**
         * Receives the Code value of the tapped row.
         */
        void onDeleteClick(String id);
    }

    //回调移出黑名单
    public void setOnItemDeleteClickListener(onItemDeleteListener mOnItemDeleteListener) {
        this.mOnItemDeleteListener = mOnItemDeleteListener;
    }
}
