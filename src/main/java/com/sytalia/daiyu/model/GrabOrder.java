/*
 * Keeps the context, text view, string and handler passed to its constructor. Each construction
 * also starts a new thread whose run method has an empty body.
 */
package com.sytalia.daiyu.model;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

public class GrabOrder {

	private TextView tv;
	private String text;
	private Context context;
	private Handler handler;


	public GrabOrder(Context context, TextView tv, String text, Handler handler) {
		super();
		this.context = context;
		this.tv = tv;
		this.text = text;
		this.handler = handler;

		// The thread starts as soon as the object is built, before the constructor returns.
		new Thread() {
			public void run() {
				
			};
		}.start();
	}

	

}
