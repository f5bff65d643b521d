/*
 * Loads the signed-in user's invitation data and lets the user share an invite link that carries
 * their code. onCreate binds the views and calls GetInvitationCode. GetInvitationCode makes a
 * signed GET request on a background thread and posts the first response line to mHhandler. The
 * handler runs on the main thread and parses the JSON. When the server reports success, it stores
 * the code and fills the code, order-count, invite-count and rules views. The code field is the
 * only result the share button reads.
 */
package com.sytalia.daiyu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.Tools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class InvitationActivity extends Activity {
	private Context context ;
	private TextView tv_ljyq, xdrs, yqrs, tv_gz2;
	/**
	 * Set only by mHhandler on a successful reply, so it stays null if the request or parsing
	 * fails.
	 */
	private String code;
	private TextView yqm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation);
		context=this;
		TextView title = (TextView) findViewById(R.id.my_title_text);
		yqrs = (TextView)findViewById(R.id.textView8);
		xdrs = (TextView)findViewById(R.id.xdrs);
		yqm = (TextView)findViewById(R.id.textView7);
		tv_gz2 = (TextView)findViewById(R.id.tv_gz2);
		ImageView bt_left = (ImageView) findViewById(R.id.image_left);
		tv_ljyq = (TextView)findViewById(R.id.tv_ljyq);
		bt_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_ljyq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Until the request succeeds, code is null and there is no link to share.
				if (code == null) {
					return;
				}
				Tools.shareText(context,0,"https://www.invite-host.example/mInvitationCode.html?Code="+code);
			}
		});
		title.setText("邀请有礼");
		GetInvitationCode();
	}
	private void GetInvitationCode() {
		// Taken once before the thread starts, so the Timestamp parameter and the Nonstr hash
		// carry the same value.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				String result = "";
				BufferedReader reader = null;
				StringBuilder builder;
				try {
					builder = new StringBuilder(
							MyApplication.IP_USER + "GetInvitationCode");
					builder.append("?userID=").append(SP.getUserId());
					builder.append("&Timestamp=").append(lTimeCuo);
					// Nonstr is the MD5 of the app key, this timestamp and the user token,
					// concatenated in that order.
					builder.append("&Nonstr=").append(
							JsonUtil.MD5(MyApplication.key + lTimeCuo
									+ SP.getUserToken()));
					URL url = new URL(builder.toString());
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					reader = new BufferedReader(new InputStreamReader(
							connection.getInputStream(), "utf-8"));
					// Only the first line of the body is read, so the JSON reply has to arrive on
					// a single line.
					result = reader.readLine();
					Message msg = new Message();
					// An empty line is posted with what 10 and a non-empty one with what 31;
					// handleMessage acts only on 31.
					if (result.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						mHhandler.sendMessage(msg);
					} else {
						msg.obj = result;
						msg.what = 31;
						mHhandler.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * This handler is created with the default constructor while the activity is built on the main
	 * thread. Its messages therefore run on the main thread and may touch views.
	 */
	private Handler mHhandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 31) {
				Map<String, Object> map = null;
				String result = (String) msg.obj ;
				Log.i("basd", (String) msg.obj);
				map = HttpUtil.getMapForJson(result);
				if (map != null) {
					// "Data" holds a JSON string of its own, so it is parsed a second time into
					// map1.
					if (map.get("Message").toString().equals("成功")) {
						
						Map<String, Object> map1 = HttpUtil.getMapForJson(map
								.get("Data").toString());
						code = map1.get("InvitationCode").toString();
						yqm.setText(map1.get("InvitationCode").toString());
						xdrs.setText(map1.get("InvitationOrderCount")
								.toString());
						yqrs.setText(map1.get("InvitationCount").toString());
						String str = map1.get("InvitationDesc").toString();
						// Each "。" becomes a line break, e.g. "A。B。" shows as "A" and "B" on
						// separate lines, followed by a trailing break.
						tv_gz2.setText(str.replace("。", "\n"));
					}
				}
			}
		};
	};
}
