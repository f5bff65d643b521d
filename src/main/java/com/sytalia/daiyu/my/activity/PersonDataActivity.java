/*
 * Shows a user's profile page: a header filled from JsonUtil.getUserListInfo, a horizontal strip
 * of album photos, and a two-page ViewPager of dynamics and comments kept in step with a
 * RadioGroup. The user shown comes from getUserID, and isOwn compares it with the logged-in ID
 * from SP to choose the title, the visible button row and what clicks open. Network work runs on
 * throwaway threads that post a Message whose what code (LOAD_USER, LOAD_ALBUM, LOAD_FOLLOW,
 * FOLLOW) tells the shared handler how to parse and render it. onResume reloads profile and album
 * every time the page comes back to the front, while follow state is fetched once in init and only
 * for other users' pages.
 */
package com.sytalia.daiyu.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.BusinessCardActivity;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.ProductViewpagerAdpter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.fragment.CommentFragment;
import com.sytalia.daiyu.fragment.MyDynamicFragment;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.message.activity.ChatActivity;
import com.sytalia.daiyu.message.activity.KefuYijianActivity;
import com.sytalia.daiyu.order.activity.DaiyuDialogActivity5;
import com.sytalia.daiyu.order.activity.DaiyuDialogActivity6;
import com.sytalia.daiyu.order.activity.OrderAgainActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人主页（自己的）：资料头部、相册、动态（MyDynamicFragment）和评价（CommentFragment）。
 * 自己的主页可编辑资料（PersonUpdateActivity）、分享名片（BusinessCardActivity）；
 * 别人的主页（DaiyuPjActivity2 沿用本页）可关注、私信、下单和举报。
 */
public class PersonDataActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Message what codes that route thread results through the handler; LOAD_USER carries an
	 * already parsed list, the other three a raw JSON line.
	 */
	private static final int LOAD_USER = 1;
	private static final int LOAD_ALBUM = 2;
	private static final int LOAD_FOLLOW = 3;
	private static final int FOLLOW = 4;
	/** ApplyType 的游戏 ID 对应名片背景的游戏 */
	private static final String[][] CARD_GAMES = { { "1", "yxlm" }, { "2", "wzry" }, { "3", "jdqs" },
			{ "4", "cjzc" }, { "7", "qjcj" }, { "6", "apex" } };
	/**
	 * Badge drawables indexed by VIP level minus one, so levels 1 to 10 map to positions 0 to 9;
	 * showUser hides the badge for any level outside that range.
	 */
	private static final int[] VIP = { R.drawable.vone, R.drawable.vtwo, R.drawable.vthree, R.drawable.vfour,
			R.drawable.vfive, R.drawable.vsix, R.drawable.vsev, R.drawable.vba, R.drawable.vjiu, R.drawable.vshi };

	protected Context context;
	/** 主页所属用户的 ID */
	protected String userID;
	/**
	 * Latest profile map set by showUser; null until the first LOAD_USER result arrives, which
	 * onClick checks before opening the edit or card pages and openAlbum checks before reading
	 * Code.
	 */
	private Map<String, Object> user;
	/**
	 * Photo paths in thumbnail order; openAlbum passes this list with the tapped index, so it must
	 * match the views added in showAlbum.
	 */
	private ArrayList<String> listImg = new ArrayList<String>();
	/**
	 * Voice paths and their durations are filled together by showAlbum, so index i of both lists
	 * belongs to the same album entry.
	 */
	private ArrayList<String> listaudio = new ArrayList<String>();
	private ArrayList<String> listtime = new ArrayList<String>();
	private TextView my_title_text, tv_person_name, tv_person_code, tv_person_info, tv_person_fans,
			tv_person_follow, tv_person_jds, tv_person_album_empty, btn_person_follow;
	private ImageView iv_person_head, vip;
	private LinearLayout ll_person_album;
	private RadioGroup rg_person_tab;
	private ViewPager vp_person;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_person_data);
		context = this;
		// userID must be set before init, because isOwn and the fragment arguments both read it.
		userID = getUserID();
		init();
	}

	/** 主页所属用户：这里是自己 */
	protected String getUserID() {
		return SP.getUserId();
	}

	/**
	 * True when the page belongs to the logged-in user; if getUserID is overridden to return
	 * another ID, every own/other branch in this class flips to the other side.
	 */
	private boolean isOwn() {
		return userID.equals(SP.getUserId());
	}

	private void init() {
		my_title_text = (TextView) findViewById(R.id.my_title_text);
		my_title_text.setText(isOwn() ? "我的主页" : "TA的主页");
		findViewById(R.id.image_left).setOnClickListener(this);
		tv_person_name = (TextView) findViewById(R.id.tv_person_name);
		tv_person_code = (TextView) findViewById(R.id.tv_person_code);
		tv_person_info = (TextView) findViewById(R.id.tv_person_info);
		tv_person_fans = (TextView) findViewById(R.id.tv_person_fans);
		tv_person_follow = (TextView) findViewById(R.id.tv_person_follow);
		tv_person_jds = (TextView) findViewById(R.id.tv_person_jds);
		tv_person_album_empty = (TextView) findViewById(R.id.tv_person_album_empty);
		iv_person_head = (ImageView) findViewById(R.id.iv_person_head);
		vip = (ImageView) findViewById(R.id.vip);
		ll_person_album = (LinearLayout) findViewById(R.id.ll_person_album);
		btn_person_follow = (TextView) findViewById(R.id.btn_person_follow);
		// All these views share the single onClick switch; image_left is registered above for the
		// same handler.
		for (int id : new int[] { R.id.btn_person_update, R.id.btn_person_card, R.id.btn_person_follow,
				R.id.btn_person_chat, R.id.btn_person_order, R.id.my_title_right, R.id.tv_person_all_dynamic }) {
			findViewById(id).setOnClickListener(this);
		}
		// Own pages show the edit/card row, other pages the follow/chat/order row; the title-right
		// button uses INVISIBLE rather than GONE, so it still reserves its layout space.
		findViewById(R.id.ll_person_own).setVisibility(isOwn() ? View.VISIBLE : View.GONE);
		findViewById(R.id.ll_person_other).setVisibility(isOwn() ? View.GONE : View.VISIBLE);
		findViewById(R.id.my_title_right).setVisibility(isOwn() ? View.INVISIBLE : View.VISIBLE);

		// 动态和评价两页，参数 DATA 为用户 ID
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// Order matters: index 0 is dynamics and index 1 is comments, which both tab listeners
		// below rely on.
		Fragment[] pages = { new MyDynamicFragment(), new CommentFragment() };
		for (Fragment page : pages) {
			Bundle bundle = new Bundle();
			bundle.putString("DATA", userID);
			page.setArguments(bundle);
			fragments.add(page);
		}
		ProductViewpagerAdpter adapter = new ProductViewpagerAdpter(getSupportFragmentManager());
		adapter.setList(fragments);
		vp_person = (ViewPager) findViewById(R.id.vp_person);
		vp_person.setAdapter(adapter);
		rg_person_tab = (RadioGroup) findViewById(R.id.rg_person_tab);
		rg_person_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked ID other than the dynamics button selects page 1.
				vp_person.setCurrentItem(checkedId == R.id.rb_person_dynamic ? 0 : 1);
			}
		});
		vp_person.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// check() fires the checked-change listener above, which sets the same page again,
				// so tabs and pages stay in sync whichever one changes first.
				rg_person_tab.check(position == 0 ? R.id.rb_person_dynamic : R.id.rb_person_comment);
			}
		});
		// Follow state only applies to another user's page; the reply reaches showFollow through
		// LOAD_FOLLOW.
		if (!isOwn()) {
			request(MyApplication.IP_USER + "GetFollow?userID=" + SP.getUserId() + "&followID=" + userID
					+ "&" + sign(), null, LOAD_FOLLOW);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name comes from the runtime class, so a subclass is reported under its own
		// name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(context);
		// 资料和相册在编辑页返回后重新加载
		loadUser();
		// The album request names both the viewer (userID is the logged-in user) and the album
		// owner (AlbumUserID).
		request(MyApplication.IP_USER + "GetAlbumList?userID=" + SP.getUserId() + "&AlbumUserID=" + userID
				+ "&" + sign(), null, LOAD_ALBUM);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(context);
	}

	/**
	 * Fetches the profile off the main thread and posts the returned list; the handler shows only
	 * its first element. Also called after each follow toggle so the fan and follow counts
	 * refresh.
	 */
	private void loadUser() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.obj = JsonUtil.getUserListInfo(userID);
				msg.what = LOAD_USER;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** Timestamp 和 Nonstr（key + 时间戳 + token 的 MD5） */
	private static String sign() {
		// Returns the pair without a leading '&', so each caller adds one before it. Timestamp and
		// the MD5 input share one reading of the clock, e.g. time 1000 gives Timestamp=1000 and
		// the hash of key, "1000" and the token.
		long lTimeCuo = System.currentTimeMillis();
		return "Timestamp=" + lTimeCuo + "&Nonstr=" + JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken());
	}

	/** 后台请求：params 为 null 时 GET，否则表单 POST；返回的一行 JSON 交给 handler。 */
	private void request(final String url, final Map<String, String> params, final int what) {
		new Thread() {
			public void run() {
				// Stays empty if the request throws, and the message is still sent, so the handler
				// hears back for every request.
				String line = "";
				try {
					if (params != null) {
						line = JsonUtil.getPostData(url, params);
					} else {
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
						// Anything after the first line of the response is dropped.
						line = reader.readLine();
						reader.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.obj = line;
				msg.what = what;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Replies that arrive after the activity starts finishing are dropped, so views are
			// not touched while the page is closing.
			if (isFinishing()) {
				return;
			}
			// LOAD_USER carries a parsed list rather than a JSON string, so it returns before the
			// string parsing below.
			if (msg.what == LOAD_USER) {
				List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
				if (list != null && !list.isEmpty()) {
					showUser(list.get(0));
				}
				return;
			}
			Map<String, Object> map = HttpUtil.getMapForJson((String) msg.obj);
			if (map == null) {
				return;
			}
			// Every other reply is judged by its Message field being exactly the success text.
			boolean ok = map.get("Message").toString().equals("成功");
			switch (msg.what) {
			case LOAD_ALBUM:
				if (ok) {
					showAlbum(HttpUtil.getListForJson(map.get("Data").toString()));
				}
				break;
			case LOAD_FOLLOW:
				if (ok) {
					// Data is a plain boolean here; anything other than the literal text false
					// counts as followed.
					showFollow(!map.get("Data").toString().equals("false"));
				}
				break;
			case FOLLOW:
				if (ok) {
					Map<String, Object> data = HttpUtil.getMapForJson(map.get("Data").toString());
					// The new state comes from Both_Status inside the nested Data object; a
					// missing object counts as not followed.
					boolean follow = data != null && data.get("Both_Status").toString().equals("true");
					showFollow(follow);
					ToastMessage.show(context, follow ? "关注成功" : "已取消关注");
					loadUser();
				} else {
					// On failure the server's Message text is shown as it is.
					ToastMessage.show(context, map.get("Message").toString());
				}
				break;
			}
		}
	};

	/**
	 * Stores the map for later clicks and fills the header. The info line joins sex label, age and
	 * place, dropping the sex part when Tools.getSexForStr returns the text null and the age part
	 * when Age is 0; e.g. age 20, unknown sex, Province A, City B gives "20岁  A B" after trim.
	 */
	private void showUser(Map<String, Object> u) {
		user = u;
		String sex = u.get("Sex").toString();
		tv_person_name.setText(u.get("UserName").toString());
		tv_person_code.setText("ID:" + u.get("Code"));
		String age = u.get("Age").toString();
		String info = Tools.getSexForStr(sex).equals("null") ? "" : Tools.getSexForStr(sex) + "  ";
		info += age.equals("0") ? "" : age + "岁  ";
		tv_person_info.setText((info + u.get("Province") + " " + u.get("City")).trim());
		tv_person_fans.setText("粉丝 " + u.get("FansCount"));
		tv_person_follow.setText("关注 " + u.get("FollowCount"));
		tv_person_jds.setText("接单 " + u.get("RecipientCount"));
		// Vip must be an integer string; e.g. 3 shows VIP[2], while 0 or anything above 10 hides
		// the badge.
		int level = Integer.parseInt(u.get("Vip").toString());
		vip.setVisibility(level > 0 && level <= VIP.length ? View.VISIBLE : View.GONE);
		if (level > 0 && level <= VIP.length) {
			vip.setBackgroundResource(VIP[level - 1]);
		}
		String head = u.get("HeadImg").toString();
		if (head.length() == 0) {
			// With no head image, sex "1" gets one default drawable and every other value the
			// other.
			iv_person_head.setImageResource(sex.equals("1") ? R.drawable.nvtouxiang : R.drawable.nantouxiang);
		} else {
			Glide.with(context).load(MyApplication.imgHead2 + head).into(iv_person_head);
		}
	}

	/** 相册：没有语音的是照片，有语音的是语音介绍（编辑页要用） */
	private void showAlbum(List<Map<String, Object>> list) {
		// The three lists and the thumbnail row are cleared first because onResume calls this on
		// every return to the page.
		listImg.clear();
		listaudio.clear();
		listtime.clear();
		ll_person_album.removeAllViews();
		for (Map<String, Object> item : list) {
			// An entry with an empty Voice is a photo; otherwise it is a voice intro whose length
			// is in VoiceTime.
			if (item.get("Voice").toString().length() == 0) {
				listImg.add(item.get("Img").toString());
			} else {
				listaudio.add(item.get("Voice").toString());
				listtime.add(item.get("VoiceTime").toString());
			}
		}
		// Thumbnails are 72dp squares converted to pixels; e.g. density 2.0 gives 144px with a
		// 12px right margin from size / 12.
		int size = (int) (72 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < listImg.size(); i++) {
			ImageView iv = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.rightMargin = size / 12;
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Copied into a final local so each listener keeps the index of its own thumbnail.
			final int num = i;
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAlbum(num);
				}
			});
			Glide.with(context).load(MyApplication.IP_IMAGE_URLs + listImg.get(i)).into(iv);
			ll_person_album.addView(iv);
		}
		// The empty label shows only when there are no photos, even if voice entries exist.
		tv_person_album_empty.setVisibility(listImg.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** 查看照片：自己的用 DaiyuDialogActivity5，别人的用带水印的 DaiyuDialogActivity6 */
	private void openAlbum(int num) {
		// Code falls back to an empty string when the profile has not loaded yet; Num is passed as
		// a string, not an int.
		Intent intent;
		if (isOwn()) {
			intent = new Intent(context, DaiyuDialogActivity5.class);
			intent.putExtra("userID", userID);
		} else {
			intent = new Intent(context, DaiyuDialogActivity6.class);
			intent.putExtra("Code", user == null ? "" : user.get("Code").toString());
		}
		intent.putExtra("Num", num + "");
		intent.putStringArrayListExtra("list", listImg);
		startActivity(intent);
	}

	private void showFollow(boolean follow) {
		btn_person_follow.setText(follow ? "已关注" : "关注");
	}

	/** 名片背景：第一个申请过的游戏 */
	private String cardGame() {
		try {
			// ApplyType is a JSON object keyed by game ID; the first CARD_GAMES entry whose value
			// is not "0" wins, so array order sets priority, e.g. keys "2" and "7" both applied
			// return the value paired with "2". A parse failure or no applied game returns an
			// empty string.
			JSONObject apply = new JSONObject(user.get("ApplyType").toString());
			for (String[] game : CARD_GAMES) {
				if (!apply.optString(game[0], "0").equals("0")) {
					return game[1];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		// Cases that open a page set intent and break to the shared startActivity at the end;
		// cases that do their own work return.
		Intent intent;
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			return;
		case R.id.tv_person_all_dynamic:
			if (isOwn()) {
				intent = new Intent(context, DynamicActivity2.class);
			} else {
				intent = new Intent(context, DynamicActivity3.class);
				intent.putExtra("ID", userID);
			}
			break;
		case R.id.btn_person_follow:
			// Follow is a toggle POST; the label is not changed here but from Both_Status in the
			// FOLLOW reply.
			Map<String, String> params = new HashMap<String, String>();
			long lTimeCuo = System.currentTimeMillis();
			params.put("userID", SP.getUserId());
			params.put("followID", userID);
			params.put("Timestamp", lTimeCuo + "");
			params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
			request(MyApplication.IP_USER + "Follow", params, FOLLOW);
			return;
		case R.id.btn_person_chat:
			intent = new Intent(context, ChatActivity.class);
			intent.putExtra("publisherID", userID);
			intent.putExtra("type", "1");
			break;
		case R.id.btn_person_order:
			intent = new Intent(context, OrderAgainActivity.class);
			intent.putExtra("strRecipientID", userID);
			intent.putExtra("type", "3");
			intent.putExtra("gameId", "0");
			break;
		case R.id.my_title_right:
			intent = new Intent(context, KefuYijianActivity.class);
			// The report page gets a fixed source name together with the profile owner's ID.
			intent.putExtra("Name", "DaiyuPjActivity2");
			intent.putExtra("ID", userID);
			break;
		default:
			// 编辑资料、分享名片要等资料加载完
			if (user == null) {
				ToastMessage.show(context, "资料加载中...");
				return;
			}
			// Only btn_person_update and btn_person_card reach this default branch, so anything
			// that is not the update button is treated as the card button.
			if (v.getId() == R.id.btn_person_update) {
				intent = new Intent(context, PersonUpdateActivity.class);
				intent.putExtra("Privince", user.get("Province").toString());
				intent.putExtra("City", user.get("City").toString());
				intent.putExtra("birthday", user.get("Birthday").toString());
				// Passes the voice lists built by the latest showAlbum, so they reflect the most
				// recent album load.
				intent.putExtra("listtime", listtime);
				intent.putExtra("listaudio", listaudio);
			} else {
				intent = new Intent(context, BusinessCardActivity.class);
				intent.putExtra("head", user.get("HeadImg").toString());
				intent.putExtra("FansCount", user.get("FansCount").toString());
				intent.putExtra("score", user.get("Score").toString());
				intent.putExtra("Level", cardGame());
				intent.putExtra("strRecipientCount", user.get("RecipientCount").toString());
			}
			break;
		}
		startActivity(intent);
	}
}
