/*
 * Shows one dynamic post, fetched by the id passed in the launching intent, and lets the user
 * follow its author, like it, comment on it, report it or delete it. onCreate starts a background
 * GET. Its JSON reply reaches mHandler as message 99, which stores the Data object in listAlls and
 * only then calls init() and inits() to bind the views, the two tab fragments and the listeners.
 * Every later click and handler case reads listAlls. Each network action signs its request with a
 * timestamp and an MD5 of the app key, that timestamp and the user token, then stores the raw
 * reply in a field and posts a message code so mHandler parses it on the main thread.
 * ReplyFragment calls back through change() and send().
 */
package com.sytalia.daiyu.my.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sytalia.daiyu.HotTopicActivity;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.NoScrollGridAdapter;
import com.sytalia.daiyu.adapter.ProductViewpagerAdpter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.fragment.GiveFragment;
import com.sytalia.daiyu.fragment.ReplyFragment;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.my.activity.SDGridView;
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.ChildViewPager;
import com.sytalia.daiyu.util.CircleImageView;
import com.sytalia.daiyu.util.GifDecoder;
import com.sytalia.daiyu.util.ScrollBottomView;
import com.sytalia.daiyu.util.TimeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态详情
 */

@SuppressLint("NewApi")
public class DynamicDetailsActivity extends FragmentActivity implements ReplyFragment.sendDataToActivity {
	private CircleImageView iv_comment_me;
	private LinearLayout dea_ll;
	private TextView tv_comment_me_user_name;
	private TextView tv_comment_me_time;
	private TextView tv_comment_me_context;
	private ImageView rl_iv;
	private RelativeLayout rl_sex;
	private Button d_z;
	private Button j_b;
	private ImageView iv_gz;
	private TextView d_z_tv;
	private TextView dy_gz;
	private TextView fans_nianlin;
	/**
	 * Like counts seeded in init from ZanCount, depending on IsZan, and then kept one apart by the
	 * message 77 handling; no text shown in this class reads them.
	 */
	int zanCountOn;
	int zanCountOff;
	private ReplyFragment reply;
	private Context context;
	private EditText et;
	/**
	 * Parsed Data object of the dynamic. It is null until message 99 succeeds, so init, inits and
	 * every listener that reads it rely on that reply arriving first.
	 */
	private Map<String, Object> listAlls;
	private GiveFragment give;
	/**
	 * User id that the next comment answers, set through change() and sent as CommentUserID; it is
	 * cleared after a successful comment and in onDestroy.
	 */
	private String IDS;
	private Button reply_fb;
	/**
	 * Raw reply of the Follow post, written on a worker thread and parsed in message 20 after that
	 * thread posts it.
	 */
	private String strData;
	/**
	 * Raw reply shared by the comment request (message 55) and the report request (message 66);
	 * each case parses whatever was stored last.
	 */
	private String strDatao;
	/**
	 * Raw reply of the AddZan post, parsed in message 77.
	 */
	private String strDatas;
	private BasePopupWindow popupWindow;
	private BasePopupWindow popupWindow2;
	private ChildViewPager vp;
	private RadioButton commentTab;
	private RadioButton act_myprize_btn_rm;
	private RadioButton used;
	private RadioButton all;
	private ImageView imageView1;
	private ImageView line;
	/**
	 * X offset of the tab indicator's first position; initImageView always sets it to 0.
	 */
	float offset;
	private int screenW = 0;
	private int currImagex;
	/**
	 * Target x of the indicator's next slide, set by imageLineslide and consumed by slideLine.
	 */
	private int endx;
	/**
	 * Index of the tab last chosen by a swipe or a tab click; the bottom-scroll loader reads it
	 * together with vp.getCurrentItem().
	 */
	private int currfragment = 0;
	private int currIndex;// 当前页卡编号
	private ProductViewpagerAdpter ViewpagermAdapter;
	/**
	 * Raw reply of the DelDynamic post, parsed in message 994.
	 */
	private String strDatass;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private GifDecoder.GifFrame[] frameList;
	private Boolean isOneShot = false; // 单次播放
	private boolean isStop = false; // 播放状态
	private int i;
	private int duration;
	private int indexs = 0;
	private int num;
	private String name;
	private int screenWidth;
	private int screenHeight;
	private int index;
	private String storesFragments;
	/**
	 * At most one player is live: it is released before each new playback and in onDestroy.
	 */
	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamicdetails);
		context = this;
		// The listID extra is sent as dynamicID to GetDynamic; no views are bound until its reply
		// comes back as message 99.
		Intent i = getIntent();
		String listID = i.getStringExtra("listID");
		queryGetEvaluateDynamicDetails(listID);

	}

	/**
	 * Created during construction on the main thread, so every case runs there and may touch
	 * views. Codes 19 and 99 carry the reply in msg.obj. The other codes are empty messages whose
	 * reply sits in a field written before the send, by the thread that posted them.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 19:
				// GetFollow reply: a Data value of "false" shows the not-followed icon and grey
				// text, and any other value shows the followed state in red.
				Map<String, Object> map = HttpUtil.getMapForJson((String) msg.obj);
				if (map.get("Data").toString().equals("false")) {
					iv_gz.setBackgroundResource(R.drawable.guan_zhu);
					dy_gz.setText("关注Ta");
					dy_gz.setTextColor(Color.parseColor("#999999"));
				} else {
					iv_gz.setBackgroundResource(R.drawable.yi_guanzhu);
					dy_gz.setText("已关注");
					dy_gz.setTextColor(Color.parseColor("#e94d4e"));
				}
				break;
			case 20:
				HttpUtil.dismissProgress();
				// Follow reply: on success the follow state is queried again, so the icon is
				// redrawn from the server's answer through message 19. On failure the icon stays
				// as it was.
				Map<String, Object> map2 = HttpUtil.getMapForJson(strData);
				if (map2 == null) {
					return;
				}
				if (map2 == null || !map2.get("Message").toString().equals("成功")) {

				} else {
					String userId = listAlls.get("UserID").toString();
					queryGetEvaluateFollow(userId);
				}
				break;
			case 99:
				HttpUtil.dismissProgress();
				// Data is parsed only when present. On a failed Message the text is toasted and
				// none of the views or listeners are bound.
				Map<String, Object> map4 = HttpUtil.getMapForJson((String) msg.obj);
				if (map4.get("Data") != null) {
					listAlls = HttpUtil.getMapForJson(map4.get("Data").toString());
				}
				if (map4.get("Message").toString().equals("成功")) {
					// init binds the header and the input box; inits then builds the tabs and
					// fragments that the message 55 and 77 cases later use.
					init();
					inits();
				} else {
					ToastMessage.show(context, map4.get("Message").toString());
				}
				break;
			case 21:
				String data = (String) msg.obj;
				ToastMessage.show(context, data);
				break;
			case 55:
				HttpUtil.dismissProgress();
				// After a successful comment the input is cleared, the reply fragment reloads
				// through changePL, and IDS is emptied so the next comment has no reply target.
				Map<String, Object> data2 = HttpUtil.getMapForJson(strDatao);
				if (data2.get("Message").toString().equals("成功")) {
					ToastMessage.show(context, "评论成功");
					et.setText("");
					reply.changePL();
					IDS = "";
				} else {
					ToastMessage.show(context, data2.get("Message").toString());
				}
				break;
			case 66:
				HttpUtil.dismissProgress();
				// Report reply: the report window is dismissed whether or not the server accepted
				// it, and a failure shows the server's message.
				Map<String, Object> data3 = HttpUtil.getMapForJson(strDatao);
				Log.i("...........", data3.toString());
				if (data3.get("Message").toString().equals("成功")) {
					ToastMessage.show(context, "举报成功");
					popupWindow.dismiss();
				} else {
					ToastMessage.show(context, data3.get("Message").toString());
					popupWindow.dismiss();
				}
				break;
			case 77:
				HttpUtil.dismissProgress();
				// Data is parsed to read Zan, which the code treats as a comma-separated list of
				// the user ids that liked the post.
				Map<String, Object> data5 = HttpUtil.getMapForJson(strDatas);
				Map<String, Object> data6 = HttpUtil.getMapForJson(data5.get("Data").toString());
				if (data5.get("Message").toString().equals("成功")) {
					String zan = data6.get("Zan").toString();
					// A one-character Zan is taken to mean no likes: the button returns to its
					// unliked look and the tab shows 点赞(0).
					if (zan.length() == 1) {
						// 取消赞
						d_z.setBackgroundResource(R.drawable.d_zq);
						d_z.setText("点赞");
						d_z_tv.setTextColor(Color.parseColor("#444444"));
						act_myprize_btn_rm.setText("点赞(0)");

					} else {
						// Each piece is compared with the current user. A match shows the liked
						// state and stops the loop, while a non-match shows the unliked state and
						// moves on, so the last state drawn depends on whether any piece matches.
						// The tab shows pieces minus one: ",5,7" splits into "", "5" and "7", so
						// it shows 点赞(2).
						String[] zans = zan.split(",");
						for (int i = 0; i < zans.length; i++) {
							if (zans[i].equals(SP.getUserId())) {
								// 赞
								d_z.setBackgroundResource(R.drawable.d_zh);
								d_z.setText("已赞");
								d_z_tv.setTextColor(Color.parseColor("#e94d4e"));
								int zanCount2 = Integer.parseInt(listAlls.get("ZanCount").toString());
								zanCountOn = zanCountOff + 1;
								int zancounts = zans.length - 1;
								act_myprize_btn_rm.setText("点赞(" + zancounts + ")");

								break;
							} else {
								// 取消赞
								d_z.setBackgroundResource(R.drawable.d_zq);
								d_z.setText("点赞");
								d_z_tv.setTextColor(Color.parseColor("#444444"));
								zanCountOff = zanCountOn - 1;
								int zancounts = zans.length - 1;
								act_myprize_btn_rm.setText("点赞(" + zancounts + ")");

							}
						}
					}
					// Runs after every successful AddZan reply, whether the user ended up liked or
					// not.
					give.changeText();
				}

				break;
			case 994:
				HttpUtil.dismissProgress();
				Map<String, Object> data7 = HttpUtil.getMapForJson(strDatass);
				// A successful delete closes the screen; a failure shows nothing.
				if (data7.get("Message").toString().equals("成功")) {
					ToastMessage.show(context, "删除成功");
					finish();
				}
				break;
			}
		}
	};

	/**
	 * Binds the header, author, content, media and input views from listAlls and attaches their
	 * listeners. It is called once, from message 99.
	 */
	private void init() {
		TextView title = (TextView) findViewById(R.id.my_title_text);
		title.setText("动态详情");
		ImageView image_left = (ImageView) findViewById(R.id.image_left);
		ImageView image_right = (ImageView) findViewById(R.id.image_right);
		image_right.setVisibility(View.VISIBLE);
		image_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		image_right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showShareWindow2(v, listAlls.get("ID").toString(), listAlls.get("UserID").toString());
			}
		});
		// The follow-state reply is handled on the main thread only after init returns, so iv_gz
		// and dy_gz, bound below, are ready when message 19 runs.
		queryGetEvaluateFollow(listAlls.get("UserID").toString());
		final RelativeLayout rlSs = (RelativeLayout) findViewById(R.id.rl_ss);
		final TextView comm_time = (TextView) findViewById(R.id.comm_time);
		final ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);
		final ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
		rl_iv = (ImageView) findViewById(R.id.rl_iv);
		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		d_z = (Button) findViewById(R.id.d_z);
		j_b = (Button) findViewById(R.id.j_b);
		iv_gz = (ImageView) findViewById(R.id.iv_gz);
		dea_ll = (LinearLayout) findViewById(R.id.dea_ll);
		d_z_tv = (TextView) findViewById(R.id.d_z_tv);
		dy_gz = (TextView) findViewById(R.id.dy_gz);
		fans_nianlin = (TextView) findViewById(R.id.fans_nianlin);
		if (SP.getUserId().equals(listAlls.get("UserID").toString())) {
			j_b.setVisibility(View.GONE);
		} else {
			j_b.setVisibility(View.GONE);
		}
		j_b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showShareWindow(v, listAlls.get("ID").toString());
			}
		});
		// IsZan "false" draws the unliked button and seeds zanCountOff from ZanCount; any other
		// value draws the liked button and seeds zanCountOn.
		if (listAlls.get("IsZan").toString().equals("false")) {
			d_z.setBackgroundResource(R.drawable.d_zq);
			d_z_tv.setTextColor(Color.parseColor("#444444"));
			d_z.setText("点赞");
			// 未赞

			zanCountOff = Integer.parseInt(listAlls.get("ZanCount").toString());

		} else {
			d_z.setBackgroundResource(R.drawable.d_zh);
			d_z_tv.setTextColor(Color.parseColor("#e94d4e"));

			zanCountOn = Integer.parseInt(listAlls.get("ZanCount").toString());
			d_z.setText("已赞");
		}
		// On the user's own post the follow icon and its label are hidden.
		if (listAlls.get("UserID").toString().equals(SP.getUserId())) {
			dy_gz.setVisibility(View.GONE);
			iv_gz.setVisibility(View.GONE);
		}
		tv_comment_me_user_name = (TextView) findViewById(R.id.tv_comment_me_user_name);
		iv_comment_me = (CircleImageView) findViewById(R.id.iv_comment_me);
		tv_comment_me_user_name.setText(listAlls.get("UserName").toString());

		tv_comment_me_time = (TextView) findViewById(R.id.tv_comment_me_time);
		// Takes the 13 characters at indices 6 to 18, the length of a millisecond timestamp. That
		// number is turned into yyyy-MM-dd HH:mm:ss text, parsed back by ConverToDate and shown as
		// relative time. A parse failure is only logged and the time view keeps its layout text.
		String CommentDateTime = listAlls.get("DynamicTime").toString().substring(6, 19);
		try {
			Date CommentTime = ConverToDate(JsonUtil.stampToDate(CommentDateTime));
			String _time = TimeUtil.getTimeFormatText(CommentTime);

			tv_comment_me_time.setText(_time);

		} catch (Exception e) {
			e.printStackTrace();
		}

		tv_comment_me_context = (TextView) findViewById(R.id.et);
		String thems = listAlls.get("TopicName").toString();
		// An Age of "0" hides the age label.
		if (listAlls.get("Age").toString().equals("0")) {
			fans_nianlin.setVisibility(View.GONE);
		} else {
			fans_nianlin.setText(listAlls.get("Age").toString());
		}
		// Sex "0" selects one set of background, avatar and badge drawables, and any other value
		// selects the other set.
		if (listAlls.get("Sex").toString().equals("0")) {
			rlSs.setBackgroundResource(R.drawable.bluetua);
			iv_comment_me.setBackgroundResource(R.drawable.nantouxiang);
			rl_sex.setBackgroundResource(R.drawable.ck_selector12);
			rl_iv.setImageResource(R.drawable.nanooo);
		} else {
			rl_sex.setBackgroundResource(R.drawable.ck_selector11);
			rl_iv.setImageResource(R.drawable.nvooo);
			rlSs.setBackgroundResource(R.drawable.redtua);
			iv_comment_me.setBackgroundResource(R.drawable.nvtouxiang);

		}
		// The topic is prefixed as "#name# ". For the topic abc the prefix is "#abc# ", 6
		// characters, so the clickable span and the red colour cover indices 0 to 6 and a tap
		// opens HotTopicActivity with the TopicID.
		final String ID = "#" + thems + "# ";
		if (thems == null || thems.equals("")) {
			tv_comment_me_context.setText(listAlls.get("DynamicContent").toString());
		} else {
			SpannableStringBuilder style = new SpannableStringBuilder();
			style.append(ID + listAlls.get("DynamicContent").toString());
			style.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(context, HotTopicActivity.class);
					intent.putExtra("TopicID", listAlls.get("TopicID").toString());
					context.startActivity(intent);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(ds.linkColor);
					ds.setUnderlineText(false);
				}
			}, 0, ID.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#e94d4e")), 0, ID.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_comment_me_context.setText(style);
			tv_comment_me_context.setMovementMethod(LinkMovementMethod.getInstance());// 不加这句点击事件不会起效
		}

		String img = listAlls.get("HeadImg").toString();

		// The avatar URL is MyApplication.imgHead2 followed by HeadImg.
		Glide.with(context).load(MyApplication.imgHead2 + img).into(iv_comment_me);

		SDGridView gv = (SDGridView) findViewById(R.id.gv);
		// An empty Width hides the image grid. For voice posts the same field is shown below as
		// the clip's time text.
		if (listAlls.get("Width").toString().length() == 0) {
			gv.setVisibility(View.GONE);
		}
		LinearLayout rl_yy = (LinearLayout) findViewById(R.id.ll_yy);
		String Voice = listAlls.get("Voice").toString();
		// A Voice value containing "mp3" selects the audio layout, and tapping rlSs plays the
		// clip; otherwise the image grid is filled.
		if (Voice.contains("mp3")) {
			rl_yy.setVisibility(View.VISIBLE);
			comm_time.setText(listAlls.get("Width").toString());
			rlSs.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 创建MediaPlayer的实例
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					mediaPlayer = new MediaPlayer();
					// 设置多媒体数据来源
					String name = listAlls.get("Voice").toString();
					String str = MyApplication.IP_IMAGE_URLDT + name;
					Uri uri = Uri.parse(str);
					try {
						// prepareAsync() readies the remote audio off the main thread, and playback
						// and the icon change start once it is ready. On any exception, playback and
						// the icon change are skipped, but the completion listener is still attached.
						mediaPlayer.setDataSource(context, uri);
						mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								// 开始播放
								mp.start();
								imageView1.setBackgroundResource(R.drawable.stops);
								Glide.with(context).load(R.drawable.yinglang).asGif()
										.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView2);
							}
						});
						// 预准备
						mediaPlayer.prepareAsync();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// When playback ends, both icons return to their idle images.
					mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer arg0) {
							imageView2.setImageResource(R.drawable.yinglang);
							imageView1.setBackgroundResource(R.drawable.bofango);
						}
					});
				}
			});
		} else {
			rl_yy.setVisibility(View.GONE);
			// Spaces are stripped and Img is split on commas. "a.jpg, b.jpg" becomes two entries
			// and two columns; one entry gives one column and any other count three. An empty Img
			// still splits into one empty entry, so it gets one column.
			String imgs = listAlls.get("Img").toString();
			String string = imgs.replace(" ", "");
			List<String> vidoeList = new ArrayList<String>();
			List<String> heightList = new ArrayList<String>();
			List<String> asList = Arrays.asList(string.split(","));
			// Video and Heigth are passed to the adapter as single-entry lists.
			vidoeList.add(listAlls.get("Video").toString());
			heightList.add(listAlls.get("Heigth").toString());

			if (asList.size() == 2) {
				gv.setNumColumns(2);
			} else if (asList.size() == 1) {
				gv.setNumColumns(1);
			} else {
				gv.setNumColumns(3);
			}
			NoScrollGridAdapter mNoScrollGridAdapter1 = new NoScrollGridAdapter(context, asList, vidoeList, heightList);
			gv.setAdapter(mNoScrollGridAdapter1);
		}

		// 关注
		iv_gz.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posts to Follow with the author's id; the reply is handled as message 20.
				loadOrderMessage(listAlls.get("UserID").toString());
			}
		});
		// 点赞
		d_z.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Posts to AddZan; the reply, handled as message 77, decides whether the button
				// shows liked or unliked.
				loadOrderMessage();
			}
		});

		// 个人详情
		iv_comment_me.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The user's own avatar opens PersonDataActivity; any other author's opens
				// DaiyuPjActivity2 with pjUserID.
				if (SP.getUserId().equals(listAlls.get("UserID").toString())) {
					// 自己
					Intent intent = new Intent(context, PersonDataActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(context, DaiyuPjActivity2.class);
					intent.putExtra("pjUserID", listAlls.get("UserID").toString());
					startActivity(intent);
				}
			}
		});
		et = (EditText) findViewById(R.id.reply_et);
		reply_fb = (Button) findViewById(R.id.reply_fb);
		// The send button is visible only while the input has focus, and gaining focus also raises
		// the keyboard.
		et.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					reply_fb.setVisibility(View.VISIBLE);
					showKeyboard();
				} else {
					reply_fb.setVisibility(View.GONE);
				}
			}
		});

		reply_fb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The progress dialog is dismissed in message 55 once the comment reply arrives.
				HttpUtil.showProgress(context, "评论中...");
				loadOrderMessagePL(et.getText().toString());
			}
		});
	}

	/**
	 * Parses yyyy-MM-dd HH:mm:ss text with a new SimpleDateFormat on each call, in the default
	 * time zone; text that does not match throws ParseException.
	 */
	public static Date ConverToDate(String strDate) throws Exception {

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 小写的mm表示的是分钟

		return df.parse(strDate);

	}

	/**
	 * 删除
	 */
	private void Del(final String id) {
		// The timestamp is taken on the calling thread. The outer thread builds the signed
		// parameters, the inner thread posts DelDynamic, and message 994 handles the result.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				// 实例化一个集合用来存放数据
				try {
					final Map<String, String> params = new HashMap<>();
					params.put("userID", SP.getUserId());
					params.put("ID", id);
					params.put("Timestamp", lTimeCuo + "");
					// Nonstr is the MD5 of the app key, this same timestamp and the user token;
					// the Timestamp parameter must carry the same value used here.
					String md5 = JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken());
					params.put("Nonstr", md5);
					new Thread() {
						public void run() {
							strDatass = JsonUtil.getPostData(MyApplication.IP_USER + "DelDynamic", params);
							mHandler.sendEmptyMessage(994);
						}
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * 評論
	 */
	private void loadOrderMessagePL(final String pl) {
		// Reads listAlls and IDS on a worker thread at send time, so a target chosen through
		// change() before the tap is included.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					final Map<String, String> params = new HashMap<>();
					params.put("UserID", SP.getUserId());
					params.put("DynamicID", listAlls.get("ID").toString());
					params.put("Comment", pl);
					params.put("CommentUserID", IDS + "");
					params.put("Timestamp", lTimeCuo + "");
					String md5 = JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken());
					params.put("Nonstr", md5);
					new Thread() {
						public void run() {
							strDatao = JsonUtil.getPostData(MyApplication.IP_USER + "AddDynamicComment", params);
							mHandler.sendEmptyMessage(55);
						};
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Shows s as the input hint and stores id as the reply target for the next comment sent from
	 * reply_fb.
	 */
	public void change(String s, String id) {
		et.setHint(s);
		IDS = id;
	}

	/**
	 * 举报
	 */
	public void showShareWindow(View v, final String id) {

		// Report window: the checked options' texts are joined with commas in order checkbox1 to
		// checkbox6 and the last comma is cut, so checking 1 and 3 sends "A,C" from "A,C,". With
		// nothing checked it shows a toast and sends no request. A tap on the outer layout
		// dismisses the window.
		final List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
		popupWindow = new BasePopupWindow(context);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		// 引入窗口配置文件
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_order_layout4, null);

		CheckBox checkbox6 = (CheckBox) view.findViewById(R.id.checkbox6);
		CheckBox checkbox1 = (CheckBox) view.findViewById(R.id.checkbox1);
		CheckBox checkbox2 = (CheckBox) view.findViewById(R.id.checkbox2);
		CheckBox checkbox3 = (CheckBox) view.findViewById(R.id.checkbox3);
		CheckBox checkbox4 = (CheckBox) view.findViewById(R.id.checkbox4);
		CheckBox checkbox5 = (CheckBox) view.findViewById(R.id.checkbox5);

		checkBoxList.add(checkbox1);
		checkBoxList.add(checkbox2);
		checkBoxList.add(checkbox3);
		checkBoxList.add(checkbox4);
		checkBoxList.add(checkbox5);
		checkBoxList.add(checkbox6);
		final Button jb = (Button) view.findViewById(R.id.jb);
		final LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
		ll.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		jb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				StringBuffer sb = new StringBuffer();
				for (CheckBox cb : checkBoxList) {
					if (cb.isChecked()) {
						sb.append(cb.getText().toString() + ",");
					}
				}
				if ("".equals(sb.toString())) {
					// A duration of 0 is Toast.LENGTH_SHORT.
					Toast.makeText(context, "请至少选择一个", 0).show();
					return;
				} else {
					String content = sb.toString().substring(0, sb.toString().length() - 1);
					loadOrderMessageJB(id, content);
					HttpUtil.showProgress(context, "举报中...");
				}
			}
		});
		popupWindow.setContentView(view);
		// With a transparent background drawable, and the window both outside-touchable and
		// focusable, taps outside the content or the back key can dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * Posts AddReport with the dynamic id and the joined reasons; the reply goes into strDatao and
	 * is handled as message 66.
	 */
	private void loadOrderMessageJB(final String id, final String content) {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					final Map<String, String> params = new HashMap<>();
					params.put("userID", SP.getUserId());
					params.put("DynamicID", id);
					params.put("Content", content);
					params.put("Timestamp", lTimeCuo + "");
					String md5 = JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken());
					params.put("Nonstr", md5);
					new Thread() {
						public void run() {
							strDatao = JsonUtil.getPostData(MyApplication.IP_USER + "AddReport", params);
							mHandler.sendEmptyMessage(66);
						};
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Sets the tab titles from DynamicCommentCount and ZanCount, builds the pager and fragments,
	 * selects tab 0's colours, places the indicator and wires the tab clicks. It runs after init
	 * from message 99.
	 */
	private void inits() {
		vp = (ChildViewPager) findViewById(R.id.card_viewpager);
		commentTab = (RadioButton) findViewById(R.id.act_myprize_btn_jh);
		act_myprize_btn_rm = (RadioButton) findViewById(R.id.act_myprize_btn_rm);
		commentTab.setText("评论(" + listAlls.get("DynamicCommentCount").toString() + ")");
		act_myprize_btn_rm.setText("点赞(" + listAlls.get("ZanCount").toString() + ")");
		line = (ImageView) findViewById(R.id.img_bottom_line);
		initview();
		ChangeRadioButtonTextSize(0);
		initImageView();
		InintRadbuttion();
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth(); // 屏幕宽（像素，如：480px）
		screenHeight = display.getHeight(); // 屏幕高（像素，如：800px）
	}

	/**
	 * Both fragments get the dynamic ID and IsZan, and the reply fragment also gets the author's
	 * UserID. With an offscreen limit of 2 both pages stay alive, so give and reply can be called
	 * at any time.
	 */
	private void initview() {
		reply = new ReplyFragment();
		give = new GiveFragment();
		Bundle bundle = new Bundle();
		bundle.putString("DATA", listAlls.get("ID").toString());
		bundle.putString("UserID", listAlls.get("UserID").toString());
		bundle.putString("Zan", listAlls.get("IsZan").toString());
		reply.setArguments(bundle);
		Bundle bundle1 = new Bundle();
		bundle1.putString("DATA", listAlls.get("ID").toString());
		bundle1.putString("Zan", listAlls.get("IsZan").toString());
		give.setArguments(bundle1);
		fragments.add(reply);
		fragments.add(give);

		ViewpagermAdapter = new ProductViewpagerAdpter(getSupportFragmentManager());
		ViewpagermAdapter.setList(fragments);
		vp.setAdapter(ViewpagermAdapter);
		vp.setOffscreenPageLimit(2);
		vp.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		final ScrollBottomView scrollBottomView = (ScrollBottomView) findViewById(R.id.scroll);
		// Each time the scroll view reports its bottom, a new touch listener replaces the old one.
		// It counts ACTION_MOVE events and returns false, so normal scrolling still works.
		scrollBottomView.setOnScrollViewToBottomLiatener(new ScrollBottomView.OnScrollViewToBottomLiatener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public void onScrollViewToBottomListener(int x, int y) {
				scrollBottomView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							break;
						case MotionEvent.ACTION_MOVE:
							indexs++;
							break;
						}
						ScrollBottomView scrollView = (ScrollBottomView) v;
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// load the next page of the current tab when lifted at the bottom after a drag
							if (indexs > 0) {
								indexs = 0;
								// Loads the next page only when the content is scrolled fully
								// down. For a child 2000 px tall, scrollY 1200 and a view 800 px
								// high, 2000 <= 2000 holds.
								if (scrollView.getChildAt(0).getMeasuredHeight() <= v.getScrollY() + v.getHeight()) {
									// Either source reporting the second tab makes the like
									// fragment load; otherwise the comment fragment does.
									if (vp.getCurrentItem() == 1 || currfragment == 1) {
										give.loadDatas();
									} else if (vp.getCurrentItem() == 0 || currfragment == 0) {
										reply.loadData();
									}

								}
							}
						}
						return false;
					}
				});

			}
		});
		vp.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				vp.resetHeight(arg0);
				// imageLineslide must run before slideLine, because it sets the endx that
				// slideLine reads.
				currfragment = arg0;
				imageLineslide(arg0);
				ChangeRadioButtonTextSize(arg0);
				slideLine(currImagex, endx);
			}

		});

	}

	/**
	 * Colours the chosen tab red and the other with color_four; indices other than 0 and 1 change
	 * nothing.
	 */
	private void ChangeRadioButtonTextSize(int currentItem) {
		switch (currentItem) {
		case 0:
			commentTab.setTextColor(getResources().getColor(R.color.color_red));
			act_myprize_btn_rm.setTextColor(getResources().getColor(R.color.color_four));
			break;
		case 1:
			act_myprize_btn_rm.setTextColor(getResources().getColor(R.color.color_red));
			commentTab.setTextColor(getResources().getColor(R.color.color_four));
			break;

		}
	}

	/**
	 * Tab clicks repeat the onPageSelected steps so the pager, indicator and colours stay in step
	 * whichever way the tab changes.
	 */
	private void InintRadbuttion() {
		commentTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currfragment = 0;
				vp.setCurrentItem(0);
				imageLineslide(0);
				ChangeRadioButtonTextSize(0);
				slideLine(currImagex, endx);
			}
		});

		act_myprize_btn_rm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currfragment = 1;
				vp.setCurrentItem(1);
				imageLineslide(1);
				ChangeRadioButtonTextSize(1);
				slideLine(currImagex, endx);

			}
		});

	}

	/**
	 * offset is 0 * screenW / 4, always 0, so the indicator starts at x 0.
	 */
	public void initImageView() {
		DisplayMetrics dm;
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;

		offset = 0 * screenW / 4;
		currImagex = (int) offset;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		line.setImageMatrix(matrix);
	}

	/**
	 * Animates the indicator from start to end over 300 ms and keeps it there with fillAfter.
	 * currImagex is set to end at once, so the next slide starts from the new spot.
	 */
	public void slideLine(int start, int end) {
		TranslateAnimation animation = new TranslateAnimation(start, end, 0, 0);
		currImagex = end;
		animation.setFillAfter(true);
		animation.setDuration(300);
		line.startAnimation(animation);
	}

	/**
	 * Tab 0 targets offset and tab 1 targets a quarter of the screen width past it: on a 1080 px
	 * screen, 0 and 270.
	 */
	public void imageLineslide(int aa) {
		switch (aa) {
		case 0:
			endx = (int) offset;
			break;
		case 1:
			endx = (int) (screenW / 4 + offset);
			break;
		}
	}

	/**
	 * 本人关注
	 */
	private void queryGetEvaluateFollow(final String id) {

		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {

					StringBuilder url = new StringBuilder(MyApplication.IP_USER + "GetFollow").append("?userID=")
							.append(SP.getUserId()).append("&followID=").append(id).append("&Timestamp=")
							.append(lTimeCuo).append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

					URL postUrl = new URL(url.toString());
					HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
					// 将返回的输入流转换成字符串

					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(connection.getInputStream(), "utf-8"));
					String inputLine = bufferedReader.readLine();
					Message msg = new Message();
					if (inputLine.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						mHandler.sendMessage(msg);
					} else {
						msg.obj = inputLine;
						msg.what = 19;
						mHandler.sendMessage(msg);
					}
					bufferedReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();

	}

	/**
	 * Same request pattern as the follow query, against GetDynamic; a non-empty first line is
	 * posted as message 99, which binds the whole screen.
	 */
	private void queryGetEvaluateDynamicDetails(final String id) {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					StringBuilder url = new StringBuilder(MyApplication.IP_USER + "GetDynamic").append("?userID=")
							.append(SP.getUserId()).append("&dynamicID=").append(id).append("&Timestamp=")
							.append(lTimeCuo).append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

					URL postUrl = new URL(url.toString());
					HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
					// 将返回的输入流转换成字符串

					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(connection.getInputStream(), "utf-8"));
					String inputLine = bufferedReader.readLine();
					Message msg = new Message();
					if (inputLine.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						mHandler.sendMessage(msg);
					} else {
						msg.obj = inputLine;
						msg.what = 99;
						mHandler.sendMessage(msg);
					}
					bufferedReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 关注
	 */
	private void loadOrderMessage(final String id) {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					final Map<String, String> params = new HashMap<>();
					params.put("userID", SP.getUserId());
					params.put("followID", id);
					params.put("Timestamp", lTimeCuo + "");
					String md5 = JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken());
					params.put("Nonstr", md5);
					new Thread() {
						public void run() {
							strData = JsonUtil.getPostData(MyApplication.IP_USER + "Follow", params);
							mHandler.sendEmptyMessage(20);
						}
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 点赞
	 */
	private void loadOrderMessage() {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				// 实例化一个集合用来存放数据
				try {
					final Map<String, String> params = new HashMap<>();
					params.put("userID", SP.getUserId());
					params.put("ID", listAlls.get("ID").toString());
					params.put("Timestamp", lTimeCuo + "");
					String md5 = JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken());
					params.put("Nonstr", md5);
					new Thread() {
						public void run() {
							strDatas = JsonUtil.getPostData(MyApplication.IP_USER + "AddZan", params);
							mHandler.sendEmptyMessage(77);
						}
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	@Override
	public void send(String DATA) {
		// listAlls is not updated here, so with a loaded count of 5 every call shows 评论(6).
		int zcount = Integer.parseInt(listAlls.get("DynamicCommentCount").toString());
		int commentCount = zcount + 1;
		commentTab.setText("评论(" + commentCount + ")");
	}

	@Override
	protected void onDestroy() {
		// Clearing IDS and releasing the player stops audio that would otherwise keep playing
		// after the screen closes.
		super.onDestroy();
		IDS = "";
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 弹出输入法
	 */
	private void showKeyboard() {
		// Called when the input gains focus. The toggle call flips the keyboard's visibility as
		// well as asking for it to be shown.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);// 打开虚拟键盘
		imm.showSoftInput(et, 2);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * 隐藏输入法
	 */
	private void closeKeyboard() {
		InputMethodManager imm = null;
		// Does nothing if the window has no decor view yet.
		View v = getWindow().peekDecorView();
		if (v != null) {
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Post menu: the owner sees only delete and the other user sees only report, with the divider
	 * next to the hidden item removed. Report closes this menu and opens the report window
	 * anchored at the tapped view, while delete calls Del at once.
	 */
	public void showShareWindow2(View v, final String id, String userid) {

		popupWindow2 = new BasePopupWindow(context);

		// 引入窗口配置文件
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_order_layouttx, null);
		TextView swtx = (TextView) view.findViewById(R.id.swtx);
		TextView xgtp = (TextView) view.findViewById(R.id.xgtp);
		TextView close = (TextView) view.findViewById(R.id.close);
		View fengexian1 = (View) view.findViewById(R.id.view_1);
		View fengexian2 = (View) view.findViewById(R.id.view_2);
		swtx.setText("删除");
		xgtp.setText("举报");

		if (listAlls.get("UserID").toString().equals(SP.getUserId())) {
			xgtp.setVisibility(View.GONE);
			swtx.setVisibility(View.VISIBLE);
			fengexian2.setVisibility(View.GONE);
		} else {
			xgtp.setVisibility(View.VISIBLE);
			swtx.setVisibility(View.GONE);
			fengexian1.setVisibility(View.GONE);
		}
		swtx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Del(id);
			}
		});
		xgtp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow2.dismiss();
				showShareWindow(arg0, listAlls.get("ID").toString());
			}
		});
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow2.dismiss();
			}
		});
		popupWindow2.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow2.setHeight(LayoutParams.MATCH_PARENT);
		popupWindow2.setContentView(view);
		popupWindow2.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow2.setOutsideTouchable(true);
		popupWindow2.setFocusable(true);
		popupWindow2.showAtLocation(v, Gravity.CENTER, 0, 0);

	}

}
