/*
 * A full-screen AlertDialog that shows one bitmap as a single ViewPagerFixed page backed by a
 * PhotoView. onCreate sizes the content to the display, builds the page list through
 * initListViews, hands it to PhotoPageAdapter and opens page 0. OnCloseListener receives true for
 * the submit id and false for the cancel id, and only the cancel path dismisses.
 */
package com.sytalia.daiyu.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.photo.view.PhotoPageAdapter;
import com.sytalia.daiyu.photo.view.PhotoView;
import com.sytalia.daiyu.photo.view.ViewPagerFixed;

import java.util.ArrayList;

/**
 * 放大显示图片
 */
public class ShowPhotoView extends AlertDialog implements View.OnClickListener {

    private Context mContext;
    private View parentView;
    private ArrayList<View> listViews = null;
    private Bitmap bitmap;
    private OnCloseListener listener;


    /**
     * This constructor leaves bitmap null, and onCreate passes that value to setImageBitmap.
     */
    protected ShowPhotoView(Context context) {
        super(context);
        this.mContext = context;
    }

    public ShowPhotoView(Context context, Bitmap bt) {
        super(context);
        this.mContext = context;
        this.bitmap = bt;
    }

    public ShowPhotoView(Context context, Bitmap bt, OnCloseListener listener) {
        super(context);
        this.mContext = context;
        this.bitmap = bt;
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //将图片铺满屏幕
        Display mDisplay = this.getWindow().getWindowManager().getDefaultDisplay();
        // For example, a 1080 x 1920 display gives the content view layout params of exactly 1080
        // by 1920 px.
        int mDisplayHeight = mDisplay.getHeight();
        int mDisplayWidth = mDisplay.getWidth();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams
                (mDisplayWidth, mDisplayHeight);
        parentView = getLayoutInflater().inflate(R.layout.dialog_photo_entry, null);
        setContentView(parentView, layoutParams);

        // A tap outside the content closes the dialog.
        this.setCanceledOnTouchOutside(true);
        //清空图片列表
        if (listViews != null) {
            listViews.clear();
        }

        ViewPagerFixed pager = (ViewPagerFixed) findViewById(R.id.vpf_img);
        initListViews(bitmap);
        PhotoPageAdapter adapter = new PhotoPageAdapter(listViews);
        pager.setAdapter(adapter);

        pager.setCurrentItem(0);

    }

    /**
     * Creates the list on first use and appends one page, so with the clear above the adapter
     * always receives exactly one PhotoView.
     */
    private void initListViews(Bitmap bmp) {
        if (listViews == null)
            listViews = new ArrayList<View>();
        PhotoView img = null;
        img = new PhotoView(mContext);// 构造PhotoView对象
        // Opaque black in ARGB fills the area around the image.
        img.setBackgroundColor(0xff000000);
        img.setImageBitmap(bmp);
        //设置控件布局，全屏
        img.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.FILL_PARENT));
        listViews.add(img);// 添加view
    }


    /**
     * 点击监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only the submit and cancel ids are handled. A submit leaves the dialog open, so the
        // listener decides whether to close it.
        switch (v.getId()) {
            case R.id.submit:
                if (listener != null) {
                    listener.onClick(this, true);
                }
                break;
            case R.id.cancel:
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
         * dialog is this instance, so the listener can dismiss it directly.
         */
        void onClick(AlertDialog dialog, boolean confirm);
    }
}
