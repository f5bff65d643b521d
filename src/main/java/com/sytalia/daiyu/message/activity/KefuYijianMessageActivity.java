/*
 * Shows the details of one earlier feedback, received as the serialized mySuggest extra: its time,
 * content, contact and picture. The picture is first read from a local cache folder; if that
 * fails, it is downloaded on a worker thread, saved to the cache and shown through the handler.
 * Tapping a loaded picture opens it in ShowPhotoView.
 */
package com.sytalia.daiyu.message.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.dialog.ShowPhotoView;
import com.sytalia.daiyu.model.MySuggestModel;
import com.sytalia.daiyu.tool.ImageTools;

public class KefuYijianMessageActivity extends Activity implements View.OnClickListener{
	private View parentView;
	private Context context;
	
	private TextView tv_yijian_time,tv_yijian_content,tv_yijian_lxfs;
	private ImageView iv_yijian_img;
	
	private final int SET_IMG = 0;
	
	/**
	 * Shared by the download thread, the handler and the click handler; null means no picture is
	 * ready, so taps do nothing.
	 */
	private Bitmap bitmap = null;// 原图片
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_IMG:
				iv_yijian_img.setImageBitmap(bitmap);
				break;
			}
		};
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		parentView = getLayoutInflater().inflate(
				R.layout.kefu_yijian_message_activity, null);
		setContentView(parentView);

		context = KefuYijianMessageActivity.this;
		if (MyApplication.checkNetWork(context).equals(
				"0")) {
			return;
		}

		init();
	}

	private void init() {
		MySuggestModel mySuggest = (MySuggestModel)getIntent().getSerializableExtra("mySuggest");
		
		TextView tv_title = (TextView) findViewById(R.id.my_title_text);
		tv_title.setText("我的反馈详情");

		ImageView img_left = (ImageView) findViewById(R.id.image_left);
		img_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		tv_yijian_time = (TextView)findViewById(R.id.tv_yijian_time);
		tv_yijian_time.setText("时间："+mySuggest.getCreateTime());
		tv_yijian_content = (TextView)findViewById(R.id.tv_yijian_content);
		tv_yijian_content.setText(" ☆ "+mySuggest.getContent());
		tv_yijian_lxfs = (TextView)findViewById(R.id.tv_yijian_lxfs);
		tv_yijian_lxfs.setText("联系方式："+mySuggest.getContact());
		iv_yijian_img = (ImageView)findViewById(R.id.iv_yijian_img);
		iv_yijian_img.setOnClickListener(this);
		// A null image name skips the picture entirely; otherwise the cache is searched under
		// suggestImg using the same name.
		if(mySuggest.getImg() != null){
			bitmap = BitmapFactory.decodeFile(MyApplication.SDCARD_IMAGE_URL +"/suggestImg/"+ mySuggest.getImg());
			if(bitmap != null){
				iv_yijian_img.setImageBitmap(bitmap);
			}else{
				downImage(mySuggest.getImg());//下载图片
			}
		}
		
	}

	private void downImage(final String imgName){
		final String urlPath = MyApplication.IP_IMAGE_URL+"Suggest"+"/"+ imgName;
		new Thread(){
			public void run() {
				bitmap = ImageTools.getImgBitmapFor(urlPath);
				if(bitmap != null){
					// Saves the download into the suggestImg folder, with ".png" removed from the
					// name, before telling the handler to show it; a null download sends no
					// message and the view stays unchanged.
					ImageTools.savePhotoToSDCard(bitmap, MyApplication.SDCARD_IMAGE_URL+"/suggestImg", imgName.replace(".png", ""));
					handler.sendEmptyMessage(SET_IMG);
				}
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_yijian_img:
			if(bitmap != null){
				new ShowPhotoView(context, bitmap).show();
			}
			break;
		}
		
	}

}
