package com.sytalia.daiyu.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sytalia.daiyu.model.KeyBean;

import java.util.ArrayList;

/** 带可点击关键字的 TextView：每个 KeyBean 的 changeTextStr 在文字中出现处可点击。 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The second argument is always "" at the callers and is not used. */
	public void insertData(String text, String unused, ArrayList<KeyBean> beans, final OnClick onClick) {
		SpannableString span = new SpannableString(text);
		for (int i = 0; i < beans.size(); i++) {
			// position is the key's index in beans, fixed per span for the click callback.
			final int position = i;
			final KeyBean bean = beans.get(i);
			String key = bean.getChangeTextStr();
			// An empty key is skipped because indexOf would keep finding it at the same index and
			// never move on.
			if (key == null || key.length() == 0) {
				continue;
			}
			// Marks each occurrence that does not overlap the previous one, because the search
			// resumes after each match. For example, the key "aa" in "aaa" is marked only at 0.
			for (int at = text.indexOf(key); at >= 0; at = text.indexOf(key, at + key.length())) {
				span.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if (onClick != null) {
							onClick.OnClick(position, bean);
						}
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						// Link colour with no underline.
						ds.setColor(ds.linkColor);
						ds.setUnderlineText(false);
					}
				}, at, at + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		setText(span);
		// Without LinkMovementMethod the spans are drawn but take no clicks.
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	public interface OnClick {
		void OnClick(int position, KeyBean k);
	}
}
