package com.sytalia.daiyu.util;

import android.text.Layout;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 文字里的链接（话题）自己处理点击；点在链接以外时不拦截，TextView 或列表条目的点击照常生效。
 * 同时作为 MovementMethod 和 OnTouchListener 使用。
 */
public class MyLinkedMovementMethod extends LinkMovementMethod implements View.OnTouchListener {
	private static MyLinkedMovementMethod instance;

	public static MyLinkedMovementMethod getInstance() {
		if (instance == null) {
			instance = new MyLinkedMovementMethod();
		}
		return instance;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		TextView tv = (TextView) v;
		Layout layout = tv.getLayout();
		if (!(tv.getText() instanceof Spanned) || layout == null) {
			return false;
		}
		int x = (int) event.getX() - tv.getTotalPaddingLeft() + tv.getScrollX();
		int y = (int) event.getY() - tv.getTotalPaddingTop() + tv.getScrollY();
		int line = layout.getLineForVertical(y);
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] links = ((Spanned) tv.getText()).getSpans(offset, offset, ClickableSpan.class);
		if (links.length == 0 || x > layout.getLineRight(line)) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			links[0].onClick(tv);
		}
		return true;
	}
}
