/*
 * Binds a list of row maps to act_newbornzone rows, showing name, age, level name, sex-based
 * styling, a Glide head image, a time and a recipient count. It also looks up each row's GameID in
 * listAllMup to fill in the game name and a price, with a unit chosen by level. Rows are recycled
 * through a Zujian holder stored in the view tag. Taps go to two callbacks: rl_bf sends the row's
 * Voice, the tapped view, Time and type to the audio listener, and comm_ll sends the row's ID to
 * the other. Each callback must be set before its view is tapped.
 */
package com.sytalia.daiyu.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewbornZoneAdapter extends BaseAdapter {
    private List<Map<String,Object>> data;
    /**
     * The row's Sex is appended on every getView call, recycled rows included, so this list grows
     * with scrolling and can hold repeats instead of one entry per row.
     */
    private List<String> listsex = new ArrayList<String>();;
    private List<String> listjson = new ArrayList<String>();
    /**
     * The constructor replaces this with the caller's game list. Each entry is read by ID,
     * GameName, and Hour or Multiple.
     */
    private List<Map<String,Object>> listAllMup = new ArrayList<Map<String,Object>>();
    private onItemDeleteListenerPer mOnItemDeleteListener1 ;
    private onItemDeleteListenerAudio mOnItemDeleteListener8;
    private LayoutInflater mInflater;
    private LayoutInflater layoutInflater;
    private String[] mVals = new String[] {};
    private Activity context;
    /**
     * Reassigned on each getView call to the holder of the row being bound.
     */
    Zujian zujian =null;
    /**
     * Takes an Activity because getView inflates through its layout inflater and Glide is bound to
     * it.
     */
    public NewbornZoneAdapter(Activity context, List<Map<String,Object>> data, List<Map<String,Object>> listAllMup) {
        super();
        this.context= context;
        this.data = data;
        this.listAllMup= listAllMup;
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            zujian =new Zujian();
            // Inflated with a null parent, so the layout params on the XML root are not applied.
            convertView = context.getLayoutInflater().inflate(R.layout.act_newbornzone,null);
            zujian.recomm_name = (TextView)convertView.findViewById(R.id.act_rename);
            zujian.recomm_sex =  (TextView)convertView.findViewById(R.id.recomm_sex);
            zujian.recomm_game = (TextView)convertView.findViewById(R.id.recomm_game);
            zujian.comm_ll = (LinearLayout) convertView.findViewById(R.id.comm_ll);
            zujian.rl_sex = (RelativeLayout)convertView.findViewById(R.id.rl_sex);
            zujian.rl_bf = (RelativeLayout)convertView.findViewById(R.id.rl_bf);
            zujian.recomm_price = (TextView)convertView.findViewById(R.id.recomm_price);
            zujian.tv_dw = (TextView)convertView.findViewById(R.id.tv_dw);
            zujian.tv_times = (TextView)convertView.findViewById(R.id.tv_times);
            zujian.recomm_jds = (TextView)convertView.findViewById(R.id.recomm_jds);
            zujian.tupian = (ImageView)convertView.findViewById(R.id.tupian);
            zujian.chang = (ImageView) convertView.findViewById(R.id.chang);
            zujian.rl_iv = (ImageView) convertView.findViewById(R.id.rl_iv);
            zujian.img_bf = (ImageView) convertView.findViewById(R.id.img_bf);
            zujian.imageView12 = (ImageView)convertView.findViewById(R.id.imageView12);
            convertView.setTag(zujian);
        }else{
            zujian = (Zujian) convertView.getTag();
        }
        // Each key read below must exist in the row's map, since calling toString on a missing
        // value throws.
        zujian.recomm_name.setText(data.get(position).get("UserName").toString());
        // Age "0" hides the age view. Both branches set visibility because the row may be
        // recycled.
        if(data.get(position).get("Age").toString().equals("0")){
            zujian.recomm_sex.setVisibility(View.GONE);
        }else {
            zujian.recomm_sex.setVisibility(View.VISIBLE);
            zujian.recomm_sex.setText(data.get(position).get("Age").toString());
        }

        zujian.tv_dw.setText(data.get(position).get("LevelName").toString());
        listsex.add(data.get(position).get("Sex").toString());
        if(data.get(position).get("Sex").toString().equals("0")){
            zujian.rl_sex.setBackgroundResource(R.drawable.ck_selector12);
            zujian.rl_iv.setImageResource(R.drawable.nanooo);
        }else {
            zujian.rl_sex.setBackgroundResource(R.drawable.ck_selector11);
            zujian.rl_iv.setImageResource(R.drawable.nvooo);

        }

        String strImg = data.get(position).get("HeadImg").toString();
        Glide.with(context).load(MyApplication.imgHead2+strImg).into(zujian.tupian);
        zujian.tv_times.setText(data.get(position).get("Time").toString());
        zujian.recomm_jds.setText("接单数:"+data.get(position).get("RecipientCount").toString());
        // Level "2" priced per hour or per game by the matched game's Hour flag. Level "3" priced
        // per half hour or per hour by its Multiple flag. Any other level leaves game and price
        // text empty.
        zujian.recomm_game.setText("");
        // Clearing both first matters for recycled rows, which would otherwise keep the game and
        // price of the row they showed before.
        zujian.recomm_price.setText("");
        if(data.get(position).get("Level").toString().equals("2")){
            // Level 2 skips matching when GameID is missing or empty. Level 3 skips matching
            // when GameID is missing.
            if(data.get(position).get("GameID") != null && ! data.get(position).get("GameID").equals("")){
                // The loop does not stop at a match, so if several catalog entries share the ID,
                // the last one sets the text. Example: Price "30" matching an entry whose Hour is
                // "true" gives "30" followed by the per-hour suffix, while Hour "false" gives the
                // per-game suffix.
                for(int i = 0;i<listAllMup.size();i++){
                    // Every catalog entry needs an ID, since toString is called on each one during
                    // the search.
                    if((data.get(position).get("GameID").toString().equals(listAllMup.get(i).get("ID").toString()))){
                        zujian.recomm_game.setText(listAllMup.get(i).get("GameName").toString());
                        if(listAllMup.get(i).get("Hour").toString().equals("true")){
                            zujian.recomm_price.setText(data.get(position).get("Price").toString()+"鱼干起/小时");
                        }else {
                            zujian.recomm_price.setText(data.get(position).get("Price").toString()+"鱼干起/局");
                        }

                    }

                }
            }
        }else if(data.get(position).get("Level").toString().equals("3") && data.get(position).get("GameID") != null){
            for(int i = 0;i<listAllMup.size();i++){
                if((data.get(position).get("GameID").toString().equals(listAllMup.get(i).get("ID").toString()))){
                    zujian.recomm_game.setText(listAllMup.get(i).get("GameName").toString());
                    // Multiple "1" selects the half-hour unit, and any other value, such as "2",
                    // selects the hourly unit.
                    if(listAllMup.get(i).get("Multiple").toString().equals("1")){
                        zujian.recomm_price.setText(data.get(position).get("Price").toString()+"鱼干/半小时");
                    }else {
                        zujian.recomm_price.setText(data.get(position).get("Price").toString()+"鱼干/小时");
                    }
                }

            }
        }
        String sttype = data.get(position).get("Level").toString();
        // Rebound on each call so the callback sees this position. The row map must hold Voice,
        // Time and a lowercase type key.
        zujian.rl_bf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemDeleteListener8.onDeleteClick6((data.get(position).get("Voice").toString() ),v,data.get(position).get("Time").toString(),data.get(position).get("type").toString());

            }


        });
        // Reports the row's ID string to the listener set through setOnItemDeleteClickListener1.
        zujian.comm_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemDeleteListener1.onDeleteClick1(data.get(position).get("ID").toString());
            }
        });
        return convertView;

    }
    /**
     * Holds the row's child views so a recycled row skips the findViewById lookups.
     */
    public final class Zujian{
        private RelativeLayout rl_bf,rl_sex;
        private TextView recomm_sex;
        public TextView recomm_name,recomm_game,tv_dw,recomm_price,tv_times,recomm_jds;
        private LinearLayout comm_ll;
        public ImageView img_bf,rl_iv,tupian,imageView12,chang;
    }
    public interface onItemDeleteListenerAudio{
        void onDeleteClick6(String imgurl,View v,String length, String type);
    }
    /**
     * Stores the callback used by rl_bf taps.
     */
    public void setOnItemDeleteClickListener9(onItemDeleteListenerAudio mOnItemDeleteListener8){
        this.mOnItemDeleteListener8 = mOnItemDeleteListener8;
    }
    public interface onItemDeleteListenerPer{
        void onDeleteClick1(String ID);
    }
    public void setOnItemDeleteClickListener1( onItemDeleteListenerPer mOnItemDeleteListener1) {
        this.mOnItemDeleteListener1 = mOnItemDeleteListener1 ;
    }

}
