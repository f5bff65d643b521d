/*
 * First step of changing a bound phone: it shows the stored number, requests an SMS code for it
 * with type "6", and passes the typed code to SetBindNewPhoneNumberActivity. The code is not
 * checked on this screen; the next screen sends it to the server as oldVerification. The activity
 * publishes itself in the static instance field, so the next screen can finish it after a
 * successful change. The code request runs on a worker thread and reports through the handler,
 * which starts the resend countdown on success.
 */
package com.sytalia.daiyu.my.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import java.util.Map;

/**
 * 手机绑定-- 修改绑定手机第一步 验证旧手机号
 */
public class SetBindOldPhoneNumberActivity extends Activity implements View.OnClickListener {
    private Context context;
    private Button btn_up_phoneNumb_sure,btn_old_yzm;
    private EditText et_old_phone_yzm;
    /**
     * Assigned in onCreate; SetBindNewPhoneNumberActivity calls finish() on it when the change
     * succeeds.
     */
    public static Activity instance;
    private TextView tv_set_j_phoneNumber;
    //倒计时函数
    private TimeCount time;

    /**
     * The only what code this handler uses, for both success and failure.
     */
    private final int OLD_PHONE_YZM = 0;//获取验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_activity_set_bind_old_phone_number);
        context = this;
        // Set before any user action, so the next screen can reach this activity once it is
        // started from here.
        instance = this;
        TextView title_tv = (TextView) findViewById(R.id.my_title_text);
        title_tv.setText("手机修改");
        ImageView image_left = (ImageView) findViewById(R.id.image_left);
        image_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        init();
    }

    private void init(){
        // 60 seconds with 1-second ticks; started only after a successful code request.
        time = new TimeCount(60000, 1000); // 获取验证码倒计时
        btn_up_phoneNumb_sure  = (Button) findViewById(R.id.btn_up_phoneNumb_sure);
        btn_up_phoneNumb_sure.setOnClickListener(this);
        btn_old_yzm  = (Button) findViewById(R.id.btn_old_yzm);
        btn_old_yzm.setOnClickListener(this);

        et_old_phone_yzm  = (EditText) findViewById(R.id.et_old_phone_yzm);
        tv_set_j_phoneNumber = (TextView) findViewById(R.id.tv_set_j_phoneNumber);
        // The number comes from SP; the screen has no field for editing it.
        tv_set_j_phoneNumber.setText("旧手机号：" + SP.getUserPhone());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_old_yzm://获取验证码
                HttpUtil.showProgress(context,"获取验证码中...");
                // No empty-number check here, because the number comes from stored data and not
                // from user input.
                getShortMessage(SP.getUserPhone(),"6");
                break;
            case R.id.btn_up_phoneNumb_sure:
                // Only emptiness is checked; a non-empty code moves on to the next step without
                // any server call.
                if (et_old_phone_yzm.getText().toString().length()==0){
                    ToastMessage.show(context,"验证码不能为空");
                    return;
                }
                Intent intent = new Intent(context,SetBindNewPhoneNumberActivity.class);
                // This value is never the literal "yzm" unless the user types it, so the next
                // screen normally takes its change path.
                intent.putExtra("yzm",et_old_phone_yzm.getText().toString());
                startActivity(intent);
                break;
        }
    }


    /**
     * 获取验证码
     * @param phone
     * @param type  ：5：绑定手机 6：原手机验证 7：新手机验证
     */
    private void getShortMessage(final String phone,final String type){
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {

            @Override
            public void run() {
                try {
                    // The stored number is appended without URL encoding, and Nonstr hashes key +
                    // timestamp only.
                    String urlName = MyApplication.IP_USER + "GetShortMessage"
                            + "?phone=" + phone +"&type="+type+ "&Timestamp=" + lTimeCuo
                            + "&Nonstr=" + JsonUtil.MD5(MyApplication.key + lTimeCuo);

                    URL url = new URL(urlName);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream(),
                                    "utf-8"));

                    // Only the first line of the body is read as the JSON reply.
                    String line = reader.readLine();
                    Message message = new Message();
                    message.obj = line;
                    message.what = OLD_PHONE_YZM;
                    handler.sendMessage(message);

                    reader.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed request still posts OLD_PHONE_YZM with a null obj, so the progress
                    // dialog is dismissed.
                    handler.sendEmptyMessage(OLD_PHONE_YZM);
                }
            }
        }.start();
    }

    /**
     * Bound to the main looper, so the view changes and the timer start here happen on the UI
     * thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case OLD_PHONE_YZM:
                    HttpUtil.dismissProgress();
                    String data = (String) msg.obj;
                    Map<String,Object> map = HttpUtil.getMapForJson(data);
                    // A null map ends handling silently after the dialog has closed.
                    if (map == null) {
                        return;
                    }
                    if(map.get("Message").toString().equals("成功")){
                        // Locks the request button for the countdown only when the server reports
                        // success.
                        time.start();
                        ToastMessage.show(context,"验证码获取成功！");
                    }else{
                        ToastMessage.show(context,map.get("Message").toString());
                    }
                    break;
            }
        }
    };

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btn_old_yzm.setText("获取");
            // Makes the button clickable again once the countdown ends.
            btn_old_yzm.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btn_old_yzm.setClickable(false);
            // Shows whole seconds left, truncated; for example, 30999 ms shows "30s".
            btn_old_yzm.setText(millisUntilFinished / 1000 +"s");
        }
    }
}
