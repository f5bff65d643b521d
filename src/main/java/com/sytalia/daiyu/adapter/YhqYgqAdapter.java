/*
 * Binds coupon records to list rows in one fixed style, each record wrapping its details as a JSON
 * string under CouponList. getView resets the row background, two text colors and the icon to the
 * same resources on every bind. It then parses CouponList and fills the amount, condition and type
 * label by Type. Last it builds the game restriction from GameID, GameNumber and DaiYuType and
 * formats EndTime. Unlike the other coupon adapters, no per-type background color is set on the
 * type label.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class YhqYgqAdapter extends BaseAdapter {
    /**
     * Each outer map needs a non-null CouponList; every displayed field comes from the map parsed
     * out of it.
     */
    private List<Map<String, Object>> listData;
    private LayoutInflater layoutInflater;
    private Context context;

    public YhqYgqAdapter(Context context, List<Map<String, Object>> list) {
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
        // The position is used as the id, so ids only stay tied to a record while the list order
        // does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // 如果缓存convertView为空，则需要创建View
        if (convertView == null) {
            // Views are looked up once on inflation and reused from the tag when a row is
            // recycled.
            holder = new ViewHolder();
            // 根据自定义的Item布局加载布局
            convertView = layoutInflater.inflate(
                    R.layout.my_yhq_listview_item2, null);
            holder.ll_head_mess = (RelativeLayout) convertView
                    .findViewById(R.id.ll_head_mess);
            holder.tv_quan_type = (TextView) convertView
                    .findViewById(R.id.tv_quan_type);
            holder.tv_quan_type_ = (TextView) convertView
                    .findViewById(R.id.tv_quan_type_);
            holder.tv_yhq_type = (TextView) convertView
                    .findViewById(R.id.tv_yhq_type);
            holder.tv_yhq_game = (TextView) convertView
                    .findViewById(R.id.tv_yhq_game);
            holder.tv_yhq_time = (TextView) convertView
                    .findViewById(R.id.tv_yhq_time);
            holder.tv_icon = (TextView) convertView.findViewById(R.id.tv_icon);
            holder.rele = (RelativeLayout) convertView.findViewById(R.id.rele);
            convertView.setTag(holder);
        } else {
            // The cast relies on every recycled view having been inflated here with a ViewHolder
            // tag.
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, so each row gets the same background and text colors whichever row it
        // was recycled from.
        holder.rele.setBackgroundResource(R.drawable.yhjysy);
        holder.tv_yhq_type.setTextColor(Color.parseColor("#ffffff"));
        holder.tv_quan_type_.setTextColor(Color.parseColor("#999999"));
        // 获取CouponList
        Map<String, Object> map_s = HttpUtil.getMapForJson(listData
                .get(position).get("CouponList").toString());
        // A missing Type, SatisfyMoney or ReductionMoney throws NullPointerException when
        // toString() is called.
        String type = map_s.get("Type").toString();
        String SatisfyMoney = map_s.get("SatisfyMoney").toString();
        String ReductionMoney = map_s.get("ReductionMoney").toString();
        // Codes other than 0 to 4 leave the amount, condition and type label from the recycled
        // row.
        if (type.equals("0")) {
            holder.tv_quan_type.setText("¥ " + ReductionMoney);
            holder.tv_quan_type_.setText("满" + SatisfyMoney + "减"
                    + ReductionMoney);
            holder.tv_yhq_type.setText("满减劵");

        } else if (type.equals("1")) {
            holder.tv_yhq_type.setText("免单劵");
            holder.tv_quan_type.setText("免单");
            // For type 1 the two values bound the order amount rather than acting as threshold and
            // discount.
            holder.tv_quan_type_
                    .setText("限" + SatisfyMoney + "至" + ReductionMoney
                            + " 订单使用");
        } else if (type.equals("2")) {
            holder.tv_yhq_type.setText("体验劵");
            // Type 2 shows Money as the headline amount.
            holder.tv_quan_type.setText(map_s.get("Money").toString());
            holder.tv_quan_type_
                    .setText("限" + SatisfyMoney + "至" + ReductionMoney
                            + " 订单使用");
        } else if (type.equals("3")) {
            holder.tv_yhq_type.setText("满减劵");
            holder.tv_quan_type.setText("¥ " + ReductionMoney);
            // SatisfyMoney 100, ReductionMoney 10 and Money 30 read as 10 off each 100, capped at
            // 30.
            holder.tv_quan_type_.setText("每满" + SatisfyMoney + "减"
                    + ReductionMoney + "最高" + map_s.get("Money").toString());
        } else if (type.equals("4")) {
            holder.tv_yhq_type.setText("折扣劵");
            // Shown as tenths, keeping any fraction: 0.95 * 10 = 9.5, shown as "9.5折".
            String S_ReductionMoney = BigDecimal.valueOf(Double.parseDouble(map_s.get(
                    "ReductionMoney").toString())).movePointRight(1).stripTrailingZeros().toPlainString();
            // toPlainString prints whole results plainly: 1.0 becomes 10, stripTrailingZeros makes
            // it 1E+1, and the text is still "10".
            holder.tv_quan_type.setText(S_ReductionMoney + "折");
            holder.tv_quan_type_.setText("最高减" + map_s.get("Money").toString());
        }
        // GameNumber must be present even without a game, since it is read before the GameID
        // check.
        String GameNumber = map_s.get("GameNumber").toString();
        if (map_s.get("GameID") != null) {
            String game_id = map_s.get("GameID").toString();
            // "0" omits the count; another value, such as "2", is shown in parentheses.
            if (GameNumber.equals("0")) {
                // When DaiYuType is present, its JsonUtil name is appended to the game name after
                // a hyphen.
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
            // Clears text a recycled row may still hold from a coupon with a game.
            holder.tv_yhq_game.setText("");
        }
        // Keeps the characters at indexes 6 through 18 for stampToDateYear. The value must be at
        // least 19 characters long.
        String EndTime = map_s.get("EndTime").toString();
        EndTime = EndTime.substring(6, 19);
        holder.tv_yhq_time.setText("有效期至："
                + JsonUtil.stampToDateYear(EndTime));
        // The same icon resource is applied to every row.
        holder.tv_icon.setBackgroundResource(R.drawable.yhj_ygq);
        return convertView;
    }

    // 制定一个缓存类，用来缓存这些数据，
    public final class ViewHolder {
        public TextView tv_yhq_type;
        public TextView tv_quan_type;
        public TextView tv_yhq_time;
        public TextView tv_quan_type_;
        public TextView tv_yhq_game;
        public RelativeLayout ll_head_mess;
        public TextView tv_icon;
        /**
         * Row container whose background getView sets on each bind.
         */
        public RelativeLayout rele;
    }
}
