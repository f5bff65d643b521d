/*
 * Binds a list of feed posts, each a map of string-keyed server fields, into recycled rows with
 * author info, text, an image grid or voice bar, counts and action buttons. getView reads each
 * field by name and calls toString on it, fills a ViewHolder cached on the row, and hands most
 * taps to callback interfaces the host registers through the setters. A reply popup posts a
 * comment on a background thread and passes the raw response back through mHandler, which shows it
 * as a toast. The adapter keeps a little state shared across rows: the last-bound holder, the edit
 * box that was touched and the last reply response.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.HotTopicActivity;
import com.sytalia.daiyu.MyPlayVideo;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.model.GameLevel;
import com.sytalia.daiyu.my.activity.DynamicDetailsActivity;
import com.sytalia.daiyu.order.activity.DaiyuDialogActivity6;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.my.activity.SDGridView;
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.CircleImageView;
import com.sytalia.daiyu.util.CommentExpandableListView;
import com.sytalia.daiyu.util.GifDecoder;
import com.sytalia.daiyu.util.TimeUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 个人动态的适配器
 * 以及点赞、关注的相关逻辑
 */
public class NewsAdapter3 extends BaseAdapter {

	/**
	 * Used to inflate rows, load images with Glide, start activities and show toasts, so it must
	 * be able to start activities.
	 */
	private Context context;
	/**
	 * The backing rows; getView reads every field of a row map by key and calls toString on it, so
	 * each key it reads must be present.
	 */
	private List<Map<String, Object>> listData;
	private LayoutInflater layoutInflater;
	/**
	 * Holds the Width value of the last bound voice row; getView writes it on each bind of such a
	 * row.
	 */
	private String width;
	private ImageView imageView1;
	private int duration;
	private String[] sourceStrArray;
	private GifDecoder.GifFrame[] frameList;
	/**
	 * Like-button callback, set by setOnItemDeleteClickListener4; called when d_z is tapped.
	 */
	private onItemDeleteListeners mOnItemDeleteListener2;
	/**
	 * Delete callback, set by setOnItemDeleteClickListener5; called from del with the post ID.
	 */
	private onItemDeleteListenerSC mOnItemDeleteListener4;
	/**
	 * Report callback, set by setOnItemDeleteClickListener6; called from j_b with the post ID.
	 */
	private onItemDeleteListenerJB mOnItemDeleteListener5;
	/**
	 * Inline-comment callback, set by setOnItemDeleteClickListener7; gets the post ID and the text
	 * typed in et_pl.
	 */
	private onItemDeleteListenerPl mOnItemDeleteListener6;
	/**
	 * Avatar callback, set by setOnItemDeleteClickListener8; gets the author's UserID.
	 */
	private onItemDeleteListenerTX mOnItemDeleteListener7;
	/**
	 * Voice callback, set by setOnItemDeleteClickListener9; gets the Voice path, the tapped view
	 * and the Width value.
	 */
	private onItemDeleteListenerYY mOnItemDeleteListener8;
	/**
	 * Follow callback, set by setOnItemDeleteClickListener10; gets the author's UserID.
	 */
	private onItemDeleteListenerGZ mOnItemDeleteListener10;
	String strBtn = "";
	List<String> parentList = null;
	private List<String> list = new ArrayList<String>();
	public int i = 0;
	public int p = 0;

	public NewsAdapter3(Context context, List<Map<String, Object>> listData) {
		this.context = context;
		this.listData = listData;
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return listData == null ? 0 : listData.size();
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Position of the row whose comment box was last touched, or -1 for none; getView gives focus
	 * back to that row's box when it is rebound.
	 */
	private int editTextHasFocusPosition = -1;
	private GameLevel gameLevel = new GameLevel();
	private EditText currentHasFocusEditText = null;
	/**
	 * Shared by every getView call and overwritten on each bind, so listeners must capture the
	 * final local copy rather than read this field.
	 */
	ViewHolder viewHolder = null;
	/**
	 * Inflates news_view2 only when there is no view to recycle; otherwise it reuses the cached
	 * holder. Because views are reused, every branch below sets both states of each widget it
	 * touches so that no state from an earlier row stays behind.
	 */
	public  View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			i = position;
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.news_view2, null);
			viewHolder.iv_comment_me = (CircleImageView) convertView.findViewById(R.id.iv_comment_me);
			viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ss);
			viewHolder.tv_miao = (TextView) convertView.findViewById(R.id.comm_time);
			viewHolder.tv_gz = (TextView) convertView.findViewById(R.id.tv_gz);
			imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			viewHolder.gv = (SDGridView) convertView.findViewById(R.id.gv); // 九宫格的id
			viewHolder.exlistview = (CommentExpandableListView) convertView.findViewById(R.id.exlistview);
			viewHolder.gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			viewHolder.d_z = (Button) convertView.findViewById(R.id.d_z);
			viewHolder.j_b = (Button) convertView.findViewById(R.id.j_b);
			viewHolder.p_l = (Button) convertView.findViewById(R.id.p_l);
			viewHolder.tv_comment_me_user_name = (TextView) convertView.findViewById(R.id.tv_comment_me_user_name);
			viewHolder.tv_comment_me_time = (TextView) convertView.findViewById(R.id.tv_comment_me_time);
			viewHolder.tv_comment_me_city = (TextView) convertView.findViewById(R.id.tv_comment_me_city);
			viewHolder.tv_comment_me_context = (TextView) convertView.findViewById(R.id.tv_comment_me_context);
			viewHolder.tv_comment_me_top = (TextView) convertView.findViewById(R.id.tv_comment_me_top);
			viewHolder.news_zan = (TextView) convertView.findViewById(R.id.news_zan);
			viewHolder.del = (Button) convertView.findViewById(R.id.del);
			viewHolder.news_ll = (LinearLayout) convertView.findViewById(R.id.news_ll);
			viewHolder.ll_sc = (LinearLayout) convertView.findViewById(R.id.ll_sc);
			viewHolder.iv_a = (ImageView) convertView.findViewById(R.id.iv_a);
			viewHolder.iv_gz = (ImageView) convertView.findViewById(R.id.iv_gz);
			viewHolder.iv_b = (TextView) convertView.findViewById(R.id.iv_b);
			viewHolder.iv_c = (ImageView) convertView.findViewById(R.id.iv_c);
			viewHolder.fc_iv = (ImageView) convertView.findViewById(R.id.fc_iv);
			viewHolder.et_pl = (EditText) convertView.findViewById(R.id.et_pl);
			viewHolder.tv_dz = (TextView) convertView.findViewById(R.id.tv_dz);
			viewHolder.tv_pl = (TextView) convertView.findViewById(R.id.tv_pl);
			viewHolder.jb_ll = (LinearLayout) convertView.findViewById(R.id.jb_ll);
			viewHolder.rl_gz = (RelativeLayout) convertView.findViewById(R.id.rl_gz);
			viewHolder.tv_dian = (TextView) convertView.findViewById(R.id.tv_dian);
			viewHolder.rl_iv = (ImageView) convertView.findViewById(R.id.rl_iv);
			viewHolder.rl_sex = (RelativeLayout) convertView.findViewById(R.id.rl_sex);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The follow icon and label are reset to the followed look on every bind, whatever the row
		// holds.
		viewHolder.iv_gz.setBackgroundResource(R.drawable.yi_guanzhu);
		viewHolder.tv_gz.setText("已关注");
		viewHolder.tv_gz.setTextColor(Color.parseColor("#e94d4e"));
		// A Voice value containing mp3 shows the voice bar and hides the grid; Width then serves
		// as the clip length, e.g. Width 12 shows 12" in tv_miao.
		if (listData.get(position).get("Voice").toString().contains("mp3")) {
			viewHolder.relativeLayout.setVisibility(View.VISIBLE);
			viewHolder.tv_miao.setText(listData.get(position).get("Width").toString()+"\"");
			width = listData.get(position).get("Width").toString();
			viewHolder.gv.setVisibility(View.GONE);
		} else {
			viewHolder.relativeLayout.setVisibility(View.GONE);
			viewHolder.gv.setVisibility(View.VISIBLE);
		}
		// Rows from this one UserID get the iv_c badge and a red name; all other rows clear the
		// badge and use grey.
		if (listData.get(position).get("UserID").toString().equals("27030")) {
			viewHolder.iv_c.setVisibility(View.VISIBLE);
			viewHolder.iv_c.setBackgroundResource(R.drawable.guangfan);
			viewHolder.tv_comment_me_user_name.setTextColor(Color.parseColor("#e94d4e"));
			viewHolder.tv_comment_me_user_name.setText(listData.get(position).get("UserName")
					.toString());
		} else {
			viewHolder.iv_c.setVisibility(View.GONE);
			viewHolder.iv_c.setBackgroundResource(0);
			viewHolder.tv_comment_me_user_name.setTextColor(Color.parseColor("#444444"));
			viewHolder.tv_comment_me_user_name.setText(listData.get(position).get("UserName")
					.toString());
		}

		String strSex = listData.get(position).get("Sex").toString();
		// An Age of "0" hides the age label. Other values make it visible again, so a view hidden
		// here does not stay hidden after reuse.
		if (listData.get(position).get("Age").toString().equals("0")) {
			viewHolder.iv_b.setVisibility(View.GONE);			
		} else {
			viewHolder.iv_b.setVisibility(View.VISIBLE);
			viewHolder.iv_b.setText(listData.get(position).get("Age").toString());
		}
		// Sex "0" picks the first set of sex badge, voice bar and default avatar drawables; any
		// other value, including empty, picks the second set.
		if (strSex.equals("0")) {
			viewHolder.rl_sex.setBackgroundResource(R.drawable.ck_selector12);
			viewHolder.rl_iv.setImageResource(R.drawable.nanooo);
			viewHolder.relativeLayout.setBackgroundResource(R.drawable.bluetua);
			viewHolder.iv_comment_me.setBackgroundResource(R.drawable.nantouxiang);
		} else {
			viewHolder.rl_sex.setBackgroundResource(R.drawable.ck_selector11);
			viewHolder.rl_iv.setImageResource(R.drawable.nvooo);
			viewHolder.relativeLayout.setBackgroundResource(R.drawable.redtua);
			viewHolder.iv_comment_me.setBackgroundResource(R.drawable.nvtouxiang);
		}
		// Vip "1" to "10" each pick a level badge; any other value clears the background so a
		// recycled row loses the old badge.
		String vip = listData.get(position).get("Vip").toString();
		if (vip.equals("1")) {
			viewHolder.iv_a.setBackgroundResource(R.drawable.vone);
		} else if (vip.equals("2")) {
			viewHolder.iv_a.setBackgroundResource(R.drawable.vtwo);
		} else if (vip.equals("3")) {
			viewHolder.iv_a.setBackgroundResource(R.drawable.vthree);
		} else if (vip.equals("4")) {
			viewHolder.iv_a.setBackgroundResource(R.drawable.vfour);
		} else if (vip.equals("5")) {
			viewHolder.iv_a.setBackgroundResource(R.drawable.vfive);
		} else if (vip.equals("6")) {
			viewHolder.iv_a.setBackgroundResource(R.drawable.vsix);
		} else if (vip.equals("7")) {
			viewHolder.iv_a.setBackgroundResource(R.drawable.vsev);
		} else if (vip.equals("8")) {
			viewHolder.iv_a.setBackgroundResource(R.drawable.vba);
		} else if (vip.equals("9")) {
			viewHolder.iv_a.setBackgroundResource(R.drawable.vjiu);
		} else if (vip.equals("10")) {
			viewHolder.iv_a.setBackgroundResource(R.drawable.vshi);
		} else {
			viewHolder.iv_a.setBackgroundResource(0);
		}
		final String strHeadImg, str1; // 头像路径
		strHeadImg = listData.get(position).get("HeadImg").toString();
		final List<String> listVideo = new ArrayList<String>(); // 视频
		final List<String> listHeight = new ArrayList<String>(); // 高度
		str1 = listData.get(position).get("Img").toString(); // 图片路径
		
		// An empty Width hides the grid even when the voice branch above made it visible.
		if (listData.get(position).get("Width").toString().length() == 0) {
			viewHolder.gv.setVisibility(View.GONE);
		}
		// Spaces are stripped before the comma split, e.g. "a.jpg, b.jpg" gives two paths and a
		// two-column grid; an empty Img gives one empty path and one column.
		String array1[] = str1.replace(" ", "").split(",");

		final List<String> lists = Arrays.asList(array1);
		// Two images get two columns and one image gets one column; three or more get three, as in
		// a nine-cell grid.
		if (lists != null && lists.size() != 0) {
			if (lists.size() == 2) {
				viewHolder.gv.setNumColumns(2);
			} else if (lists.size() == 1) {
				viewHolder.gv.setNumColumns(1);
			} else {
				viewHolder.gv.setNumColumns(3);
			}
			NoScrollGridAdapter adapter = new NoScrollGridAdapter(context, lists, listVideo,
					listHeight);
			viewHolder.gv.setAdapter(adapter);
		}
		String video = listData.get(position).get("Video").toString();
		String Heigth = listData.get(position).get("Heigth").toString();
		
		// The video path and height go into one-element lists, so index 0 lines up with the single
		// grid cell that may play a video.
		listVideo.add(video);
		listHeight.add(Heigth);
		// The avatar URL is MyApplication.imgHead2 followed by the row's HeadImg value.
		Glide.with(context).load(MyApplication.imgHead2 + strHeadImg)
				.into(viewHolder.iv_comment_me);
		String TopicName = listData.get(position).get("TopicName").toString();
		// The topic tag is also the span range below: the color and click spans cover only str3,
		// so taps on the post body do nothing.
		String str3 = "#热门话题:" + TopicName + "# ";
		// A non-empty TopicName gets the clickable red prefix; otherwise the plain DynamicContent
		// is shown.
		if (TopicName != null && !TopicName.equals("")) {
			SpannableStringBuilder style = new SpannableStringBuilder();
			String strss = "<font color='#e94d4e'>" + str3 + "</font>"
					+ listData.get(position).get("DynamicContent").toString();
			style.append(str3
					+ listData.get(position).get("DynamicContent").toString());
			// 设置部分文字点击事件
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// Opens HotTopicActivity for this row's TopicID; position is the final
					// parameter, so the tap always reads the row bound here.
					Intent intent = new Intent(context,
							HotTopicActivity.class);
					intent.putExtra("TopicID", listData.get(position).get(
							"TopicID").toString());
					context.startActivity(intent);
				}
			};
			style.setSpan(clickableSpan, 0, str3.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#e94d4e")),
					0, str3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.tv_comment_me_context.setText(style);
			// 设置TextView可点击
			viewHolder.tv_comment_me_context.setMovementMethod(LinkMovementMethod
					.getInstance());
		} else {
			viewHolder.tv_comment_me_context.setText(listData.get(position).get("DynamicContent").toString());
		}
		viewHolder.tv_comment_me_city.setText(listData.get(position).get("Province")
				.toString()
				+ " "
				+ listData.get(position).get("City").toString());
		if(viewHolder.tv_comment_me_city.getText().toString()==null || viewHolder.tv_comment_me_city.getText().toString().equals("")){
			viewHolder.tv_dian.setVisibility(View.GONE);
		}
		// SortTime is expected to hold a 13-digit millisecond stamp from index 6 to 18, e.g.
		// "/Date(1500000000000)/" yields 1500000000000.
		String strPublishTime = listData.get(position).get("SortTime").toString().toString();
		String strOrderTime = strPublishTime.substring(6, 19);
		Date publishDate;
		// stampToDate turns the stamp into text, ConverToDate parses it back into a Date, and
		// TimeUtil formats it as a relative time; if this fails the previous time text stays on
		// the view.
		try {
			publishDate = ConverToDate(JsonUtil.stampToDate(strOrderTime));
			viewHolder.tv_comment_me_time.setText(TimeUtil.getTimeFormatText(publishDate));
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<String> listAlls = new ArrayList<String>();
		listAlls.add(listData.get(position).get("UserID").toString());
		
		// Rebound on every getView so the listener closes over this row's lists, video list and
		// position.
		viewHolder.gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> gridView, View itemView, int itemPosition,
					long itemId) {
				// With several images, any cell opens the image viewer at the tapped index. With
				// one cell, a non-empty video path plays the video instead. listVideo has only index
				// 0, which matches the single cell.
				if (lists.size() > 1) {
					Intent intent = new Intent(context,DaiyuDialogActivity6.class);
					intent.putExtra("list", (Serializable) lists);
					intent.putExtra("Num", "" + itemPosition);
					intent.putExtra("Code", "" + listData.get(position).get("Code").toString());
					context.startActivity(intent);
				} else {
					if (listVideo.get(itemPosition).length() != 0) {
						Intent intent = new Intent(context,MyPlayVideo.class);
						intent.putExtra("video", listVideo.get(itemPosition));
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context,DaiyuDialogActivity6.class);
						intent.putExtra("list", (Serializable) lists);
						intent.putExtra("Num", "" + itemPosition);
						intent.putExtra("Code", "" + listData.get(position).get("Code").toString());
						context.startActivity(intent);
					}
				}
			}
		});
		viewHolder.p_l.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens DynamicDetailsActivity with the post ID under the key listID.
				Intent intent = new Intent(context, DynamicDetailsActivity.class);
				intent.putExtra("listID", listData.get(position).get("ID").toString());
				context.startActivity(intent);
			}
		});
		// 语音的监听
		viewHolder.relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnItemDeleteListener8.onDeleteClick6(listData.get(position).get("Voice").toString(),v, listData.get(position).get("Width").toString());
			}
		});
		// 头像的监听
		viewHolder.iv_comment_me.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnItemDeleteListener7.onDeleteClick5(listData.get(position).get("UserID").toString());
			}
		});
		// The follow tap only reports the author's UserID; the icon and label are set by getView,
		// not by this listener.
		viewHolder.rl_gz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnItemDeleteListener10.onGz(listData.get(position).get("UserID").toString());
			}
		});
		
		
		
		// IsZan must be the exact string "true" for the liked drawable and red count color;
		// anything else shows the unliked look.
		if(listData.get(position).get("IsZan").toString().equals("true")){
			viewHolder.d_z.setBackgroundResource(R.drawable.d_zh);
			viewHolder.tv_dz.setTextColor(Color.parseColor("#e94d4e"));
		}else{
			viewHolder.d_z.setBackgroundResource(R.drawable.d_zq);
			viewHolder.tv_dz.setTextColor(Color.parseColor("#999999"));
		}
		
		// On the user's own post the follow area is hidden but ll_sc keeps its space (INVISIBLE);
		// on others' posts ll_sc takes no space (GONE), and jb_ll is INVISIBLE on others' posts
		// and GONE on the user's own.
		if(SP.getUserId().equals(listData.get(position).get("UserID").toString())){ 
			viewHolder.ll_sc.setVisibility(View.INVISIBLE);
			viewHolder.jb_ll.setVisibility(View.GONE);
			viewHolder.rl_gz.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.ll_sc.setVisibility(View.GONE);
			viewHolder.jb_ll.setVisibility(View.INVISIBLE);
			viewHolder.rl_gz.setVisibility(View.VISIBLE);
		}
		String strCommentCount = listData.get(position).get("DynamicCommentCount").toString();
		
		String strZanCount = listData.get(position).get("ZanCount").toString();
		// A like count of "0" shows the 点赞 label instead of a number.
		if(strZanCount.equals("0")){
			viewHolder.d_z.setText("点赞");
		}else{
			viewHolder.d_z.setText(strZanCount + "");
		}
		viewHolder.p_l.setText(strCommentCount +  "");
		// 当前行的控件，避免监听里取到最后绑定的那一行
		final ViewHolder holder = viewHolder;
		viewHolder.d_z.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback gets this row's like button and count text so the host can update
				// them in place after a like or unlike.
				mOnItemDeleteListener2.onDeleteClick2(listData.get(position).get("ID").toString(),position,holder.d_z,listData.get(position).get("IsZan").toString(),holder.tv_dz);
			}
		});
		viewHolder.del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnItemDeleteListener4.onDeleteClick3(listData.get(position).get("ID").toString());

			}
		});
		viewHolder.j_b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnItemDeleteListener5.onDeleteClick4(listData.get(position).get(
						"ID").toString());
			}
		});
		
		viewHolder.fc_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the box text when the send icon is tapped, not when the row was bound.
				mOnItemDeleteListener6.onDeleteClick5(listData.get(position).get(
						"ID").toString(),holder.et_pl.getText().toString());

			}
		});
		// Returning false lets the EditText still handle the touch and take focus; the listener
		// only records which row was touched.
		viewHolder.et_pl.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				editTextHasFocusPosition = position;
				return false;
			}
		});
		// Focus follows the data position, not the recycled view: the touched row's box asks for
		// focus again when rebound, and every other row's box drops focus.
		if (position == editTextHasFocusPosition) {
			viewHolder.et_pl.requestFocus();
			currentHasFocusEditText = viewHolder.et_pl;
		} else {
			viewHolder.et_pl.clearFocus();
		}
		return convertView;
	}

	/**
	 * Each setter stores one callback; the number in its name does not match the number in the
	 * field it sets, so pair them by parameter type.
	 */
	public void setOnItemDeleteClickListener4(
			onItemDeleteListeners mOnItemDeleteListener2) {
		this.mOnItemDeleteListener2 = mOnItemDeleteListener2;
	}
	public void setOnItemDeleteClickListener5(
			onItemDeleteListenerSC mOnItemDeleteListener4) {
		this.mOnItemDeleteListener4 = mOnItemDeleteListener4;
	}
	public void setOnItemDeleteClickListener6(
			onItemDeleteListenerJB mOnItemDeleteListener5) {
		this.mOnItemDeleteListener5 = mOnItemDeleteListener5;
	}

	public void setOnItemDeleteClickListener7(
			onItemDeleteListenerPl mOnItemDeleteListener6) {
		this.mOnItemDeleteListener6 = mOnItemDeleteListener6;
	}
	public void setOnItemDeleteClickListener8(
			onItemDeleteListenerTX mOnItemDeleteListener7) {
		this.mOnItemDeleteListener7 = mOnItemDeleteListener7;
	}
	public void setOnItemDeleteClickListener9(
			onItemDeleteListenerYY mOnItemDeleteListener8) {
		this.mOnItemDeleteListener8 = mOnItemDeleteListener8;
	}
	public void setOnItemDeleteClickListener10(
			onItemDeleteListenerGZ mOnItemDeleteListener10) {
		this.mOnItemDeleteListener10 = mOnItemDeleteListener10;
	}

	/**
	 * Implemented by the host to like or unlike a post; the IsZan argument is this row's current
	 * value as a string.
	 */
	public interface onItemDeleteListeners {
		void onDeleteClick2(String ID,int position,Button de_z,String IsZan, TextView tv_dz);
	}
	public interface onItemDeleteListenerSC {
		void onDeleteClick3(String Id);
	}
	public interface onItemDeleteListenerJB {
		void onDeleteClick4(String Id);
	}
	public interface onItemDeleteListenerPl {
		void onDeleteClick5(String Id, String str);
	}
	public interface onItemDeleteListenerTX {
		void onDeleteClick5(String Id);
	}
	public interface onItemDeleteListenerGZ {
		void onGz(String Id);
	}
	/**
	 * V is the voice bar that was tapped and Width is the clip length, as in tv_miao.
	 */
	public interface onItemDeleteListenerYY {
		void onDeleteClick6(String Id, View V, String Width);
	}

	/**
	 * 回复评论的弹窗
	 */
	public void showShareWindow2(View view, final int position,
			final List<Map<String, Object>> listAlls) {
		// A full-screen popup with SOFT_INPUT_ADJUST_RESIZE, so the window shrinks and the send
		// bar stays above the keyboard.
		BasePopupWindow popupWindow = new BasePopupWindow(context);
		popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		View view2 = LayoutInflater.from(context).inflate(
				R.layout.comment_dialog_layout, null);
		final EditText dialog_comment_et = (EditText) view2
				.findViewById(R.id.dialog_comment_et);
		Button dialog_comment_bt = (Button) view2
				.findViewById(R.id.dialog_comment_bt);
		dialog_comment_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The CommentID of the tapped entry is sent as CommentUserID, and the post comes
				// from the same entry's DynamicID in loadOrderMessagePL.
				loadOrderMessagePL(listAlls.get(position).get("CommentID").toString(), dialog_comment_et.getText().toString(),listAlls,position);
			}
		});
		// The hint reads 回复 plus the name of the user being answered, taken from the same listAlls
		// entry.
		dialog_comment_et.setHint("回复"+listAlls.get(position).get("CommentUserName"));
		popupWindow.setContentView(view2);
		// A transparent background with outside-touch enabled lets a tap outside the box close the
		// popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

	}
	/**
	 * Builds the signed request on one worker thread and posts it on a second; the result goes to
	 * mHandler as message 55.
	 */
	private void loadOrderMessagePL(final String id,final String str,final List<Map<String, Object>> listAlls,final int pos) {
		// Taken once before the threads start, so the Timestamp parameter and the value hashed
		// into Nonstr are the same number.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {
				try {
					final Map<String, String> params = new HashMap<String, String>();
					params.put("UserID", SP.getUserId());
					params.put("DynamicID", listAlls.get(pos).get("DynamicID").toString());
					params.put("Comment", str);
					params.put("CommentUserID", id);
					params.put("Timestamp",lTimeCuo + "");
					// Nonstr is the MD5 of MyApplication.key, the timestamp and the user token
					// joined in that order; changing the order or the timestamp breaks the
					// signature.
					params.put("Nonstr", JsonUtil.MD5(MyApplication.key
							+ lTimeCuo + SP.getUserToken()));
					new Thread() {
						public void run() {
							// Stores the raw response in a field rather than in the message, so
							// mHandler reads whatever the latest reply wrote.
							strDatao = JsonUtil.getPostData(MyApplication.IP_USER+ "AddDynamicComment",params);
							mHandler.sendEmptyMessage(55);
						};
					}.start();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	private String strDatao;
	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * created the adapter; the adapter must be built on a thread with a Looper, normally the main
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only message 55, the reply result, is handled; it stops the progress indicator and
			// shows the parsed response map as a toast.
			if (msg.what == 55) {
				HttpUtil.dismissProgress();
				Map<String, Object> mapForJson = HttpUtil.getMapForJson(strDatao);
				ToastMessage.show(context, mapForJson.toString());
				Log.i("...........", mapForJson.toString());
			}

		}

	};

	/***
	 * 封装一个字符串转换成时间的方法
	 * 
	 * @param s
	 *            传入字符串
	 * @return 转换之后的时间
	 * @throws Exception
	 */
	public static java.util.Date ConverToDate(String s) throws Exception {
		// 自定义格式化对象
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Parses the exact pattern yyyy-MM-dd HH:mm:ss; text in any other shape throws a
		// ParseException to the caller.
		return df.parse(s);
	}

	/**
	 * Holds the views found once per inflated row and stored as the row's tag, so recycled rows
	 * skip the findViewById lookups.
	 */
	public final class ViewHolder {
		public EditText et_pl;
		public Button j_b;
		public Button del;
		public Button p_l;
		public TextView tv_comment_me_top, tv_comment_me_user_name,
				tv_comment_me_time, tv_comment_me_city, tv_comment_me_context,iv_b,tv_pl,tv_dz;
		public ImageView iv_gz;
		public ImageView iv_c,rl_iv;
		public RelativeLayout relativeLayout,rl_sex;
		public CircleImageView iv_comment_me;
		public TextView news_zan;
		public SDGridView gv;
		public ImageView imageView1;
		public LinearLayout news_ll, ll_sc,jb_ll;
		public ImageView iv_a;
		public CommentExpandableListView exlistview;
		public Button d_z;
		public ImageView fc_iv;
		public TextView tv_gz,tv_miao,tv_dian;
		/**
		 * Private, but getView can still reach it because ViewHolder is nested in the adapter.
		 */
		private RelativeLayout rl_gz;
	}

}
