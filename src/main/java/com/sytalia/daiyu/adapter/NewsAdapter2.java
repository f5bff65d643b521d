/*
 * Binds a list of feed posts, each a map of string-keyed server fields, to recycled rows of the
 * news_view2 layout, and passes row actions back to the hosting screen through listener
 * interfaces. getView caches each row's views in a ViewHolder, then on each call resets
 * visibility, colours, text and click listeners from the map at that position, so a recycled view
 * shows the new post. Taps on a topic tag, the post text, the comment count or a grid cell open
 * another activity directly. Like, delete, report, send-comment, avatar, voice and follow taps go
 * to whichever listener the host installed through the numbered setters. A separate popup path
 * posts a reply comment on a background thread and reports the server response through a Handler
 * via the shared strDatao field.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.HotTopicActivity;
import com.sytalia.daiyu.MyPlayVideo;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.model.GameLevel;
import com.sytalia.daiyu.my.activity.DynamicDetailsActivity;
import com.sytalia.daiyu.order.activity.DaiyuDialogActivity6;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.my.activity.SDGridView;
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.CircleImageView;
import com.sytalia.daiyu.util.CommentExpandableListView;
import com.sytalia.daiyu.util.GifDecoder;
import com.sytalia.daiyu.util.MyLinkedMovementMethod;
import com.sytalia.daiyu.util.TimeUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示基本新鲜事界面adapter
 */
public class NewsAdapter2 extends BaseAdapter {
    // 填充数据的list
    private List<Map<String, Object>> listData;
    // 上下文
    private Context context;
    String strBtn = "";
    List<String> parentList = null;
    private List<String> list = new ArrayList<String>();
    public int i = 0;
    public int p = 0;
    /**
     * Position of the row whose comment box was last touched, or -1 before any touch; getView uses
     * it to give focus back to that row's EditText when it is rebound, whatever recycled view it
     * lands in.
     */
    private int editTextHasFocusPosition = -1;
    private GameLevel gameLevel = new GameLevel();
    private EditText currentHasFocusEditText = null;
    /**
     * Shared across calls and overwritten by every getView call, so click listeners must not read
     * it later; getView copies it into a local final for that reason.
     */
    ViewHolder viewHolder = null;
    private ImageView imageView1;
    // 用来导入布局
    private LayoutInflater layoutInflater;
    /**
     * Host callbacks, each null until its setter is called; the click handlers in getView call
     * them without a null check, so the host must install each one whose control can be tapped.
     */
    private onItemDeleteListenerJB mOnItemDeleteListener5;
    private onItemDeleteListenerSC mOnItemDeleteListener4;
    private onItemDeleteListeners mOnItemDeleteListener2;
    private onItemDeleteListenerPl mOnItemDeleteListener6;
    private onItemDeleteListenerTX mOnItemDeleteListener7;
    private onItemDeleteListenerYY mOnItemDeleteListener8;
    private onItemDeleteListenerGZ mOnItemDeleteListener10;
    /**
     * Response body of the last reply post, written on a worker thread and read by mHandler when
     * message 55 arrives.
     */
    private String strDatao;
    /**
     * Width value of the most recently bound voice post; overwritten by each such row.
     */
    private String width;
    // 构造器
    public NewsAdapter2(Context context, List<Map<String, Object>> data) {

        this.context = context;
        this.listData = data;
        // The inflater is created once here and reused for each new row in getView.
        layoutInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // A null list counts as empty so the list shows no rows; getItem and getView do not repeat
        // this check.
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the ID, so IDs shift when items are inserted or removed.
        return position;
    }

    /**
     * Each map value read during binding is turned into text with toString(), so every key read
     * here must be present and non-null or the call throws.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 获得ViewHolder对象
        if (convertView == null) {
            i = position;
            viewHolder = new ViewHolder();
            // 导入布局并赋值给convertview
            convertView = layoutInflater.inflate(R.layout.news_view2,
                    null);
            viewHolder.iv_comment_me = (CircleImageView) convertView
                    .findViewById(R.id.iv_comment_me);
            viewHolder.relativeLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_ss);
            viewHolder.tv_miao = (TextView) convertView
                    .findViewById(R.id.comm_time);
            viewHolder.tv_gz = (TextView) convertView
                    .findViewById(R.id.tv_gz);
            imageView1 = (ImageView) convertView
                    .findViewById(R.id.imageView1);
            viewHolder.gv = (SDGridView) convertView.findViewById(R.id.gv);

            viewHolder.exlistview = (CommentExpandableListView) convertView
                    .findViewById(R.id.exlistview);

            // A transparent selector stops the grid from drawing its default highlight over a
            // tapped image.
            viewHolder.gv.setSelector(new ColorDrawable(0));
            viewHolder.d_z = (Button) convertView.findViewById(R.id.d_z);
            viewHolder.j_b = (Button) convertView.findViewById(R.id.j_b);
            viewHolder.p_l = (Button) convertView.findViewById(R.id.p_l);

            viewHolder.tv_comment_me_user_name = (TextView) convertView
                    .findViewById(R.id.tv_comment_me_user_name);
            viewHolder.tv_comment_me_time = (TextView) convertView
                    .findViewById(R.id.tv_comment_me_time);
            viewHolder.tv_comment_me_city = (TextView) convertView
                    .findViewById(R.id.tv_comment_me_city);
            viewHolder.tv_comment_me_context = (TextView) convertView
                    .findViewById(R.id.tv_comment_me_context);
            viewHolder.tv_comment_me_top = (TextView) convertView
                    .findViewById(R.id.tv_comment_me_top);
            viewHolder.news_zan = (TextView) convertView
                    .findViewById(R.id.news_zan);
            viewHolder.del = (Button) convertView.findViewById(R.id.del);
            viewHolder.news_ll = (LinearLayout) convertView
                    .findViewById(R.id.news_ll);
            viewHolder.ll_sc = (LinearLayout) convertView
                    .findViewById(R.id.ll_sc);
            viewHolder.iv_a = (ImageView) convertView.findViewById(R.id.iv_a);
            viewHolder.iv_gz = (ImageView) convertView
                    .findViewById(R.id.iv_gz);
            viewHolder.iv_b = (TextView) convertView.findViewById(R.id.iv_b);
            viewHolder.iv_c = (ImageView) convertView.findViewById(R.id.iv_c);

            viewHolder.fc_iv = (ImageView) convertView.findViewById(R.id.fc_iv);
            viewHolder.et_pl = (EditText) convertView.findViewById(R.id.et_pl);
            viewHolder.tv_dz = (TextView) convertView.findViewById(R.id.tv_dz);
            viewHolder.tv_pl = (TextView) convertView.findViewById(R.id.tv_pl);
            viewHolder.jb_ll = (LinearLayout) convertView
                    .findViewById(R.id.jb_ll);
            viewHolder.rl_gz = (RelativeLayout) convertView
                    .findViewById(R.id.rl_gz);
            viewHolder.tv_dian = (TextView) convertView
                    .findViewById(R.id.tv_dian);
            viewHolder.rl_iv = (ImageView) convertView.findViewById(R.id.rl_iv);
            viewHolder.rl_sex = (RelativeLayout) convertView
                    .findViewById(R.id.rl_sex);

            // The holder rides on the view's tag so a recycled view skips the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            // 将已保存的值取出
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Follow arrives as a string, so only the exact text "false" shows the unfollowed icon and
        // grey label; any other value shows as followed.
        String follow = listData.get(position).get("Follow").toString();
        // The follow area starts hidden; the own-post check further down sets it to INVISIBLE or
        // GONE.
        viewHolder.rl_gz.setVisibility(View.GONE);
        if (follow.equals("false")) {
            viewHolder.iv_gz.setBackgroundResource(R.drawable.guan_zhu);
            viewHolder.tv_gz.setText("关注");
            viewHolder.tv_gz.setTextColor(Color.parseColor("#999999"));

        } else {
            viewHolder.iv_gz.setBackgroundResource(R.drawable.yi_guanzhu);
            viewHolder.tv_gz.setText("已关注");
            viewHolder.tv_gz.setTextColor(Color.parseColor("#e94d4e"));
        }
        // A Voice value containing "mp3" turns the row into a voice post: the voice bar appears
        // with Width as its length, e.g. Width "12" shows 12", and the image grid is hidden.
        // Otherwise the bar is hidden and the grid shown.
        if (listData.get(position).get("Voice").toString().contains("mp3")) {
            viewHolder.relativeLayout.setVisibility(View.VISIBLE);
            viewHolder.tv_miao.setText(listData.get(position).get("Width")
                    .toString() + "\"");
            width = listData.get(position).get("Width").toString();
            viewHolder.gv.setVisibility(View.GONE);
        } else {
            viewHolder.relativeLayout.setVisibility(View.GONE);
            viewHolder.gv.setVisibility(View.VISIBLE);
        }

        // Both branches set the name text, name colour and badge visibility, so a recycled row
        // does not keep the other branch's look.
        if (listData.get(position).get("UserID").toString().equals("27030")) {
            // 特定用户显示官方标识

            viewHolder.iv_c.setVisibility(View.VISIBLE);
            viewHolder.iv_c.setBackgroundResource(R.drawable.guangfan);
            viewHolder.tv_comment_me_user_name.setTextColor(Color
                    .parseColor("#e94d4e"));
            viewHolder.tv_comment_me_user_name.setText(listData.get(position)
                    .get("UserName").toString());
        } else {
            viewHolder.iv_c.setVisibility(View.GONE);
            viewHolder.iv_c.setBackgroundResource(0);
            viewHolder.tv_comment_me_user_name.setTextColor(Color
                    .parseColor("#444444"));
            viewHolder.tv_comment_me_user_name.setText(listData.get(position)
                    .get("UserName").toString());
        }
        String sex = listData.get(position).get("Sex").toString();

        // An age of "0" hides the age label. The other branch makes it visible again, so a
        // recycled row that hid it does not keep it hidden.
        if (listData.get(position).get("Age").toString().equals("0")) {
            viewHolder.iv_b.setVisibility(View.GONE);
        } else {
            viewHolder.iv_b.setVisibility(View.VISIBLE);
            viewHolder.iv_b.setText(listData.get(position).get("Age")
                    .toString());
        }
        // Sex "0" picks one set of badge, voice-bar and default-avatar drawables; any other value
        // picks the other set.
        if (sex.equals("0")) {

            viewHolder.rl_sex.setBackgroundResource(R.drawable.ck_selector12);
            viewHolder.rl_iv.setImageResource(R.drawable.nanooo);
            viewHolder.relativeLayout.setBackgroundResource(R.drawable.bluetua);
            viewHolder.iv_comment_me.setImageResource(R.drawable.nantouxiang);
        } else {
            viewHolder.rl_sex.setBackgroundResource(R.drawable.ck_selector11);
            viewHolder.rl_iv.setImageResource(R.drawable.nvooo);
            viewHolder.relativeLayout.setBackgroundResource(R.drawable.redtua);
            viewHolder.iv_comment_me.setImageResource(R.drawable.nvtouxiang);

        }
        String vip = listData.get(position).get("Vip").toString();

        // Vip levels "1" to "10" each map to their own badge; any other value, including "0",
        // clears the badge with resource 0.
        if (vip.equals("1")) {
            viewHolder.iv_a.setBackgroundResource(R.drawable.vone);
        } else if (vip.equals("2")) {
            viewHolder.iv_a.setBackgroundResource(R.drawable.vtwo);
        } else if (vip.equals("3")) {
            viewHolder.iv_a.setBackgroundResource(R.drawable.vthree);
        } else if (vip.equals("4")) {
            viewHolder.iv_a.setBackgroundResource(R.drawable.vfour);
        } else if (vip.equals("5")) {
            viewHolder.iv_a.setBackgroundResource(R.drawable.vfive);
        } else if (vip.equals("6")) {
            viewHolder.iv_a.setBackgroundResource(R.drawable.vsix);
        } else if (vip.equals("7")) {
            viewHolder.iv_a.setBackgroundResource(R.drawable.vsev);
        } else if (vip.equals("8")) {
            viewHolder.iv_a.setBackgroundResource(R.drawable.vba);
        } else if (vip.equals("9")) {
            viewHolder.iv_a.setBackgroundResource(R.drawable.vjiu);

        } else if (vip.equals("10")) {
            viewHolder.iv_a.setBackgroundResource(R.drawable.vshi);
        } else {
            viewHolder.iv_a.setBackgroundResource(0);
        }
        final String headImg = listData.get(position).get("HeadImg").toString();
        String img = listData.get(position).get("Img").toString();

        // An empty Width hides the grid even on a non-voice post, overriding the VISIBLE set
        // above.
        if (listData.get(position).get("Width").toString().length() == 0) {
            viewHolder.gv.setVisibility(View.GONE);
        }
        ;

        // Spaces are removed and Img is split on commas, e.g. "a.jpg, b.jpg" becomes [a.jpg,
        // b.jpg]. An empty Img still yields one empty entry, since splitting "" gives [""], so the
        // list never has zero elements.
        List lists = Arrays.asList(img.replace(" ", "").split(","));
        final List listsa = new ArrayList();
        final List listHeight = new ArrayList();
        if (lists != null && lists.size() != 0) {
            // Column count follows the image count: one image fills one column, two share two,
            // three or more use three.
            if (lists.size() == 2) {
                viewHolder.gv.setNumColumns(2);
            } else if (lists.size() == 1) {
                viewHolder.gv.setNumColumns(1);
            } else {
                viewHolder.gv.setNumColumns(3);
            }
            // listsa and listHeight are still empty when handed to the grid adapter; each gets
            // exactly one entry, the post's Video and Heigth, just below.
            viewHolder.gv.setAdapter(new NoScrollGridAdapter(context, lists,
                    listsa, listHeight));
        }
        listsa.add(listData.get(position).get("Video").toString());
        listHeight.add(listData.get(position).get("Heigth").toString());
        if (headImg == null || headImg.toString().equals("")) {
            if (sex.equals("0")) {
                viewHolder.iv_comment_me
                        .setImageResource(R.drawable.nantouxiang);
            } else {
                viewHolder.iv_comment_me
                        .setImageResource(R.drawable.nvtouxiang);
            }
        } else {

            // HeadImg is a path appended to MyApplication.imgHead2 to form the address Glide
            // loads.
            Glide.with(context).load(MyApplication.imgHead2 + headImg)
                    .into(viewHolder.iv_comment_me);


        }
        final String topicName = listData.get(position).get("TopicName")
                .toString();
        // The trailing space separates the tag from the post text, and topicTag.length() is the
        // span end: for TopicName "abc" the tag "#abc# " covers characters 0 to 6.
        final String topicTag = "#" + topicName + "# ";
        if (topicName == null || topicName.equals("")) {
            viewHolder.tv_comment_me_context.setText(listData.get(position)
                    .get("DynamicContent").toString());
            // A recycled topic row left its listener and made the text clickable; dropping the
            // movement method after the listener makes it unclickable again, so a tap opens this
            // row through the list.
            viewHolder.tv_comment_me_context.setOnClickListener(null);
            viewHolder.tv_comment_me_context.setMovementMethod(null);
        } else {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            String htmlStr = "<font color='#e94d4e'>" + topicTag + "</font>"
                    + listData.get(position).get("DynamicContent").toString();

            stringBuilder.append(topicTag
                    + listData.get(position).get("DynamicContent").toString());
            // The clickable span covers only the tag; tapping it opens the topic screen with this
            // post's TopicID, read from the map at tap time.
            stringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent;
                    intent = new Intent(context, HotTopicActivity.class);

                    intent.putExtra("TopicID",
                            listData.get(position).get("TopicID").toString());
                    context.startActivity(intent);

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Drops the default underline so the tag reads as coloured text; the colour
                    // span set over the same range gives it #e94d4e.
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);

                }
            }, 0, topicTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#e94d4e"));
            stringBuilder.setSpan(colorSpan, 0, topicTag.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.tv_comment_me_context.setText(stringBuilder);
            viewHolder.tv_comment_me_context.setMovementMethod(MyLinkedMovementMethod.getInstance());
            viewHolder.tv_comment_me_context.setOnTouchListener(MyLinkedMovementMethod.getInstance());
            // Opens the post's detail screen with its ID, the same target as the comment-count
            // button.
            viewHolder.tv_comment_me_context.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DynamicDetailsActivity.class);
                    intent.putExtra("listID",
                            listData.get(position).get("ID").toString());
                    context.startActivity(intent);
                }
            });

        }

        // Province and City are joined with a space; the dot separator tv_dian is shown only when
        // that text is non-empty.
        viewHolder.tv_comment_me_city.setText(listData.get(position)
                .get("Province").toString()
                + " " + listData.get(position).get("City").toString());
        if (viewHolder.tv_comment_me_city.getText().toString() != null
                && !viewHolder.tv_comment_me_city.getText().toString()
                .equals("")) {
            viewHolder.tv_dian.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_dian.setVisibility(View.GONE);
        }

        String sortTime = "";
        // Takes characters 6 to 18 of SortTime, which for a value shaped like
        // "/Date(1500000000000)/" is the 13-digit millisecond stamp. This substring runs outside
        // the try, so only the conversion and parsing below are caught.
        sortTime = listData.get(position).get("SortTime").toString()
                .toString().substring(6, 19);
        try {
            // The stamp is turned into text by JsonUtil.stampToDate and parsed back with the
            // pattern in ConverToDate; if that fails the exception is printed and the time view
            // keeps whatever text it had before.
            Date date = ConverToDate(JsonUtil.stampToDate(sortTime));
            viewHolder.tv_comment_me_time
                    .setText(TimeUtil.getTimeFormatText(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ;
        final List<String> ListUserId = new ArrayList<String>();
        ListUserId.add(listData.get(position).get("UserID").toString());

        // 为grid绑定监听事件
        viewHolder.gv
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View v,
                                            int position1, long id) {
                        // lists and position are the values captured for this bind, while
                        // position1 is the tapped cell. With more than one image the image viewer
                        // opens at that index; with a single cell, a non-empty Video plays
                        // instead.
                        if (lists.size() > 1) {
                            Intent intent = new Intent(context,
                                    DaiyuDialogActivity6.class);
                            intent.putExtra("list", (Serializable) lists);
                            // Index and Code are passed as strings, e.g. tapping the third cell
                            // sends Num "2".
                            intent.putExtra("Num", "" + position1);
                            intent.putExtra("Code",
                                    ""
                                            + listData.get(position)
                                            .get("Code").toString());
                            context.startActivity(intent);
                        } else {
                            // Reached only when lists has one entry, so position1 is 0 and matches
                            // the single element in listsa and listHeight.
                            if (((String) listsa.get(position1)).length() != 0) {
                                Intent intent = new Intent(context,
                                        MyPlayVideo.class);

                                intent.putExtra("height",
                                        (String) listHeight.get(position1));

                                intent.putExtra("video",
                                        (String) listsa.get(position1));
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context,
                                        DaiyuDialogActivity6.class);
                                intent.putExtra("list", (Serializable) lists);
                                intent.putExtra("Num", "" + position1);
                                intent.putExtra("Code",
                                        ""
                                                + listData.get(position)
                                                .get("Code").toString());
                                context.startActivity(intent);
                            }
                        }
                    }
                });

        // The comment-count button opens the post's detail screen by its ID.
        viewHolder.p_l.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DynamicDetailsActivity.class);
                intent.putExtra("listID",
                        listData.get(position).get("ID").toString());
                context.startActivity(intent);
            }
        });

        // Hands playback to the host with the Voice address, the tapped voice bar and Width.
        viewHolder.relativeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnItemDeleteListener8.onDeleteClick6(
                        listData.get(position).get("Voice").toString(), v,
                        listData.get(position).get("Width").toString());
            }
        });

        // Passes the poster's UserID to the host when the avatar is tapped.
        viewHolder.iv_comment_me.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mOnItemDeleteListener7.onDeleteClick5(listData.get(position)
                        .get("UserID").toString());
            }
        });
        // Passes the poster's UserID to the host when the follow area is tapped.
        viewHolder.rl_gz.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnItemDeleteListener10.onGz(listData.get(position)
                        .get("UserID").toString());
            }
        });
        String zan = listData.get(position).get("IsZan").toString();
        // Only the exact string "true" shows the liked icon and red count text.
        if (zan.equals("true")) {
            viewHolder.d_z.setBackgroundResource(R.drawable.d_zh);
            viewHolder.tv_dz.setTextColor(Color.parseColor("#e94d4e"));
        } else {
            viewHolder.d_z.setBackgroundResource(R.drawable.d_zq);
            viewHolder.tv_dz.setTextColor(Color.parseColor("#999999"));
        }


        // Compares the signed-in user's ID from SP with the poster's. On an own post ll_sc is
        // INVISIBLE, keeping its space, and jb_ll is removed; on others ll_sc is removed and jb_ll
        // is INVISIBLE.
        if (SP.getUserId().equals(listData.get(position).get("UserID").toString())) {
            viewHolder.ll_sc.setVisibility(View.INVISIBLE);
            viewHolder.jb_ll.setVisibility(View.GONE);
            viewHolder.rl_gz.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.ll_sc.setVisibility(View.GONE);
            viewHolder.jb_ll.setVisibility(View.INVISIBLE);
            viewHolder.rl_gz.setVisibility(View.GONE);
        }

        String comment = listData.get(position).get("DynamicCommentCount")
                .toString();
        String dianz = listData.get(position).get("ZanCount").toString();

        // A like count of "0" shows the label "点赞" instead of a number; the comment count is shown
        // as is, including "0".
        if (dianz.equals("0")) {
            viewHolder.d_z.setText("点赞");
        } else {
            viewHolder.d_z.setText("" + dianz);
        }
        viewHolder.p_l.setText("" + comment);

        // 当前行的控件，供点击回调使用
        final ViewHolder holder = viewHolder;

        viewHolder.d_z.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the current IsZan with this row's like button and text view so the host
                // can change the state and restyle the row; the map is read at click time, so a
                // changed IsZan is seen on the next tap.
                mOnItemDeleteListener2.onDeleteClick2(listData.get(position)
                                .get("ID").toString(), position, holder.d_z,
                        listData.get(position).get("IsZan").toString(),
                        holder.tv_dz);

            }

        });

        viewHolder.del.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Delete passes only the post ID; removing it from listData is left to the host.
                mOnItemDeleteListener4.onDeleteClick3(listData.get(position)
                        .get("ID").toString());

            }

        });

        viewHolder.j_b.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Report passes only the post ID.
                mOnItemDeleteListener5.onDeleteClick4(listData.get(position)
                        .get("ID").toString());

            }
        });
        viewHolder.fc_iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the post ID with the text in this row's comment box, read at tap time; the
                // box is not cleared here.
                mOnItemDeleteListener6.onDeleteClick5(
                        listData.get(position).get("ID").toString(),
                        holder.et_pl.getText().toString());

            }
        });

        // Returning false lets the EditText handle the touch normally; the listener only records
        // which row was touched.
        viewHolder.et_pl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editTextHasFocusPosition = position;
                return false;
            }
        });
        // Because rows are recycled, focus is tied to the position: the touched row regains focus
        // when rebound, and any other post shown in that view drops it, so focus does not jump to
        // a different post on scroll.
        if (position == editTextHasFocusPosition) {
            viewHolder.et_pl.requestFocus();
            currentHasFocusEditText = viewHolder.et_pl;
        } else {
            viewHolder.et_pl.clearFocus();
        }


        return convertView;
    }


    // 控件
    public final class ViewHolder {
        public TextView tv_miao;
        public LinearLayout news_ll;
        public TextView tv_pl;
        public TextView tv_dz;
        public Button del;
        /**
         * Private, yet the enclosing adapter still reads and writes it, since Java lets an outer
         * class reach an inner class's private members.
         */
        private RelativeLayout rl_gz;
        public Button j_b;
        public Button p_l;
        public Button d_z;
        public LinearLayout ll_sc;
        public RelativeLayout relativeLayout;
        public ImageView imageView1;
        public ImageView iv_a;
        public ImageView iv_gz;
        public ImageView iv_c;

        public ImageView fc_iv;
        public EditText et_pl;
        public CircleImageView iv_comment_me;
        public TextView iv_b;
        public TextView news_zan;
        public TextView tv_gz;
        public TextView tv_comment_me_user_name;
        public TextView tv_comment_me_time;
        public TextView tv_comment_me_city;
        public TextView tv_comment_me_context;
        public TextView tv_comment_me_top;
        public LinearLayout jb_ll;
        public CommentExpandableListView exlistview;
        public TextView tv_dian;
        public ImageView rl_iv;
        public RelativeLayout rl_sex;
        public SDGridView gv;
    }

    private int duration;

    private String[] sourceStrArray;

    private GifDecoder.GifFrame[] frameList;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the adapter and handleMessage runs there; message 55 is the only one handled.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 55:
                    HttpUtil.dismissProgress();
                    // strDatao was written by the worker just before it sent message 55; the
                    // response is parsed into a map and shown whole in a toast and a log line.
                    Map<String, Object> map = HttpUtil.getMapForJson(strDatao);
                    ToastMessage.show(context, map.toString());
                    Log.i("...........", map.toString());
                    break;
            }
        }

    };

    /**
     * Setter numbers and field numbers differ: this one installs the like listener used by the d_z
     * button.
     */
    public void setOnItemDeleteClickListener4(
            onItemDeleteListeners mOnItemDeleteListener) {
        this.mOnItemDeleteListener2 = mOnItemDeleteListener;
    }

    /**
     * Installs the listener for the del button.
     */
    public void setOnItemDeleteClickListener5(
            onItemDeleteListenerSC mOnItemDeleteListener) {
        this.mOnItemDeleteListener4 = mOnItemDeleteListener;
    }

    /**
     * Installs the listener for the j_b report button.
     */
    public void setOnItemDeleteClickListener6(
            onItemDeleteListenerJB mOnItemDeleteListener) {
        this.mOnItemDeleteListener5 = mOnItemDeleteListener;
    }

    /**
     * Installs the listener for the fc_iv send icon.
     */
    public void setOnItemDeleteClickListener7(
            onItemDeleteListenerPl mOnItemDeleteListener) {
        this.mOnItemDeleteListener6 = mOnItemDeleteListener;
    }

    /**
     * Installs the listener for the avatar.
     */
    public void setOnItemDeleteClickListener8(
            onItemDeleteListenerTX mOnItemDeleteListener) {
        this.mOnItemDeleteListener7 = mOnItemDeleteListener;
    }

    /**
     * Installs the listener for the voice bar.
     */
    public void setOnItemDeleteClickListener9(
            onItemDeleteListenerYY mOnItemDeleteListener) {
        this.mOnItemDeleteListener8 = mOnItemDeleteListener;
    }
    /**
     * Installs the listener for the follow area.
     */
    public void setOnItemDeleteClickListener10(
            onItemDeleteListenerGZ mOnItemDeleteListener) {
        this.mOnItemDeleteListener10 = mOnItemDeleteListener;
    }

    /**
     * Called from the like button with the post ID, its position, the like button, the current
     * IsZan string and the like-text view.
     */
    public interface onItemDeleteListeners {
        public void onDeleteClick2(String i, int position, Button d_z,
                                   String title, TextView tv);

    }

    /**
     * Called from the delete button with the post ID.
     */
    public interface onItemDeleteListenerSC {
        public void onDeleteClick3(String i);

    }

    /**
     * Called from the report button with the post ID.
     */
    public interface onItemDeleteListenerJB {
        public void onDeleteClick4(String i);

    }

    /**
     * Called from the send icon with the post ID and the typed comment.
     */
    public interface onItemDeleteListenerPl {
        public void onDeleteClick5(String i, String f);

    }

    /**
     * Called from the avatar with the poster's UserID.
     */
    public interface onItemDeleteListenerTX {
        public void onDeleteClick5(String i);

    }

    /**
     * Called from the voice bar with the Voice address, the tapped view and Width.
     */
    public interface onItemDeleteListenerYY {
        public void onDeleteClick6(String i, View view, String width);

    }

    /**
     * Called from the follow area with the poster's UserID.
     */
    public interface onItemDeleteListenerGZ {
        public void onGz(String i);

    }

    /**
     * Shows a full-screen transparent popup at the bottom of view holding a reply box whose hint
     * names the CommentUserName of the listAlls entry at position. SOFT_INPUT_ADJUST_RESIZE lets
     * the popup shrink when the keyboard opens so the box stays in view, and focusable lets the
     * box take keyboard input.
     */
    public void showShareWindow2(View view, final int position, final List<Map<String, Object>> listAlls) {
        final BasePopupWindow pop = new BasePopupWindow(context);
        pop.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        pop.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //popView即popupWindow的布局
        View popView = LayoutInflater.from(context).inflate(R.layout.comment_dialog_layout, null);
        final EditText dialog_comment_et = (EditText) popView.findViewById(R.id.dialog_comment_et);
        Button dialog_comment_bt = (Button) popView.findViewById(R.id.dialog_comment_bt);
        dialog_comment_bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the entry's CommentID and the box text read at tap time.
                loadOrderMessagePL(listAlls.get(position).get("CommentID").toString(), dialog_comment_et.getText().toString(), listAlls, position);
            }
        });
        dialog_comment_et.setHint("回复" + listAlls.get(position).get("CommentUserName"));
        pop.setContentView(popView);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

        pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    // 发送回复评论
    private void loadOrderMessagePL(final String CommentUserID, final String Comment, final List<Map<String, Object>> listAlls, final int pos) {
        // The timestamp is taken once on the calling thread and used both as Timestamp and inside
        // the Nonstr hash, so the two values agree.
        final long lTimeCuo = System.currentTimeMillis();
        Thread pThread = new Thread() {
            @Override
            public void run() {
                try {
                    // 发送信息
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("UserID", SP.getUserId());
                    params.put("DynamicID", listAlls.get(pos).get("DynamicID").toString());
                    params.put("Comment", Comment);
                    // The first argument is sent as CommentUserID; showShareWindow2 passes the
                    // entry's CommentID value in it.
                    params.put("CommentUserID", CommentUserID);
                    params.put("Timestamp", lTimeCuo + "");
                    // Nonstr is the MD5 of MyApplication.key, the timestamp and the user token,
                    // joined in that order.
                    params.put("Nonstr",
                            JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken() ));

                    // The post runs on a second thread started from the first; the first thread
                    // only builds params and then ends.
                    Thread thread = new Thread() {
                        public void run() {
                            // The response goes into the shared strDatao field before message 55
                            // is sent, so the handler reads it after the write.
                            strDatao = JsonUtil.getPostData(MyApplication.IP_USER + "AddDynamicComment", params);
                            mHandler.sendEmptyMessage(55);
                        }
                    };
                    thread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        pThread.start();
    }

    // 字符串转时间类型
    public static Date ConverToDate(String strDate) throws Exception {
        // A new SimpleDateFormat is made per call, since instances are not safe to share across
        // threads; it uses the default time zone and throws ParseException for text not in
        // yyyy-MM-dd HH:mm:ss form.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.parse(strDate);
    }
}
