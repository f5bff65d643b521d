/*
 * Shows a leaderboard with two tabs, which request ranking type 1 or type 2 from GetRankingList on
 * a new worker thread. Each request is signed with an MD5 of the key and a timestamp. The worker
 * posts the first response line to handlers as message 11, or as 10 when the line is empty. On 11
 * the handler parses the JSON, checks that Message is "成功" and fills a three-slot podium from the
 * first entries, clearing unused slots. It then gives the whole list to a new RankingAdapter
 * together with the current tab number. Type 1 loads first, when the screen opens.
 */
package com.sytalia.daiyu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.adapter.RankingAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.util.CircleImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class RankingListActivity extends Activity{
	private ListView ranklv;
	private Context context;
	private CircleImageView iv_chat_message_head;
	private CircleImageView iv_chat_message_head2;
	private CircleImageView iv_chat_message_head3;
	private TextView textView10;
	private TextView textView12;
	private TextView textView13;

	private TextView num_tv1;
	private TextView num_tv2;
	private TextView num_tv3;
	private TextView tv_dl;
	private TextView tv_lm;
	/**
	 * Holds the selected tab, 1 or 2, and is passed to RankingAdapter; the handler reads it when a
	 * response arrives, not when the request was sent.
	 */
	private int num=1;
	   private LinearLayout linearLayout5;
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rankinglist);
		context=this;
		TextView headname = (TextView) findViewById(R.id.my_title_text);
		ImageView iv_return= (ImageView) findViewById(R.id.image_left);
		iv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headname.setText("排行榜");
		init();
	}
	/**
	 * 关联控件
	 */
	private void init() {
		ranklv=(ListView) findViewById(R.id.ranklv);
		iv_chat_message_head=(CircleImageView) findViewById(R.id.iv_chat_message_head);
		iv_chat_message_head2=(CircleImageView) findViewById(R.id.iv_chat_message_head2);
		iv_chat_message_head3=(CircleImageView) findViewById(R.id.iv_chat_message_head3);
		textView10=(TextView) findViewById(R.id.textView10);
		textView12=(TextView) findViewById(R.id.textView12);
		textView13=(TextView) findViewById(R.id.textView13);
		num_tv1=(TextView) findViewById(R.id.num_tv1);
		num_tv2=(TextView) findViewById(R.id.num_tv2);
		num_tv3=(TextView) findViewById(R.id.num_tv3);
		tv_dl=(TextView) findViewById(R.id.tv_dl);
		tv_lm=(TextView) findViewById(R.id.tv_lm);
		linearLayout5=(LinearLayout) findViewById(R.id.linearLayout5);
            //点击栏目
		tv_dl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selected tab gets white text and the other gets #e94d4e, while the rankleft
				// or rankright background marks the active side.
				tv_lm.setTextColor(Color.parseColor("#e94d4e"));
				tv_dl.setTextColor(Color.parseColor("#ffffff"));
				linearLayout5.setBackgroundResource(R.drawable.rankleft);
                // num is set before the fetch so the adapter built from this response receives tab
                // 1.
                num=1;
                GetRankingList();
			}
		});
		//点击排行
		tv_lm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_lm.setTextColor(Color.parseColor("#ffffff"));
				tv_dl.setTextColor(Color.parseColor("#e94d4e"));
				linearLayout5.setBackgroundResource(R.drawable.rankright);
				num=2;
				GetRankingList2();
			}
		});
		// The initial load is type 1, matching num's starting value.
		GetRankingList();
	}
	/**
	 * 获取排行榜
	 */
	private void GetRankingList() {
		// The timestamp is captured once so Timestamp and Nonstr agree; unlike a user-specific
		// request, no user token goes into this hash.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					
					StringBuffer strBuffer = new StringBuffer();
					strBuffer.append(MyApplication.IP_GAME
							+ "GetRankingList");
					strBuffer.append("?type=1");
					strBuffer.append("&Timestamp=" + lTimeCuo);
					strBuffer.append("&Nonstr="+JsonUtil.MD5(MyApplication.key+lTimeCuo));
					URL url = new URL(strBuffer.toString());
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					BufferedReader in = new BufferedReader(
							new InputStreamReader(
									connection.getInputStream(), "utf-8"));
					String result = in.readLine();
					Message message = new Message();
					// A null first line (empty body) and an empty line are both sent as message
					// 10, which the handler ignores.
					if (result != null && !result.equals("")) {
						message.obj = result;
						message.what = 11;
						handlers.sendMessage(message);
					} else {
						message.obj = "shibailo";
						message.what = 10;
						handlers.sendMessage(message);
					}
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * 打赏排行榜
	 */
	private void GetRankingList2() {
		// Identical to GetRankingList except for type=2.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					
					StringBuffer strBuffer = new StringBuffer();
					strBuffer.append(MyApplication.IP_GAME
							+ "GetRankingList");
					strBuffer.append("?type=2");
					strBuffer.append("&Timestamp=" + lTimeCuo);
					strBuffer.append("&Nonstr="+JsonUtil.MD5(MyApplication.key+lTimeCuo));
					URL url = new URL(strBuffer.toString());
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					BufferedReader in = new BufferedReader(
							new InputStreamReader(
									connection.getInputStream(), "utf-8"));
					String result = in.readLine();
					Message message = new Message();
					if (result != null && !result.equals("")) {
						message.obj = result;
						message.what = 11;
						handlers.sendMessage(message);
					} else {
						message.obj = "shibailo";
						message.what = 10;
						handlers.sendMessage(message);
					}
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}
	private Handler handlers = new Handler() {

		// Only message 11 is acted on, and any open progress dialog is dismissed before parsing.
		public void handleMessage(Message msg) {
			if (msg.what == 11) {

				HttpUtil.dismissProgress();
				Map<String, Object> map = HttpUtil.getMapForJson((String) msg.obj);
				// A null parse result leaves every view as it was.
				if (map == null) {
				} else {
					// Any Message value other than "成功" also leaves the podium and list untouched.
					if (map.get("Message").toString().equals("成功")) {
					String rankJson=	map.get("Data").toString();
					List<Map<String,Object>> list=HttpUtil.getListForJson(rankJson);	
					// Podium order is first → iv_chat_message_head3/textView10/num_tv2, second →
					// iv_chat_message_head/textView12/num_tv1, third →
					// iv_chat_message_head2/textView13/num_tv3; an empty list matches no branch,
					// so the podium keeps the previous response's values.
					if(list.size()==1){
						
						// HeadImg is appended straight onto MyApplication.imgHead2 to form the
						// image URL.
						Glide.with(context).load(MyApplication.imgHead2+list.get(0).get("HeadImg")).into(iv_chat_message_head3);		
						textView10.setText(list.get(0).get("Name").toString());
						num_tv2.setText(list.get(0).get("Money").toString());
						iv_chat_message_head2.setImageDrawable(null);
						iv_chat_message_head.setImageDrawable(null);
						textView12.setText("");
						textView13.setText("");
						num_tv1.setText("");
						num_tv3.setText("");
					}else if(list.size()==2){
						Glide.with(context).load(MyApplication.imgHead2+list.get(0).get("HeadImg")).into(iv_chat_message_head3);
						Glide.with(context).load(MyApplication.imgHead2+list.get(1).get("HeadImg")).into(iv_chat_message_head);
						textView10.setText(list.get(0).get("Name").toString());
						textView12.setText(list.get(1).get("Name").toString());
						num_tv2.setText(list.get(0).get("Money").toString());
						num_tv1.setText(list.get(1).get("Money").toString());
						iv_chat_message_head2.setImageDrawable(null);			
						textView13.setText("");
						num_tv3.setText("");
					}else if(list.size()>=3){
						Glide.with(context).load(MyApplication.imgHead2+list.get(0).get("HeadImg")).into(iv_chat_message_head3);
						Glide.with(context).load(MyApplication.imgHead2+list.get(1).get("HeadImg")).into(iv_chat_message_head);
						Glide.with(context).load(MyApplication.imgHead2+list.get(2).get("HeadImg")).into(iv_chat_message_head2);
						textView10.setText(list.get(0).get("Name").toString());
						textView12.setText(list.get(1).get("Name").toString());
						textView13.setText(list.get(2).get("Name").toString());
						num_tv2.setText(list.get(0).get("Money").toString());
						num_tv1.setText(list.get(1).get("Money").toString());	
						num_tv3.setText(list.get(2).get("Money").toString());
					}				
						// The adapter receives the full list, including the podium entries, and
						// replaces the previous adapter on every successful response.
						RankingAdapter ranking=new RankingAdapter(context, list,num);
						ranklv.setAdapter(ranking);
						ranking.notifyDataSetChanged();
						
					}
				}
			}
		}
	};
}
