/*
 * Binds a list of Student rows to json_item views. getView recycles the row view, writes name and
 * age, and clears the head views. For a positive numeric url it starts a LoadUser thread, whose
 * results reach this row through a Handler on the given handler's looper. A per-bind token stored
 * in the image view's tag lets each such Handler drop results once the view has been bound to
 * another row.
 */
package com.sytalia.daiyu.other.json;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;

import java.util.List;

/**
 * Shows each Student (name = Task, age = order ID, url = RecipientID); the recipient's head image
 * is loaded by LoadUser and posted back through handler.
 */
public class JsonAdapter extends BaseAdapter {
    private Context context;
    private Handler handler;
    private List<Student> students;

    public JsonAdapter(Context context, Handler handler, List<Student> students) {
        this.context = context;
        this.handler = handler;
        this.students = students;
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.json_item, null);
        }
        Student student = students.get(position);
        ((TextView) convertView.findViewById(R.id.tv_json_title)).setText(student.name);
        ((TextView) convertView.findViewById(R.id.tv_json_number)).setText(String.valueOf(student.age));
        TextView tvHead = (TextView) convertView.findViewById(R.id.tv_json_head);
        final ImageView ivHead = (ImageView) convertView.findViewById(R.id.iv_json_head);
        // Cleared first so a recycled row never keeps the previous row's head text or picture.
        tvHead.setText("");
        ivHead.setImageBitmap(null);
        // A new token is made on every bind and the tag always holds the newest one, so older
        // loads fail the identity check below.
        final Object token = new Object();
        ivHead.setTag(R.id.iv_json_head, token);
        // RecipientID is "" or "0" while nobody has taken the order.
        if (student.url != null && student.url.matches("[1-9][0-9]*")) {
            // This Handler uses the given handler's looper, so LoadUser's messages are handled on
            // that thread.
            new LoadUser(MyApplication.imgHead2, Integer.parseInt(student.url), new Handler(handler.getLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    if (ivHead.getTag(R.id.iv_json_head) == token) {
                        super.dispatchMessage(msg);
                    }
                }
            }, tvHead, ivHead).start();
        }
        return convertView;
    }
}
