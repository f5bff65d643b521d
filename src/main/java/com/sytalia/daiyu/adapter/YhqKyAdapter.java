/*
 * Binds a list of coupon maps to the rows of a dialog list. Each row shows an amount, a condition
 * line, a type label with a background color, a game restriction and an expiry date. getView reads
 * each map directly by key and picks the texts by the Type code "0" to "4". It then builds the
 * game line from GameID, GameNumber and DaiYuType through JsonUtil lookups, and last formats
 * EndTime. Rows are recycled through a ViewHolder kept in the view's tag, so each bind must
 * overwrite every field it relies on.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.http.JsonUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class YhqKyAdapter extends BaseAdapter {
    /**
     * One map per coupon, held by reference as passed in. getView calls toString() on these
     * values, so they must be non-null: Type, SatisfyMoney, ReductionMoney, GameNumber and
     * EndTime, plus Money for types 2 to 4.
     */
    private List<Map<String, Object>> listData;
    private LayoutInflater layoutInflater;
    /**
     * Kept for the JsonUtil lookups that turn GameID and DaiYuType into display names.
     */
    private Context context;

    public YhqKyAdapter(Context context, List<Map<String, Object>> list) {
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
        // The position doubles as the id, so ids only stay tied to a coupon while the list order
        // does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // 如果缓存convertView为空，则需要创建View
        if (convertView == null) {
            // A new row looks up its views once and stores them in the tag, so recycled rows skip
            // findViewById.
            holder = new ViewHolder();
            // 根据自定义的Item布局加载布局
            convertView = layoutInflater.inflate(
                    R.layout.my_yhq_dialog_listview_item, null);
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
            convertView.setTag(holder);
        } else {
            // This cast assumes every recycled view came from this adapter's inflate call and so
            // carries a ViewHolder tag.
            holder = (ViewHolder) convertView.getTag();
        }
        // A missing key throws NullPointerException here, before any text is set on the row.
        String type = listData.get(position).get("Type").toString();
        String SatisfyMoney = listData.get(position).get("SatisfyMoney")
                .toString();
        String ReductionMoney = listData.get(position).get("ReductionMoney")
                .toString();
        // Types are matched as strings, so a value whose toString() is "0.0" would not match "0".
        // Codes other than 0 to 4 set none of the three fields, so the row keeps the texts and
        // color it held before.
        if (type.equals("0")) {
            holder.tv_quan_type.setText("¥ " + ReductionMoney);
            holder.tv_quan_type_.setText("满" + SatisfyMoney + "减"
                    + ReductionMoney);
            holder.tv_yhq_type.setBackgroundColor(Color
                    .parseColor("#ff8c87"));
            holder.tv_yhq_type.setText("满减劵");
        } else if (type.equals("1")) {
            holder.tv_quan_type.setText("免单");

            holder.tv_yhq_type.setBackgroundColor(Color
                    .parseColor("#e41434"));

            // For type 1 the two money values act as the lower and upper bounds of the order
            // amount, not as a threshold and a discount.
            holder.tv_quan_type_.setText("限  ¥" + SatisfyMoney + " 至  ¥"
                    + ReductionMoney + " 订单使用");
            holder.tv_yhq_type.setText("免单劵");
        } else if (type.equals("2")) {
            holder.tv_yhq_type.setText("体验劵");
            // Type 2 shows the Money field as its headline amount instead of ReductionMoney.
            holder.tv_quan_type.setText(listData.get(position).get("Money")
                    .toString());
            holder.tv_quan_type_.setText("限  ¥" + SatisfyMoney + " 至  ¥"
                    + ReductionMoney + " 订单使用");
            holder.tv_yhq_type.setBackgroundColor(Color
                    .parseColor("#87c5ff"));
        } else if (type.equals("3")) {
            holder.tv_yhq_type.setText("满减劵");
            holder.tv_quan_type.setText(ReductionMoney);
            // Type 3 repeats per threshold, with Money as the cap: SatisfyMoney 100,
            // ReductionMoney 10 and Money 30 read as ¥10 off each ¥100, at most ¥30.
            holder.tv_quan_type_.setText("每满  ¥" + SatisfyMoney + "减  ¥"
                    + ReductionMoney + "最高¥"
                    + listData.get(position).get("Money").toString());
            holder.tv_yhq_type.setBackgroundColor(Color
                    .parseColor("#ff8c87"));
        } else if (type.equals("4")) {
            holder.tv_yhq_type.setText("折扣劵");
            // ReductionMoney is a fraction, shown as tenths keeping any fraction: 0.85 * 10 = 8.5,
            // shown as "8.5折".
            String S_ReductionMoney = BigDecimal.valueOf(Double.parseDouble(listData.get(position)
                    .get("ReductionMoney").toString())).movePointRight(1).stripTrailingZeros().toPlainString();
            // toPlainString keeps whole results out of exponent form: 1.0 becomes 10,
            // stripTrailingZeros makes that 1E+1, and it still prints "10". A non-numeric value
            // throws NumberFormatException.
            holder.tv_quan_type.setText(S_ReductionMoney + "折");
            holder.tv_quan_type_.setText("最高减"
                    + listData.get(position).get("Money").toString());
            holder.tv_yhq_type.setBackgroundColor(Color
                    .parseColor("#ffba87"));
        }
        // This first game line only lasts when GameID is null, in which case it clears any text
        // left from a recycled row. When GameID is present, the block below overwrites it.
        if (listData.get(position).get("GameID") != null) {
            String game_id = listData.get(position).get("GameID").toString();
            holder.tv_yhq_game.setText("仅限"
                    + JsonUtil.getGameListName(context, game_id)
                            .toString());
        } else {
            holder.tv_yhq_game.setText("");
        }

        // GameNumber is read before the GameID check, so it must be present even for coupons with
        // no game.
        String GameNumber = listData.get(position).get("GameNumber").toString();
        if (listData.get(position).get("GameID") != null) {
            String game_id = listData.get(position).get("GameID").toString();
            // With GameNumber "0" no count is shown; any other value, such as "3", is put in
            // parentheses after the game name.
            if (GameNumber.equals("0")) {
                // DaiYuType, when present, is mapped to a name by JsonUtil and joined to the game
                // name with a hyphen.
                if (listData.get(position).get("DaiYuType") != null) {
                    String daiyu_type = listData.get(position).get("DaiYuType")
                            .toString();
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
                if (listData.get(position).get("DaiYuType") != null) {
                    String daiyu_type = listData.get(position).get("DaiYuType")
                            .toString();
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
        }
        // Keeps the 13 characters at indexes 6 through 18 and passes them to stampToDateYear. The
        // string must be at least 19 characters long, or substring throws
        // StringIndexOutOfBoundsException.
        String EndTime = listData.get(position).get("EndTime").toString();
        EndTime = EndTime.substring(6, 19);
        holder.tv_yhq_time.setText("有效期至："
                + JsonUtil.stampToDateYear(EndTime));

        return convertView;
    }

    // 制定一个缓存类，用来缓存这些数据，
    public final class ViewHolder {
        /**
         * The holder fields are filled once when a row is inflated and are only read on later
         * binds.
         */
        public TextView tv_yhq_type;
        public TextView tv_quan_type;
        public TextView tv_yhq_time;
        public TextView tv_quan_type_;
        public TextView tv_yhq_game;
    }
}
