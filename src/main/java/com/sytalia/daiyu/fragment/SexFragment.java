/*
 * Offers two choices; a tap stores 女 or 男 under the key Sex in the private userInfo preferences
 * and then calls gotosucceedFragment3 on the hosting BootActivity to move on.
 */
package com.sytalia.daiyu.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.my.activity.BootActivity;

public class SexFragment extends Fragment
{
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor et;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        View view = inflater.inflate(R.layout.sex_view, container, false);
        
		mSharedPreferences = getActivity().getSharedPreferences("userInfo", getActivity().MODE_PRIVATE);// 存入本地
		// One editor is created here and shared by both click handlers.
		et = mSharedPreferences.edit();
		
		ImageView iv1 = (ImageView) view.findViewById(R.id.imageView1);
		ImageView iv2 = (ImageView) view.findViewById(R.id.imageView2);
		RelativeLayout rl1 = (RelativeLayout) view.findViewById(R.id.rl_nv);
		RelativeLayout rl2 = (RelativeLayout) view.findViewById(R.id.rl_nan);
		rl1.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				// The host activity must be a BootActivity, or this cast throws.
				BootActivity bootActivity = (BootActivity) getActivity();
				et.putString("Sex", "女"); // 性别
				// commit writes synchronously, so the value is saved before the host moves on.
				et.commit();
				bootActivity.gotosucceedFragment3();
			}
		});
		rl2.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				BootActivity bootActivity = (BootActivity) getActivity();
				et.putString("Sex", "男"); // 性别
				et.commit();
				bootActivity.gotosucceedFragment3();
			}
		});
        return view;
	}

}
