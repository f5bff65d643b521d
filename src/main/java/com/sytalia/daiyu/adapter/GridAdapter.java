/*
 * Feeds a grid of picked image paths, drawn with Glide, and adds one trailing add tile after them
 * while there are fewer than three paths. getCount counts that extra slot, and getView draws the
 * tile when the position equals the list size, so once there are three or more paths no add tile
 * is counted.
 */
package com.sytalia.daiyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;

import java.util.List;

public class GridAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    public GridAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Reserves the add tile slot. For example, two paths give a count of three, with positions 0
     * and 1 as images and position 2 as the tile, while three paths give three image cells.
     */
    @Override
    public int getCount() {
        int count;
        if (list.size() < 3) {
            count = list.size() + 1;
        }
        else{
            count = list.size();
        }
        return count;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // The context is cast to Activity to get its inflater, so the adapter needs an
            // Activity context.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.griditem, parent, false);
            holder.addimage = (ImageView) convertView.findViewById(R.id.iv);
            holder.addimages = (Button) convertView.findViewById(R.id.item_bt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == list.size()) {
            holder.addimage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.imgjia));
            if (position == 3) {
                holder.addimage.setVisibility(View.GONE);
                holder.addimages.setVisibility(View.GONE);
            }
        }
        else {
            // Glide shows the plus drawable until the image at this path loads, and the item
            // button is made visible again in case a recycled cell had hidden it.
            Glide.with(context).load(list.get(position)).placeholder(R.drawable.imgjia).centerCrop().into(holder.addimage);
            holder.addimages.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView addimage;
        Button addimages;
    }
}
