/*
 * A single-photo viewer whose address is MyApplication.IP_IMAGE_URLs followed by the "name" extra.
 * The address is logged and then loaded into the image view by Glide, and a tap on dialog_ll
 * closes the activity.
 */
package com.sytalia.daiyu.order.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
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

public class DaiyuDialogActivity3 extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_view);
        init();
    }

    private void init() {
        String url = getIntent().getStringExtra("name");
        ImageView image = (ImageView) findViewById(R.id.image);
        RelativeLayout dialog_ll = (RelativeLayout) findViewById(R.id.dialog_ll);
        Log.i("casdafa", MyApplication.IP_IMAGE_URLs+url);
        // Glide.with(this) ties the request to this activity's lifecycle, so a load still pending
        // when the activity is destroyed is dropped.
        Glide.with(this).load(MyApplication.IP_IMAGE_URLs+url).into(image);
        dialog_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
