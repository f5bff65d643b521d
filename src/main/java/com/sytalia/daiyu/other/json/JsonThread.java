/*
 * Fetches a JSON reply with an HTTP GET on a background thread and turns each ObjectList entry
 * into a Student. It then posts a Runnable through the supplied Handler, so the JsonAdapter is
 * built and attached to the ListView on that handler's thread. The students field is written in
 * run before the post, and the posted Runnable reads it.
 */
package com.sytalia.daiyu.other.json;

import android.content.Context;
import android.os.Handler;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonThread extends Thread {
    ListView listView;
    StringBuilder tempurl;
    Context context;
    List<Student> students;
    Handler handler;
    JsonAdapter jsonAdapter;
    /**
     * Only stores references and does no work. The URL builder is kept as is and only read when
     * run starts, so edits made to it before start() are picked up.
     */
    public JsonThread(Context context,ListView listView,StringBuilder tempurl,Handler handler ) {
        this.context=context;
        this.listView=listView;
        this.tempurl = tempurl;
        this.handler=handler;

    }
    //此方法是json解析
    private List<Student> getStudents(String jsonString) {
        // Never returns null. On a non-200 status the list is empty, and on a JSONException it
        // holds whatever entries were added before the failure.
        List<Student> students = new ArrayList<Student>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // If StatusCode is missing, getInt throws JSONException, and the catch below returns
            // an empty list.
            int statusCode=jsonObject.getInt("StatusCode");
            if (statusCode==200)
            {
                // Data is fetched as a string and parsed again. This handles Data sent as a
                // JSON-encoded string, and org.json also stringifies a nested object here.
                JSONObject jsonObject1=new JSONObject(jsonObject.getString("Data"));
                JSONArray jsonArray=jsonObject1.getJSONArray("ObjectList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Student student = new Student();
                    // The cast expects every ObjectList entry to be a JSON object.
                    JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
                    // Fields are mapped by position, not by meaning: Task goes to name, ID to age
                    // and RecipientID to url.
                    student.name = jsonObject2.getString("Task");
                    System.out.println(student.name);
                    student.age = jsonObject2.getInt("ID");
                    System.out.println(student.age);
                    student.url = jsonObject2.getString("RecipientID");
                    System.out.println(student.url);
                    students.add(student);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return students;
    }

    //线程入口：请求数据、解析后交给列表显示
    @Override
    public void run() {
        URL url = null;
        HttpURLConnection connection = null;
        StringBuffer sb = new StringBuffer();
        try {
            // The builder is turned into text here, at the moment the request is made.
            url = new URL(tempurl.toString());
            connection = (HttpURLConnection) url.openConnection();
            // 设置连接方式为GET
            connection.setRequestMethod("GET");
            // 设置读取超时为5秒
            connection.setReadTimeout(5000);
            // Connection failures and error statuses throw IOException here, so nothing is posted
            // and the list keeps its previous adapter.
            InputStream inputStream = connection.getInputStream();
            // 需要转换为字符流进行网络读取
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String temp = null;
            // readLine drops the line breaks, so a multi-line reply is joined into one string.
            // That is harmless for JSON.
            while ((temp = bufferedReader.readLine()) != null) {
                // 叠加读取的内容
                sb.append(temp);
            }
            System.out.println(sb);
            //得到json，赋值给students，用于适配器传值
            students=getStudents(sb.toString());
            // 关闭流
            inputStream.close();
            bufferedReader.close();

            // 操作主界面的控件，必须放到hanler里
            handler.post(new Runnable() {
                @Override
                public void run() {
                    jsonAdapter = new JsonAdapter(context,handler,students);
                    listView.setAdapter(jsonAdapter);
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // No Runnable target was passed to Thread, so super.run() does nothing.
        super.run();
    }
}
