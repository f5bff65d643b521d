/*
 * Shows the responders to one order and lets its publisher play each responder's voice clip,
 * remove a responder or pick one. init fills the order summary from Intent extras and calls
 * GetAcceptOrderRoom, which fetches the room on a background thread and posts the first response
 * line to handlers as message 11. The handler then binds AnswerSheetAdapter and wires its three
 * callbacks. Removing and picking run KickOutAcceptOrderRoom and SelectAcceptOrderUser, whose
 * threads store the reply in strData or strDatas and signal 88 or 66 so the handler reads that
 * field on the main thread. A NIMClient custom-notification observer registered in onCreate
 * reloads the room, and onDestroy unregisters it and releases the player.
 */
package com.sytalia.daiyu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.sytalia.daiyu.adapter.AnswerSheetAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.order.activity.MyOrderMessageNotifaActivity2;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.util.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerSheetActivity extends Activity{

    private Context context;
    private ListView lv_daiyu_pj;
    private TextView tv_user;
    private TextView tv_order_game_type;
    private TextView tv_order_quyu_type;
    private TextView tv_game_number;
    private TextView tv_game_price;
    private TextView textView1;
    private CircleImageView iv_chat_message_head;
    /**
     * Order ID taken from the launching Intent; it is reused for every room reload and passed on
     * when a responder is picked.
     */
    private String OrderID;
    /**
     * Static, so shared by all instances; nothing in this class changes them, so the room request
     * always asks for page 1 with 10 entries.
     */
    private static int pageSize = 10;
    private static int pageIndex = 1;
    /**
     * Raw reply of the last remove request, written on a worker thread and read by the handler on
     * message 88.
     */
    private String strData;
    /**
     * Raw reply of the last pick request, written on a worker thread and read by the handler on
     * message 66.
     */
    private String strDatas;
    private Uri uri;
    /**
     * One player reused across clips; it is released and replaced whenever a new clip starts, and
     * released again in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private List<Map<String, Object>> listAlls = new ArrayList<>();
    /**
     * Icon of the list item whose clip was started last; the stop branch and the completion
     * listener reset this view, not the one just tapped.
     */
    private ImageView ivlb;
    /**
     * Kept so onDestroy can unregister the same observer instance that onCreate registered.
     */
    private Observer<CustomNotification> notificationObserver;
    /**
     * Main-thread dispatcher keyed by msg.what: 11 carries the room JSON, 10 an empty reply, and
     * 88 and 66 signal that strData or strDatas is ready.
     */
    private Handler handlers = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 11:
                    HttpUtil.dismissProgress();
                    String dat =(String)msg.obj;
                    Log.i("zvzxcz",dat);
                    Map<String, Object> mapJson = HttpUtil.getMapForJson(dat);
                    // The room is a JSON string nested under Data, so it is parsed a second time;
                    // a null result leaves the screen unchanged.
                    Map<String, Object> mapDate = HttpUtil.getMapForJson(mapJson.get("Data").toString());
                      if(mapDate==null){
                           return;
                      }else {
                             tv_user.setText(mapDate.get("UserName").toString());
                             // ID of the room record from the reply, not OrderID; the remove and
                             // pick callbacks send this value as the ID parameter.
                             final String ID = mapDate.get("ID").toString();
                             Glide.with(context).load(MyApplication.imgHead2 + mapDate.get("HeadImg").toString()).into(iv_chat_message_head);
                             // Replaces the responder list on every reload; an empty list detaches
                             // the adapter so stale rows disappear.
                             listAlls=HttpUtil.getListForJson(mapDate.get("AcceptList").toString());
                          if(listAlls.size()==0){
                              lv_daiyu_pj.setAdapter(null);
                              return;
                          }else {
                              AnswerSheetAdapter answerSheetAdapter = new AnswerSheetAdapter(AnswerSheetActivity.this,listAlls);
                              lv_daiyu_pj.setAdapter(answerSheetAdapter);
                              answerSheetAdapter.setOnItemDeleteClickListener9(new AnswerSheetAdapter.onItemDeleteListenerAudio2() {
                                  @Override
                                  public void onDeleteClick6(String url, View v,String s) {
                                      // s must be non-empty before any playback; otherwise a toast
                                      // reports the failure and the player is left untouched.
                                      if(s==null||s.equals("")){
                                          ToastMessage.show(context,"语音播放失败");
                                          return;
                                      }

                                      if (mediaPlayer == null) {
                                          mediaPlayer = new MediaPlayer();
                                      }

                                      // Not playing: start the tapped clip. The old player is
                                      // released and a new one built, because setDataSource only
                                      // works on a player in its idle state.
                                      if (!mediaPlayer.isPlaying()) {
                                          mediaPlayer.release();
                                          mediaPlayer = new MediaPlayer();

                                          // Clip URL is the server base IP_IMAGE_URLDT followed by
                                          // the relative path handed in by the adapter.
                                          uri = Uri.parse(MyApplication.IP_IMAGE_URLDT+url);
                                          try {
                                              mediaPlayer.setDataSource(context, uri);
                                              mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                  @Override
                                                  public void onPrepared(MediaPlayer mp) {
                                                      // Clearing the listener means the synchronous
                                                      // prepare in the stop branch does not start the clip
                                                      // again.
                                                      mp.setOnPreparedListener(null);
                                                      mp.start();
                                                  }
                                              });
                                              // Prepares asynchronously and playback begins in
                                              // onPrepared, so the animation below starts before
                                              // any sound.
                                              mediaPlayer.prepareAsync();
                                              // Remembers the tapped row's icon and swaps it for
                                              // the frame animation while the clip plays.
                                              ivlb = (ImageView) v.findViewById(R.id.imageView7);
                                              // 播放的时候使用帧动画
                                              ivlb.setImageResource(R.drawable.button_play_animation);
                                              AnimationDrawable drawable = (AnimationDrawable) ivlb.getDrawable();
                                              drawable.start();
                                          } catch (IllegalArgumentException e) {
                                              e.printStackTrace();
                                          } catch (SecurityException e) {
                                              e.printStackTrace();
                                          } catch (IllegalStateException e) {
                                              e.printStackTrace();
                                          } catch (IOException e) {
                                              e.printStackTrace();
                                          }
                                      } else {
                                          // Playing: a tap on any row stops the current clip;
                                          // prepare and seekTo(0) leave it ready to replay from
                                          // the start, and the remembered icon returns to the
                                          // still image.
                                          try {
                                              mediaPlayer.stop();
                                              mediaPlayer.prepare();
                                              mediaPlayer.seekTo(0);

                                              // 停止的时候使用静态图片
                                              ivlb.setImageResource(R.drawable.yuyingshur);
                                          } catch (IllegalStateException e) {
                                              e.printStackTrace();
                                          } catch (IOException e) {
                                              e.printStackTrace();
                                          }
                                      }
                                      // Set on whichever player is current after either branch, so
                                      // a clip that ends by itself also restores the still icon.
                                      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                          @Override
                                          public void onCompletion(MediaPlayer arg0) {
                                              ivlb.setImageResource(R.drawable.yuyingshur);
                                          }
                                      });
                              }
                              });
                              answerSheetAdapter.setOnItemYcClickListener(new AnswerSheetAdapter.onItemDeleteListenerYC() {
                                  @Override
                                  public void onYcClick(String Recipid) {
                                      // Remove callback: sends the responder's ID together with
                                      // the room ID; the result arrives as message 88.
                                      KickOutAcceptOrderRoom(Recipid,ID);
                                  }
                              });
                              answerSheetAdapter.setOnItemAddClickListener(new AnswerSheetAdapter.onItemDeleteListenerAdd() {
                                  @Override
                                  public void onAddClick(String Recipids) {
                                      // Pick callback: sends the responder's ID together with the
                                      // room ID; the result arrives as message 66.
                                      SelectAcceptOrderUser(Recipids,ID);
                                  }
                              });
                          }

                      }

                    break;

                // No UI change here: the list keeps whatever the last successful load showed.
                case 10:
                      //请求失败
                    break;
                case  88:
                    Map<String, Object> mapDats = HttpUtil.getMapForJson(strData);
                    if(mapDats!=null){
                        // Success is signalled by the Message text 成功; only then is Data parsed,
                        // and only IsCancel "true" gives a toast and a reload so the removed row
                        // disappears. Any other Message is shown to the user as is.
                        if(mapDats.get("Message").toString().equals("成功")){
                            Map<String, Object> mapDat = HttpUtil.getMapForJson(mapDats.get("Data").toString());
                            String IsCancel = mapDat.get("IsCancel").toString();
                            if(IsCancel.equals("true")){
                                ToastMessage.show(context,"移出成功");
                                GetAcceptOrderRoom(OrderID);
                            }
                        }else {
                            ToastMessage.show(context,mapDats.get("Message").toString());
                        }
                    }
                    break;
                case  66:
                    Log.i("vasdavs", strDatas);
                    Map<String, Object> mapDas = HttpUtil.getMapForJson(strDatas);
                    if (mapDas != null) {
                        // On success the order moves to MyOrderMessageNotifaActivity2 with the
                        // same order ID and this screen closes; otherwise the server Message is
                        // toasted.
                        if (mapDas.get("Message").toString().equals("成功")) {
                            Intent intent =new Intent();
                            intent.setClass(context,MyOrderMessageNotifaActivity2.class);
                            intent.putExtra("orderId",OrderID);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastMessage.show(context, mapDas.get("Message").toString());
                        }
                    }
                    break;

                default:
                    break;

            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_answersheet);
        context = this;
        TextView title = (TextView) findViewById(R.id.my_title_text);
        ImageView imgLift = (ImageView) findViewById(R.id.image_left);
        title.setText("应单");
        imgLift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        init();

        // Registers with true and keeps the instance in notificationObserver so onDestroy can pass
        // the same one with false.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver = new Observer<CustomNotification>() {
            @Override
            public void onEvent(CustomNotification customNotification) {
                // Wraps the content in brackets so the list parser accepts a single JSON object as
                // a one-element list.
                String message = "[" + customNotification.getContent() + "]";
                List<Map<String, Object>> listAll = HttpUtil.getListForJson(message);
                for (int i = 0; i < listAll.size(); i++) {
                    Map<String, Object> map = listAll.get(i);
                    String myattach = map.get("myattach").toString();
                    // Each entry whose myattach contains the room-entry text triggers a reload, so
                    // several matching entries fetch the room once per match.
                    if (myattach.contains("有带鱼进入应召房间")) {
                        GetAcceptOrderRoom(OrderID);
                    }
                }
            }
        }, true);


    }

    @Override
    protected void onDestroy() {
        // Passing false with the stored instance removes the observer added in onCreate before the
        // player is released.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, false);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    private void init() {

        lv_daiyu_pj = (ListView) findViewById(R.id.lv_daiyu_pj);
        tv_user = (TextView) findViewById(R.id.tv_user);
        tv_order_game_type = (TextView) findViewById(R.id.tv_order_game_type); //游戏类型
        tv_order_quyu_type = (TextView) findViewById(R.id.tv_order_quyu_type); //区域
        tv_game_number = (TextView) findViewById(R.id.tv_game_number);          // 时长
        tv_game_price = (TextView) findViewById(R.id.tv_game_price);           // 价格
        textView1 = (TextView) findViewById(R.id.textView1);                   //备注
        iv_chat_message_head = (CircleImageView) findViewById(R.id.iv_chat_message_headimg);

        // Extras are read without defaults, and init calls methods on Type, Money, ju, Game,
        // levelName and Level directly, so each of these must be present.
        OrderID = getIntent().getStringExtra("OrderID"); //订单ID
        String levelName =getIntent().getStringExtra("levelName");
        String Level =getIntent().getStringExtra("Level");
        String Money =getIntent().getStringExtra("Money");
        String ju =getIntent().getStringExtra("ju");
        String Type =getIntent().getStringExtra("Type");
        String Game =getIntent().getStringExtra("Game");
        String Remarks =getIntent().getStringExtra("Remarks");
        String GameNumber =getIntent().getStringExtra("GameNumber");
        List<Map<String,Object>> tbItemBeanList = (List<Map<String, Object>>) getIntent().getSerializableExtra("tbItemBeanList");

        // Type 2 shows GameNumber as hours or rounds according to the Hour flag of the
        // tbItemBeanList entry whose ID equals Game; with no match the field keeps its layout
        // text.
        if(Type.equals("2")){
            if(Game!=null&&!Game.equals("")){
                for (int i = 0; i < tbItemBeanList.size(); i++) {
                    if (Game.equals(tbItemBeanList.get(i).get("ID").toString())) {
                        if (tbItemBeanList.get(i).get("Hour").toString().equals("true")) {
                            tv_game_number.setText(GameNumber+ "小时");
                        } else {
                            tv_game_number.setText(GameNumber + "局");
                        }
                    }
                }
            }

        }else if(Type.equals("3")) {

            if(Game!=null&&!Game.equals("")){
                for (int i = 0; i < tbItemBeanList.size(); i++) {

                    if (Game.equals(tbItemBeanList.get(i).get("ID").toString())) {

                        // Type 3 with Multiple "1" halves the count: GameNumber "3" becomes 1.5
                        // and shows as 1.5小时; any other Multiple shows the number as given.
                        if (tbItemBeanList.get(i).get("Multiple").toString().equals("1")) {
                            double ds = Double.parseDouble(GameNumber.toString()) / 2;
                            tv_game_number.setText(ds + "小时");
                        } else {
                            tv_game_number.setText(GameNumber.toString() + "小时");
                        }


                    }
                }
            }
        }

        // Price text combines Money and ju through Tools.mul and appends 条; both extras must parse
        // as doubles or Double.parseDouble throws.
        Double dou = Double.parseDouble(Money);
        Double dous = Double.parseDouble(ju);
        tv_game_price.setText(Tools.mul(dou.doubleValue(), dous.doubleValue()) + "条");
        textView1.setText("备注：" + Remarks);
        // Game is parsed as an int for JsonUtil.getGameName, so it must be an integer string; Type
        // 2 gets the super label, every other type the normal one.
        if (Type.equals("2")) {
            tv_order_game_type.setText(JsonUtil.getGameName(context, Integer.parseInt(Game)) + " | 超级带鱼");
        } else {
            tv_order_game_type.setText(JsonUtil.getGameName(context, Integer.parseInt(Game)) + " | 普通带鱼");
        }

        // When either level text is two characters long, trailing spaces are appended to the line.
        if (levelName.length() == 2 || Level.length() == 2) {
            tv_order_quyu_type.setText(levelName + " | " + Level + "                ");
        } else {
            tv_order_quyu_type.setText(levelName + " | " + Level);
        }

        // First load of the responder list; later loads come from a successful removal and from
        // room notifications.
        GetAcceptOrderRoom(OrderID);

    }

    private void GetAcceptOrderRoom(final String ordID) {
        // The same timestamp is sent as Timestamp and hashed with MyApplication.key and the user
        // token into Nonstr, so both must come from this one value.
        long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    StringBuilder url = new StringBuilder(MyApplication.IP_ORDER + "GetAcceptOrderRoom");
                    url.append("?userID=")
                            .append(SP.getUserId())
                            .append("&orderID=")
                            .append(ordID)
                            .append("&pageIndex=")
                            .append(pageIndex)
                            .append("&pageSize=")
                            .append(pageSize)
                            .append("&Timestamp=")
                            .append(lTimeCuo)
                            .append("&Nonstr=")
                            .append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()))
                            .toString();

                    URL realUrl = null;
                    HttpURLConnection conn = null;
                    // Plain GET; only the first line of the body is read, so the whole reply is
                    // expected on one line.
                    realUrl = new URL(url.toString());
                    conn = (HttpURLConnection) realUrl.openConnection();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream(),
                                    "utf-8"));
                    String result = reader.readLine();//获取到响应
                    Message msg = new Message();
                    // A non-empty line goes to the handler as message 11, an empty or missing one
                    // as message 10; exceptions are only printed and send no message.
                    if (result != null && !result.equals("")) {
                        msg.obj = result;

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

    private void KickOutAcceptOrderRoom(final String Recipient, final String ordIDs) {

        // One timestamp, captured before the threads start, feeds both Timestamp and Nonstr.
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    Map<String, String> parmes = new HashMap<String, String>();
                    parmes.put("PublisherID", SP.getUserId());
                    parmes.put("ID", ordIDs);
                    parmes.put("RecipientID", Recipient);
                    parmes.put("Timestamp", lTimeCuo + "");
                    parmes.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    // The POST runs on a second thread; its reply is left in strData and message
                    // 88 tells the handler to read it, so the handler sees whatever strData holds
                    // at that moment.
                    new Thread() {
                        @Override
                        public void run() {
                            strData = JsonUtil.getPostData(MyApplication.IP_ORDER + "KickOutAcceptOrderRoom", parmes);
                            handlers.sendEmptyMessage(88);
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void SelectAcceptOrderUser(final String RecipientID, final String ordID) {

        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    Map<String, String> parmes = new HashMap<String, String>();
                    parmes.put("PublisherID", SP.getUserId());
                    parmes.put("ID", ordID);
                    parmes.put("RecipientID", RecipientID);
                    parmes.put("Timestamp", lTimeCuo + "");
                    parmes.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    // Same pattern as removal: the reply goes into strDatas, then message 66 tells
                    // the handler to read it.
                    new Thread() {
                        @Override
                        public void run() {

                            strDatas = JsonUtil.getPostData(MyApplication.IP_ORDER + "SelectAcceptOrderUser", parmes);
                            handlers.sendEmptyMessage(66);
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
