/*
 * Activity whose onCreate only calls the superclass, setting no layout or views.
 */
package com.sytalia.daiyu.my.activity;

import android.app.Activity;
import android.os.Bundle;

public class OrderSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
