/*
 * Pages through a user's album photos and can delete the one in view. init reads the intent extras
 * and runs GetAlbumList on a background thread, which passes the reply to handler as a Message.
 * handler runs on the main thread: it keeps the album entries whose Voice field is empty in
 * listAlls, then attaches a MyAdapter built from the "list" extra of image paths and opens it at
 * page Num. DelImg sends a delete on another thread, and when it succeeds handler reloads the
 * album through the same path.
 */
package com.sytalia.daiyu.order.activity;

import android.app.Activity;
import android.content.Context;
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
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看上传生活照
 */

public class DaiyuDialogActivity5 extends Activity {
    private Context context;
    private String name, Num;
    private ViewPager viewPager;
    /**
     * Reply text of the last delete request: the DelImg thread writes it and handler reads it in
     * case 100.
     */
    private String strData;
    /**
     * Image paths from the "list" extra; these, not listAlls, supply the pages and their count.
     */
    private ArrayList lista;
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
     * Album entries kept from the server reply; the delete button takes the ID of the entry at
     * currentPage.
     */
    private List<Map<String, Object>> listAlls = new ArrayList<>();
    private int currentPage = 0;

    private void init() {
        LinearLayout viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        del = (TextView) findViewById(R.id.del);
        // The delete button starts hidden, and nothing in this class makes it visible again.
        del.setVisibility(View.GONE);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage in step with the pager, so delete acts on the visible photo.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        name = getIntent().getStringExtra("userID");
        // Num must be a decimal page index, because handler parses it with Integer.parseInt, which
        // throws on null or non-numeric text.
        Num = getIntent().getStringExtra("Num");
        lista = getIntent().getStringArrayListExtra("list");
        GetAlbumList(name);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws if listAlls has no entry at currentPage, for example before the album list has
                // loaded.
                DelImg(listAlls.get(currentPage).get("ID").toString());
            }
        });

    }

    private void GetAlbumList(final String name) {
        // One timestamp fills both the Timestamp parameter and the Nonstr input, which is key +
        // timestamp + token passed through JsonUtil.MD5. For a timestamp of 1000, the hashed text
        // is the key, then "1000", then the user's token.
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {
                try {
                    // Parameters go out as a GET query string, with each value appended as it
                    // stands and no URL encoding.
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
                    // Only the first line of the reply is read, so the JSON is expected on a
                    // single line.
                    String line = bin.readLine();
                    Message msg = new Message();
                    // An empty first line is posted as what 10, which handler ignores; any other
                    // line is posted as what 20 carrying the text.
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
                    // A failure before the message is posted is only printed, so handler never
                    // hears of it and the pager keeps its previous state.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private List<Map<String, Object>> listAllsb = new ArrayList<>();

    private int y = 0;
    /**
     * Created with the activity on the main thread, so handleMessage runs there and may change
     * views; the worker threads only post to it.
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
                        // Only a Message value equal to "成功" counts as success; any other reply
                        // leaves the pager as it was.
                        if (m.get("Message").toString().equals("成功")) {
                            listAllsb = HttpUtil.getListForJson(m.get("Data").toString());
                            // 只保留没有语音的条目
                            for (int i = 0; i < listAllsb.size(); i++) {
                                if (listAllsb.get(i).get("Voice").toString().length() == 0) {
                                    listAlls.add(listAllsb.get(i));
                                }
                            }
                            if (listAlls != null) {
                                // A new adapter rebuilds every page, and setCurrentItem then jumps
                                // to Num; for example, Num "2" opens the third photo.
                                viewPager.setAdapter(new MyAdapter(lista));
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
                        if (z.get("Message").toString().equals("成功")) {
                            Toast.makeText(DaiyuDialogActivity5.this, "删除成功", Toast.LENGTH_SHORT).show();
                            // After a successful delete the album is fetched again through the
                            // same path as the first load.
                            GetAlbumList(name);
                        } else {
                            ToastMessage.show(DaiyuDialogActivity5.this, z.get("Message").toString());
                        }
                    }
                    break;
            }
        }
    };

    private void DelImg(final String id) {
        long time = System.currentTimeMillis();
        // Signed the same way as GetAlbumList, with the timestamp and its MD5 nonce sent alongside
        // the user ID and the photo ID to DelAlbum through JsonUtil.getPostData.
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
     * One page per string in the given list, each an ImageView loaded from IP_IMAGE_URLs plus that
     * string.
     */
    public class MyAdapter extends PagerAdapter {
        private ArrayList<String> list;

        public MyAdapter(ArrayList<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ImageView iv = new ImageView(DaiyuDialogActivity5.this);
            Glide.with(DaiyuDialogActivity5.this).load(MyApplication.IP_IMAGE_URLs + list.get(position)).into(iv);
            ((ViewPager) container).addView(iv, 0);
            // The view itself is the page key, which is why isViewFromObject compares by identity
            // and destroyItem removes the object it is passed.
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
