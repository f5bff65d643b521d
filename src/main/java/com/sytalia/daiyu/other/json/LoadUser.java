/*
 * Requests one user with GetUser, signed with a timestamp and an MD5 Nonstr, then reads HeadImg
 * from the Data object. It downloads that image from urlic plus the HeadImg value, then posts to
 * the Handler, which shows the path in the TextView and the bitmap in the ImageView. All network
 * work runs in run, and only the final view updates go through the handler.
 */
package com.sytalia.daiyu.other.json;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class LoadUser extends Thread{
    String urlic;
    TextView textView;
    ImageView iv;
    int id;
    String headImg;
    Handler handler;
    public LoadUser(String urlic,int id,Handler handler,TextView textView,ImageView iv){
        this.id=id;
        this.urlic = urlic;
        this.iv=iv;
        this.textView=textView;
        this.handler=handler;
    }
    @Override
    public void run() {
        try {
            long Timestamp = System.currentTimeMillis();
            StringBuilder sbUrl = new StringBuilder(MyApplication.IP_USER + "GetUser");
            // Nonstr is the MD5 of the application key joined with the same Timestamp sent in the
            // query. Both values must come from one reading of the clock.
            sbUrl.append("?userID=").append(id).append("&Timestamp=").append(Timestamp).append("&Nonstr=")
                    .append(JsonUtil.MD5(MyApplication.key + Timestamp));
            HttpURLConnection conn=null;
            conn = (HttpURLConnection) new URL(sbUrl.toString()).openConnection();
            // Only the first line is read, so the whole JSON reply must arrive on one line.
            BufferedReader reader =new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
            Map<String, Object> map = HttpUtil.getMapForJson(reader.readLine());
            // Data is wrapped in brackets so a single object parses as a one-element list and can
            // be read with get(0).
            List<Map<String, Object>> userList = HttpUtil.getListForJson("[" + map.get("Data").toString() + "]");
            if (userList.size()>0)
            {
                // If the list is empty, headImg stays as it was, null on the first run, and the URL
                // below then ends in "null".
                headImg = userList.get(0).get("HeadImg").toString();
            }
            // 关闭流
            reader.close();
            // The image URL is urlic with the HeadImg value appended. decodeStream yields null for
            // undecodable data, and setImageBitmap(null) then clears the view.
            final Bitmap bitmap=BitmapFactory.decodeStream(new URL(urlic+headImg).openStream());
            // 操作主界面的控件，必须放到hanler里
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // The text shown is the HeadImg path itself, not a user name.
                    textView.setText(headImg);
                    iv.setImageBitmap(bitmap);
                }
            });
        }catch (IOException e) {
            e.printStackTrace();
        }
        // With no Runnable target, super.run() has no effect.
        super.run();
    }

}
