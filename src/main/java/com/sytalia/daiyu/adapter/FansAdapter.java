/*
 * Binds a list of follower records into rows of the fans_view layout, each record a map with keys
 * such as UserName, City, FollowTime, Age, Sex, Both_Status, HeadImg and ID. Each bind of a row
 * also starts a background GET to the GetFollow endpoint for that row's ID. The reply comes back
 * through mHandler and changes the follow button text only if the button is still tagged with that
 * ID. Taps on the follow button go out through the listener given to setOnItemDeleteClickListener.
 * loadOrderMessage posts to the Follow endpoint and reports through the same handler, with the
 * strData field carrying the reply between threads.
 */
package com.sytalia.daiyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.util.CircleImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FansAdapter extends BaseAdapter {
    /**
     * Reassigned to the holder of the row being bound on every getView call;
     * queryGetEvaluateFollow reads it, so it must run from getView after this field is set.
     */
    private ViewHolder viewHolder = null;
    private Context context;
    private List<Map<String, Object>> list;
    /**
     * Raw reply of the Follow post, written on a worker thread in loadOrderMessage and read by the
     * handler's case 11.
     */
    private String strData;
    /**
     * Null until setOnItemDeleteClickListener is called; the follow button's click handler uses it
     * without a null check.
     */
    private onItemDeleteListener mOnItemDeleteListener;

    public FansAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means a fresh row: inflate fans_view and cache its children in a
        // ViewHolder stored as the tag. A recycled view reuses that tag, so every text and
        // visibility below must be set on each bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.fans_view, parent, false);
            viewHolder.ivCircleImageView = (CircleImageView) convertView.findViewById(R.id.ivCircleImageView);
            viewHolder.fans_name = (TextView) convertView.findViewById(R.id.fans_name);
            viewHolder.fans_nianlin = (TextView) convertView.findViewById(R.id.fans_nianlin);
            viewHolder.fans_city = (TextView) convertView.findViewById(R.id.fans_city);
            viewHolder.fans_gz = (TextView) convertView.findViewById(R.id.fans_gz);
            viewHolder.rl_iv = (ImageView) convertView.findViewById(R.id.rl_iv);
            viewHolder.rl_sex = (RelativeLayout) convertView.findViewById(R.id.rl_sex);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Log.i("safsadafafa", list.toString());

        viewHolder.fans_name.setText(list.get(position).get("UserName").toString());
        // FollowTime is cut to characters 6 through 18, thirteen characters; for a value like
        // "/Date(1500000000000)/" that leaves "1500000000000", which stampToDateYear formats. A
        // shorter value throws StringIndexOutOfBoundsException.
        viewHolder.fans_city.setText(list.get(position).get("City").toString() + " | " + JsonUtil.stampToDateYear(list.get(position).get("FollowTime").toString().toString().substring(6, 19)));

        // An Age of "0" hides the age label; the else branch makes it visible again because a
        // recycled row may have hidden it.
        if (list.get(position).get("Age").toString().equals("0")) {
            viewHolder.fans_nianlin.setVisibility(View.GONE);
        } else {
            viewHolder.fans_nianlin.setVisibility(View.VISIBLE);
            viewHolder.fans_nianlin.setText(list.get(position).get("Age").toString());
        }

        // Any Sex value other than "0" takes the second set of drawables.
        if (list.get(position).get("Sex").toString().equals("0")) {//男
            viewHolder.rl_sex.setBackgroundResource(R.drawable.ck_selector12);
            viewHolder.rl_iv.setImageResource(R.drawable.nanooo);
            viewHolder.ivCircleImageView.setBackgroundResource(R.drawable.nantouxiang);
        } else {
            viewHolder.rl_sex.setBackgroundResource(R.drawable.ck_selector11);
            viewHolder.rl_iv.setImageResource(R.drawable.nvooo);
            viewHolder.ivCircleImageView.setBackgroundResource(R.drawable.nvtouxiang);
        }
        // Sets the button from the list's Both_Status first; the GetFollow reply started below may
        // overwrite it later.
        if (list.get(position).get("Both_Status").toString().equals("true")) {
            viewHolder.fans_gz.setText("已互相关注");
            viewHolder.fans_gz.setTextSize(12);
        } else {
            viewHolder.fans_gz.setText("互相关注");
            viewHolder.fans_gz.setTextSize(12);
        }

        String imgurl = list.get(position).get("HeadImg").toString();
        // Both branches load MyApplication.imgHead2 followed by HeadImg, so the slash test does
        // not change the URL.
        if (imgurl.contains("/")) {
            Glide.with(context).load(MyApplication.imgHead2 + imgurl).into(viewHolder.ivCircleImageView);
        } else {
            Glide.with(context).load(MyApplication.imgHead2 + imgurl).into(viewHolder.ivCircleImageView);
        }

        // Runs on every bind, so scrolling starts one request per row that is shown.
        queryGetEvaluateFollow(list.get(position).get("ID").toString());

        // position is captured per bind, so a recycled button reports the ID of the row it shows
        // now.
        viewHolder.fans_gz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemDeleteListener.onDeleteClick(list.get(position).get("ID").toString());
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView fans_name;
        TextView fans_nianlin;
        TextView fans_city;
        TextView fans_gz;
        CircleImageView ivCircleImageView;
        ImageView rl_iv;
        RelativeLayout rl_sex;
    }

    private void loadOrderMessage(final String id) {//关注接口
        // The same millisecond value is sent as Timestamp and folded into Nonstr, the MD5 of
        // MyApplication.key, the timestamp and the user token, so both must come from this one
        // read.
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {
                try {
                    final Map params = new HashMap();
                    params.put("userID", SP.getUserId());
                    params.put("followID", id);
                    params.put("Timestamp", lTimeCuo + "");
                    params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    // The post runs on a second thread started from the first; strData is assigned
                    // before message 11 is sent, so the handler reads the new reply.
                    new Thread() {
                        @Override
                        public void run() {
                            strData = JsonUtil.getPostData(MyApplication.IP_USER + "Follow", params);
                            mHandler.sendEmptyMessage(11);

                        }
                    }.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    private void queryGetEvaluateFollow(final String id) {
        final long lTimeCuo = System.currentTimeMillis();
        // Captures the current row's button and tags it with the ID; case 19 applies a reply only
        // while the tag still equals that ID, so a row recycled to another follower ignores the
        // older reply.
        final TextView gzView = viewHolder.fans_gz;
        gzView.setTag(id);
        new Thread() {
            public void run() {
                try {
                    // GetFollow is called as a GET with userID, followID, Timestamp and Nonstr in
                    // the query string, Nonstr built as in loadOrderMessage.
                    StringBuilder userData2 = new StringBuilder(MyApplication.IP_USER + "GetFollow").append("?userID=").append(SP.getUserId()).append("&followID=").append(id).append("&Timestamp=").append(lTimeCuo).append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    URL url = new URL(userData2.toString());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader d = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    // Only the first line of the body is read. An empty line sends message 10; a
                    // null line or any network error lands in the catch and sends nothing, leaving
                    // the text set from the list.
                    String str = d.readLine();
                    Message msg = new Message();
                    if (str.equals("")) {
                        msg.obj = "shibailo";
                        msg.what = 10;
                        mHandler.sendMessage(msg);
                    } else {
                        // Bundles the reply, the button and the ID so case 19 can check the
                        // button's tag before writing.
                        msg.obj = new Object[]{str, gzView, id};
                        msg.what = 19;
                        mHandler.sendMessage(msg);
                    }
                    d.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Made with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the adapter, and the view updates below happen there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 10:
                    HttpUtil.dismissProgress();
                    ToastMessage.show(context, "数据加载失败，请稍后再试！");
                    break;
                // Parses strData as JSON; when Message equals the success text, Data is parsed
                // again and its Both_Status chooses the button text.
                case 11:
                    HttpUtil.dismissProgress();
                    final Map dataMap = HttpUtil.getMapForJson(strData);
                    Log.i("casfas", dataMap + "----");
                    if (dataMap == null) {
                        return;
                    }
                    if (dataMap != null && dataMap.get("Message").toString().equals("成功")) {

                        Map mapp = HttpUtil.getMapForJson(dataMap.get("Data").toString());
                        if (mapp.get("Both_Status").toString().equals("true")) {
                            viewHolder.fans_gz.setText("已互相关注");
                        } else {
                            viewHolder.fans_gz.setText("互相关注");
                        }

                    }
                    break;
                case 19:
                    Object[] reply = (Object[]) msg.obj;
                    TextView gzView = (TextView) reply[1];
                    // Drops the reply when the button has since been rebound to a different ID.
                    if (!reply[2].equals(gzView.getTag())) {
                        break;
                    }
                    Map myDataMap = HttpUtil.getMapForJson((String) reply[0]);
                    // A Data of "false" shows the not-yet-mutual text; any other value shows the
                    // mutual text.
                    if (myDataMap.get("Data").toString().equals("false")) {
                        gzView.setText("互相关注");
                    } else {
                        gzView.setText("已互相关注");
                    }
                    break;
                default:
                    break;
            }
        }

    };

    //自定义接口
    public interface onItemDeleteListener {
        /**
         * Receives the ID of the row whose follow button was tapped.
         */
        void onDeleteClick(String id);
    }

    //回调删除
    public void setOnItemDeleteClickListener(onItemDeleteListener mOnItemDeleteListener) {
        // Must be called before any follow button is tapped.
        this.mOnItemDeleteListener = mOnItemDeleteListener;
    }
}
