/*
 * Shows a title built from the "type" intent extra and fetches the matching tag data on a worker
 * thread. init picks "GetLOL" or "GetKing" from the type, and queryGetLOL runs
 * JsonUtil.queryGameBiaoqian off the main thread. It then sends the raw reply to handler as
 * YXLM_BIAOQIAN. The handler parses the reply, and on failure it shows the server's Message as a
 * toast.
 */
package com.sytalia.daiyu.my.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;

import java.util.Map;

public class PersonBiaoqianActivity extends Activity {
    private Context context;
    /**
     * Created in the instance initializer while the activity is constructed on the main thread, so
     * it exists before init starts the query.
     */
    private Handler handler;
    private final int YXLM_BIAOQIAN = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_person_biaoqian);
        context = this;
        init();
    }

    private void init() {
        // The caller must pass a "type" extra; equals is called on it directly.
        String type = getIntent().getStringExtra("type");
        TextView textViewTitle = (TextView) findViewById(R.id.my_title_text);
        // Only the exact type "带鱼" gets the "等级" suffix and the GetLOL query; any other type gets
        // "实力" and GetKing.
        if (type.equals("带鱼")) {
            textViewTitle.setText(type + "等级");
            queryGetLOL("GetLOL");
        } else {
            textViewTitle.setText(type + "实力");
            queryGetLOL("GetKing");
        }
        ImageView imageViewLeft = (ImageView) findViewById(R.id.image_left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Runs the blocking query on a new thread and passes the raw text, possibly null, to the main
     * thread through handler.
     */
    private void queryGetLOL(final String biaoqian) {
        new Thread() {
            @Override
            public void run() {
                String strData = JsonUtil.queryGameBiaoqian(biaoqian);
                Message message = new Message();
                message.obj = strData;
                message.what = YXLM_BIAOQIAN;
                handler.sendMessage(message);
            }
        }.start();
    }


    //更新UI的handler
    {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case YXLM_BIAOQIAN:
                        String httpText = (String) msg.obj;
                        Map<String, Object> map = HttpUtil.getMapForJson(httpText);
                        // An unparsable reply does nothing, with no toast.
                        if (map == null)
                            return;
                        // Data is wrapped in square brackets so that a single JSON object parses
                        // as a one-element list.
                        if (map.get("Message").toString().equals("成功")) {
                            //解析Data里面的内容
                            HttpUtil.getListForJson("[" + map.get("Data").toString() + "]");
                        } else {
                            ToastMessage.show(context, map.get("Message").toString());
                        }
                        break;
                }
            }
        };
    }
}
