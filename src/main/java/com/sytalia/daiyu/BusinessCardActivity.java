/*
 * Builds a share card from the signed-in user's name, code and sex (read from SP) and from the fan
 * count, score, received count, head image and game code in the launching Intent's extras.
 * onCreate inflates the layout and calls init, which binds the views and wires five icons. Four of
 * them hide the bottom bar and call loadimg with an index from 0 to 3. loadimg captures the window
 * as a bitmap on the main thread and writes it to a PNG on a worker thread. A second thread waits
 * for that write, then posts the matching share call back to the main thread through mHandler.
 */
package com.sytalia.daiyu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.util.BasePopupWindow;

import java.io.File;
import java.io.FileOutputStream;

public class BusinessCardActivity extends Activity {

    private Context context;

    private BasePopupWindow popupWindow;
    private View parentView;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * loadimg's worker threads run there.
     */
    private Handler mHandler = new Handler();
    private final int JT_FX = 6;
    /**
     * Written by the save thread in loadimg and read by the posted share calls; it names
     * screenshot.png at the external storage root, so each capture overwrites the previous file.
     */
    private String filePath;            //截取的图片路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.act_businesscard, null);
        setContentView(parentView);
        context = BusinessCardActivity.this;

        // init looks views up with findViewById, so it must run after setContentView has attached
        // the inflated layout.
        init();
    }

    private void init() {
        final ImageView imageView14 = (ImageView) findViewById(R.id.imageView14);
        ImageView iv_sex = (ImageView) findViewById(R.id.iv_sex);
        ImageView rl_ivs = (ImageView) findViewById(R.id.rl_ivs);

        TextView textView15 = (TextView) findViewById(R.id.textView15);
        TextView textView16 = (TextView) findViewById(R.id.textView16);
        final TextView tv_jds = (TextView) findViewById(R.id.tv_jds);

        TextView fans_tv = (TextView) findViewById(R.id.fans_tv);
        TextView tv_pf = (TextView) findViewById(R.id.tv_pf);


        final LinearLayout ll_bottom_ = (LinearLayout) findViewById(R.id.ll_bottom_);
        final LinearLayout ll_bu = (LinearLayout) findViewById(R.id.ll_bu);

        ImageView iv_wx = (ImageView) findViewById(R.id.iv_wx);
        ImageView iv_wxpyq = (ImageView) findViewById(R.id.iv_wxpyq);
        ImageView iv_qq = (ImageView) findViewById(R.id.iv_qq);
        ImageView iv_qqkj = (ImageView) findViewById(R.id.iv_qqkj);
        ImageView iv_bcbd = (ImageView) findViewById(R.id.iv_bcbd);


        // The result of getSexForStr is compared with the literal text "null": that value keeps
        // the layout's default icon, "男" selects sexnan, and any other text selects sexnv.
        if (!Tools.getSexForStr(SP.getUserSex()).equals("null")) {
            if (Tools.getSexForStr(SP.getUserSex()).equals("男")) {
                iv_sex.setImageResource(R.drawable.sexnan);
            } else {
                iv_sex.setImageResource(R.drawable.sexnv);
            }
        }

        // Each of the four share icons hides ll_bottom_ and clears ll_bu's background before
        // loadimg captures the decor view; indices 0 and 1 lead to shareImgToWechat, 2 and 3 to
        // sharePicToQQ.
        iv_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_bottom_.setVisibility(View.GONE);
                ll_bu.setBackgroundDrawable(null);
                loadimg(0);
            }
        });
        iv_wxpyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_bottom_.setVisibility(View.GONE);
                ll_bu.setBackgroundDrawable(null);
                loadimg(1);
            }
        });
        iv_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_bottom_.setVisibility(View.GONE);
                ll_bu.setBackgroundDrawable(null);
                loadimg(2);
            }
        });
        iv_qqkj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_bottom_.setVisibility(View.GONE);
                ll_bu.setBackgroundDrawable(null);
                loadimg(3);
            }
        });
        // This icon hides the same views and shows the success toast but makes no loadimg call, so
        // no screenshot is captured or written here.
        iv_bcbd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_bottom_.setVisibility(View.GONE);
                ll_bu.setBackgroundDrawable(null);
                ToastMessage.show(BusinessCardActivity.this, "保存成功");
            }
        });

        textView15.setText(SP.getUserName());
        textView16.setText(SP.getUserCode());

        // All four values come from the launching Intent; head_url is appended to
        // MyApplication.imgHead2 when the head image loads at the end of init.
        String head_url = getIntent().getStringExtra("head");
        String FansCount = getIntent().getStringExtra("FansCount");
        String score = getIntent().getStringExtra("score");
        String mGame = getIntent().getStringExtra("Level");

        // mGame must be non-null because equals is called on it; a code that matches none of the
        // six leaves rl_ivs with its layout background.
        if (mGame.equals("yxlm")) {

            rl_ivs.setBackgroundResource(R.drawable.lolfx);
        } else if (mGame.equals("wzry")) {

            rl_ivs.setBackgroundResource(R.drawable.wzryfx);
        } else if (mGame.equals("jdqs")) {

            rl_ivs.setBackgroundResource(R.drawable.pubgfx);
        } else if (mGame.equals("cjzc")) {

            rl_ivs.setBackgroundResource(R.drawable.hpjyfx);
        } else if (mGame.equals("qjcj")) {

            rl_ivs.setBackgroundResource(R.drawable.qmcjfx);
        } else if (mGame.equals("apex")) {

            rl_ivs.setBackgroundResource(R.drawable.apexfx);
        }

        fans_tv.setText(FansCount);
        tv_pf.setText(score);
        tv_jds.setText(getIntent().getStringExtra("strRecipientCount"));

        // skipMemoryCache(true) makes Glide bypass its memory cache for this request, so the head
        // image is not served from an in-memory copy of an earlier load.
        Glide.with(context).load(MyApplication.imgHead2 + head_url).skipMemoryCache(true).into(imageView14);
    }

    /**
     * Called on the main thread from the click listeners. An index of 0 to 3 selects the share
     * target; any other value still writes the screenshot but starts no share thread.
     */
    private void loadimg(final int index) {
        Log.i("a7888", "开始");
        // The screenshot is saved on its own thread; filePath is assigned there, and the share
        // threads below wait for that thread to finish before reading it.
                //获取当前屏幕的大小
                View view = getWindow().getDecorView();
                //开启cache
                view.setDrawingCacheEnabled(true);
                // buildDrawingCache renders the decor view now, so getDrawingCache below returns
                // the window as it is currently drawn.
                view.buildDrawingCache();

                Rect frame = new Rect();

                // The top edge of the visible frame is taken as the status bar height; for
                // example, 72 px when window content starts at y = 72.
                getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                //获取状态栏高度
                int statusBarHeight = frame.top;

                Display display = getWindowManager().getDefaultDisplay();

                //获取屏幕的宽和高
                int width = display.getWidth();
                // With a 1080 x 1920 display and a 72 px status bar, the crop that follows starts
                // at y = 72 and keeps 1080 x 1848 px; the region must fit inside the drawing cache
                // or createBitmap throws IllegalArgumentException.
                int height = display.getHeight();

                //去掉状态栏
                final Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeight, width, height - statusBarHeight);
        // bitmap is final so this runnable can read it; the main thread hands the file write to
        // this thread and returns from loadimg without waiting.
        final Thread saveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    try {
                        //SD卡根目录
                        File sdRoot = Environment.getExternalStorageDirectory();
                        // filePath is assigned before the stream opens, so if the write fails the
                        // path stays set and the waiting share call still receives it; the
                        // exception ends in the empty catch.
                        filePath = sdRoot.getPath() + File.separator + "screenshot.png";
                        File file = new File(filePath);
                        FileOutputStream fos = new FileOutputStream(file);
                        // PNG is lossless, so the quality argument of 100 does not change the
                        // output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                        Log.i("a7888", "存储完成");
                    }
                    catch (Exception e) {

                    }
                }
            }
        });
        // A join on a thread that was never started returns at once, so this start must come
        // before the share threads begin waiting.
        saveThread.start();

        // The four branches differ only in the share call. Each starts its own waiter thread so
        // that join never blocks the main thread.
        if (index == 0) {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Waiting for the save thread orders this share after the PNG is written.
                        saveThread.join();
                    } catch (InterruptedException e) {
                        // If the waiter is interrupted, the wait ends early and the share is still
                        // posted, possibly before the PNG is fully written.
                        e.printStackTrace();
                    }
                    // The share call is posted to the main thread, whose Looper serves any
                    // Handler or Toast it uses.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // index is 0 or 1 here and is passed to shareImgToWechat unchanged.
                            Tools.shareImgToWechat(context, index, filePath);
                        }
                    });

                }
            }).start();

        } else if (index == 1) {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        saveThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Tools.shareImgToWechat(context, index, filePath);
                        }
                    });

                }
            }).start();

        } else if (index == 2) {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        saveThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // sharePicToQQ takes its own code: 0 for index 2 here, and 1 for index
                            // 3 below.
                            Tools.sharePicToQQ(context, 0, filePath);
                        }
                    });

                }
            }).start();

        } else if (index == 3) {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        saveThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Tools.sharePicToQQ(context, 1, filePath);
                        }
                    });

                }
            }).start();

        }

    }

    // 分享弹窗展示
    public void showShareWindow(View parent, final String shareUrl_id) {
        // Each call builds a new popup, stores it in popupWindow, and fills it from business_pop
        // at full width and the height of its content.
        popupWindow = new BasePopupWindow(context);

        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);// 设置宽度
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT); // 自适应
        View view = LayoutInflater.from(context).inflate(R.layout.business_pop, null);
        popupWindow.setContentView(view);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0));	// 透明背景
        popupWindow.setOutsideTouchable(true);						// 点击外部元素使pop消失
        // Being focusable lets the popup receive key events such as Back while it is shown.
        popupWindow.setFocusable(true);

        // 在底部显示
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

}
