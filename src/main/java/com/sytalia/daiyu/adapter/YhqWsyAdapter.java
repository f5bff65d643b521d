/*
 * Binds coupon records to list rows, where each record wraps its coupon details as a JSON string
 * under CouponList. getView parses that string with HttpUtil.getMapForJson on every bind. It shows
 * or hides a badge and an expiry notice from the record's New and Expiration flags. It then fills
 * the amount, condition, type label and color by Type, builds the game restriction from GameID,
 * GameNumber and DaiYuType, and formats the expiry from EndTime. Rows are recycled through a
 * ViewHolder in the view tag.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class YhqWsyAdapter extends BaseAdapter {
    /**
     * Each outer map must hold non-null CouponList, New and Expiration values. All other fields
     * come from the parsed CouponList map.
     */
    private List<Map<String, Object>> listData;
    private LayoutInflater layoutInflater;
    private Context context;

    public YhqWsyAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.listData = list;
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
        // The position doubles as the id, so ids only stay tied to a record while the list order
        // does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // 如果缓存convertView为空，则需要创建View
        if (convertView == null) {
            // Views are looked up only when a row is first inflated, then reused from the tag on
            // recycled rows.
            holder = new ViewHolder();
            // 根据自定义的Item布局加载布局
            convertView = layoutInflater.inflate(
                    R.layout.my_yhq_listview_item, null);
            // 拿到控件（ViewHolder的）数据
            holder.tv_quan_type = (TextView) convertView
                    .findViewById(R.id.tv_quan_type);
            holder.tv_quan_type_ = (TextView) convertView
                    .findViewById(R.id.tv_quan_type_);
            holder.tv_yhq_type = (TextView) convertView
                    .findViewById(R.id.tv_yhq_type);
            holder.tv_yhq_game = (TextView) convertView
                    .findViewById(R.id.tv_yhq_game);
            holder.tv_yhq_time3 = (TextView) convertView
                    .findViewById(R.id.tv_yhq_time3);
            holder.tv_yhq_time = (TextView) convertView
                    .findViewById(R.id.tv_yhq_time);
            holder.tv_icon = (TextView) convertView.findViewById(R.id.tv_icon);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            convertView.setTag(holder);
        } else {
            // This cast assumes every recycled view was inflated here and so carries a ViewHolder
            // tag.
            holder = (ViewHolder) convertView.getTag();
        }
        // The whole list is logged on each row bind, not just the current row.
        Log.i("vavasdadafaf", listData.toString());
        // 获取CouponList
        Map<String, Object> map_s = HttpUtil.getMapForJson(listData
                .get(position).get("CouponList").toString());
        // 获取是否新劵
        String New = listData.get(position).get("New").toString();
        // 获取是否到期
        String Expiration = listData.get(position).get("Expiration")
                .toString();
        // The flag is compared with the string "true", so a Boolean works through toString(),
        // while any other text hides the view. Both branches set visibility, so a recycled row
        // never keeps an earlier row's badge.
        if (New.equals("true")) {
            holder.iv.setVisibility(View.VISIBLE);
        } else {
            holder.iv.setVisibility(View.GONE);
        }
        // The expiry notice follows the same rule, shown only for the exact text "true".
        if (Expiration.equals("true")) {
            holder.tv_yhq_time3.setVisibility(View.VISIBLE);
        } else {
            holder.tv_yhq_time3.setVisibility(View.GONE);
        }
        // These keys must be in the parsed map; a missing one makes toString() throw
        // NullPointerException.
        String type = map_s.get("Type").toString();
        String SatisfyMoney = map_s.get("SatisfyMoney").toString();
        String ReductionMoney = map_s.get("ReductionMoney").toString();
        // Codes other than 0 to 4 leave the amount, condition and type label as they were on the
        // recycled row.
        if (type.equals("0")) {
            holder.tv_quan_type.setText("¥ " + ReductionMoney);
            holder.tv_quan_type_.setText("满" + SatisfyMoney + "减"
                    + ReductionMoney);
            holder.tv_yhq_type.setBackgroundColor(Color
                    .parseColor("#ff8c87"));
            holder.tv_yhq_type.setText("满减劵");
        } else if (type.equals("1")) {
            holder.tv_yhq_type.setText("免单劵");
            holder.tv_quan_type.setText("免单");
            holder.tv_yhq_type.setBackgroundColor(Color
                    .parseColor("#e41434"));
            // For type 1, SatisfyMoney and ReductionMoney bound the order amount, for example
            // orders from 50 to 200.
            holder.tv_quan_type_.setText("限" + SatisfyMoney + "至"
                    + ReductionMoney + "订单使用");
        } else if (type.equals("2")) {
            holder.tv_yhq_type.setText("体验劵");
            // Type 2 shows Money as its headline amount instead of ReductionMoney.
            holder.tv_quan_type.setText(map_s.get("Money").toString());
            holder.tv_quan_type_.setText("限" + SatisfyMoney + "至"
                    + ReductionMoney + "订单使用");
            holder.tv_yhq_type.setBackgroundColor(Color
                    .parseColor("#87c5ff"));
        } else if (type.equals("3")) {
            holder.tv_yhq_type.setText("满减劵");
            holder.tv_quan_type.setText("¥ " + ReductionMoney);
            // Money is the cap: SatisfyMoney 100, ReductionMoney 10 and Money 30 read as 10 off
            // each 100, at most 30.
            holder.tv_quan_type_.setText("每满" + SatisfyMoney + "减"
                    + ReductionMoney + "最高" + map_s.get("Money").toString());
            holder.tv_yhq_type.setBackgroundColor(Color
                    .parseColor("#ff8c87"));
        } else if (type.equals("4")) {
            holder.tv_yhq_type.setText("折扣劵");
            // The decimal is turned into tenths, keeping any fraction: 0.75 * 10 = 7.5, shown as "7.5折".
            String S_ReductionMoney = BigDecimal.valueOf(Double.parseDouble(map_s.get(
                    "ReductionMoney").toString())).movePointRight(1).stripTrailingZeros().toPlainString();

            // For example, 0.8 becomes 8 and shows "8折". A whole result such as 10 is printed as
            // "10" rather than 1E+1 because toPlainString is used.
            holder.tv_quan_type.setText(S_ReductionMoney + "折");
            holder.tv_quan_type_.setText("最高减" + map_s.get("Money").toString());

            holder.tv_yhq_type.setBackgroundColor(Color
                    .parseColor("#ffba87"));
        }
        // Read before the GameID check, so GameNumber must be present even when the coupon has no
        // game.
        String GameNumber = map_s.get("GameNumber").toString();

        if (map_s.get("GameID") != null) {
            String game_id = map_s.get("GameID").toString();
            // "0" shows no count; any other value, such as "3", is placed in parentheses after the
            // game name.
            if (GameNumber.equals("0")) {
                // When DaiYuType is present, its JsonUtil name is joined to the game name with a
                // hyphen.
                if (map_s.get("DaiYuType") != null) {
                    String daiyu_type = map_s.get("DaiYuType").toString();
                    holder.tv_yhq_game.setText("仅限"
                                    + JsonUtil.getGameListName(context, game_id)
                                            .toString()
                                    + "-"
                                    + JsonUtil.getGameListDaiyuType(context, daiyu_type)
                                            .toString() + "使用");
                } else {
                    holder.tv_yhq_game.setText("仅限"
                            + JsonUtil.getGameListName(context, game_id).toString());
                }

            } else {
                if (map_s.get("DaiYuType") != null) {
                    String daiyu_type = map_s.get("DaiYuType").toString();
                    holder.tv_yhq_game.setText("仅限"
                                    + JsonUtil.getGameListName(context, game_id)
                                            .toString()
                                    + "-"
                                    + JsonUtil.getGameListDaiyuType(context, daiyu_type)
                                            .toString() + "(" + GameNumber
                                    + "局或单位时长)使用");
                } else {

                    holder.tv_yhq_game.setText("仅限"
                            + JsonUtil.getGameListName(context, game_id).toString()
                            + "(" + GameNumber + "局或单位时长)使用");
                }

            }
        } else {
            // Clearing the text keeps a recycled row from showing the previous coupon's game.
            holder.tv_yhq_game.setText("");
        }
        // Keeps characters 6 through 18 for stampToDateYear. Shorter strings throw
        // StringIndexOutOfBoundsException.
        String EndTime = map_s.get("EndTime").toString();
        EndTime = EndTime.substring(6, 19);
        holder.tv_yhq_time.setText("有效期至："
                + JsonUtil.stampToDateYear(EndTime));

        return convertView;
    }

    // 制定一个缓存类，用来缓存这些数据，
    public final class ViewHolder {
        /**
         * Badge shown only when New is "true".
         */
        public ImageView iv;
        public TextView tv_icon;
        public TextView tv_yhq_type;
        public TextView tv_quan_type;
        public TextView tv_yhq_time;
        /**
         * Expiry notice shown only when Expiration is "true".
         */
        public TextView tv_yhq_time3;
        public TextView tv_quan_type_;
        public TextView tv_yhq_game;
    }
}
