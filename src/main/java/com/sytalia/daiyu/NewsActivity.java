/*
 * Shows a screen with a pull-to-refresh area and a tappable image, and fetches one page of a
 * dynamic list over HTTP. onCreate posts LOAD_SUCCESS to mHandler, which starts a worker thread;
 * the worker sends the first response line back as message 10 (empty) or 11 (body). The handler
 * closes the progress dialog or logs the body. Tapping the image opens the system image picker,
 * and the chosen picture is framed and shown in the same view. The paging fields are static, so
 * onDestroy restores them.
 */
package com.sytalia.daiyu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.my.activity.Bimp;
import com.sytalia.daiyu.tool.ImageTools;
import com.sytalia.daiyu.ui.PullToRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NewsActivity extends Activity implements PullToRefreshLayout.OnRefreshListener,View.OnClickListener {
	private ListView lv_daiyu_lv;
	/**
	 * Static, so the values are shared by every instance and outlive the activity, which is why
	 * onDestroy puts them back to 1 and 10.
	 */
	private static int pageIndex = 1;
	private static int pageSize = 10;
	public static final int LOAD_SUCCESS = 0;

	private static final int SCALE = 6;

	static String TotalPages="0";
	private ImageView photos;
	private Handler handler;
	private RelativeLayout rl;
	private final int TAKE_PICTURE = 2;
	private final int TAKE_PICTURES = 3;
	private float dp;

	/**
	 * Set in onCreate and handed to MobclickAgent in onResume and onPause; being static, it holds
	 * the most recently created instance.
	 */
	public static Context context;
	private int page=9;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news);
		NewsActivity.context=this;
		init();
	}
	/**
	 * 初始化数据
	 */
	private void init() {
		PullToRefreshLayout ptrl=(PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(this);
		lv_daiyu_lv=(ListView) findViewById(R.id.lv_daiyu_lv);
		photos=(ImageView) findViewById(R.id.imageView1);
		photos.setOnClickListener(this);
		// Posting the message instead of calling queryGetEvaluateAll directly means the fetch
		// starts from the handler after onCreate returns.
		mHandler.sendEmptyMessage(LOAD_SUCCESS);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		NewsActivity.pageIndex = 1;
		NewsActivity.pageSize = 10;
		page=9;
	}
	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	}
	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
	}
	 /**
	  * Built with the no-argument Handler constructor during field initialisation, so it binds to
	  * the main thread's looper and may touch views; message codes other than 0, 10 and 11 are
	  * ignored.
	  */
	 private Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_SUCCESS:
					queryGetEvaluateAll();
					break;
				case 10:
					HttpUtil.dismissProgress();
					break;
				case 11:
					Log.i("000000000000", (String)msg.obj);
					break;
				}
				
			}
		};
		//获取列表
		private void queryGetEvaluateAll() {
			// The timestamp is read once so the Timestamp parameter and the MD5 in Nonstr (key +
			// timestamp + user token) use the same value.
			final long lTimeCuo = System.currentTimeMillis();
			new Thread() {
				public void run() {
					try {

						        // Values are appended without URL encoding; with the defaults the
						        // query ends in
						        // dynamicUserID=0&pageIndex=1&pageSize=10&Timestamp=…&Nonstr=….
						        StringBuilder strUrl=new StringBuilder();
								strUrl.append(MyApplication.IP_USER+"GetDynamicList");
								strUrl.append("?userID="+ SP.getUserId());
								strUrl.append("&dynamicUserID="+0);
								strUrl.append("&pageIndex=" + pageIndex);
								strUrl.append("&pageSize=" + pageSize);
								strUrl.append("&Timestamp="+lTimeCuo);
								strUrl.append("&Nonstr="+JsonUtil.MD5(MyApplication.key+lTimeCuo+SP.getUserToken()));
						URL url = new URL(strUrl.toString());

						HttpURLConnection connection = (HttpURLConnection) url
								.openConnection();
						BufferedReader in = new BufferedReader(
								new InputStreamReader(
										connection.getInputStream(), "utf-8"));
						// Only the first line of the body is read, so a multi-line response is cut
						// to that line.
						String result = in.readLine();
						// The result is handed to mHandler because the worker thread must not
						// touch views itself.
						Message message = new Message();
						if (result.equals("")) {
							message.obj = "shibailo";
							message.what = 10;
							mHandler.sendMessage(message);
						} else {
							message.obj = result;
							message.what = 11;
							mHandler.sendMessage(message);
						}
						in.close();
					} catch (Exception e) {
						// Any failure, network or parsing, is only printed, and no message is sent
						// to the handler in that case.
						e.printStackTrace();
					}
				}
			}.start();
		}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.imageView1){
			loadPic();
		}
		
	}

	private void loadPic() {
        Intent intent = null;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // Request code 1 is the value onActivityResult checks before decoding.
        startActivityForResult(intent, 1);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
			super.onActivityResult(requestCode, resultCode, intent);
			Log.i("555555555", "----0");
			// The picker for request code 1 returns the image URI. Its file path is framed to
			// 480x480.
			if(requestCode == 1 && resultCode == RESULT_OK && intent != null){
				
				// A null path from ImageTools.getPath skips decoding and leaves the image view
				// unchanged.
				String path = ImageTools.getPath(this, intent.getData());
				if(path != null){
					try {
						 Bitmap bimap = Bimp.createFramedPhoto(
                                 480, 480, Bimp.revitionImageSize(path.toString()), (int) (dp * 1.6F));
                         Log.i("555555555", bimap+"----");
						photos.setImageBitmap(bimap);
						ImageTools.bitmapToBytes(bimap);
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
	}
}
