/*
 * Binds user records into rows of the fans_view2 layout, showing name, city, age, sex and avatar,
 * plus a follow button whose text follows Both_Status. It makes no network calls: tapping the
 * avatar opens DaiyuPjActivity2 with the row's ID as pjUserID, and tapping the follow button hands
 * the ID to the listener set through setOnItemDeleteClickListener. The button is hidden on the row
 * whose ID equals the user ID stored in SP.
 */
package com.sytalia.daiyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.my.activity.DaiyuPjActivity2;
import com.sytalia.daiyu.util.CircleImageView;

import java.util.List;
import java.util.Map;

public class GiveAdapter extends BaseAdapter {
    private ViewHolder viewHolder = null;
    private Context context;
    private List<Map<String, Object>> list;
    private String strData;
    /**
     * Null until setOnItemDeleteClickListener is called; the follow button's click handler uses it
     * without a null check.
     */
    private onItemDeleteListener mOnItemDeleteListener;

    public GiveAdapter(Context context, List<Map<String, Object>> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Fresh views are inflated and their children cached in a tagged ViewHolder; recycled
        // views reuse it, so each text and visibility below is reset on every bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.fans_view2, parent, false);
            viewHolder.ivCircleImageView = (CircleImageView) convertView.findViewById(R.id.ivCircleImageView);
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

        viewHolder.fans_name.setText(list.get(position).get("UserName").toString());
        viewHolder.fans_city.setText(list.get(position).get("City").toString());

        if (list.get(position).get("Age").toString().equals("0")) {
            viewHolder.fans_nianlin.setVisibility(View.GONE);
        } else {
            viewHolder.fans_nianlin.setVisibility(View.VISIBLE);
            viewHolder.fans_nianlin.setText(list.get(position).get("Age").toString());
        }

        if (list.get(position).get("Sex").toString().equals("0")) {//男
            viewHolder.rl_sex.setBackgroundResource(R.drawable.ck_selector12);
            viewHolder.rl_iv.setImageResource(R.drawable.nanooo);
            viewHolder.ivCircleImageView.setBackgroundResource(R.drawable.nantouxiang);
        } else {
            viewHolder.rl_sex.setBackgroundResource(R.drawable.ck_selector11);
            viewHolder.rl_iv.setImageResource(R.drawable.nvooo);
            viewHolder.ivCircleImageView.setBackgroundResource(R.drawable.nvtouxiang);
        }
        // Hides the follow button on the current user's own row; the else branch shows it again
        // for recycled views.
        if (list.get(position).get("ID").toString().equals(SP.getUserId())) {
            viewHolder.fans_gz.setVisibility(View.GONE);
        } else {
            viewHolder.fans_gz.setVisibility(View.VISIBLE);
        }
        // Both_Status "true" shows the unfollow text and anything else the follow text; the
        // listener gets the same ID either way and must pick the action itself.
        if (list.get(position).get("Both_Status").toString().equals("true")) {
            viewHolder.fans_gz.setText("取消关注");
        } else {
            viewHolder.fans_gz.setText("关注");
        }

        String imgurl = list.get(position).get("HeadImg").toString();
        Glide.with(context).load(MyApplication.imgHead2 + imgurl).into(viewHolder.ivCircleImageView);

        // The click listener captures position, so pjUserID is the ID of the row last bound to
        // this view.
        viewHolder.ivCircleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DaiyuPjActivity2.class);
                intent.putExtra("pjUserID", list.get(position).get("ID").toString());
                context.startActivity(intent);
            }
        });
        viewHolder.fans_gz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemDeleteListener.onDeleteClick(list.get(position).get("ID").toString());
            }
        });


        return convertView;
    }

    class ViewHolder {
        TextView fans_name;
        TextView fans_nianlin;
        TextView fans_city;
        TextView fans_gz;
        CircleImageView ivCircleImageView;
        ImageView rl_iv;
        RelativeLayout rl_sex;
    }


    //自定义接口
    public interface onItemDeleteListener {
        /**
         * Receives the ID of the row whose follow button was tapped, in both the follow and the
         * unfollow state.
         */
        void onDeleteClick(String id);
    }

    //回调删除
    public void setOnItemDeleteClickListener(onItemDeleteListener mOnItemDeleteListener) {
        // Must be called before any follow button is tapped.
        this.mOnItemDeleteListener = mOnItemDeleteListener;
    }
}
