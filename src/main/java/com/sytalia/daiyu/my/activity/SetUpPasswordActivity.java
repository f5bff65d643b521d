/*
 * Changes the user's password. A click checks that the old password is filled in and that the two
 * new entries are non-empty and equal. It then posts the old and new passwords, signed with a
 * timestamp and token hash, to UpdatePassWord on a worker thread. The handler closes the progress
 * dialog, shows the server's message, and on "成功" saves the new password through SP.saveMm and
 * closes the screen.
 */
package com.sytalia.daiyu.my.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

import java.util.HashMap;
import java.util.Map;

/**
 * 安全设置--修改密码
 */

public class SetUpPasswordActivity extends Activity implements View.OnClickListener {
    /**
     * Kept for toasts and the progress dialog opened from onClick and the handler.
     */
    private Context context;
    private EditText et_old_password,et_new_password,et_new_password_;
    private Button btn_upPassword;

    /**
     * The only what code shared between the worker thread and the handler.
     */
    private final int UPDATE_PASSWORD = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_activity_set_up_password);
        context = this;
        init();
    }

    private void init(){
        TextView title_tv = (TextView) findViewById(R.id.my_title_text);
        title_tv.setText("修改密码");
        ImageView image_left = (ImageView) findViewById(R.id.image_left);
        image_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_new_password_ = (EditText) findViewById(R.id.et_new_password_);
        btn_upPassword = (Button) findViewById(R.id.btn_upPassword);
        btn_upPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_upPassword:
                // The checks run in order, and the first failure shows its toast and returns
                // before any dialog opens.
                if (et_old_password.getText().toString().length()==0){
                    ToastMessage.show(context,"旧密码不能为空");
                    return;
                }
                // Either new field being empty fails, before the equality check is reached.
                if (et_new_password.getText().toString().length()==0||et_new_password_.getText().toString().length()==0){
                    ToastMessage.show(context,"新密码不能为空");
                    return;
                }
                // Exact string comparison; for example, "abc" and "abc " differ and are rejected.
                if (!et_new_password.getText().toString().equals(et_new_password_.getText().toString())){
                    ToastMessage.show(context,"两次密码输入不一致");
                    return;
                }
                HttpUtil.showProgress(context,"修改密码中...");
                // Either new field could be sent, since they were just checked to be equal; the
                // confirmation field is used.
                updateUserPassword(et_old_password.getText().toString(),et_new_password_.getText().toString());
                break;
        }
    }

    /**
     * 修改用户密码
     * @param password
     * @param newPassword
     */
    private void updateUserPassword(String password,String newPassword){
        // The timestamp is used both as Timestamp and inside the Nonstr hash with key and token,
        // so the two stay consistent.
        final long lTimeCuo = System.currentTimeMillis();
        final Map param = new HashMap<>();
        param.put("ID", SP.getUserId()); // 用户id
        param.put("passWord", password);
        param.put("newPWD", newPassword);
        param.put("Timestamp", "" + lTimeCuo);
        param.put("Nonstr",JsonUtil.MD5(MyApplication.key + lTimeCuo+ SP.getUserToken()));
        new Thread() {
            public void run() {
                // The POST runs off the UI thread; its raw result goes to the handler unparsed.
                String result = JsonUtil.getPostData(MyApplication.IP_USER + "UpdatePassWord", param);
                Message message = new Message();
                message.obj = result;
                message.what = UPDATE_PASSWORD;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Created on the main thread, so finish() and the toasts run on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case UPDATE_PASSWORD:
                    // Closed first, so the dialog goes away even when the reply cannot be parsed.
                    HttpUtil.dismissProgress();
                    String data = (String) msg.obj;
                    Map<String,Object> map = HttpUtil.getMapForJson(data);
                    // A null map returns without feedback beyond the closed dialog.
                    if (map == null) {
                        return;
                    }
                    if(map.get("Message").toString().equals("成功")){
                        ToastMessage.show(context,"修改成功");
                        // The saved value is read from the field when the reply arrives; it
                        // matches the one sent unless the field was edited meanwhile.
                        SP.saveMm(context,et_new_password.getText().toString());
                        finish();
                    }else{
                        ToastMessage.show(context,map.get("Message").toString());
                    }
                    break;
            }
        }
    };
}
