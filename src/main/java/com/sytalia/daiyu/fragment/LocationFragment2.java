/*
 * Lets the user set a province and city, either from a GPS fix reverse-geocoded with Geocoder or
 * from a CityPicker shown in a bottom popup. The chosen values are stored in the "userInfo"
 * preferences under privince and city. The submit button, or the popup's OK, moves BootActivity on
 * through gotosucceedFragment4 once the location text is not empty. loadData posts the profile
 * with a signed timestamp to UpdateUser, and handler saves the name, sex and location through SP
 * when the reply's Message is 成功.
 */
package com.sytalia.daiyu.fragment;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.city.CityPicker;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.my.activity.BootActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.util.GPSUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 二级制定界面
 * 
 *
 */
public class LocationFragment2 extends Fragment {
	private TextView locaton_tv;
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private Button submit;
	/**
	 * privince and city are set by the popup's OK button, and handler reads Sex and Name when it
	 * saves the profile.
	 */
	private String Sex,privince,city,Name;
	private CityPicker cityPicker;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor et;
	private String strData;
	/**
	 * Sent as the Sex value by loadData.
	 */
	private int intXb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.location_view, container, false);
		locaton_tv=(TextView) view.findViewById(R.id.location_tv);
		submit = (Button)view.findViewById(R.id.submit);// 提交的点击按钮

		// The editor et is shared by the geocoding path and the popup, and both commit to the same
		// two keys.
		mSharedPreferences = getActivity().getSharedPreferences("userInfo", getActivity().MODE_PRIVATE);
		et = mSharedPreferences.edit();
  
		// With no fix, geocoding is skipped and the text stays empty until a city is picked.
		Location locations = GPSUtils.getInstance(getActivity()).showLocation();
		if (locations != null) {
			// 经度
			final double longitude = locations.getLongitude();
			//  纬度
			final double latitude = locations.getLatitude();
			String addr = "纬度：" + latitude + "经度：" + longitude;
		
			final Geocoder geocoder = new Geocoder(getActivity());
			new Thread() {
				public void run() {
			try {
				// The Geocoder lookup may block, so it runs on this thread and the result is shown
				// from the main thread. An IOException is only logged, which leaves the text empty.
				final List<Address> result = geocoder.getFromLocation(latitude, longitude, 1);
				locaton_tv.post(new Runnable() {
					public void run() {
				if (result != null && result.size() > 0) {
					// Only one result is requested, but each address found would overwrite the
					// text and the stored keys, so the last one wins; the text joins province and
					// city with no space.
					for (int i = 0; i < result.size(); i++) {

						Address add = result.get(i);

						String cityName = add.getLocality();
						String provinceName = add.getAdminArea();

						locaton_tv.setText(provinceName+cityName);
						
						et.putString("privince", provinceName);
						et.putString("city", cityName);
						et.commit();
					}
				}
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
				}
			}.start();
		}
		
		// The popup has to exist before the click listener below uses pop and ll_popup.
		initUploadHeadphotoPop();

	         //定位所在地
			locaton_tv.setOnClickListener(new View.OnClickListener() {  
	            @Override  
	            public void onClick(View v) {  
	            		//点击出来动画
	            		ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
						pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	            }
	        });
			//提交的点击事件
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getText().toString() is never null, so only empty text, set by neither GPS
					// nor the picker, gets the toast.
					if (locaton_tv.getText().toString() != null && !locaton_tv.getText().toString().equals("")) {
						BootActivity activity = (BootActivity) getActivity();
						activity.gotosucceedFragment4();
					} else {
						ToastMessage.show(getActivity(), "请先选择地址！");
					}
		
				}
			});
		
		return view;
	}

	/**
	 * Code that handler expects after the UpdateUser reply has been stored.
	 */
	private  final int LOAD_POST_DATA_SUCCESS = 1;
	/**
	 * The sex argument is not sent; Sex is sent from intXb. City and Province come from the fields
	 * and are null unless the picker was confirmed first.
	 */
	private void loadData(String name,String sex,String birthday){
		final long lTimeCuo = System.currentTimeMillis(); 
		Map<String, String> params=new HashMap<String, String>();
		params.put("ID", SP.getUserId());
		params.put("UserName", name);
		params.put("Sex", ""+intXb);
		params.put("Birthday", ""+birthday);
		params.put("City", city);
		params.put("Province", privince);
		params.put("Timestamp", ""+lTimeCuo);
		params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
		
		Thread updateUserThread = new Thread(){
			@Override
			public void run() {
				String path= MyApplication.IP_USER+"UpdateUser";
				// strData is written before the message goes out, so handler reads the finished
				// reply.
				strData = JsonUtil.getPostData(path, params);
				handler.sendEmptyMessage(LOAD_POST_DATA_SUCCESS);
			}
		};
		updateUserThread.start();
		
	}


	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if (msg.what == LOAD_POST_DATA_SUCCESS) {
				HttpUtil.dismissProgress();

				Map<String, Object> map = HttpUtil.getMapForJson(strData);
				if (map == null) {
					ToastMessage.show(getActivity(), "设置失败");
					return;
				}
				// The Message key must be present in the reply, because toString is called on it.
				if (map.get("Message").toString().equals("成功")) {
				
					SP.saveUserName(Name);
					SP.saveUserSex(Sex);
					
					// The location is saved only when both values are set.
					if (privince !=null && city !=null) {
						SP.saveUserProCity(privince,city);
					}
					
					BootActivity activity = (BootActivity) getActivity();
					activity.gotosucceedFragment4();
				}else {
					ToastMessage.show(getActivity(), "设置失败 ("+ map.get("Message").toString()+")");
				}

			}
		}
	};

	//滚轮的点击事件
	 private void initUploadHeadphotoPop(){  
	 	 pop = new PopupWindow(getActivity());  
	 	 View view = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_upload_headphoto_item, null);  
	 	 ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);  
	 	pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	 	 pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
	 	 // A background drawable, together with focusable and outside-touchable, lets a touch
	 	 // outside the popup dismiss it.
	 	 pop.setBackgroundDrawable(new BitmapDrawable());  
	 	 pop.setFocusable(true);  
	 	 pop.setOutsideTouchable(true);  
	 	 pop.setContentView(view);  
	   
	 	RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);  
	 	  
	 	//城市选择器
		cityPicker = (CityPicker)view.findViewById(R.id.citypicker);
	 	TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);// 确定的点击事件

	 	 
	 	  
	 	 // Tapping the backdrop closes the popup without reading the picker.
	 	 parent.setOnClickListener(new View.OnClickListener() {  
	   
	 		 @Override  
	 		 public void onClick(View v) {  
	   
	 			 pop.dismiss();  
	 			 ll_popup.clearAnimation();  
	 		 }  
	 	 });  

	 	tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss(); 
				ll_popup.clearAnimation();
				// Reads both values from the picker, and the text shows them with a space between.
				privince = cityPicker.getCity_provincePicker();
				city = cityPicker.getCity_cityPicker();
				locaton_tv.setText(privince + " "	+ city);
			
				// Saves the picked pair to preferences before leaving the page; SP is not updated
				// on this path.
				if (locaton_tv.getText().toString() != null && !locaton_tv.getText().toString().equals("")) {
					BootActivity activity = (BootActivity) getActivity();
					et.putString("privince", privince);
					et.putString("city", city);
					et.commit();
					activity.gotosucceedFragment4();
				} else {
					ToastMessage.show(getActivity(), "请先选择地址！");
					return;
				}
	     	}
		});
	}
	 	 
}
