/*
 * Binds a feed of entries, each a map of server fields, into list rows that show an avatar, name,
 * badges, time, text with an optional topic, an image grid or a voice block, like and comment
 * counts, and an inline comment box. getView reads the entry at the row's position on every bind,
 * and the click handlers it attaches read listData again when tapped, so they see the list's
 * current contents. Most taps are not handled here but passed to caller-supplied callbacks
 * registered through the setOnItemDeleteClickListener4 to 9 setters. Each of those must be set
 * before its view is tapped, because the handlers call the field directly. Replies take another
 * path: showShareWindow2 opens an input popup, loadOrderMessagePL posts the reply on background
 * threads and stores the response in strDatao, and mHandler shows it once message 55 arrives.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.MyPlayVideo;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.model.GameLevel;
import com.sytalia.daiyu.order.activity.DaiyuDialogActivity6;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.my.activity.SDGridView;
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.CircleImageView;
import com.sytalia.daiyu.util.CommentExpandableListView;
import com.sytalia.daiyu.util.GifDecoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public class NewsAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	private Context context;
	private List<Map<String, Object>> listData;
	String strBtn ="";
	List<String> parentList = null;
	private List<String> list = new ArrayList<String>();
	private String strDatao;
	private GifDecoder.GifFrame[] frameList;
	private int duration;
	private ImageView imageView1;
	private String width;
	/**
	 * Position of the row whose comment box was last touched, or -1 before any touch; getView uses
	 * it to give focus back to that entry's box as views are recycled.
	 */
	private int editTextHasFocusPosition = -1;
	private GameLevel gameLevel = new GameLevel();
	private EditText currentHasFocusEditText = null;

	public NewsAdapter(Context context,List<Map<String, Object>> listData) {
		this.context = context;
		this.listData = listData;
		layoutInflater = LayoutInflater.from(context);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {

		// A null list yields an empty adapter rather than an exception.
		return listData == null ? 0 : listData.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int i) {
		return listData.get(i);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int i) {
		// The position doubles as the ID; no field of the entry is used.
		return i;
	}
	private String[] sourceStrArray ;
	public int i = 0;
	public int p = 0;
	/**
	 * Reassigned on every getView call, so it refers to the row being bound only until the next
	 * bind.
	 */
	ViewHolder viewHolder = null;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// New rows inflate news_view and cache their children in a ViewHolder stored as the tag;
		// recycled rows reuse it, so every branch below must set each visibility, colour or
		// background it relies on, or the previous entry's values remain.
		if (convertView ==null) {
			i = position;
			 viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.news_view, null);
			viewHolder.iv_comment_me = (CircleImageView)convertView.findViewById(R.id.iv_comment_me);
			viewHolder.relativeLayout=(RelativeLayout)convertView.findViewById(R.id.rl_ss);
			viewHolder.tv_miao=(TextView)convertView.findViewById(R.id.tv_miao);
			imageView1 =(ImageView)convertView.findViewById(R.id.imageView1);
			viewHolder.gv=(SDGridView)convertView.findViewById(R.id.gv);
			viewHolder.exlistview=(CommentExpandableListView)convertView.findViewById(R.id.exlistview);
			viewHolder.gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			viewHolder.d_z  = (ImageView)convertView.findViewById(R.id.d_z);
			viewHolder.j_b = (ImageView)convertView.findViewById(R.id.j_b);
			viewHolder.tv_comment_me_user_name = (TextView)convertView.findViewById(R.id.tv_comment_me_user_name);
			viewHolder.tv_comment_me_time = (TextView)convertView.findViewById(R.id.tv_comment_me_time);
			viewHolder.tv_comment_me_context = (TextView)convertView.findViewById(R.id.tv_comment_me_context);
			viewHolder.news_zan = (TextView)convertView.findViewById(R.id.news_zan);
			viewHolder.del = (ImageView)convertView.findViewById(R.id.del);
			viewHolder.news_ll = (LinearLayout)convertView.findViewById(R.id.news_ll);
			viewHolder.iv_a=(ImageView)convertView.findViewById(R.id.iv_a);
			viewHolder.iv_b=(ImageView)convertView.findViewById(R.id.iv_b);
			viewHolder.iv_c=(ImageView)convertView.findViewById(R.id.iv_c);
			viewHolder.fc_iv=(ImageView)convertView.findViewById(R.id.fc_iv);
			viewHolder.et_pl=(EditText)convertView.findViewById(R.id.et_pl);
			viewHolder.tv_dz=(TextView)convertView.findViewById(R.id.tv_dz);
			viewHolder.tv_pl=(TextView)convertView.findViewById(R.id.tv_pl);
			viewHolder.jb_ll=(LinearLayout)convertView.findViewById(R.id.jb_ll);
			convertView.setTag(viewHolder);
		}else {
			 viewHolder = (ViewHolder)convertView.getTag();
		}
		// Listeners capture this final copy so a later tap acts on this row's views, not on the
		// row bound most recently through the shared field.
		final ViewHolder holder = viewHolder;
		// An entry whose Voice contains "mp3" shows the voice block with Width followed by a
		// double quote (Width "12" displays 12") and hides the grid; other entries hide the voice
		// block and show the grid.
		if (listData.get(position).get("Voice").toString().contains("mp3")) {
			viewHolder.relativeLayout.setVisibility(View.VISIBLE);
			viewHolder.tv_miao.setText(listData.get(position).get("Width").toString() + "\"");
			width=listData.get(position).get("Width").toString();
			viewHolder.gv.setVisibility(View.GONE);
		}else{
			viewHolder.relativeLayout.setVisibility(View.GONE);
			viewHolder.gv.setVisibility(View.VISIBLE);
		}
		// One fixed UserID gets the iv_c badge and a red name; every other ID hides the badge and
		// clears its background so a recycled row does not keep it.
		if (listData.get(position).get("UserID").toString().equals("27030")) {
			viewHolder.iv_c.setVisibility(View.VISIBLE);
			viewHolder.iv_c.setBackgroundResource(R.drawable.guangfan);
			viewHolder.tv_comment_me_user_name.setTextColor(Color.parseColor("#e94d4e"));
			viewHolder.tv_comment_me_user_name.setText(listData.get(position).get("UserName").toString());
		}else{
			viewHolder.iv_c.setVisibility(View.GONE);
			viewHolder.iv_c.setBackgroundResource(0);
			viewHolder.tv_comment_me_user_name.setTextColor(Color.parseColor("#444444"));
			viewHolder.tv_comment_me_user_name.setText(listData.get(position).get("UserName").toString());
		}
		// Sex "0" selects the boy drawable; any other value, including an empty one, selects the
		// other drawable.
		if (listData.get(position).get("Sex").toString().equals("0")) {
			viewHolder.iv_b.setBackgroundResource(R.drawable.boy);
		}else{
			viewHolder.iv_b.setBackgroundResource(R.drawable.nu);
		}
		// Vip values "1" through "10" pick a matching badge; anything else, such as "0" or "11",
		// clears the background to 0 so no stale badge remains.
		String vip = listData.get(position).get("Vip").toString();
		if (vip.equals("1")) {
			viewHolder.iv_a.setBackgroundResource(R.drawable.vone);
		}else if (vip.equals("2")) {
			viewHolder.iv_a.setBackgroundResource(R.drawable.vtwo);
		}else if (vip.equals("3")) {
			viewHolder.iv_a.setBackgroundResource(R.drawable.vthree);
		}else if (vip.equals("4")) {
			viewHolder.iv_a.setBackgroundResource(R.drawable.vfour);
		}else if (vip.equals("5")) {
			viewHolder.iv_a.setBackgroundResource(R.drawable.vfive);
		}else if (vip.equals("6")) {
			viewHolder.iv_a.setBackgroundResource(R.drawable.vsix);
		}else if (vip.equals("7")) {
			viewHolder.iv_a.setBackgroundResource(R.drawable.vsev);
		}else if (vip.equals("8")) {
			viewHolder.iv_a.setBackgroundResource(R.drawable.vba);
		}else if (vip.equals("9")) {
			viewHolder.iv_a.setBackgroundResource(R.drawable.vjiu);
		}else if (vip.equals("10")) {
			viewHolder.iv_a.setBackgroundResource(R.drawable.vshi);
		}else{
			viewHolder.iv_a.setBackgroundResource(0);
		}
		String Imagimg = listData.get(position).get("HeadImg").toString(); // 头像
	    String imgsStrDaiyus = listData.get(position).get("Img").toString();// 图片
		// An empty Width hides the grid even for entries without voice, overriding the else branch
		// above.
		if (listData.get(position).get("Width").toString().length()==0) {
			viewHolder.gv.setVisibility(View.GONE);
		}
		// Spaces are stripped and the names split on commas, so "a.jpg, b.jpg" gives [a.jpg,
		// b.jpg]; split returns at least one element, so an empty Img gives a one-item list
		// holding an empty string and the adapter below is always set.
		final List<String> lists = Arrays.asList(imgsStrDaiyus.replace(" ", "").split(","));
		final List<String> listsa = new ArrayList<String>();
		List<String> listsaa = new ArrayList<String>();
		if (lists != null && lists.size() != 0) {
			viewHolder.gv.setAdapter(new NoScrollGridAdapter(context, lists,listsa,listsaa));
		}
		String video = listData.get(position).get("Video").toString();
		String Heigth = listData.get(position).get("Heigth").toString();
		// The video and height are added after the grid adapter was built; it holds these same
		// list objects, so it sees them when it draws. Each list has one element, so only index 0
		// is valid.
		listsa.add(video);
		listsaa.add(Heigth);
		Glide.with(context).load(MyApplication.imgHead2+Imagimg).into(viewHolder.iv_comment_me);
		String strN = listData.get(position).get("TopicName").toString();
		String strTopic="#热门话题:"+ strN +"# ";
		// A non-empty topic is wrapped in red font HTML and prepended, which sends the whole text
		// through Html.fromHtml; an empty topic shows the content as plain text.
		if (strN !=null && !strN.equals("")) {
			String strV="<font color='#e94d4e'>"+strTopic+"</font>";
			viewHolder.tv_comment_me_context.setText(Html.fromHtml(strV+listData.get(position).get("DynamicContent").toString()));
		}else{
			viewHolder.tv_comment_me_context.setText(listData.get(position).get("DynamicContent").toString());
		}
		// Takes the 13 characters after a six-character prefix, e.g. "/Date(1234567890123)/" gives
		// "1234567890123", which stampToDate formats; a string shorter than 19 characters throws
		// StringIndexOutOfBoundsException.
		String dynamicTime = listData.get(position).get("DynamicTime").toString().toString().substring(6, 19);
		viewHolder.tv_comment_me_time.setText(JsonUtil.stampToDate(dynamicTime));
		final List<String> listGnim = new ArrayList<String>();
		listGnim.add(listData.get(position).get("UserID").toString());
		viewHolder.gv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView,
					int itemPosition, long id) {
				// With several images any cell opens the viewer at the tapped index; with one
				// image itemPosition is 0, matching the single element in listsa, and the cell
				// plays the video if the entry has one or else opens the viewer.
				if (lists.size()>1) {
					Intent it=new Intent(context,DaiyuDialogActivity6.class);
					it.putExtra("list",(Serializable)lists);
					it.putExtra("Num",""+itemPosition);
					it.putExtra("Code",""+listData.get(position).get("Code").toString());
					context.startActivity(it);
				}else{
					if (listsa.get(itemPosition).length()!=0) {
						Intent it=new Intent(context,MyPlayVideo.class);
						it.putExtra("video", listsa.get(itemPosition));
						context.startActivity(it);	
					}else{
						Intent it=new Intent(context,DaiyuDialogActivity6.class);
						it.putExtra("list",(Serializable)lists);
						it.putExtra("Num",""+itemPosition);
						it.putExtra("Code",""+listData.get(position).get("Code").toString());
						context.startActivity(it);
					}
				}
			}
		});
		
		
		viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands the Voice value, the tapped view and Width to the voice callback; nothing
				// is played here.
				mOnItemDeleteListener8.onDeleteClick6(listData.get(position).get("Voice").toString(),v,listData.get(position).get("Width").toString());
			}
		});
		viewHolder.iv_comment_me.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnItemDeleteListener7.onDeleteClick5(listData.get(position).get("UserID").toString());
			}
		});
		// Only the exact text "true" counts as liked; any other IsZan value gets the unliked icon
		// and grey count.
		if (listData.get(position).get("IsZan").toString().equals("true")) {
			viewHolder.d_z.setBackgroundResource(R.drawable.ydzs);
			viewHolder.tv_dz.setTextColor(Color.parseColor("#e94d4e"));
		}else{
			viewHolder.d_z.setBackgroundResource(R.drawable.wdzs);
			viewHolder.tv_dz.setTextColor(Color.parseColor("#999999"));
		}
		// Entries posted by the signed-in user show del and hide jb_ll; all others get the
		// reverse.
		if (SP.getUserId().equals(listData.get(position).get("UserID").toString())) {
			viewHolder.del.setVisibility(View.VISIBLE);
			viewHolder.jb_ll.setVisibility(View.GONE);
		}else{
			viewHolder.del.setVisibility(View.GONE);
			viewHolder.jb_ll.setVisibility(View.VISIBLE);
		}
		String str2 = listData.get(position).get("DynamicCommentCount").toString();
		String str3 = listData.get(position).get("ZanCount").toString();
		viewHolder.tv_dz.setText(str3+"");
		viewHolder.tv_pl.setText(str2+"");
		viewHolder.d_z.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes this row's d_z and tv_dz so the callback can update icon and count in
				// place; IsZan is read at tap time, so the callback sees the entry's current
				// value.
				mOnItemDeleteListener2.onDeleteClick2(listData.get(position).get("ID").toString(), position, holder.d_z,listData.get(position).get("IsZan").toString(),holder.tv_dz);
			}
		});
		viewHolder.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnItemDeleteListener4.onDeleteClick3(listData.get(position).get("ID").toString());
			}
		});
		viewHolder.j_b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnItemDeleteListener5.onDeleteClick4(listData.get(position).get("ID").toString());
			}
		});
		viewHolder.fc_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the entry ID with whatever the row's et_pl holds at tap time; the box is
				// not cleared here.
				mOnItemDeleteListener6.onDeleteClick5(listData.get(position).get("ID").toString(), holder.et_pl.getText().toString());
			}
		});
		viewHolder.et_pl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText still handle the touch and take focus; only
				// the position is recorded.
				editTextHasFocusPosition = position;
				return false;
			}
		});
		// Focus is reapplied on each bind so it follows the touched entry, not the recycled view
		// object, which may now show a different entry.
		if (position == editTextHasFocusPosition) {
			viewHolder.et_pl.requestFocus();
			currentHasFocusEditText=viewHolder.et_pl;
		}else{
			viewHolder.et_pl.clearFocus();
		}
		return convertView;
	}
	
	/**
	 * Each callback stays null until its setter runs: 4 receives del taps, 5 j_b taps, 6 fc_iv
	 * taps with the comment text, 7 avatar taps with the UserID and 8 voice block taps.
	 */
	private onItemDeleteListenerSC mOnItemDeleteListener4;
	private onItemDeleteListenerJB mOnItemDeleteListener5;
	private onItemDeleteListenerPl mOnItemDeleteListener6;
	private onItemDeleteListenerTX mOnItemDeleteListener7;
	private onItemDeleteListenerYY mOnItemDeleteListener8;
	/**
	 * Fills mOnItemDeleteListener2, the callback used for d_z taps.
	 */
	public void setOnItemDeleteClickListener4(onItemDeleteListeners onItemDeleteListener) {
		this.mOnItemDeleteListener2 = onItemDeleteListener;
	}
	public void setOnItemDeleteClickListener5(onItemDeleteListenerSC onItemDeleteListener) {
		this.mOnItemDeleteListener4 = onItemDeleteListener;
	}
	public void setOnItemDeleteClickListener6(onItemDeleteListenerJB onItemDeleteListener) {
		this.mOnItemDeleteListener5 = onItemDeleteListener;
	}
	public void setOnItemDeleteClickListener7(onItemDeleteListenerPl onItemDeleteListener) {
		this.mOnItemDeleteListener6 = onItemDeleteListener;
	}
	public void setOnItemDeleteClickListener8(onItemDeleteListenerTX onItemDeleteListener) {
		this.mOnItemDeleteListener7 = onItemDeleteListener;
	}
	public void setOnItemDeleteClickListener9(onItemDeleteListenerYY onItemDeleteListener) {
		this.mOnItemDeleteListener8 = onItemDeleteListener;
	}
	private onItemDeleteListeners mOnItemDeleteListener2;
	/**
	 * Receives the entry ID, the row position, the row's icon and count views, and the IsZan text
	 * read at tap time.
	 */
	public interface onItemDeleteListeners {
		void onDeleteClick2(String str, int i, ImageView imgZan, String IsZan,TextView tv_dz);
	}
	public interface onItemDeleteListenerSC {
		void onDeleteClick3(String str);
	}
	public interface onItemDeleteListenerJB {
		void onDeleteClick4(String str);
	}
	public interface onItemDeleteListenerPl {
		void onDeleteClick5(String id,String Edit);
	}
	public interface onItemDeleteListenerTX {
		void onDeleteClick5(String str);
	}
	public interface onItemDeleteListenerYY {
		void onDeleteClick6(String str,View view,String width);
	}
	/**
	 * Holds one row's child views so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public CircleImageView iv_comment_me;
		public CommentExpandableListView exlistview;
		public ImageView imageView1;
		public RelativeLayout relativeLayout;
		public TextView tv_comment_me_user_name,tv_miao;
		public TextView tv_comment_me_time;
		public TextView tv_comment_me_context,news_zan;
		public ImageView d_z,del,j_b,iv_a,iv_c,iv_b,fc_iv;
		public TextView tv_dz,tv_pl;
		public LinearLayout news_ll,jb_ll;
		public SDGridView gv;
		public EditText et_pl;
	}

	/**
	 * Shows a full-screen popup at the bottom of view for replying to comment se of list; the
	 * button sends the box's text and that comment's CommentID to loadOrderMessagePL.
	 */
	public void showShareWindow2(View view, final int se,final List<Map<String, Object>> list) {
		final BasePopupWindow window = new BasePopupWindow(context);
		window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// ADJUST_RESIZE lets the window shrink so the keyboard does not cover the input box.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		View contentView = LayoutInflater.from(context).inflate(R.layout.comment_dialog_layout, null);
		final EditText dialog_comment_et = (EditText) contentView.findViewById(R.id.dialog_comment_et);
		Button dialog_comment_bt=(Button)contentView.findViewById(R.id.dialog_comment_bt);
		dialog_comment_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadOrderMessagePL(list.get(se).get("CommentID").toString(),dialog_comment_et.getText().toString(),list,se);
			}
		});
		// String concatenation turns a missing CommentUserName into the text "null" in the hint.
		dialog_comment_et.setHint("回复"+list.get(se).get("CommentUserName"));
		window.setContentView(contentView);
		// A transparent background is set because PopupWindow relies on one for outside taps to
		// dismiss it on older platform versions.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Built without a Looper argument, it runs on the thread that created the adapter, normally
	 * the main thread, where toasts and the progress dialog can be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Dismisses the progress dialog, then shows and logs the parsed response; strDatao is
			// written before message 55 is sent, so this read sees that response.
			case 55:
				HttpUtil.dismissProgress();
				Map<String, Object> mapForJsons = HttpUtil.getMapForJson(strDatao);
				ToastMessage.show(context, mapForJsons.toString());
				Log.i("...........", mapForJsons.toString());
				break;
			}
		}
	};
	private void loadOrderMessagePL(final String id,final String str,final List<Map<String, Object>> listAlls,final  int pos) {
		// One timestamp serves both the Timestamp field and the Nonstr hash, MD5 of the app key,
		// timestamp and user token, so the two values agree.
		final long lTimeCuo = System.currentTimeMillis();
		// The outer thread only builds parameters and starts an inner thread for the post; an
		// exception while building, such as a missing DynamicID, is printed and no message 55 is
		// sent.
		new Thread() {
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("UserID", SP.getUserId());
					params.put("DynamicID", listAlls.get(pos).get("DynamicID").toString());
					params.put("Comment", str);
					params.put("CommentUserID", id);
					params.put("Timestamp", lTimeCuo+"");
					params.put("Nonstr", JsonUtil.MD5(MyApplication.key+lTimeCuo+SP.getUserToken()));
					final Map<String, String> paramsFinal = params;
					new Thread() {
						public void run() {
							// Blocking POST to AddDynamicComment; the response is stored before
							// the handler is signalled.
							strDatao = JsonUtil.getPostData(MyApplication.IP_USER+"AddDynamicComment", paramsFinal);
							mHandler.sendEmptyMessage(55);

						}
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
