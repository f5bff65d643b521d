/*
 * Shows a grid of games fetched from a server and opens ScreenActivity for the game that is
 * tapped. onCreate sets up the views, and loadGame fetches the game list on a background thread,
 * signing the URL with a timestamp and an MD5 of the key plus that timestamp. The handler saves
 * and parses the reply, and only when its Message field equals 成功 does it fill listAlls and the
 * grid adapter. The click listener reads the same listAlls, which stays null until a load
 * succeeds.
 */
package com.sytalia.daiyu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalia.daiyu.adapter.MoreGameAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class MoreGameActivity extends Activity {

	private GridView moregame_gv;
	private Context context;
	private List<Map<String, Object>> listAlls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moregame);
		context = this;
		init();
	}

	private void init() {
		TextView title = (TextView) this.findViewById(R.id.my_title_text);
		ImageView left = (ImageView) this.findViewById(R.id.image_left);
		moregame_gv = (GridView) this.findViewById(R.id.moregame_gv);
		// A color of 0 is fully transparent, so tapping a cell shows no selection highlight.
		moregame_gv.setSelector(new ColorDrawable(0));  
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("更多游戏");
		loadGame();
		
		
		moregame_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context,ScreenActivity.class);
				// Cell positions follow listAlls order because the adapter is built from the same
				// list, and each map needs GameName and ID keys.
				intent.putExtra("GameName", listAlls.get(position).get("GameName").toString());
				intent.putExtra("GameID", listAlls.get(position).get("ID").toString());
				startActivity(intent);
			}
		});
	}

	private void loadGame() {
		// The timestamp is captured once, so the Timestamp parameter and the hashed Nonstr use the
		// same value.
		final long lTimeCuo = System.currentTimeMillis();
		// 写子线程中的操作,解析数据
		new Thread() {
			public void run() {
				try {

					String url = MyApplication.IP_GAME + "GetGame";
					StringBuilder urldata = new StringBuilder(url)
							.append("?Timestamp=").append(lTimeCuo)
							.append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
					URL mUrl = new URL(urldata.toString());
					HttpURLConnection raw = (HttpURLConnection) mUrl
							.openConnection();
					BufferedReader in = new BufferedReader(
							new InputStreamReader(raw.getInputStream(), "utf-8"));
					// Only the first line of the response is read, so the whole JSON reply is
					// expected on one line.
					String res = in.readLine();

					Message message = new Message();
					if (res != null && !res.equals("")) {
						message.obj = res;
						message.what = 12;
						handlers.sendMessage(message);
					} else {
						message.obj = "shibailo";
						// Code 10 has no branch in the handler, so an empty reply leaves the grid
						// blank.
						message.what = 10;
						handlers.sendMessage(message);
					}
					in.close();
				} catch (Exception e) {
					// A network or read failure posts no message, so the grid simply stays empty.
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 更新界面
	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message message) {

			if (message.what == 12) {
				HttpUtil.dismissProgress();
				String strJson = (String) message.obj;
				// The raw JSON is saved before parsing, so it is stored even when the Message
				// check then fails.
				SP.saveItemID(strJson);
				Map<String, Object> resultMap = HttpUtil
						.getMapForJson(strJson);
				if (resultMap != null) {
					if (resultMap.get("Message").toString().equals("成功")) {
						listAlls = HttpUtil
								.getListForJson(resultMap.get("Data")
										.toString());
						MoreGameAdapter adapter = new MoreGameAdapter(context, listAlls);
						moregame_gv.setAdapter(adapter);
					}
				}
			}
		}

	};

}
