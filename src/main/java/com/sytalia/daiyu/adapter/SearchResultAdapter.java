/*
 * Binds search-result user records, each a string-keyed map, into rows inflated from
 * R.layout.search_view. getView reuses a cached Zujian holder and shows name, level, age, voice
 * length and online state. It loads either a rounded head image or a sex-based default avatar,
 * then scans the listAllMup game table for the game name and price unit. Two click areas forward
 * the row's voice data or ID to callbacks stored by setOnItemDeleteClickListener9 and
 * setOnItemDeleteClickListener1, which need to be set before a row is tapped. The nested
 * GridAdaptera renders a JSON array of tags as labels colored by a sex code.
 */
package com.sytalia.daiyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.util.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchResultAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Activity context;
	private List<Map<String, Object>> data;
	private LayoutInflater mInflater;
	private List<String> listsex = new ArrayList<String>();
	private List<String> listyxlm = new ArrayList<String>();
	private List<String> listwzry = new ArrayList<String>();
	private List<String> listjdqs = new ArrayList<String>();
	private List<String> listcjzc = new ArrayList<String>();
	private List<String> listqjcj = new ArrayList<String>();
	private List<String> listyxlmtime = new ArrayList<String>();
	private List<String> listwzrytime = new ArrayList<String>();
	private List<String> listjdqstime = new ArrayList<String>();
	private List<String> listcjzctime = new ArrayList<String>();
	private List<String> listqjcjtime = new ArrayList<String>();
	private List<Map<String, Object>> listAllMup = new ArrayList<Map<String, Object>>();
	private List<String> listjson = new ArrayList<String>();
	private String mVals[]=new String[]{};
	/**
	 * Reassigned on every getView call, so it only refers to the row currently being bound.
	 */
	Zujian zujian = null;
	private onItemDeleteListenerPer mOnItemDeleteListener1;
	private onItemDeleteListenerAudio2 mOnItemDeleteListener8;
	/**
	 * Every list is kept by reference rather than copied, so entries the caller adds or removes
	 * later are seen on the next bind.
	 */
	public SearchResultAdapter(Activity context, List<Map<String, Object>> data,
			List<String> listyxlmtime, List<String> listwzrytime,
			List<String> listjdqstime, List<String> listcjzctime,
			List<String> listqjcjtime,
			List<String> listyxlm, List<String> listwzry,
			List<String> listjdqs, List<String> listcjzc,
			List<String> listqjcj, List<Map<String, Object>> listAllMupjson
			) {
		this.context = context;
		this.data = data;
		this.listyxlmtime = listyxlmtime;
		this.listwzrytime = listwzrytime;
		this.listjdqstime = listjdqstime;
		this.listcjzctime = listcjzctime;
		this.listqjcjtime = listqjcjtime;
		this.listyxlm = listyxlm;
		this.listwzry = listwzry;
		this.listjdqs = listjdqs;
		this.listcjzc = listcjzc;
		this.listqjcj = listqjcj;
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
		// Row ids are positions, so an id does not follow a record if the list changes order.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means a new row: inflate it, resolve each child once and store the
		// holder in the tag. A recycled row reads its holder back from the tag.
		if (convertView == null) {
			zujian = new Zujian();
			convertView = context.getLayoutInflater().inflate(
					R.layout.search_view, null);
			zujian.recomm_name = (TextView) convertView.findViewById(R.id.recomm_name);
			zujian.recomm_sex = (TextView) convertView.findViewById(R.id.recomm_sex);
			zujian.imageView1 = (ImageView) convertView.findViewById(R.id.iv_bf);
			zujian.imageView7 = (ImageView) convertView.findViewById(R.id.imageView7);
			zujian.recomm_game = (TextView) convertView.findViewById(R.id.recomm_game);
			zujian.comm_ll = (LinearLayout) convertView.findViewById(R.id.sear_ll);
			zujian.recomm_price = (TextView) convertView.findViewById(R.id.recomm_price);
			zujian.recomm_jds = (TextView) convertView.findViewById(R.id.recomm_jds);
			zujian.tupian = (ImageView) convertView.findViewById(R.id.search_head);
			zujian.rl_iv = (ImageView) convertView.findViewById(R.id.rl_iv);
			zujian.tv_dw = (TextView) convertView.findViewById(R.id.tv_dw);
			zujian.tv_audio = (TextView) convertView.findViewById(R.id.tv_audio);
			zujian.textView2 = (TextView) convertView.findViewById(R.id.textView2);
			zujian.rl_sex = (RelativeLayout) convertView.findViewById(R.id.rl_sex);
			zujian.rl_audio = (RelativeLayout) convertView.findViewById(R.id.rl_audio);
			
			convertView.setTag(zujian);
		} else {
			zujian = (Zujian) convertView.getTag();
		}
		
		zujian.tv_dw.setText(data.get(position).get("LevelName").toString());
		zujian.recomm_name.setText(data.get(position).get("UserName").toString());
		// The same "Time" value is later passed to the audio callback when rl_audio is tapped.
		zujian.tv_audio.setText(data.get(position).get("Time").toString());
		// This appends on every bind, so the list grows with each getView call, including repeat
		// binds of the same position.
		listsex.add(data.get(position).get("Sex").toString());
		// Age "0" hides the age label. The else branch restores VISIBLE, which a recycled row
		// needs after showing an earlier record with age "0".
		if(data.get(position).get("Age").toString().equals("0")){
			zujian.recomm_sex.setVisibility(View.GONE);
		}else{
			zujian.recomm_sex.setVisibility(View.VISIBLE);
			zujian.recomm_sex.setText(data.get(position).get("Age").toString());
		}
		// Sex "0" picks ck_selector12 and nanooo, and any other value picks ck_selector11 and
		// nvooo. The same test chooses the default avatar below.
		if(data.get(position).get("Sex").toString().equals("0")){
			zujian.rl_sex.setBackgroundResource(R.drawable.ck_selector12);
			zujian.rl_iv.setImageResource(R.drawable.nanooo);
		}else{
			zujian.rl_sex.setBackgroundResource(R.drawable.ck_selector11);
			zujian.rl_iv.setImageResource(R.drawable.nvooo);
		}
		// LineState "true" shows "在线" in green (#4de951); anything else shows "离线" in gray
		// (#999999).
		if(data.get(position).get("LineState").toString().equals("true")){
			zujian.textView2.setText("在线");
			zujian.textView2.setTextColor(Color.parseColor("#4de951"));
		}else{
			zujian.textView2.setText("离线");
			zujian.textView2.setTextColor(Color.parseColor("#999999"));
		}
		String str = data.get(position).get("HeadImg").toString();
		// For an empty HeadImg, Glide.clear cancels any load still pending for this recycled
		// ImageView. Clearing the drawable stops an earlier user's picture from staying on screen,
		// and the sex-based default is then set as the background.
		if(str==null||str.equals("")){
			Glide.clear(zujian.tupian);
			zujian.tupian.setImageDrawable(null);
			if(data.get(position).get("Sex").toString().equals("0")){
				zujian.tupian.setBackgroundResource(R.drawable.nantouxiang);
			}else{
				zujian.tupian.setBackgroundResource(R.drawable.nvtouxiang);
			}
		}else{
			// Loads MyApplication.imgHead2 plus HeadImg. The transforms apply in array order:
			// center-crop to the view's shape first, then round the corners with
			// GlideRoundTransform at 4.
			Glide.with(context).load(MyApplication.imgHead2+str)
	        .transform(new BitmapTransformation[]{new CenterCrop(context),new GlideRoundTransform(context,4)})
	        .into(zujian.tupian);
		}
		
		zujian.recomm_jds.setText("接单数:"+data.get(position).get("RecipientCount").toString());
		// Game and price are blanked so a recycled row shows nothing when the level is not "2" or
		// "3" or no table entry matches.
		zujian.recomm_game.setText("");
		zujian.recomm_price.setText("");
		// Level "2" requires a non-empty GameID and scans the whole table without breaking, so the
		// last entry with a matching ID wins. Hour "true" gives "Price鱼干起/小时", for example
		// "10鱼干起/小时"; otherwise the unit is per round ("局").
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
			// Level "3" reads GameID without a null check.
			for (int i = 0; i < listAllMup.size(); i++) {
				if(data.get(position).get("GameID").toString().equals(listAllMup.get(i).get("ID").toString())){
					// The game text also carries the level name, for example GameName "X" with
					// LevelName "Y" shows "X | Y".
					zujian.recomm_game.setText(listAllMup.get(i).get("GameName").toString()+" | "+data.get(position).get("LevelName").toString());
					// Multiple "1" prices per half hour, for example Price "20" gives "20鱼干/半小时";
					// any other value prices per hour.
					if(listAllMup.get(i).get("Multiple").toString().equals("1")){
						zujian.recomm_price.setText(data.get(position).get("Price").toString()+"鱼干/半小时");
					}else{
						zujian.recomm_price.setText(data.get(position).get("Price").toString()+"鱼干/小时");	
					}
				}
			}
		}
		String level = data.get(position).get("Level").toString();
		// A new listener replaces the old one on each bind, so a recycled row reports its current
		// position. Voice, Time and type are read from data when the tap happens.
		zujian.rl_audio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOnItemDeleteListener8.onDeleteClick6(data.get(position).get("Voice").toString(), v,data.get(position).get("Time").toString(),data.get(position).get("type").toString());
			}
		});
		zujian.comm_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOnItemDeleteListener1.onDeleteClick1(data.get(position).get("ID").toString()); // 把事件交出去，参数传出去
			}
		});
		return convertView;
	}
	/**
	 * Caches one inflated row's child views. Only the fields assigned in getView are set; the rest
	 * stay null.
	 */
	public final class Zujian {
		 public TextView recomm_name;
		 public LinearLayout comm_ll;
		 public TextView recomm_sex;
		 public RelativeLayout rl_sex;
		 public RelativeLayout rl_audio;
		 public ImageView tupian;
		 public ImageView imageView1;
		 public ImageView imageView7;
		 public TextView recomm_game;
		 public TextView recomm_price;
		 public TextView recomm_jds;
		 public RadioButton tv_game_number_price;
		 public TextView textView2;
		 public TextView daiyuju;
		 public TextView tv_dw;
		 public ImageView rl_iv;
		 public TextView tv_audio;
	}
    /**
	 * 定义一个接口，这个接口主要是给使用这个控件的地方给这个控件增加一个方法，
	 * 使用这个控件的地方只要实现这个接口就可以调用这个方法了
	 */
	public interface onItemDeleteListenerPer {
	    void onDeleteClick1(String str);
	}
	public interface onItemDeleteListenerAudio2 {
	    void onDeleteClick6(String str,View v,String times,String type);
	}
	/**
	 * Stores the callback used by the rl_audio area; a second call replaces the first.
	 */
	public void setOnItemDeleteClickListener9(onItemDeleteListenerAudio2 mListener8) {
	    this.mOnItemDeleteListener8 = mListener8;
	}
	public void setOnItemDeleteClickListener1(onItemDeleteListenerPer mListener1) {
	    this.mOnItemDeleteListener1 = mListener1;
	}
	/**
	 * Shows one cell per element of js. getItem returns the position rather than the tag text.
	 * selectedPosition starts at -1 and is only stored and returned. The context must be an
	 * Activity, because getView casts it to inflate cells.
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
            if (convertView == null) {  
                holder=new ViewHolder();  
                convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.recommgv_view, parent, false);  
                holder.lablegv=(TextView)convertView.findViewById(R.id.lablegv);  
                convertView.setTag(holder);  
            }else {  
                holder=(ViewHolder)convertView.getTag();  
            }   
            // Both branches set background and text color together, so a recycled label is
            // restyled whichever code the previous use had.
            if(sex.equals("0")){//男
            	holder.lablegv.setBackgroundResource(R.drawable.bluekuan);  
            	holder.lablegv.setTextColor(Color.parseColor("#0091ff"));
			}else{
				holder.lablegv.setBackgroundResource(R.drawable.resadas);  
            	holder.lablegv.setTextColor(Color.parseColor("#ff4d95"));
			}
			// If reading the element fails, the exception is printed and the label keeps its old
			// text, which on a reused cell belongs to another tag.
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
