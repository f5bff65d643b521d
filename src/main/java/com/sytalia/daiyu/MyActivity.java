/*
 * Shows the signed-in user's profile screen: a header inflated from my_head sits above a menu list
 * built from the title and image arrays, inside a pull-to-refresh layout. Worker threads call
 * JsonUtil or build signed GET requests to MyApplication.IP_USER, then post results to one of two
 * main-thread Handlers by message code. mHhandler takes user info (13) and visitor records (30);
 * handler takes the refresh trigger (3), own info (23), user data (11), apply data (50) and the
 * examination result (51). Handler cases fill shared fields such as score and isDaiyu, which click
 * listeners read later to pick the next screen.
 */
package com.sytalia.daiyu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.adapter.MyListviewAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.dialog.VideoDialog;
import com.sytalia.daiyu.dialog.VideoDialog.OnCloseListener;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.huodong.activity.ActivityCenter;
import com.sytalia.daiyu.huodong.activity.YhqMenuActivity;
import com.sytalia.daiyu.message.activity.ChatQueryKefuActivity;
import com.sytalia.daiyu.model.UserInfoSave;
import com.sytalia.daiyu.my.activity.HelpActivity;
import com.sytalia.daiyu.my.activity.IsDaiyuActivity;
import com.sytalia.daiyu.my.activity.MyOrderActivity;
import com.sytalia.daiyu.my.activity.MyVisitorActivity;
import com.sytalia.daiyu.my.activity.MyattentionActivity;
import com.sytalia.daiyu.my.activity.MyfansActivity;
import com.sytalia.daiyu.my.activity.PersonDataActivity;
import com.sytalia.daiyu.my.activity.SetActivity;
import com.sytalia.daiyu.my.activity.WalletActivity;
import com.sytalia.daiyu.tool.ImageTools;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.tool.Typefaces;
import com.sytalia.daiyu.ui.MyPullToRefreshLayout;
import com.sytalia.daiyu.ui.MyPullToRefreshLayout.OnRefreshListener;
import com.sytalia.daiyu.util.Utils;
import com.sytalia.daiyu.video.activity.PayMoneyVideoActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的
 */
public class MyActivity extends Activity implements OnClickListener, OnItemClickListener, OnRefreshListener {
	/**
	 * Message code for handler: queues a refresh, saves user info through UserInfoSave and starts
	 * the saveApplyDaiyu chain at step 1.
	 */
	private final int LOAD_DATA = 20;// 获取联机数据
	/**
	 * Message code that carries the raw GetOwnInfo reply string from the refresh thread to
	 * handler.
	 */
	private final int LOAD_PERSON_MESSAGE = 23;// 获取联机数据

	/**
	 * Request codes for startActivityForResult: gallery pick, camera capture and crop.
	 */
	protected final int CHOOSE_PICTURE = 0;
	protected final int TAKE_PICTURE = 1;
	private final int CROP_SMALL_PICTURE = 2;
	/**
	 * Set by photo() to the camera output file and by startPhotoZoom() to the crop source;
	 * setImageToView passes it to Utils.toRoundBitmap.
	 */
	protected Uri tempUri;
	private Context context;
	private TextView tv_my_user_name;
	private TextView tv_my_user_name_code;
	private TextView tv_my_query;
	private ListView lv_my;
	/**
	 * Replaced with a new list on every getData() call.
	 */
	private List<Map<String, Object>> listData;
	private View parentView;
	private ImageView ivChangePhoto;
	/* 判断返回数据用 */
	private final int SX_MY_ACTIVITY = 3;
	String imagePath;
	private ImageView vip;// 等级图片
	/**
	 * Filled from the "Data" field of the GetDaiYuExamination reply (code 51). Only the exact
	 * string "true" sends the user to IsDaiyuActivity; while it is null, before the reply arrives,
	 * AnswerActivity is chosen.
	 */
	private String isDaiyu;
	private TextView person_fs;// 粉丝
	private TextView person_gz;// 关注
	private LinearLayout fast_ll, gz_ll, fk_ll;// 粉丝,关注,访客
	private TextView tv_recipient_probability2;
	/**
	 * Taken from User.Score in the own-info reply and passed to SignInActivity. It stays null
	 * until that reply has been handled.
	 */
	private String score;
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	/* 访客记录 */
	private List<Map<String, Object>> listAllsa = new ArrayList<Map<String, Object>>();
	/**
	 * Header view that holds the profile widgets; init() looks its children up and adds it to
	 * lv_my.
	 */
	private View headerView;
	private RelativeLayout rl_my;// 个人资料
	private LinearLayout ll_qb;// 钱包
	private LinearLayout ll_yhj;// 卡卷
	private LinearLayout ll_dy;// 带鱼认证
	private LinearLayout ll_order;// 订单
	private TextView tv_cwdy; // 成为带鱼
	private ImageView rl_qd;// 签到

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent root, then set as the whole content view.
		parentView = getLayoutInflater().inflate(R.layout.activity_my, null);
		setContentView(parentView);
		context = this;
		TextView menuView = (TextView) findViewById(R.id.menu_title_text);
		Typeface fontFace = Typefaces.get(this, "textStyle.ttf");
		menuView.setTypeface(fontFace);
		menuView.setText("我的");

		headerView = View.inflate(context, R.layout.my_head, null);
		rl_my = (RelativeLayout) headerView.findViewById(R.id.rl_my);
		ll_qb = (LinearLayout) headerView.findViewById(R.id.ll_qb);
		ll_dy = (LinearLayout) headerView.findViewById(R.id.ll_dy);
		ll_yhj = (LinearLayout) headerView.findViewById(R.id.ll_yhj);
		ll_order = (LinearLayout) headerView.findViewById(R.id.ll_order);
		rl_qd = (ImageView) headerView.findViewById(R.id.img_qd);

		tv_cwdy = (TextView) headerView.findViewById(R.id.tv_cwdy);
		// Parses the ApplyType JSON saved in SP by the LOAD_PERSON_MESSAGE case. The label reads
		// "成为带鱼" when the value does not parse, or when keys "1", "2", "3", "4" and "7" all hold
		// "0". Any other combination reads "我是带鱼". Keys "5" and "6" are not checked. All five
		// checked keys must be present, because toString() is called on each value.
		Map<String, Object> fh2 = HttpUtil.getMapForJson(SP.getApplyType());
		if (null != fh2 && !fh2.equals("")) {
			if (fh2.get("1").toString().equals("0") && fh2.get("2").toString().equals("0")
					&& fh2.get("3").toString().equals("0") && fh2.get("4").toString().equals("0")
					&& fh2.get("7").toString().equals("0")) {
				tv_cwdy.setText("成为带鱼");
			} else {
				tv_cwdy.setText("我是带鱼");
			}
		} else {
			tv_cwdy.setText("成为带鱼");
		}

		// The message is queued and handled only after onCreate returns, so init() below has
		// already found the header views that the refresh writes to.
		handler.sendEmptyMessage(SX_MY_ACTIVITY);
		init();

		// The GetApply reply comes back as code 50, which is only logged.
		queryGetEvaluateAll();

		rl_my.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, PersonDataActivity.class);
				startActivity(intent);
			}
		});
		ll_qb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, WalletActivity.class);
				startActivity(intent);

			}
		});

		// Type comes from Tools.getDaiyuApplyTypeMax and must be "" or an integer string, or
		// parseInt throws. In every branch the target depends only on isDaiyu: "true" opens
		// IsDaiyuActivity, anything else opens AnswerActivity.
		ll_dy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();

				String str = SP.getApplyType();
				String Type = Tools.getDaiyuApplyTypeMax(str);
				if (Type.equals("")) {// 说明是第一次申请
					if ("true".equals(isDaiyu)) {
						intent.setClass(context, IsDaiyuActivity.class);
						startActivity(intent);
					} else {
						intent.setClass(context, AnswerActivity.class);
						startActivity(intent);
					}
				} else {
					if (Integer.parseInt(Type) > 0) {// 说明已经申请过，或者已经是主播了，或者申请被驳回了
						if ("true".equals(isDaiyu)) {
							intent.setClass(context, IsDaiyuActivity.class);
							startActivity(intent);
						} else {
							intent.setClass(context, AnswerActivity.class);
							startActivity(intent);
						}
					} else {
						if ("true".equals(isDaiyu)) {
							intent.setClass(context, IsDaiyuActivity.class);
							startActivity(intent);
						} else {
							intent.setClass(context, AnswerActivity.class);
							startActivity(intent);
						}
					}
				}
			}
		});
		// score may still be null here if the own-info reply has not arrived.
		rl_qd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, SignInActivity.class);
				intent.putExtra("score", score);
				startActivity(intent);
			}
		});

		ll_yhj.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, YhqMenuActivity.class);
				startActivity(intent);
			}
		});

		// 查看订单
		ll_order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, MyOrderActivity.class);
				startActivity(intent);

			}
		});
	}

	/*
	 * 查看用户信息
	 */
	private Handler mHhandler = new Handler() {
		@Override
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			// Receives results from getUserInfo(String) and GetVisitor. Code 10, sent when a
			// visitor reply's first line is empty, falls to default and is ignored.
			switch (msg.what) {
				case 13: {
					List<Map<String, Object>> listUserInfo = (List<Map<String, Object>>) msg.obj;
					// Only the first map of the list is read; an empty list leaves the header as
					// it was.
					if (!listUserInfo.isEmpty()) {
						if (listUserInfo.size() > 0) {
							// 等级
							String vipLevel = listUserInfo.get(0).get("Vip").toString();

							// Vip "0" hides the badge, and "1" to "10" each pick their own
							// drawable. Any other value leaves the badge unchanged.
							if (vipLevel.equals("0")) {
								vip.setVisibility(View.GONE);
							} else if (vipLevel.equals("1")) {
								vip.setBackgroundResource(R.drawable.vone);
							} else if (vipLevel.equals("2")) {
								vip.setBackgroundResource(R.drawable.vtwo);
							} else if (vipLevel.equals("3")) {
								vip.setBackgroundResource(R.drawable.vthree);
							} else if (vipLevel.equals("4")) {
								vip.setBackgroundResource(R.drawable.vfour);
							} else if (vipLevel.equals("5")) {
								vip.setBackgroundResource(R.drawable.vfive);
							} else if (vipLevel.equals("6")) {
								vip.setBackgroundResource(R.drawable.vsix);
							} else if (vipLevel.equals("7")) {
								vip.setBackgroundResource(R.drawable.vsev);
							} else if (vipLevel.equals("8")) {
								vip.setBackgroundResource(R.drawable.vba);
							} else if (vipLevel.equals("9")) {
								vip.setBackgroundResource(R.drawable.vjiu);
							} else if (vipLevel.equals("10")) {
								vip.setBackgroundResource(R.drawable.vshi);
							}
							// 粉丝
							String fs = listUserInfo.get(0).get("FansCount").toString();
							// 关注
							String gz = listUserInfo.get(0).get("FollowCount").toString();
							person_fs.setText(fs);
							person_gz.setText(gz);

							// The full URL is MyApplication.imgHead2 followed by HeadImg. Glide
							// shows the image, while a separate thread downloads it again with
							// returnBitmap and stores it as "headImg" under SDCARD_IMAGE_URL, the
							// file the fallback branch reads.
							final String userHeadImgUrl = listUserInfo.get(0).get("HeadImg").toString();
							if (null != userHeadImgUrl) {
								Glide.with(context).load(MyApplication.imgHead2 + userHeadImgUrl).into(ivChangePhoto);
								new Thread(new Runnable() {
									public void run() {
										ImageTools.savePhotoToSDCard(returnBitmap(MyApplication.imgHead2
												+ userHeadImgUrl), MyApplication.SDCARD_IMAGE_URL, "headImg");
									}
								}).start();
							} else {
								// Fallback order: the saved headImg.png, then
								// MyApplication.bitHead, then the male default drawable.
								Bitmap bitmap = BitmapFactory.decodeFile(MyApplication.SDCARD_IMAGE_URL + "/headImg" + ".png");
								if (bitmap != null) {
									ivChangePhoto.setImageBitmap(bitmap);
								} else {
									if (MyApplication.bitHead != null) {
										ivChangePhoto.setImageBitmap(MyApplication.bitHead);
									} else {
										ivChangePhoto.setBackgroundResource(R.drawable.nantouxiang);
									}
								}
							}
						}
					}
					break;
				}
				case 30: {// 访客记录
					// The reply must carry Message "成功". Its Data field is a second JSON string,
					// whose ObjectList holds the visitor array.
					Map<String, Object> fh2 = HttpUtil.getMapForJson((String) msg.obj);
					if (null != fh2 && fh2.get("Message").toString().equals("成功")) {
						Map<String, Object> map = HttpUtil.getMapForJson(fh2.get("Data").toString());
						if (null != map) {
							listAllsa = HttpUtil.getListForJson(map.get("ObjectList").toString());
							if (!listAllsa.isEmpty()) {
								// The count shown is the size of the one page GetVisitor requests
								// (page 1, pageSize 9), not a separate total. An empty page leaves
								// the previous text.
								tv_recipient_probability2.setText("" + listAllsa.size());
							}
						}
					}
					break;
				}
	
				default:
					break;
			}
		}

	};

	/**
	 * 查看用户信息
	 * 
	 */
	private void getUserInfo(String strUserId) {
		// The lookup runs off the main thread; the list goes back as code 13 to mHhandler, which
		// alone touches the views. It is called from init() and again from every onResume(), so
		// the first show requests user info twice.
		Thread thread = new Thread() {
			@Override
			public void run() {
				List<Map<String, Object>> list = JsonUtil.getUserListInfo(strUserId);
				Message msg = new Message();
				msg.obj = list;
				msg.what = 13;
				mHhandler.sendMessage(msg);
			}
		};
		thread.start();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Code 10, posted when a reply's first line is empty, has no case here and is dropped.
			switch (msg.what) {
				case SX_MY_ACTIVITY:
// 查看个人信息
					getUserInfo();
					new Thread() {
						public void run() {
							String ret = JsonUtil.getOwnInfo("GetOwnInfo", SP.getUserId());
							Message msg = new Message();
							msg.obj = ret;
							msg.what = LOAD_PERSON_MESSAGE;
							handler.sendMessage(msg);
						}
					}.start();
				break;
				case LOAD_DATA: {
					handler.sendEmptyMessage(SX_MY_ACTIVITY);
					// Saves user info and then starts the seven-step apply chain; the refresh
					// queued above runs after this case returns.
					UserInfoSave.saveUserInfo(context, SP.getUserId()); // 保存用户信息
					saveApplyDaiyu(1);
					break;
				}
				case LOAD_PERSON_MESSAGE: {// 获得信息
					String jsonStr = (String) msg.obj;
					Log.i("111111111111111", jsonStr);
					// The saved ApplyType is what onCreate's label and the apply-entry clicks
					// read. The list adapter is rebuilt from getData() each time, and score comes
					// from the nested User JSON.
					Map<String, Object> fh2 = HttpUtil.getMapForJson(jsonStr);
					if (null != fh2) {
						Map<String, Object> map = HttpUtil.getMapForJson(fh2.get("Data").toString());
						if (null != map) {
							SP.saveApplyType(map.get("ApplyType").toString());
							List<Map<String, Object>> data = getData();
							MyListviewAdapter adapter = new MyListviewAdapter(context, data);
							lv_my.setAdapter(adapter);

							Map<String, Object> userFh = HttpUtil.getMapForJson(map.get("User").toString());
							if (null != userFh) {
								score = userFh.get("Score").toString();
							}

						}
					}
					break;
				}
				case 11: {
					// Posted by queryGetUser. Data holds a single object, so it is wrapped in
					// brackets to parse as a one-element list.
					Map<String, Object> fh2 = HttpUtil.getMapForJson((String) msg.obj);
					if (null != fh2) {
						if (fh2.get("Message").toString().equals("成功")) {
							String data = fh2.get("Data").toString();
							data = "[" + data + "]";
							List<Map<String, Object>> list = HttpUtil.getListForJson(data);
							if (!list.isEmpty()) {
								for (Map<String, Object> item : list) {
									for (String key : item.keySet()) {

										// Same image handling as mHhandler case 13, except that
										// the last fallback here is R.drawable.tx.
										final String userHeadImgUrl = item.get("HeadImg").toString();
										if (null != userHeadImgUrl) {
											Glide.with(context).load(MyApplication.imgHead2 + userHeadImgUrl).into(ivChangePhoto);
											new Thread(new Runnable() {
												public void run() {
													ImageTools.savePhotoToSDCard(returnBitmap(MyApplication.imgHead2
															+ userHeadImgUrl), MyApplication.SDCARD_IMAGE_URL, "headImg");

												}
											}).start();

										} else {

											Bitmap bitmap = BitmapFactory.decodeFile(MyApplication.SDCARD_IMAGE_URL + "/headImg" + ".png");
											if (bitmap != null) {
												ivChangePhoto.setImageBitmap(bitmap);
											} else {
												if (MyApplication.bitHead != null) {
													ivChangePhoto.setImageBitmap(MyApplication.bitHead);
												} else {
													ivChangePhoto.setBackgroundResource(R.drawable.tx);
												}
											}

										}

									}
								}
							}
						}
					}
					break;
				}
				case 50: {
					// GetApply reply from queryGetEvaluateAll; it is only written to the log.
					String jieguoString = (String) msg.obj;
					Log.i("0000000000", jieguoString);

					break;
				}
				case 51: {
					String jieguoString = (String) msg.obj;
					Map<String, Object> fh2 = HttpUtil.getMapForJson(jieguoString);
					// When Data is missing, isDaiyu keeps its previous value.
					if (null != fh2 && null != fh2.get("Data")) {
						isDaiyu = fh2.get("Data").toString();
					}
					break;
				}
			}

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Page start and end are reported under the same name "MyActivity", so the analytics pair
		// up.
		MobclickAgent.onPageEnd("MyActivity");
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyActivity");
		MobclickAgent.onResume(context);
		// Runs on every return to the screen, so the avatar, counts and isDaiyu are fetched again
		// after returning from a sub-screen.
		getUserInfo(SP.getUserId());
		GetDaiYuExamination();
	}

	private List<Map<String, Object>> getData() {
		listData = new ArrayList<Map<String, Object>>();
		// Builds one map per title with keys "image" (a drawable resource id) and "title". The
		// loop runs over title.length, so R.array.image must have at least as many entries as
		// R.array.title, or sss[i] goes out of bounds.
		String[] title = context.getResources().getStringArray(R.array.title);
		TypedArray ar = context.getResources().obtainTypedArray(R.array.image);
		int len = ar.length();
		int[] sss = new int[len];
		for (int i = 0; i < title.length; i++) {
			sss[i] = ar.getResourceId(i, 0);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", sss[i]);
			map.put("title", title[i]);
			listData.add(map);
		}
		return listData;
	}

	/**
	 * Needs headerView to exist already, since every lookup here except the list and refresh
	 * layout reads from it.
	 */
	private void init() {
		tv_my_user_name = (TextView) headerView.findViewById(R.id.tv_my_user_name);
		tv_my_user_name_code = (TextView) headerView.findViewById(R.id.tv_my_user_name_code);
		tv_my_query = (TextView) headerView.findViewById(R.id.tv_my_query);
		vip = (ImageView) headerView.findViewById(R.id.vip);

		person_fs = (TextView) headerView.findViewById(R.id.person_fs2);
		person_gz = (TextView) headerView.findViewById(R.id.person_gz);

		fast_ll = (LinearLayout) headerView.findViewById(R.id.fast_ll);
		fk_ll = (LinearLayout) headerView.findViewById(R.id.fk_ll);
		gz_ll = (LinearLayout) headerView.findViewById(R.id.gz_ll);

		tv_recipient_probability2 = (TextView) headerView.findViewById(R.id.tv_recipient_probability2);

		MyPullToRefreshLayout mPullToRefreshLayout = (MyPullToRefreshLayout) findViewById(R.id.my_refresh_view);
		// This activity receives the pull-down refresh and load-more callbacks.
		mPullToRefreshLayout.setOnRefreshListener(this);

		lv_my = (ListView) findViewById(R.id.lv_my);
		lv_my.setOnItemClickListener(this);
		List<Map<String, Object>> data = getData();
		MyListviewAdapter adapter = new MyListviewAdapter(context, data);
		lv_my.setAdapter(adapter);

		ivChangePhoto = (ImageView) headerView.findViewById(R.id.ivChangePhoto);
		// Once the header is added, it takes list position 0, so menu entry i from the arrays
		// arrives in onItemClick as position i + 1.
		lv_my.addHeaderView(headerView);
		// Shows SP-cached name and default avatar right away; the network lookups on the next
		// lines then refresh them.
		getUserInfo();

		getUserInfo(SP.getUserId());

		GetVisitor();

		ivChangePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PersonDataActivity.class);
				startActivity(intent);
			}
		});
		tv_my_query.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PersonDataActivity.class);
				startActivity(intent);
			}
		});

		/* 粉丝 */
		fast_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyfansActivity.class);
				startActivity(intent);
			}
		});
		/* 关注 */
		gz_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyattentionActivity.class);
				startActivity(intent);
			}
		});
		/* 访客 */
		fk_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyVisitorActivity.class);
				startActivity(intent);
			}
		});

	}

	/* 获取用户信息 */
	private void getUserInfo() {
		// Shows the user code in parentheses, for example " (1024)" for code 1024.
		tv_my_user_name.setText(SP.getUserName());

		tv_my_user_name_code.setText(" (" + SP.getUserCode() + ")");
		// Sex "0" gets the male default and any other value the female one. It is set as the
		// background, which later images from Glide or setImageBitmap draw over.
		if (SP.getUserSex().equals("0")) {// 判断性别
			ivChangePhoto.setBackgroundResource(R.drawable.nantouxiang);// 赋值头像
		} else {
			ivChangePhoto.setBackgroundResource(R.drawable.nvtouxiang);// 赋值头像
		}

	}

	/*
	 * 查看 个人信息
	 */
	private void queryGetUser(final String userId) {

		// One timestamp is used in both the Timestamp parameter and the hash, so the server can
		// recompute Nonstr. Here the hash is MD5 of MyApplication.key plus the timestamp, without
		// the user token used by the other requests.
		final long lTimeCuo = System.currentTimeMillis();
		Thread thread = new Thread() {
			public void run() {

				try {

					StringBuilder mSBuilder = new StringBuilder();
					mSBuilder.append(MyApplication.IP_USER);
					mSBuilder.append("GetUser");
					mSBuilder.append("?");

					StringBuilder KEY = new StringBuilder();
					KEY.append("userID=").append(userId);

					KEY.append("&Timestamp=").append(lTimeCuo);

					KEY.append("&Nonstr=");

					String keymd5 = MyApplication.key + lTimeCuo;

					String md5 = JsonUtil.MD5(keymd5);
					KEY.append(md5);
					mSBuilder.append(KEY);

					URL url = new URL(mSBuilder.toString());
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
					// Only the first line of the reply is read. A non-empty line goes to handler
					// as code 11, and an empty one as code 10.
					String line = in.readLine();
					Message msg = new Message();
					if (line.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						handler.sendMessage(msg);
					} else {
						msg.obj = line;
						msg.what = 11;// 访问网络成功
						handler.sendMessage(msg);
					}

					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();

	}

	/* 成为带鱼 */
	private void saveApplyDaiyu(final int num) {

		// Each step calls JsonUtil.getApply with its own number and then starts a fresh thread for
		// the next number, whatever getApply returned. Starting from 1, the calls run in order 1
		// to 7, and 7 ends the chain. Numbers outside 1 to 7 do nothing.
		Thread thread = new Thread() {
			public void run() {

				switch (num) {
					case 1: {
						if (JsonUtil.getApply(String.valueOf(num)) == null) {
							saveApplyDaiyu(2);
						} else {
							saveApplyDaiyu(2);
						}
						break;
					}
					case 2: {
						if (JsonUtil.getApply(String.valueOf(num)) == null) {
							saveApplyDaiyu(3);
						} else {
							saveApplyDaiyu(3);
						}
						break;
					}
					case 3: {
						if (JsonUtil.getApply(String.valueOf(num)) == null) {
							saveApplyDaiyu(4);
						} else {
							saveApplyDaiyu(4);
						}
						break;
					}
					case 4: {
						if (JsonUtil.getApply(String.valueOf(num)) == null) {
							saveApplyDaiyu(5);
						} else {
							saveApplyDaiyu(5);
						}
						break;
					}
					case 5: {
						if (JsonUtil.getApply(String.valueOf(num)) == null) {
							saveApplyDaiyu(6);
						} else {
							saveApplyDaiyu(6);
						}
						break;
					}
					case 6: {
						if (JsonUtil.getApply(String.valueOf(num)) == null) {
							saveApplyDaiyu(7);
						} else {
							saveApplyDaiyu(7);
						}
						break;
					}
					case 7: {
						JsonUtil.getApply(String.valueOf(num));
						break;
					}

				}
			}
		};
		thread.start();
	}

	@Override
	public void onClick(View arg0) {
		// Returns early, opening nothing, when MyApplication.checkNetWork reports "0".
		if (MyApplication.checkNetWork(context).equals("0")) {
			return;
		}
		switch (arg0.getId()) {
		case R.id.ivChangePhoto:
			Intent intent2 = new Intent(context, PersonDataActivity.class);
			startActivity(intent2);
			break;
		case R.id.tv_my_query:
			Intent intent3 = new Intent(context, PersonDataActivity.class);
			startActivity(intent3);
			break;
		}
	}

	/**
	 * 从相册取图片
	 */

	private void selectPhoto() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, CHOOSE_PICTURE);
	}

	/**
	 * 从相机取图片
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to image.jpg in the external storage root, and each capture replaces
		// the previous file.
		tempUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
		// 指定照片保存路径（SD卡），image.jpg为一个临时文件，每次拍照后这个图片都会被替换
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */

	protected void startPhotoZoom(Uri uri) {
		// A null uri is only logged; the crop intent is still sent.
		if (uri == null) {
			Log.i("tag", "The uri is not exist.");
		}
		tempUri = uri;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// With return-data true, the cropper returns the 150 by 150 bitmap in the "data" extra
		// that setImageToView reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_SMALL_PICTURE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	protected void setImageToView(Intent data) {
		// Does nothing when the result carries no extras. Otherwise the bitmap is made round,
		// shown on the avatar and saved through uploadPic.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			photo = Utils.toRoundBitmap(photo, tempUri); // 这个时候的图片已经被处理成圆形的了
			ivChangePhoto.setImageBitmap(photo);
			uploadPic(photo);
		}
	}

	private void uploadPic(Bitmap bitmap) {
		// Saves the bitmap in the external storage root, named by the current time in
		// milliseconds, and logs what Utils.savePhoto returns.
		Log.e("imagePath", "" + Utils.savePhoto(bitmap, Environment.getExternalStorageDirectory().getAbsolutePath(), String.valueOf(System.currentTimeMillis())));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// As in onClick, nothing opens when checkNetWork reports "0". Positions 0 (the header) and
		// 1 have no case and do nothing.
		if (MyApplication.checkNetWork(context).equals("0")) {
			return;
		}
		Intent intent = new Intent();
		switch (position) {

			case 2:
				intent.setClass(context, ActivityCenter.class);
				startActivity(intent);
				break;
			case 3:
				intent.setClass(context, InvitationActivity.class);
				startActivity(intent);
				break;
			case 4:
				intent.setClass(context, ChatQueryKefuActivity.class);
				startActivity(intent);
				break;
			case 5:
				intent.setClass(context, SetActivity.class);
				startActivity(intent);
				break;
			case 6:
				intent.setClass(context, HelpActivity.class);
				startActivity(intent);
				break;
			case 7:
				intent.setClass(context, YhqMenuActivity.class);
				startActivity(intent);
				break;
			case 8:

				// 判断是否是第一次进入
				String str = SP.getApplyType();
				// Same choice as the apply entry in the header: only isDaiyu decides, and Type
				// must be "" or an integer string.
				String Type = Tools.getDaiyuApplyTypeMax(str);
				if (Type.equals("")) {// 说明是第一次申请
					if ("true".equals(isDaiyu)) {
						intent.setClass(context, IsDaiyuActivity.class);
						startActivity(intent);
					} else {
						intent.setClass(context, AnswerActivity.class);
						startActivity(intent);
					}
				} else {
					if (Integer.parseInt(Type) > 0) {// 说明已经申请过，或者已经是主播了，或者申请被驳回了
						if ("true".equals(isDaiyu)) {
							intent.setClass(context, IsDaiyuActivity.class);
							startActivity(intent);
						} else {
							intent.setClass(context, AnswerActivity.class);
							startActivity(intent);
						}
					} else {
						if ("true".equals(isDaiyu)) {
							intent.setClass(context, IsDaiyuActivity.class);
							startActivity(intent);
						} else {
							intent.setClass(context, AnswerActivity.class);
							startActivity(intent);
						}
					}
				}
				break;
			case 9:
				intent.setClass(context, MyOrderActivity.class);
				startActivity(intent);
				break;

			case 10:
				intent.setClass(context, WalletActivity.class);
				startActivity(intent);
				break;
		}
	}

	private void shouDia() {
		// Confirming dismisses the dialog and opens PayMoneyVideoActivity; declining shows the
		// toast "no".
		new VideoDialog(context, R.style.dialog, getString(R.string.str_video_title), new OnCloseListener() {
			@Override
			public void onClick(Dialog dialog, boolean confirm) {
				if (confirm) {
					dialog.dismiss();
					Intent intent = new Intent(context, PayMoneyVideoActivity.class);
					startActivity(intent);
				} else {
					ToastMessage.show(context, "no");
				}
			}
		}).show();
	}

	/**
	 * Blocks on the network, so it is called here only from worker threads. It returns null when
	 * the read fails with an IOException or the stream does not decode.
	 */
	private Bitmap returnBitmap(String url) {
		URL fileUrl = null;
		Bitmap bitmap = null;
		try {
			fileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(final MyPullToRefreshLayout pullToRefreshLayout) {
		// The Handler is created on the main thread and fires after 1000 ms. It ends the pull
		// animation and then queues the same refresh that onCreate starts.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.refreshFinish(MyPullToRefreshLayout.SUCCEED);
				handler.sendEmptyMessage(SX_MY_ACTIVITY);
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public void onLoadMore(final MyPullToRefreshLayout pullToRefreshLayout) {
		// There is no more data to load, so the footer is finished on the next main-loop pass.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.loadmoreFinish(MyPullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handed to MyApplication.exit instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyApplication.exit(context);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取用户的评价
	 */
	private void queryGetEvaluateAll() {

		// Signed as MD5 of key, timestamp and user token. For timestamp 12345, the URL carries
		// Timestamp=12345, and Nonstr is the hash of key + "12345" + token.
		final long lTimeCuo = System.currentTimeMillis();
		Thread thread = new Thread() {
			public void run() {
				try {

					StringBuilder url = new StringBuilder();

					url.append(MyApplication.IP_USER);
					url.append("GetApply");
					url.append("?");
					url.append("userID=").append(SP.getUserId());
					url.append("&");
					// GameID is fixed at 2 for this request.
					url.append("GameID=").append(2);
					url.append("&");
					url.append("Timestamp=").append(lTimeCuo);
					url.append("&");
					url.append("Nonstr=");

					StringBuilder keySB = new StringBuilder();
					keySB.append(MyApplication.key + lTimeCuo + SP.getUserToken());

					String md5 = JsonUtil.MD5(keySB.toString());
					url.append(md5);

					URL url1 = new URL(url.toString());
					HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
					String line = in.readLine();
					Message msg = new Message();
					if (line.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						handler.sendMessage(msg);
					} else {
						msg.obj = line;
						msg.what = 50;// 访问网络成功
						handler.sendMessage(msg);
					}

					in.close();
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		};

		thread.start();

	}

	/**
	 * The reply's first line goes to handler as code 51, which sets isDaiyu. An empty line is
	 * posted as code 10.
	 */
	private void GetDaiYuExamination() {
		final long lTimeCuo = System.currentTimeMillis();
		Thread thread = new Thread() {
			public void run() {
				try {

					StringBuilder url = new StringBuilder();

					url.append(MyApplication.IP_USER);
					url.append("GetDaiYuExamination");
					url.append("?");
					url.append("userID=").append(SP.getUserId());
					url.append("&");
					url.append("Timestamp=").append(lTimeCuo);
					url.append("&");
					url.append("Nonstr=");

					StringBuilder keySB = new StringBuilder();
					keySB.append(MyApplication.key + lTimeCuo + SP.getUserToken());

					String md5 = JsonUtil.MD5(keySB.toString());
					url.append(md5);

					URL url1 = new URL(url.toString());
					HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
					String line = in.readLine();
					Message msg = new Message();
					if (line.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						handler.sendMessage(msg);
					} else {
						msg.obj = line;
						msg.what = 51;// 访问网络成功
						handler.sendMessage(msg);
					}

					in.close();
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		};

		thread.start();
	}

	/**
	 * 获取访客记录
	 */
	private void GetVisitor() {
		final long lTimeCuo = System.currentTimeMillis();
		Thread thread = new Thread() {
			public void run() {
				try {

					StringBuilder url = new StringBuilder();

					url.append(MyApplication.IP_USER);
					url.append("GetVisitorRecord");
					url.append("?");
					url.append("UserID=").append(SP.getUserId());
					url.append("&");
					url.append("Timestamp=").append(lTimeCuo);
					url.append("&");
					// Requests only the first page of 9 records, which limits the count shown in
					// the header to that page.
					url.append("pageIndex=").append("1");
					url.append("&");
					url.append("pageSize=").append("9");
					url.append("&");
					url.append("Nonstr=");

					StringBuilder keySB = new StringBuilder();
					keySB.append(MyApplication.key + lTimeCuo + SP.getUserToken());

					String md5 = JsonUtil.MD5(keySB.toString());
					url.append(md5);

					URL url1 = new URL(url.toString());
					HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
					String line = in.readLine();
					Message msg = new Message();
					if (line.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						// Visitor replies go to mHhandler, not handler, so code 30 is parsed
						// there.
						mHhandler.sendMessage(msg);
					} else {
						msg.obj = line;
						msg.what = 30;// 访问网络成功
						mHhandler.sendMessage(msg);
					}

					in.close();
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		};

		thread.start();
	}
}
