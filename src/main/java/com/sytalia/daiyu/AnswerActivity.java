/*
 * Runs a quiz. On creation it fetches the current user's exercise with a signed GET. The
 * main-thread handler then loads the banner image, stores ExaminationID and Date, and fills the
 * adapter with AnswerModel items. The footer's submit button collects each item's chosen options
 * as JSON strings in lists and posts them through DaiYuExerciseSelet, stopping with a toast if any
 * item has no choice. The reply carries Pass, CorrectCount and TotleCount, which are shown in a
 * full-screen popup whose button either opens IsDaiyuActivity or just closes the activity.
 */
package com.sytalia.daiyu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.adapter.AnswerAdapterV2;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.model.AnswerModel;
import com.sytalia.daiyu.my.activity.IsDaiyuActivity;
import com.sytalia.daiyu.util.BasePopupWindow;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AnswerActivity extends Activity{

	private ListView lv_daiyu_pj;
	private ImageView answer_banner;
	private Button btn_sumbit;
	private View headerView;
	/**
	 * Bound to the list view only once message 51 has been handled. The submit listener reads its
	 * items through getList.
	 */
	AnswerAdapterV2 answerAdapter = new AnswerAdapterV2(this);
	private String ExaminationID;
	private String Date;
	/**
	 * The submit button from the latest click, later used as the popup's anchor when the grade
	 * arrives.
	 */
	private View view;
	/**
	 * Both lists are rebuilt from scratch on every submit click. Only lists, one JSON object
	 * string per answered item, is sent to the server.
	 */
	List<Map<String,String>> listanswer = new ArrayList<>();
    private List<String> lists = new ArrayList<>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_answer);
		TextView titile = (TextView) findViewById(R.id.my_title_text);
		ImageView back = (ImageView) findViewById(R.id.image_left);
		titile.setText("带鱼测试");
		headerView = View.inflate(this, R.layout.answer_viewbutton, null);
		btn_sumbit = (Button) headerView.findViewById(R.id.btn_sumbit);
		answer_banner = (ImageView)findViewById(R.id.answer_banner);
		lv_daiyu_pj = (ListView) findViewById(R.id.lv_daiyu_pj);
		// The footer is added here, before setAdapter runs in the handler, so the submit button
		// appears after the last question.
		lv_daiyu_pj.addFooterView(headerView);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_sumbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view = v;
				listanswer.clear();
				lists.clear();
				for (AnswerModel m:answerAdapter.getList()) {
					Map<String,String> map = new HashMap<>();
					map.put("ItemID",m.ID);
					StringBuilder choices = new StringBuilder();
					// Options are numbered from 1, so flags [true, false, true] give "1,3,", with
					// the trailing comma kept.
					for(int i=0;i<m.booleans.length;i++){
                        if(m.booleans[i]){
                            choices.append(i+1).append(",");
                        }
                    }
                    if(choices.length() > 0) {
                        map.put("Answer", choices.toString());
                        listanswer.add(map);
                        JSONObject jsonObject = new JSONObject(map);
						Log.i("vasc",jsonObject.toString());
                        lists.add(jsonObject.toString());
                    }else{
                        Toast.makeText(AnswerActivity.this,"你还有题目未完成",Toast.LENGTH_SHORT).show();
                        return;
                    }
				}
				DaiYuExerciseSelet();
			}
		});

		GetDaiYuExercise();



	}
	private void DaiYuExerciseSelet(){
		long lTimeCuo = System.currentTimeMillis();
		Map<String, String> map = new HashMap<>();
		map.put("ExaminationID", this.ExaminationID);
		map.put("UserID", SP.getUserId());
		// Takes the characters at indices 6 to 18, so Date must be at least 19 characters long or
		// substring throws. For "/Date(1234567890123)/" this yields "1234567890123".
		map.put("Date", JsonUtil.stampToDate(this.Date.substring(6, 19)));
		// List.toString joins the JSON strings as "[a, b]", separated by a comma and a space.
		map.put("DaiYuSelectString",lists.toString());
		map.put("Timestamp", lTimeCuo + "");
		String nostr = JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken());
		map.put("Nonstr", nostr);
		Thread thread = new Thread(){
			@Override
			public void run() {
				// The blocking POST runs off the main thread, and its raw reply reaches the
				// handler as message 11.
				String	strData = JsonUtil.getPostData(MyApplication.IP_USER + "DaiYuExerciseSelet",map);
				Message msg = new Message();
				msg.obj = strData;
				msg.what = 11;
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}
	private void GetDaiYuExercise() {
		final long lTimeCuo = System.currentTimeMillis();

		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					String url = MyApplication.IP_USER + "GetDaiYuExercise";
					// The query carries the same timestamp that is hashed with the key and token
					// into Nonstr.
					StringBuilder sb = new StringBuilder(url)
							.append("?userID=").append(SP.getUserId()).append("&Timestamp=").append(lTimeCuo).append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
					URL Url = new URL(sb.toString());
					HttpURLConnection con = (HttpURLConnection) Url.openConnection();

					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
							con.getInputStream(), "utf-8"));
					// Only the first line of the response is read. An empty line becomes message
					// 10, which falls to the handler's default branch. A null line throws
					// NullPointerException, which the catch only prints.
					String data = bufferedReader.readLine();
					Message msg = new Message();
					if (data.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						handler.sendMessage(msg);
					} else {
						msg.obj = data;
						msg.what = 51;
						handler.sendMessage(msg);
					}
					bufferedReader.close();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		t.start();
	}
	/**
	 * Created during activity construction on the main thread, so handleMessage runs where view
	 * updates are allowed.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 51:
					String strData = (String) msg.obj;
					Log.i("vasca",strData);
					Map<String,Object> map = HttpUtil.getMapForJson(strData);
					if(map != null){
						if (map.get("Message").toString().equals("成功")) {
							Map<String,Object> map1 = HttpUtil.getMapForJson(map.get("Data").toString());
							if(map1 != null){
								
								Glide.with(AnswerActivity.this).load(MyApplication.imgActivity + map1.get("Img").toString()).into(answer_banner);
								ExaminationID = map1.get("ExaminationID").toString();
								Date = map1.get("Date").toString();
								List<Map<String, Object>> listdartoinfo = HttpUtil.getListForJson(map1.get("DaiYuItemList").toString());

								// An empty item list leaves the adapter unset, so the list shows
								// only the footer.
								if(!listdartoinfo.isEmpty()){
									List<AnswerModel> answerList = new ArrayList<>();
								for (Map<String,Object> info:listdartoinfo) {
                                    AnswerModel qm = new AnswerModel();
                                    qm.ID = (String)info.get("ID");
                                    qm.Title = (String)info.get("Title");
                                    qm.Select1 = (String)info.get("Select1");
                                    qm.Select2 = (String)info.get("Select2");
                                    qm.Select3 = (String)info.get("Select3");
                                    qm.Select4 = (String)info.get("Select4");
                                    qm.Select5 = (String)info.get("Select5");
                                    qm.Select6 = (String)info.get("Select6");
                                    // Going through toString and equalsIgnoreCase accepts either a
                                    // Boolean or a text value such as "True".
                                    qm.IsMSelect = info.get("IsMSelect").toString().equalsIgnoreCase("true");
                                    answerList.add(qm);
								}
                                    answerAdapter.setList(answerList);
								lv_daiyu_pj.setAdapter(answerAdapter);
							}

							}
						}
					}
					break;
			case 11:
				HttpUtil.dismissProgress();
				String jsondata = (String) msg.obj;
				Map<String,Object> map1 = HttpUtil.getMapForJson(jsondata);
				if(map1 != null){
					if (map1.get("Message").toString().equals("成功")) {
						Map<String,Object> m1 = HttpUtil.getMapForJson(map1.get("Data").toString());
						if(m1 != null){
							// Every value is passed on as text, so Pass is compared with the
							// string "true" in showOrderDialog2.
							showOrderDialog2(view,m1.get("Pass").toString(),m1.get("CorrectCount").toString(),m1.get("TotleCount").toString());
						}

					}
				}
					break;
			default:
				break;
			}
		};
	};
	private BasePopupWindow popupWindow;
	private void showOrderDialog2(View view,final String Pass, String CorrectCount,String TotleCount) {

		popupWindow = new BasePopupWindow(AnswerActivity.this);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		View contentView = LayoutInflater.from(AnswerActivity.this).inflate(
				R.layout.dialog_answer_layout, null);
		TextView tv = (TextView) contentView.findViewById(R.id.tv);
		// Wrong answers are derived rather than sent: TotleCount "10" and CorrectCount "7" give 3.
		// Non-numeric text makes parseInt throw.
		int i= Integer.parseInt(TotleCount)-Integer.parseInt(CorrectCount);
		if(Pass.equals("true")){
			tv.setText("恭喜您本次考核通过（答对"+ CorrectCount+ "题,"+ "答错"+ i+"题）");
		}else{
			tv.setText("很遗憾本次考核您未通过（答对"+CorrectCount+ "题,"+ "答错"+ i+"题）");
		}


		TextView layout1 = (TextView) contentView
				.findViewById(R.id.dialog_order_layout_submit);
		layout1.setText("确定");

		layout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A pass opens IsDaiyuActivity before closing. A fail only dismisses the popup and
				// finishes.
				if(Pass.equals("true")) {
					Intent i = new Intent();
					i.setClass(AnswerActivity.this, IsDaiyuActivity.class);
					startActivity(i);
					popupWindow.dismiss();
					finish();
				}else{
					popupWindow.dismiss();
					finish();
				}
			}
		});

		popupWindow.setContentView(contentView);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// Anchored to the clicked submit button and sized to fill the screen, with a transparent
		// background.
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0,0);
	}

}
