/*
 * Binds each order map in userItems to a list row showing the publisher's name, avatar, order
 * count, game, area and level, a quantity line, a total, and a grab button whose label and style
 * follow the State and IsAccept fields. Game rules come from listAlls: the entry whose ID equals
 * the order's Game decides the hour or round unit, and whether the display is doubled for Multiple
 * games. Avatars load through Glide when the name holds a slash, otherwise from a local file, and
 * a missing local file posts a message to mHandler so JsonUtil.downHeadImage runs. A tap first
 * uses the static notification helpers to check whether the app may post notifications, and offers
 * the settings screen through gotoSet when it may not. Only then does it open the answer screen or
 * call GrabOrderCenterActivity.getOrder.
 */
package com.sytalia.daiyu.adapter;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.AnswerSheetDaiyuActivity;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.message.activity.GrabOrderCenterActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.util.CircleImageView;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GrabOrderAdapter extends BaseAdapter {
    private List<String> listyxlm = new ArrayList<>();
    private List<String> listwzry = new ArrayList<>();
    private List<String> listjdqs = new ArrayList<>();
    private List<String> listcjzc = new ArrayList<>();
    private List<String> listqjcj = new ArrayList<>();
    private List<String> listyxlmtime = new ArrayList<>();
    private List<String> listwzrytime = new ArrayList<>();
    private List<String> listjdqstime = new ArrayList<>();
    private List<String> listcjzctime = new ArrayList<>();
    private List<String> listqjcjtime = new ArrayList<>();
    /**
     * Game configuration maps. getView looks up the entry whose ID equals the order's Game and
     * reads its Hour and Multiple values, and the click handler sends the whole list to the answer
     * screen as a Serializable extra.
     */
    private List<Map<String, Object>> listAlls = new ArrayList<>();
    Handler handler;
    private Context context;
    private List<Map<String, Object>> userItems;
    /**
     * Holder of the row being bound; getView reassigns it on every call, either from a fresh
     * inflation or from the recycled view's tag, before any use.
     */
    ViewHolder viewHolder = null;

    /**
     * Keeps references to the caller's lists rather than copies, so later changes to userItems
     * show once the owner calls notifyDataSetChanged.
     */
    public GrabOrderAdapter(Context context, List<Map<String, Object>> userItems,
                            List<String> listyxlmtime, List<String> listwzrytime,
                            List<String> listjdqstime,List<String> listcjzctime,
                            List<String> listqjcjtime,List<String> listyxlm,
                            List<String> listwzry,List<String> listjdqs,
                            List<String> listcjzc,List<String> listqjcj,
                            List<Map<String, Object>> listAlls
    ) {
        this.context = context;
        this.userItems = userItems;
        this.listyxlmtime = listyxlmtime;
        this.listwzrytime = listwzrytime;
        this.listjdqstime = listjdqstime;
        this.listcjzctime = listcjzctime;
        this.listqjcjtime = listqjcjtime;
        this.listyxlm = listyxlm;
        this.listwzry = listwzry;
        this.listjdqs = listjdqs;
        this.listcjzc = listcjzc;
        this.listqjcj = listqjcj;
        this.listAlls = listAlls;
    }

    @Override
    public int getCount() {
        return userItems.size();
    }

    @Override
    public Object getItem(int position) {
        return userItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates and looks up child views only for a new row; a recycled row reuses the
        // ViewHolder stored in its tag, so each value set below overwrites whatever the previous
        // order left in that row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grab_order_adapter_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_user = (TextView) convertView.findViewById(R.id.tv_user);
            viewHolder.tv_order_count = (TextView) convertView.findViewById(R.id.tv_order_count);
            viewHolder.tv_order_game_type = (TextView) convertView.findViewById(R.id.tv_order_game_type);
            viewHolder.tv_order_quyu_type = (TextView) convertView.findViewById(R.id.tv_order_quyu_type);
            viewHolder.tv_game_number = (TextView) convertView.findViewById(R.id.tv_game_number);
            viewHolder.tv_game_price = (TextView) convertView.findViewById(R.id.tv_game_price);
            viewHolder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
            viewHolder.btn_get_order = (Button) convertView.findViewById(R.id.btn_get_order);
            viewHolder.iv_chat_message_head = (CircleImageView) convertView.findViewById(R.id.iv_chat_message_head);
            viewHolder.ll_grab_bg = (LinearLayout) convertView.findViewById(R.id.ll_grab_bg);
            viewHolder.btn = (Button) convertView.findViewById(R.id.btn);
            // Captures the button's original background and text at inflation so the non-accept
            // branch can restore them when a recycled row was earlier styled for an accept order.
            viewHolder.btnBackground = viewHolder.btn.getBackground();
            viewHolder.btnText = viewHolder.btn.getText();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // IsAccept is compared as the string "true"; a missing key here, or in any map read with
        // toString below, throws NullPointerException.
        String IsAccept = userItems.get(position).get("IsAccept").toString();
        if (IsAccept.equals("true")){
            viewHolder.btn.setVisibility(View.VISIBLE);
            viewHolder.btn.setBackgroundResource(R.drawable.yingzhao);
            viewHolder.btn.setText("应召订单");
            viewHolder.btn_get_order.setText("立即应单");
        }else{
            viewHolder.btn.setBackgroundDrawable(viewHolder.btnBackground);
            viewHolder.btn.setText(viewHolder.btnText);
            // An AllowRecipientID of "0" hides the tag button with INVISIBLE, which keeps its
            // space so the row layout does not shift.
            if(userItems.get(position).get("AllowRecipientID").toString().equals("0")){
                viewHolder.btn.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.btn.setVisibility(View.VISIBLE);
            }
        }
        viewHolder.textView1.setText("备注："+userItems.get(position).get("Remarks").toString());
        // Type "2" orders show Money and GameNumber with a unit taken from the matching listAlls
        // entry: hours when its Hour is "true", rounds otherwise. A null or empty Game skips the
        // quantity line.
        if(userItems.get(position).get("Type").toString().equals("2")){
            if(userItems.get(position).get("Game")!=null&&!userItems.get(position).get("Game").equals("")){
                for (int i = 0; i < listAlls.size(); i++) {
                    if(userItems.get(position).get("Game").toString().equals(listAlls.get(i).get("ID").toString())){
                        if(listAlls.get(i).get("Hour").toString().equals("true")){
                            viewHolder.tv_game_number.setText(userItems.get(position).get("Money").toString()+"鱼干"+" X "+userItems.get(position).get("GameNumber")+"小时");
                        }else{
                            viewHolder.tv_game_number.setText(userItems.get(position).get("Money").toString()+"鱼干"+" X "+userItems.get(position).get("GameNumber")+"局");
                        }

                    }
                }
            }
        }else if(userItems.get(position).get("Type").toString().equals("3")){
            if(userItems.get(position).get("Game")!=null&&!userItems.get(position).get("Game").equals("")){
                for (int i = 0; i < listAlls.size(); i++) {
                    if(userItems.get(position).get("Game").toString().equals(listAlls.get(i).get("ID").toString())){
                        // For a Multiple "1" game the display doubles the price and halves the
                        // count; for example, Money 10 and GameNumber 3 show 20 with 1.5 hours.
                        // Money must parse as an int here, while GameNumber is parsed as a double.
                        if(listAlls.get(i).get("Multiple").toString().equals("1")){
                            double a = Double.parseDouble(userItems.get(position).get("GameNumber").toString());
                            double b = 2;
                            double c = a/b;
                            int parseInt = Integer.parseInt(userItems.get(position).get("Money").toString());
                            viewHolder.tv_game_number.setText(parseInt*2+"鱼干"+" X "+c+"小时");
                        }else{
                            viewHolder.tv_game_number.setText(userItems.get(position).get("Money").toString()+"鱼干"+" X "+userItems.get(position).get("GameNumber").toString()+"小时");
                        }

                    }
                }

            }
        }
        // A Sex of "0" selects the first default avatar background and any other value the second;
        // the same choice is repeated below when no local image exists.
        String sex = userItems.get(position).get("Sex").toString();
        if(sex.equals("0")){
            viewHolder.iv_chat_message_head.setBackgroundResource(R.drawable.nantouxiang);
        }else{
            viewHolder.iv_chat_message_head.setBackgroundResource(R.drawable.nvtouxiang);
        }
        // Only State "2" means the order is still open. An open accept order keeps the accept
        // label set above, an open regular order shows the grabbing label with its own style, and
        // any other State shows the taken label and style.
        if(userItems.get(position).get("State").toString().equals("2")){
            if(userItems.get(position).get("IsAccept").toString().equals("true")){
                viewHolder.btn_get_order.setText("立即应单");
            }else{
                viewHolder.btn_get_order.setText("抢单中");
                viewHolder.btn_get_order.setBackgroundResource(R.drawable.ck_selector13);
            }
        }else{
            viewHolder.btn_get_order.setText("已被抢");
            viewHolder.btn_get_order.setBackgroundResource(R.drawable.ck_selector14);
        }
        viewHolder.tv_user.setText(userItems.get(position).get("UserName").toString());
        viewHolder.tv_order_count.setText("下单数：" + userItems.get(position).get("OrderCount").toString());
        // A name containing a slash is treated as a server path and appended to
        // MyApplication.imgHead2 for Glide; a bare name is first looked up under the downImg
        // folder of MyApplication.SDCARD_IMAGE_URL.
        String headImg = userItems.get(position).get("HeadImg").toString();
        if(headImg.contains("/")){
            Glide.with(context).load(MyApplication.imgHead2+headImg).into(viewHolder.iv_chat_message_head);
        }else{
            //先查询是否有本地的图片
            Bitmap headBitmap = BitmapFactory.decodeFile(MyApplication.SDCARD_IMAGE_URL + "/downImg/"+headImg);
            if(headBitmap!=null){
                viewHolder.iv_chat_message_head.setImageBitmap(headBitmap);
            }else{
                // Clears any bitmap left by a recycled row so the sex-based background shows
                // through.
                viewHolder.iv_chat_message_head.setImageDrawable(null);
                if(sex.equals("0")){
                    viewHolder.iv_chat_message_head.setBackgroundResource(R.drawable.nantouxiang);
                }else{
                    viewHolder.iv_chat_message_head.setBackgroundResource(R.drawable.nvtouxiang);
                }
                // An empty name never triggers a download; otherwise the name is carried in
                // message code 11 to mHandler, which hands it to JsonUtil.downHeadImage.
                if(!headImg.equals("")){
                    Message message = new Message();
                    message.obj = headImg;
                    message.what = 11;
                    mHandler.sendMessage(message);
                }
            }
        }
        String areaName = JsonUtil.getAreaName(context, userItems.get(position).get("Game").toString(), userItems.get(position).get("Area").toString());
        // When the area name or the Level is exactly two characters long, trailing spaces pad the
        // text.
        if(areaName.length()==2||userItems.get(position).get("Level").toString().length()==2){
            viewHolder.tv_order_quyu_type.setText(areaName+ " | " + userItems.get(position).get("Level").toString()+"                ");
        }else{
            viewHolder.tv_order_quyu_type.setText(areaName+ " | " + userItems.get(position).get("Level").toString());
        }
        // Both price views show Tools.mul of Money and GameNumber, each parsed as a double, so a
        // non-numeric value throws NumberFormatException during binding.
        Double money = Double.parseDouble(userItems.get(position).get("Money").toString());
        Double gameNumber = Double.parseDouble(userItems.get(position).get("GameNumber").toString());
        viewHolder.tv_game_price.setText(Tools.mul(money,gameNumber)+"条");
        // Type "2" gets one tier label and every other Type the other; Game must parse as an int
        // for JsonUtil.getGameName.
        if(userItems.get(position).get("Type").toString().equals("2")){
            viewHolder.tv_order_game_type.setText(JsonUtil.getGameName(context,Integer.parseInt(userItems.get(position).get("Game").toString())) + " | " +"超级带鱼" + " | " + Tools.mul(money,gameNumber) + "鱼干" );
        }else{
            viewHolder.tv_order_game_type.setText(JsonUtil.getGameName(context,Integer.parseInt(userItems.get(position).get("Game").toString())) + " | " +"普通带鱼" + " | " + Tools.mul(money,gameNumber) + "鱼干");
        }
        // A new listener is attached on every bind, so a recycled button acts on the position it
        // currently shows.
        viewHolder.btn_get_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notification permission is checked on each tap; while it is off, no order action
                // runs and the user only sees the dialog.
                boolean isNotificationEnabled = isNotificationEnabled(context);
                if(!isNotificationEnabled){
                    //弹出窗口
                    final Dialog dialog = new Dialog(context, R.style.Dialog);
                    dialog.setContentView(R.layout.dialog_tankuang);
                    TextView calnView = dialog.findViewById(R.id.dialog_login_out_caln);
                    TextView submittView = dialog.findViewById(R.id.dialog_login_out_submit);
                    submittView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoSet();
                            dialog.dismiss();
                        }
                    });
                    calnView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // Back presses and outside touches cannot dismiss the dialog, so one of its
                    // two buttons has to close it.
                    dialog.setCancelable(false);
                    dialog.show();
                }else{
                    // State and IsAccept are read again from userItems at tap time, so a change to
                    // the list after binding takes effect without a rebind.
                    if(userItems.get(position).get("State").toString().equals("2")){
                        if(userItems.get(position).get("IsAccept").toString().equals("true")){
                            //应召订单
                            Intent intent = new Intent(context, AnswerSheetDaiyuActivity.class);

                            String areaName = JsonUtil.getAreaName(context, userItems.get(position).get("Game").toString(), userItems.get(position).get("Area").toString());
                            intent.putExtra("levelName", areaName);
                            intent.putExtra("Level", userItems.get(position).get("Level").toString());
                            intent.putExtra("Money", userItems.get(position).get("Money").toString());
                            intent.putExtra("ju", userItems.get(position).get("GameNumber").toString());
                            intent.putExtra("HeadImg",userItems.get(position).get("HeadImg").toString());
                            intent.putExtra("Type", userItems.get(position).get("Type").toString());
                            intent.putExtra("Game", userItems.get(position).get("Game").toString());
                            intent.putExtra("UserName", userItems.get(position).get("UserName").toString());
                            intent.putExtra("Remarks", userItems.get(position).get("Remarks").toString());
                            intent.putExtra("OrderID", userItems.get(position).get("ID").toString());
                            intent.putExtra("Sex",userItems.get(position).get("Sex").toString());
                            intent.putExtra("GameNumber",userItems.get(position).get("GameNumber").toString());
                            Bundle bundle = new Bundle();
                            // Passes the whole game configuration list so the answer screen can
                            // reuse it; the cast throws ClassCastException if the supplied List
                            // implementation is not Serializable.
                            bundle.putSerializable("tbItemBeanList", (Serializable) listAlls);
                            intent.putExtras(bundle);

                            context.startActivity(intent);
                        }else{
                            // A regular open order is grabbed through the static
                            // GrabOrderCenterActivity.getOrder, with the row position, order ID
                            // and publisher ID.
                            GrabOrderCenterActivity.getOrder(position,userItems.get(position).get("ID").toString(), userItems.get(position).get("PublisherID").toString());
                        }
                    }else{
                        ToastMessage.show(context, "此订单已被抢！");
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Android 8.0 (API 26) and above use the service lookup; lower versions use the app-ops check.
     */
    public static boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return isEnableV26(context);
        } else {
            return isEnableV19(context);
        }
    }
    /**
     * Reaches a hidden service method by reflection. Any failure, such as a missing method,
     * falls back to the public NotificationManager check.
     */
    public static boolean isEnableV26(Context context) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getDeclaredMethod searches only the exact runtime class of the manager, and
            // setAccessible lifts access checks on the hidden member.
            Method sService = mNotificationManager.getClass().getDeclaredMethod("getService");
            sService.setAccessible(true);

            Object sINM = sService.invoke(mNotificationManager);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Method areNotificationsEnabledForPackage = sINM.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, Integer.TYPE);
            areNotificationsEnabledForPackage.setAccessible(true);

            // The cast unboxes the reflective Boolean result for this package and uid.
            return (boolean) areNotificationsEnabledForPackage.invoke(sINM, pkg, uid);
        } catch (Exception e) {
            return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
        }
    }
    /**
     * Names of the AppOpsManager method and static field that isEnableV19 reads by reflection.
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    /**
     * Reads the notification op code from the static OP_POST_NOTIFICATION field and asks
     * checkOpNoThrow about this uid and package. Only MODE_ALLOWED counts as enabled, and any of
     * the listed reflection failures reports false.
     */
    @SuppressLint("NewApi")
    public static boolean isEnableV19(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // The field is static, so the object passed to get is ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException | NoSuchMethodException
                | NoSuchFieldException | InvocationTargetException | IllegalAccessException e) {
            return false;
        }
    }
    /**
     * Opens the system notification settings for this app from the dialog's confirm button; on API
     * 20, or below API 19, no intent is sent.
     */
    private void gotoSet() {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg1 = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        // Puts both the standard package extra and the app_package and app_uid extras on one
        // intent, so a settings screen that reads either form finds the app.
        if(Build.VERSION.SDK_INT >= 21){
            //这种方案适用于 API 26, 即8.0（含8.0）以上可以用
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkg1);
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, uid);

            //这种方案适用于 API21——25，即 5.0——7.1 之间的版本可以使用
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);

            context.startActivity(intent);

        }else if(Build.VERSION.SDK_INT == 19){
            //这种方案适用于 API19，即4.4
            Intent intent = new Intent();
            // On API 19, opens the app's details page instead, addressed by a package: URI.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        }
    }
    // 下载头像
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Handles only message code 11; runs on the looper of the thread that created the
            // adapter.
            if(msg.what==11){
                JsonUtil.downHeadImage((String) msg.obj);
            }
        }
    };
    /**
     * Child views of one row, plus the tag button's original background and text, kept in the
     * row's tag.
     */
    public class ViewHolder {
        public LinearLayout ll_grab_bg;
        public TextView textView1;
        public TextView tv_user;
        public TextView tv_order_count;
        public TextView tv_order_game_type;
        public TextView tv_order_quyu_type;
        public TextView tv_game_number;
        public TextView tv_game_price;
        public Button btn_get_order;
        public Button btn;
        public Drawable btnBackground;
        public CharSequence btnText;
        public CircleImageView iv_chat_message_head;
    }
}
