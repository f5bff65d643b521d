/*
 * Shows an in-app WebView page whose address is MyApplication.IP_XIEYI followed directly by the
 * strID extra, under the strTitle header or "活动详情" when no title is passed. JavaScript, DOM
 * storage and automatic image loading are turned on. Every link the page follows is loaded back
 * into the same WebView. Analytics page timing starts on resume and ends on pause.
 */
package com.sytalia.daiyu.huodong.activity;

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
import com.umeng.analytics.MobclickAgent;

/**
 * 活动详情 / 文章页：标题为 strTitle，内容是页面 IP_XIEYI + strID（活动、帮助文章、隐私保护指引等）。
 * 从推送打开时还带有 flag（推送类型），这里不用。
 */
public class ActivityCenterMessage extends Activity {
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_activity_set_about_daiyu);
		context = this;
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		String strID = getIntent().getStringExtra("strID");
		String strTitle = getIntent().getStringExtra("strTitle");
		((TextView) findViewById(R.id.my_title_text)).setText(strTitle == null ? "活动详情" : strTitle);
		((ImageView) findViewById(R.id.image_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView wv = (WebView) findViewById(R.id.webView);
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setLoadsImagesAutomatically(true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDefaultTextEncodingName("UTF-8");
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// The id is appended to the base address as is; no separator or encoding is added here.
		wv.loadUrl(MyApplication.IP_XIEYI + strID);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ActivityCenterMessage");
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ActivityCenterMessage");
		MobclickAgent.onPause(context);
	}
}
