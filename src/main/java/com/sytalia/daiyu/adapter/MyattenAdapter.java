/*
 * Binds a list of maps, one per followed user, to rows of the myatten_view layout. Each row shows
 * a name, the city plus a follow date, an age, sex-based backgrounds and icons, and a head image
 * loaded through Glide. getView reuses rows through a ViewHolder stored in each row's tag. A tap
 * on a row's fans_gz view sends that row's ID to the listener set through
 * setOnItemDeleteClickListener, so the listener must be set before the first such tap.
 */
package com.sytalia.daiyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.util.CircleImageView;

import java.util.List;
import java.util.Map;

public class MyattenAdapter extends BaseAdapter {
    private List<Map<String,Object>> list;
    private  Context context;
    /**
     * Shared across calls: each getView call points it at the holder of the row being bound,
     * either a new one or the one in the recycled view's tag.
     */
    private ViewHolder viewHolder = null;
    /**
     * Typed with the listener interface from FansAdapter. The fans_gz click handler calls it, and
     * it stays null until the setter runs.
     */
    private FansAdapter.onItemDeleteListener mOnItemDeleteListeners ;
    private String strData;
    public MyattenAdapter(Context con, List<Map<String,Object>> list){
        this.context = con;
        this.list = list;
    }
    @Override
    public int getCount() {
        return  list.size();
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
        if(convertView == null){
            viewHolder = new ViewHolder();
            // Precondition: the context passed to the constructor must be an Activity, or this
            // cast throws ClassCastException.
            convertView =((Activity) context).getLayoutInflater().inflate(R.layout.myatten_view,parent,false);
            viewHolder.ivCircleImageView = (CircleImageView) convertView.findViewById(R.id.ivCircleImageView);
            viewHolder.fans_name = (TextView) convertView.findViewById(R.id.fans_name);
            viewHolder.fans_nianlin = (TextView) convertView.findViewById(R.id.fans_nianlin);
            viewHolder.fans_city =(TextView) convertView.findViewById(R.id.fans_city);
            viewHolder.fans_gz = (TextView) convertView.findViewById(R.id.fans_gz);
            viewHolder.rl_iv =  (ImageView)convertView.findViewById(R.id.rl_iv);
            viewHolder.rl_sex = (RelativeLayout) convertView.findViewById(R.id.rl_sex);
            convertView.setTag(viewHolder);
        }else {
            viewHolder =(ViewHolder) convertView.getTag();
        }
        // Every key read below must be present in each row's map, since calling toString on a
        // missing value throws.
        viewHolder.fans_name.setText(list.get(position).get("UserName").toString());
        // FollowTime is cut to its characters at indexes 6 through 18, thirteen characters, before
        // date conversion. The string must therefore be at least 19 characters long, or substring
        // throws.
        viewHolder.fans_city.setText(list.get(position).get("City").toString()+" | "+JsonUtil.stampToDateYear(list.get(position).get("FollowTime").toString().toString().substring(6,19)));
        // Both branches set visibility explicitly, because a recycled row may still be GONE or
        // VISIBLE from the row it showed before.
        if(list.get(position).get("Age").toString().equals("0")){
            viewHolder.fans_nianlin.setVisibility(View.GONE);
        }else {
            viewHolder.fans_nianlin.setVisibility(View.VISIBLE);
            viewHolder.fans_nianlin.setText(list.get(position).get("Age").toString());
        }
        // Sex "0" picks the first set of drawables, and any other value picks the second.
        if(list.get(position).get("Sex").toString().equals("0")){
            viewHolder.rl_sex.setBackgroundResource(R.drawable.ck_selector12);
            viewHolder.rl_iv.setImageResource(R.drawable.nanooo);
            viewHolder.ivCircleImageView.setBackgroundResource(R.drawable.nantouxiang);
        }else {
            viewHolder.rl_sex.setBackgroundResource(R.drawable.ck_selector11);
            viewHolder.rl_iv.setImageResource(R.drawable.nvooo);
            viewHolder.ivCircleImageView.setBackgroundResource(R.drawable.nvtouxiang);

        }
        // The head image URL is MyApplication.imgHead2 followed by HeadImg as stored.
        String strImg = list.get(position).get("HeadImg").toString();
        if(strImg.contains("/")){
            Glide.with(context).load(MyApplication.imgHead2+strImg).into(viewHolder.ivCircleImageView);
        }else {
            Glide.with(context).load(MyApplication.imgHead2+strImg).into(viewHolder.ivCircleImageView);
        }
        // The listener is replaced on every bind, so a recycled row reports the ID of its current
        // position and not the ID of the row it held before.
        viewHolder.fans_gz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemDeleteListeners.onDeleteClick(list.get(position).get("ID").toString());

            }
        });
        return convertView;
    }
    class ViewHolder{
        CircleImageView ivCircleImageView;
        TextView fans_name;
        TextView fans_nianlin;
        TextView fans_city;
        TextView fans_gz;
        RelativeLayout rl_sex;
        ImageView rl_iv;

    }

    public interface onItemDeleteListeners{
        void onDeleteClick(String every);
    }
    /**
     * Stores the callback that receives the row's ID string when fans_gz is tapped.
     */
    public void setOnItemDeleteClickListener( FansAdapter.onItemDeleteListener mOnItemDeleteListeners) {
        this.mOnItemDeleteListeners = mOnItemDeleteListeners ;
    }
}
