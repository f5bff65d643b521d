/*
 * Shows one entry's images as grid cells, loading each name appended to
 * MyApplication.IP_IMAGE_URLDT with Glide, centre-cropped with rounded corners. Cell size depends
 * on how many images there are. A play button appears only when there is a single image with a
 * non-empty video address in listsa, and tapping it starts MyPlayVideo with that address and the
 * matching height from listsaa. Both lists are read at the cell's position, so they need an
 * element there for that cell.
 */
package com.sytalia.daiyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.MyPlayVideo;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.util.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

public class NoScrollGridAdapter extends BaseAdapter {
	private List<ImageView> list = new ArrayList<ImageView>();
    private List<String> lists; // 数据源
    private Context context;
    private List<String> listsa; // 视频地址
    private List<String> listsaa; // 视频高度
    private PhotoToLoad p;
    
    class ViewHolder {
        ImageView addimage;
        Button addimages; 
    }

    private Handler handler = null;
    public NoScrollGridAdapter(Context context, List<String> lists,List<String> listsa,List<String> listsaa){
        super();
        this.context = context;
        this.lists = lists;
        this.listsa = listsa;
        this.listsaa = listsaa;
    }
    
    @Override
    public int getCount() {
        return lists == null ? 0:lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }
    private Bitmap bitmap;
    private Bitmap bitmap1;
    private byte[] bytes;
    private int k;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	if (convertView == null) {
    		holder = new ViewHolder();
			// Casts the context to Activity to get its inflater, so the adapter must be built with
			// an Activity context; passing parent with false applies the grid's layout params
			// without attaching.
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.griditem4, parent, false);
			holder.addimage = (ImageView) convertView.findViewById(R.id.iv);
			holder.addimages = (Button) convertView.findViewById(R.id.item_bt);
			convertView.setTag(holder);
    	}else{
           holder = (ViewHolder) convertView.getTag();
	    }
    	// One image gets a fixed 1200 by 800 pixel cell and two images 600 by 600; three or more
    	// keep the layout's own size.
    	if (lists.size()==1) {
    	    ViewGroup.LayoutParams para;
    	    para = holder.addimage.getLayoutParams();
    	    para.height = 800;
    	    para.width = 1200;
    	    holder.addimage.setLayoutParams(para);
			
		}else if (lists.size() == 2) {
			ViewGroup.LayoutParams para;
    	    para = holder.addimage.getLayoutParams();
    	    para.height = 600;
    	    para.width = 600;
    	    holder.addimage.setLayoutParams(para);
		}
    	
		Glide.with(context).load(MyApplication.IP_IMAGE_URLDT
				+ lists.get(position)).centerCrop().
				transform(new GlideRoundTransform(context, 6)).
				into(holder.addimage);
		// With several images the button is always hidden; with one it shows only if that cell's
		// video address is non-empty, so [""] hides it.
		if (lists.size() > 1) {
			holder.addimages.setVisibility(View.GONE);
		}else {
			if (listsa.get(position).length() != 0) {
				holder.addimages.setVisibility(View.VISIBLE);
			}else{
				holder.addimages.setVisibility(View.GONE);
			}
		}
		holder.addimages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The address is checked again here because the listener is attached whether or
				// not the button is visible.
				if (listsa.get(position).length() != 0) {
					Intent it=new Intent(context,MyPlayVideo.class);
					it.putExtra("video", listsa.get(position));
					it.putExtra("height", listsaa.get(position));
					context.startActivity(it);
				}
			}
		});
        return convertView;
    }
    
    /**
     * Pairs an image URL with the ImageView it is meant for.
     */
    private class PhotoToLoad
    {
        public String url;
        public ImageView imageView;
        
        public PhotoToLoad(String url, ImageView imageView){
            this.url=url; 
            this.imageView=imageView;
        }
    }
}
