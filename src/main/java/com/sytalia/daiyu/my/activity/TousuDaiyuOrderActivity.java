/*
 * Collects a complaint about an order (text, contact details and one photo) and submits it in two
 * network steps. The photo arrives either through onActivityResult or, when returning from
 * AlbumsActivity, through the static sImages list read in onResume, and is held in tsBitmap. On
 * submit, a background thread posts an IsComplaint check. Its reply reaches the main-thread
 * handler, which calls getImg to post the full complaint with the Base64 image. If the server
 * answers that the image is too large, yasuoImage shrinks tsBitmap and posts again. Every network
 * result returns to the single Handler as a Message code, where the UI and the progress dialog are
 * updated.
 */
package com.sytalia.daiyu.my.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.picture.AlbumsActivity;
import com.sytalia.daiyu.picture.PhotoUpImageItem;
import com.sytalia.daiyu.tool.ImageTools;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.util.Base64Util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TousuDaiyuOrderActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Request code checked in onActivityResult; a result with any other request code only shows a
	 * toast.
	 */
	private final int TAKE_PICTURE = 0x0000;
	private final int TOUSU_SUCCESS = 1;
	private final int TOUSU = 3;
	private final int TOUSU_OR = 4;
	private final int SHOW_PIC = 2;
	private final int SCALE = 5;
	private final int SUBMIT_IMG_ERROR = 8;
	private final int SUBMIT_IMG_SUCCESS = 9;

	private Button btn_tousu_order;
	private ImageView image_left, iv_add_icon;
	private Context context;
	private Bitmap tsBitmap = null;
	private EditText et_ts_content, et_ts_lx;
	/**
	 * OrderNumber is sent as OrderCode in the final complaint post, while orderId is the ID sent
	 * to the IsComplaint check.
	 */
	private String OrderNumber, orderId;
	/**
	 * Static, so it outlives this activity instance; onResume reads it and onDestroy empties it.
	 */
	public static ArrayList<PhotoUpImageItem> sImages = new ArrayList<PhotoUpImageItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tousu_daiyu_order_activity);
		context = this;
		init();
	}

	private void init() {
		OrderNumber = getIntent().getStringExtra("OrderNumber");
		orderId = getIntent().getStringExtra("orderId");
		TextView text = (TextView) findViewById(R.id.my_title_text);
		text.setText("投诉带鱼");
		image_left = (ImageView) findViewById(R.id.image_left);
		image_left.setOnClickListener(this);
		iv_add_icon = (ImageView) findViewById(R.id.iv_add_icon);
		iv_add_icon.setOnClickListener(this);
		btn_tousu_order = (Button) findViewById(R.id.btn_tousu_order);
		btn_tousu_order.setOnClickListener(this);
		et_ts_content = (EditText) findViewById(R.id.et_ts_content);
		et_ts_lx = (EditText) findViewById(R.id.et_ts_lx);
	}

	/*** 投诉文本项 **/
	private void queryTousu(final String orderId) {
		// Captured once, before the thread starts, so the same value goes into Timestamp and into
		// the MD5 that forms Nonstr.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_SUGGEST
							+ "GetSuggestDetails");
					sb.append("?userID=");
					sb.append(SP.getUserId());
					sb.append("&type=");
					sb.append(1);
					sb.append("&ID=");
					sb.append(orderId);
					sb.append("&Timestamp=");
					sb.append(lTimeCuo);
					sb.append("&Nonstr=");
					// Nonstr is MD5(key + timestamp + user token), which ties the signature to the
					// Timestamp sent alongside it.
					sb.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
					URL url = new URL(sb.toString());
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					
					BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getInputStream(), "utf-8"));
					// Only the first line of the response body is read and handed on as the JSON
					// text; the reply is handled as TOUSU_OR.
					String jsonData = br.readLine();
					
					Message msg = new Message();
					msg.obj = jsonData;
					msg.what = TOUSU_OR;
					handler.sendMessage(msg);
					br.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.iv_add_icon:
			Intent intent = new Intent(context, AlbumsActivity.class);
			intent.putExtra("type", "tousu");
			startActivity(intent);
			break;
		case R.id.btn_tousu_order:
			// Checks run in this order: content, photo, contact. The first one that fails shows a
			// toast and returns before any progress dialog or request.
			if (et_ts_content.getText().length() == 0) {
				ToastMessage.show(context, "请输入投诉内容");
				return;
			}
			// The photo counts as missing while the icon still shows the R.drawable.jia
			// placeholder, detected by comparing drawable constant states; SHOW_PIC or
			// SUBMIT_IMG_SUCCESS replaces it with the chosen bitmap.
			if (iv_add_icon.getDrawable().getCurrent().getConstantState() == getResources()
					.getDrawable(R.drawable.jia).getConstantState()) {
				ToastMessage.show(context, "请上传投诉照片");
				return;
			}
			if (et_ts_lx.getText().length() == 0) {
				ToastMessage.show(context, "请输入联系方式");
				return;
			}
			
			// The progress dialog shown here stays up through both requests. It is dismissed in
			// the TOUSU_SUCCESS branch, or in TOUSU when the image post does not start.
			HttpUtil.showProgress(context, "正在提交数据...");
			Map<String, String> params = new HashMap<String, String>();
			long currentTimeMillis = System.currentTimeMillis();// 时间戳
			params.put("PublisherID", SP.getUserId() + "");
			params.put("ID", orderId);
			params.put("Timestamp", "" + currentTimeMillis);
			params.put("Nonstr", JsonUtil.MD5(MyApplication.key + currentTimeMillis + SP.getUserToken()));
			new Thread() {
				@Override
				public void run() {
					// Runs off the main thread; the reply is posted back as TOUSU, and the handler
					// then starts the image upload on success.
					String jsonData = JsonUtil.getPostData(MyApplication.IP_ORDER
							+ "IsComplaint", params);
					
					Message msg = new Message();
					msg.obj = jsonData;
					msg.what = TOUSU;
					handler.sendMessage(msg);
				}
			}.start();
			
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnIntent);
		// 获取照片
		ContentResolver resolver = getContentResolver();
		Uri originalUri = null;

		// Returns early when no result Intent came back, before reading getData.
		if (imageReturnIntent == null) {
			return;
		}
		if (requestCode == TAKE_PICTURE) {
			originalUri = imageReturnIntent.getData();
			Bitmap bit;
			try {
				bit = MediaStore.Images.Media.getBitmap(resolver, originalUri);
				if (bit != null) {
					String size = ImageTools.getImageSize(ImageTools.getBitmapsize(bit));
					// A bitmap whose size is reported in the "GB" unit is scaled to a fifth of
					// each side, e.g. 4000x3000 becomes 800x600; any other size is kept as is.
					if (size.equals("GB")) {
						tsBitmap = ImageTools.zoomBitmap(bit,
								bit.getWidth() / 5, bit.getHeight() / 5);
					} else {
						tsBitmap = bit;
					}
					bit.recycle();
					// The bitmap is shown through the handler under SHOW_PIC.
					handler.sendEmptyMessage(SHOW_PIC);
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			ToastMessage.show(context, "0000");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to this screen, including after AlbumsActivity. The loop keeps only
		// the last path, so with several entries only the final image is used. A null decode or a
		// null path posts SUBMIT_IMG_ERROR.
		if (!sImages.isEmpty()) {
			String Path = null;
			for (int i = 0; i < sImages.size(); i++) {
				Path = sImages.get(i).getImagePath().toString();
			}
			if (Path != null) {
				tsBitmap = ImageTools.getSmallBitmap(Path);
				if (tsBitmap != null) {
					handler.sendEmptyMessage(SUBMIT_IMG_SUCCESS);
				} else {
					handler.sendEmptyMessage(SUBMIT_IMG_ERROR);
				}
			} else {
				handler.sendEmptyMessage(SUBMIT_IMG_ERROR);
			}
		}
	}

	/**
	 * Builds the AddSuggest post from the current text fields, the order code and the bitmap's
	 * bytes as Base64, signed like the other requests. It is called only from the TOUSU branch
	 * after the check succeeds, while the progress dialog is still showing.
	 */
	private void getImg(final Bitmap bitmap) {
		byte[] Bytes = ImageTools.bitmapToBytes(bitmap);

		long currentTimeMillis = System.currentTimeMillis();// 时间戳
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", SP.getUserId());
		params.put("Content", et_ts_content.getText().toString());
		params.put("type", "1");
		params.put("OrderCode", OrderNumber);
		params.put("Contact", et_ts_lx.getText().toString());
		params.put("Img", Base64Util.encode(Bytes));
		params.put("Timestamp", "" + currentTimeMillis);
		params.put("Nonstr", JsonUtil.MD5(MyApplication.key + currentTimeMillis + SP.getUserToken()));
		new Thread() {
			@Override
			public void run() {
				String jsonData = JsonUtil.getPostData(MyApplication.IP_SUGGEST
						+ "AddSuggest", params);

				Message msg = new Message();
				msg.obj = jsonData;
				msg.what = TOUSU_SUCCESS;
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Emptying the shared list keeps a later instance's onResume from loading this complaint's
		// photo.
		if (!sImages.isEmpty())
			sImages.clear();
	}

	// 图片压缩
	private void yasuoImage() {
		// Each call divides both sides by 5 again, so repeated "too large" replies shrink the
		// image further: 1000x800, then 200x160, then 40x32.
		tsBitmap = ImageTools.zoomBitmap(tsBitmap, tsBitmap.getWidth() / 5,
				tsBitmap.getHeight() / 5);
		if (tsBitmap == null) {
			ToastMessage.show(context, "图片已失效，请重新上传");
			return;
		} else {
			// Shows its own progress dialog, because the TOUSU_SUCCESS branch that calls this
			// method has already dismissed the previous one. The post is otherwise the same as
			// getImg, except that the contact text is trimmed.
			HttpUtil.showProgress( context, "图片过大，压缩提交中...");
			byte[] Bytes = ImageTools.bitmapToBytes(tsBitmap);

			long currentTimeMillis = System.currentTimeMillis();// 时间戳
			Map<String, String> params = new HashMap<String, String>();
			params.put("UserID", SP.getUserId());
			params.put("Content", et_ts_content.getText().toString());
			params.put("type", "1");
			params.put("OrderCode", OrderNumber);
			params.put("Contact", et_ts_lx.getText().toString().trim());
			params.put("Img", Base64Util.encode(Bytes));
			params.put("Timestamp", "" + currentTimeMillis);
			params.put("Nonstr", JsonUtil.MD5(MyApplication.key + currentTimeMillis + SP.getUserToken()));
			new Thread() {
				@Override
				public void run() {
					String jsonData = JsonUtil.getPostData(MyApplication.IP_SUGGEST
							+ "AddSuggest", params);

					Message msg = new Message();
					msg.obj = jsonData;
					msg.what = TOUSU_SUCCESS;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Map<String, Object> mapForJson = null;
			switch (msg.what) {
			case TOUSU:
				mapForJson = HttpUtil.getMapForJson((String) msg.obj);
				// A reply that cannot be parsed just ends the submit with no toast.
				if (mapForJson == null) {
					HttpUtil.dismissProgress();
					return;
				}
				// "成功" is the success marker in the Message field; on success the complaint upload
				// starts and the progress dialog stays up.
				if (mapForJson.get("Message").toString().equals("成功")) {
					if (tsBitmap == null) {
						HttpUtil.dismissProgress();
						ToastMessage.show(context, "图片已失效，请重新上传");
						return;
					} else {
						getImg(tsBitmap);
					}
				} else {
					HttpUtil.dismissProgress();
					ToastMessage.show(context, mapForJson.get("Message").toString());
				}
				break;
			// Handles the reply posted by queryTousu; the dialog is dismissed first, so even an
			// unparsable reply leaves no dialog behind.
			case TOUSU_OR:
				HttpUtil.dismissProgress();
				mapForJson = HttpUtil.getMapForJson((String) msg.obj);
				if (mapForJson == null) {
					return;
				}
				if (mapForJson.get("Message").toString().equals("成功")) {
					ToastMessage.show(context, "投诉成功");
				} else {
					ToastMessage.show(context, mapForJson.get("Message")
							.toString());
				}
				break;
			case TOUSU_SUCCESS:
				HttpUtil.dismissProgress();
				mapForJson = HttpUtil.getMapForJson((String) msg.obj);
				if (mapForJson == null) {
					return;
				}
				// Success closes the screen. A message containing "图片太大" triggers the
				// shrink-and-resend path, and any other message is shown as is.
				if (mapForJson.get("Message").toString().equals("成功")) {
					ToastMessage.show(context, "投诉成功");
					finish();
				} else {
					if (mapForJson.get("Message").toString().contains("图片太大")) {
						yasuoImage();
					} else {
						ToastMessage.show(context, mapForJson.get("Message")
								.toString());
					}
				}

				break;
			case SHOW_PIC:
				iv_add_icon.setImageBitmap(tsBitmap);
				break;
			case SUBMIT_IMG_ERROR:
				ToastMessage.show(context, "图片上传出错，请重试！");
				break;
			case SUBMIT_IMG_SUCCESS:
				iv_add_icon.setImageBitmap(tsBitmap);
				break;
			case 10:
				HttpUtil.dismissProgress();
				mapForJson = HttpUtil.getMapForJson((String) msg.obj);
				ToastMessage.show(context, "提交" + mapForJson.get("Message").toString());
				finish();
				break;
			}
		}
	};

}
