/*
 * Lets the user edit a profile: name, sex, birth date, province and city, a recorded voice clip,
 * album photos and the head picture, with links to tag and auto-reply screens. onCreate binds the
 * views, fills them from intent extras and SP, and requests album and user data; onResume
 * refreshes tags and auto-reply. Each call to the MyApplication.IP_USER endpoints runs on its own
 * thread, is signed with a timestamp and an MD5 Nonstr, and reports to the main-thread handler by
 * message code. Most POST replies share the strData field; GET replies and the voice upload reply
 * travel in msg.obj. Playback animates decoded GIF frames timed to the clip length.
 */
package com.sytalia.daiyu.my.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.city.CityPicker;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ImageTools;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.util.AudioRecorder2Mp3Util;
import com.sytalia.daiyu.util.Base64Util;
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.CircleImageView;
import com.sytalia.daiyu.util.CustomDatePicker;
import com.sytalia.daiyu.util.GifDecoder;
import com.sytalia.daiyu.util.ImageUtil;
import com.sytalia.daiyu.util.MediaRecordFunc;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Implements OnClickListener itself, so every view registered with setOnClickListener(this) lands
 * in the one onClick switch keyed by view id.
 */
public class PersonUpdateActivity extends Activity implements OnClickListener{

	private ImageView per_audio;//修改个人资料语音按钮
	private RelativeLayout rl_ss;
	private LinearLayout ll_yy,ll;
	private TextView tv_miao,tv_person_update_nl;
	/**
	 * Selected sex as sent to the server: 0 when rb_person_boy is checked, 1 when rb_person_girl
	 * is; set only through selectXb and written to SP after a successful update.
	 */
	int intXb;
	private float density;
	private ImageView iv_gif,chonglu;
	/**
	 * Countdown shown in tv_miao while a clip plays; each playback start replaces it, and the stop
	 * and completion paths cancel it.
	 */
	CountDownTimer	timer ;
	private GifDecoder.GifFrame[] frameList;		//GIF每一帧图片数据
	private Chronometer time;
	private MediaPlayer mediaPlayer ;
	
	/**
	 * index counts frames already shown (0 to 450); num is 450 divided by the clip seconds and
	 * frameDelay is 1000/num ms, so the 450 frames span the clip: a 15 s clip gives num 30 and a
	 * 33 ms delay, about 14.9 s in all.
	 */
	private int index ,num,frameDelay; //当前帧ID 倍数，每次刷新的延迟时间
	private FrameLayout playAudioLayout;
	private Bitmap bitmap;
	private ImageView gifView;
	private static final int SCALE = 2;
	private static final int REQUEST_IMAGE2 = 33;
	/**
	 * Name of the MP3 under external storage that local playback and loadAudio read.
	 */
	private static final String AUDIO_MP3_FILENAME = "test_audio_recorder_for_mp3.mp3";
	/**
	 * Incremented on each album-upload worker thread.
	 */
	private int uploadCount = 0;
	private LinearLayout lableRow2;
	private CityPicker cityPicker;
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private List<String> listtime,listaudio;
	private String recordSeconds;
	/**
	 * Province, city and birth date passed in by the caller; the place pair is shown when SP holds
	 * no place and is sent when the city popup was never confirmed.
	 */
	private String StrPrivince="", StrCity="", birthday="";
	/**
	 * Handler code for the profile update reply.
	 */
	private final int LOAD_POST_DATA_SUCCESS = 1;
	private static Context context;
	/**
	 * Set only when the city popup is confirmed; while null, loadData sends StrPrivince/StrCity
	 * and the success path leaves the place in SP untouched.
	 */
	private String privince, city;
	/**
	 * Reply body shared by loadData, loadImg, UpdateImg, SetHeadImg, DelImg and loadTouxiang; the
	 * handler reads it when their message is delivered, so it holds whichever reply was written
	 * last.
	 */
	String strData;
	private View parentView;
	private String mAudioAMRPath;
	private List<byte[]> lists = new ArrayList<byte[]>();
	/**
	 * LOAD_HEADIMG and LOAD_HEADIMG_SHOW are handler message codes, not activity request codes.
	 */
	private final int TAKE_PICTURE = 2, LOAD_HEADIMG = 3 ,LOAD_HEADIMG_SHOW = 4;
	/**
	 * Request code for adding album pictures; it equals LOAD_HEADIMG in value, but the two are
	 * dispatched separately, one by onActivityResult and the other by the handler.
	 */
	private final int REQUEST_IMAGE = 3;
	private TextView my_title_text,tv_person_update_lable,tv_person_update_lable2,tv_person_update_lable3,tv_person_update_lable4,tv_person_update_lable5,tv_person_update_lable6,my_title_right,tv_person_update_nc,tv_person_update_xb,tv_person_update_cs,tv_person_update_zdhf;
	private ImageView image_left;
	private CircleImageView ivUpChangePhoto;
	private CustomDatePicker customDatePicker1;
	private GridView gridView;
	private RelativeLayout rl_person_update_nc, rl_person_update_xb, rl_person_update_nl, rl_person_update_cs, rl_person_update_zdhf;
	private LinearLayout rl_person_update_jj,ll_person_all_one,ll_person_nc_two,ll_person_xb_three,ll_person_jj_four;
	private RadioButton rb_person_girl, rb_person_boy;
	private EditText et_nc;
	/**
	 * Number of accepted recordings this session; non-zero makes the play button use the local
	 * file and makes the finish button upload the voice.
	 */
	private int audioRecordCount=0;
	/**
	 * Album picture id chosen for replacement in showShareWindow; UpdateImg sends it as DelID.
	 */
	private String Delid = null;
	private BasePopupWindow popupWindow;
	private boolean touched = false;//是否触摸录制按钮
	/**
	 * Album entries whose Voice field is empty, that is the photos shown by GridAdapter2 and
	 * indexed by grid position.
	 */
	private List<Map<String, Object>> listAlls = new ArrayList<Map<String, Object>>();//获取相册列表
	/**
	 * True while the main panel is shown; selectUpadate(0) finishes the activity only in that
	 * state and otherwise returns to the main panel.
	 */
	private boolean isTrue = true;
	private RelativeLayout lableRow;
	
	/**
	 * Becomes 1 when refreshAuthLevel finds an apply type equal to "3"; then changing the head
	 * picture is refused, tapping an album picture opens the action popup, and GridAdapter2 does
	 * not force its delete button visible.
	 */
	private int authLevel=0;//相册权限
	
	/**
	 * Tag records from the last GetUserTag reply.
	 */
	private List<Map<String, Object>> listAllsa = new ArrayList<Map<String, Object>>();//获取用户标签
	/**
	 * Raw album list from the last GetAlbumList reply, photos and voice entry together.
	 */
	private List<Map<String, Object>> listAllsb = new ArrayList<Map<String, Object>>();//获取相册列表
	/**
	 * Tag titles handed to LabelActivity.
	 */
	private List<String> list = new ArrayList<String>();
	
	/**
	 * Album id of the entry that carries a voice clip; loadAudio sends it as DelID. Stays empty
	 * when the album has no such entry.
	 */
	private String ID = "";//语音id
	
	private int pendingSequence = 0;
	private List<String> liStrings = new ArrayList<String>();
	/**
	 * Bitmaps picked in this session, kept after halving; GridAdapter draws from it and both
	 * adapters size themselves from it.
	 */
	public List<Bitmap> bmp = new ArrayList<Bitmap>();
	public List<Bitmap> bmps = new ArrayList<Bitmap>();
	private List<Integer> in = new ArrayList<Integer>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android refuses window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		parentView = getLayoutInflater().inflate(R.layout.activity_person_update, null);
		setContentView(parentView);
		// Stored before init, whose listeners and the handler use this static context.
		context = this;
		// Order matters: init reads the intent extras and binds the views the later calls fill,
		// and refreshAuthLevel sets authLevel before the album request can build the grid.
		init();
		initDatePicker();
		refreshAuthLevel();
		// Builds the city popup that rl_person_update_cs shows.
		initUploadHeadphotoPop();
		// The reply arrives as handler code 20, which splits photos from the voice entry and
		// builds the grid.
		GetAlbumList();
	}
	
	private void init(){
		StrPrivince = getIntent().getStringExtra("Privince");
		StrCity = getIntent().getStringExtra("City");
		birthday = getIntent().getStringExtra("birthday");
		// Server voice file paths and their durations in seconds; only the first element of each
		// is used, and the casts assume the caller put serializable String lists.
		listtime = (List<String>) this.getIntent().getSerializableExtra("listtime");
		listaudio = (List<String>) this.getIntent().getSerializableExtra("listaudio");
		
		tv_person_update_lable = (TextView) findViewById(R.id.tv_person_update_lable);
		tv_person_update_lable2 = (TextView) findViewById(R.id.tv_person_update_lable2);
		tv_person_update_lable3 = (TextView) findViewById(R.id.tv_person_update_lable3);
		tv_person_update_lable4 = (TextView) findViewById(R.id.tv_person_update_lable4);
		tv_person_update_lable5 = (TextView) findViewById(R.id.tv_person_update_lable5);
		tv_person_update_lable6=(TextView) findViewById(R.id.tv_person_update_lable6);
		tv_person_update_nl=(TextView) findViewById(R.id.tv_person_update_nl);
		per_audio = (ImageView) findViewById(R.id.per_audio);
		rl_ss = (RelativeLayout) findViewById(R.id.rl_ss);
		playAudioLayout = (FrameLayout) findViewById(R.id.layoutPlayAudio);
		gifView = (ImageView) findViewById(R.id.imageViews);
		ll_yy = (LinearLayout) findViewById(R.id.ll_yy);
		tv_miao = (TextView) findViewById(R.id.tv_miao);//录音时间长度   
		iv_gif = (ImageView) findViewById(R.id.iv_gif);
		time = (Chronometer) findViewById(R.id.timer);
		ll  = (LinearLayout) findViewById(R.id.ll);
		lableRow2 = (LinearLayout) findViewById(R.id.ll1);
		chonglu = (ImageView) findViewById(R.id.chonglu);
		ll_person_all_one = (LinearLayout) findViewById(R.id.ll_person_all_one);
		ll_person_nc_two = (LinearLayout) findViewById(R.id.ll_person_nc_two);
		ll_person_xb_three = (LinearLayout) findViewById(R.id.ll_person_xb_three);
		ll_person_jj_four = (LinearLayout) findViewById(R.id.ll_person_jj_four);
		lableRow = (RelativeLayout) findViewById(R.id.rl_person_update_lable);
		lableRow.setOnClickListener(PersonUpdateActivity.this);
		
		
		my_title_text = (TextView) findViewById(R.id.my_title_text);
		my_title_text.setText("编辑个人资料");
		my_title_right = (TextView) findViewById(R.id.my_title_right);
		my_title_right.setVisibility(View.VISIBLE);
		my_title_right.setText("完成");
		my_title_right.setOnClickListener(this);
		image_left = (ImageView) findViewById(R.id.image_left);
		image_left.setOnClickListener(this);
		
		ivUpChangePhoto = (CircleImageView) findViewById(R.id.ivUpChangePhoto);
		ivUpChangePhoto.setOnClickListener(this);
		
		gridView = (GridView) findViewById(R.id.gv);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		rl_person_update_nc = (RelativeLayout) findViewById(R.id.rl_person_update_nc);
		rl_person_update_nc.setOnClickListener(this);
		rl_person_update_xb = (RelativeLayout) findViewById(R.id.rl_person_update_xb);
		rl_person_update_xb.setOnClickListener(this);
		rl_person_update_nl = (RelativeLayout) findViewById(R.id.rl_person_update_nl);
		rl_person_update_nl.setOnClickListener(this);
		rl_person_update_cs = (RelativeLayout) findViewById(R.id.rl_person_update_cs);
		rl_person_update_cs.setOnClickListener(this);
		rl_person_update_zdhf = (RelativeLayout) findViewById(R.id.rl_person_update_zdhf);
		rl_person_update_zdhf.setOnClickListener(this);
		et_nc = (EditText) findViewById(R.id.et_nc);
		tv_person_update_zdhf = (TextView) findViewById(R.id.tv_person_update_zdhf);
		rb_person_girl = (RadioButton) findViewById(R.id.rb_person_girl);
		rb_person_girl.setOnClickListener(this);
		rb_person_boy = (RadioButton) findViewById(R.id.rb_person_boy);
		rb_person_boy.setOnClickListener(this);
		tv_person_update_nc = (TextView) findViewById(R.id.tv_person_update_nc);
		tv_person_update_nc.setText(SP.getUserName());
		tv_person_update_xb = (TextView) findViewById(R.id.tv_person_update_xb);
		tv_person_update_xb.setText(SP.getUserSex() =="null"?"":Tools.getSexForStr(SP.getUserSex()));
		tv_person_update_cs = (TextView) findViewById(R.id.tv_person_update_cs);
		// The place from SP wins; the intent extras are shown only when SP holds neither province
		// nor city.
		if(SP.getUserProvince().equals("") && SP.getUserCity().equals("")){
			tv_person_update_cs.setText(StrPrivince + " " + StrCity);
		}else{
			tv_person_update_cs.setText(SP.getUserProvince() + " " + SP.getUserCity());
		}
		tv_person_update_nl.setText(birthday);
		et_nc.setText(SP.getUserName());
		// The branch below overrides this call: any result of Tools.getSexForStr other than 男
		// selects 1, so an unset sex shows rb_person_girl checked.
		selectXb(intXb);
		if(Tools.getSexForStr(SP.getUserSex()).equals("男")){
			selectXb(0);
		}else{
			selectXb(1);
		}
		
		
		// 调用录音，按下进行录音
		per_audio.setOnTouchListener(new OnTouchListener() {
			// A press starts the recording animation and the recorder; release or cancel stops
			// both through stopAudioRecordAnim. Returning true consumes the press so the view
			// keeps receiving the move and up events.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下进行录音
					touched = true;
					playAudioRecordAnim();// 播放录音动画
					startAudio();//开始录音
				
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_UP) {// 弹起取消录音
					touched = false;
					try {
						stopAudioRecordAnim();// 停止录音动画
					} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
						e.printStackTrace();
					}// 停止录音
					
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {// 移动触摸录制按钮
					touched = true;
				}
				return true;
			}
		});

		// 调用语音播放，并播放动画

		rl_ss.setOnClickListener(new OnClickListener() {

			// Toggles playback: a tap while playing stops and rewinds; otherwise it plays the
			// server clip when one exists and nothing was recorded this session, else the local
			// MP3. Either play path starts the countdown and the frame animation together.
			@Override
			public void onClick(View v) {
				// Created lazily so isPlaying can be asked on the first tap; both play paths then
				// release it and build a fresh player.
				if(mediaPlayer==null){
					mediaPlayer = new MediaPlayer();
				}
				if(mediaPlayer.isPlaying()){	//判断音乐是否在播放
					try {
						mediaPlayer.stop();
						// After stop the player must be prepared again before seekTo(0) is allowed
						// by the MediaPlayer state rules.
						mediaPlayer.prepare();//  
						mediaPlayer.seekTo(0);
						gifView.setImageResource(R.drawable.bofangt);
						handler.removeCallbacks(runnable);		//停止刷新
						// Restores the label to the full duration the countdown had been lowering.
						if(timer!=null){
							timer.cancel();
							if(listtime!=null && listtime.size()!=0){
								tv_miao.setText(listtime.get(0).toString());
							}else{
								tv_miao.setText(recordSeconds);
							}
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					// audioRecordCount of 0 means nothing was recorded this session, so the server
					// clip is still the current one.
					if(listaudio!=null && listaudio.size()!=0 && audioRecordCount==0){
						//播放网络音频
						 mediaPlayer.release();
						 mediaPlayer = new MediaPlayer();
						 Uri uri = Uri.parse(MyApplication.IP_IMAGE_URLs  + listaudio.get(0).toString());
						 try {
							if(listtime!=null && listtime.size()!=0){
								// A non-numeric duration makes parseInt throw
								// NumberFormatException, which is an IllegalArgumentException, so
								// the catch below absorbs it and nothing plays.
								num = 450/Integer.parseInt(listtime.get(0).toString());	//计算倍数
								index = 0; 
								frameDelay = 1000/num;			//获取刷新时间
							}
						   mediaPlayer.setDataSource(context, uri);
							// Starts playback once the asynchronous prepare finishes; the listener
							// clears itself so it fires only once.
							mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									mp.setOnPreparedListener(null);
									mp.start();
								}
							});
							// prepareAsync returns at once, so the countdown and frames below
							// start now rather than when onPrepared fires.
							mediaPlayer.prepareAsync();
							time(tv_miao,Integer.parseInt(listtime.get(0).toString()));//开始倒计时
							playGifFrames();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
							
						// Registered after the try, so it is set even if preparation threw; on
						// completion it resets the icon, stops the frames and restores the
						// duration label with a trailing quote mark.
						mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								gifView.setImageResource(R.drawable.bofangt);
								handler.removeCallbacks(runnable);		//停止刷新
								if(timer!=null){
									timer.cancel();
									tv_miao.setText(listtime.get(0).toString()+"\"");
								}
							}
						});
					}else{
						//播放本地录音
						mediaPlayer.release();
						mediaPlayer = new MediaPlayer();
						 try {
							 // The duration comes from the tv_miao label, which
							 // stopAudioRecordAnim filled with the recorded seconds.
							 num = 450/Integer.parseInt(tv_miao.getText().toString());	//计算倍数
							 index = 0; 
							 frameDelay = 1000/num;			//获取刷新时间
							 mediaPlayer.setDataSource(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+AUDIO_MP3_FILENAME);
							 // Synchronous prepare on the local file, followed by an immediate
							 // start.
							 mediaPlayer.prepare();//  
							 mediaPlayer.start();//  
							 time(tv_miao, Integer.parseInt(tv_miao.getText().toString()));
							 playGifFrames();
						} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
							e.printStackTrace();
						} 
						// On completion the player is given the file again, prepared and stopped,
						// and the icon, frames and label (recordSeconds) are reset.
						mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								try {
									mediaPlayer.setDataSource(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+AUDIO_MP3_FILENAME);
									 mediaPlayer.prepare();
									 mediaPlayer.stop();
								} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
									e.printStackTrace();
								}
								gifView.setImageResource(R.drawable.bofangt);
								handler.removeCallbacks(runnable);		//停止刷新
								if(timer!=null){
									timer.cancel();
									tv_miao.setText(recordSeconds);
								}
							}
						});
					}
				}
			}
		});
		
		
		chonglu.setOnClickListener(new OnClickListener() {
			
			// Hides the playback row and shows the record button again so a new clip can be
			// recorded.
			@Override
			public void onClick(View v) {
				ll_yy.setVisibility(View.GONE);
				per_audio.setVisibility(View.VISIBLE);
			}
		});
		
		//刷新时判断是否有语音录制,有的话默认展示该语音
		if(listaudio!=null && listaudio.size()!=0){
			// A clip already on the server is shown ready to play instead of the record button.
			ll_yy.setVisibility(View.VISIBLE);
			per_audio.setVisibility(View.GONE);
			if(listtime!=null && listtime.size()!=0){
				tv_miao.setText(listtime.get(0).toString());
			}
		}
	}
	
	/**
	 * Counts down from seconds in one-second ticks, writing the remaining milliseconds divided by
	 * 1000 into tv. onFinish writes seconds/1000 with integer division, so 12 gives "0"; the stop
	 * and completion paths cancel the timer and write the label themselves.
	 */
	private void time(final TextView tv,final int seconds) {
		//倒计时 音频
		timer = new CountDownTimer(seconds*1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			tv.setText(millisUntilFinished / 1000 + "");
		}
	
		@Override
		public void onFinish() {
			String str = seconds/1000+"";
			str.indexOf(".");
			tv.setText(str.split("\\.")[0]+"");
		}
		}.start();
	}
	
	
	/**
	 * Decodes the bofangt drawable with GifDecoder each time playback starts and, when read
	 * returns 0, stores the frames and starts runnable on the handler; any other status leaves
	 * frameList and the icon as they were.
	 */
	private void playGifFrames() {
		Uri uri = Uri.parse("android.resource://" + 	 
                context.getResources().getResourcePackageName(R.drawable.bofangt) + "/"
                + context.getResources().getResourceTypeName(R.drawable.bofangt) + "/" 
                + context.getResources().getResourceEntryName(R.drawable.bofangt));
			InputStream inputStream = null;
			try {
				inputStream = context.getContentResolver().openInputStream(uri);		//将Gif图片转为流的形式
				
				int status = 0;
				GifDecoder decoder = new GifDecoder();
				status = decoder.read(inputStream);			//状态码
				if (!(status != 0)) {
					frameList = decoder.getFrames();      //保存解码后的bitmap数组
					Bitmap bitmap = frameList[0].image;	//从bitmap数组中取出图片
					handler.post(runnable);
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
	}
	/**
	 * Shows frame index and reschedules itself every frameDelay ms until 450 frames have been
	 * shown; handler.removeCallbacks(runnable) in the stop paths ends it early. The play paths
	 * reset index alongside num before each start.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if(index < 450){
				gifView.setImageBitmap(frameList[index].image);
				index++;
				handler.postDelayed(runnable, frameDelay);
			}
		}
	};
	
	/**
	 * Shows the recording overlay with the ly GIF via Glide and restarts the chronometer from
	 * zero; the tick listener calls stopAudioRecordAnim once more than 30 s have passed, which
	 * hides the overlay so the later finger-up returns early.
	 */
	private void playAudioRecordAnim() {
		playAudioLayout.setVisibility(View.VISIBLE);
		Glide.with(context).load(R.drawable.ly).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_gif);
		time.setBase(SystemClock.elapsedRealtime());
		time.start();
		time.setOnChronometerTickListener(new OnChronometerTickListener() {
	
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				if (SystemClock.elapsedRealtime() - chronometer.getBase() > 30*1000) {
					try {
						stopAudioRecordAnim();
					} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	  /**
	   * Parses the chronometer text back to whole seconds: "MM:SS" (5 chars) gives 60*MM+SS, e.g.
	   * "01:07" gives 67; "H:MM:SS" (7 chars) gives 3600*H+60*MM+SS, e.g. "1:02:03" gives 3723.
	   * Any other length yields "0".
	   */
	  public static String getChronometerSeconds(Chronometer ch) { 
			    String time=  ch.getText().toString(); 
			    int seconds=0; 
			    if(time.length()==7){ 
			    String[] times=  time.split(":");
			    seconds=  Integer.parseInt(times[0])*3600+ 
			    Integer.parseInt(times[1])*60+Integer.parseInt(times[2]); 
			    }else if(time.length()==5){ 
			    String[] times=  time.split(":"); 
			    seconds=Integer.parseInt(times[0])*60+  Integer.parseInt(times[1]); 
			    } 
			    return String.valueOf(seconds); 
			  }


	/**
	 * Ends a recording: clips under 5 s are dropped with a toast, longer ones become the playable
	 * clip; in both cases the recorder is stopped on a worker thread and the chronometer is
	 * stopped and rebased.
	 */
	private void stopAudioRecordAnim() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		if(playAudioLayout.getVisibility() != View.VISIBLE){
			return;		//已自动停止（超过30秒），抬起手指时不再停止
		}
		// Hidden before the duration check so a second call (timeout, then finger-up) finds it
		// hidden and returns.
		playAudioLayout.setVisibility(View.GONE);
		// The chronometer is still running, so its text is read before time.stop below; e.g.
		// "00:04" parses to 4 and is rejected, leaving the record button visible.
		if(Integer.parseInt(getChronometerSeconds(time))<5){
			ToastMessage.show(context, "请录制至少为5秒的录音!");
			// stopAudio shuts the recorder and converts to MP3; running it off the main thread
			// keeps the UI responsive.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					//结束录音保存音频文件
					stopAudio();
				}
			}).start();
		}else{
			tv_miao.setText(getChronometerSeconds(time));
			// Kept so the playback stop and completion handlers can restore the label.
			recordSeconds = getChronometerSeconds(time);
			ll_yy.setVisibility(View.VISIBLE);
			per_audio.setVisibility(View.GONE);
			
			// Marks a local clip: the play button now plays the local file and the finish button
			// will upload it.
			audioRecordCount++;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					//结束录音保存音频文件
					stopAudio();
				}
			}).start();
			//计算帧率
			num = 450/Integer.parseInt(getChronometerSeconds(time));	//计算倍数
			// num and frameDelay are prepared for the next playback; e.g. 30 s gives num 15 and a
			// 66 ms delay, so 450 frames last 29.7 s.
			index = 0; 
			frameDelay = 1000/num;			//获取刷新时间
		}
		
		
		//停止计时
		time.stop();
		// Rebasing makes the chronometer read zero before the next press.
		time.setBase(SystemClock.elapsedRealtime());
	}

	/**
	 * Stops the MediaRecordFunc singleton's recording and bumps audioRecordCount; the size query
	 * result is not kept.
	 */
	private void stop() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		MediaRecordFunc mr = MediaRecordFunc.getInstance();
		mr.stopRecordAndFile();
		mr.getRecordFileSize();     // 文件时长
	    
		audioRecordCount++;
	}

	@Override
	public void onClick(View v) {
		// Dispatches every click registered with this listener by view id.
		switch (v.getId()) {
		case R.id.image_left:
			// Acts as back: finishes on the main panel, otherwise returns to it.
			selectUpadate(0);
			break;
		case R.id.my_title_right:
			// Names over eight characters are refused before any request is sent.
			if(tv_person_update_nc.getText().toString().length()>8){
				Toast.makeText(context, "名字长度不能超过八个字", Toast.LENGTH_SHORT).show();
			}else{
				//编辑资料
				HttpUtil.showProgress(context, "修改中...");
				// The reply arrives as LOAD_POST_DATA_SUCCESS, which dismisses this progress
				// dialog.
				loadData();
			}
			
			// Runs regardless of the length check above, so a recorded clip uploads even when the
			// profile update was refused.
			if(audioRecordCount!=0){
				loadAudio();
			}
			break;
		case R.id.rl_person_update_nc://设置昵称
			                                 
			selectUpadate(2);
			break;
		case R.id.rl_person_update_xb://设置性别
			ToastMessage.show(context, "选定后无法更改性别");
			break;
		case R.id.rl_person_update_nl:
			// Opens the picker on today's date, taking the date part of "yyyy-MM-dd HH:mm".
			String strSystemTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
			customDatePicker1.show(strSystemTime.split(" ")[0]);
			break;
		case R.id.rb_person_boy:
			selectXb(0);
			break;
		case R.id.rb_person_girl:
			selectXb(1);
		break;
		case R.id.rl_person_update_zdhf:
			startActivity(new Intent(context, AutomaticResponseActivity.class));
		break;
		case R.id.ivUpChangePhoto:
			if(authLevel == 1){
				Toast.makeText(context, "你暂时不能修改头像哦!", Toast.LENGTH_SHORT).show();
			}else
				loadPic();
			break;
		case R.id.rl_person_update_cs://设置所在地
			// The slide-in animation starts on the popup content, then the popup is shown at the
			// bottom of the whole screen.
			ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.rl_person_update_lable:
			Intent it=new Intent(PersonUpdateActivity.this,LabelActivity.class);
			// Passes the current tag titles; onResume queries tags again when this screen comes
			// back.
			it.putExtra("list", (Serializable)list);
			startActivity(it);
			
			break;
		default:
			break;
		}
	}

	/**
	 * Limits selection to 1900-01-01 through now, hides hours and minutes, and writes only the
	 * date part of the pick into tv_person_update_nl, which loadData sends as Birthday.
	 */
	private void initDatePicker() {
		String strSystemTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
		customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void handle(String time) { // 回调接口，获得选中的时间
				tv_person_update_nl.setText(time.split(" ")[0]);
			}
		}, "1900-01-01 00:00", strSystemTime);
		customDatePicker1.showSpecificTime(false); // 不显示时和分
		customDatePicker1.setIsLoop(false); // 不允许循环滚动

	}
	
	/**
	 * 0 checks rb_person_boy and 1 checks rb_person_girl, storing the choice in intXb; -1 keeps
	 * whichever is checked, or leaves both cleared, without touching intXb. Other values do
	 * nothing. Within 0 and 1 both inner branches set the same state, so the result does not
	 * depend on the previous check.
	 */
	private void selectXb(int x){
		
		switch (x) {
		case 0:
			intXb=0;
			if(rb_person_boy.isChecked()){
				rb_person_girl.setChecked(false);
				rb_person_boy.setChecked(true);
			}else{
				rb_person_girl.setChecked(false);
				rb_person_boy.setChecked(true);
			}
			break;
		case 1:
			intXb=1;
			if(rb_person_boy.isChecked()){
				rb_person_girl.setChecked(true);
				rb_person_boy.setChecked(false);
			}else{
				rb_person_girl.setChecked(true);
				rb_person_boy.setChecked(false);
			}
			break;
		case -1:
			if(rb_person_boy.isChecked()){
				rb_person_girl.setChecked(false);
				rb_person_boy.setChecked(true);
			}else if(rb_person_girl.isChecked()){
				rb_person_girl.setChecked(true);
				rb_person_boy.setChecked(false);
			}else{
				rb_person_girl.setChecked(false);
				rb_person_boy.setChecked(false);
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created on the main thread with its looper, so every reply posted by the worker threads is
	 * handled on the UI thread. Codes: 1 profile update, 99 album add, 100 delete, 999 replace,
	 * 109 voice, 888 set head picture, 22 tags, 20 album list, 3 head upload, 4 show saved head,
	 * 11 user data, 12 auto-reply; code 10, sent on an empty reply, falls to default and is
	 * ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LOAD_POST_DATA_SUCCESS:
				HttpUtil.dismissProgress();
				Map<String, Object> map = HttpUtil.getMapForJson(strData);
				if(map == null){
					ToastMessage.show(context, "修改失败");
					break;
				}
				// Only "成功" counts as success; the edited values are then mirrored into SP and the
				// screen closes.
				if(map.get("Message").toString().equals("成功")){
					ToastMessage.show(context, "修改成功");
					SP.saveUserName(tv_person_update_nc.getText().toString());
					SP.saveUserSex("" + intXb); // 与提交的 Sex 一致（0 男 1 女）
					// The place is written only when it was chosen in the popup during this visit.
					if(privince!=null && city!=null){
						SP.saveUserProCity(privince,city);
					}
					finish();
				}else{
					ToastMessage.show(context, "修改失败"+" ("+map.get("Message").toString()+")");
				}
				break;
			//上传相册
			case 99:
				// Each successful album change fetches the list again so GridAdapter2 shows the
				// server's state.
				HttpUtil.dismissProgress();
            	Map<String, Object> map1 = HttpUtil.getMapForJson(strData);
            	if(map1 != null){
            		if(map1.get("Message").toString().equals("成功")){
            			Toast.makeText(PersonUpdateActivity.this, "上传相册成功,请耐心等待审核", Toast.LENGTH_SHORT).show();
					
            			//重新获取列表
    					GetAlbumList();
    					
            		}else{
            			ToastMessage.show(PersonUpdateActivity.context, map1.get("Message").toString());
            		}
            	}
				break;
				//删除相册
			case 100:
				// No dismissProgress here, since DelImg shows no progress dialog.
				Map<String, Object> map2 = HttpUtil.getMapForJson(strData);
            	if(map2 != null){
            		if(map2.get("Message").toString().equals("成功")){
            			Toast.makeText(PersonUpdateActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					
            			//重新获取列表
    					GetAlbumList();
            		}else{
            			ToastMessage.show(PersonUpdateActivity.this, map2.get("Message").toString());
            		}
            	}
				break;
				//替换相册图片
			case 999:
				HttpUtil.dismissProgress();
            	Map<String, Object> map3 = HttpUtil.getMapForJson(strData);
            	if(map3 != null){
            		if(map3.get("Message").toString().equals("成功")){
            			Toast.makeText(PersonUpdateActivity.this, "上传成功,请耐心等待审核", Toast.LENGTH_SHORT).show();
					
            			//重新获取列表
    					GetAlbumList();
    					
            		}else{
            			ToastMessage.show(PersonUpdateActivity.context, map3.get("Message").toString());
            		}
            	}
				break;
			//上传语音
			case 109:
				// The voice reply comes in msg.obj rather than strData, so a profile reply written
				// to strData by the same click does not replace it.
				Map<String, Object> map8 = HttpUtil.getMapForJson((String) msg.obj);
				if(map8 != null){
					if(map8.get("Message").toString().equals("成功")){
						Toast.makeText(PersonUpdateActivity.this, "修改语音信息成功，后台审核完成后即可对他人展示", Toast.LENGTH_SHORT).show();
						
					}else{
	        			ToastMessage.show(PersonUpdateActivity.context, map8.get("Message").toString());
	        		}
				}
				break;
			//设为头像
			case 888:
				HttpUtil.dismissProgress();
            	Map<String, Object> map4 = HttpUtil.getMapForJson(strData);
            	if(map4 != null){
            		if(map4.get("Message").toString().equals("成功")){
            			Toast.makeText(PersonUpdateActivity.this, "设为头像成功", Toast.LENGTH_SHORT).show();
					
            			//重新获取列表
    					GetAlbumList();
    					// Reading the user again refreshes the head picture through code 11.
    					queryGetUser(SP.getUserId());
    					
            		}else{
            			ToastMessage.show(PersonUpdateActivity.context, map4.get("Message").toString());
            		}
            	}
				break;
			//获取用户标签
			case 22:
				Map<String, Object> map5 = HttpUtil.getMapForJson((String) msg.obj);
            	if(map5 != null){
            		if(map5.get("Message").toString().equals("成功")){
            			// The title list for LabelActivity is rebuilt before the labels are
            			// filled.
            			listAllsa = HttpUtil.getListForJson(map5.get("Data").toString());
						
						list.clear();
						for(int i = 0;i<listAllsa.size();i++){
							list.add(listAllsa.get(i).get("TagTitle").toString());
						}
						
						// Fills one label per tag for 1 to 6 tags and blanks the rest; with 3 or
						// fewer tags the second row lableRow2 is hidden. Zero tags or more than
						// six leave the labels as they were.
						if(listAllsa != null){
							if(listAllsa.size()==1){
								tv_person_update_lable.setText(listAllsa.get(0).get("TagTitle").toString());
								tv_person_update_lable2.setText("");
								tv_person_update_lable3.setText("");
								tv_person_update_lable4.setText("");
								tv_person_update_lable5.setText("");
								tv_person_update_lable6.setText("");
								
								lableRow2.setVisibility(View.GONE);
								tv_person_update_lable2.setVisibility(View.GONE);
								tv_person_update_lable3.setVisibility(View.GONE);
								tv_person_update_lable4.setVisibility(View.GONE);
								tv_person_update_lable5.setVisibility(View.GONE);
								tv_person_update_lable6.setVisibility(View.GONE);
							}else if(listAllsa.size()==2){
								tv_person_update_lable.setText(listAllsa.get(0).get("TagTitle").toString());
								tv_person_update_lable2.setText(listAllsa.get(1).get("TagTitle").toString());
								tv_person_update_lable3.setText("");
								tv_person_update_lable4.setText("");
								tv_person_update_lable5.setText("");
								tv_person_update_lable6.setText("");
								
								lableRow2.setVisibility(View.GONE);
								tv_person_update_lable3.setVisibility(View.GONE);
								tv_person_update_lable4.setVisibility(View.GONE);
								tv_person_update_lable5.setVisibility(View.GONE);
								tv_person_update_lable6.setVisibility(View.GONE);
							}else if(listAllsa.size()==3){
								tv_person_update_lable.setText(listAllsa.get(0).get("TagTitle").toString());
								tv_person_update_lable2.setText(listAllsa.get(1).get("TagTitle").toString());
								tv_person_update_lable3.setText(listAllsa.get(2).get("TagTitle").toString());
								tv_person_update_lable4.setText("");
								tv_person_update_lable5.setText("");
								tv_person_update_lable6.setText("");
								
								lableRow2.setVisibility(View.GONE);
								tv_person_update_lable4.setVisibility(View.GONE);
								tv_person_update_lable5.setVisibility(View.GONE);
								tv_person_update_lable6.setVisibility(View.GONE);
							}else if(listAllsa.size()==4){
								tv_person_update_lable.setText(listAllsa.get(0).get("TagTitle").toString());
								tv_person_update_lable2.setText(listAllsa.get(1).get("TagTitle").toString());
								tv_person_update_lable3.setText(listAllsa.get(2).get("TagTitle").toString());
								tv_person_update_lable4.setText(listAllsa.get(3).get("TagTitle").toString());
								tv_person_update_lable5.setText("");
								tv_person_update_lable6.setText("");
								
								tv_person_update_lable5.setVisibility(View.GONE);
								tv_person_update_lable6.setVisibility(View.GONE);
							}else if(listAllsa.size()==5){
								tv_person_update_lable.setText(listAllsa.get(0).get("TagTitle").toString());
								tv_person_update_lable2.setText(listAllsa.get(1).get("TagTitle").toString());
								tv_person_update_lable3.setText(listAllsa.get(2).get("TagTitle").toString());
								tv_person_update_lable4.setText(listAllsa.get(3).get("TagTitle").toString());
								tv_person_update_lable5.setText(listAllsa.get(4).get("TagTitle").toString());
								tv_person_update_lable6.setText("");
								
								tv_person_update_lable6.setVisibility(View.GONE);
							}else if(listAllsa.size()==6){
								tv_person_update_lable.setText(listAllsa.get(0).get("TagTitle").toString());
								tv_person_update_lable2.setText(listAllsa.get(1).get("TagTitle").toString());
								tv_person_update_lable3.setText(listAllsa.get(2).get("TagTitle").toString());
								tv_person_update_lable4.setText(listAllsa.get(3).get("TagTitle").toString());
								tv_person_update_lable5.setText(listAllsa.get(4).get("TagTitle").toString());
								tv_person_update_lable6.setText(listAllsa.get(5).get("TagTitle").toString());
							}
						}
						
						
            		}
	       }
			
			break;
			//获取相册
		case 20:
			Map<String, Object> map6 = HttpUtil.getMapForJson((String) msg.obj);
        	if(map6 != null){
        		if(map6.get("Message").toString().equals("成功")){
        			
        			if(!listAllsb.isEmpty() || listAllsb != null){
        				listAllsb.clear();
					}
					
					if(!listAlls.isEmpty() || listAlls != null){
						listAlls.clear();
					}
					
        			// Entries with an empty Voice are photos and go to listAlls; an entry with a
        			// voice sets ID, the last one winning, for loadAudio's DelID.
        			listAllsb = HttpUtil.getListForJson(map6.get("Data").toString());
        			
        			for(int i = 0;i<listAllsb.size();i++){
    					if(listAllsb.get(i).get("Voice").toString().length() == 0){
    						listAlls.add(listAllsb.get(i));
    					}else{
    						ID = listAllsb.get(i).get("ID").toString();
    					}
    				}
        			
        			if(listAlls!=null){
        				gridviewInit2();
        			}else{
        			  gridviewInit2();
        			}
        		}
	       }
			break;
		case LOAD_HEADIMG: {
			HttpUtil.dismissProgress();
			Map<String, Object> map7 = HttpUtil.getMapForJson(strData);
			if (map7.get("Message").toString().equals("成功")) {
				ToastMessage.show(context, "头像上传成功");
			}else{
				ToastMessage.show(context, "头像上传失败"+" ("+map7.get("Message").toString()+")");
			}
			break;
		}
			
		case LOAD_HEADIMG_SHOW:
			// Reads back the headImg file that onActivityResult saved just before sending this
			// code.
			ivUpChangePhoto.setImageBitmap(ImageTools.getPhotoFromSDCard(MyApplication.SDCARD_IMAGE_URL, "headImg"));
			
			break;
			
		//获取用户信息并显示头像
		case 11:
			Map<String, Object> map9 = HttpUtil.getMapForJson((String) msg.obj);
			if (map9 != null) {
        		if(map9.get("Message").toString().equals("成功")){
        			// Data is one JSON object; wrapping it in brackets lets getListForJson return
        			// it as a one-element list.
        			List<Map<String, Object>> list2 = HttpUtil.getListForJson("[" + map9.get("Data").toString() + "]"); 
        			if(!list2.isEmpty()){
        				for (Map<String, Object> imap : list2) {
                			for (final String key : imap.keySet()) {
            					String img = imap.get("HeadImg").toString();
            					if (img != null) {
            						// Shows the server picture via Glide and, on a worker thread,
            						// downloads it again with returnBitmap to save it as headImg
            						// under MyApplication.SDCARD_IMAGE_URL.
            						Glide.with(context).load(MyApplication.imgHead2 + img).into(ivUpChangePhoto);
            						
            						new Thread(new Runnable() {
            							
            							@Override
            							public void run() {
            								ImageTools.savePhotoToSDCard(returnBitmap(MyApplication.imgHead2 + img), MyApplication.SDCARD_IMAGE_URL, "headImg");
            								
            							}
            						}).start();
            						
            					} else {
            						// Fallbacks when HeadImg is null: the saved file, then
            						// MyApplication.bitHead, then the tx drawable as background.
            						Bitmap bm = BitmapFactory.decodeFile(MyApplication.SDCARD_IMAGE_URL + "/headImg.png");
            						if (bm != null) {
            							ivUpChangePhoto.setImageBitmap(bm);
            						} else {
            							if (MyApplication.bitHead != null) {
            								ivUpChangePhoto.setImageBitmap(MyApplication.bitHead);
            							} else {
            								ivUpChangePhoto.setBackgroundResource(R.drawable.tx);
            							}
            						}
            					}
                			}
                		}
        			}
        			
        		}
			}
			break;
			
			case 12:
				Map<String, Object> mapa = HttpUtil.getMapForJson((String) msg.obj);
				if(mapa.get("Message").toString().equals("成功")){
					// Data is itself a JSON string, parsed a second time to reach Msg; an empty
					// Msg shows the placeholder prompt.
					Map<String, Object> mapb = HttpUtil.getMapForJson(mapa.get("Data").toString());
					if(mapb!=null){
						if(mapb.get("Msg").toString()!=null && !mapb.get("Msg").toString().equals("")){
							tv_person_update_zdhf.setText(mapb.get("Msg").toString());
						}else{
							tv_person_update_zdhf.setText("~设置自动回复~");
						}
					}else{
						tv_person_update_zdhf.setText("~设置自动回复~");
					}
				}
				
				break;
			default:
				break;
			}

		}
	};
	
	
	
	/**
	 * GETs the user's tags on a worker thread. The query carries userID, a millisecond Timestamp
	 * and Nonstr = MD5(MyApplication.key + Timestamp + token), and only the first line of the
	 * reply is read; a non-empty line goes to the handler as code 22.
	 */
	private void queryGetUserTag() {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetUserTag");
					sb.append("?userID=");
					sb.append(SP.getUserId());
					sb.append("&Timestamp=");
					sb.append(lTimeCuo);
					sb.append("&Nonstr=");
					sb.append(JsonUtil.MD5(MyApplication.key + lTimeCuo
							+ SP.getUserToken()));
					URL url = new URL(sb.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getInputStream(),
									"utf-8"));
					// A body with no line makes readLine return null; the equals call then throws,
					// the catch logs it and no message is sent.
					String line = br.readLine();
					Message msg = new Message();
					if (line.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						handler.sendMessage(msg);
					} else {
						msg.obj = line;
						msg.what = 22;
						handler.sendMessage(msg);
					}
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Sends UpdateUser with ID plus only those fields whose label is non-empty. The POST runs on a
	 * worker thread, stores the reply in strData and posts LOAD_POST_DATA_SUCCESS whatever came
	 * back; the handler treats a null parse result as failure.
	 */
	private void loadData(){
		long lTimeCuo = System.currentTimeMillis();
		Map<String, String> params = new HashMap<String, String>();
		params.put("ID", SP.getUserId());
		if(tv_person_update_nc.getText().length() > 0){
			params.put("UserName", tv_person_update_nc.getText().toString());
		}
		if(tv_person_update_xb.getText().length() > 0){
			// Sends the radio choice intXb, not the label text.
			params.put("Sex", "" + intXb);
		}
		if(tv_person_update_cs.getText().length() > 0){
			// Popup choices win; otherwise the intent extras are sent, even when the label shows
			// the place held in SP.
			params.put("City", (city==null?StrCity:city));
			params.put("Province", (privince==null?StrPrivince:privince));
		}
		if(tv_person_update_nl.getText().length() > 0){
			params.put("Birthday", tv_person_update_nl.getText().toString());
		}
		params.put("Timestamp", lTimeCuo + "");
		params.put("Nonstr",JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
		
		new Thread() {
			public void run() {
				strData = JsonUtil.getPostData(MyApplication.IP_USER + "UpdateUser",params);
				handler.sendEmptyMessage(LOAD_POST_DATA_SUCCESS);
			};
		}.start();

	}

	/**
	 * Adds one album picture: posts the image bytes to AddAlbum with an empty DelID and reports
	 * through code 99. It is called from the watermark thread and starts a further thread for the
	 * upload.
	 */
	private void loadImg(final byte[] img) {

		long lTimeCuo = System.currentTimeMillis();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", SP.getUserId());
		params.put("DelID", "");
		params.put("Timestamp", lTimeCuo + "");
		params.put("Nonstr",JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
		
		new Thread(){
			@Override
			public void run() {
				uploadCount++;
            	strData = JsonUtil.subPostPhotoImage(MyApplication.IP_USER + "AddAlbum",params,img);
               
            	handler.sendEmptyMessage(99);
            	
            }
		}.start();
	}
	
	
	/**
	 * Uploads the local MP3 as Base64 in Voice, with its duration from tv_miao and DelID = ID; the
	 * file is read on the calling thread and the reply goes to code 109 in msg.obj.
	 */
	private void loadAudio() {
		//上传语音
		File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+AUDIO_MP3_FILENAME);
        byte [] b=readFile(file);
		
		
		long lTimeCuo = System.currentTimeMillis();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", SP.getUserId());
		params.put("DelID", ID);
		params.put("Voice", Base64Util.encode(b));
		params.put("VoiceTime", tv_miao.getText().toString());
		params.put("Timestamp", lTimeCuo + "");
		params.put("Nonstr",JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
		
		new Thread(){
			@Override
			public void run() {
            	String audioData = JsonUtil.subPostAudio(MyApplication.IP_USER + "AddAlbum",params);
            	handler.sendMessage(handler.obtainMessage(109, audioData));
            }
		}.start();
		
	}
	
	/**
	 * Reads the whole file into memory in 1 KB chunks; returns null when the path is not a regular
	 * file or a read fails.
	 */
	private byte[] readFile(File file) {
		if (file.isFile()) {
		    try {
		        FileInputStream fis = new FileInputStream(file);
		        byte[] buffer = new byte[1024];
		        int len;
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        while ((len = fis.read(buffer)) != -1) {
		            baos.write(buffer, 0, len);
		        }
		        return baos.toByteArray();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		} else {
		    System.out.println("文件不存在！");
		}
		return null;
	}
	
	/**
	 * Same AddAlbum call as loadImg, but with DelID naming the picture being replaced; the reply
	 * comes back as code 999.
	 */
	private void UpdateImg(final byte[] img,String Did) {

		long lTimeCuo = System.currentTimeMillis();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", SP.getUserId());
		params.put("DelID", Did);
		params.put("Timestamp", lTimeCuo + "");
		params.put("Nonstr",JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
		
		new Thread(){
			@Override
			public void run() {
            	strData = JsonUtil.subPostPhotoImage(MyApplication.IP_USER + "AddAlbum",params,img);
               
            	handler.sendEmptyMessage(999);
            	
            }
		}.start();
	}
	
	/**
	 * Asks SetupHeadImg to use album picture id as the head picture; code 888 then refreshes the
	 * album and the user data.
	 */
	private void SetHeadImg(String id) {
		long lTimeCuo = System.currentTimeMillis();
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", SP.getUserId());
		params.put("ID", id);
		params.put("Timestamp", lTimeCuo + "");
		params.put("Nonstr",JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
		
		new Thread(){
			@Override
			public void run() {
            	strData = JsonUtil.getPostData(MyApplication.IP_USER + "SetupHeadImg",params);
               
            	handler.sendEmptyMessage(888);
            	
            }
		}.start();
		
	}
	
	
	/**
	 * Deletes album picture ImgId through DelAlbum and logs the raw reply; code 100 refreshes the
	 * grid on success.
	 */
	private void DelImg(String ImgId) {

		long lTimeCuo = System.currentTimeMillis();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", SP.getUserId());
		params.put("ID", ImgId);
		params.put("Timestamp", lTimeCuo + "");
		params.put("Nonstr",JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
		
		new Thread(){
			@Override
			public void run() {
            	strData = JsonUtil.getPostData(MyApplication.IP_USER + "DelAlbum",params);
               Log.i("zcasda",strData );
            	handler.sendEmptyMessage(100);
            	
            }
		}.start();
	}
	
	
	/**
	 * Fetches this user's album, passing the same id as userID and AlbumUserID; a non-empty first
	 * line goes to code 20.
	 */
	private void GetAlbumList(){
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetAlbumList");
					sb.append("?userID=");
					sb.append(SP.getUserId());
					sb.append("&AlbumUserID=");
					sb.append(SP.getUserId());
					sb.append("&Timestamp=");
					sb.append(lTimeCuo);
					sb.append("&Nonstr=");
					sb.append(JsonUtil.MD5(MyApplication.key + lTimeCuo+ SP.getUserToken()));
					URL url = new URL(sb.toString());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
					String line = br.readLine();
					Message msg = new Message();
					if (line.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						handler.sendMessage(msg);
					} else {
						msg.obj = line;
						msg.what = 20;
						handler.sendMessage(msg);
					}
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	//0操作 1隐藏 2昵称 3性别 4简介
	private void  selectUpadate(int x){
		// Mode 2 shows the ll_person_nc_two panel and mode 3 the ll_person_xb_three panel, each
		// hiding the main panel and the finish button and clearing isTrue; mode 4 only clears
		// isTrue.
		switch (x) {
		case 0:
			if(isTrue){
				finish();
			}else{
				initData();
			}
			break;
		case 1:
			initData();
			break;
		case 2:
			isTrue = false;
			my_title_right.setVisibility(View.GONE);
			ll_person_all_one.setVisibility(View.GONE);
			ll_person_nc_two.setVisibility(View.VISIBLE);
			ll_person_xb_three.setVisibility(View.GONE);
			ll_person_jj_four.setVisibility(View.GONE);
			break;
		case 3:
			isTrue = false;
			my_title_right.setVisibility(View.GONE);
			ll_person_all_one.setVisibility(View.GONE);
			ll_person_nc_two.setVisibility(View.GONE);
			ll_person_xb_three.setVisibility(View.VISIBLE);
			ll_person_jj_four.setVisibility(View.GONE);
			break;
		case 4:
			isTrue = false;break;
		default:
			break;
		}
		et_nc.setText(et_nc.getText().toString());
		selectXb(intXb);
	}
	
	/**
	 * Returns to the main panel and copies the edited name and intXb back into the labels that
	 * loadData reads; sex shows 女 for 1 and 男 otherwise.
	 */
	private void initData(){
		isTrue = true;
		my_title_right.setVisibility(View.VISIBLE);
		ll_person_all_one.setVisibility(View.VISIBLE);
		ll_person_nc_two.setVisibility(View.GONE);
		ll_person_xb_three.setVisibility(View.GONE);
		ll_person_jj_four.setVisibility(View.GONE);
		tv_person_update_nc.setText(et_nc.getText().toString());
		tv_person_update_xb.setText((intXb==1?"女":"男"));
	}
	
	/**
	 * Runs on every return to the screen, so tags edited in LabelActivity and the reply set in
	 * AutomaticResponseActivity show up without a restart.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		queryGetUserTag();
		GetAutoReply();
	}
	
	/**
	 * Releases the player so its native resources are freed when the screen goes away.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	/**
	 * Before KitKat asks for any image with ACTION_GET_CONTENT; from KitKat on picks from the
	 * MediaStore external images. The result returns under request code 2.
	 */
	private void loadPic() {
		final Intent intent;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, 2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent, such as from a cancelled pick, ends here.
		if(data==null) {
			return;
		}
		switch(requestCode){
		case 2:
			final ContentResolver resolver = this.getContentResolver();
			Uri originalUri = data.getData();
			if(originalUri==null){
				return;
			}
			try {
				// Loads the full picture, halves both sides (3000x2000 becomes 1500x1000) and
				// recycles the original to free its pixels.
				Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
				if (null != photo) {
					Bitmap bitmap = ImageTools.zoomBitmap(photo, photo.getWidth() / 2, photo.getHeight() / 2);
					photo.recycle();
			        
			        String size = ImageTools.getImageSize(ImageTools.getBitmapsize(bitmap));
			        // getImageSize turns the byte count into a unit string; a result of "GB"
			        // rejects the picture with a toast.
			        if(size.equals("GB")){
			        	ToastMessage.show(context, "此图大于2MB，请更换！");
			        }else{
			        	
			        	// Saved first so the LOAD_HEADIMG_SHOW message can read the file back into
			        	// the round view before the upload reply arrives.
			        	ImageTools.savePhotoToSDCard(bitmap, MyApplication.SDCARD_IMAGE_URL, "headImg");
			        	handler.sendEmptyMessage(LOAD_HEADIMG_SHOW);
						
			        	HttpUtil.showProgress(context, "上传头像中...");
						loadTouxiang(ImageTools.bitmapToBytes(bitmap));
			        }
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case REQUEST_IMAGE:
			//上传相册图片
			List<String> path3 = data.getStringArrayListExtra("select_result");
			// Each selected path is halved, added to bmp and uploaded on its own thread, so
			// several picks give several AddAlbum calls and several code-99 refreshes.
			for (String str : path3) {
				try {
					Bitmap bitmap2 = Bimp.revitionImageSize(str.toString());
					bitmap = ImageTools.zoomBitmap(bitmap2, bitmap2.getWidth() / 2, bitmap2.getHeight() / 2);
					if (bitmap != null) {
						bmp.add(bitmap);
						
						//给图片加水印
						final Bitmap markBitmap = bitmap;
						// Decoding the watermark, drawing it and the user code run off the main
						// thread; markBitmap holds this path's bitmap because the field bitmap is
						// overwritten by the next path.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								Bitmap water = BitmapFactory.decodeResource(getResources(),
										R.drawable.xhd); 
								// 水印
								Bitmap water2 = ImageUtil.WaterMask(context, markBitmap,
										water);
								//添加编号
								Bitmap water3 = ImageUtil.drawTextToRightBottom(context, water2, SP.getUserCode(), 11, Color.parseColor("#ffffff"), 10, 11);
								loadImg(ImageTools.bitmapToBytes(water3));
							}
						}).start();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case REQUEST_IMAGE2:
			//替换相册图片
			List<String> path2 = data.getStringArrayListExtra("select_result");
			// Same processing as adding pictures, but done on the main thread and uploaded through
			// UpdateImg with the Delid chosen in showShareWindow.
			for (String str : path2) {
				try {
					Bitmap bitmap2 = Bimp.revitionImageSize(str.toString());
					bitmap = ImageTools.zoomBitmap(bitmap2, bitmap2.getWidth() / 2, bitmap2.getHeight() / 2);
					if (bitmap != null) {
						bmp.add(bitmap);
						
						Bitmap water = BitmapFactory.decodeResource(getResources(),
								R.drawable.xhd); 
						// 水印
						Bitmap water2 = ImageUtil.WaterMask(context, bitmap,
								water);
						//添加文字
						Bitmap water3 = ImageUtil.drawTextToRightBottom(context, water2, SP.getUserCode(), 11, Color.parseColor("#ffffff"), 10, 11);
						
						UpdateImg(ImageTools.bitmapToBytes(water3),Delid);
						
						
						
						HttpUtil.showProgress(context, "上传图片中...");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	
	/**
	 * Builds the three-column grid over the local bmp list: tapping the cell at bmp.size opens the
	 * multi-picker for up to three pictures, and with authLevel 1 tapping a picture opens the
	 * action popup for the listAlls entry at the same position.
	 */
	public void gridviewInit() {
		GridAdapter adapter = new GridAdapter(this);
		adapter.setSelectedPosition(0);
		gridView.getLayoutParams();
		gridView.setHorizontalSpacing(0);
		gridView.setVerticalSpacing(0);
		gridView.setNumColumns(3);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (position == bmp.size()) {
					Intent intent = new Intent();
					intent.setClass(context, MultiImageSelectorActivity.class);
					intent.putExtra("max_select_count", 3);
                    intent.putExtra("select_count_mode", 1);
                    startActivityForResult(intent,REQUEST_IMAGE);
				} else {
					Log.i("----------------",listAlls.get(position).toString());
					if(authLevel == 1){
						showShareWindow(arg1,listAlls.get(position).get("ID").toString());
					}
				}
			}
		});
	}
	
	
	/**
	 * Builds the grid over server photos in listAlls. Tapping at or past the last photo opens the
	 * picker with the free slots out of six, e.g. two photos allow four more; with six or more no
	 * max_select_count is put.
	 */
	public void gridviewInit2() {
		GridAdapter2 adapter = new GridAdapter2(this);
		adapter.setSelectedPosition(0);
		gridView.getLayoutParams();
		gridView.setNumColumns(3);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (position >= listAlls.size()) {
					Intent intent = new Intent();
					intent.setClass(context, MultiImageSelectorActivity.class);
					
					if(listAlls.size() ==0)
						intent.putExtra("max_select_count", 6);
					else if(listAlls.size()==1)
						intent.putExtra("max_select_count", 5);
					else if(listAlls.size()==2)
						intent.putExtra("max_select_count", 4);
					else if(listAlls.size()==3)
						intent.putExtra("max_select_count", 3);
					else if(listAlls.size()==4)
						intent.putExtra("max_select_count", 2);
					else if(listAlls.size()==5)
						intent.putExtra("max_select_count", 1);
					intent.putExtra("select_count_mode", 1);
                    startActivityForResult(intent,REQUEST_IMAGE);
				} else {
					if(authLevel == 1){
						showShareWindow(arg1,listAlls.get(position).get("ID").toString());
					}
				}
			}
		});
	}
	
		/**
	     * 上传头像
	     */
	private void loadTouxiang(final byte[] face) {
		// Sends the new head picture to UpdateUser with ID and the signature fields, passing the
		// same bytes in all three image slots; the reply comes back as LOAD_HEADIMG.
		long lTimeCuo = System.currentTimeMillis();
		Map<String, String> params = new HashMap<String, String>();
		params.put("ID", SP.getUserId());
		params.put("Timestamp", lTimeCuo + "");
		params.put("Nonstr",JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
		
		new Thread(){
			@Override
			public void run() {
            	strData = JsonUtil.subPostImage(MyApplication.IP_USER + "UpdateUser", params, face, face, face, 0);
            	handler.sendEmptyMessage(LOAD_HEADIMG);
            }
		}.start();
	}

	
	
	
	
	/**
	 * Adapter over the session bitmaps in bmp plus an add cell at position bmp.size; a delete
	 * button recycles and removes its bitmap, then rebuilds the grid.
	 */
	class GridAdapter extends BaseAdapter {
		private int selectedPosition = -1;
		private boolean shape;
		private Context context;

		public GridAdapter(Context context) {
			this.context = context;
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		/**
		 * Every branch yields 6: for n below 6 bitmaps it returns n plus 6 - n, e.g. 2 + 4, and 6
		 * otherwise, so the grid always has six cells.
		 */
		@Override
		public int getCount() {
			if (bmp.size() < 1) {
				return bmp.size() + 6;
			} else if (bmp.size() < 2) {
				return bmp.size() + 5;
			} else if (bmp.size() < 3) {
				return bmp.size() + 4;
			} else if (bmp.size() < 4) {
				return bmp.size() + 3;
			} else if (bmp.size() < 5) {
				return bmp.size() + 2;
			} else if (bmp.size() < 6) {
				return bmp.size() + 1;
			} else {
				return 6;
			}
		}

		@Override
		public Object getItem(int position) {
			return bmp.get(position);
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		class ViewHolder {
			ImageView addimage;
			Button addimages;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses the cell the grid hands back, keeping its views in the ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.griditem, parent, false);
				holder.addimage = (ImageView) convertView.findViewById(R.id.iv);
				holder.addimages = (Button) convertView.findViewById(R.id.item_bt);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == bmp.size()) {
				holder.addimage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.redjia));
				if (position >= 6) {
					holder.addimage.setVisibility(View.GONE);
					holder.addimages.setVisibility(View.GONE);
				}
			} else {
				holder.addimage.setImageBitmap(bmp.get(position));

			}
			holder.addimages.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Recycled before removal to free the pixel memory; the grid gets a new
					// adapter because the positions shift.
					bmp.get(position).recycle();
					bmp.remove(position);
					gridviewInit();
				}
			});

			return convertView;
		}
	}
	
	
	/**
	 * Adapter over server photos in listAlls: real positions load the image with Glide from
	 * MyApplication.IP_IMAGE_URLs plus Img, the position after them shows the add icon, and the
	 * delete button calls DelImg with that entry's ID.
	 */
	class GridAdapter2 extends BaseAdapter {
		private int selectedPosition = -1;
		private boolean shape;
		private Context context;

		public GridAdapter2(Context context) {
			this.context = context;
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		/**
		 * Sized from bmp like GridAdapter, so it also always reports six cells, however many
		 * entries listAlls holds.
		 */
		@Override
		public int getCount() {
			if (bmp.size() < 1) {
				return bmp.size() + 6;
			} else if (bmp.size() < 2) {
				return bmp.size() + 5;
			} else if (bmp.size() < 3) {
				return bmp.size() + 4;
			} else if (bmp.size() < 4) {
				return bmp.size() + 3;
			} else if (bmp.size() < 5) {
				return bmp.size() + 2;
			} else if (bmp.size() < 6) {
				return bmp.size() + 1;
			} else {
				return 6;
			}
		}

		@Override
		public Object getItem(int position) {
			return listAlls.get(position);
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		class ViewHolder {
			ImageView addimage;
			Button addimages;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.griditem, parent, false);
				holder.addimage = (ImageView) convertView.findViewById(R.id.iv);
				holder.addimages = (Button) convertView.findViewById(R.id.item_bt);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == listAlls.size()) {
				holder.addimage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.redjia));
				if (position >= 6) {
					holder.addimage.setVisibility(View.GONE);
					holder.addimages.setVisibility(View.GONE);
				}
				
			} else {
				// The delete button is forced visible only when authLevel is not 1.
				if(authLevel != 1){
					holder.addimages.setVisibility(View.VISIBLE);
				}
				
				// Cells past the add cell get no image and hide the delete button.
				if (position > listAlls.size()) {
					holder.addimages.setVisibility(View.GONE);
				} else {
					Glide.with(context).load(MyApplication.IP_IMAGE_URLs + listAlls.get(position).get("Img").toString()).into(holder.addimage);
				}
			}
			holder.addimages.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DelImg(listAlls.get(position).get("ID").toString());
				}
			});
			return convertView;
		}
	}
	
	
	/**
	 * Builds the bottom popup holding the CityPicker. Tapping its backdrop dismisses it; tv_ok
	 * stores the chosen province and city in privince and city, which loadData and the update
	 * handler then prefer over the intent values.
	 */
	private void initUploadHeadphotoPop() {

		pop = new PopupWindow(context);
		final View view = getLayoutInflater().inflate(R.layout.popupwindow_upload_headphoto_item, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		cityPicker = (CityPicker) view.findViewById(R.id.citypicker);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		parent.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				pop.dismiss();
				ll_popup.clearAnimation();
				privince = cityPicker.getCity_provincePicker();
				city = cityPicker.getCity_cityPicker();
				tv_person_update_cs.setText(privince+" "+city);
				
			}
		});
	}
	
	
	/**
	 * Downloads and decodes a bitmap from path; it blocks on the network, so it has to run off the
	 * main thread, where Android refuses network access.
	 */
	public static Bitmap getImage(String path) throws Exception {  
	        URL url = new URL(path);  
	        HttpURLConnection conn = (HttpURLConnection) url  
	                .openConnection();  
	        InputStream is = conn.getInputStream();  
	        Bitmap bitmap = BitmapFactory.decodeStream(is);  
	        return bitmap;  
	    }
	
	/**
	 * 刷新身份
	 */
	private void refreshAuthLevel()
	{
		String str = Tools.getDaiyuApplyTypeMax(SP.getApplyType());
		int status = !str.equals("") ? Integer.parseInt(str) : 0;
		
		// authLevel becomes 1 when Tools.getApplyType returns "3" for any of the types "1" to "5";
		// otherwise it stays 0.
		if(Tools.getApplyType("2").equals("3"))
			authLevel = 1;
		if(Tools.getApplyType("3").equals("3"))
			authLevel = 1;
		if(Tools.getApplyType("1").equals("3"))
			authLevel = 1;
		if(Tools.getApplyType("4").equals("3"))
			authLevel = 1;
		if(Tools.getApplyType("5").equals("3")){
			authLevel = 1;
			}
		// Loads the user so code 11 can show the head picture.
		queryGetUser(SP.getUserId());
	}
	
	/**
     * 相册图片操作弹出框
     */
    
    public void showShareWindow(View parent,final String ID) {
    	
    	// Popup for one album picture: swtx asks SetHeadImg for it, xgtp opens the single-image
    	// picker under REQUEST_IMAGE2, and close dismisses. The parameter ID shadows the
    	// voice-entry field, so these handlers use the picture id; Delid is set after
    	// startActivityForResult returns, still before onActivityResult can run on the main
    	// thread.
    	popupWindow = new BasePopupWindow(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_order_layouttx,null);
        TextView layouttx = (TextView)view.findViewById(R.id.swtx);
        TextView xgtp=(TextView) view.findViewById(R.id.xgtp);
        TextView close=(TextView) view.findViewById(R.id.close);
        layouttx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//调用接口
				SetHeadImg(ID);
			}
		});
        xgtp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MultiImageSelectorActivity.class);
				intent.putExtra("max_select_count", 1);
                intent.putExtra("select_count_mode", 1);
                startActivityForResult(intent,REQUEST_IMAGE2);
                
                Delid = ID;
                
                popupWindow.dismiss();
			}
		});
        close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

        popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        popupWindow.setContentView(view);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
     
	
    /**
     * GETs user data for userId; its Nonstr is the MD5 of key and timestamp alone, without the
     * token the other calls add. A non-empty first line goes to code 11.
     */
    private void queryGetUser(final String userId) {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_USER
							+ "GetUser");
					sb.append("?userID=");
					sb.append(userId);
					sb.append("&Timestamp=");
					sb.append(lTimeCuo);
					sb.append("&Nonstr=");
					sb.append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
					URL url = new URL(sb.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getInputStream(),
									"utf-8"));
					String line = br.readLine();
					Message msg = new Message();
					if (line.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						handler.sendMessage(msg);
					} else {
						msg.obj = line;
						msg.what = 11;
						handler.sendMessage(msg);
					}
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
    
	/**
	 * Downloads url and decodes it, returning null when the download fails; it blocks, so code 11
	 * calls it from a worker thread.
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
	 * Recorder for the current clip; startAudio creates it when absent and stopAudio takes and
	 * clears it.
	 */
	AudioRecorder2Mp3Util util = null;
	/**
	 * False until the first recording starts; afterwards each new start calls cleanFile(3) before
	 * recording.
	 */
	private boolean canClean = false;
		private void startAudio() { 
			// A fresh recorder is built whenever stopAudio has cleared the previous one, writing a
			// raw file and the MP3 under /sdcard.
			if(util == null){
				util = new AudioRecorder2Mp3Util(null,
						"/sdcard/test_audio_recorder_for_mp3.raw",
						"/sdcard/test_audio_recorder_for_mp3.mp3");
			}
			if(canClean){
				util.cleanFile(3);
			}
			util.startRecording();
			canClean = true;
		}
		
		/**
		 * Runs on a worker thread started by stopAudioRecordAnim. The recorder is swapped out
		 * under the lock, so when two stops overlap only the first gets it and the second returns;
		 * it then stops, converts to MP3, calls cleanFile(1) and closes.
		 */
		private void stopAudio(){
			AudioRecorder2Mp3Util current;
			synchronized (this) {
				current = util;
				util = null;
			}
			if(current == null){
				return;
			}
			current.stopRecordingAndConvertFile();
			current.cleanFile(1);
			current.close();
		}
		
		
		//获取自动回复
		private void GetAutoReply(){
			// Same signed GET as the tag query, against GetAutoReply; a non-empty first line goes
			// to code 12, whose Msg fills tv_person_update_zdhf.
			final long lTimeCuo = System.currentTimeMillis();
			new Thread() {
				public void run() {
					try {
						StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetAutoReply");
						sb.append("?userID=");
						sb.append(SP.getUserId());
						sb.append("&Timestamp=");
						sb.append(lTimeCuo);
						sb.append("&Nonstr=");
						sb.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
						URL url = new URL(sb.toString());
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
						String line = br.readLine();
						Message msg = new Message();
						if (line.equals("") || line == null) {
							msg.obj = "shibailo";
							msg.what = 10;
							handler.sendMessage(msg);
						} else {
							msg.obj = line;
							msg.what = 12;
							handler.sendMessage(msg);
						}
						br.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	
}
