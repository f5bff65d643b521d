/*
 * A prompt dialog with a content text, an OK text button, a cancel text button and a delete icon,
 * all taken from dialog_video_layout. The builder-style setters only store values, and initView
 * applies them when onCreate runs, so they must be called before the first show(). OK reports true
 * to the listener and leaves the dialog open. Cancel and delete both report false and then
 * dismiss.
 */
package com.sytalia.daiyu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalia.daiyu.R;

/**
 * 提示框
 */
public class VideoDialog extends Dialog implements View.OnClickListener {

    private Context mContext;

    private TextView contentTxt;
    private TextView tv_video_ok;
    private TextView tv_video_cancel;
    private ImageView iv_video_delete;


    private String title;
    private String content;
    private String positiveName;
    private String negativeName;

    private OnCloseListener listener;

    /**
     * With no content and no listener, the text is set to null, and only cancel or delete does
     * anything, which is to close the dialog.
     */
    public VideoDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public VideoDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
    }

    public VideoDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }

    protected VideoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }


    /**
     * A String argument selects this overload over Dialog.setTitle(CharSequence), and it returns
     * the dialog so calls can be chained.
     */
    public VideoDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Stored only. onCreate, and with it initView, runs at the first show, so values set after
     * that never reach the views.
     */
    public VideoDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public VideoDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_layout);
        // Touching outside does not close the dialog. The back key still follows the dialog's
        // cancelable setting.
        this.setCanceledOnTouchOutside(false);

        initView();
    }

    private void initView() {
        contentTxt = (TextView) this.findViewById(R.id.tv_video_content);

        tv_video_ok = (TextView) this.findViewById(R.id.tv_video_ok);
        tv_video_ok.setOnClickListener(this);
        tv_video_cancel = (TextView) this.findViewById(R.id.tv_video_cancel);
        tv_video_cancel.setOnClickListener(this);

        iv_video_delete = (ImageView) this.findViewById(R.id.iv_video_delete);
        iv_video_delete.setOnClickListener(this);


        contentTxt.setText(content);
        // A null or empty name keeps the label text from the layout.
        if (!TextUtils.isEmpty(positiveName)) {
            tv_video_ok.setText(positiveName);
        }
        if (!TextUtils.isEmpty(negativeName)) {
            tv_video_cancel.setText(negativeName);
        }
    }

    /**
     * 点击监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Cancel and delete run the same steps. The listener is called before dismiss, so it still
        // sees the dialog showing.
        switch (v.getId()) {
            case R.id.tv_video_ok:
                if (listener != null) {
                    listener.onClick(this, true);
                }
                break;
            case R.id.tv_video_cancel:
                if (listener != null) {
                    listener.onClick(this, false);
                }
                this.dismiss();
                break;
            case R.id.iv_video_delete:
                if (listener != null) {
                    listener.onClick(this, false);
                }
                this.dismiss();
                break;
        }
    }


    /**
     * 按钮点击监听
     */
    public interface OnCloseListener {
        /**
         * dialog is this instance. When confirm is true the dialog stays open unless the listener
         * dismisses it.
         */
        void onClick(Dialog dialog, boolean confirm);
    }
}
