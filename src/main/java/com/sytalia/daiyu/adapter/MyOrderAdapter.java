/*
 * Binds order records to rows of a list, showing each order's avatar, stars, name, number, time,
 * state label, price and game summary, and wires the row's controls to follow-up screens or server
 * posts. getView reuses one ViewHolder per row view and calls initData and then setListener for
 * the same position. Each of those two methods parses the row's Order JSON on its own, and the
 * listeners capture the parsed order when the row is bound. The per-game lists from the
 * constructor are read only at index 0, to choose how GameNumber is worded. A popup opened from
 * order_btn collects one cancel reason, using the adapter as the check listener over the shared
 * checkBoxList.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.AnswerSheetActivity;
import com.sytalia.daiyu.QuickOrderActivity;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.model.GameLevel;
import com.sytalia.daiyu.my.activity.DaiyuPjActivity2;
import com.sytalia.daiyu.my.activity.EvaluateDaiyuOrderActivity;
import com.sytalia.daiyu.order.activity.OrderAgainActivity;
import com.sytalia.daiyu.order.activity.OrderNowActivity;
import com.sytalia.daiyu.order.activity.PayOrderActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.CircleImageView;
import com.sytalia.daiyu.util.StarViewDefault;
import com.sytalia.daiyu.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的订单Adapter
 *
 */
public class MyOrderAdapter extends BaseAdapter implements OnCheckedChangeListener {
    /**
     * Created once from the constructor's context and reused for every row inflation in getView
     * and for the popup's own inflater lookup.
     */
    private LayoutInflater layoutInflater;
    /**
     * Not read while rendering rows; it is handed whole to AnswerSheetActivity as a Serializable
     * Bundle extra under tbItemBeanList when a paid, accepted order's main button is pressed, so
     * the caller's list must be Serializable for that cast to hold, as ArrayList is.
     */
    private List<Map<String, Object>> listAlls;
    String userName, userInfo;
    private Context context;
    /**
     * Row source for getCount and getItem. Each map must hold non-null HeadImg, Sex, Level, Name
     * and Order values, because initData and setListener call toString on them directly, and Order
     * must be the text of one JSON object.
     */
    private List<Map<String, Object>> listData;
    /**
     * Holds the state label for the row being bound; as a field its value survives from one bind
     * to the next, and each state branch from "0" to "6" assigns it before it is written to
     * tv_order_pay.
     */
    String strBtn = "";
    List<String> parentList = null;
    /**
     * One instance shared by every pending-payment click: its setters overwrite the previous
     * order's values right before it is put into the PayOrderActivity intent.
     */
    private GameLevel gameLevel = new GameLevel();
    /**
     * Refers to the most recently opened cancel popup; the submit handler dismisses through this
     * field, so it always closes the newest window.
     */
    private BasePopupWindow popupWindow;
    /**
     * Refilled by showShareWindow and read both by the submit handler and by onCheckedChanged,
     * which is how the single-choice rule and the submitted reason stay tied to the same boxes.
     */
    private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();// 选择框集合
    /**
     * Read only for Type 3 orders and only at index 0, one list per GameID "1" to "6" in
     * declaration order, with listapex serving "6"; a first element equal to "1" makes the
     * displayed hours half of GameNumber.
     */
    private List<String> listyxlm = new ArrayList<>();
    private List<String> listwzry = new ArrayList<>();
    private List<String> listjdqs = new ArrayList<>();
    private List<String> listcjzc = new ArrayList<>();
    private List<String> listqjcj = new ArrayList<>();
    private List<String> listapex = new ArrayList<>();

    /**
     * Read only for Type 2 orders and only at index 0, matched to GameID "1" to "6" in the same
     * order; a first element equal to "true" words GameNumber as hours (小时), any other non-empty
     * value as rounds (局).
     */
    private List<String> listyxlmtime = new ArrayList<>();
    private List<String> listwzrytime = new ArrayList<>();
    private List<String> listjdqstime = new ArrayList<>();
    private List<String> listcjzctime = new ArrayList<>();
    private List<String> listqjcjtime = new ArrayList<>();
    private List<String> listapextime = new ArrayList<>();

    /**
     * Overwritten with the avatar path of whichever row was bound last, so it carries no per-row
     * meaning between binds.
     */
    private String strHeadImg;
    /**
     * Set by onCheckedChanged to the label of the box that was just checked.
     */
    private String content = null;
    private String gameNum;

    /**
     * Stores the caller's lists by reference, replacing the empty lists from the field
     * initializers, so later changes the caller makes to them show up on the next bind. The
     * parameter order differs from the field order: the apex pair comes after listqjcj, time list
     * first, and callers must pass arguments in exactly this order.
     */
    public MyOrderAdapter(Context context, List<Map<String, Object>> listData, List<String> listyxlmtime, List<String> listwzrytime,
                          List<String> listjdqstime, List<String> listcjzctime, List<String> listqjcjtime, List<String> listyxlm, List<String> listwzry, List<String> listjdqs,
                          List<String> listcjzc, List<String> listqjcj, List<String> listapextime, List<String> listapex, List<Map<String, Object>> listAlls) {
        this.context = context;
        this.listData = listData;
        this.layoutInflater = LayoutInflater.from(context);
        this.listyxlmtime = listyxlmtime;
        this.listwzrytime = listwzrytime;
        this.listjdqstime = listjdqstime;
        this.listcjzctime = listcjzctime;
        this.listqjcjtime = listqjcjtime;

        this.listyxlm = listyxlm;
        this.listwzry = listwzry;
        this.listjdqs = listjdqs;
        this.listcjzc = listcjzc;
        this.listqjcj = listqjcj;
        this.listapextime = listapextime;
        this.listapex = listapex;
        this.listAlls = listAlls;
    }

    @Override
    public int getCount() {
        // The row count follows listData alone; the size of listAlls has no effect on it.
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an order's id shifts whenever rows are inserted or
        // removed ahead of it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A row is inflated only when no recycled view is offered. The ViewHolder built then is
        // stored as the view's tag, so later binds of that recycled view skip every findViewById
        // lookup.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            // Inflated with a null parent, so layout params declared on the XML root are not
            // resolved against the list.
            convertView = layoutInflater.inflate(R.layout.my_order_listview_item,
                    null);
            viewHolder.image = (CircleImageView) convertView.findViewById(R.id.iv_order);
            viewHolder.tv_user_name = (TextView) convertView
                    .findViewById(R.id.tv_user_name);
            viewHolder.tv_order_game = (TextView) convertView
                    .findViewById(R.id.tv_order_game);
            viewHolder.tv_order_time = (TextView) convertView
                    .findViewById(R.id.tv_order_time);
            viewHolder.tv_order_pay = (TextView) convertView
                    .findViewById(R.id.tv_order_pay);
            viewHolder.tv_order_price = (TextView) convertView
                    .findViewById(R.id.tv_order_price);
            viewHolder.btn_my_order = (Button) convertView
                    .findViewById(R.id.btn_my_order);
            viewHolder.btn_cancel_order = (Button) convertView
                    .findViewById(R.id.btn_cancel_order);
            viewHolder.drive_activity_ratingBar = (StarViewDefault) convertView
                    .findViewById(R.id.drive_activity_ratingBar);
            viewHolder.rbDriverScoreBar = (RatingBar) convertView
                    .findViewById(R.id.rbDriverScoreBar);
            viewHolder.tv_daiyu_order_type = (TextView) convertView
                    .findViewById(R.id.tv_daiyu_order_type);
            viewHolder.tv_daiyu_order_type3 = (TextView) convertView
                    .findViewById(R.id.tv_daiyu_order_type3);
            viewHolder.tv_daiyu_order_type2 = (TextView) convertView
                    .findViewById(R.id.tv_daiyu_order_type2);
            viewHolder.order_btn = (Button) convertView
                    .findViewById(R.id.order_btn);

            viewHolder.order_num = (TextView) convertView
                    .findViewById(R.id.order_num);

            viewHolder.iv_fz = (ImageView) convertView
                    .findViewById(R.id.iv_fz);
            viewHolder.ll_p = (LinearLayout) convertView
                    .findViewById(R.id.ll_p);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // initData runs before setListener for the same position. Because views are recycled, each
        // bind must reset whatever it shows, and the listeners installed here replace the ones
        // left over from the order this view showed before.
        initData(viewHolder, listData, position);
        setListener(viewHolder, listData, position);
        return convertView;
    }

    // 初始化数据
    private void initData(ViewHolder viewHolder, List<Map<String, Object>> list, int position) {

        // 获取头像图片路径
        strHeadImg = list.get(position).get("HeadImg").toString();

        // An empty path clears any image left by a recycled row and shows a placeholder chosen by
        // Sex: "0" picks the nantouxiang drawable, and any other value picks nvtouxiang.
        if (strHeadImg.equals("")) {
            viewHolder.image.setImageDrawable(null);
            if (list.get(position).get("Sex").toString().equals("0")) {
                viewHolder.image.setBackgroundResource(R.drawable.nantouxiang);
            } else {
                viewHolder.image.setBackgroundResource(R.drawable.nvtouxiang);

            }
        } else {

            // Glide loads MyApplication.imgHead2 plus the path asynchronously into the view, and
            // the same string is then decoded synchronously as a local file path below.
            Glide.with(context).load(MyApplication.imgHead2 + strHeadImg).into(viewHolder.image);

            // decodeFile returns null when nothing decodable sits at that path. Only then is the
            // gender placeholder set and an avatar download requested through
            // JsonUtil.downHeadImage.
            Bitmap bitmap = BitmapFactory.decodeFile(MyApplication.imgHead2 + strHeadImg);
            if (bitmap != null) {
                viewHolder.image.setImageBitmap(bitmap);
            } else {
                if (list.get(position).get("Sex").toString().equals("0")) {
                    viewHolder.image.setBackgroundResource(R.drawable.nantouxiang);
                } else {
                    viewHolder.image.setBackgroundResource(R.drawable.nvtouxiang);
                }
                if (strHeadImg != null) {
                    //下载头像图片
                    JsonUtil.downHeadImage(strHeadImg);
                }
            }
        }
        // 信誉指数
        String level = list.get(position).get("Level").toString();
        // An empty Level or "-1" shows zero stars. Any other value goes through Integer.parseInt,
        // so "3" passes 3 to setStarNum and a non-numeric value throws NumberFormatException.
        if (level.equals("") || level.equals("-1")) {
            viewHolder.drive_activity_ratingBar.setStarNum(0);
        } else {
            viewHolder.drive_activity_ratingBar.setStarNum(Integer.parseInt(level));

        }
        String name = list.get(position).get("Name").toString();
        // An empty Name falls back to SP.getUserName(). The evaluate button later reads the name
        // back from this TextView, so that click sees the same fallback.
        if (name.equals("")) {
            viewHolder.tv_user_name.setText(SP.getUserName());
        } else {
            viewHolder.tv_user_name.setText(name);
        }

        for (int i = 0; i < list.size(); i++) {
            String jsonStrs = list.get(position).get("Order").toString();

            // The row's Order value holds a single JSON object; wrapping it in brackets lets
            // getListForJson parse it as an array, so listOrder normally holds one entry.
            List<Map<String, Object>> listOrder = HttpUtil.getListForJson("[" + jsonStrs + "]");
            for (int j = 0; j < listOrder.size(); j++) {
                // GameID is kept as text here and goes through Integer.parseInt only when a game
                // name is built in the Type 2 and Type 3 branches below.
                String gameId = listOrder.get(j).get("GameID").toString();
                final String OrderNumber = listOrder.get(j).get("OrderNumber").toString();
                viewHolder.order_num.setText(OrderNumber);
                String mtime = listOrder.get(j).get("PublisherTime").toString();
                // Takes the 13 characters at indices 6 to 18 of PublisherTime and passes them to
                // stampToDate; a value shorter than 19 characters makes substring throw
                // StringIndexOutOfBoundsException.
                String mTime = mtime.substring(6, 19);
                viewHolder.tv_order_time.setText(JsonUtil.stampToDate(mTime));
                // The same type name is written to both tv_daiyu_order_type and
                // tv_daiyu_order_type3.
                viewHolder.tv_daiyu_order_type.setText(JsonUtil.getOrderTypeName(listOrder.get(j)
                        .get("Type").toString()));
                viewHolder.tv_daiyu_order_type3.setText(JsonUtil.getOrderTypeName(listOrder.get(j)
                        .get("Type").toString()));

                String publisherReady = listOrder.get(j).get("PublisherReady")
                        .toString();
                String recipientReady = listOrder.get(j).get("RecipientReady")
                        .toString();
                String orderState = listOrder.get(j).get("State").toString();
                // Each State branch sets the status label, the main button text, the label colour
                // and the visibility of btn_cancel_order and tv_daiyu_order_type2.
                // tv_daiyu_order_type2 is the control that reveals order_btn, and it is visible
                // only in states "1" and "2", and in state "3" until both sides are ready.
                if (orderState.equals("0")) {// 已取消
                    strBtn = "已取消";
                    viewHolder.btn_my_order.setText("再来一单");
                    viewHolder.tv_order_pay
                            .setTextColor(context.getResources().getColor(R.color.color_huise));
                    viewHolder.btn_cancel_order.setVisibility(View.GONE);
                    viewHolder.tv_daiyu_order_type2.setVisibility(View.GONE);
                } else if (orderState.equals("1")) {// 待付款
                    // A pending-payment order shows its label in red; the other numbered states
                    // use the grey colour.
                    strBtn = "等待付款";
                    viewHolder.btn_my_order.setText("前往付款");
                    viewHolder.tv_order_pay
                            .setTextColor(context.getResources().getColor(R.color.color_red));
                    viewHolder.btn_cancel_order.setVisibility(View.GONE);
                    viewHolder.tv_daiyu_order_type2.setVisibility(View.VISIBLE);
                } else if (orderState.equals("2")) {// 已付款
                    strBtn = "已付款";
                    viewHolder.tv_order_pay
                            .setTextColor(context.getResources().getColor(R.color.color_huise));

                    // For a paid order the button text depends on IsAccept: the string "true"
                    // gives 挑选带鱼, anything else gives 等待接单. The click handler branches on the same
                    // field.
                    if (listOrder.get(j).get("IsAccept").toString().equals("true")) {
                        viewHolder.btn_my_order.setText("挑选带鱼");
                    } else {
                        viewHolder.btn_my_order.setText("等待接单");
                    }
                    viewHolder.btn_cancel_order.setVisibility(View.GONE);
                    viewHolder.tv_daiyu_order_type2.setVisibility(View.VISIBLE);
                } else if (orderState.equals("3")) {// 进行中
                    strBtn = "进行中";
                    // State "3" has three cases from the two ready flags. If the publisher is not
                    // ready, the button shows 准备游戏, which the click handler turns into an
                    // IsPublisherReady post. If the publisher is ready but the recipient is not,
                    // it shows a waiting text. If both are ready, it shows 游戏中.
                    if (publisherReady.equals("true")) {

                        if (recipientReady.equals("true")) {

                            viewHolder.btn_my_order.setText("游戏中");
                            viewHolder.btn_cancel_order.setVisibility(View.GONE);
                            viewHolder.tv_daiyu_order_type2.setVisibility(View.GONE);
                        } else {
                            viewHolder.btn_my_order.setText("等待接单者开始");
                            viewHolder.btn_cancel_order.setVisibility(View.GONE);
                            viewHolder.tv_daiyu_order_type2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        viewHolder.btn_my_order.setText("准备游戏");
                        viewHolder.btn_cancel_order.setVisibility(View.GONE);
                        viewHolder.tv_daiyu_order_type2.setVisibility(View.VISIBLE);
                    }
                    viewHolder.tv_order_pay
                            .setTextColor(context.getResources().getColor(R.color.color_huise));
                } else if (orderState.equals("4")) {// 已完成
                    strBtn = "已完成";
                    // A completed order offers 再来一单 like a cancelled one, and its click handler
                    // goes straight to OrderAgainActivity.
                    viewHolder.btn_my_order.setText("再来一单");
                    viewHolder.tv_order_pay
                            .setTextColor(context.getResources().getColor(R.color.color_huise));
                    viewHolder.tv_daiyu_order_type2.setVisibility(View.GONE);
                    if (listOrder.get(j).get("IsPublisherConfirm").toString() != null)
                        if (listOrder.get(j).get("IsPublisherConfirm").toString().equals("true")) {
                            viewHolder.btn_cancel_order.setVisibility(View.GONE);
                        } else {
                            viewHolder.btn_cancel_order.setVisibility(View.GONE);
                        }
                    else {
                        viewHolder.btn_cancel_order.setVisibility(View.VISIBLE);
                    }
                } else if (orderState.equals("5")) {
                    // States "5" and "6" show their label on both the status text and the button,
                    // and their clicks only show a toast.
                    strBtn = "已投诉";
                    viewHolder.btn_my_order.setText("已投诉");
                    viewHolder.tv_order_pay
                            .setTextColor(context.getResources().getColor(R.color.color_huise));
                    viewHolder.btn_cancel_order.setVisibility(View.GONE);
                    viewHolder.tv_daiyu_order_type2.setVisibility(View.GONE);
                } else if (orderState.equals("6")) {
                    strBtn = "已处理";
                    viewHolder.btn_my_order.setText("已处理");
                    viewHolder.tv_order_pay
                            .setTextColor(context.getResources().getColor(R.color.color_huise));
                    viewHolder.btn_cancel_order.setVisibility(View.GONE);
                    viewHolder.tv_daiyu_order_type2.setVisibility(View.GONE);
                } else {
                    viewHolder.btn_cancel_order.setVisibility(View.GONE);
                    viewHolder.tv_daiyu_order_type2.setVisibility(View.GONE);
                }
                viewHolder.tv_order_pay.setText(strBtn);
                // The price is Money times GameNumber, both parsed as doubles: Money "12.5" and
                // GameNumber "2" give 25.0, which Utils.doubleToString formats before 鱼干 is
                // appended.
                viewHolder.tv_order_price.setText(Utils.doubleToString(Double.parseDouble(listOrder.get(j).get("Money").toString()) *
                        Double.parseDouble(listOrder.get(j).get("GameNumber").toString())) + "鱼干");

                // 类型2：按小时或按局显示
                if (listOrder.get(j).get("Type").toString().equals("2")) {
                    // The game text is the name from JsonUtil.getGameName, then " | " and Task,
                    // then the amount. For Type 2 the amount's unit comes from the GameID's time
                    // list: GameNumber "3" ends " | 3 小时" for "true" and " | 3 局" otherwise. If
                    // that list is empty or its first element is null or empty, tv_order_game is
                    // not written in this bind.
                    if (listOrder.get(j).get("GameID") != null && !listOrder.get(j).get("GameID").equals("")) {
                        if (listOrder.get(j).get("GameID").toString().equals("1")) {
                            if (listyxlmtime.size() > 0 && listyxlmtime.get(0) != null && !listyxlmtime.get(0).equals("")) {
                                if (listyxlmtime.get(0).toString().equals("true")) {
                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    String game = " | " + gameNumber + " 小时";
                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + game);
                                } else {

                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    String game = " | " + gameNumber + " 局";
                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + game);

                                }
                            }
                        } else if (listOrder.get(j).get("GameID").toString().equals("2")) {
                            if (listwzrytime.size() > 0 && listwzrytime.get(0) != null && !listwzrytime.get(0).equals("")) {
                                if (listwzrytime.get(0).toString().equals("true")) {

                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    String game = " | " + gameNumber + " 小时";
                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + game);
                                } else {
                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    String game = " | " + gameNumber + " 局";

                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + game);
                                }
                            }
                        } else if (listOrder.get(j).get("GameID").toString().equals("3")) {
                            if (listjdqstime.size() > 0 && listjdqstime.get(0) != null && !listjdqstime.get(0).equals("")) {
                                if (listjdqstime.get(0).toString().equals("true")) {
                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    String game = " | " + gameNumber + " 小时";
                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + game);
                                } else {
                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    String game = " | " + gameNumber + " 局";

                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + game);
                                }
                            }
                        } else if (listOrder.get(j).get("GameID").toString().equals("4")) {
                            if (listcjzctime.size() > 0 && listcjzctime.get(0) != null && !listcjzctime.get(0).equals("")) {
                                if (listcjzctime.get(0).toString().equals("true")) {
                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    String game = " | " + gameNumber + " 小时";
                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + game);
                                } else {
                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    String game = " | " + gameNumber + " 局";

                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + game);
                                }
                            }
                        } else if (listOrder.get(j).get("GameID").toString().equals("5")) {
                            if (listqjcjtime.size() > 0 && listqjcjtime.get(0) != null && !listqjcjtime.get(0).equals("")) {
                                if (listqjcjtime.get(0).toString().equals("true")) {
                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    String game = " | " + gameNumber + " 小时";
                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + game);
                                } else {
                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    String game = " | " + gameNumber + " 局";

                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + game);
                                }
                            }
                        } else if (listOrder.get(j).get("GameID").toString().equals("6")) {
                            // GameID "6" reads listapextime, which is the thirteenth constructor
                            // argument rather than sitting next to the other time lists.
                            if (listapextime.size() > 0 && listapextime.get(0) != null && !listapextime.get(0).equals("")) {
                                if (listapextime.get(0).toString().equals("true")) {
                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    String game = " | " + gameNumber + " 小时";
                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + game);
                                } else {
                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    String game = " | " + gameNumber + " 局";

                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + game);
                                }
                            }
                        }
                    }
                } else if (listOrder.get(j).get("Type").toString().equals("3")) {// 类型3：按小时显示

                    // Type 3 always words the amount in hours. A first element of "1" in the
                    // GameID's list halves GameNumber as a double, so "3" shows " | 1.5 小时" and
                    // "4" shows " | 2.0 小时"; any other non-empty value shows GameNumber unchanged.
                    if (listOrder.get(j).get("GameID") != null && !listOrder.get(j).get("GameID").equals("")) {
                        if (listOrder.get(j).get("GameID").toString().equals("1")) {
                            if (listyxlm.size() > 0) {
                                // Logs, under the tag vasaf, the list size and first element,
                                // before the guard on the next condition is checked.
                                Log.i("vasaf", listyxlm.size() + "--" + listyxlm.get(0) + "--" + listyxlm.get(0).toString() + "----");
                            }
                            if (listyxlm.size() > 0 && listyxlm.get(0) != null && !listyxlm.get(0).equals("")) {
                                if (listyxlm.get(0).toString().equals("1")) {
                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    double game = Double.parseDouble(gameNumber) / 2;

                                    String strGame = " | " + game + " 小时";
                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + strGame);
                                } else {
                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    String strGame = " | " + gameNumber + " 小时";
                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + strGame);
                                }
                            }
                        } else if (listOrder.get(j).get("GameID").toString().equals("2")) {
                            if (listwzry.size() > 0) {
                                Log.i("vasaf", listwzry.size() + "--" + listwzry.get(0) + "--" + listwzry.get(0).toString() + "====");
                            }
                            if (listwzry.size() > 0 && listwzry.get(0) != null && !listwzry.get(0).equals("")) {
                                if (listwzry.get(0).toString().equals("1")) {
                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    double game = Double.parseDouble(gameNumber) / 2;
                                    String strGame = " | " + game + " 小时";
                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + strGame);
                                } else {
                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    String strGame = " | " + gameNumber + " 小时";
                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + strGame);
                                }
                            }
                        } else if (listOrder.get(j).get("GameID").toString().equals("3")) {
                            if (listjdqs.size() > 0 && listjdqs.get(0) != null && !listjdqs.get(0).equals("")) {
                                if (listjdqs.get(0).toString().equals("1")) {
                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    double game = Double.parseDouble(gameNumber) / 2;
                                    String strGame = " | " + game + " 小时";
                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + strGame);
                                } else {
                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    String strGame = " | " + gameNumber + " 小时";
                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + strGame);
                                }
                            }
                        } else if (listOrder.get(j).get("GameID").toString().equals("4")) {
                            if (listcjzc.size() > 0 && listcjzc.get(0) != null && !listcjzc.get(0).equals("")) {
                                if (listcjzc.get(0).toString().equals("1")) {
                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    double game = Double.parseDouble(gameNumber) / 2;
                                    String strGame = " | " + game + " 小时";
                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + strGame);
                                } else {
                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    String strGame = " | " + gameNumber + " 小时";
                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + strGame);
                                }
                            }
                        } else if (listOrder.get(j).get("GameID").toString().equals("5")) {
                            if (listqjcj.size() > 0 && listqjcj.get(0) != null && !listqjcj.get(0).equals("")) {
                                if (listqjcj.get(0).toString().equals("1")) {
                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    double game = Double.parseDouble(gameNumber) / 2;
                                    String strGame = " | " + game + " 小时";
                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + strGame);
                                } else {
                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    String strGame = " | " + gameNumber + " 小时";
                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + strGame);
                                }
                            }
                        } else if (listOrder.get(j).get("GameID").toString().equals("6")) {
                            // GameID "6" reads listapex. A GameID outside "1" to "6" leaves
                            // tv_order_game as it was.
                            if (listapex.size() > 0 && listapex.get(0) != null && !listapex.get(0).equals("")) {
                                if (listapex.get(0).toString().equals("1")) {
                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    double game = Double.parseDouble(gameNumber) / 2;
                                    String strGame = " | " + game + " 小时";
                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + strGame);
                                } else {
                                    String gameNumber = listOrder.get(j).get("GameNumber").toString();
                                    String strGame = " | " + gameNumber + " 小时";
                                    viewHolder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameId)) + " | " + listOrder.get(j).get("Task").toString() + strGame);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // 设置监听事件
    private void setListener(final ViewHolder viewHolder,
                             final List<Map<String, Object>> listAll, final int position) {
        // The row's Order JSON is parsed again here, separately from initData. The anonymous
        // listeners capture this orderList and the position, so a click acts on the order that was
        // shown when the row was last bound, and every handler reads only element 0.
        for (int i = 0; i < listAll.size(); i++) {
            String jsonStrs = listAll.get(position).get("Order").toString();
            // 将Json串转换成List集合
            final List<Map<String, Object>> orderList = HttpUtil.getListForJson("[" + jsonStrs + "]");

            viewHolder.btn_my_order.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The map is filled and posted only in the state "3" case where the publisher
                    // is not yet ready; the other states never touch it.
                    Map<String, String> map = new HashMap<String, String>();

                    String State = orderList.get(0).get("State").toString();

                    // The time is read once, so the Timestamp value and the value hashed into
                    // Nonstr are the same number.
                    long timeMillis = System.currentTimeMillis();

                    if (State.equals("0")) {
                        // 已取消
                        if (orderList.get(0).get("RecipientID") != null
                                && !orderList.get(0).get("RecipientID").toString().equals("")) {
                            //向原接单者再次下单
                            Intent intent = new Intent(context, OrderAgainActivity.class);
                            // A cancelled order that had a recipient is reordered from that
                            // recipient with the same Type and GameID. With no RecipientID, or an
                            // empty one, the user goes to QuickOrderActivity instead.
                            intent.putExtra("strRecipientID", orderList.get(0).get("RecipientID").toString());
                            intent.putExtra("type", orderList.get(0).get("Type").toString());
                            intent.putExtra("gameId", orderList.get(0).get("GameID").toString());
                            context.startActivity(intent);
                        } else {
                            //去快速下单
                            Intent intent = new Intent(context, QuickOrderActivity.class);
                            context.startActivity(intent);
                        }
                    } else if (State.equals("1")) {
                        // 待付款
                        gameLevel.setID(Integer.parseInt(orderList.get(0).get("ID").toString()));
                        // GameLevel's GameNumber receives OrderNumber, while Ju receives the
                        // GameNumber count. ID, Ju, Type, AreaID and GameID go through
                        // Integer.parseInt and PayMoney through Double.valueOf, so a non-numeric
                        // value throws before any intent is sent.
                        gameLevel.setGameNumber(orderList.get(0).get("OrderNumber").toString());
                        gameLevel.setLevelName(orderList.get(0).get("Task").toString());
                        gameLevel.setPrice(Double.valueOf(orderList.get(0).get("PayMoney").toString()));
                        gameLevel.setJu(Integer.parseInt(orderList.get(0).get("GameNumber").toString()));
                        gameLevel.setType(Integer.parseInt(orderList.get(0).get("Type").toString()));
                        gameLevel.setAreaID(Integer.parseInt(orderList.get(0).get("AreaID").toString()));
                        gameLevel.setGameID(Integer.parseInt(orderList.get(0).get("GameID").toString()));

                        // The area name is looked up from GameID and AreaID, then the filled
                        // object goes to PayOrderActivity together with type "1".
                        String areaName = JsonUtil.getAreaName(context, orderList.get(0).get("GameID").toString(), orderList.get(0).get("AreaID").toString());
                        gameLevel.setAreaName(areaName);
                        Intent intent = new Intent(context, PayOrderActivity.class);
                        intent.putExtra("gameLevel", gameLevel);
                        intent.putExtra("type", "1");
                        context.startActivity(intent);
                    } else if (State.equals("2")) {
                        // 已付款
                        if (orderList.get(0).get("ID") != null) {
                            // Only an order with a non-null ID gets here. An accepted one opens
                            // AnswerSheetActivity, and an unaccepted one opens OrderNowActivity
                            // with its ID.
                            if (orderList.get(0).get("IsAccept").toString().equals("true")) {
                                // 答题单
                                Intent intent = new Intent(context, AnswerSheetActivity.class);
                                // 区服名称
                                intent.putExtra("levelName",
                                        JsonUtil.getAreaName(context,
                                                orderList.get(0).get("GameID").toString(),
                                                orderList.get(0).get("AreaID").toString()));

                                // Task, Money, Type, GameID, Remarks and ID are passed as strings,
                                // and GameNumber is sent twice, as ju and as GameNumber; a missing
                                // Remarks key makes toString throw NullPointerException.
                                intent.putExtra("Level", orderList.get(0).get("Task").toString());
                                intent.putExtra("Money", orderList.get(0).get("Money").toString());
                                intent.putExtra("ju", orderList.get(0).get("GameNumber").toString());
                                intent.putExtra("Type", orderList.get(0).get("Type").toString());
                                intent.putExtra("Game", orderList.get(0).get("GameID").toString());
                                intent.putExtra("Remarks", orderList.get(0).get("Remarks").toString());
                                intent.putExtra("OrderID", orderList.get(0).get("ID").toString());
                                intent.putExtra("GameNumber", orderList.get(0).get("GameNumber").toString());
                                // Map赋值到intent中
                                Bundle bundle = new Bundle();
                                // The adapter's whole listAlls goes along as one Serializable
                                // extra; putExtras merges this Bundle into the extras already set
                                // on the intent.
                                bundle.putSerializable("tbItemBeanList",
                                        (Serializable) listAlls);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            } else {
                                //立即下单
                                Intent intent = new Intent(context,
                                        OrderNowActivity.class);
                                intent.putExtra("orderID", orderList.get(0).get("ID").toString());
                                context.startActivity(intent);
                            }
                        }
                    } else if (State.equals("3")) {
                        // 进行中
                        String PublisherReady = orderList.get(0).get("PublisherReady").toString();
                        // A click sends a request only while PublisherReady is not "true"; once
                        // the publisher is ready it only shows a toast, chosen by RecipientReady.
                        if (PublisherReady.equals("true")) {
                            String RecipientReady = orderList.get(0).get("RecipientReady").toString();
                            if (RecipientReady.equals("true")) {
                                ToastMessage.show(context, "游戏中...");
                            } else {
                                ToastMessage.show(context, "请等待接单者开始游戏");
                            }
                        } else {
                            // The ready request carries the publisher id, the order ID,
                            // PublisherReady "true", the timestamp, and an MD5 of
                            // MyApplication.key, the timestamp and the user token joined in that
                            // order. The row itself is not updated here, so its text changes only
                            // when a later bind sees refreshed data.
                            map.put("PublisherID", SP.getUserId());// 用户ID
                            map.put("ID", orderList.get(0).get("ID").toString());// 订单ID
                            map.put("PublisherReady", "true");// 发单方准备好

                            map.put("Timestamp", timeMillis + "");
                            map.put("Nonstr", JsonUtil.MD5(MyApplication.key + timeMillis + SP.getUserToken()));
                            // 提交数据
                            JsonUtil.submitPost(MyApplication.IP_ORDER + "IsPublisherReady", map, 5, 1);
                        }

                    } else if (State.equals("4")) {
                        // 已完成
                        Intent intent = new Intent(context,
                                OrderAgainActivity.class);
                        // A completed order always reorders through OrderAgainActivity, unlike
                        // state "0", which checks RecipientID first.
                        intent.putExtra("strRecipientID", orderList.get(0).get("RecipientID").toString());
                        intent.putExtra("type", orderList.get(0).get("Type").toString());
                        intent.putExtra("gameId", orderList.get(0).get("GameID").toString());
                        context.startActivity(intent);
                    } else if (State.equals("5")) {
                        // 已投诉
                        ToastMessage.show(context, "您已投诉");
                    } else if (State.equals("6")) {
                        // 已处理
                        ToastMessage.show(context, "已处理了！");
                    }
                }
            });

            viewHolder.btn_cancel_order.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 跳转到评价页面
                    Intent intent = new Intent(context, EvaluateDaiyuOrderActivity.class);
                    // The click opens EvaluateDaiyuOrderActivity. The user name is read from
                    // tv_user_name at click time, so it includes the SP.getUserName() fallback
                    // used when Name was empty, while HeadImg and Sex come from listAll at the
                    // captured position.
                    intent.putExtra("orderId", orderList.get(0).get("ID").toString());
                    intent.putExtra("userName", viewHolder.tv_user_name.getText().toString());
                    intent.putExtra("headUrl", listAll.get(position).get("HeadImg").toString());
                    intent.putExtra("Sex", listAll.get(position).get("Sex").toString());
                    context.startActivity(intent);
                }
            });

            viewHolder.image.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // pjUserID is RecipientID when that value is present and non-empty, and
                    // otherwise the value of SP.getUserId().
                    Intent intent = new Intent(context, DaiyuPjActivity2.class);
                    if (orderList.get(0).get("RecipientID") != null) {
                        if (orderList.get(0).get("RecipientID").toString().equals("")) {
                            intent.putExtra("pjUserID", SP.getUserId());
                        } else {
                            intent.putExtra("pjUserID", orderList.get(0).get("RecipientID").toString());
                        }
                    } else {
                        intent.putExtra("pjUserID", SP.getUserId());
                    }
                    context.startActivity(intent);
                }
            });


            viewHolder.tv_daiyu_order_type2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking tv_daiyu_order_type2 only reveals order_btn. initData never resets
                    // order_btn's visibility, so once revealed it stays visible on this row view
                    // for whatever order is bound to it later.
                    viewHolder.order_btn.setVisibility(View.VISIBLE);
                }
            });

            viewHolder.order_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup receives this order's ID, which its submit handler sends as the
                    // order to cancel.
                    showShareWindow(view, orderList.get(0).get("ID").toString());

                }
            });

            viewHolder.iv_fz.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager myClipboard;
                    // getSystemService returns an android.content.ClipboardManager, which extends
                    // the imported android.text.ClipboardManager, so the cast holds and setText
                    // puts the order number on the clipboard as plain text.
                    myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                    myClipboard.setText(orderList.get(0).get("OrderNumber").toString());
                    ToastMessage.show(context, "复制成功");
                }
            });
            // ll_p repeats the iv_fz copy action, so the order number can be copied from either
            // view.
            viewHolder.ll_p.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager myClipboard;
                    myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                    myClipboard.setText(orderList.get(0).get("OrderNumber").toString());
                    ToastMessage.show(context, "复制成功");
                }
            });


        }

    }

    /**
     * Caches a row's child views once per inflation; it is stored as the row's tag and reused for
     * every later order shown in that view.
     */
    public final class ViewHolder {
        public CircleImageView image;
        public TextView tv_user_name;
        public TextView tv_order_game;
        public TextView tv_order_time;
        public TextView tv_order_pay;
        public TextView tv_order_price;
        public Button btn_my_order;
        public Button btn_cancel_order;
        // 评价控件
        public StarViewDefault drive_activity_ratingBar;
        public RatingBar rbDriverScoreBar;
        public TextView tv_daiyu_order_type;
        public TextView tv_daiyu_order_type2;
        public TextView tv_daiyu_order_type3;
        public Button order_btn;
        public TextView order_num;
        public ImageView iv_fz;
        public LinearLayout ll_p;
    }

    //取消原因
    public void showShareWindow(View view, final String orderID) {
        // Each call builds a new full-screen popup and overwrites popupWindow, so the submit
        // handler's dismiss targets the newest window.
        popupWindow = new BasePopupWindow(context);
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater
                .inflate(R.layout.dialog_order_bottom, null);
        // The boxes are looked up by id, then placed in checkBoxList as checkbox1 to checkbox5
        // followed by checkbox6, checkbox7 and checkbox8; submit looks for a checked box in that
        // order.
        CheckBox checkBox1 = (CheckBox) contentView.findViewById(R.id.checkbox6);
        CheckBox checkBox2 = (CheckBox) contentView.findViewById(R.id.checkbox7);

        CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.checkbox1);
        CheckBox checkBox5 = (CheckBox) contentView.findViewById(R.id.checkbox2);
        CheckBox checkBox6 = (CheckBox) contentView.findViewById(R.id.checkbox3);
        CheckBox checkBox7 = (CheckBox) contentView.findViewById(R.id.checkbox4);
        CheckBox checkBox8 = (CheckBox) contentView.findViewById(R.id.checkbox5);
        CheckBox checkBox9 = (CheckBox) contentView.findViewById(R.id.checkbox8);


        // 只保留当前弹窗的选择框
        checkBoxList.clear();
        checkBoxList.add(checkBox);
        checkBoxList.add(checkBox5);
        checkBoxList.add(checkBox6);
        checkBoxList.add(checkBox7);
        checkBoxList.add(checkBox8);
        checkBoxList.add(checkBox1);
        checkBoxList.add(checkBox2);
        checkBoxList.add(checkBox9);

        // Registering the adapter itself on all eight boxes is what makes them behave as a single
        // choice through onCheckedChanged.
        checkBoxList.get(0).setOnCheckedChangeListener(this);
        checkBoxList.get(1).setOnCheckedChangeListener(this);
        checkBoxList.get(2).setOnCheckedChangeListener(this);
        checkBoxList.get(3).setOnCheckedChangeListener(this);
        checkBoxList.get(4).setOnCheckedChangeListener(this);


        checkBoxList.get(5).setOnCheckedChangeListener(this);
        checkBoxList.get(6).setOnCheckedChangeListener(this);
        checkBoxList.get(7).setOnCheckedChangeListener(this);


        //提交
        Button tijiao = (Button) contentView.findViewById(R.id.tijiao);

        // 拦截内容区域点击
        LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.ll);

        ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        tijiao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                StringBuffer sb = new StringBuffer();

                Map<String, String> map = new HashMap<String, String>();

                // One timestamp serves every request sent from this click.
                long timeMillis = System.currentTimeMillis();
                // Each checked box sends its own PublisherCancelOrder post with its label as
                // CancelReason, then dismisses the popup. Under the single-choice rule that is
                // normally one request; with nothing checked, no request is sent and the popup
                // stays open.
                for (final CheckBox cb : checkBoxList) {
                    if (cb.isChecked()) {
                        map.put("PublisherID", SP.getUserId());// 发单方ID
                        map.put("ID", orderID);// 订单ID
                        map.put("CancelReason", cb.getText().toString());//取消类型
                        map.put("Timestamp", timeMillis + "");
                        map.put("Nonstr", JsonUtil.MD5(MyApplication.key + timeMillis + SP.getUserToken()));
                        // 提交数据
                        JsonUtil.submitPost(MyApplication.IP_ORDER + "PublisherCancelOrder", map, 5, 1);
                        popupWindow.dismiss();
                    }
                }


            }
        });

        // The content view is attached before the window is configured and shown at the end of the
        // method.
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0)); // 背景透明
        popupWindow.setOutsideTouchable(true);
        // setFocusable(true) lets the popup take focus, so key events such as back reach it before
        // the screen beneath.
        popupWindow.setFocusable(true);
        // Anchored to the bottom of the window that holds the clicked view, with no offset.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean b) {
        // Only a box turning on is handled. Every box whose label equals the checked one is set
        // on, all others are set off, and content takes that label. Turning a box off fires this
        // method again with b false, which is ignored, so the loop does not recurse. For example,
        // checking index 2 while index 0 was on turns index 0 off and leaves index 2 on. Because
        // matching is by label, boxes with equal labels switch on together.
        if (b) {
            for (int i = 0; i < checkBoxList.size(); i++) {
                if (checkBoxList.get(i).getText().toString().equals(checkBox.getText().toString())) {
                    checkBoxList.get(i).setChecked(true);
                    content = checkBoxList.get(i).getText().toString();
                } else {
                    checkBoxList.get(i).setChecked(false);
                }

            }
        }

    }
}
