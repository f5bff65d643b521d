/*
 * Shows a title-less pager of album images whose paths come from the launching intent, each
 * downloaded through Glide, combined by ImageUtil.WaterMask with the xhd drawable and stamped with
 * the intent's Code text. On start it reads the intent extras and requests the album list on a
 * background thread. The reply reaches the main-thread handler, which keeps the entries with an
 * empty Voice field in listAlls, sets the adapter and jumps to the page named by Num. Deleting
 * posts the ID of the listAlls entry at the current page, then reloads the album when the server
 * reports success.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaiyuDialogActivity7 extends Activity {
    private Context context;
    private ViewPager viewPager;
    private String name;
    private String Num;
    private String Code;
    /**
     * Image path suffixes from the "list" extra; each page's URL is MyApplication.IP_IMAGE_URLs
     * followed by one of these.
     */
    private ArrayList lista;
    /**
     * Album entries without a voice item; deletion indexes this list with currentPage, the
     * position reported by the pager.
     */
    private List<Map<String, Object>> listAlls= new ArrayList<>();
    private TextView del;
    /**
     * Updated only by onPageSelected, so it stays 0 until the user or setCurrentItem changes the
     * page.
     */
    private int currentPage = 0;
    /**
     * The full parsed Data list, before entries with a voice item are filtered out.
     */
    private List<Map<String, Object>> listAllsb = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_view2);
        context = DaiyuDialogActivity7.this;
        init();
    }

    private void init(){
        LinearLayout  viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        del = (TextView) findViewById(R.id.del);
        del.setVisibility(View.GONE);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }});
        name = getIntent().getStringExtra("userID");
        Num  = getIntent().getStringExtra("Num");
        Code  = getIntent().getStringExtra("Code");
        lista = getIntent().getStringArrayListExtra("list");
        // The "userID" extra is sent as AlbumUserID, while the userID parameter is the signed-in
        // user read from SP.
        GetAlbumList(name);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DelImg(listAlls.get(currentPage).get("ID").toString());
            }
        });
    }
    /**
     *获取用户相册
     */
    private void GetAlbumList(String userTag){
        // Taken once before the thread starts so the Timestamp parameter and the value hashed into
        // Nonstr (key + timestamp + token) are the same number.
        long lTimeCuo = System.currentTimeMillis();
        new Thread(){
            public void run() {
                try {
                    // 定义即将访问的链接
                    StringBuilder stringBuilder = new StringBuilder(MyApplication.IP_USER+"GetAlbumList").append("?userID=")
                            .append(SP.getUserId()).append("&AlbumUserID=").append(userTag).append("&Timestamp=").append(lTimeCuo)
                            .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    URL url = new URL(stringBuilder.toString());
                    // 获取URL连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    // Only the first line of the body is read and treated as the whole JSON reply.
                    String line = rd.readLine();
                    Message msg = new Message();
                    // An empty line is sent as code 10, which the handler has no case for, so it
                    // falls to default and nothing is shown.
                    if (line.equals("")) {
                        msg.obj = "shibailo";
                        msg.what = 10;
                        handler.sendMessage(msg);
                    } else {
                        msg.obj = line;
                        msg.what = 20;
                        handler.sendMessage(msg);
                    }
                    rd.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }
    /**
     *删除用户相册
     */
    private String strData;
    private void DelImg(String ID){
        //访问的时间戳
        long lTimeCuo = System.currentTimeMillis();
        //向服务器发送的 key-value
        final Map params = new HashMap<>();
        params.put("userID", SP.getUserId()); //userId
        params.put("ID", ID); //相册id
        params.put("Timestamp", ""+lTimeCuo);//时间戳
        params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));//token 用于验证信息
        new Thread() {
            @Override
            public void run() {
                // JsonUtil.getPostData sends the params map to DelAlbum; the reply string waits in
                // strData for the handler.
                strData = JsonUtil.getPostData(MyApplication.IP_USER + "DelAlbum", params);//获取服务器传回来的信息
                Log.i("zcasda",strData);
                handler.sendEmptyMessage(100);
            }
        }.start();
    }

    private void setImageBackground(int selectItems) {
    }

    public class MyAdapter extends PagerAdapter {
        private ArrayList<String> list ;
        public MyAdapter(ArrayList<String> list){
            this.list = list;
        }
        @Override
        public Object instantiateItem(View container, final int position) {
            // The view is returned at once and filled later, when Glide delivers the bitmap to
            // onResourceReady.
            final ImageView imageView = new ImageView(DaiyuDialogActivity7.this);
            Glide.with(DaiyuDialogActivity7.this).load(MyApplication.IP_IMAGE_URLs + list.get(position)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    Bitmap rawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xhd);
                    Bitmap bitmap = ImageUtil.WaterMask(context, resource, rawBitmap);
                    bitmap = ImageUtil.drawTextToRightBottom(context, bitmap, Code
                            , 11, Color.parseColor("#ffffff"), 10, 11);
                    imageView.setImageBitmap(bitmap);
                }
            });
            ((ViewPager) container).addView(imageView, 0);
            return imageView;
        }
        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public void destroyItem(View container , int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
    /**
     * Created on the main thread, so replies from both worker threads are handled there; 20
     * carries the album reply line, 100 signals that strData holds the delete reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Map map = HttpUtil.getMapForJson(strData);
                    if (null != map) {
                        // Only a Message equal to "成功" counts as success; any other Message text
                        // is shown as a toast.
                        if (map.get("Message").toString().equals("成功")) {
                            Toast.makeText(DaiyuDialogActivity7.this, "删除成功", Toast.LENGTH_SHORT).show();
                            GetAlbumList(name);
                        } else {
                            ToastMessage.show(DaiyuDialogActivity7.this, map.get("Message").toString());
                        }
                    }
                    break;
                case 20:// 服务器返回的用户相册数据
                    Map map1 = HttpUtil.getMapForJson((String)msg.obj);
                    if (map1 != null) {
                       if ( map1.get("Message").toString().equals("成功")) {
                           // Data is itself a JSON array string, parsed into one map per album
                           // entry.
                           listAllsb = HttpUtil.getListForJson(map1.get("Data").toString());
                           for (int i = 0; i < listAllsb.size(); i++) {
                               // Example: three entries with Voice "", "x" and "" leave the first
                               // and third in listAlls.
                               if (listAllsb.get(i).get("Voice").toString().length() == 0) {
                                   listAlls.add(listAllsb.get(i));
                               }
                           }
                           if (listAlls != null) {
                               // The pages come from lista; listAlls only supplies the IDs that
                               // deletion needs.
                               viewPager.setAdapter(new MyAdapter(lista));
                               // Num is a zero-based page index, so "2" opens the third image.
                               viewPager.setCurrentItem(Integer.parseInt(Num));
                           }
                       }
                    }

                    break;

                default:
                    break;
            }
        }
    };
}
