/*
 * Shows one photo across the window with no title bar. The "name" extra is appended to
 * MyApplication.imgUrl, Glide loads that address into the image view, and a tap on dialog_ll
 * closes the activity.
 */
package com.sytalia.daiyu.order.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;

/**
 * 照片显示
 */

public class DaiyuDialogActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_view);
        init();
    }

    private void init() {
        String url = getIntent().getStringExtra("name");
        ImageView image = (ImageView) findViewById(R.id.image);
        RelativeLayout dialog_ll = (RelativeLayout) findViewById(R.id.dialog_ll);
        Glide.with(this).load(MyApplication.imgUrl + url).into(image);
        dialog_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
