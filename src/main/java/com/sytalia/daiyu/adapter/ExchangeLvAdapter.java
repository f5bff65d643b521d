/*
 * Binds each task map to a row with a title, a description, a "<FishMeal>鱼粉" label and an image
 * loaded from MyApplication.imgActivity plus the Img value. Tapping the label calls the listener
 * set with setOnItemDeleteClickListener1, passing the tapped view and the row's ID, so that setter
 * must run first. Rows are inflated through the Activity's own inflater, so the context must be an
 * Activity.
 */
package com.sytalia.daiyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.util.CircleImageView;

import java.util.List;
import java.util.Map;

public class ExchangeLvAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> list;
    /**
     * Null until setOnItemDeleteClickListener1 is called, and the label's click handler calls it
     * unchecked.
     */
    private onItemDeleteListenerex mOnItemDeleteListener1;
    private String strData;

    public ExchangeLvAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A field reassigned on every bind, so after getView it refers to the holder of the row bound
     * last.
     */
    private ViewHolder viewHolder = null;

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        if (view == null) {
            viewHolder = new ViewHolder();
            // The cast throws ClassCastException for a non-Activity context. Passing parent with
            // attachToRoot false resolves the root's layout params against the list without adding
            // the row to it.
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.tasklv_view, parent, false);
            viewHolder.task_yf = (TextView) view.findViewById(R.id.task_yf);
            viewHolder.task_wc = (TextView) view.findViewById(R.id.task_wc);
            viewHolder.tasklv_name = (TextView) view.findViewById(R.id.tasklv_name);
            viewHolder.ivCircleImageView = (CircleImageView) view.findViewById(R.id.ivCircleImageView);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();

        }
        viewHolder.tasklv_name.setText(list.get(position).get("Title").toString());
        viewHolder.task_yf.setText(list.get(position).get("Desc").toString());
        // Example: FishMeal 20 is shown as "20鱼粉".
        viewHolder.task_wc.setText(list.get(position).get("FishMeal").toString() + "鱼粉");
        String img = list.get(position).get("Img").toString();
        Glide.with(context).load(MyApplication.imgActivity + img)
                .into(viewHolder.ivCircleImageView);
        // Each bind attaches a new listener that captures this position, and a tap reads the ID
        // from list at that moment.
        viewHolder.task_wc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemDeleteListener1.onDeleteClick(view, list.get(position).get("ID").toString());
            }
        });
        return view;
    }

    class ViewHolder {
        TextView task_yf;
        TextView task_wc;
        TextView tasklv_name;
        CircleImageView ivCircleImageView;
    }

    /**
     * Receives the tapped label view and the ID string of its row.
     */
    public interface onItemDeleteListenerex {
        void onDeleteClick(View view, String i);
    }

    public void setOnItemDeleteClickListener1(onItemDeleteListenerex mOnItemDeleteListener) {
        this.mOnItemDeleteListener1 = mOnItemDeleteListener;
    }
}
