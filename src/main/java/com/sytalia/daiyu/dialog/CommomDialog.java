/*
 * Modal confirm dialog built from the dialog_commom layout. The constructor takes the message and
 * a close listener, and the optional title and confirm label come from chained setters. onCreate
 * applies these values when the dialog is created, and touching outside does not close it. Both
 * buttons report to the listener with a confirm flag.
 */
package com.sytalia.daiyu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sytalia.daiyu.R;

/**
 * 通用提示框：标题、内容、取消和确定
 */
public class CommomDialog extends Dialog implements View.OnClickListener {

    private String title;
    private String content;
    private String positiveName;
    private OnCloseListener listener;

    /**
     * themeResId is passed straight to Dialog. listener may be null, in which case the cancel
     * button still closes the dialog and the confirm button does nothing.
     */
    public CommomDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.content = content;
        this.listener = listener;
    }

    /**
     * Setters return this for chaining and must be called before show.
     */
    public CommomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommomDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom);
        setCanceledOnTouchOutside(false);

        TextView titleTxt = (TextView) findViewById(R.id.tv_commom_title);
        TextView contentTxt = (TextView) findViewById(R.id.tv_commom_content);
        TextView okTxt = (TextView) findViewById(R.id.tv_commom_ok);
        // Every view routed to onClick other than the ok button counts as cancel.
        findViewById(R.id.tv_commom_cancel).setOnClickListener(this);
        okTxt.setOnClickListener(this);

        contentTxt.setText(content);
        // A null or empty title hides the title view instead of leaving a blank row. An empty
        // positiveName keeps the layout's own label on the ok button.
        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        } else {
            titleTxt.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(positiveName)) {
            okTxt.setText(positiveName);
        }
    }

    @Override
    public void onClick(View v) {
        // Confirm leaves closing to the listener; cancel reports false and closes itself.
        if (v.getId() == R.id.tv_commom_ok) {
            if (listener != null) {
                listener.onClick(this, true);
            }
        } else {
            if (listener != null) {
                listener.onClick(this, false);
            }
            dismiss();
        }
    }

    /**
     * 按钮点击监听
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
