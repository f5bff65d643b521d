/*
 * Screen for sending a feedback or report with one photo and a contact, and for listing the user's
 * earlier feedback. Choosing a photo opens an album screen, and the photo comes back through the
 * static sImages list; onResume decodes the last chosen path into ysBitmap and shows it on
 * iv_add_icon. Submitting checks the text, photo and contact, then after 500 ms the handler sends
 * a signed POST on a worker thread. If the reply contains "图片太大", yasuoImage shrinks the bitmap
 * and posts again. The second tab fetches the history by GET into the static listAll, and tapping
 * a row builds a MySuggestModel for the detail screen.
 */
package com.sytalia.daiyu.message.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.KefuFankuiOrderAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.model.MySuggestModel;
import com.sytalia.daiyu.picture.AlbumsActivity;
import com.sytalia.daiyu.picture.PhotoUpImageItem;
import com.sytalia.daiyu.tool.ImageTools;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.util.Base64Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KefuYijianActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener , AdapterView.OnItemClickListener {
	private static final int REQUEST_CODE = 3;
	private View parentView;
	private Context context;

	/**
	 * Message 'what' codes handled by mHandler; the history GET also sends the literals 10 (empty
	 * reply) and 11 (reply received), so these constants must not take those values.
	 */
	private final int LOAD_FANKUI = 0;
	private final int TOUSU_SUCCESS = 1;
	private final int TAKE_PICTURE = 2;
	private final int SQ_DAIYU_DATA = 5;
	private final int SUBMIT_IMG_ERROR = 6;
	private final int SUBMIT_IMG_SUCCESS = 7;

	private RadioButton rb_fx, rb_myfx;
	private EditText et_ts_content, et_ts_lx;
	private Button btn_tousu_order;
	private RadioGroup rg_kefu_yj;
	private View view01, view02;
	private ImageView iv_add_icon;
	private LinearLayout ll_yi_fk;
	private ListView lv_yi_fk;

	/**
	 * Static, so it outlives this instance; onResume reads only its last entry, and onDestroy
	 * empties it so the next screen starts with no photo.
	 */
	public static ArrayList<PhotoUpImageItem> sImages = new ArrayList<PhotoUpImageItem>();
	/**
	 * Stays null until onResume decodes a photo; submit refuses to send while it is null.
	 */
	private Bitmap ysBitmap = null;// 待上传的图片
	/**
	 * Divisor applied to each side in yasuoImage, so a 1000×800 bitmap becomes 200×160, about 1/25
	 * of the pixels.
	 */
	private final int SCALE = 5;
	/**
	 * Holds the rows of the last successful history reply; onItemClick indexes it by list
	 * position, so it must stay in the same order as the adapter's list.
	 */
	private static List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		parentView = getLayoutInflater().inflate(
				R.layout.kefu_yijian_activity, null);
		setContentView(parentView);

		context = KefuYijianActivity.this;
		// When checkNetWork returns "0", init is skipped, so no view gets a listener and the
		// screen stays inert.
		if (MyApplication.checkNetWork(context).equals(
				"0")) {
			return;
		}
		init();
	}

	/**
	 * ID of the reported user, set only when the screen is opened from DaiyuPjActivity2;
	 * contentSuffix carries it into every submitted Content.
	 */
	private String ID = "";
	private String contentSuffix = "";

	/**
	 * 初始化
	 */
	private void init() {
		// 设置标题
		TextView tv_title = (TextView) findViewById(R.id.my_title_text);
		// The Name extra picks the mode: a missing or empty value, or any other name, gives plain
		// feedback, while "DaiyuPjActivity2" gives a report. For example, ID 42 makes Content end
		// in 【举报ID为:42的用户】.
		if (getIntent().getStringExtra("Name") == null
				|| getIntent().getStringExtra("Name").equals("")) {
			tv_title.setText("反馈或建议");
		} else {
			if (getIntent().getStringExtra("Name").toString()
					.equals("DaiyuPjActivity2")) {
				ID = getIntent().getStringExtra("ID");
				tv_title.setText("投诉举报");
				contentSuffix = "【举报ID为:" + ID + "的用户】";
			} else {
				tv_title.setText("反馈或建议");
				contentSuffix = "";
			}
		}
		
		ImageView img_left = (ImageView) findViewById(R.id.image_left);
		img_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		ll_yi_fk = (LinearLayout)findViewById(R.id.ll_yi_fk);
		lv_yi_fk = (ListView)findViewById(R.id.lv_yi_fk);
		lv_yi_fk.setOnItemClickListener(this);
		
		rg_kefu_yj = (RadioGroup) findViewById(R.id.rg_kefu_yj);
		rg_kefu_yj.setOnCheckedChangeListener(this);
		rb_fx = (RadioButton) findViewById(R.id.rb_fx);
		rb_myfx = (RadioButton) findViewById(R.id.rb_myfx);

		et_ts_content = (EditText) findViewById(R.id.et_ts_content);
		et_ts_content.setHint("请输入反馈内容");
		et_ts_lx = (EditText) findViewById(R.id.et_ts_lx);
		btn_tousu_order = (Button) findViewById(R.id.btn_tousu_order);
		btn_tousu_order.setOnClickListener(this);

		iv_add_icon = (ImageView) findViewById(R.id.iv_add_icon);
		iv_add_icon.setOnClickListener(this);

		view01 = (View) findViewById(R.id.view01);
		view02 = (View) findViewById(R.id.view02);
	}

	/**
	 * Runs again after returning from the album screen. The loop leaves path at the last item, so
	 * only the final selected photo is used. Whether getSmallBitmap returns a bitmap decides
	 * between showing the image and showing an error toast, and both go through the handler.
	 */
	protected void onResume() {
		super.onResume();
		if(!sImages.isEmpty()){
			String path = null;
			for (int i = 0; i < sImages.size(); i++) {
				path = sImages.get(i).getImagePath().toString();
			}
			if(path != null){
				ysBitmap = ImageTools.getSmallBitmap(path);
				if(ysBitmap != null){
					mHandler.sendEmptyMessage(SUBMIT_IMG_SUCCESS);
				}else{
					mHandler.sendEmptyMessage(SUBMIT_IMG_ERROR);
				}
			}else{
				mHandler.sendEmptyMessage(SUBMIT_IMG_ERROR);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!sImages.isEmpty()){
			sImages.clear();
		}
	}
	
	/**
	 * 压缩图片
	 */
	private void yasuoImage() {
		// Divides each side by SCALE (1200×900 becomes 240×180) and replaces ysBitmap, so a second
		// retry shrinks the already reduced image again.
		ysBitmap = ImageTools.zoomBitmap(ysBitmap, ysBitmap.getWidth()/SCALE, ysBitmap.getHeight()/SCALE);
		if(ysBitmap == null){
			ToastMessage.show(context, "图片已失效，请重新上传");
			return;
		}
		// The progress dialog stays up until the TOUSU_SUCCESS reply dismisses it.
		HttpUtil.showProgress(context, "图片过大，压缩提交中...");
		byte[] imgBytes = ImageTools.bitmapToBytes(ysBitmap);
		//时间
		long timestamp = System.currentTimeMillis();
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", SP.getUserId());
		// As in the first submit, contentSuffix is appended here, so a report retried after
		// compression keeps the reported-user ID.
		params.put("Content", et_ts_content.getText().toString()+contentSuffix);
		params.put("type", "0");
		params.put("Contact", et_ts_lx.getText().toString());
		params.put("Img", Base64Util.encode(imgBytes));
		params.put("Timestamp", "" + timestamp);
		// Nonstr is the MD5 of the app key, this same timestamp and the user token, so both fields
		// must come from one timestamp value.
		params.put("Nonstr", JsonUtil.MD5(MyApplication.key + timestamp + SP.getUserToken()));
		// The POST runs off the UI thread; its raw reply goes back to mHandler as TOUSU_SUCCESS,
		// and handling that reply may call yasuoImage again.
		new Thread() {
			public void run() {
				String data = JsonUtil.getPostData(
						MyApplication.IP_SUGGEST + "AddSuggest", params);
				Message msg = new Message();
				msg.obj = data;
				msg.what = TOUSU_SUCCESS;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Queries the user's earlier feedback (type 0) with a GET signed like the POST, and reads only
	 * the first line of the reply.
	 */
	private void loadCustomerService() {
		// 时间
		final long timestamp = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					StringBuilder sb = new StringBuilder(
							MyApplication.IP_SUGGEST + "GetSuggest")
							.append("?userID=").append(SP.getUserId())
							.append("&type=").append(0)
							.append("&Timestamp=").append(timestamp)
							.append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + timestamp + SP.getUserToken()));
					URL url = new URL(sb.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(conn.getInputStream(), "utf-8"));
					String data = reader.readLine();
					Message msg = new Message();
					// A null or empty first line is reported as code 10; any other text goes to
					// code 11 for parsing. An exception is only printed, so no message is sent and
					// no toast appears.
					if (data != null && !data.equals("")) {
						msg.obj = data;
						msg.what = 11;
						mHandler.sendMessage(msg);
					} else {
						msg.obj = "shibailo";
						msg.what = 10;
						mHandler.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			};
		}.start();
	}

	/**
	 * Runs on the main thread, so every view update and toast from the worker threads passes
	 * through here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_FANKUI:
				loadCustomerService();
				break;
			case TOUSU_SUCCESS:
				HttpUtil.dismissProgress();
				// A reply that cannot be parsed into a map ends handling silently: the progress
				// dialog is already dismissed and the screen stays open.
				Map<String, Object> mjson = HttpUtil.getMapForJson((String) msg.obj);
				if (mjson == null) {
					return;
				}
				// The Message field gives three outcomes: exactly "成功" closes the screen, text
				// containing "图片太大" retries with a compressed image, and anything else is shown as
				// a toast.
				if (mjson.get("Message").toString()
						.equals("成功")) {
					ToastMessage.show(context, "反馈成功");
					KefuYijianActivity.this.finish();
				} else if (mjson.get("Message").toString()
						.contains("图片太大")) {
					yasuoImage();
				} else {
					ToastMessage.show(context, mjson.get("Message")
							.toString());
				}
				break;
			case SQ_DAIYU_DATA:
				// Builds the same parameters as yasuoImage, but from the uncompressed ysBitmap;
				// the click handler has already checked that it is non-null.
				byte[] imgBytes = ImageTools.bitmapToBytes(ysBitmap);
				//时间
				long timestamp = System.currentTimeMillis();
				Map<String, String> params = new HashMap<String, String>();
				params.put("UserID", SP.getUserId());
				params.put("Content", et_ts_content.getText().toString()+contentSuffix);
				params.put("type", "0");
				params.put("Contact", et_ts_lx.getText().toString());
				params.put("Img", Base64Util.encode(imgBytes));
				params.put("Timestamp", "" + timestamp);
				params.put("Nonstr", JsonUtil.MD5(MyApplication.key + timestamp + SP.getUserToken()));
				new Thread() {
					public void run() {
						String data = JsonUtil.getPostData(
								MyApplication.IP_SUGGEST + "AddSuggest",
								params);
						Message msg = new Message();
						msg.obj = data;
						msg.what = TOUSU_SUCCESS;
						mHandler.sendMessage(msg);
					}
				}.start();
				break;
			case SUBMIT_IMG_ERROR:
				ToastMessage.show(context, "图片上传出错，请重试！");
				break;
			case SUBMIT_IMG_SUCCESS:
				iv_add_icon.setImageBitmap(ysBitmap);
				break;
			case 10:
				HttpUtil.dismissProgress();
				ToastMessage.show(context, "查询失败，请稍后再试！");
				break;
			case 11:
				HttpUtil.dismissProgress();
				// On "成功", the Data array replaces listAll, and a new adapter is set only when it
				// has rows, so an empty reply leaves any earlier adapter showing.
				String data = msg.obj.toString();
				Map<String, Object> map = HttpUtil.getMapForJson(data);
				if (map == null) {
					return;
				}
				if ((map.get("Message").toString()).equals("成功")) {
					List<Map<String, Object>> list = HttpUtil
							.getListForJson(map.get("Data").toString());
					listAll.clear();
					listAll.addAll(list);
					if(!list.isEmpty()){
						KefuFankuiOrderAdapter adapter = new KefuFankuiOrderAdapter(context, list);
						adapter.notifyDataSetChanged();
						lv_yi_fk.setAdapter(adapter);
					}
				} else {
					ToastMessage.show(context, map.get("Message").toString());
				}
				break;
			}
		};
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The first tab shows the form and hides the history; the second does the reverse,
		// recolours the underline and tab text, and reloads the history each time it is selected.
		if (checkedId == R.id.rb_fx) {
			view01.setBackgroundResource(R.color.color_red);
			view02.setBackgroundResource(R.color.color_white);
			ll_yi_fk.setVisibility(View.VISIBLE);
			lv_yi_fk.setVisibility(View.GONE);
			rb_fx.setTextColor(getResources().getColor(R.color.color_red));
			rb_myfx.setTextColor(getResources().getColor(R.color.color_four));
		} else if (checkedId == R.id.rb_myfx) {
			view01.setBackgroundResource(R.color.color_white);
			view02.setBackgroundResource(R.color.color_red);
			ll_yi_fk.setVisibility(View.GONE);
			lv_yi_fk.setVisibility(View.VISIBLE);
			rb_fx.setTextColor(getResources().getColor(R.color.color_four));
			rb_myfx.setTextColor(getResources().getColor(R.color.color_red));
			// 查询我的反馈
			mHandler.sendEmptyMessage(LOAD_FANKUI);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_tousu_order:
			// Checks run in the order content, photo, contact, bitmap; the first one that fails
			// shows its toast and stops the submit.
			if (et_ts_content.getText().length() == 0) {
				ToastMessage.show(context, "请输入反馈内容");
				return;
			} else {
				// The photo counts as missing while the image view still shows the R.drawable.jia
				// placeholder, detected by comparing ConstantState objects.
				if (iv_add_icon
						.getDrawable()
						.getCurrent()
						.getConstantState()
						== getResources()
								.getDrawable(R.drawable.jia)
								.getConstantState()) {
					ToastMessage.show(context, "请上传投诉照片");
					return;
				} else {
					if (et_ts_lx.getText().length() == 0) {
						ToastMessage.show(context, "请输入联系方式");
						return;
					} else {
						if(ysBitmap == null){
							ToastMessage.show(context, "图片已失效，请重新上传");
							return;
						}
						HttpUtil.showProgress(context, "正在提交数据...");
						// The send is posted 500 ms later as SQ_DAIYU_DATA, which builds the
						// request on the main thread and starts the upload thread.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								mHandler.sendEmptyMessage(SQ_DAIYU_DATA);
							}
						}, 500);
					}
				}
			}
			break;
		case R.id.iv_add_icon:
			// Opens the album picker with type "yijian"; the chosen photo returns through sImages
			// when onResume runs, not as an activity result.
			Intent intent = new Intent(context, AlbumsActivity.class);
			intent.putExtra("type", "yijian");
			startActivity(intent);
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on request code 100 with RESULT_OK (-1), and toasts the path of the last
		// selected item.
		if (requestCode == 100) {
			if (resultCode == -1) {
				ArrayList<PhotoUpImageItem> mSelectImgLis = (ArrayList<PhotoUpImageItem>) getIntent()
						.getSerializableExtra("selectIma");
				String message = null;
				for (int i = 0; i < mSelectImgLis.size(); i++) {
					message = mSelectImgLis.get(i).getImagePath().toString();
				}
				ToastMessage.show(context, message);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long arg3) {
		MySuggestModel model = new MySuggestModel();
		// Each row's Suggest value is one JSON object, wrapped in brackets so that getListForJson
		// parses it as a one-item list.
		List<Map<String, Object>> suggestList = HttpUtil.getListForJson("[" + listAll.get(position).get("Suggest").toString() + "]");
		if(!suggestList.isEmpty() && suggestList.size() > 0){
			model.setID(Integer.parseInt(suggestList.get(0).get("ID").toString()));
			model.setUserID(Integer.parseInt(suggestList.get(0).get("UserID").toString()));
			model.setContact(suggestList.get(0).get("Contact").toString());
			model.setContent(suggestList.get(0).get("Content").toString());
			// Keeps characters 6 to 18, which is 13 characters, and passes them to stampToDate as
			// a timestamp; a CreateTime shorter than 19 characters would throw here.
			model.setCreateTime(JsonUtil.stampToDate(suggestList.get(0).get("CreateTime").toString().substring(6, 19)));
			model.setRemarks(suggestList.get(0).get("Remarks").toString());
			model.setOrderCode(suggestList.get(0).get("OrderCode").toString());
		}
		// Only the first entry of SuggestImgList is copied; when either list is empty, its fields
		// keep the model's defaults.
		List<Map<String, Object>> imageList = HttpUtil.getListForJson(listAll.get(position).get("SuggestImgList").toString());
		if(!imageList.isEmpty() && imageList.size() > 0){
			model.setImageID(Integer.parseInt(imageList.get(0).get("ID").toString()));
			model.setSuggestID(Integer.parseInt(imageList.get(0).get("SuggestID").toString()));
			model.setImg(imageList.get(0).get("Img").toString());
		}
		Intent intent = new Intent(context, KefuYijianMessageActivity.class);
		intent.putExtra("mySuggest", model);
		startActivity(intent);
	}
	
}
