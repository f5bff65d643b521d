/*
 * Shows one order's details taken from Intent extras, loads from the server the list of users who
 * have answered that order, and lets the current user record a voice clip of at least five seconds
 * and post it to join. Network calls run on background threads and report back to the handlers
 * Handler by message code, so screen updates happen on the main thread. Recording runs while
 * dy_audio is held down and stops on release or after thirty seconds. Each list row can play that
 * user's clip through the shared mediaPlayer or sign that user out; a sign-out success closes the
 * screen.
 */
package com.sytalia.daiyu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sytalia.daiyu.adapter.AnswerDaiyuAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.util.AudioRecorder2Mp3Util;
import com.sytalia.daiyu.util.Base64Util;
import com.sytalia.daiyu.util.CircleImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应单页面：订单详情、应单列表与语音应单
 */
public class AnswerSheetDaiyuActivity extends Activity implements View.OnClickListener {

	private TextView tv_user, tv_order_count, tv_order_game_type,
			tv_order_quyu_type, tv_game_number, tv_game_price, textView1,
			tv_audio, tv_cl, tv_fs;
	private Context context;
	private String OrderID;
	private Button btn_get_order, btn;
	private ListView lv_daiyu_pj;
	private ImageView dy_audio, iv, iv_gif, ivlb;
	private RelativeLayout rl_yy;
	private FrameLayout fl;
	private Chronometer time;

	private CircleImageView iv_chat_message_head;
	private LinearLayout ll_yy, vll_grab_bg;

	private int page = 9;
	/**
	 * Sent as the page number and page size of the answer-list request, so only the first page of
	 * up to ten entries is fetched.
	 */
	@SuppressWarnings("unused")
	private static int pageIndex = 1;
	@SuppressWarnings("unused")
	private static int pageSize = 10;

	/**
	 * strData holds the raw reply of the join request and strDatas that of the sign-out request,
	 * each read by its Handler case; times holds the recorded length in seconds as text and is set
	 * only when a recording lasted at least five seconds.
	 */
	private String strData, strDatas, times;

	/**
	 * Replaced wholesale on each successful list load and handed to a new adapter.
	 */
	private List<Map<String, Object>> listAlls = new ArrayList<Map<String, Object>>();
	/**
	 * Set on touch down and move, cleared on up or cancel.
	 */
	private boolean touched = false;

	/**
	 * Name of the MP3 under the external storage root that is played back, reloaded for re-record
	 * and uploaded by AddAudio.
	 */
	private static final String AUDIO_MP3_FILENAME = "test_audio_recorder_for_mp3.mp3";
	/**
	 * Non-null only from startAudio until the next stopAudio, which clears it so the following
	 * recording builds a fresh recorder.
	 */
	private AudioRecorder2Mp3Util util = null;
	/**
	 * False until the first recording starts; every later start cleans the recorder's files first.
	 */
	private boolean canClean = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_answersheetdaiyu);
		context = this;

		TextView titleText = (TextView) findViewById(R.id.my_title_text);
		ImageView img = (ImageView) findViewById(R.id.image_left);
		lv_daiyu_pj = (ListView) findViewById(R.id.lv_daiyu_pj);

		titleText.setText("应单");
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		init();
	}

	/**
	 * Binds the views, fills the order card from the extras, requests the answer list, then wires
	 * the record, preview, re-record and send controls. Type, Money, ju, Game, levelName, Level
	 * and HeadImg are used without null checks, so each must be present, and Money, ju and Game
	 * must parse as numbers.
	 */
	private void init() {
		tv_user = (TextView) findViewById(R.id.tv_user);
		tv_order_count = (TextView) findViewById(R.id.tv_order_count);
		tv_order_game_type = (TextView) findViewById(R.id.tv_order_game_type);
		tv_order_quyu_type = (TextView) findViewById(R.id.tv_order_quyu_type);
		tv_game_number = (TextView) findViewById(R.id.tv_game_number);
		tv_game_price = (TextView) findViewById(R.id.tv_game_price);
		textView1 = (TextView) findViewById(R.id.textView1);
		tv_audio = (TextView) findViewById(R.id.tv_audio);
		tv_cl = (TextView) findViewById(R.id.tv_cl);
		tv_fs = (TextView) findViewById(R.id.tv_fs);
		btn_get_order = (Button) findViewById(R.id.btn_get_order);
		dy_audio = (ImageView) findViewById(R.id.dy_audio);
		ll_yy = (LinearLayout) findViewById(R.id.ll_yy);
		dy_audio.setOnClickListener(this);
		iv = (ImageView) findViewById(R.id.imageView7);
		fl = (FrameLayout) findViewById(R.id.layoutPlayAudio);
		// 语音录制显示
		iv_gif = (ImageView) findViewById(R.id.iv_gif);
		rl_yy = (RelativeLayout) findViewById(R.id.rl_yy);
		time = (Chronometer) findViewById(R.id.timer);
		iv_chat_message_head = (CircleImageView) findViewById(R.id.iv_chat_message_headimg);
		vll_grab_bg = (LinearLayout) findViewById(R.id.ll_grab_bg);
		btn = (Button) findViewById(R.id.btn);

		String levelName = getIntent().getStringExtra("levelName");
		String level = getIntent().getStringExtra("Level");
		String money = getIntent().getStringExtra("Money");
		String ju = getIntent().getStringExtra("ju");
		String HeadImg = getIntent().getStringExtra("HeadImg");
		final String type = getIntent().getStringExtra("Type");
		final String Game = getIntent().getStringExtra("Game");
		String userName = getIntent().getStringExtra("UserName");
		String Remarks = getIntent().getStringExtra("Remarks");
		final String Sex = getIntent().getStringExtra("Sex");
		final String GameNumber = getIntent().getStringExtra("GameNumber");
		OrderID = getIntent().getStringExtra("OrderID");

		// Game entries with ID, Hour and Multiple keys; read only when Type is 2 or 3, to choose
		// the unit of the game count.
		List<Map<String, Object>> list = (List<Map<String, Object>>) getIntent()
				.getSerializableExtra("tbItemBeanList");

		// For Type 2 the entry whose ID matches Game decides the unit: Hour "true" shows hours,
		// anything else shows rounds.
		if (type.equals("2")) {
			if (Game != null && !Game.equals("")) {
				for (int i = 0; i < list.size(); i++) {
					if (Game.equals(list.get(i).get("ID").toString())) {
						if (list.get(i).get("Hour").toString().equals("true")) {
							tv_game_number.setText(GameNumber + "小时");
						} else {
							tv_game_number.setText(GameNumber + "局");
						}
					}
				}
			}
		} else if (type.equals("3")) {
			if (Game != null && !Game.equals("")) {
				for (int i = 0; i < list.size(); i++) {
					if (Game.equals(list.get(i).get("ID").toString())) {
						// A Multiple of "1" halves the count before showing hours, so GameNumber
						// "3" becomes "1.5小时"; otherwise the raw count is shown in hours.
						if (list.get(i).get("Multiple").toString().equals("1")) {
							double dp = Double.parseDouble(GameNumber
									.toString());
							tv_game_number.setText(dp / 2 + "小时");
						} else {
							tv_game_number.setText(GameNumber.toString()
									+ "小时");
						}
					}
				}
			}
		}
		// The price is Tools.mul of Money and ju, shown with the 条 suffix.
		Double d1 = Double.parseDouble(money);
		Double d2 = Double.parseDouble(ju);
		tv_game_price.setText(Tools.mul(d1, d2) + "条");
		textView1.setText("备注：" + Remarks);
		// Type 2 is labelled as the super variant and every other Type as the ordinary one.
		if (type.equals("2")) {
			tv_order_game_type.setText(JsonUtil.getGameName(context,
					Integer.parseInt(Game)) + " | 超级带鱼");
		} else {
			tv_order_game_type.setText(JsonUtil.getGameName(context,
					Integer.parseInt(Game)) + " | 普通带鱼");
		}
		tv_user.setText(userName);
		// When either level text is exactly two characters long, a run of spaces is appended after
		// the level.
		if (levelName.length() == 2 || level.length() == 2) {
			tv_order_quyu_type.setText(levelName + " | " + level
					+ "                ");
		} else {
			tv_order_quyu_type.setText(levelName + " | " + level);
		}

		// A HeadImg containing a slash is treated as a server path under imgHead2 and loaded by
		// Glide; otherwise it is read from the local downImg folder, and if that decode returns
		// null a default drawable is set as background, chosen by Sex "0" versus any other value.
		if (HeadImg.contains("/")) {
			Glide.with(context).load(MyApplication.imgHead2 + HeadImg)
					.into(iv_chat_message_head);
		} else {
			Bitmap bitmap = BitmapFactory.decodeFile(MyApplication.SDCARD_IMAGE_URL + "/downImg/" + HeadImg);
			if (bitmap != null) {
				iv_chat_message_head.setImageBitmap(bitmap);
			} else {
				if (Sex.equals("0")) {
					iv_chat_message_head.setBackgroundResource(R.drawable.nantouxiang);
				} else {
					iv_chat_message_head.setBackgroundResource(R.drawable.nvtouxiang);
				}
			}
		}
		// The reply arrives later as message 11, after the listeners below are attached.
		GetAcceptOrderRoom(OrderID);

		// Returns false so the touch is not consumed by this listener.
		dy_audio.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				// The overlay and chronometer start before the recorder, so the timed length
				// begins at touch down.
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					touched = true;
					playAudioRecordAnim();
					startAudio();
				} else if (arg1.getAction() == MotionEvent.ACTION_CANCEL
						|| arg1.getAction() == MotionEvent.ACTION_UP) {
					// Release and cancel both stop; the thirty-second tick can also stop first,
					// which stopAudio tolerates.
					touched = false;
					try {
						stopAudioRecordAnim();
					} catch (IllegalArgumentException | SecurityException
							| IllegalStateException | IOException e) {
						e.printStackTrace();
					}
				} else if (arg1.getAction() == MotionEvent.ACTION_MOVE) {
					touched = true;
				}
				return false;
			}
		});

		// Each tap builds a new player for the recorded MP3 and releases it when playback
		// completes, after restoring the static icon.
		rl_yy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MediaPlayer mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/" + AUDIO_MP3_FILENAME);
					mediaPlayer.prepare();
					mediaPlayer.start();
					iv.setImageResource(R.drawable.button_play_animation);
					AnimationDrawable animationDrawable = (AnimationDrawable) iv
							.getDrawable();
					animationDrawable.start();
				} catch (IllegalArgumentException | SecurityException
						| IllegalStateException | IOException e) {
					e.printStackTrace();
				}
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								iv.setImageResource(R.drawable.yuyingshur);
								mp.release();
							}
						});
			}
		});
		// 重录
		tv_cl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the preview and brings back the record button so the next press records
				// over the same file.
				rl_yy.setVisibility(View.GONE);
				dy_audio.setVisibility(View.VISIBLE);
				MediaPlayer mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/" + AUDIO_MP3_FILENAME);
					mediaPlayer.prepare();
					mediaPlayer.stop();
				} catch (IllegalArgumentException | SecurityException
						| IllegalStateException | IOException e) {
					e.printStackTrace();
				}
				mediaPlayer.release();
			}
		});
		// 发送
		tv_fs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AddAudio();
			}
		});
	}

	/**
	 * The recorder writes a raw file and converts it to MP3 under /sdcard; from the second
	 * recording on, cleanFile(3) runs before recording starts.
	 */
	private void startAudio() {
		if (util == null) {
			util = new AudioRecorder2Mp3Util(null,
					"/sdcard/test_audio_recorder_for_mp3.raw",
					"/sdcard/test_audio_recorder_for_mp3.mp3");
		}

		if (canClean) {
			util.cleanFile(3);
		}
		util.startRecording();
		canClean = true;
	}

	/**
	 * 应单列表显示
	 * 
	 * @param orderID
	 */
	private void GetAcceptOrderRoom(final String orderID) {

		// The same timestamp goes into the Timestamp parameter and into the MD5 input for Nonstr,
		// together with the app key and the user token.
		final long lTimeCuo = System.currentTimeMillis();

		new Thread() {

			public void run() {

				try {

					StringBuilder builderGetUrl = new StringBuilder(
							MyApplication.IP_ORDER + "GetAcceptOrderRoom")
							.append("?userID=")
							.append(SP.getUserId())
							.append("&orderID=")
							.append(orderID)
							.append("&pageIndex=")
							.append(pageIndex)
							.append("&pageSize=")
							.append(pageSize)
							.append("&Timestamp=")
							.append(lTimeCuo)
							.append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key
									+ lTimeCuo + SP.getUserToken()));

					URL url = new URL(builderGetUrl.toString());
					final HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(connection.getInputStream(),
									"utf-8"));

					// Only the first line of the reply is read; a non-empty line goes to case 11,
					// otherwise message 10 is sent, which no case in handlers matches. Any
					// exception is printed and no message is sent.
					String str = reader.readLine();
					Message msg = new Message();
					if (!str.equals("") && str != null) {
						msg.obj = str;
						msg.what = 11;
						handlers.sendMessage(msg);
					} else {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();

	}

	/**
	 * Shows the recording overlay with the animated GIF and restarts the chronometer from zero;
	 * the tick listener stops recording on the first tick where more than 30000 ms have passed,
	 * for example at 31 s.
	 */
	@SuppressWarnings("deprecation")
	private void playAudioRecordAnim() {

		fl.setVisibility(View.VISIBLE);
		Glide.with(context).load(R.drawable.ly).asGif()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_gif);
		time.setBase(SystemClock.elapsedRealtime());
		time.setFormat("%s");
		time.start();
		time.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// 录音最长30秒
				if (SystemClock.elapsedRealtime() - chronometer.getBase() > 1000 * 30) {
					try {
						stopAudioRecordAnim();
					} catch (IllegalArgumentException | SecurityException
							| IllegalStateException | IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Hides the overlay and reads the elapsed seconds from the chronometer text: a display of
	 * "00:07" gives 7, which keeps the clip, shows the preview and stores "7" in times, while
	 * "00:03" only shows a toast. Both paths stop the recorder, and the chronometer is stopped and
	 * reset afterwards.
	 */
	private void stopAudioRecordAnim() throws IllegalArgumentException,
			SecurityException, IllegalStateException, IOException {

		fl.setVisibility(View.GONE);
		if (Integer.parseInt(getChronometerSeconds(time)) >= 5) {
			rl_yy.setVisibility(View.VISIBLE);
			dy_audio.setVisibility(View.GONE);
			tv_audio.setText(getChronometerSeconds(time));
			times = getChronometerSeconds(time);
			stopAudio();
		} else {
			ToastMessage.show(context, "请录制至少为5秒的录音!");
			stopAudio();
		}
		time.stop();
		time.setBase(SystemClock.elapsedRealtime());
	}

	/**
	 * Single player shared by all list rows, so starting one row's clip releases the previous
	 * player; uri keeps the last requested address.
	 */
	private MediaPlayer mediaPlayer;
	private Uri uri;

	/**
	 * util is cleared on the main thread before the worker starts, so a second stop call returns
	 * at the null check; the worker then finishes the MP3 conversion, runs cleanFile(1) and closes
	 * the recorder.
	 */
	private void stopAudio() {
		// 录音可能已因超时停止过
		final AudioRecorder2Mp3Util recorder = util;
		if (recorder == null) {
			return;
		}
		util = null;
		new Thread(new Runnable() {

			@Override
			public void run() {
				recorder.stopRecordingAndConvertFile();
				recorder.cleanFile(1);
				recorder.close();
			}
		}).start();
	}

	/**
	 * Parses the chronometer text, which is the plain elapsed time because the format is "%s": a
	 * seven-character "H:MM:SS" such as "1:02:03" gives 3723, a five-character "MM:SS" such as
	 * "02:15" gives 135, and any other length gives "0". The result is returned as text and
	 * callers parse it again.
	 */
	public static String getChronometerSeconds(Chronometer ch) {
		String time = ch.getText().toString();
		if (time.length() == 7) {
			String[] ms = time.split(":");
			return "" + ((Integer.parseInt(ms[0])) * 60 * 60
					+ (Integer.parseInt(ms[1])) * 60 + (Integer.parseInt(ms[2])));

		} else if (time.length() == 5) {
			String[] ms = time.split(":");
			return "" + (Integer.parseInt(ms[0]) * 60 + Integer
					.parseInt(ms[1]));
		}
		return "" + 0;
	}

	/**
	 * 语音录制参加
	 */
	private void AddAudio() {
		// The MP3 is read on the calling thread before any worker starts; the outer thread only
		// builds the form parameters and the inner one performs the POST, stores the reply in
		// strData and signals case 88.
		byte[] bytea = JsonUtil
				.readFile(new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/" + AUDIO_MP3_FILENAME));

		// 获得本地时间戳
		final long lTimeCuo = System.currentTimeMillis();

		new Thread() {

			public void run() {

				try {
					final Map<String, String> params = new HashMap<String, String>();
					params.put("OrderID", OrderID);
					params.put("userID", SP.getUserId());
					params.put("Video", Base64Util.encode(bytea));
					params.put("VideoTime", times);
					params.put("Timestamp", "" + lTimeCuo);
					params.put(
							"Nonstr",
							JsonUtil.MD5(MyApplication.key + lTimeCuo
									+ SP.getUserToken()));

					new Thread() {
						public void run() {
							strData = JsonUtil.getPostData(MyApplication.IP_ORDER
									+ "JoinAcceptOrderRoom", params);
							handlers.sendEmptyMessage(88);
						};
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * Registered for dy_audio but empty; recording is driven by the touch listener.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * Posts the order ID with the recipient ID from the tapped row; the reply lands in strDatas
	 * and is handled by case 66.
	 */
	private void SignOutAcceptOrderRoom(final String recipientId) {

		// 获得本地时间戳
		final long lTimeCuo = System.currentTimeMillis();

		new Thread() {

			public void run() {

				try {
					final Map<String, String> params = new HashMap<String, String>();
					params.put("ID", OrderID);
					params.put("RecipientID", recipientId);
					params.put("Timestamp", "" + lTimeCuo);
					params.put(
							"Nonstr",
							JsonUtil.MD5(MyApplication.key + lTimeCuo
									+ SP.getUserToken()));
					new Thread() {
						public void run() {
							strDatas = JsonUtil.getPostData(
									MyApplication.IP_ORDER
											+ "SignOutAcceptOrderRoom", params);
							handlers.sendEmptyMessage(66);
						};
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}
	/**
	 * Created during activity construction on the main thread, so each case runs on the UI thread
	 * and may touch views.
	 */
	private Handler handlers = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 11:// 用户应单详情显示
				HttpUtil.dismissProgress();
				// Success is decided by the Message field equalling 成功; Data is then parsed again
				// as JSON and its AcceptList becomes the list.
				Map<String, Object> mapGetAcceptOrderRoom = HttpUtil.getMapForJson((String) msg.obj);
				if (mapGetAcceptOrderRoom.get("Message").toString().equals("成功")) {

					Map<String, Object> mmAll = HttpUtil.getMapForJson(mapGetAcceptOrderRoom.get("Data").toString());
					if (mmAll == null) {
						return;
					}
					// 成功
					listAlls = HttpUtil.getListForJson(mmAll.get("AcceptList").toString());
					// 判断应单列表是否有数据
					if (listAlls.size() == 0) {
						// 应单不显示
						lv_daiyu_pj.setVisibility(View.GONE);
					} else {
						// 应单显示
						lv_daiyu_pj.setVisibility(View.VISIBLE);
						for (int i = 0; i < listAlls.size(); i++) {

							// Each entry in the list sets the visibility of the record bar until a
							// matching user ID hides the bar and ends the loop.
							if (SP.getUserId().equals(listAlls.get(i).get("ID").toString())) {
								// 应单成功后录音按钮不显示
								ll_yy.setVisibility(View.GONE);
								break;
							} else {
								// 应单后录音按钮显示
								ll_yy.setVisibility(View.VISIBLE);
							}
						}
						
						// A new adapter is built on every reload, so both row listeners are
						// attached again each time.
						final AnswerDaiyuAdapter adapter = new AnswerDaiyuAdapter(AnswerSheetDaiyuActivity.this, listAlls);
						lv_daiyu_pj.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						
						/**
						 *抢单人语音播放 
						 */
						adapter.setOnItemDeleteClickListener9(new AnswerDaiyuAdapter.onItemDeleteListenerAudio2() {
							
							@SuppressWarnings("deprecation")
							@Override
							public void onDeleteClick6(String s, View view, String dq_audio) {
								// Tapping while a clip plays stops it, prepares it again and
								// rewinds, resetting the icon of the row saved in ivlb; otherwise
								// the old player is released and a new one streams IP_IMAGE_URLDT
								// plus the row's file, starting once asynchronous preparation
								// completes.
								if (dq_audio != null && !dq_audio.equals("")) {

									if (mediaPlayer == null) {
										mediaPlayer = new MediaPlayer();
									}
									if (mediaPlayer.isPlaying()) {

										try {
											mediaPlayer.stop();
											mediaPlayer.prepare();
											mediaPlayer.seekTo(0);
											ivlb.setImageResource(R.drawable.yuyingshur);

										} catch (IllegalStateException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}

									} else {
										mediaPlayer.release();
										mediaPlayer = new MediaPlayer();
										uri = Uri.parse(MyApplication.IP_IMAGE_URLDT + s);
										try {
											mediaPlayer.setDataSource(context, uri);
											mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
												@Override
												public void onPrepared(MediaPlayer mp) {
													mp.setOnPreparedListener(null);
													mp.start();
												}
											});
											mediaPlayer.prepareAsync();
											// ivlb and tv_audio are reassigned to the tapped row's
											// views, so later writes to tv_audio, including the
											// recorded length, go to that row.
											ivlb = (ImageView) view
													.findViewById(R.id.imageView7);
											tv_audio = (TextView) view
													.findViewById(R.id.tv_audio);
											ivlb.setImageResource(R.drawable.button_play_animation);
											AnimationDrawable animationDrawable = (AnimationDrawable) ivlb
													.getDrawable();
											animationDrawable.start();
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
										} catch (SecurityException e) {
											e.printStackTrace();
										} catch (IllegalStateException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}

									}
									// On completion the icon of whichever row ivlb points to is
									// reset.
									mediaPlayer
											.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

												@Override
												public void onCompletion(
														MediaPlayer mp) {
													ivlb.setImageResource(R.drawable.yuyingshur);
												}
											});
								} else {
									ToastMessage.show(context, "语音播放失败");
								}
							}
						});
						
						/**
						 * 退出应单
						 */
						adapter.setOnItemAddClickListener(new AnswerDaiyuAdapter.onItemDeleteListenerAdd() {
							
							@Override
							public void onAddClick(String s) {
								// The row's value s is sent as the recipient ID.
								SignOutAcceptOrderRoom(s);
							}
						});
						
					}
				} else {
					// Any non-success reply shows the server's message and hides the record
					// button.
					ToastMessage.show(context, mapGetAcceptOrderRoom.get("Message").toString());
					dy_audio.setVisibility(View.GONE);
				}
				break;
			case 88:// 语音应单结果
				// A null parse result leaves the screen unchanged; success reloads the list and
				// hides the record bar.
				Map<String, Object> mapAudio = HttpUtil.getMapForJson(strData);
				if (mapAudio != null) {
					if (mapAudio.get("Message").toString().equals("成功")) {
						GetAcceptOrderRoom(OrderID);
						ll_yy.setVisibility(View.GONE);
					} else {
						ToastMessage.show(context, mapAudio.get("Message").toString());
					}
				}
				break;
			case 66:
				// Success shows a toast and closes the screen; any other reply shows the server's
				// message.
				Log.i("baasd", strDatas);
				Map<String, Object> map = HttpUtil.getMapForJson(strDatas);
				if (map != null) {
					if (map.get("Message").toString().equals("成功"))
					{
						ToastMessage.show(context, "退出成功");
						finish();
					} else {
						ToastMessage.show(context, map.get("Message").toString());
					}
				}

				break;

			}

		}
	};
}
