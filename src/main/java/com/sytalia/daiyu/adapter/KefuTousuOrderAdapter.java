/*
 * Lists completed orders so the user can file a complaint about one. Each row shows the user's
 * name and head image. It also shows the game name, task, game count and publish time, all taken
 * from the order stored as JSON text under "Order". Tapping the complaint text opens a
 * confirmation dialog. On confirmation, it starts the complaint screen with the order number and
 * ID as extras.
 */
package com.sytalia.daiyu.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.dialog.CommomDialog;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.my.activity.TousuDaiyuOrderActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.util.CircleImageView;

import java.util.List;
import java.util.Map;

public class KefuTousuOrderAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    private List<Map<String, Object>> listData;

    public KefuTousuOrderAdapter(Context context, List<Map<String, Object>> listData) {
        this.context = context;
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.kefu_tousu_order_listview_item, null);
            holder.image = (CircleImageView) convertView.findViewById(R.id.iv_order);
            holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
            holder.tv_order_pay = (TextView) convertView.findViewById(R.id.tv_order_pay);
            holder.tv_tousu = (TextView) convertView.findViewById(R.id.tv_tousu);
            holder.tv_order_task = (TextView) convertView.findViewById(R.id.tv_order_task);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The status text is the same fixed string for every row.
        holder.tv_order_pay.setText("已完成");
        holder.tv_user_name.setText(listData.get(position).get("Name").toString());
        // "Order" holds one JSON object as text. Bracketing it makes a one-element array for
        // getListForJson, and only the first entry is read.
        String jsonNew = "[" + listData.get(position).get("Order").toString() + "]";
        List<Map<String, Object>> listNew = HttpUtil.getListForJson(jsonNew);
        if (!listNew.isEmpty() && listNew.size() > 0) {
            String orderid = listNew.get(0).get("ID").toString();
            String OrderNumber = listNew.get(0).get("OrderNumber").toString();
            setListenr(holder, OrderNumber, orderid);
            String gameNum = " | " + listNew.get(0).get("GameNumber").toString() + " 局";
            String gameId = listNew.get(0).get("GameID").toString();
            // GameID must parse as an int. For example, GameID "2", Task "T" and GameNumber "5"
            // give the name JsonUtil.getGameName returns for 2, followed by " | T | 5 局".
            holder.tv_order_task.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listNew.get(0).get("Task").toString() + gameNum);
            // Characters 6 to 18 of PublisherTime form the 13-character string handed to
            // stampToDate. A shorter value throws StringIndexOutOfBoundsException.
            String time = listNew.get(0).get("PublisherTime").toString().substring(6, 19);
            holder.tv_order_time.setText(JsonUtil.stampToDate(time));
        }
        String img = listData.get(position).get("HeadImg").toString();
        // Glide loads the image from MyApplication.imgHead2 joined with the row's HeadImg value.
        Glide.with(context).load(MyApplication.imgHead2 + img).into(holder.image);// 加载网络图
        return convertView;
    }

    /**
     * Called on each bind that has an order entry. This replaces the click listener with one
     * holding this row's order number and ID, rather than those of the row the view showed before.
     */
    private void setListenr(final ViewHolder holder, final String OrderNumber, final String orderid) {
        holder.tv_tousu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommomDialog(context, R.style.dialog, "您确定投诉带鱼吗？", new CommomDialog.OnCloseListener() {

                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            // An empty or null ID or order number shows a toast instead of opening
                            // the complaint screen.
                            if (orderid == null || orderid.equals("") || OrderNumber.equals("") || OrderNumber == null) {
                                ToastMessage.show(context, "暂时无法投诉");
                            } else {
                                // The extras use the keys "OrderNumber" and "orderId", so the
                                // receiving screen must read them with exactly this case.
                                Intent intent = new Intent(context, TousuDaiyuOrderActivity.class);
                                intent.putExtra("OrderNumber", OrderNumber);
                                intent.putExtra("orderId", orderid);
                                context.startActivity(intent);
                                dialog.dismiss();
                            }
                        }
                    }
                }).setTitle("提示").show();
            }
        });
    }

    public final class ViewHolder {
        public CircleImageView image;
        public TextView tv_user_name;
        public TextView tv_order_time;
        public TextView tv_order_pay;
        public TextView tv_tousu;
        public TextView tv_order_task;
    }
}
