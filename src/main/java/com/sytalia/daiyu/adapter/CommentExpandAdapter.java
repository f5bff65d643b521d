/*
 * Binds each comment map in the list to a recycled comment row. The row shows the avatar, name,
 * city, an optional age label and sex-specific images, plus the comment text, which also carries
 * the replied comment when a reply user name is present. A delete icon is shown only on rows whose
 * CommentID equals SP.getUserId(). Tapping that icon passes the row's ID to the listener
 * registered through setOnItemDeleteClickListener5, so that setter must be called before the icon
 * can be tapped. Tapping the avatar opens DaiyuPjActivity2 with the row's CommentID as "pjUserID".
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.my.activity.DaiyuPjActivity2;
import com.sytalia.daiyu.my.activity.SDGridView;
import com.sytalia.daiyu.util.CircleImageView;
import com.sytalia.daiyu.util.CommentExpandableListView;

import java.util.List;
import java.util.Map;

public class CommentExpandAdapter extends BaseAdapter {
    private static final String TAG = "CommentExpandAdapter";
    private Context context;
    private List<Map<String,Object>> data;
    private LayoutInflater layoutInflater;
    /**
     * Stays null until setOnItemDeleteClickListener5 is called, and the delete icon's click
     * handler calls it without a check.
     */
    private onItemDeleteListenerSCPL mOnItemDeleteListener4;
    /**
     * Holder is a field, not a local, so it always points at the row bound last; the click
     * listeners below capture position, not this field.
     */
    ViewHolder viewHolder = null;
    private String strDatass;

    /**
     * The list is stored as given, so changes made to it by the caller show up on the next layout
     * pass after notifyDataSetChanged.
     */
    public CommentExpandAdapter(Context context, List<Map<String,Object>> data) {
        this.context = context;
        this.data = data;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return  data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A null view means no row is available for reuse, so one is inflated and its child
        // lookups are cached in a holder kept as the view's tag; a recycled view just gets its tag
        // back.
        if (view == null){
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the root's layout params are not resolved against
            // the list.
            view = layoutInflater.inflate(R.layout.comment_item_layout, null);
            viewHolder.iv_comment_me = (CircleImageView) view.findViewById(R.id.ivCircleImageView);
            viewHolder.tv_comment_me_user_name = (TextView) view.findViewById(R.id.comm_name);
            viewHolder.tv_comment_me_time = (TextView) view.findViewById(R.id.comm_city);
            viewHolder.tv_comment_me_context = (TextView) view.findViewById(R.id.tv_comment_me_context);
            viewHolder.rl_iv=(ImageView)view.findViewById(R.id.rl_iv);
            viewHolder.rl_sex=(RelativeLayout)view.findViewById(R.id.rl_sex);
            viewHolder.fans_nianlin = (TextView) view.findViewById(R.id.fans_nianlin);
            viewHolder.s_c=(ImageView)view.findViewById(R.id.s_c);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)view.getTag();
        }
        // Age "0" hides the age label, and the else branch sets it back to VISIBLE, since rows
        // are recycled.
        if(data.get(position).get("Age").toString().equals("0")){
            viewHolder.fans_nianlin.setVisibility(View.GONE);
        }else {
            viewHolder.fans_nianlin.setVisibility(View.VISIBLE);
            viewHolder.fans_nianlin.setText(data.get(position).get("Age").toString());
        }
        // Sex "0" selects the first badge background, icon and default avatar background; any
        // other string selects the second set. Both branches set all three, so a recycled row
        // never keeps the previous row's images.
        if(data.get(position).get("Sex").toString().equals("0")){
            viewHolder.rl_sex.setBackgroundResource(R.drawable.ck_selector12);
            viewHolder.rl_iv.setImageResource(R.drawable.nanooo);
            viewHolder.iv_comment_me.setBackgroundResource(R.drawable.nantouxiang);


        }else {
            viewHolder.rl_sex.setBackgroundResource(R.drawable.ck_selector11);
            viewHolder.rl_iv.setImageResource(R.drawable.nvooo);
            viewHolder.iv_comment_me.setBackgroundResource(R.drawable.nvtouxiang);
        }
        // The two ids are compared as strings, so "12" and "012" do not match.
        if(data.get(position).get("CommentID").toString().equals(SP.getUserId())){
            viewHolder.s_c.setVisibility(View.VISIBLE);
        }else {
            viewHolder.s_c.setVisibility(View.GONE);
        }
        // Each field is read with toString on the map value, so a missing key throws
        // NullPointerException.
        final String headImg = data.get(position).get("HeadImg").toString();
        final String replyUserName = data.get(position).get("ReplyUserName").toString();
        // Example: Comment "nice", ReplyUserName "u1" and ReplyComment "thanks" become
        // "nice//@<font color='#e94d4e'>u1</font>:thanks", and Html.fromHtml colors only the name.
        // In this branch any markup in the comment text is parsed too, while the else branch shows
        // the text as is.
        if (replyUserName != null && !replyUserName.equals("")){
            String strName1 = "<font color='#e94d4e'>"+replyUserName+"</font>";
            String strRe = data.get(position).get("Comment").toString()+"//@"+strName1+":"+data.get(position).get("ReplyComment").toString();
            viewHolder.tv_comment_me_context.setText(Html.fromHtml(strRe));
        }else {
            viewHolder.tv_comment_me_context.setText(data.get(position).get("Comment").toString());
        }
// A new listener is attached on every bind, and it captures the final position, so a tap acts on
// whatever item is at that index in data when tapped.
viewHolder.s_c.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        mOnItemDeleteListener4.onDeleteClick3(data.get(position).get("ID").toString());
    }
});

        // The URL is MyApplication.imgHead2 followed by HeadImg, and Glide draws it over the
        // sex-specific background set above.
        Glide.with(context).load(MyApplication.imgHead2+headImg).into(viewHolder.iv_comment_me);
        viewHolder.tv_comment_me_user_name.setText(data.get(position).get("CommentUserName").toString());
        viewHolder.tv_comment_me_time.setText(data.get(position).get("City").toString());
        viewHolder.iv_comment_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DaiyuPjActivity2.class);
                intent.putExtra("pjUserID",data.get(position).get("CommentID").toString());
                context.startActivity(intent);
            }
        });

        return view;
    }



    /**
     * Caches a row's child views so they are looked up once per inflated row rather than on every
     * bind.
     */
    public final class ViewHolder{
        public CircleImageView iv_comment_me;
        public TextView tv_comment_me_user_name;
        /**
         * Filled from the City value, not a time.
         */
        public TextView tv_comment_me_time;
        public TextView tv_comment_me_context;
        public TextView tv_pl;
        public EditText et_pl;
        public SDGridView gv;
        public TextView tv_miao;
        public LinearLayout news_ll;
        public TextView news_zan;
        public CircleImageView  imageView1;
        public RelativeLayout relativeLayout;
        public TextView tv_dz;
        public CommentExpandableListView exlistview;
        ImageView rl_iv;
        TextView fans_nianlin;
        RelativeLayout rl_sex;
        ImageView s_c;

    }

    /**
     * Receives the ID string of the comment whose delete icon was tapped.
     */
    public  interface onItemDeleteListenerSCPL {
        void onDeleteClick3(String i);
    }

    public void setOnItemDeleteClickListener5(onItemDeleteListenerSCPL mOnItemDeleteListener) {
        this.mOnItemDeleteListener4 = mOnItemDeleteListener;
    }

}
