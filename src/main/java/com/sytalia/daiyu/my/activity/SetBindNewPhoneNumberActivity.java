/*
 * Second step of phone binding: it takes a new number and its SMS code, requests that code, and
 * then either binds a number for the first time or replaces the bound one. The mode comes from the
 * "yzm" intent extra. The literal "yzm" selects first-time binding, which uses code type "5" and
 * BindPhone. Any other value is treated as the old phone's code: type "7" is used, and that value
 * goes to UpdateBindPhone as oldVerification. Each request runs on its own thread and posts its
 * result to the handler under a distinct what code; the handler closes the progress dialog, parses
 * the JSON and acts when Message equals "成功".
 */
package com.sytalia.daiyu.my.activity;

import android.app.Activity;
import android.content.Context;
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
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 手机绑定--第二步 绑定新手机号码
 */
public class SetBindNewPhoneNumberActivity extends Activity implements View.OnClickListener {
    /**
     * Kept so the handler and the timer can show toasts and dialogs without an explicit activity
     * reference.
     */
    private Context context;
    private Button btn_up_phoneNumb_sure,btn_new_yzm;
    private EditText et_new_phone_number,et_new_phone_yzm;
    //倒计时函数
    private TimeCount time;
    //从 SetBindOldPhoneNumberActivity 传入的旧手机验证码，第一次绑定时为 "yzm"
    private String yzm;

    /**
     * The three what codes are the only link between each worker thread and its branch in the
     * handler, so each must stay unique.
     */
    private final int NEW_PHONE_YZM = 1;//获取验证码
    private final int UPDETE_PHONE_NUMBER_SUCCESS = 2;//修改绑定手机
    private final int BIND_NEW_PHONE_NUMBER_SUCCESS = 3;//绑定新手机

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_activity_set_bind_new_phone_number);
        context = this;

        TextView title_tv = (TextView) findViewById(R.id.my_title_text);
        title_tv.setText("手机绑定");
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


        // 60000 ms total with 1000 ms ticks gives about sixty ticks; it is started only after a
        // code request succeeds.
        time = new TimeCount(60000, 1000); // 获取验证码倒计时
        btn_up_phoneNumb_sure  = (Button) findViewById(R.id.btn_up_phoneNumb_sure);
        btn_up_phoneNumb_sure.setOnClickListener(this);
        btn_new_yzm  = (Button) findViewById(R.id.btn_new_yzm);
        btn_new_yzm.setOnClickListener(this);

        et_new_phone_number = (EditText) findViewById(R.id.et_new_phone_number);
        et_new_phone_yzm = (EditText) findViewById(R.id.et_new_phone_yzm);
        // Read once here and reused for every click; it decides the mode in both branches of
        // onClick.
        yzm = getIntent().getStringExtra("yzm");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_new_yzm://获取验证码
                // Checked before showing the progress dialog, so an empty number never opens a
                // dialog that no response would close.
                if (et_new_phone_number.getText().toString().length()==0){
                    ToastMessage.show(context,"新手机不能为空");
                    return;
                }
                HttpUtil.showProgress(context,"获取验证码中...");
                // The same sentinel test is repeated on confirm, so the code type and the submit
                // endpoint always match the mode.
                if (yzm.equals("yzm")){//第一次绑定
                    getShortMessage(et_new_phone_number.getText().toString(),"5");
                }else {//修改绑定
                    getShortMessage(et_new_phone_number.getText().toString(),"7");
                }
                break;
            case R.id.btn_up_phoneNumb_sure://完成
                if (et_new_phone_number.getText().toString().length()==0){
                    ToastMessage.show(context,"新手机不能为空");
                    return;
                }
                // Both fields must be non-empty; the code itself is checked only by the server.
                if (et_new_phone_yzm.getText().toString().length()==0){
                    ToastMessage.show(context,"验证码不能为空");
                    return;
                }
                HttpUtil.showProgress(context,"号码绑定中...");
                if (yzm.equals("yzm")){//第一次绑定
                    bindPhoneNumber(et_new_phone_number.getText().toString(),et_new_phone_yzm.getText().toString());
                }else {//修改绑定
                    updateForPhoneNumber(et_new_phone_number.getText().toString(),yzm,et_new_phone_yzm.getText().toString());
                }
                break;
        }
    }

    /**
     * 第一次绑定手机号
     * @param phone
     * @param verification
     */
    private void bindPhoneNumber(String phone,String verification){
        // One timestamp feeds both the Timestamp field and the Nonstr hash (key + timestamp +
        // token), so both sides can derive the same value from the same number.
        final long lTimeCuo = System.currentTimeMillis();
        final Map param = new HashMap<>();
        param.put("ID", SP.getUserId());
        param.put("Phone",phone);
        param.put("verification",verification);
        param.put("Timestamp", "" + lTimeCuo);
        param.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo+ SP.getUserToken()));
        // Runs off the UI thread; the result reaches the UI only through handler.sendMessage.
        new Thread() {
            public void run() {
                // The raw response is passed on unparsed; all parsing and null handling happen in
                // the handler.
                String result = JsonUtil.getPostData(MyApplication.IP_USER + "BindPhone", param);
                Message message = new Message();
                message.obj = result;
                message.what = BIND_NEW_PHONE_NUMBER_SUCCESS;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 修改绑定手机号
     * @param newPhone
     * @param oldVerification
     * @param newVerification
     */
    private void updateForPhoneNumber(String newPhone,String oldVerification,String newVerification){
        // Same signing scheme as bindPhoneNumber, using its own fresh timestamp.
        final long lTimeCuo = System.currentTimeMillis();
        final Map param = new HashMap<>();
        param.put("ID", SP.getUserId());
        param.put("newPhone",newPhone);
        // This is the code typed on the old-number screen, carried here in the yzm extra.
        param.put("oldVerification",oldVerification);
        param.put("newVerification",newVerification);
        param.put("Timestamp","" + lTimeCuo);
        param.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo+ SP.getUserToken()));
        new Thread() {
            public void run() {
                String result = JsonUtil.getPostData(MyApplication.IP_USER + "UpdateBindPhone", param);
                Message message = new Message();
                message.obj = result;
                message.what = UPDETE_PHONE_NUMBER_SUCCESS;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 获取验证码
     * @param phone
     * @param type  5：绑定手机 6：原手机验证 7：新手机验证
     */
    private void getShortMessage(final String phone,final String type){
        // The timestamp is captured on the calling thread before the worker starts.
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {

            @Override
            public void run() {
                try {
                    // Here the phone is URL-encoded, and Nonstr hashes only key + timestamp, with
                    // no user token, unlike the bind and update calls.
                    String urlName = MyApplication.IP_USER + "GetShortMessage"
                            + "?phone=" + URLEncoder.encode(phone, "utf-8") +"&type="+type+ "&Timestamp=" + lTimeCuo
                            + "&Nonstr=" + JsonUtil.MD5(MyApplication.key + lTimeCuo);

                    URL url = new URL(urlName);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream(),
                                    "utf-8"));

                    // Only the first line of the body is read, so the JSON reply is expected on
                    // one line.
                    String line = reader.readLine();
                    Message message = new Message();
                    message.obj = line;
                    message.what = NEW_PHONE_YZM;
                    handler.sendMessage(message);

                    reader.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure an empty message with a null obj is sent, so the handler
                    // still runs and dismisses the progress dialog.
                    handler.sendEmptyMessage(NEW_PHONE_YZM);
                }
            }
        }.start();
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs on the UI thread and may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case NEW_PHONE_YZM:
                    // Dismissed before parsing, so the dialog closes even when the reply is null
                    // or unparsable.
                    HttpUtil.dismissProgress();
                    String data = (String) msg.obj;
                    Map<String,Object> map = HttpUtil.getMapForJson(data);
                    // A null map returns without any toast; the user sees only the dialog close.
                    if (map == null) {
                        return;
                    }
                    if(map.get("Message").toString().equals("成功")){
                        // The countdown, which locks the button, starts only after the server
                        // confirms that the code was sent.
                        time.start();
                        ToastMessage.show(context,"验证码获取成功！");
                    }else{
                        ToastMessage.show(context,map.get("Message").toString());
                    }
                    break;
                case UPDETE_PHONE_NUMBER_SUCCESS:
                    HttpUtil.dismissProgress();
                    String s = (String) msg.obj;
                    Map<String,Object> map1 = HttpUtil.getMapForJson(s);
                    if (map1 == null) {
                        return;
                    }
                    if(map1.get("Message").toString().equals("成功")){
                        // On success both screens of the change flow close. The change path is
                        // launched from SetBindOldPhoneNumberActivity, which stores itself in
                        // instance during onCreate.
                        finish();
                        SetBindOldPhoneNumberActivity.instance.finish();
                        ToastMessage.show(context,"手机号码修改成功");
                        // The stored number is read from the field when the reply arrives, not
                        // from the value that was sent.
                        SP.SaveQueryPhone(context,et_new_phone_number.getText().toString());
                    }else{
                        ToastMessage.show(context,map1.get("Message").toString());
                    }
                    break;
                case BIND_NEW_PHONE_NUMBER_SUCCESS:
                    HttpUtil.dismissProgress();
                    String s1 = (String) msg.obj;
                    Map<String,Object> map2 = HttpUtil.getMapForJson(s1);
                    if (map2 == null) {
                        return;
                    }
                    if(map2.get("Message").toString().equals("成功")){
                        ToastMessage.show(context,"手机号码绑定成功");
                        // The first-time path closes only this screen, because no old-number
                        // screen was opened.
                        finish();
                    }else{
                        ToastMessage.show(context,map2.get("Message").toString());
                    }
                    break;
            }
        }
    };

    /**
     * An inner class, so the callbacks reach btn_new_yzm directly; they run after time.start().
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btn_new_yzm.setText("获取");
            // Re-enables the button that onTick disabled, so a new code can be requested after the
            // wait.
            btn_new_yzm.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btn_new_yzm.setClickable(false);
            // Integer division truncates; for example, 59400 ms left shows "59s".
            btn_new_yzm.setText(millisUntilFinished / 1000 +"s");
        }
    }
}
