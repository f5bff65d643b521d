/*
 * Lets the user choose up to six tags from a server list and submits the chosen tag IDs. onCreate
 * reads the titles of tags the user already has from the "list" extra, then init wires listeners
 * and calls GetTagList, whose background thread posts the response under code 20. The handler
 * builds a TagAdapter whose getView pre-checks boxes whose titles appear in lista and adds their
 * IDs to lists. Tag taps toggle IDs in lists, and the 完成 button calls Setlabel, which posts lists
 * on another thread and signals code 888 so the handler can read strData and close on success.
 */
package com.sytalia.daiyu.my.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.ui.FlowLayout;
import com.sytalia.daiyu.ui.TagAdapter;
import com.sytalia.daiyu.ui.TagFlowLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LabelActivity extends Activity {
	private TagFlowLayout mFlowLayout;
	private LayoutInflater mInflater;
	private ImageView image_left;
	private CheckBox checkBox;
	private List<String> lista;
	private TextView my_title_text, my_title_right;
	private boolean flag;
	private List<String> list = new ArrayList<String>();
	/**
	 * Selected tag IDs as strings, in the order they were chosen; filled by getView pre-selection
	 * and by tag taps, and sent by Setlabel.
	 */
	private List<String> lists = new ArrayList<String>();
	/**
	 * Tag maps from the server; a tag's position in the flow layout indexes this list, which is
	 * how a tap is mapped to an ID.
	 */
	private List<Map<String, Object>> listAlls = new ArrayList<Map<String, Object>>();
	private String[] mVals = new String[] { "Hello", "Android", "Weclome Hi ",
			"Button", "TextView", "Hello", "Android", "Weclome",
			"Button ImageView", "TextView", "Helloworld", "Android",
			"Weclome Hello", "Button Text", "TextView" };
	/**
	 * Carries the POST response from the worker thread to the handler, since message 888 has no
	 * object attached.
	 */
	private String strData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lable);
		// Titles of tags the user already has; getView compares each against a tag's TagTitle to
		// decide its initial checked state.
		lista = (List<String>) getIntent().getSerializableExtra("list");
		init();

	}

	private void init() {
		my_title_right = (TextView) findViewById(R.id.my_title_right);
		my_title_right.setVisibility(View.VISIBLE);
		my_title_right.setText("完成");
		image_left = (ImageView) findViewById(R.id.image_left);
		mFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
		mInflater = LayoutInflater.from(this);
		image_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				// The size is checked before adding, so lists holds at most six IDs; a tap on an
				// already chosen tag removes its ID.
				String id = listAlls.get(position).get("ID").toString();
				if (lists.contains(id)) {
					lists.remove(id);
				} else if (lists.size() < 6) {
					lists.add(id);
					// The dedupe pass keeps the order of first selection.
					lists = removeDuplicate(lists);
				} else {
					ToastMessage.show(LabelActivity.this, "只能选择六个标签");
				}
				return false;
			}
		});
		my_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps alone cannot push lists past six, but getView adds pre-selected IDs without
				// a limit, so the count is checked again before sending.
				if (lists.size() <= 6) {
					Setlabel();
				} else {
					ToastMessage.show(LabelActivity.this, "只能选择六个标签");
				}

			}
		});
		GetTagList();
	}

	private void Setlabel() {
		// The Nonstr hash combines the key, this timestamp and the user's token, while UserID
		// comes from SP.
		long currentTimeMillis = System.currentTimeMillis();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserID", SP.getUserId());
		params.put("Timestamp", currentTimeMillis + "");
		params.put("Nonstr", JsonUtil.MD5(MyApplication.key
				+ currentTimeMillis + SP.getUserToken()));
		new Thread() {
			public void run() {
				strData = JsonUtil.subPostTag(MyApplication.IP_USER + "AddTag",
						params, lists);
				// strData is assigned before code 888 is sent, so the handler always reads the
				// finished response.
				handler.sendEmptyMessage(888);
			};
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 888:
				// If parsing gives null, the activity stays open with no feedback.
				Map<String, Object> jsonMap2 = HttpUtil.getMapForJson(strData);
				if (jsonMap2 == null) {
					return;
				}
				// On success the activity closes; otherwise the server's message is shown and the
				// user can try again.
				if (jsonMap2.get("Message").toString().equals("成功")) {
					ToastMessage.show(LabelActivity.this, "添加标签成功");
					LabelActivity.this.finish();
				} else {
					ToastMessage.show(LabelActivity.this, jsonMap2.get("Message")
							.toString());
				}
				break;
			case 20:
				Map<String, Object> jsonMap = HttpUtil.getMapForJson((String) msg.obj);
				// The short-circuit keeps Message from being read from a null map.
				if (jsonMap != null
						&& jsonMap.get("Message").toString().equals("成功")) {
					// listAlls is replaced here, so later tap positions refer to this list.
					listAlls = HttpUtil.getListForJson(jsonMap.get("Data")
							.toString());
					for (int i = 0; i < listAlls.size(); i++) {
						list.add(listAlls.get(i).get("TagTitle").toString());
					}
					TagAdapter<Map<String, Object>> tagAdapter = new TagAdapter<Map<String, Object>>(
							listAlls) {
						@Override
						public View getView(FlowLayout parent, int position,
								Map<String, Object> s) {
							checkBox = (CheckBox) mInflater.inflate(
									R.layout.tv, mFlowLayout, false);
							// For example, with lista ["Music"] and a tag whose TagTitle is
							// "Music" and ID is "5", the box is checked and "5" is added to lists;
							// the contains check keeps it from being added twice when getView runs
							// again for that tag.
							for (int i = 0; i < lista.size(); i++) {
								if (lista.get(i).toString().equals(s.get("TagTitle").toString())) {
									checkBox.setChecked(true);
									if (!lists.contains(s.get("ID").toString())) {
										lists.add(s.get("ID").toString());
									}
								}
							}
							checkBox.setText(s.get("TagTitle").toString());
							checkBox.setTextSize(12);
							return checkBox;
						}
					};
					mFlowLayout.setAdapter(tagAdapter);
				}
				break;
			}
		}
	};

	private void GetTagList() {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					StringBuilder builder = new StringBuilder(
							MyApplication.IP_GAME + "GetTag");
					builder.append("?Timestamp=").append(lTimeCuo);
					builder.append("&Nonstr=").append(
							JsonUtil.MD5(MyApplication.key + lTimeCuo));
					URL url = new URL(builder.toString());
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(connection.getInputStream(),
									"utf-8"));
					String msg = reader.readLine();
					Message message = new Message();
					// An empty line is posted under code 10 with a marker string; any other text
					// goes under code 20 to build the tags.
					if (msg.equals("")) {
						message.obj = "shibailo";
						message.what = 10;
						handler.sendMessage(message);
					} else {
						message.obj = msg;
						message.what = 20;
						handler.sendMessage(message);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Dedupes in place: a LinkedHashSet keeps the first occurrence of each ID in its original
	 * order, then the same list is cleared, refilled and returned, so [3, 5, 3] becomes [3, 5].
	 */
	public static List<String> removeDuplicate(List<String> lists) {
		Set<String> set = new LinkedHashSet<String>();
		set.addAll(lists);
		lists.clear();
		lists.addAll(set);
		return lists;
	}

}
