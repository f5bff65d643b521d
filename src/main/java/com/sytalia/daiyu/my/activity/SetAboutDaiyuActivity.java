/*
 * Shows a web page in a WebView at MyApplication.IP_XIEYI followed by the xyType extra. The title
 * is Tools.getXieyiName for the same type, and the back image finishes the activity.
 */
package com.sytalia.daiyu.my.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.tool.Tools;

//关于迪鱼界面
public class SetAboutDaiyuActivity extends Activity {
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置无标题的主题样式
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_activity_set_about_daiyu);
		context = this;
		init();
	}

	
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		// xyType must be an integer string: parseInt throws if the extra is missing or not
		// numeric. SetActivity passes "11".
		String xyType = getIntent().getStringExtra("xyType");
		TextView tv_title = (TextView) findViewById(R.id.my_title_text);
		tv_title.setText(Tools.getXieyiName(Integer.parseInt(xyType)));
		
		ImageView image_left = (ImageView) findViewById(R.id.image_left);
		image_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView wv = (WebView) findViewById(R.id.webView);
		wv.getSettings().setDomStorageEnabled(true);//开启DOM存储  
		wv.getSettings().setBlockNetworkImage(false);//图片数据响应  
		wv.getSettings().setLoadsImagesAutomatically(true);//图片数据响应  
		wv.getSettings().setJavaScriptEnabled(true);//启动js功能
		wv.getSettings().setDefaultTextEncodingName("UTF-8");//设置编码
		wv.setWebViewClient(new WebViewClient(){
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url){
					// Links open in this same WebView; returning true marks the URL as handled
					// here.
					view.loadUrl(url);  
		            return true;  			
	        }

			@Override
			public void onPageFinished(WebView view, String url) {
			}  
		});
		
		// The type string is appended to the base address as it is.
		wv.loadUrl(MyApplication.IP_XIEYI+xyType);
	}
}
