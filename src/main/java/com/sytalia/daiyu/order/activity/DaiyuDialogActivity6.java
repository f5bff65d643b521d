/*
 * Shows a set of album photos in a ViewPager, each with a watermark and a code label, and keeps
 * the delete button hidden. init takes the entries from the "list" serializable extra, the first
 * page from "Num" and the label from "Code", then attaches a MyAdapter. For each page, Glide loads
 * a bitmap, ImageUtil.WaterMask combines it with the R.drawable.xhd image, the code is drawn at
 * the lower right, and the result is set on the page's ImageView. GetAlbumList, DelImg and handler
 * follow the same pattern of signed requests on worker threads with results posted back to the
 * main thread.
 */
package com.sytalia.daiyu.order.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.util.ImageUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看上传生活照 不可删除
 */

public class DaiyuDialogActivity6 extends Activity {
    private Context context;
    /**
     * Code is the text drawn on every photo; Num is the page shown first.
     */
    private String Num, code;
    private ViewPager viewPager;
    private String strData;
    /**
     * Entries backing the pages: they come first from the intent and are replaced when handler
     * gets a successful album reply.
     */
    private List<Map<String, Object>> listAlls;
    private TextView del;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_view2);
        context = this;
        init();
    }

    /**
     * Index of the visible page, updated by the page listener below.
     */
    private int currentPage = 0;

    private void init() {
        LinearLayout viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        del = (TextView) findViewById(R.id.del);
        // Hidden here, and nothing in this class makes it visible again.
        del.setVisibility(View.GONE);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The extra must be a serializable List; the cast does not check the element type, so
        // wrong elements fail only when they are used.
        listAlls = (List<Map<String, Object>>) getIntent().getSerializableExtra("list");
        Num = getIntent().getStringExtra("Num");
        code = getIntent().getStringExtra("Code");
        // With no list extra the pager gets no adapter, and Num is never parsed.
        if (listAlls != null) {
            viewPager.setAdapter(new MyAdapter(listAlls));
            // Num must be a decimal index such as "0"; null or other text makes parseInt throw.
            viewPager.setCurrentItem(Integer.parseInt(Num));
        }
    }

    /**
     * Builds a signed GET query in which Nonstr is JsonUtil.MD5 of key + timestamp + token, and
     * the same timestamp is also sent as Timestamp.
     */
    private void GetAlbumList(final String name) {
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {
                try {
                    StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetAlbumList");
                    sb.append("?").append("userID").append("=").append(SP.getUserId());
                    sb.append("&").append("AlbumUserID").append("=").append(name);
                    sb.append("&").append("Timestamp").append("=").append(lTimeCuo);
                    sb.append("&").
                            append("Nonstr").
                            append("=").
                            append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    URL url = new URL(sb.toString());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();//打开连接
                    BufferedReader bin = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    // Only the first reply line is read; an empty line is posted as what 10, and
                    // any other line as what 20 with its text.
                    String line = bin.readLine();
                    Message msg = new Message();
                    if (line.equals("")) {
                        msg.obj = "shibailo";
                        msg.what = 10;
                        handler.sendMessage(msg);
                    } else {
                        msg.obj = line;
                        msg.what = 20;
                        handler.sendMessage(msg);
                    }
                    bin.close();
                } catch (Exception e) {
                    // A failure is printed, and nothing is posted if it happens before
                    // sendMessage.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Runs on the main thread, where the pager can be changed; the background threads only post
     * messages to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    break;
                case 20:
                    String str = (String) msg.obj;
                    Map m = HttpUtil.getMapForJson(str);
                    if (m == null) {
                        return;
                    } else {
                        if (m.get("Message").toString().equals("成功")) {
                            // A successful reply replaces listAlls, rebuilds the adapter and
                            // returns to page Num.
                            listAlls = HttpUtil.getListForJson(m.get("Data").toString());
                            if (listAlls != null) {
                                viewPager.setAdapter(new MyAdapter(listAlls));
                                viewPager.setCurrentItem(Integer.parseInt(Num));
                            }
                        }
                    }
                    break;
                case 100:
                    // strData was assigned by the DelImg thread before it sent message 100.
                    Map z = HttpUtil.getMapForJson(strData);
                    if (z == null)
                        return;
                    else {
                        // A successful delete here only shows a toast and does not fetch the album
                        // again.
                        if (z.get("Message").toString().equals("成功")) {
                            Toast.makeText(DaiyuDialogActivity6.this, "删除成功", Toast.LENGTH_SHORT).show();
                        } else {
                            ToastMessage.show(DaiyuDialogActivity6.this, z.get("Message").toString());
                        }
                    }
                    break;
            }
        }
    };

    private void DelImg(final String id) {
        long time = System.currentTimeMillis();
        // Signed like GetAlbumList: the timestamp and its MD5 nonce travel with the user ID and
        // the photo ID to DelAlbum.
        final Map params = new HashMap();
        params.put("userID", SP.getUserId());
        params.put("ID", id);
        params.put("Timestamp", time + "");
        params.put("Nonstr", JsonUtil.MD5(MyApplication.key + time + SP.getUserToken()));
        new Thread() {
            @Override
            public void run() {
                strData = JsonUtil.getPostData(MyApplication.IP_USER + "DelAlbum", params);
                Log.i("zcasda", strData);
                handler.sendEmptyMessage(100);
            }
        }.start();
    }

    /**
     * One page per list entry, each showing the watermarked image for that entry.
     */
    public class MyAdapter extends PagerAdapter {
        private List<Map<String, Object>> list;

        public MyAdapter(List<Map<String, Object>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            final ImageView iv = new ImageView(DaiyuDialogActivity6.this);
            // asBitmap with a SimpleTarget hands the decoded Bitmap to onResourceReady instead of
            // filling the view, so the watermark and label can be added before display.
            Glide.with(DaiyuDialogActivity6.this).load(MyApplication.IP_IMAGE_URLDT + list.get(position)).asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // 加水印图和右下角的编号文字
                            Bitmap res = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.xhd);
                            Bitmap newBitmap = ImageUtil.WaterMask(context, resource, res);
                            // The label is drawn on the watermarked bitmap, not the raw photo, so
                            // it sits on top of both layers, in white.
                            Bitmap water = ImageUtil.drawTextToRightBottom(context, newBitmap, code, 11, Color.parseColor("#ffffff"), 10, 11);
                            // The page view starts empty and receives the finished bitmap only
                            // when the load completes.
                            iv.setImageBitmap(water);
                        }
                    });
            ((ViewPager) container).addView(iv, 0);
            // Returning the view makes it the page key, matched by identity in isViewFromObject
            // and removed in destroyItem.
            return iv;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg3) {
            ((ViewPager) arg0).removeView((View) arg3);
        }
    }

    private void setImageBackground(int selectItems) {

    }
}
