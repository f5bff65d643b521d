/*
 * Settings screen. Its rows open account binding, password change, the about page with xyType 11
 * and the block list. It also shows the app version and cache size and offers cache clearing and
 * logout. onClick ignores every tap while checkNetWork returns "0". Clearing and logout show a
 * progress dialog and run their work 1 s later on the main thread; clearing reports back to the
 * handler field as a toast.
 */
package com.sytalia.daiyu.my.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalia.daiyu.MainActivity;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.RegisterActivity;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.DataCleanManager;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.dialog.CommomDialog;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.tool.ToastMessage;

//设置界面
public class SetActivity extends Activity implements View.OnClickListener {
	private Context context;
	private Button btn_exit_user;//退出登录
	private RelativeLayout rl_up_password,rl_zhbd,rl_about_daiyu,rl_clearhc_daiyu, rl_pullblack;// 修改密码||绑定账号||了解迪鱼||清除缓存||拉黑名单
	private TextView tv_hc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置无标题的主题样式
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_activity_set);
		context = this;
		init();
	}

	private void init() {
		TextView tv_title = (TextView) findViewById(R.id.my_title_text);
		tv_title.setText("设置");
		
		ImageView image_left = (ImageView) findViewById(R.id.image_left);
		
		rl_zhbd= (RelativeLayout) findViewById(R.id.rl_zhbd);
		rl_zhbd.setOnClickListener(this);
		
		rl_up_password= (RelativeLayout) findViewById(R.id.rl_up_password);
		rl_up_password.setOnClickListener(this);
		
		rl_about_daiyu= (RelativeLayout) findViewById(R.id.rl_about_daiyu);
		rl_about_daiyu.setOnClickListener(this);
		
		rl_clearhc_daiyu= (RelativeLayout) findViewById(R.id.rl_clearhc_daiyu);
		rl_clearhc_daiyu.setOnClickListener(this);
		
		//拉黑
		rl_pullblack= (RelativeLayout) findViewById(R.id.rl_pullblack);
		rl_pullblack.setOnClickListener(this);
		
		
		btn_exit_user= (Button) findViewById(R.id.btn_exit_user);
		btn_exit_user.setOnClickListener(this);
		
		TextView banben= (TextView) findViewById(R.id.banben);
		
		
		String versionName;
		// getVersionName returns null if the package lookup throws.
		versionName = getVersionName(context);
		banben.setText(versionName);
		
		
		image_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		tv_hc= (TextView) findViewById(R.id.tv_hc);
		// Reading the cache size can throw; the error is only printed, and the label keeps its
		// layout text.
		try {
			tv_hc.setText(DataCleanManager.getTotalCacheSize(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取当前应用程序的版本号
	 */
	public static synchronized String getVersionName(Context context) {
		// Looks up this app's own package in the PackageManager; any exception is printed and null
		// is returned.
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		if (MyApplication.checkNetWork(context).equals("0")) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_exit_user://退出登录
			new CommomDialog(context, R.style.dialog, "您确定退出？", 
					new CommomDialog.OnCloseListener() {
						
						@Override
						public void onClick(Dialog dialog, boolean confirm) {
							// Only a confirm starts logout. The dialog is dismissed at once while
							// the posted runnable waits 1 s.
							if (confirm) {
								HttpUtil.showProgress(context, "退出中...");
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										HttpUtil.dismissProgress();
										//清除缓存的登录相关
										SP.clearPhoneNumber(context);
										SP.clearQQ(context);
										SP.clearWeixin(context);
										Intent mIntent=new Intent(context, RegisterActivity.class);
										startActivity(mIntent);
										finish();
										// Finishing MainActivity.instance as well as this screen
										// leaves RegisterActivity in front; instance must be set
										// by then.
										MainActivity.instance.finish();
									}
								}, 1000);
								dialog.dismiss();
							}
						}
					}).setTitle("提示").show();
			break;
		case R.id.rl_zhbd://账号绑定
			Intent zhbdIntent=new Intent(context, SetZhbdActivity.class);
			startActivity(zhbdIntent);
			break;
		case R.id.rl_up_password://修改密码
			Intent mIntent=new Intent(context, SetUpPasswordActivity.class);
			startActivity(mIntent);
			break;
			
		case R.id.rl_about_daiyu://关于迪鱼
			Intent mIntent2=new Intent(context, SetAboutDaiyuActivity.class);
			// SetAboutDaiyuActivity parses "11" as an int for the title and appends it to the page
			// address.
			mIntent2.putExtra("xyType", "11");
			startActivity(mIntent2);
			break;
			
		case R.id.rl_clearhc_daiyu://清除缓存
			HttpUtil.showProgress(context, "清除缓存中...");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					HttpUtil.dismissProgress();
					// The cache is cleared on the main thread after the delay. The toast goes
					// through handler message 0, and then the size label is read again.
					DataCleanManager.clearAllCache(context);
					Message mess = new Message();
					mess.obj="清除成功";
					mess.what=0;
					handler.sendMessage(mess);
					try {
						tv_hc.setText(DataCleanManager.getTotalCacheSize(context));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000);
			break;
			
		case R.id.rl_pullblack://拉黑
			Intent mInten=new Intent(context, PullblackActivity.class);
			startActivity(mInten);
			break;
		}
	}
	
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Only what 0 is handled; msg.obj is the toast text.
			switch (msg.what) {
			case 0:
				String temp = (String) msg.obj;
				ToastMessage.show(context, temp);
				break;
			}
		};
	};
}
