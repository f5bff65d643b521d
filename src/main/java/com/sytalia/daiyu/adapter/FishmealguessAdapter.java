/*
 * Binds guessing-round records into rows of the fishmealguess_view layout, each record a map with
 * Title, Item1, Item2, WinItem, GetFishMeal and Percentage. WinItem chooses the row state: "0"
 * shows the waiting text with no percentages, "1" marks the left item as winner and "2" the right
 * one. For a decided round, Percentage is the winner's share as a fraction, and both sides'
 * percentages are derived from it. The background of rl_ba is kept at inflate time so undecided
 * rows can restore it after a recycled view showed a win background.
 */
package com.sytalia.daiyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.util.CircleImageView;
import com.sytalia.daiyu.util.Utils;

import java.util.List;
import java.util.Map;

public class FishmealguessAdapter extends BaseAdapter {
    /**
     * Reassigned to the current row's holder on every getView call.
     */
    private ViewHolder viewHolder = null;
    private Context context;
    private List<Map<String, Object>> list;
    private String strData;

    public FishmealguessAdapter(Context context, List<Map<String, Object>> list) {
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
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.fishmealguess_view, parent, false);
            viewHolder.titles = (TextView) convertView.findViewById(R.id.titles);
            viewHolder.lefttv = (TextView) convertView.findViewById(R.id.lefttv);
            viewHolder.righttv = (TextView) convertView.findViewById(R.id.righttv);
            viewHolder.item1 = (TextView) convertView.findViewById(R.id.item1);
            viewHolder.item2 = (TextView) convertView.findViewById(R.id.item2);
            viewHolder.hd_tv = (TextView) convertView.findViewById(R.id.hd_tv);
            viewHolder.leftiv = (ImageView) convertView.findViewById(R.id.leftiv);
            viewHolder.rightiv = (ImageView) convertView.findViewById(R.id.rightiv);
            viewHolder.rl_ba = (RelativeLayout) convertView.findViewById(R.id.rl_ba);
            viewHolder.ll_fish = (LinearLayout) convertView.findViewById(R.id.ll_fish);
            // Keeps the layout's own background so rows without a result can put it back after a
            // recycled row had leftwin or rightwin set.
            viewHolder.rl_baDefault = viewHolder.rl_ba.getBackground();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.titles.setText(list.get(position).get("Title").toString());
        viewHolder.item1.setText(list.get(position).get("Item1").toString());
        viewHolder.item2.setText(list.get(position).get("Item2").toString());
        // A null or empty WinItem counts as not yet drawn and goes to the else branch, which
        // clears the percentages, background and icons.
        if (list.get(position).get("WinItem") != null && !list.get(position).get("WinItem").toString().equals("")) {
            // The "0" branch resets the percentages, background and icons a recycled row may
            // still show.
            if (list.get(position).get("WinItem").toString().equals("0")) {
                viewHolder.hd_tv.setText("等待开奖");
                viewHolder.lefttv.setText("");
                viewHolder.righttv.setText("");
                viewHolder.rightiv.setVisibility(View.INVISIBLE);
                viewHolder.leftiv.setVisibility(View.INVISIBLE);
                viewHolder.rl_ba.setBackgroundDrawable(viewHolder.rl_baDefault);
            } else if (list.get(position).get("WinItem").toString().equals("1")) {//左边赢啦
                viewHolder.rl_ba.setBackgroundResource(R.drawable.leftwin);
                viewHolder.leftiv.setVisibility(View.VISIBLE);
                viewHolder.rightiv.setVisibility(View.INVISIBLE);


                // A GetFishMeal of "0" shows the no-winnings text; any other value is inserted as
                // the amount won.
                if (list.get(position).get("GetFishMeal").toString().equals("0")) {
                    viewHolder.hd_tv.setText("本次竞猜您没有赢得鱼粉");
                } else {

                    viewHolder.hd_tv.setText("本次竞猜您赢得" + list.get(position).get("GetFishMeal").toString() + "鱼粉");
                }


                // Percentage "0.625" gives d * 100 = 62.5 for the winner and d2 = 100 - 62.5 =
                // 37.5 for the other side, each passed through Utils.getTwoDecimal. A non-numeric
                // value throws NumberFormatException.
                String pen = list.get(position).get("Percentage").toString();
                double d = Double.parseDouble(pen);
                double d2 = 100 - d * 100;
                String left = Utils.getTwoDecimal(d * 100);
                viewHolder.lefttv.setText(left + "%(胜出)");
                String right = Utils.getTwoDecimal(d2);

                viewHolder.righttv.setText(right + "%");

            } else if (list.get(position).get("WinItem").toString().equals("2")) {//右边赢啦
                viewHolder.rl_ba.setBackgroundResource(R.drawable.rightwin);
                viewHolder.rightiv.setVisibility(View.VISIBLE);
                viewHolder.leftiv.setVisibility(View.INVISIBLE);

                if (list.get(position).get("GetFishMeal").toString().equals("0")) {
                    viewHolder.hd_tv.setText("本次竞猜您没有赢得鱼粉");
                } else {

                    viewHolder.hd_tv.setText("本次竞猜您赢得" + list.get(position).get("GetFishMeal").toString() + "鱼粉");
                }

                // Same arithmetic as the left-win case, but the winner's share goes to righttv, so
                // here the variable left holds the right side's text.
                String pen = list.get(position).get("Percentage").toString();
                double d = Double.parseDouble(pen);
                double d2 = 100 - d * 100;
                String left = Utils.getTwoDecimal(d * 100);
                viewHolder.righttv.setText(left + "%(胜出)");
                String right = Utils.getTwoDecimal(d2);
                viewHolder.lefttv.setText(right + "%");
            }
        } else {
            viewHolder.hd_tv.setText("等待开奖");
            viewHolder.lefttv.setText("");
            viewHolder.righttv.setText("");
            viewHolder.rightiv.setVisibility(View.INVISIBLE);
            viewHolder.leftiv.setVisibility(View.INVISIBLE);
            viewHolder.rl_ba.setBackgroundDrawable(viewHolder.rl_baDefault);
        }


        return convertView;
    }

    /**
     * Cached row views plus rl_baDefault, the background drawable captured when the row was
     * inflated.
     */
    class ViewHolder {
        TextView titles;
        TextView lefttv;
        TextView righttv;
        TextView item1;
        TextView item2;
        ImageView leftiv;
        ImageView rightiv;
        RelativeLayout rl_ba;
        Drawable rl_baDefault;
        LinearLayout ll_fish;
        TextView hd_tv;
        CircleImageView ivCircleImageView;
    }

}
