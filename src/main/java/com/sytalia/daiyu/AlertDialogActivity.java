/*
 * Shows a dialog that cannot be cancelled, offering to wait or to change the order whose id comes
 * from the "ID" intent extra. Waiting dismisses the dialog and closes the activity. Changing posts
 * that id with signed publisher credentials to the PrivateToPublicOrder endpoint on a background
 * thread. The worker stores the raw reply in strData and then sends message 12, and the
 * main-thread handler parses it and closes the dialog and the activity.
 */
package com.sytalia.daiyu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class AlertDialogActivity extends Activity {
    private Dialog dialog;
    /**
     * Raw response body, written by the network thread before message 12 is sent and read by the
     * handler after it arrives.
     */
    private String strData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_alertdialog);
        String id = getIntent().getStringExtra("ID");
        this.Change(this,id);
    }
    /**
     * Builds and shows the dialog. Because setCancelable(false) blocks the back key, one of the
     * two buttons is the only way to leave it.
     */
    public void Change(Context context,final String id){

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_change_order);
        Button btnwait = (Button) dialog.findViewById(R.id.btn_wait);
        Button btnchenge = (Button) dialog.findViewById(R.id.btn_change);

        btnwait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        btnchenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    loadOrderMessage(id);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void loadOrderMessage(String id) {
        // The same millisecond value is sent as Timestamp and hashed into Nonstr, so the two
        // fields always agree.
        final long lTimeCuo = System.currentTimeMillis();
        final String id_order = id;

        Thread thread = new Thread() {

            @Override
            public void run() {
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("PublisherID", SP.getUserId());
                    map.put("ID", id_order);
                    map.put("Timestamp", "" + lTimeCuo);
                    String nonstr = JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken());
                    map.put("Nonstr", nonstr);
                    // The nested thread does the blocking POST. It assigns strData before sending
                    // message 12, so the handler never reads it early.
                    Thread moudleThread = new Thread() {
                        @Override
                        public void run() {
                            String url = MyApplication.IP_ORDER + "PrivateToPublicOrder";
                            strData = JsonUtil.getPostData(url, map);
                            mHandler.sendEmptyMessage(12);
                        }
                    };
                    moudleThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        };
        thread.start();
    }

    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 12:
                    HttpUtil.dismissProgress();
                    Map<String,Object> map = HttpUtil.getMapForJson(strData);
                    // If the reply cannot be parsed into a map, the handler returns and the dialog
                    // stays open. Otherwise both branches dismiss the dialog and finish, whatever
                    // Message says.
                    if(map == null)
                    return;
                    if(map != null){
                        if (map.get("Message").toString().equals("成功")) {
                            dialog.dismiss();
                            finish();

                        }else{
                            dialog.dismiss();
                            finish();

                        }
                    }
                    break;
            }
        }
    };
}
