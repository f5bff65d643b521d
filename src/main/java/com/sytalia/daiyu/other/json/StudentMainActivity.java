/*
 * Shows the user's publisher orders in a ListView. onCreate builds a GetPublisherOrder URL for
 * page 1, size 20, signed with a timestamp and an MD5 Nonstr over key, timestamp and user token.
 * It starts a JsonThread that fills the list through JsonAdapter. load offers a second path: an
 * AsyncTask fetches the same kind of URL, parses PublisherID, Task and OrderNumber into NewsBean
 * objects and sets a NewsAdapter on mListView.
 */
package com.sytalia.daiyu.other.json;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.JsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * listView serves the JsonThread path and mListView the AsyncTask path. Both are found by the same
 * view id.
 */
public class StudentMainActivity extends Activity {

    /**
     * Static, so each call to load overwrites the URL shared by all instances.
     */
    private static String jsonURL;
    private ListView mListView;
ListView listView;
   Handler handler;
    JsonAdapter jsonAdapter;
    Context context=this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_activity_main);
        long Timestamp = System.currentTimeMillis();
        StringBuilder sbUrl = new StringBuilder(MyApplication.IP_ORDER + "GetPublisherOrder");
        // Unlike LoadUser, the Nonstr here also includes the user token after the timestamp.
        sbUrl.append("?userID=").append(SP.getUserId()).append("&pageIndex=").append(1).append("&pageSize=").append(20).append("&Timestamp=").append(Timestamp).append("&Nonstr=")
                .append(JsonUtil.MD5(MyApplication.key + Timestamp+SP.getUserToken()));
        listView = (ListView) findViewById(R.id.listview);

        // 使用handler在多线程间进行通信
        handler = new Handler();
        // 创建线程
        JsonThread jsonThread = new JsonThread(context, listView, sbUrl, handler);
        // 启动线程
        jsonThread.start();
    }



    private void load() {
        long Timestamp = System.currentTimeMillis();
        jsonURL = MyApplication.IP_ORDER + "GetPublisherOrder?userID=" + SP.getUserId() + "&pageIndex=" + 1 + "&pageSize=" + 20 + "&Timestamp=" + Timestamp + "&Nonstr="
                + JsonUtil.MD5(MyApplication.key + Timestamp + SP.getUserToken());

        // mListView must be assigned before execute, because onPostExecute uses it.
        mListView = (ListView) findViewById(R.id.listview);
        // 使用AsyncTask处理http请求
        new NewsAsyncTask().execute(jsonURL);
    }

    // 获取数据,首先用io把数据读下来存入string中，再使用json类处理
    private List<NewsBean> getJsonData(String urlStr) {
        // Stays empty on a non-200 status. Any caught exception returns the entries collected up
        // to that point.
        List<NewsBean> newsBeanList = new ArrayList<NewsBean>();
        try {
            URL url = new URL(urlStr);
            // 读取流
            String jsonString = readStream(url.openStream());
            // 使用json处理
            JSONObject jsonObject = new JSONObject(jsonString);
            int statusCode= jsonObject.getInt("StatusCode");
            if (statusCode==200)
            {
                // Data is parsed from its string form, as in JsonThread.
                JSONObject jsonObject1=new JSONObject(jsonObject.getString("Data"));
                JSONArray jsonArray=jsonObject1.getJSONArray("ObjectList");
                for (int i = 0; i < jsonArray.length(); i++) {

                    // getJSONObject throws JSONException for a non-object entry, which ends the
                    // loop and leaves a partial list.
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    String publisherId = jsonObject2.getString("PublisherID");
                    String task = jsonObject2.getString("Task");
                    String orderNumber = jsonObject2.getString("OrderNumber");
                    NewsBean newsBean = new NewsBean(publisherId, task, orderNumber);
                    newsBeanList.add(newsBean);
                }
            }

          } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newsBeanList;
    }

    // 读取流到字符串
    private String readStream(InputStream is) {
        // Lines are appended without breaks. On a read error, whatever text was gathered so far is
        // returned, possibly "".
        String result = "";
        InputStreamReader inputStreamReader = null;
        try {
            // UTF-8 is stated explicitly here, unlike the default charset in JsonThread.
            inputStreamReader = new InputStreamReader(is, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                result += line;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 第一个泛型是url，第二个泛型是更新ui使用参数，当然这里用不到；第三个泛型是json解析后返回的数据类型，bean对象存在List中
    class NewsAsyncTask extends AsyncTask<String, Void, List<NewsBean>> {
        @Override
        protected List<NewsBean> doInBackground(String... strings) {
            // Runs off the main thread, so the blocking network read in getJsonData is allowed
            // here.
            List<NewsBean> newsBeanList = getJsonData(strings[0]);
            return newsBeanList;
        }

        // 这个方法里的是更新适配器的数据源
        @Override
        protected void onPostExecute(List<NewsBean> newsBeans) {
            super.onPostExecute(newsBeans);
            // onPostExecute runs on the UI thread. The list may be empty but is never null, since
            // getJsonData always returns one.
            NewsAdapter newsAdapter = new NewsAdapter(StudentMainActivity.this, newsBeans, mListView);
            mListView.setAdapter(newsAdapter);
        }
    }


}
