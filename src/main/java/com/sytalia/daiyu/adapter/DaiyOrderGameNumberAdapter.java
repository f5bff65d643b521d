/*
 * Shows one row per game round, labelled with its 1-based round number. Three radio buttons have
 * backgrounds chosen from the round's IsSuccess value. Tapping the row's round image opens
 * DaiyuDialogActivity with that round's "Img" value as the "name" extra.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.order.activity.DaiyuDialogActivity;
import com.sytalia.daiyu.util.CircleImageView;

import java.util.List;
import java.util.Map;

public class DaiyOrderGameNumberAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> data;
    private LayoutInflater layoutInflater;

    public DaiyOrderGameNumberAdapter(Context context, List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A local holder, created with the view on first inflation and read back from the tag on
        // reuse.
        Zujian zujian = null;
        if (view == null) {
            zujian = new Zujian();
            view = layoutInflater.inflate(R.layout.adapter_daiyu_order_game_number_listview_item, null);
            // The holder field names do not follow the view ids: rb_sheng, rb_fu and rb_meida map
            // to tv_game_number_, tv_game_number_zt and tv_game_number_price.
            zujian.tv_game_number_ = (RadioButton) view.findViewById(R.id.rb_sheng);
            zujian.tv_game_number_zt = (RadioButton) view.findViewById(R.id.rb_fu);
            zujian.tv_game_number_price = (RadioButton) view.findViewById(R.id.rb_meida);
            zujian.tupian = (CircleImageView) view.findViewById(R.id.tupian);
            zujian.daiyuju = (TextView) view.findViewById(R.id.daiyuju);
            view.setTag(zujian);
        } else {
            zujian = (Zujian) view.getTag();
        }
        String isSuccess = data.get(position).get("IsSuccess").toString();
        // Position 0 is shown as "第1局", position 1 as "第2局", and so on.
        zujian.daiyuju.setText("第" + (position + 1) + "局");
        // For "0", "1" and "2", exactly one button gets the drawable without the "1" suffix (win,
        // lose or meida) and the other two get their "1" variants. Any other value sets nothing,
        // so a recycled row keeps the backgrounds of the row it last showed.
        if (isSuccess.equals("0")) {
            zujian.tv_game_number_.setBackgroundResource(R.drawable.win);
            zujian.tv_game_number_zt.setBackgroundResource(R.drawable.lose1);
            zujian.tv_game_number_price.setBackgroundResource(R.drawable.meida1);
        } else if (isSuccess.equals("1")) {
            zujian.tv_game_number_zt.setBackgroundResource(R.drawable.lose);
            zujian.tv_game_number_.setBackgroundResource(R.drawable.win1);
            zujian.tv_game_number_price.setBackgroundResource(R.drawable.meida1);
        } else if (isSuccess.equals("2")) {
            zujian.tv_game_number_price.setBackgroundResource(R.drawable.meida);
            zujian.tv_game_number_zt.setBackgroundResource(R.drawable.lose1);
            zujian.tv_game_number_.setBackgroundResource(R.drawable.win1);
        }


        // A fresh listener per bind captures this row's position, so the extra is read from data
        // at tap time.
        zujian.tupian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DaiyuDialogActivity.class);
                intent.putExtra("name", data.get(position).get("Img").toString());
                context.startActivity(intent);
            }
        });
        return view;
    }


    /**
     * Holds the three state buttons, the round label and the tappable image of one row.
     */
    public final class Zujian {
        public RadioButton tv_game_number_;
        public RadioButton tv_game_number_zt;
        public RadioButton tv_game_number_price;
        public TextView daiyuju;
        public CircleImageView tupian;
    }
}
