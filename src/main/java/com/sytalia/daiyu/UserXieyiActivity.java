/*
 * Shows the user agreement in a WebView. The title comes from Tools.getXieyiName and the page from
 * IP_XIEYI followed by agreement type 1. The back image finishes the activity, and onResume and
 * onPause report the page to analytics.
 */
package com.sytalia.daiyu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.tool.Tools;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户协议（注册页的“用户协议”链接）：协议页面 IP_XIEYI + 1。
 */
public class UserXieyiActivity extends Activity {
	/** 用户协议的协议类型 */
	private static final int XY_TYPE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_activity_set_about_daiyu);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		((TextView) findViewById(R.id.my_title_text)).setText(Tools.getXieyiName(XY_TYPE));
		((ImageView) findViewById(R.id.image_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView wv = (WebView) findViewById(R.id.webView);
		// JavaScript is enabled for the agreement page. The default encoding applies only when a
		// page declares no charset.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDefaultTextEncodingName("UTF-8");
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// With the prefix built by setServer, this is the server root followed by /Xieyi/1.
		wv.loadUrl(MyApplication.IP_XIEYI + XY_TYPE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserXieyiActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserXieyiActivity");
		MobclickAgent.onPause(this);
	}
}
