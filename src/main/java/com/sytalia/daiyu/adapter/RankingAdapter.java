/*
 * Renders a ranking list in which each row map supplies a HeadImg path, a Name and a Money value.
 * The num flag, fixed when the adapter is built, picks which of two score labels every row shows.
 * getView inflates ranking_view only for a new view and keeps its widgets in a ViewHolder tag. It
 * then shows a numbered badge for positions 3 through 9, hides the badge container at other
 * positions, and loads the avatar through Glide from MyApplication.imgHead2 joined with HeadImg.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.model.GameLevel;
import com.sytalia.daiyu.util.CircleImageView;

import java.util.List;
import java.util.Map;

public class RankingAdapter extends BaseAdapter {
    String strBtn="";
    List<String> parentList=null;
    private Context context;
    private LayoutInflater layoutInflater;
    private List<Map<String, Object>> listData;
    private GameLevel gameLevel=new GameLevel();
    private int num;

    /**
     * num stays fixed for the adapter's life: 1 selects the first score label and any other value
     * selects the second.
     */
    public RankingAdapter(Context context, List<Map<String, Object>> listdatas,int num) {
        this.context=context;
        listData=listdatas;
        this.num=num;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // listData must not be null, since its size is read directly.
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
        ViewHolder viewHolder = null;

        // Inflation and the six view lookups run only for a fresh view; a recycled view reuses the
        // holder found in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.ranking_view, null);
            viewHolder.iv_comment_me = (CircleImageView) convertView.findViewById(R.id.iv_chat_message_head3);
            viewHolder.tv_comment_me_user_name = (TextView) convertView.findViewById(R.id.tv_comment_me_user_name);
            viewHolder.chz = (TextView) convertView.findViewById(R.id.chz);
            viewHolder.tv_names = (TextView) convertView.findViewById(R.id.tv_names);
            viewHolder.imageView11 = (ImageView) convertView.findViewById(R.id.imageView11);
            viewHolder.rl_rank = (RelativeLayout) convertView.findViewById(R.id.rl_rank);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The badge container is made visible first so that the position test below alone decides
        // visibility; for example, a view that hid its badge at position 2 and is reused at
        // position 4 shows it again with the fiveas background.
        viewHolder.rl_rank.setVisibility(View.VISIBLE);
        // Positions are zero-based, so position 3 is the fourth row; rows 0 to 2 and rows from 10
        // on get no badge and fall through to the GONE branch.
        if(position==3){
            viewHolder.imageView11.setBackgroundResource(R.drawable.fouras);
        }else if(position==4){
            viewHolder.imageView11.setBackgroundResource(R.drawable.fiveas);
        }else if(position==5){
            viewHolder.imageView11.setBackgroundResource(R.drawable.sixas);
        }else if(position==6){
            viewHolder.imageView11.setBackgroundResource(R.drawable.severas);
        }else if(position==7){
            viewHolder.imageView11.setBackgroundResource(R.drawable.anteras);
        }else if(position==8){
            viewHolder.imageView11.setBackgroundResource(R.drawable.jiuas);
        }else if(position==9){
            viewHolder.imageView11.setBackgroundResource(R.drawable.shias);
        }else{
            viewHolder.rl_rank.setVisibility(View.GONE);
        }
        // HeadImg is appended to the shared imgHead2 prefix to form the load path; a row without
        // HeadImg throws on toString.
        String headImg=listData.get(position).get("HeadImg").toString();
        Glide.with(context).load(MyApplication.imgHead2+ headImg).into(viewHolder.iv_comment_me);
        String name = listData.get(position).get("Name").toString();
        viewHolder.tv_comment_me_user_name.setText(name);
        // Money is shown as its plain string form, with no number formatting.
        viewHolder.chz.setText(listData.get(position).get("Money").toString());
        // Only the exact value 1 selects the first label.
        if(num==1){
            viewHolder.tv_names.setText("财富值");
        }else{
            viewHolder.tv_names.setText("勤劳值");
        }

        return convertView;
    }

    /**
     * Holds the widgets that getView fills on each bind of a recycled view.
     */
    public final class ViewHolder {
        public CircleImageView iv_comment_me;
        public TextView tv_comment_me_user_name,chz,tv_names;
        public ImageView imageView11;
        public RelativeLayout rl_rank;
    }

}
