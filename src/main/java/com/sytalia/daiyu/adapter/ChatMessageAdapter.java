package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.model.NotificationModel;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.util.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    List<String> accounts=new ArrayList<String>();
    private String code;
    private Context context;
    private LayoutInflater layoutInflater;
    private List<NotificationModel> listData;

    public ChatMessageAdapter(Context context, List<NotificationModel> listData, String code) {
        this.context = context;
        this.listData = listData;
        this.code = code;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return this.listData.size();
    }

    public Object getItem(int position) {
        return this.listData.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.layoutInflater.inflate(R.layout.chat_message_adapter_item, null);
            holder.tv_user = (TextView) convertView.findViewById(R.id.tv_user);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_wd = (TextView) convertView.findViewById(R.id.tv_wd);
            holder.tv_miao = (TextView) convertView.findViewById(R.id.tv_miao);
            holder.chat_rl = (RelativeLayout) convertView.findViewById(R.id.chat_rl);
            holder.iv_chat_message_head = (CircleImageView) convertView.findViewById(R.id.iv_chat_message_head);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_user.setText(this.listData.get(position).getTitleName());
        holder.tv_content.setText(this.listData.get(position).getContent());
        if(SP.getSessionId()!=null && !SP.getSessionId().equals("")){
            if (this.listData.get(position).getTitleId().equals(SP.getSessionId().toLowerCase())) {
                holder.chat_rl.setVisibility(View.GONE);
            } else {
                holder.chat_rl.setVisibility(View.VISIBLE);
            }
        }
        holder.iv_chat_message_head.setImageDrawable(null);
        if (this.listData.get(position).getTitleName() == null) {
            accounts.add(this.listData.get(position).getTitleId());
            String userName = Tools.getUserName(accounts);
            if (userName.equals("")) {
                if (this.listData.get(position).getTitleId() != null) {
                    if (this.listData.get(position).getTitleId().length() > 6) {
                        holder.tv_user.setText(this.listData.get(position).getTitleId().toString().substring(this.listData.get(position).getTitleId().toString().length() - 6));//未知用户
                    } else {//未知用户
                        holder.tv_user.setText(this.listData.get(position).getTitleId().toString());//未知用户
                    }
                }
            } else {
                holder.tv_user.setText(userName);
            }
            if (this.listData.get(position).getHeadImg() == null) {
                holder.iv_chat_message_head.setBackgroundResource(R.drawable.nvtouxiang);
            } else {
                if (this.listData.get(position).getHeadImg().contains("/")) {
                    Glide.with(context).load(MyApplication.imgHead2 + this.listData.get(position).getHeadImg()).into(holder.iv_chat_message_head);
                } else {
                    Bitmap head = BitmapFactory.decodeFile(MyApplication.imgHead2 + this.listData.get(position).getHeadImg());
                    if (head != null) {
                        holder.iv_chat_message_head.setImageBitmap(head);
                    } else {
                        holder.iv_chat_message_head.setBackgroundResource(R.drawable.nvtouxiang);
                    }
                }
            }
        } else if (this.listData.get(position).getTitleName().equals("活动通知")) {
            holder.iv_chat_message_head.setBackgroundResource(R.drawable.daiyu_01);
        } else if (this.listData.get(position).getTitleName().equals("订单通知")) {
            holder.iv_chat_message_head.setBackgroundResource(R.drawable.daiyu_01);
        } else if (this.listData.get(position).getTitleName().equals("系统消息")) {
            holder.iv_chat_message_head.setBackgroundResource(R.drawable.daiyu_01);
        } else if (this.listData.get(position).getTitleName().equals("订单推送")) {
            holder.iv_chat_message_head.setBackgroundResource(R.drawable.orderts);
        } else if (this.listData.get(position).getTitleName().equals("新用户推荐")) {
            holder.iv_chat_message_head.setBackgroundResource(R.drawable.gametj);
        } else {
            if (this.listData.get(position).getHeadImg() == null) {
                holder.iv_chat_message_head.setBackgroundResource(R.drawable.nvtouxiang);
            } else {
                if (this.listData.get(position).getHeadImg().contains("/")) {
                    Glide.with(context).load(MyApplication.imgHead2 + this.listData.get(position).getHeadImg()).into(holder.iv_chat_message_head);
                } else {
                    Bitmap head = BitmapFactory.decodeFile(MyApplication.imgHead2 + this.listData.get(position).getHeadImg());
                    if (head != null) {
                        holder.iv_chat_message_head.setImageBitmap(head);
                    } else {
                        holder.iv_chat_message_head.setBackgroundResource(R.drawable.nvtouxiang);
                    }
                }
            }
        }
        holder.tv_content.setText("" + this.listData.get(position).getContent());
        String time = null;
        String stamptodatecreateTime = Tools.stampToDateAll(Long.parseLong(this.listData.get(position).getCreateTime()));
        try {
            if (Tools.IsYesterday(stamptodatecreateTime)) {
                time = "昨天";
            } else if (Tools.IsToday(stamptodatecreateTime)) {
                time = Tools.stampToDate(Long.parseLong(this.listData.get(position).getCreateTime())) + "";
            } else if (Tools.IsLoseDay(stamptodatecreateTime)) {
                time = stamptodatecreateTime.substring(stamptodatecreateTime.length() - 5);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.tv_miao.setText(time);

        if (this.listData.get(position).getReadCount()!=null){
            String unreadCount=this.listData.get(position).getReadCount().toString();
            if (unreadCount.equals("0")||unreadCount.equals("null")){
                holder.tv_wd.setVisibility(View.GONE);
            }else{
                holder.tv_wd.setVisibility(View.VISIBLE);
            }
            holder.tv_wd.setText(unreadCount);
        }else{
            holder.tv_wd.setVisibility(View.GONE);
            holder.tv_wd.setText("-1");
        }

        return convertView;
    }

    public final class ViewHolder {
        public RelativeLayout chat_rl;
        public CircleImageView iv_chat_message_head;
        public TextView tv_content;
        public TextView tv_miao;
        public TextView tv_user;
        public TextView tv_wd;
    }
}
