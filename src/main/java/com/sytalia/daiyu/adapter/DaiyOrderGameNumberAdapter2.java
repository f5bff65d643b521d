/*
 * Shows one completion row per item, with a duration field and a "完成情况" label. The same
 * constructor GameID and size drive the duration field on every row. The item's IsSuccess value
 * picks the button backgrounds. Tapping the image button opens DaiyuDialogActivity with the item's
 * "Img" value as the "name" extra.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.order.activity.DaiyuDialogActivity;

import java.util.List;
import java.util.Map;

public class DaiyOrderGameNumberAdapter2 extends BaseAdapter {

    private Context context;
    private List<Map<String,Object>> data;
    private LayoutInflater layoutInflater;
    /**
     * Compared with equals on every bind, so it must be non-null.
     */
    private String GameID;
    /**
     * Shown in the duration field of every row, either as is or halved depending on GameID.
     */
    private int size;

    public DaiyOrderGameNumberAdapter2(Context context, List<Map<String,Object>> data,String gameID,int size) {
        this.context = context;
        this.data = data;
        this.GameID = gameID;
        this.size = size;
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
        Zujian zujian = null;
        if (view == null){
            zujian = new Zujian();
            view = layoutInflater.inflate(R.layout.adapter_daiyu_order_game_number_listview_item2, null);
            zujian.tv_game_number_ = (RadioButton) view.findViewById(R.id.rb_sheng);
            zujian.tv_game_number_price = (RadioButton) view.findViewById(R.id.rb_meida);
            zujian.tupian = (RadioButton) view.findViewById(R.id.tupian);
            zujian.daiyuju = (TextView) view.findViewById(R.id.daiyuju);
            zujian.et_time = (EditText) view.findViewById(R.id.et_time);
            view.setTag(zujian);
        }else {
            zujian = (Zujian)view.getTag();
        }

        // Example: size 5 shows "5" for GameID "1" or "3", and "2.5" otherwise. Halving is done in
        // double arithmetic, so size 4 shows "2.0", not "2".
        if (GameID.equals("1") || GameID.equals("3")){
            zujian.et_time.setText(size+"");
        }else {
            double v = size;
            double i = v/2.0;
            zujian.et_time.setText(i+"");
        }
       String isSuccess = data.get(position).get("IsSuccess").toString();
        zujian.daiyuju.setText("完成情况");
        // State "0" sets the first button to gamehour with white text and resets the price button.
        // State "1" only resets the price button. State "2" marks the price button with meida and
        // sets the first to wgamehour.
        if(isSuccess.equals("0")){
            zujian.tv_game_number_.setBackgroundResource(R.drawable.gamehour);
            zujian.tv_game_number_price.setBackgroundResource(R.drawable.meida1);
            zujian.tv_game_number_.setTextColor(context.getResources().getColor(R.color.color_white));
        }else if(isSuccess.equals("1")){
            zujian.tv_game_number_price.setBackgroundResource(R.drawable.meida1);
        }else if(isSuccess.equals("2")){
            zujian.tv_game_number_price.setBackgroundResource(R.drawable.meida);
            zujian.tv_game_number_.setBackgroundResource(R.drawable.wgamehour);
        }


        // Here tupian is a RadioButton rather than an image view. Its click starts the dialog
        // activity with the item's Img value read at tap time.
        zujian.tupian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, DaiyuDialogActivity.class);
                intent.putExtra("name",data.get(position).get("Img").toString());
                context.startActivity(intent);
            }
        });

        return view;
    }



    /**
     * Holds the two state buttons, the label, the image button and the duration field of one row.
     */
    public final class Zujian{
        public RadioButton tv_game_number_;
        public RadioButton tv_game_number_price;
        public TextView daiyuju;
        public RadioButton tupian;
        public EditText  et_time;
    }
}
