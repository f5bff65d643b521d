/*
 * Runs the last step of profile setup. It reads the nickname, sex, birthday, province and city
 * that earlier steps stored in the "userInfo" preferences, checks them, and posts them to
 * UpdateUser. It then posts one AddInterest request for each ticked game box. Each request runs on
 * its own background thread, which writes the shared strData field and signals the handler with a
 * message code, so every reply is parsed on the handler's thread. Code 2 (the UpdateUser reply)
 * starts the AddInterest calls. Code 1 (an AddInterest reply) opens MainActivity, and the stage
 * counter limits that to the first successful reply.
 */
package com.sytalia.daiyu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.sytalia.daiyu.MainActivity;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.my.activity.BootActivity;
import com.sytalia.daiyu.tool.ToastMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoveGameFragment extends Fragment {
    /**
     * Holds the five game check boxes in layout order; the handler scans this list after
     * UpdateUser succeeds.
     */
    private List<CheckBox> lists = new ArrayList<>();
    /**
     * Scratch buffer of game IDs: each ticked box clears it and puts in its own single ID before
     * sending, so after the scan it is empty only when no box was ticked.
     */
    private List<String> listID = new ArrayList<>();
    private String Name, Sex, city;
    /**
     * Sent to UpdateUser; loadDatas reads this field, not its Sex argument.
     */
    private int sexFlag;
    private SharedPreferences mSharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lovegame_view, container, false);
        // NameFragment writes the "Name" key into this same preferences file.
        mSharedPreferences = getActivity().getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        init(view);
        return view;
    }

    private void init(View view) {
        CheckBox checkwzry = (CheckBox) view.findViewById(R.id.checkwzry);
        CheckBox checkyxlm = (CheckBox) view.findViewById(R.id.checkyxlm);
        CheckBox checkjdqs = (CheckBox) view.findViewById(R.id.checkjdqs);
        CheckBox checkcjzc = (CheckBox) view.findViewById(R.id.checkcjzc);
        CheckBox checkqjcj = (CheckBox) view.findViewById(R.id.checkqjcj);
        Button btn_qr = (Button) view.findViewById(R.id.btn_qr);

        lists.add(checkwzry);
        lists.add(checkyxlm);
        lists.add(checkjdqs);
        lists.add(checkcjzc);
        lists.add(checkqjcj);
        //确认
        btn_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and Sex are kept in fields because the handler saves them again once the
                // reply arrives.
                Name = mSharedPreferences.getString("Name", "");
                Sex = mSharedPreferences.getString("Sex", "");
                String birthday = mSharedPreferences.getString("Birthday", "");
                String privince = mSharedPreferences.getString("privince", "");
                String city = mSharedPreferences.getString("city", "");
                // Each required value stops the submission with its own toast; province is not
                // required, only passed on.
                if (Name == null || Name.equals("")) {
                    ToastMessage.show(getActivity(), "请先输入昵称！");
                    return;
                }
                if (Sex == null || Sex.equals("")) {
                    ToastMessage.show(getActivity(), "请先选择性别！");
                    return;
                }
                if (birthday == null || birthday.equals("")) {
                    ToastMessage.show(getActivity(), "请先选择出生年月！");
                    return;
                }
                if (city == null || city.equals("")) {
                    ToastMessage.show(getActivity(), "请先选择地址！");
                    return;
                }
                if (privince != null && city != null) {
                    SP.saveUserProCity(privince, city);
                }
                // Only the exact text "男" gives 0; any other non-empty value, for example "女",
                // gives 1.
                if (Sex.equals("男")) {
                    sexFlag = 0;
                } else {
                    sexFlag = 1;
                }
                // The progress dialog is closed by the handler, either on an UpdateUser failure,
                // when no game is sent, or on the first AddInterest reply.
                HttpUtil.showProgress(getActivity(), "设置中。。。");
                loadDatas(Name, sexFlag + "", birthday, privince, city);
            }
        });
    }

    private final int LOAD_POST_DATA_SUCCESS = 1;
    private final int LOAD_POST_DATA_SUCCESS2 = 2;
    /**
     * Latest raw response body. Whichever background thread finishes last writes it, and
     * handleMessage reads it, so replies that overlap in time share this one field.
     */
    private String strData;
    /**
     * Starts at 1: the first successful AddInterest reply raises it to 2 and navigates, and each
     * later success raises it past 2 and returns early.
     */
    private int stage = 1;
    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so toasts and
     * navigation run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_POST_DATA_SUCCESS:
                    // The progress dialog closes on every AddInterest reply, successful or not.
                    HttpUtil.dismissProgress();
                    Map dataMap = HttpUtil.getMapForJson(strData);
                    String Message = dataMap.get("Message").toString();
                    if (Message.equals("成功")) {
                        SP.saveUserName(Name);
                        SP.saveUserNames("1");
                        stage++;
                        if(stage > 2) {
                            return;
                        }
                        // The fragment may already be detached when the reply arrives, and then
                        // there is no activity to toast or navigate from.
                        if (getActivity() == null) {
                            return;
                        }
                        ToastMessage.show(getActivity(), "成功");
                        Intent intent = new Intent(getActivity(),
                                MainActivity.class);
                        startActivity(intent);
                        ((BootActivity)getActivity()).finish();
                    } else {
                        ToastMessage.show(getActivity(), dataMap.get("Message").toString());
                    }
                    break;
                case LOAD_POST_DATA_SUCCESS2:
                    Map dataMaps = HttpUtil.getMapForJson(strData);
                    // A null map means the body could not be parsed into a map.
                    if (dataMaps == null) {
                        ToastMessage.show(getActivity(), "设置失败");
                        HttpUtil.dismissProgress();
                        break;
                    }
                    String Messages = dataMaps.get("Message").toString();
                    if (Messages.equals("成功")) {
                        SP.saveUserName(Name);
                        // Saves the sex text itself, not the 0/1 flag sent to the server.
                        SP.saveUserSex(Sex);
                        SP.saveUserNames("1");
                        listID.clear();
                        // For example, ticking 王者荣耀 and 绝地求生 sends two AddInterest requests, with
                        // GameID "2" and then "3", each on its own thread.
                        for(CheckBox checkBox : lists) {
                            if (checkBox.isChecked()) {
                                if(checkBox.getText().toString().equals("王者荣耀")) {
                                    listID.clear();
                                    listID.add("2");
                                    loadData(listID);
                                }else if(checkBox.getText().toString().equals("英雄联盟")) {
                                    listID.clear();
                                    listID.add("1");
                                    loadData(listID);
                                }else if(checkBox.getText().toString().equals("绝地求生")) {
                                    listID.clear();
                                    listID.add("3");
                                    loadData(listID);
                                }else if(checkBox.getText().toString().equals("刺激战场")) {
                                    listID.clear();
                                    listID.add("4");
                                    loadData(listID);
                                }else if(checkBox.getText().toString().equals("全军出击")) {
                                    listID.clear();
                                    listID.add("5");
                                    loadData(listID);
                                }
                            }
                        }
                        // With nothing ticked no AddInterest reply will come, so this branch
                        // closes the dialog and navigates itself.
                        if (listID.isEmpty()) {
                            HttpUtil.dismissProgress();
                            if (getActivity() == null) {
                                return;
                            }
                            ToastMessage.show(getActivity(), "成功");
                            startActivity(new Intent(getActivity(), MainActivity.class));
                            getActivity().finish();
                        }

                    } else {
                        // Appends the server's Message text so the toast shows why setup failed.
                        ToastMessage.show(getActivity(), "设置失败 (" + dataMaps.get("Message").toString() + ")");
                        HttpUtil.dismissProgress();
                    }
                    break;
            }
        }
    };

    /**
     * Builds the UpdateUser form map from the profile values, the user ID and a timestamp
     * signature, then posts it off the main thread; the reply arrives in the handler as code 2.
     */
    private void loadDatas(String Name, String Sex, String Birthday,
                           String privince, String city) {
        //获取当前时间戳
        long Timestamp = System.currentTimeMillis();
        Map map = new HashMap();
        map.put("ID", SP.getUserId());
        map.put("UserName", Name);
        map.put("Sex", sexFlag + "");
        map.put("Birthday", Birthday + "");
        map.put("City", city);
        map.put("Province", privince);
        map.put("Timestamp", Timestamp + "");
        // The same millisecond Timestamp goes into both the Timestamp field and this MD5 of key,
        // timestamp and token.
        map.put("Nonstr",
                JsonUtil.MD5(MyApplication.key + Timestamp + SP.getUserToken()));
        new Thread() {
            public void run() {
                // getPostData runs here because network calls cannot run on the main thread; the
                // result goes to strData before the message is sent.
                strData = JsonUtil.getPostData(MyApplication.IP_USER
                        + "UpdateUser", map);
                handler.sendEmptyMessage(LOAD_POST_DATA_SUCCESS2);
            }
        }.start();

    }

    private void loadData(List<String> listID) {
        //获取当前时间戳
        long Timestamp = System.currentTimeMillis();
        Map map = new HashMap();
        map.put("UserID", SP.getUserId());
        // Strips the brackets from List.toString: ["2"] gives "[2]" and then "2"; a two-item list
        // would give "1, 3".
        map.put("GameID", listID.toString().substring(1, listID.toString().length() - 1));
        map.put("Timestamp", Timestamp + "");
        map.put("Nonstr",
                JsonUtil.MD5(MyApplication.key + Timestamp + SP.getUserToken()));
        new Thread() {
            public void run() {
                strData = JsonUtil.getPostData(MyApplication.IP_USER
                        + "AddInterest", map);
                // Code 1 sends the reply to the branch that updates stage and opens MainActivity.
                handler.sendEmptyMessage(LOAD_POST_DATA_SUCCESS);
            }
        }.start();
    }

}
