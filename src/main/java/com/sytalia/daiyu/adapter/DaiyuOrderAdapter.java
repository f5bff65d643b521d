/*
 * Lists game-service orders from the taker's side. It turns each row map into a recycled list view
 * and wires the row's buttons to order actions. getView reuses or inflates a row, then calls
 * initData to show the avatar, star level, name, time, type, status and price. It then calls
 * setListener to attach handlers that read the same row's order JSON. Both methods parse the row's
 * Order text on their own, so the handlers act on the state parsed when the row was bound. Twelve
 * caller-owned flag lists, read only at index 0, choose how the amount is shown for Type 2 and
 * Type 3 orders.
 */
package com.sytalia.daiyu.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.dialog.CommomDialog;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.message.activity.ChatActivity;
import com.sytalia.daiyu.my.activity.DaiyuPjActivity2;
import com.sytalia.daiyu.order.activity.DaiyuOrderMessageActivity2;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.util.CircleImageView;
import com.sytalia.daiyu.util.StarViewDefault;
import com.sytalia.daiyu.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no order data of its own: rows and flags are the caller's lists. After the caller changes
 * them, it must call notifyDataSetChanged for the rows to be redrawn.
 */
public class DaiyuOrderAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, load avatars with Glide, resolve colours, show toasts and dialogs, and
     * start the profile, chat and order activities.
     */
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * One map per row. The keys read are HeadImg, Sex, Level, Name, Code and Order, where Order is
     * JSON object text parsed on each bind. Any missing key makes toString throw
     * NullPointerException.
     */
    private List<Map<String, Object>> listData;
    /**
     * Status label chosen from the order State in initData and then written to tv_order_pay.
     */
    String strBtn = "";
    String userInfo;
    List<String> parentList = null;
    /**
     * Per-game flags for Type 3 orders. Only element 0 is read, and the value "1" makes the shown
     * amount half of GameNumber, in hours.
     */
    private List<String> listyxlm = new ArrayList<String>();
    private List<String> listwzry = new ArrayList<String>();
    private List<String> listjdqs = new ArrayList<String>();
    private List<String> listcjzc = new ArrayList<String>();
    private List<String> listqjcj = new ArrayList<String>();
    private List<String> listapex = new ArrayList<String>();
    /**
     * Per-game flags for Type 2 orders. Only element 0 is read: "true" shows GameNumber in hours
     * (小时), and any other non-empty value shows it in rounds (局).
     */
    private List<String> listyxlmtime = new ArrayList<String>();
    private List<String> listwzrytime = new ArrayList<String>();
    private List<String> listjdqstime = new ArrayList<String>();
    private List<String> listcjzctime = new ArrayList<String>();
    private List<String> listqjcjtime = new ArrayList<String>();
    private List<String> listapextime = new ArrayList<String>();

    /**
     * Keeps the caller's list references instead of copying them, replacing the empty lists from
     * the field initializers. A flag list passed as null throws NullPointerException on its size
     * check once a matching order is bound.
     */
    public DaiyuOrderAdapter(Context context, List<Map<String, Object>> data, List<String> listyxlmtime,
                             List<String> listwzrytime, List<String> listjdqstime, List<String> listcjzctime,
                             List<String> listqjcjtime, List<String> listyxlm, List<String> listwzry,
                             List<String> listjdqs, List<String> listcjzc, List<String> listqjcj,
                             List<String> listapextime, List<String> listapex) {
        this.context = context;
        this.listData = data;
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
    }

    @Override
    public int getCount() {
        // Row count comes straight from the shared list, so the caller must notify the adapter
        // after changing it.
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole row map, not the parsed order inside it.
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids do not stay with an order when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The first use of a row slot inflates the layout and caches each child lookup in a
        // ViewHolder stored as the view's tag. A recycled view reuses that holder and skips
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating without a parent means the item root's own layout attributes are not
            // applied.
            convertView = layoutInflater.inflate(
                    R.layout.daiyu_order_listview_item, null);
            holder.image = (CircleImageView) convertView.findViewById(R.id.iv_order);
            holder.tv_user_name = (TextView) convertView
                    .findViewById(R.id.tv_user_name);
            holder.tv_order_game = (TextView) convertView
                    .findViewById(R.id.tv_order_game);
            holder.tv_order_time = (TextView) convertView
                    .findViewById(R.id.tv_order_time);
            holder.tv_order_pay = (TextView) convertView
                    .findViewById(R.id.tv_order_pay);
            holder.tv_order_price = (TextView) convertView
                    .findViewById(R.id.tv_order_price);
            holder.btn_daiyu_order = (Button) convertView
                    .findViewById(R.id.btn_daiyu_order);
            holder.btn_cancel_order = (Button) convertView
                    .findViewById(R.id.btn_cancel_order);
            holder.drive_activity_ratingBar = (StarViewDefault) convertView
                    .findViewById(R.id.drive_activity_ratingBar);
            holder.tv_daiyu_order_type = (TextView) convertView
                    .findViewById(R.id.tv_daiyu_order_type);
            holder.ordernum = (TextView) convertView
                    .findViewById(R.id.ordernum);
            holder.iv_fz = (ImageView) convertView
                    .findViewById(R.id.iv_fz);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both calls run on every bind, new or recycled. A recycled view still shows and acts on
        // its last row until these overwrite its text, visibility and listeners.
        initData(holder, listData, position);
        setListener(holder, listData, position);
        return convertView;
    }

    /**
     * Fills every widget from row i; when called from getView, listAll and the listData field are
     * the same list. Inside the loop below, a local listData shadows the field, so from there on
     * listData means the parsed order list.
     */
    private void initData(ViewHolder holder, List<Map<String, Object>> listAll, int i) {
        String headImg = listData.get(i).get("HeadImg").toString();
        // An empty HeadImg clears any image left from a recycled row and shows a default avatar
        // chosen by Sex: "0" picks nantouxiang and any other value picks nvtouxiang.
        if (headImg.equals("")) {
            holder.image.setImageDrawable(null);
            if (listData.get(i).get("Sex").toString().equals("0")) {
                holder.image.setBackgroundResource(R.drawable.nantouxiang);
            } else {
                holder.image.setBackgroundResource(R.drawable.nvtouxiang);
            }
        } else if (headImg.contains("/")) {
            Glide.with(context).load(MyApplication.imgHead2 + headImg).into(holder.image);
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(MyApplication.imgHead2 + headImg);
            // When the file cannot be decoded, the Sex-based default is shown and
            // JsonUtil.downHeadImage is called with the HeadImg value.
            if (bitmap != null) {
                holder.image.setImageBitmap(bitmap);
            } else {
                if (listData.get(i).get("Sex").toString().equals("0")) {
                    holder.image.setBackgroundResource(R.drawable.nantouxiang);
                } else {
                    holder.image.setBackgroundResource(R.drawable.nvtouxiang);
                }
                if (headImg != null) {
                    JsonUtil.downHeadImage(headImg);
                }
            }
        }
        //星星
        String level = listAll.get(i).get("Level").toString();
        // Empty or "-1" means no rating and shows zero stars. Any other value must be integer
        // text: "4" passes 4 to setStarNum, while "4.5" throws NumberFormatException.
        if (level.equals("") || level.equals("-1")) {
            holder.drive_activity_ratingBar.setStarNum(0);
        } else {
            holder.drive_activity_ratingBar.setStarNum(Integer.parseInt(level));
        }
        String nichen = listAll.get(i).get("Name").toString();
        // With no Name on the row, the user name stored in SP is shown instead.
        if (nichen.equals("")) {
            holder.tv_user_name.setText(SP.getUserName());
        } else {
            holder.tv_user_name.setText(nichen);
        }

        for (int j = 0; j < listAll.size(); j++) {
            // Wrapping the Order text in brackets turns one JSON object into a one-element array,
            // so getListForJson yields a list whose entry 0 is the order. setListener parses the
            // same text the same way.
            List<Map<String, Object>> listData = HttpUtil.getListForJson("[" + listAll.get(i).get("Order").toString() + "]");

            // If several orders were parsed, each pass overwrites the same views, so the last one
            // decides what is shown.
            for (int k = 0; k < listData.size(); k++) {
                String gameID = listData.get(k).get("GameID").toString();

                    // Keeps the 13 characters at indexes 6 through 18 of RecipientTime and passes
                    // them to JsonUtil.stampToDate. A value shorter than 19 characters throws
                    // StringIndexOutOfBoundsException.
                    String time = listData.get(k).get("RecipientTime").toString().substring(6, 19);
                    holder.tv_order_time.setText(JsonUtil.stampToDate(time));
                // The Type code is shown through JsonUtil.getOrderTypeName and also picks the
                // game-line format further down. Only "2" and "3" have rules; other codes leave
                // tv_order_game untouched.
                String listDaiyuOrderType = listData.get(k).get("Type")
                        .toString();
                holder.tv_daiyu_order_type.setText(JsonUtil
                        .getOrderTypeName(listDaiyuOrderType));
                String strPublisherReady = listData.get(k).get("PublisherReady")
                        .toString();
                String strRecipientReady = listData.get(k).get("RecipientReady")
                        .toString();
                holder.ordernum.setText(listData.get(k).get("OrderNumber").toString());
                String strOrderState = listData.get(k).get("State")
                        .toString();
                // State sets the status label, the main button text, the status colour and whether
                // cancel shows. The codes are 0 cancelled, 1 awaiting payment with a go-pay
                // button, 2 paid with a take-order button, 3 in progress, 4 completed with a chat
                // button, 5 complained about, and 6 complaint handled. Cancel can show only in
                // state 3; an unknown code hides cancel and keeps the button's earlier text.
                if (strOrderState.equals("0")) {
                    strBtn = "已取消";
                    holder.btn_daiyu_order.setText("已取消");
                    holder.tv_order_pay.setTextColor(context.getResources().getColor(R.color.color_huise));
                    holder.btn_cancel_order.setVisibility(View.GONE);
                } else if (strOrderState.equals("1")) {
                    strBtn = "等待付款";
                    holder.btn_daiyu_order.setText("前往付款");
                    // Red marks only the awaiting-payment state; every other known state uses
                    // grey.
                    holder.tv_order_pay.setTextColor(context.getResources().getColor(R.color.color_red));
                    holder.btn_cancel_order.setVisibility(View.GONE);
                } else if (strOrderState.equals("2")) {
                    strBtn = "已付款";
                    holder.tv_order_pay.setTextColor(context.getResources().getColor(R.color.color_huise));
                    holder.btn_daiyu_order.setText("接单");
                    holder.btn_cancel_order.setVisibility(View.GONE);
                } else if (strOrderState.equals("3")) {
                    strBtn = "进行中";
                    // In state 3 the button follows both ready flags, compared as the text "true".
                    // Publisher not ready keeps the waiting text with cancel shown, and publisher
                    // ready but recipient not shows start game with cancel shown. When both are
                    // ready, it shows finish game and hides cancel. setListener branches on the
                    // same two flags.
                    holder.btn_daiyu_order.setText("等待发单者准备");//(可以取消)
                    if (strPublisherReady.equals("true")) {
                        if (!strRecipientReady.equals("true")) {
                            holder.btn_daiyu_order.setText("开始游戏");//(可以取消)
                            holder.btn_cancel_order.setVisibility(View.VISIBLE);
                        } else {
                            holder.btn_daiyu_order.setText("完成游戏");
                            holder.btn_cancel_order.setVisibility(View.GONE);
                        }
                    } else {
                        holder.btn_cancel_order.setVisibility(View.VISIBLE);
                    }
                    holder.tv_order_pay.setTextColor(context.getResources().getColor(R.color.color_huise));
                } else if (strOrderState.equals("4")) {
                    strBtn = "已完成";
                    holder.tv_order_pay.setTextColor(context.getResources().getColor(R.color.color_huise));
                    holder.btn_daiyu_order.setText("聊一聊");
                    holder.btn_cancel_order.setVisibility(View.GONE);
                } else if (strOrderState.equals("5")) {
                    strBtn = "被投诉";
                    holder.btn_daiyu_order.setText("被投诉");
                    holder.tv_order_pay.setTextColor(context.getResources().getColor(R.color.color_huise));
                    holder.btn_cancel_order.setVisibility(View.GONE);
                } else if (strOrderState.equals("6")) {
                    strBtn = "已处理";
                    holder.btn_daiyu_order.setText("已处理");
                    holder.tv_order_pay.setTextColor(context.getResources().getColor(R.color.color_huise));
                    holder.btn_cancel_order.setVisibility(View.GONE);
                } else {
                    holder.btn_cancel_order.setVisibility(View.GONE);
                }
                holder.tv_order_pay.setText(strBtn);
                // GameNumber and Money both must parse as doubles or NumberFormatException is
                // thrown. They are passed to Tools.mul, the result is formatted by
                // Utils.doubleToString, and 鱼干 is appended.
                Double GameNumber = Double.parseDouble(listData.get(k).get("GameNumber").toString());
                Double Money = Double.parseDouble(listData.get(k).get("Money").toString());
                holder.tv_order_price.setText(Utils.doubleToString(Tools.mul(GameNumber, Money)) + "鱼干");
                // Type 2 game line: the name from JsonUtil.getGameName, the Task text, then
                // GameNumber with a unit. GameID "1" to "6" each read element 0 of their own time
                // flag list. "true" gives 小时 and any other non-empty value gives 局, e.g.
                // GameNumber 3 under "false" ends in "| 3 局".
                if (listData.get(k).get("Type").toString().equals("2")) {
                    if (listData.get(k).get("GameID") != null && !listData.get(k).get("GameID").equals("")) {
                        if (listData.get(k).get("GameID").toString().equals("1")) {
                            // An empty flag list, or a null or empty first element, sets no game
                            // line at all, so a recycled row keeps its previous text.
                            if (listyxlmtime.size() > 0 && listyxlmtime.get(0) != null && !listyxlmtime.get(0).equals("")) {
                                if (String.valueOf(listyxlmtime.get(0)).equals("true")) {
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + listData.get(k).get("GameNumber").toString() + " 小时");
                                } else {
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + listData.get(k).get("GameNumber").toString() + " 局");
                                }

                            }
                        } else if (listData.get(k).get("GameID").toString().equals("2")) {
                            if (listwzrytime.size() > 0 && listwzrytime.get(0) != null && !listwzrytime.get(0).equals("")) {
                                if (String.valueOf(listwzrytime.get(0)).equals("true")) {
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + listData.get(k).get("GameNumber").toString() + " 小时");
                                } else {
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + listData.get(k).get("GameNumber").toString() + " 局");
                                }

                            }
                        } else if (listData.get(k).get("GameID").toString().equals("3")) {
                            if (listjdqstime.size() > 0 && listjdqstime.get(0) != null && !listjdqstime.get(0).equals("")) {
                                if (String.valueOf(listjdqstime.get(0)).equals("true")) {
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + listData.get(k).get("GameNumber").toString() + " 小时");
                                } else {
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + listData.get(k).get("GameNumber").toString() + " 局");
                                }

                            }
                        } else if (listData.get(k).get("GameID").toString().equals("4")) {
                            if (listcjzctime.size() > 0 && listcjzctime.get(0) != null && !listcjzctime.get(0).equals("")) {
                                if (String.valueOf(listcjzctime.get(0)).equals("true")) {
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + listData.get(k).get("GameNumber").toString() + " 小时");
                                } else {
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + listData.get(k).get("GameNumber").toString() + " 局");
                                }

                            }
                        } else if (listData.get(k).get("GameID").toString().equals("5")) {
                            if (listqjcjtime.size() > 0 && listqjcjtime.get(0) != null && !listqjcjtime.get(0).equals("")) {
                                if (String.valueOf(listqjcjtime.get(0)).equals("true")) {
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + listData.get(k).get("GameNumber").toString() + " 小时");
                                } else {
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + listData.get(k).get("GameNumber").toString() + " 局");
                                }

                            }
                        } else if (listData.get(k).get("GameID").toString().equals("6")) {
                            if (listapextime.size() > 0 && listapextime.get(0) != null && !listapextime.get(0).equals("")) {
                                if (String.valueOf(listapextime.get(0)).equals("true")) {
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + listData.get(k).get("GameNumber").toString() + " 小时");
                                } else {
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + listData.get(k).get("GameNumber").toString() + " 局");
                                }

                            }
                        }
                    }


                } else if (listData.get(k).get("Type").toString().equals("3")) {
                    // The Type 3 game line is shown in hours. When the game's flag element 0 is
                    // "1", GameNumber is halved as a double: 3 gives "1.5 小时" and 4 gives "2.0
                    // 小时". Otherwise the raw GameNumber text is shown.
                    if (listData.get(k).get("GameID") != null && !listData.get(k).get("GameID").equals("")) {
                        if (listData.get(k).get("GameID").equals("1")) {
                            // As with Type 2, an empty flag list or a blank first element leaves
                            // tv_order_game as it was.
                            if (listyxlm.size() > 0 && listyxlm.get(0) != null && !listyxlm.get(0).equals("")) {
                                if (listyxlm.get(0).toString().equals("1")) {
                                    double dd = Double.parseDouble(listData.get(k).get("GameNumber").toString());
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + (dd / 2) + " 小时");
                                } else {
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + listData.get(k).get("GameNumber").toString() + " 小时");
                                }
                            }
                        } else if (listData.get(k).get("GameID").toString().equals("2")) {
                            if (listwzry.size() > 0 && listwzry.get(0) != null && !listwzry.get(0).equals("")) {
                                if (listwzry.get(0).toString().equals("1")) {
                                    double dd = Double.parseDouble(listData.get(k).get("GameNumber").toString());
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + (dd / 2) + " 小时");
                                } else {
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + listData.get(k).get("GameNumber").toString() + " 小时");
                                }
                            }
                        } else if (listData.get(k).get("GameID").equals("3")) {
                            if (listjdqs.size() > 0 && listjdqs.get(0) != null && !listjdqs.get(0).equals("")) {
                                if (listjdqs.get(0).toString().equals("1")) {
                                    double dd = Double.parseDouble(listData.get(k).get("GameNumber").toString());
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + (dd / 2) + " 小时");
                                } else {
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + listData.get(k).get("GameNumber").toString() + " 小时");
                                }
                            }
                        } else if (listData.get(k).get("GameID").toString().equals("4")) {
                            if (listcjzc.size() > 0 && listcjzc.get(0) != null && !listcjzc.get(0).equals("")) {
                                if (listcjzc.get(0).toString().equals("1")) {
                                    double dd = Double.parseDouble(listData.get(k).get("GameNumber").toString());
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + (dd / 2) + " 小时");
                                } else {
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + listData.get(k).get("GameNumber").toString() + " 小时");
                                }
                            }
                        } else if (listData.get(k).get("GameID").toString().equals("5")) {
                            if (listqjcj.size() > 0 && listqjcj.get(0) != null && !listqjcj.get(0).equals("")) {
                                if (listqjcj.get(0).toString().equals("1")) {
                                    double dd = Double.parseDouble(listData.get(k).get("GameNumber").toString());
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + (dd / 2) + " 小时");
                                } else {
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + listData.get(k).get("GameNumber").toString() + " 小时");
                                }
                            }
                        } else if (listData.get(k).get("GameID").toString().equals("6")) {
                            if (listapex.size() > 0 && listapex.get(0) != null && !listapex.get(0).equals("")) {
                                if (listapex.get(0).toString().equals("1")) {
                                    double dd = Double.parseDouble(listData.get(k).get("GameNumber").toString());
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + (dd / 2) + " 小时");
                                } else {
                                    holder.tv_order_game.setText(JsonUtil.getGameName(context, Integer.parseInt(gameID)) + " | " + listData.get(k).get("Task").toString() + " | " + listData.get(k).get("GameNumber").toString() + " 小时");
                                }
                            }
                        }
                    }
                }


            }
        }
    }

    /**
     * Attaches fresh handlers on every bind; setOnClickListener replaces the previous one, so a
     * recycled view acts on its new row. The state each handler checks comes from the list parsed
     * at bind time. The chat extras are read from listAll at click time.
     */
    private void setListener(ViewHolder holder, List<Map<String, Object>> listAll, int i) {
        for (int j = 0; j < listAll.size(); j++) {
            // Parsed the same way as in initData; every handler reads only entry 0.
            final List<Map<String, Object>> listData = HttpUtil.getListForJson("[" + listAll.get(i).get("Order").toString() + "]");
            // The main button's action follows the State read from entry 0.
            holder.btn_daiyu_order.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Map<String, String> params = new HashMap<String, String>();
                    String strOrderState = listData.get(0).get("State").toString();
                    // One timestamp per click feeds both the Timestamp field and the Nonstr hash,
                    // which is MD5 of MyApplication.key, the timestamp and the user token
                    // concatenated. This way the two fields always agree.
                    long lTimeChuo = System.currentTimeMillis();
                    // State 0 only tells the user the order is cancelled; state 1 does nothing.
                    if (strOrderState.equals("0")) {
                        ToastMessage.show(context, "此订单已取消");
                    } else if (strOrderState.equals("1")) {
                        // awaiting payment: no action
                    } else if (strOrderState.equals("2")) {
                        // State 2 takes the order by posting this user's id and the order ID to
                        // RecipientOrder under IP_ORDER.
                        params.put("RecipientID",SP.getUserId());
                        params.put("ID",  listData.get(0).get("ID").toString());
                        params.put("Timestamp", "" + lTimeChuo);
                        params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeChuo + SP.getUserToken()));
                        JsonUtil.submitPost(MyApplication.IP_ORDER + "RecipientOrder",params, 6, 1);
                    } else if (strOrderState.equals("3")) {
                        // State 3 branches on the ready flags as initData does. If the publisher
                        // is ready and the recipient is not, it posts IsRecipientReady. If both
                        // are ready, it opens DaiyuOrderMessageActivity2 with the order ID. If the
                        // publisher is not ready, it only shows a wait toast.
                        if(listData.get(0).get("PublisherReady").toString().equals("true")){
                        if(!listData.get(0).get("RecipientReady").toString().equals("true")){
                            //准备开始游戏
                            params.put("RecipientID",SP.getUserId());
                            params.put("ID",  listData.get(0).get("ID").toString());
                            params.put("Timestamp", "" + lTimeChuo);
                            params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeChuo + SP.getUserToken()));
                            JsonUtil.submitPost(MyApplication.IP_ORDER + "IsRecipientReady",params, 6, 1);
                        }else{
                        // The activity opens only when the order has an ID, since toString on a
                        // missing one would throw.
                        if(listData.get(0).get("ID")!=null){
                            Intent intent = new Intent(context, DaiyuOrderMessageActivity2.class);
                            intent.putExtra("orderID",  listData.get(0).get("ID").toString());
                            context.startActivity(intent);
                        }
                    }}else{
                            ToastMessage.show(context, "请等待发单者准备");
                        }
                    } else if (strOrderState.equals("4")) {
                        // State 4 opens ChatActivity with the publisher as the other party. The
                        // name, avatar and contact code come from the row map at click time, and
                        // type is fixed to "0".
                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("userId",listData.get(0).get("PublisherID").toString());
                        intent.putExtra("userIds",SP.getUserId());
                        intent.putExtra("userName",listAll.get(i).get("Name").toString());
                        intent.putExtra("headImg",listAll.get(i).get("HeadImg").toString());
                        intent.putExtra("contactId",listAll.get(i).get("Code").toString());
                        intent.putExtra("type", "0");
                        context.startActivity(intent);
                    } else if (strOrderState.equals("5")) {
                        // States 5 and 6 only show a toast; any other code does nothing.
                        ToastMessage.show(context, "您已被投诉");
                    } else if (strOrderState.equals("6")) {
                        ToastMessage.show(context, "投诉已处理");
                    }
                }
            });

            // Cancel is reachable only while initData shows the button, which is only in state 3.
            // Params and the timestamp are final because the dialog listener reads them later. The
            // timestamp is taken when cancel is tapped, not when the user confirms.
            holder.btn_cancel_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Map<String, String> params = new HashMap<String, String>();
                    String strOrderState = listData.get(0).get("State").toString();
                    final long lTimeChuo = System.currentTimeMillis();

                    // An AllowRecipientID of "0" shows a dialog warning that cancelling without
                    // cause deducts credit score and that low credit blocks taking orders. Any
                    // other value asks for a plain confirmation. Both post the same
                    // RecipientCancelOrder request.
                    if (listData.get(0).get("AllowRecipientID").toString().equals("0")) {
                        new CommomDialog(context, R.style.dialog, "无故取消订单将扣除信用分,信用分过低将无法接单。是否确认取消订单？", new CommomDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                // The request is sent and the dialog dismissed only on confirm; a
                                // close without confirm does nothing here.
                                if (confirm) {
                                    params.put("RecipientID",SP.getUserId());
                                    params.put("ID",  listData.get(0).get("ID").toString());
                                    params.put("Timestamp", "" + lTimeChuo);
                                    params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeChuo + SP.getUserToken()));
                                    JsonUtil.submitPost(MyApplication.IP_ORDER + "RecipientCancelOrder",params, 6, 1);
                                    dialog.dismiss();
                                }
                            }
                        }).setTitle("提示").show();
                    } else {
                        new CommomDialog(context, R.style.dialog, "您确定取消订单吗？", new CommomDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                if (confirm) {
                                    params.put("RecipientID",SP.getUserId());
                                    params.put("ID",  listData.get(0).get("ID").toString());
                                    params.put("Timestamp", "" + lTimeChuo);
                                    params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeChuo + SP.getUserToken()));
                                    JsonUtil.submitPost(MyApplication.IP_ORDER + "RecipientCancelOrder",params, 6, 1);
                                    dialog.dismiss();
                                }
                            }
                        }).setTitle("提示").show();
                    }
                }
            });

            // Tapping the avatar opens DaiyuPjActivity2 for the order's publisher, passed as
            // pjUserID, and does nothing when PublisherID is absent.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listData.get(0).get("PublisherID") != null) {
                        Intent intent = new Intent(context, DaiyuPjActivity2.class);
                        intent.putExtra("pjUserID", listData.get(0).get("PublisherID").toString());
                        context.startActivity(intent);
                    }
                }
            });
            // The copy icon and the order number text below do the same thing: put OrderNumber on
            // the clipboard through the text ClipboardManager and confirm with a toast.
            holder.iv_fz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager copyOrder = (ClipboardManager) context
                            .getSystemService(context.CLIPBOARD_SERVICE);
                    copyOrder.setText(listData.get(0).get("OrderNumber").toString());
                    ToastMessage.show(context, "复制成功");
                }
            });
            holder.ordernum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager copyOrder = (ClipboardManager) context
                            .getSystemService(context.CLIPBOARD_SERVICE);
                    copyOrder.setText(listData.get(0).get("OrderNumber").toString());
                    ToastMessage.show(context, "复制成功");
                }
            });

        }
    }


    /**
     * Caches a row's child views so that binding a recycled row needs no findViewById; there is
     * one instance per inflated view, kept as its tag.
     */
    public final class ViewHolder {
        public CircleImageView image;
        public TextView tv_user_name;
        public TextView tv_order_game;
        public TextView tv_order_time;
        public TextView tv_order_pay;
        public TextView tv_order_price;
        public Button btn_daiyu_order;
        public Button btn_cancel_order;
        public StarViewDefault drive_activity_ratingBar;
        public TextView tv_daiyu_order_type, ordernum;
        public ImageView iv_fz;
    }

}
