/*
 * Binds a list of user records, each a string-keyed map with entries such as "UserName", "Age",
 * "Sex", "Level", "GameID", "Price" and "TagList", into rows inflated from R.layout.act_recommen.
 * getView reuses a Zujian holder cached in each row's tag and fills text and sex-based styling. It
 * then scans the listAllMup game table to pick the game name and price unit. Finally it wires two
 * click areas that forward the row's voice data or ID to callbacks stored by
 * setOnItemDeleteClickListener9 and setOnItemDeleteClickListener1, so both setters need to run
 * before a row is tapped. The nested GridAdaptera renders a JSON array of tag strings as labels
 * colored by a sex code.
 */
package com.sytalia.daiyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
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

import org.json.JSONArray;
import org.json.JSONException;

public class RecommenAdapter2 extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private Activity context;
	private List<Map<String, Object>> data;
	private LayoutInflater mInflater;
	private List<String> listsex = new ArrayList<String>();
	private List<String> listjson = new ArrayList<String>();
	private List<Map<String, Object>> listAllMup = new ArrayList<Map<String, Object>>();
	private String mVals[]=new String[]{};
	/**
	 * Holds the holder of whichever row was bound last; getView reassigns it on every call, so it
	 * only describes the row inside the current getView call.
	 */
	Zujian zujian = null;
	private onItemDeleteListenerPer mOnItemDeleteListener1; // 删除按钮的监听接口
	private onItemDeleteListenerAudio mOnItemDeleteListener8;
	/**
	 * Only the activity, the row list and the game table are kept; the ten per-game list
	 * parameters are accepted but not stored. The lists are kept by reference, so later changes
	 * the caller makes to them show up on the next bind.
	 */
	public RecommenAdapter2(Activity context,List<Map<String, Object>> data,
			List<String> listyxlmtime, List<String> listwzrytime,
			List<String> listjdqstime, List<String> listcjzctime,
			List<String> listqjcjtime,
			List<String> listyxlm, List<String> listwzry,
			List<String> listjdqs, List<String> listcjzc,
			List<String> listqjcj, List<Map<String, Object>> listAllMupjson) {
		this.context = context;
		this.data = data;
		this.listAllMup = listAllMupjson;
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
		 // Row ids are just positions, so an id does not follow a record if the list is reordered.
		 return position; 
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means a fresh row: inflate it, look up every child view once and
		// cache them in the tag. A recycled row skips the lookups and takes the holder back from
		// its tag.
		if (convertView == null) {
			zujian = new Zujian();
			convertView = context.getLayoutInflater().inflate(
					R.layout.act_recommen, null);
			zujian.recomm_name = (TextView) convertView.findViewById(R.id.act_rename);
			zujian.recomm_sex = (TextView) convertView.findViewById(R.id.recomm_sex);
			zujian.recomm_game = (TextView) convertView.findViewById(R.id.recomm_game);
			zujian.comm_ll = (LinearLayout) convertView.findViewById(R.id.comm_ll);
			zujian.rl_sex = (RelativeLayout) convertView.findViewById(R.id.rl_sex);
			zujian.rl_bf = (RelativeLayout) convertView.findViewById(R.id.rl_bf);
			zujian.recomm_price = (TextView) convertView.findViewById(R.id.recomm_price);
			zujian.tv_dw = (TextView) convertView.findViewById(R.id.tv_dw);
			zujian.tv_times = (TextView) convertView.findViewById(R.id.tv_times);
			zujian.recomm_jds = (TextView) convertView.findViewById(R.id.recomm_jds);
			zujian.tupian = (ImageView) convertView.findViewById(R.id.tupian);
			zujian.chang = (ImageView) convertView.findViewById(R.id.chang);
			zujian.rl_iv = (ImageView) convertView.findViewById(R.id.rl_iv);
			zujian.img_bf = (ImageView) convertView.findViewById(R.id.img_bf);
			zujian.imageView12 = (ImageView) convertView.findViewById(R.id.imageView12);
			
			convertView.setTag(zujian);
		} else {
			zujian = (Zujian) convertView.getTag();
		}
		zujian.recomm_name.setText(data.get(position).get("UserName").toString());
		// Age "0" hides the age label. The other branch must set VISIBLE again, because a recycled
		// row may arrive with the label still hidden from an earlier record.
		if(data.get(position).get("Age").toString().equals("0")){
			zujian.recomm_sex.setVisibility(View.GONE);
		}else{
			zujian.recomm_sex.setVisibility(View.VISIBLE);
			zujian.recomm_sex.setText(data.get(position).get("Age").toString());
		}
		zujian.tv_dw.setText(data.get(position).get("LevelName").toString());
		// This appends on every bind, including rebinding the same position while scrolling, so
		// the list grows with getView calls rather than with the number of records.
		listsex.add(data.get(position).get("Sex").toString());
		// Sex "0" selects the ck_selector12 background and nanooo icon; any other value selects
		// ck_selector11 and nvooo. Both branches set both resources so a recycled row is fully
		// restyled.
		if(data.get(position).get("Sex").toString().equals("0")){
			zujian.rl_sex.setBackgroundResource(R.drawable.ck_selector12);
			zujian.rl_iv.setImageResource(R.drawable.nanooo);
		}else{
			zujian.rl_sex.setBackgroundResource(R.drawable.ck_selector11);
			zujian.rl_iv.setImageResource(R.drawable.nvooo);
		}
		
		String str = data.get(position).get("HeadImg").toString();
		// The image URL is MyApplication.imgHead2 followed by the record's HeadImg value, loaded
		// asynchronously into tupian.
		Glide.with(context).load(MyApplication.imgHead2+str).into(zujian.tupian);

		zujian.tv_times.setText(data.get(position).get("Time").toString());
		zujian.recomm_jds.setText("接单数:"+data.get(position).get("RecipientCount").toString());
		// Game and price are blanked first so a recycled row shows nothing when the level is
		// neither "2" nor "3" or when no game entry matches.
		zujian.recomm_game.setText("");
		zujian.recomm_price.setText("");
		// Level "2" needs a non-empty GameID, then scans every table entry without breaking, so
		// when IDs repeat the last match wins. Hour "true" gives a per-hour starting price;
		// otherwise the unit is per round. For example, Price "10" with Hour "true" shows
		// "10鱼干起/小时".
		if(data.get(position).get("Level").toString().equals("2")){
			if(data.get(position).get("GameID") != null && !data.get(position).get("GameID").equals("")){
				for (int i = 0; i < listAllMup.size(); i++) {
					if(data.get(position).get("GameID").toString().equals(listAllMup.get(i).get("ID").toString())){
						zujian.recomm_game.setText(listAllMup.get(i).get("GameName").toString());
						if(listAllMup.get(i).get("Hour").toString().equals("true")){
							zujian.recomm_price.setText(data.get(position).get("Price").toString()+"鱼干起/小时");	
						}else{
							zujian.recomm_price.setText(data.get(position).get("Price").toString()+"鱼干起/局");	
						}
					}
				}
			}
		}else if(data.get(position).get("Level").toString().equals("3")){
			// Level "3" skips the GameID check and chooses the unit from Multiple. Multiple "1"
			// means per half hour, for example Price "20" gives "20鱼干/半小时"; any other value means
			// per hour.
			for (int i = 0; i < listAllMup.size(); i++) {
				if(data.get(position).get("GameID").toString().equals(listAllMup.get(i).get("ID").toString())){
					zujian.recomm_game.setText(listAllMup.get(i).get("GameName").toString());
					if(listAllMup.get(i).get("Multiple").toString().equals("1")){
						zujian.recomm_price.setText(data.get(position).get("Price").toString()+"鱼干/半小时");
					}else{
						zujian.recomm_price.setText(data.get(position).get("Price").toString()+"鱼干/小时");	
					}
				}
			}
		}
		try {
			// TagList is parsed as a JSON array, and listjson is rebuilt from its elements in
			// order when the array has one to six entries. An empty array or one longer than six
			// clears listjson. A malformed string throws JSONException, which is printed and
			// leaves listjson as it was.
			JSONArray js = new JSONArray(data.get(position).get("TagList").toString());
			DisplayMetrics dm = new DisplayMetrics();  
	        context.getWindowManager().getDefaultDisplay().getMetrics(dm);  
	        mInflater = LayoutInflater.from(context);  
	        // Example: a three-element array such as ["a","b","c"] leaves listjson holding "a",
	        // "b", "c".
	        if(js.length()==1){
	        	listjson.clear();
	        	listjson.add(js.getString(0));
	        }else if(js.length()==2) {
	        	listjson.clear();
	        	listjson.add(js.getString(0));
	        	listjson.add(js.getString(1));
	        }else if(js.length()==3){
	        	listjson.clear();
	        	listjson.add(js.getString(0));
	        	listjson.add(js.getString(1));
	        	listjson.add(js.getString(2));
	        }else if(js.length()==4){
	        	listjson.clear();
	        	listjson.add(js.getString(0));
	        	listjson.add(js.getString(1));
	        	listjson.add(js.getString(2));
	        	listjson.add(js.getString(3));
	        }else if(js.length()==5){
	        	listjson.clear();
	        	listjson.add(js.getString(0));
	        	listjson.add(js.getString(1));
	        	listjson.add(js.getString(2));
	        	listjson.add(js.getString(3));
	        	listjson.add(js.getString(4));
	        }else if(js.length()==6){
	        	listjson.clear();
	        	listjson.add(js.getString(0));
	        	listjson.add(js.getString(1));
	        	listjson.add(js.getString(2));
	        	listjson.add(js.getString(3));
	        	listjson.add(js.getString(4));
	        	listjson.add(js.getString(5));
	        }else{
	        	listjson.clear();
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String level = data.get(position).get("Level").toString();
		// Listeners are replaced on every bind, so a recycled row always reports its current
		// position. The Voice, Time and type values are read from data at click time, not at bind
		// time.
		zujian.rl_bf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnItemDeleteListener8.onDeleteClick6(data.get(position).get("Voice").toString(), v,data.get(position).get("Time").toString(),data.get(position).get("type").toString());
			}
		});
		// Tapping the main area hands the record's "ID" string to the listener stored by
		// setOnItemDeleteClickListener1.
		zujian.comm_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOnItemDeleteListener1.onDeleteClick1(data.get(position).get("ID").toString()); // 把事件交出去，参数传出去
			}
		});
		return convertView;
	}
	/**
	 * Caches the child views of one inflated row so rebinding it needs no findViewById calls.
	 */
	public final class Zujian {
		 public TextView recomm_name;
		 private LinearLayout comm_ll;
		 private TextView recomm_sex;
		 private RelativeLayout rl_sex;
		 private RelativeLayout rl_bf;
		 public ImageView tupian;
		 public ImageView chang;
		 public TextView recomm_game;
		 public TextView recomm_price;
		 public TextView tv_times;
		 public TextView recomm_jds;
		 public TextView tv_dw;
		 public ImageView img_bf;
		 public  ImageView rl_iv;
		 public  ImageView imageView12;
		 
	}
	/**
	 * 定义一个接口，这个接口主要是给使用这个控件的地方给这个控件增加一个方法，
	 * 使用这个控件的地方只要实现这个接口就可以调用这个方法了
	 */
	public interface onItemDeleteListenerPer {
	    void onDeleteClick1(String str);
	}
	public interface onItemDeleteListenerAudio {
	    void onDeleteClick6(String str,View v,String times,String type);
	}
	/**
	 * Stores the callback used by the rl_bf area; a later call replaces it.
	 */
	public void setOnItemDeleteClickListener9(onItemDeleteListenerAudio mListener8) {
	    this.mOnItemDeleteListener8 = mListener8;
	}
	public void setOnItemDeleteClickListener1(onItemDeleteListenerPer mListener1) {
	    this.mOnItemDeleteListener1 = mListener1;
	}
	
	 /**
	  * Shows one cell per element of js. getItem returns the position rather than the tag string.
	  * selectedPosition starts at -1 and is only stored and returned here. The context passed in
	  * must be an Activity, because getView casts it to reach the layout inflater.
	  */
	 class GridAdaptera extends BaseAdapter{  
	    	
	    	private JSONArray js;
	    	@SuppressWarnings("unused")
			private Context context;
	    	private String sex;
	    	private int selectedPosition = -1;// 选中的位置   
			 public void setSelectedPosition(int position) {   
		            selectedPosition = position;   
		        }   
		       
		        public int getSelectedPosition() {   
		            return selectedPosition;   
		        }   
	    	public GridAdaptera(Context context,String sex, JSONArray js) {
				super();
				this.context = context;
				this.sex = sex;
				this.js = js;
			}
			@Override
			public int getCount() {
				return js.length();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}
			@Override
			public long getItemId(int position) {
				 return position; 
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder=null;  
	            // A new cell inflates recommgv_view against the parent without attaching it, then
	            // caches its label in a ViewHolder; recycled cells take the holder back from their
	            // tag.
	            if (convertView == null) {  
	                holder=new ViewHolder();  
	                convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.recommgv_view, parent, false);  
	                holder.lablegv=(TextView)convertView.findViewById(R.id.lablegv);  
	                convertView.setTag(holder);  
	            }else {  
	                holder=(ViewHolder)convertView.getTag();  
	            }   
	            // Both branches set the background and the text color, so a recycled label never
	            // keeps the other sex's style.
	            if(sex.equals("0")){//男
	            	holder.lablegv.setBackgroundResource(R.drawable.bluekuan);  
	            	holder.lablegv.setTextColor(Color.parseColor("#0091ff"));
				}else{
					holder.lablegv.setBackgroundResource(R.drawable.resadas);  
	            	holder.lablegv.setTextColor(Color.parseColor("#ff4d95"));
				}
				// If reading the element throws, the exception is printed and the label keeps its
				// previous text, which on a recycled cell is an earlier tag.
				try {
					holder.lablegv.setText(js.getString(position).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				} 
	            return convertView;  
			}     
		 class ViewHolder{  
		        TextView lablegv;  
		    } 
	    }  
	 
}
