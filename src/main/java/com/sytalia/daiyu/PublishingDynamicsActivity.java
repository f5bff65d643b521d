/*
 * Composes and posts a user update made of text plus at most one kind of attachment: up to six
 * pictures, one video, or one voice recording of at least five seconds. The counters i, j and s
 * record which kind was chosen; each picker refuses to open once another kind is set, and the
 * publish button checks them in that order to pick one upload method. A topic title stored in the
 * "Topic" preferences becomes a red #title# prefix in the text box on each resume, unless the
 * screen is returning from a picker (ss is 1). Picture data lives in four index-aligned lists
 * (bmps, list, listW, listH) that the grid adapter reads and deletes from together. Each upload
 * runs on background threads, stores the reply in strData and posts message 88 to mHandler, which
 * reads the reply on the main thread.
 */
package com.sytalia.daiyu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.my.activity.Bimp;
import com.sytalia.daiyu.tool.ImageTools;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.my.activity.SDGridView;
import com.sytalia.daiyu.util.AudioRecorder2Mp3Util;
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.GifDecoder;
import com.sytalia.daiyu.util.MediaRecordFunc;
import com.sytalia.daiyu.util.ToastUitls;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * dy_audio is registered with this activity as its click listener, but onClick here has an empty
 * body, so recording is driven only by the touch listener set in init.
 */
public class PublishingDynamicsActivity extends Activity implements
        OnClickListener {

  /**
   * Filled in onResume from the "Topic" preferences; when non-empty it becomes the red #title#
   * prefix and turns on the delete-key guard.
   */
  private String TopicTitle;
  /**
   * Topic id sent as topicID; the uploads send an empty string when it is null or empty.
   */
  private String ID;
  private SDGridView gv;
  /**
   * Scaled picture bitmaps shown in the grid, one per picked image; index k here matches index k
   * in list, listW and listH.
   */
  public List<Bitmap> bmps = new ArrayList<Bitmap>(); // 保存图片
  private Bitmap bitmap;
  private TextView my_title_right, cy_ht, tv_dy, tv_wenzi, tv_miao;
  private ImageView image_left;
  private LinearLayout dy_photo, dy_video, ll_yy;
  private RelativeLayout rls, rl_ss;
  /**
   * Static reference to the most recently created instance, set in onCreate.
   */
  public static Activity instance;
  private EditText et;
  private ImageView dy_audio, iv_m, iv, iv2, chonglu;
  /**
   * Request code shared by the photo button and the grid's add cell, so both results land in the
   * same onActivityResult branch.
   */
  private final int REQUEST_IMAGE = 3;
  /**
   * Raw server reply, written by an upload worker thread and parsed by mHandler after message 88
   * arrives.
   */
  private String strData;
  private String mAudioAMRPath;
  private Context context;
  private FrameLayout fl;
  private ImageView iv_gif;
  private Chronometer time;
  CountDownTimer timer;
  private float dp;
  private BasePopupWindow popupWindow2;
  /**
   * Set when a recording is played: num = 450 / seconds and n = 1000 / num in integer math; for a
   * 30-second clip num is 15 and n is 66.
   */
  private int n, num, indexs;
  private GifDecoder.GifFrame[] frameList;
  private String times;
  /**
   * Every picked image is shrunk by this factor on both sides, so a 900x600 bitmap becomes
   * 600x400.
   */
  private static final double SCALE = 1.5;
  private SharedPreferences sp;
  private SharedPreferences.Editor editor;
  private boolean touched;
  /**
   * Count of accepted voice recordings; any non-zero value selects voice upload and blocks photos,
   * video and new recordings until the re-record button sets it back to 0.
   */
  private int s = 0;
  private String content;
  private TextView dd_tv;
  /**
   * Text length right after onResume writes the topic prefix; the delete key is swallowed while
   * the text is exactly this long.
   */
  private int pt;
  /**
   * Player for the current preview playback, kept so the re-record button can release it.
   */
  private MediaPlayer audioPlayer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Pans the window instead of resizing it when the keyboard opens.
    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    setContentView(R.layout.activity_dy);
    context = this;
    instance = this;
    // Loads the native library named mp3lame before any recording can start on this screen.
    System.loadLibrary("mp3lame");
    sp = context.getSharedPreferences("Topic", Context.MODE_PRIVATE);
    editor = sp.edit();
    // The topic screens hand their topic over as extras, while this screen reads it from "Topic".
    if (getIntent().getStringExtra("TopicTitle") != null) {
      // commit writes synchronously, so the onResume that follows onCreate already sees the new
      // title and ID.
      editor.putString("TopicTitle", getIntent().getStringExtra("TopicTitle")).putString("ID", getIntent().getStringExtra("ID")).commit();
    }
    init();
    dd_tv = (TextView) findViewById(R.id.dd_tv);
    et = (EditText) findViewById(R.id.et);
    // 只剩话题标签时拦截删除键
    et.setOnKeyListener(new OnKeyListener() {

      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only a delete-key press counts, and only while a topic is set and nothing has been typed
        // past the prefix; for title "abc" the prefix "#abc#" gives pt 5, so delete is consumed at
        // length 5 and passes at length 6.
        if (keyCode == KeyEvent.KEYCODE_DEL) { // 如果删除键被按下
          if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (null != TopicTitle && !TopicTitle.equals("")) {
              if (pt == et.getText().length()) {
                return true;
              }
            }
          }
        }
        return false;
      }
    });
    // 监听输入文字改变
    et.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The count includes the topic prefix characters; 12 characters in the box shows 188
        // remaining.
        int i = 200 - s.length();
        tv_wenzi.setText("还可以输入" + i + "字");
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void afterTextChanged(Editable s) {}
    });
  }

  private void init() {
    ll_yy = (LinearLayout) findViewById(R.id.ll_yy);
    tv_miao = (TextView) findViewById(R.id.comm_time);
    gv = (SDGridView) findViewById(R.id.gv);
    // A transparent selector keeps grid cells from showing the pressed highlight.
    gv.setSelector(new ColorDrawable(Color.TRANSPARENT));

    TextView my_title_text = (TextView) findViewById(R.id.my_title_text);
    dy_audio = (ImageView) findViewById(R.id.dy_audio);
    iv = (ImageView) findViewById(R.id.imageView1);
    iv2 = (ImageView) findViewById(R.id.imageView2);
    rl_ss = (RelativeLayout) findViewById(R.id.rl_ss);
    dy_audio.setOnClickListener(this);
    dy_photo = (LinearLayout) findViewById(R.id.dy_photo);
    dy_video = (LinearLayout) findViewById(R.id.dy_video);
    rls = (RelativeLayout) findViewById(R.id.rl_s);
    iv_m = (ImageView) findViewById(R.id.iv_m);
    tv_dy = (TextView) findViewById(R.id.tv_dy);
    cy_ht = (TextView) findViewById(R.id.cy_ht);
    tv_wenzi = (TextView) findViewById(R.id.tv_wenzi);
    chonglu = (ImageView) findViewById(R.id.chonglu);
    chonglu.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // Re-record: hides the voice panel and zeroes s, i and j so any attachment kind can be
        // picked again.
        ll_yy.setVisibility(View.GONE);
        s = 0;
        i = 0;
        j = 0;
        // Releases any preview player still holding the old file before it is recorded over.
        if (audioPlayer != null) {
          audioPlayer.release();
          audioPlayer = null;
        }
        // Opens the recorded mp3 in a throwaway player, prepares and stops it, then releases it;
        // any failure is only logged.
        MediaPlayer player = new MediaPlayer();
        try {
          player.setDataSource(Environment.getExternalStorageDirectory()
              .getAbsolutePath() + "/" + AUDIO_MP3_FILENAME);
          player.prepare();
          player.stop();
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (SecurityException e) {
          e.printStackTrace();
        } catch (IllegalStateException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
        player.release();

      }
    });
    rl_ss.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {

        MediaPlayer player = new MediaPlayer();
        try {
          player.setDataSource(Environment.getExternalStorageDirectory()
              .getAbsolutePath() + "/" + AUDIO_MP3_FILENAME);
          player.prepare();
          // times is the duration string saved by stopAudioRecordAnim; for "10" this gives num 45
          // and n 22.
          num = (int) (450 / (Integer.parseInt(times)));
          indexs = 0;
          n = 1000 / num;
          player.start();
          // Stored so the re-record button can release this player later.
          audioPlayer = player;
          iv.setBackgroundResource(R.drawable.stops);
          // Shows the animated sound-wave GIF while the clip plays.
          Glide.with(context).load(R.drawable.yinglang).asGif()
              .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv2);
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (SecurityException e) {
          e.printStackTrace();
        } catch (IllegalStateException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
        player.setOnCompletionListener(new OnCompletionListener() {

          @Override
          public void onCompletion(MediaPlayer arg0) {
            // When playback ends, the static wave image and the play icon come back.
            iv2.setImageResource(R.drawable.yinglang);
            iv.setBackgroundResource(R.drawable.bofango);
          }
        });
      }
    });
    cy_ht.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        Intent intent = new Intent(context, MoreTopicsActivity.class);
        // Opens the topic list; ss is set to 0 so the next onResume rewrites the topic prefix with
        // whatever topic was chosen.
        intent.putExtra("Type", "0");
        startActivity(intent);
        ss = 0;
      }
    });
    my_title_text.setText("发布动态");
    my_title_right = (TextView) findViewById(R.id.my_title_right);
    my_title_right.setTextColor(Color.parseColor("#e94d4e"));
    my_title_right.setVisibility(View.VISIBLE);
    my_title_right.setText("发布");
    my_title_right.setTextColor(Color.parseColor("#e94d4e"));
    image_left = (ImageView) findViewById(R.id.image_left);
    fl = (FrameLayout) findViewById(R.id.layoutPlayAudio);
    iv_gif = (ImageView) findViewById(R.id.iv_gif);
    time = (Chronometer) findViewById(R.id.timer);
    image_left.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        finish();
      }
    });
    my_title_right.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.i("vasdfasfas", et.toString() + "--" + et.length());
        // In practice this needs et.length() to be non-zero; an empty box only shows the toast and
        // nothing is sent.
        if (et.toString() != null && !et.toString().equals("")
            && et.length() != 0) {
          try {
            // Stops the MediaRecordFunc singleton's recording before anything is uploaded.
            stop();
          } catch (IllegalArgumentException e) {
            e.printStackTrace();
          } catch (SecurityException e) {
            e.printStackTrace();
          } catch (IllegalStateException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }
          // Pictures take priority, then video, then voice, and plain text is the fallback;
          // because each picker blocks the others, normally at most one counter is non-zero.
          if (i != 0) {
            // AddDt is wrapped in an extra thread, and AddDt itself starts two more before the
            // request is made.
            new Thread(new Runnable() {

              @Override
              public void run() {
                AddDt();
              }
            }).start();
          } else if (j != 0) {
            AddDtVideo();
          } else if (s != 0) {
            File mp3File = new File(Environment
                .getExternalStorageDirectory().getAbsolutePath()
                + "/" + AUDIO_MP3_FILENAME);
            // Loads the whole mp3 into bytea, the field AddAudio uploads.
            bytea = readFile(mp3File);
            AddAudio();
          } else {
            AddWz();
          }
          // The progress dialog stays until mHandler handles message 88.
          HttpUtil.showProgress(context, "发表中...");
          MobclickAgent.onEvent(context, "commit_dynamic");
          // Clearing "Topic" keeps this topic from being applied to the next post.
          editor.clear();
          editor.commit();
        } else {
          Toast toast = Toast.makeText(context, "动态内容不能为空", Toast.LENGTH_SHORT);
          toast.show();
        }
      }
    });
    dy_photo.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (s != 0) {
          ToastMessage.show(context, "你已经选择语音");
        } else {
          if (j != 0) {
            ToastMessage.show(context, "你已经选择视频");
          } else {
            // ss = 1 makes the onResume that follows the picker leave the text box alone.
            ss = 1;
            Intent intent = new Intent();
            intent.setClass(context, MultiImageSelectorActivity.class);
            // At most six pictures can be picked the first time.
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT,
                6);
            // 选择模式
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
                MultiImageSelectorActivity.MODE_MULTI);
            startActivityForResult(intent, REQUEST_IMAGE);
          }
        }
      }
    });
    dy_video.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View arg0) {
        if (s != 0) {
          ToastMessage.show(context, "你已经选择语音");
        } else {
          if (i != 0) {
            ToastMessage.show(context, "你已经选择图片");
          } else {
            ss = 1;
            // The video screen answers under request code 15 with the file path in the "result"
            // extra.
            Intent intent = new Intent(context, MainActivitys.class);
            startActivityForResult(intent, 15);
          }
        }
      }
    });


    dy_audio.setOnTouchListener(new OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Press-and-hold recording: down starts the animation and recorder, up or cancel stops
        // them; returning false leaves the event unconsumed.
        if (i != 0) {
          ToastUitls.showShortToast(context, "你已经选择图片");
        } else if (j != 0) {
          ToastUitls.showShortToast(context, "你已经选择视频");
        } else {
          // After a 30-second auto-stop s is already 1, so the finger release lands in the else
          // branch below and does not stop a second time.
          if (s == 0) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
              touched = true;
              playAudioRecordAnim();
              startAudio();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_UP) {
              touched = false;
              try {
                stopAudioRecordAnim();
              } catch (IllegalArgumentException e) {
                e.printStackTrace();
              } catch (SecurityException e) {
                e.printStackTrace();
              } catch (IllegalStateException e) {
                e.printStackTrace();
              } catch (IOException e) {
                e.printStackTrace();
              }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
              touched = true;
            }
          } else {
            ToastUitls.showShortToast(context, "你已经选择语音");
          }
        }

        return false;
      }
    });

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clears "Topic" so a topic from this screen does not carry over when the screen is left
    // without posting.
    editor.clear();
    editor.commit();
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart("PublishingDynamicsActivity");
    MobclickAgent.onResume(context);
    if (context.getSharedPreferences("Topic", Context.MODE_PRIVATE) != null) {
      SharedPreferences sp = context.getSharedPreferences("Topic",
          Context.MODE_PRIVATE);
      if (sp.getString("TopicTitle", "") != null
          && !sp.getString("TopicTitle", "").equals("")) {
        // Only a non-empty stored title sets TopicTitle and ID; otherwise they keep their earlier
        // values.
        TopicTitle = sp.getString("TopicTitle", "");
        ID = sp.getString("ID", "");
        dd_tv.setVisibility(View.GONE);
        // ss is 1 after returning from the photo or video picker, so the text is rewritten only at
        // start-up or after the topic list.
        if (ss == 0) {
          // The regex removes every #...# span before the new prefix is added; title "Cats" with
          // text "#Dogs#hello" becomes "#Cats#hello" with #Cats# in red.
          if (et.getText().toString().contains("#")) {
            content = "<font color='#e94d4e'>#" + TopicTitle + "#</font>"
                + et.getText().toString().replaceAll("#[^#]*#", "");
            et.setText(Html.fromHtml(content));
          } else {
            content = "<font color='#e94d4e'>#" + TopicTitle + "#</font>"
                + et.getText().toString();
            et.setText(Html.fromHtml(content));
          }
        }
        // Recorded after the rewrite so pt equals the styled prefix plus any kept text.
        pt = et.getText().length();
      } else {

        dd_tv.setVisibility(View.GONE);
      }
    } else {

      dd_tv.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("PublishingDynamicsActivity");
    MobclickAgent.onPause(context);
  }

  /**
   * Converts the Chronometer text, shown as "MM:SS" or "H:MM:SS" with the "%s" format, to whole
   * seconds as a string: "01:25" gives "85", "1:02:03" gives "3723", and any other length gives
   * "0".
   */
  public static String getChronometerSeconds(Chronometer ch) {
    String ts = ch.getText().toString();

    if (ts.length() == 7) {
      String[] strs = ts.split(":");
      int seconds = Integer.parseInt(strs[0]) * 3600
          + Integer.parseInt(strs[1]) * 60 + Integer.parseInt(strs[2]);

      return String.valueOf(seconds);
    } else if (ts.length() == 5) {
      String[] strs = ts.split(":");
      int seconds = Integer.parseInt(strs[0]) * 60
          + Integer.parseInt(strs[1]);

      return String.valueOf(seconds);
    }
    return String.valueOf(0);
  }

  private void playAudioRecordAnim() {
    // 开始播放动画
    fl.setVisibility(View.VISIBLE);
    // Shows the recording overlay with its animated GIF.
    Glide.with(context).load(R.drawable.ly).asGif()
        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_gif);
    // 定时任务
    time.setBase(SystemClock.elapsedRealtime());// 计时器清零
    // Resets and starts the chronometer so its text counts the length of this recording.
    time.setFormat("%s");
    time.start();

    time
        .setOnChronometerTickListener(new OnChronometerTickListener() {

          @Override
          public void onChronometerTick(Chronometer ch) {

            // Once more than 30,000 ms have passed since the base, recording stops by itself.
            if (SystemClock.elapsedRealtime() - ch.getBase() > 1000 * 30) {
              try {
                stopAudioRecordAnim();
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
          }

        });
  }

  private void stopAudioRecordAnim() throws IllegalArgumentException,
          SecurityException, IllegalStateException, IOException {
    // 停止播放
    fl.setVisibility(View.GONE);
    // The recorder is dropped here, before the background stop, so startAudio builds a new one for
    // the next recording and the stop thread keeps its own.
    final AudioRecorder2Mp3Util recorder = util;
    util = null;
    // Recordings under five seconds are stopped without showing the voice panel or raising s; the
    // recorder is stopped in both branches.
    if (Integer.parseInt(getChronometerSeconds(time)) >= 5) {
      ll_yy.setVisibility(View.VISIBLE);
      tv_miao.setText(getChronometerSeconds(time));
      // times later drives the playback math and is sent as Width in AddAudio.
      times = getChronometerSeconds(time);
      s++;
      tv_dy.setVisibility(View.GONE);
      // Stopping and converting runs off the main thread; it owns the recorder captured above.
      new Thread(new Runnable() {

        @Override
        public void run() {
          stopAudio(recorder);
        }
      }).start();
    } else {
      ToastMessage.show(context, "请录制至少为5秒的录音!");
      new Thread(new Runnable() {
        @Override
        public void run() {
          stopAudio(recorder);
        }
      }).start();
    }
    // Reset only after the seconds were read above, because reading after the reset would give 0.
    time.stop();
    time.setBase(SystemClock.elapsedRealtime());// 计时器清零

  }

  /**
   * Name of the mp3 read from the external storage root for playback and upload; startAudio writes
   * to "/sdcard/" with this same name, and both must resolve to one file.
   */
  private static final String AUDIO_MP3_FILENAME = "test_audio_recorder_for_mp3.mp3";

  private static final int SAMPLE_RATE = 8000;

  /**
   * Current recorder, created lazily by startAudio and detached by stopAudioRecordAnim.
   */
  AudioRecorder2Mp3Util util = null;

  /**
   * False until the first recording starts; every later start calls cleanFile(3) first.
   */
  private boolean canClean = false;

  /**
   * 停止录音和释放资源
   *
   * @throws IOException
   * @throws IllegalStateException
   * @throws SecurityException
   * @throws IllegalArgumentException
   */
  private void stop() throws IllegalArgumentException, SecurityException,
          IllegalStateException, IOException {

    MediaRecordFunc.getInstance().stopRecordAndFile();

    long filesize = MediaRecordFunc.getInstance().getRecordFileSize();
  }

  /**
   * 1 after a photo or video picker is launched, 0 after the topic list is opened; onResume
   * rewrites the topic prefix only while it is 0.
   */
  private int ss = 0;

  /**
   * Builds a new adapter on every call so the grid always reflects bmps; it is called after each
   * added picture and each deletion.
   */
  public void gridviewInit2() {
    final GridAdapter2 adapter;
    adapter = new GridAdapter2(this);
    adapter.setSelectedPosition(0);
    int size = bmps.size();
    if (bmps.size() < 6) {
      size = bmps.size();
    } else {
      size = bmps.size();
    }
    ViewGroup.LayoutParams params = gv.getLayoutParams();
    gv.setHorizontalSpacing(10);
    gv.setVerticalSpacing(10);
    // Three columns with 10-pixel spacing give at most two rows for six cells.
    gv.setNumColumns(3);
    // 为了数据实时更新重新初始化了一次
    gv.setAdapter(adapter);
    gv.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int position,
          long arg3) {
        // Only the trailing add cell reacts; it lets the picker take 6 minus the current count, so
        // with 2 pictures the limit is 4.
        if (position == bmps.size()) {
          Intent intent = new Intent();
          intent.setClass(context, MultiImageSelectorActivity.class);
          if (bmps.size() == 0) {
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT,
                6);
          } else if (bmps.size() == 1) {
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT,
                5);
          } else if (bmps.size() == 2) {
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT,
                4);
          } else if (bmps.size() == 3) {
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT,
                3);
          } else if (bmps.size() == 4) {
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT,
                2);
          } else if (bmps.size() == 5) {
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT,
                1);
          }
          // 选择模式
          intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
              MultiImageSelectorActivity.MODE_MULTI);
          startActivityForResult(intent, REQUEST_IMAGE);
        }
      }
    });
  }

  /**
   * Adapter over the outer bmps list: picture cells with a delete button, then one add cell while
   * fewer than six pictures exist.
   */
  class GridAdapter2 extends BaseAdapter {
    private boolean shape;
    private int selectedPosition = -1;
    private Context context;

    public boolean isShape() {
      return shape;
    }

    public void setShape(boolean shape) {
      this.shape = shape;
    }

    public GridAdapter2(Context context) {
      this.context = context;
    }

    @Override
    public int getCount() {
      // One extra cell for the add button: 4 pictures give 5 cells, and 6 pictures give exactly 6
      // with no add cell.
      if (bmps.size() < 6) {
        return bmps.size() + 1;
      } else {
        return 6;
      }

    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public Object getItem(int arg0) {
      return bmps.get(arg0);
    }

    public void setSelectedPosition(int position) {
      selectedPosition = position;
    }

    public int getSelectedPosition() {
      return selectedPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      if (convertView == null) {
        holder = new ViewHolder();
        // Inflated views are reused through the ViewHolder tag to skip repeated findViewById
        // calls.
        convertView = ((Activity) context).getLayoutInflater().inflate(
            R.layout.griditem6, parent, false);
        holder.addimage = (ImageView) convertView.findViewById(R.id.iv);
        holder.addimages = (Button) convertView.findViewById(R.id.item_bt);
        holder.addimages2 = (Button) convertView
            .findViewById(R.id.item_del);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      // The add cell shows the plus image and hides its delete button.
      if (position == bmps.size()) {
        holder.addimage.setImageBitmap(BitmapFactory.decodeResource(context
            .getResources(), R.drawable.redjia));
        holder.addimages2.setVisibility(View.GONE);
        if (position >= 6) {
          holder.addimage.setVisibility(View.GONE);
          holder.addimages.setVisibility(View.GONE);
        }
      } else {
        // Picture cells hide the item_bt button and show the bitmap at the same index.
        holder.addimages.setVisibility(View.GONE);
        holder.addimage.setImageBitmap(bmps.get(position));

      }
      // Once any cell is drawn, the tv_dy hint is hidden.
      tv_dy.setVisibility(View.GONE);
      holder.addimages2.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          // Recycles the bitmap, removes the same index from all four parallel lists so they stay
          // aligned, and rebuilds the grid.
          bmps.get(position).recycle();
          bmps.remove(position);
          list.remove(position);
          listW.remove(position);
          listH.remove(position);
          gridviewInit2();
        }
      });
      return convertView;
    }

    class ViewHolder {
      ImageView addimage;
      Button addimages;
      Button addimages2;
    }
  }

  /**
   * Full bytes of the picked video file or the recorded mp3, sent by AddDtVideo or AddAudio.
   */
  private byte[] bytea;
  /**
   * Encoded image bytes: one entry per picture, or the video's first frame as its cover.
   */
  private List<byte[]> list = new ArrayList<byte[]>();
  /**
   * Widths and heights as strings, index-aligned with list; joined into comma lists when uploaded.
   */
  private List<String> listW = new ArrayList<String>();
  private List<String> listH = new ArrayList<String>();

  /**
   * Text-only post: builds the form on one thread, then a nested thread sends it to AddDynamic and
   * signals message 88.
   */
  private void AddWz() {
    final long lTimeCuo = System.currentTimeMillis();
    new Thread() {
      @Override
      public void run() {
        try {
          final Map<String, String> params = new HashMap<String, String>();
          params.put("userID", SP.getUserId());
          // Every #...# span is removed from Content, so "#Cats#hello" is sent as "hello" and the
          // topic travels only as topicID.
          if (et.getText().toString().contains("#")) {
            params.put("Content", et.getText().toString()
                .replaceAll("#[^#]*#", ""));
          } else {
            params.put("Content", et.getText().toString());
          }
          params.put("Width", "");
          params.put("Height", "");
          if (ID != null && !ID.equals("")) {
            params.put("topicID", ID);
          } else {
            params.put("topicID", "");
          }
          // Nonstr is the MD5 of the app key, this same lTimeCuo value and the user token, so both
          // fields share one timestamp.
          params.put("Timestamp", lTimeCuo + "");
          params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo
              + SP.getUserToken()));
          new Thread() {
            public void run() {
              strData = JsonUtil.subPosDtList(
                  MyApplication.IP_USER + "AddDynamic", params);
              mHandler.sendEmptyMessage(88);
            };
          }.start();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }.start();
  }

  private void AddDt() {// 上传动态图片
    final long lTimeCuo = System.currentTimeMillis();
    new Thread() {
      @Override
      public void run() {
        try {
          final Map<String, String> params = new HashMap<String, String>();
          params.put("userID", SP.getUserId());
          if (et.getText().toString().contains("#")) {
            params.put("Content", et.getText().toString()
                .replaceAll("#[^#]*#", ""));
          } else {
            params.put("Content", et.getText().toString());
          }
          // listW.toString() gives "[600, 400]"; dropping the first and last character sends "600,
          // 400".
          params.put("Width", listW.toString().substring(1,
              listW.toString().length() - 1));
          params.put("Height", listH.toString().substring(1,
              listH.toString().length() - 1));
          if (ID != null && !ID.equals("")) {
            params.put("topicID", ID);
          } else {
            params.put("topicID", "");
          }
          params.put("Timestamp", lTimeCuo + "");
          params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo
              + SP.getUserToken()));
          new Thread() {
            public void run() {
              strData = JsonUtil.subPostImageDtList(
                  MyApplication.IP_USER + "AddDynamic", params, list);
              mHandler.sendEmptyMessage(88);
            };
          }.start();
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    }.start();
  }

  /**
   * Video post: list carries the first-frame cover and its size, and bytea carries the video file
   * itself.
   */
  private void AddDtVideo() {// 上传动态视频
    final long lTimeCuo = System.currentTimeMillis();
    new Thread() {
      @Override
      public void run() {
        try {
          final Map<String, String> params = new HashMap<String, String>();
          params.put("userID", SP.getUserId());
          if (et.getText().toString().contains("#")) {
            params.put("Content", et.getText().toString()
                .replaceAll("#[^#]*#", ""));
          } else {
            params.put("Content", et.getText().toString());
          }
          // Same bracket stripping as AddDt; with one cover frame of 720x1280 this sends "720" and
          // "1280".
          params.put("Width", listW.toString().substring(1,
              listW.toString().length() - 1));
          params.put("Height", listH.toString().substring(1,
              listH.toString().length() - 1));
          if (ID != null && !ID.equals("")) {
            params.put("topicID", ID);
          } else {
            params.put("topicID", "");
          }
          params.put("Timestamp", lTimeCuo + "");
          params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo
              + SP.getUserToken()));
          new Thread() {
            public void run() {
              strData = JsonUtil.subPostVideoDtList(
                  MyApplication.IP_USER + "AddDynamic", params, list,
                  bytea);
              mHandler.sendEmptyMessage(88);
            };
          }.start();

        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    }.start();
  }

  /**
   * Voice post: the mp3 bytes go in bytea, and Width carries the recording length in seconds.
   */
  private void AddAudio() {// 上传动态语音
    final long lTimeCuo = System.currentTimeMillis();
    new Thread() {
      @Override
      public void run() {
        try {
          final Map<String, String> params = new HashMap<String, String>();
          params.put("userID", SP.getUserId());
          if (et.getText().toString().contains("#")) {
            params.put("Content", et.getText().toString()
                .replaceAll("#[^#]*#", ""));
          } else {
            params.put("Content", et.getText().toString());
          }
          params.put("Width", times);
          params.put("Height", "");
          if (ID != null && !ID.equals("")) {
            params.put("topicID", ID);
          } else {
            params.put("topicID", "");
          }
          params.put("Timestamp", lTimeCuo + "");
          params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo
              + SP.getUserToken()));
          new Thread() {
            public void run() {
              strData = JsonUtil.subPostAudioDtList(
                  MyApplication.IP_USER + "AddDynamic", params,
                  bytea);
              mHandler.sendEmptyMessage(88);
            };
          }.start();

        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    }.start();
  }

  @Override
  @SuppressLint("NewApi")
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A picker closed without a result returns null data, and nothing changes.
    if (data == null) {
      return;
    }
    switch (requestCode) {
      case REQUEST_IMAGE:
        List<String> path = data
            .getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
        // Each path is loaded through Bimp.revitionImageSize, then scaled by 1/SCALE before it is
        // stored.
        for (String Path : path) {
          try {
            bitmap = Bimp.revitionImageSize(Path.toString());
            double scaledWidths = ((double) bitmap.getWidth()) / SCALE;
            double scaledHeights = ((double) bitmap.getHeight()) / SCALE;
            bitmap = ImageTools.zoomBitmap(bitmap, scaledWidths,
                scaledHeights);
            if (bitmap != null) {
              bmps.add(bitmap);
              int bitmapWidth = bitmap.getWidth();
              int bitmapHeight = bitmap.getHeight();
              listW.add(bitmapWidth + "");
              listH.add(bitmapHeight + "");
              // This local bytea shadows the field, so video or mp3 bytes stored in the field are
              // left untouched.
              byte[] bytea = ImageTools.bitmapToBytes(bitmap);
              // Grid rebuilt per picture; it reads only bmps, which already holds the new bitmap.
              gridviewInit2();
              list.add(bytea);
              // i counts added pictures; any non-zero value selects picture upload and blocks
              // video and voice.
              i++;
              dy_photo.setClickable(false);
            }

          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        break;
      case 15:
        String videoPath = data.getStringExtra("result");
        // The whole video file is read into memory for upload.
        bytea = readFile(new File(videoPath));
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(videoPath);
        // The sync frame closest to time 0 becomes the cover and its size is recorded.
        Bitmap bitmap = media.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        // Local copy that shadows the field, which keeps the video bytes just read.
        byte[] bytea = ImageTools.bitmapToBytes(bitmap);
        list.add(bytea);
        listW.add(bitmap.getWidth() + "");
        listH.add(bitmap.getHeight() + "");
        rls.setVisibility(View.VISIBLE);
        iv_m.setImageBitmap(bitmap);
        j++;
        tv_dy.setVisibility(View.GONE);
        break;
      case 16:
        Uri uri = data.getData();
        // Only videos of at least 10,000 ms have their bytes loaded; shorter ones show a toast.
        if (getDurationLong(uri.getPath()) >= 1000 * 10) {
          bytea = readFile(new File(uri.getPath()));
        } else if (getDurationLong(uri.getPath()) < 1000 * 10) {
          ToastMessage.show(context, "请上传至少10秒的视频");
        } else if (getDurationLong(uri.getPath()) > 1000 * 30) {
          ToastMessage.show(context, "请上传小于30秒的视频");
        }
        // The cover frame and its size are stored and j raised after the duration checks.
        MediaMetadataRetriever media2 = new MediaMetadataRetriever();
        media2.setDataSource(uri.getPath());
        Bitmap bitmap2 = media2.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        byte[] bytea2 = ImageTools.bitmapToBytes(bitmap2);
        list.add(bytea2);
        listW.add(bitmap2.getWidth() + "");
        listH.add(bitmap2.getHeight() + "");
        rls.setVisibility(View.VISIBLE);
        iv_m.setImageBitmap(bitmap2);
        j++;
        break;
    }
  }

  /**
   * i counts added pictures and j counts added videos; the re-record button resets both to 0.
   */
  private int i = 0, j = 0;

  @SuppressLint("NewApi")
  public long getDurationLong(String videoPath) {
    String time = "0";
    MediaMetadataRetriever retr = new MediaMetadataRetriever();
    if (retr != null) {
      try {
        retr.setDataSource(videoPath);
        time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      } catch (Exception e) {
        // 读取失败时按 0 处理
      } finally {
        try {
          retr.release();
        } catch (Exception ex) {
          // Ignore failures while cleaning up.
        }
      }
      if (!TextUtils.isEmpty(time)) {
        return Long.parseLong(time);
      } else {
        return 0;
      }
    }
    return 0;
  }

  /**
   * Reads the whole file into memory in 1024-byte chunks; returns null when the path is not a
   * regular file or reading fails.
   */
  private byte[] readFile(File file) {
    if (file.isFile()) {
      try {
        FileInputStream fis = new FileInputStream(file);
        byte[] buff = new byte[1024];
        int len = 0;
        // 得到输出文件流
        ByteArrayOutputStream outb = new ByteArrayOutputStream();
        // 将文件内容写到输出文件流中
        while ((len = fis.read(buff)) != -1) {
          outb.write(buff, 0, len);
        }
        return outb.toByteArray();
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      System.out.println("文件不存在！");
    }
    return null;
  }

  /**
   * Builds the platform video thumbnail, then center-crops it to width by height, recycling the
   * intermediate bitmap.
   */
  private Bitmap getVideoThumbnail(String videoPath, int width, int height,
      int kind) {
    Bitmap bitmap = null;
    // 获取视频的缩略图
    bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
    bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    return bitmap;
  }

  // 调用MP3工具类
  private void startAudio() {
    // One recorder is reused until stopAudioRecordAnim detaches it; it writes raw audio and then
    // the mp3 under "/sdcard/".
    if (util == null) {
      util = new AudioRecorder2Mp3Util(null,
          "/sdcard/test_audio_recorder_for_mp3.raw",
          "/sdcard/test_audio_recorder_for_mp3.mp3");
    }
    // Calls cleanFile(3) before every recording except the first one.
    if (canClean) {
      util.cleanFile(3);
    }
    util.startRecording();
    canClean = true;
  }

  /**
   * Runs on a worker thread: stops and converts to mp3, calls cleanFile(1), then closes this
   * recorder.
   */
  private void stopAudio(AudioRecorder2Mp3Util recorder) {
    recorder.stopRecordingAndConvertFile();
    recorder.cleanFile(1);
    recorder.close();
  }

  @Override
  public void onClick(View v) {

  }

  private Handler mHandler = new Handler() {
    public void handleMessage(Message mesg) {
      // 0x58 is 88, the code every upload method sends when its request returns.
      if (mesg.what == 0x58) {
        HttpUtil.dismissProgress();
        Map<String, Object> map = HttpUtil.getMapForJson(strData);
        // A "Message" of "成功" closes the screen after a toast; any other message is shown and the
        // draft stays.
        if (map.get("Message").toString().equals("成功")) {
          ToastMessage.show(context, "发表成功");
          finish();
        } else {
          ToastMessage.show(context, map.get("Message").toString());
        }
      }
    }
  };
}
