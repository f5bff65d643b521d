/*
 * Hosts three fragments in R.id.container and switches between them from three title tabs.
 * FishpodFragment is shown at start, the second tab loads SuperFragment and the third loads
 * QuickOrderFragment. Each tap creates a new fragment instance, replaces the current one with
 * commitAllowingStateLoss, colours the chosen tab white and sets the other two to #fadad8. The
 * search icon opens SearchActivity.
 */
package com.sytalia.daiyu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalia.daiyu.fragment.FishpodFragment;
import com.sytalia.daiyu.fragment.QuickOrderFragment;
import com.sytalia.daiyu.fragment.SuperFragment;

@SuppressLint("NewApi")
public class FishpondActivity extends FragmentActivity{

	private TextView menu_title_text,menu_title_text2,menu_title_text3;
	private ImageView order,search;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fishpod);
		init();
	}

	private void init() {
		menu_title_text = (TextView)findViewById(R.id.menu_title_text);
		menu_title_text2 = (TextView)findViewById(R.id.menu_title_text2);
		menu_title_text3 = (TextView)findViewById(R.id.menu_title_text3);
		order = (ImageView)findViewById(R.id.order);
		search = (ImageView)findViewById(R.id.search);
		// The first fragment is shown at startup without touching the tab colours, so the initial
		// highlight is whatever the layout sets.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, new FishpodFragment()).commitAllowingStateLoss();
		menu_title_text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menu_title_text2.setTextColor(Color.parseColor("#fadad8"));
				menu_title_text3.setTextColor(Color.parseColor("#fadad8"));
				menu_title_text.setTextColor(Color.parseColor("#ffffff"));
				// Replacing keeps only one fragment in the container, and a fresh instance is
				// built even when this tab is already selected, so its contents are recreated.
				getSupportFragmentManager().beginTransaction().replace(R.id.container, new FishpodFragment()).commitAllowingStateLoss();
			}
		});
		
		menu_title_text2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menu_title_text.setTextColor(Color.parseColor("#fadad8"));
				menu_title_text3.setTextColor(Color.parseColor("#fadad8"));
				menu_title_text2.setTextColor(Color.parseColor("#ffffff"));
				getSupportFragmentManager().beginTransaction().replace(R.id.container, new SuperFragment()).commitAllowingStateLoss();
			}
		});
		
		menu_title_text3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menu_title_text.setTextColor(Color.parseColor("#fadad8"));
				menu_title_text2.setTextColor(Color.parseColor("#fadad8"));
				menu_title_text3.setTextColor(Color.parseColor("#ffffff"));
				getSupportFragmentManager().beginTransaction().replace(R.id.container, new QuickOrderFragment()).commitAllowingStateLoss();
			}
		});
		
		search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No extras are added, so SearchActivity starts with a plain Intent.
				Intent intent = new Intent(FishpondActivity.this, SearchActivity.class);
				FishpondActivity.this.startActivity(intent);
				
			}
		});
	}
}
