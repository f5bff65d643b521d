/*
 * Shows a one-to-one chat over the NIM SDK with a contact taken from the locally stored
 * notification list, and a header panel with that contact's profile or an open order shared with
 * them. onCreate calls init, which loads message history and starts two background lookups,
 * queryGetUser and queryGetUserCode; their replies reach the static handler. The APPLY_TYPE_ reply
 * starts getNoCompleteOrderDetails, and its MY_ORDER_MESSAGE reply picks which header layout shows
 * and sets locationType. The header button posts ready, start or cancel requests, and their
 * replies come back as START_GAME, READY_GAME and CANCEL_ORDER. Views, context, the message list
 * and all order and contact state are static fields, shared by the handler and the instance
 * methods and overwritten by each onCreate.
 */
package com.sytalia.daiyu.message.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.ChatSystemAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.Dao;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.database.all.SqliteUtils;
import com.sytalia.daiyu.dialog.CommomDialog;
import com.sytalia.daiyu.dialog.CommomDialog.OnCloseListener;
import com.sytalia.daiyu.emoji.adapter.GridAdapter;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.model.NotificationModel;
import com.sytalia.daiyu.model.Order;
import com.sytalia.daiyu.order.activity.DaiyuOrderMessageActivity2;
import com.sytalia.daiyu.order.activity.MyOrderMessageNotifaActivity;
import com.sytalia.daiyu.order.activity.OrderAgainActivity;
import com.sytalia.daiyu.tool.ImageTools;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.ui.PullToRefreshLayout2;
import com.sytalia.daiyu.ui.PullToRefreshLayout2.OnRefreshListener;
import com.sytalia.daiyu.util.CircleImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息聊天界面
 */
public class ChatSystemActivity extends Activity implements OnClickListener, OnRefreshListener {

	// 表情列表框
	private GridView gv_biaoqing;
	// 发送文本
	private EditText et_send;
	// 发送文本按钮
	private Button btn_send;
	// 发送图片按钮
	private ImageView iv_send_img;

	// 显示语音按钮
	private CheckBox cb_jpan_yyin;

	/**
	 * Set in onCreate before anything else runs; the static handler and static helpers use it for
	 * resources, Glide and toasts.
	 */
	private static Context context;

	/**
	 * Avatar file name or path. init writes it from the notification row, and the APPLY_TYPE_ and
	 * 11 handler cases overwrite it with the server's HeadImg.
	 */
	public static String headImg;
	/**
	 * These static views are only assigned in init, so any handler message that touches them has
	 * to be processed after init has run.
	 */
	private static ListView listView;
	private static TextView tv_chat_head_price;
	private static LinearLayout ll_chat_head_layout;
	private static LinearLayout ll_chat_head_layout_;
	private static TextView tv_chat_head_content;
	private static TextView tv_chat_head_message;
	private static TextView tv_chat_head_daiyu_type;
	private static TextView tv_chat_head_daiyu_content;
	private static CircleImageView tv_chat_head_daiyu_type_img;
	private static CircleImageView tv_chat_head_daiyu_type_img2;
	private static TextView tv_chat_head_button;

	/**
	 * Backing list for the chat ListView. queryHistryBenMessage clears and refills it; sends and
	 * incoming messages append to it; each change builds a new ChatSystemAdapter over it.
	 */
	private static List<IMMessage> li = new ArrayList<IMMessage>();

	// 是否是代玉的
	private static String strApplyType = "";

	/**
	 * Session account used for sending, history and filtering incoming messages. init sets it from
	 * the notification title id, and case 11 later replaces it with the lowercased Code from the
	 * user lookup.
	 */
	private static String user = "";
	private static String username = "";
	private static String userID = "";
	/**
	 * Size of the history window. It starts at 20, and each SUCCESS message adds 20 (20 → 40 → 60)
	 * before reloading. Being static, it keeps its value across instances of this screen.
	 */
	static int iCount = 20;

	/**
	 * Holds the open order parsed in MY_ORDER_MESSAGE; onClick reads its ID for the order screens
	 * and the ready and cancel requests.
	 */
	private static Order order = new Order();

	/**
	 * Contact's server ID, from APPLY_TYPE_ or case 11. MY_ORDER_MESSAGE compares it with the
	 * order's publisher and recipient IDs, and the re-order button needs it non-empty.
	 */
	private static String strRecipientID = "";
	private static String publRead = "";
	/**
	 * gameType comes from headCheckDaiyuGame and gameId from the APPLY_TYPE case; the re-order
	 * button refuses to continue while either is empty.
	 */
	private static String gameType = "";
	private static String gameId = "";

	/**
	 * 0：没有进行中的订单， 1：有人接单后 （我是接手者） 2：有人接单后 （我是发布者）
	 */
	private static int locationType = 0;

	/**
	 * Codes for handler messages; queryGetUser posts the literal codes 10 and 11 as well. Code 10
	 * has no case, so it falls to default and is ignored.
	 */
	public static final int SUCCESS = 1;
	private static final int MY_ORDER_MESSAGE = 3;
	private static final int APPLY_TYPE_ = 4;
	private static final int APPLY_TYPE = 5;
	private static final int START_GAME = 6;// 陪玩人准备
	private static final int READY_GAME = 7;// 已准备
	private static final int CANCEL_ORDER = 8;// 确认取消
	private View parentView;

	SessionTypeEnum sessionType = SessionTypeEnum.P2P;

	private static Button btn_chat_head_again_order;

	/**
	 * All results from background threads and server replies come through here, so every header
	 * and list update runs in handleMessage.
	 */
	public static Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			// Widens the history window by 20 and reloads the whole window, not only the older
			// part.
			case SUCCESS:
				iCount += 20;
				queryHistryBenMessage(iCount);
				break;
			case MY_ORDER_MESSAGE:

				// Data is a JSON string nested inside the reply, so it is parsed a second time to
				// reach the Order object.
				Map<String, Object> returnMap2_ = HttpUtil.getMapForJson((String) msg.obj);

				Map<String, Object> map_map2 = HttpUtil.getMapForJson(returnMap2_.get("Data").toString());

				if (map_map2 == null) {
					return;
				}

				// The single Order object is wrapped in brackets so the list parser returns a
				// one-element list.
				List<Map<String, Object>> data_list2 = HttpUtil.getListForJson("[" + map_map2.get("Order").toString() + "]");

				if (!data_list2.isEmpty()) {
					for (Map<String, Object> map2 : data_list2) {
						for (Iterator iter = map2.keySet().iterator(); iter.hasNext();) {
							String key = (String) iter.next();
							order.setID(Integer.parseInt(map2.get("ID").toString()));
							order.setGameID(Integer.parseInt(map2.get("GameID").toString()));
							order.setAreaID(Integer.parseInt(map2.get("AreaID").toString()));
							order.setPublisherID(Integer.parseInt(map2.get("PublisherID").toString()));
							order.setRecipientID(Integer.parseInt(map2.get("RecipientID").toString()));
							order.setTask(map2.get("Task").toString());
							order.setState(map2.get("State").toString());

							// Boolean.parseBoolean yields true only for "true" in any case; null
							// or any other text gives false.
							order.setPublisherReady(Boolean.parseBoolean(map2.get("PublisherReady").toString()));
							order.setRecipientReady(Boolean.parseBoolean(map2.get("RecipientReady").toString()));

							order.setMoney(Double.parseDouble(map2.get("Money").toString()));
							order.setGameNumber(Integer.parseInt(map2.get("GameNumber").toString()));
							order.setType(map2.get("Type").toString());

							publRead = map2.get("PublisherReady").toString();

						}
					}
					// With no contact ID yet, the open order can't be matched to this chat, so the
					// profile header is shown instead.
					if (strRecipientID.equals("")) {
						ll_chat_head_layout.setVisibility(View.GONE);
						ll_chat_head_layout_.setVisibility(View.VISIBLE);
						getApplyTypeDaiyu();
					} else {
						// The order belongs to this chat only if the contact is its publisher or
						// its recipient; otherwise the profile header is shown.
						if (!String.valueOf(order.getPublisherID()).equals(strRecipientID) && !String.valueOf(order.getRecipientID()).equals(strRecipientID)) {
							ll_chat_head_layout.setVisibility(View.GONE);
							ll_chat_head_layout_.setVisibility(View.VISIBLE);
							getApplyTypeDaiyu();
						} else {
							ll_chat_head_layout.setVisibility(View.VISIBLE);
							ll_chat_head_layout_.setVisibility(View.GONE);
							// If the current user published the order, locationType becomes 2 and
							// checkOrderState uses its publisher branch (readyType 1).
							if (String.valueOf(order.getPublisherID()).equals(SP.getUserId())) {
								locationType = 2;

								if (order.getState() != null) {
									checkOrderState(order.getState(), String.valueOf(order.isPublisherReady()), String.valueOf(order.isRecipientReady()), 1);

									// Type "2" counts in rounds (局) for game IDs 1 and 2 and in
									// hours for other IDs. Other types show game IDs 2, 4 and 5 as
									// GameNumber halved, e.g. 3 → 1.5小时, and the rest as
									// GameNumber hours.
									String gameName = JsonUtil.getGameName(context, order.getGameID());
									String areaName = JsonUtil.getAreaName(context, String.valueOf(order.getGameID()), String.valueOf(order.getAreaID()));
									// 判断订单类型
									if (order.getType().toString().equals("2")) {
										if (order.getGameID() == 1 || order.getGameID() == 2) {
											tv_chat_head_content.setText(gameName + " | " + areaName + " | " + order.getTask() + " | " + order.getGameNumber() + "局");
										} else {
											tv_chat_head_content.setText(gameName + " | " + areaName + " | " + order.getTask() + " | " + order.getGameNumber() + "小时");
										}
									} else {
										if (order.getGameID() == 2 || order.getGameID() == 4 || order.getGameID() == 5) {
											// The double cast keeps the half: 3 / 2 gives 1.5
											// here, not the integer 1.
											double m = (double) order.getGameNumber();
											tv_chat_head_content.setText(gameName + " | " + areaName + " | " + order.getTask() + " | " + (m / 2) + "小时");
										} else {
											tv_chat_head_content.setText(gameName + " | " + areaName + " | " + order.getTask() + " | " + order.getGameNumber() + "小时");
										}
									}
								}
							} else {
								// The current user is not the publisher, so they are the
								// recipient: locationType 1 and the recipient branch (readyType
								// 0).
								locationType = 1;
								if (order.getState() != null) {
									checkOrderState(order.getState(), String.valueOf(order.isPublisherReady()), String.valueOf(order.isRecipientReady()), 0);

									String gameName = JsonUtil.getGameName(context, order.getGameID());
									String areaName = JsonUtil.getAreaName(context, String.valueOf(order.getGameID()), String.valueOf(order.getAreaID()));
									// 判断订单类型
									if (order.getType().toString().equals("2")) {
										if (order.getGameID() == 1 || order.getGameID() == 2) {
											tv_chat_head_content.setText(gameName + " | " + areaName + " | " + order.getTask() + " | " + order.getGameNumber() + "局");
										} else {
											tv_chat_head_content.setText(gameName + " | " + areaName + " | " + order.getTask() + " | " + order.getGameNumber() + "小时");
										}
									} else {
										if (order.getGameID() == 2 || order.getGameID() == 4 || order.getGameID() == 5) {
											double m = (double) order.getGameNumber();
											tv_chat_head_content.setText(gameName + " | " + areaName + " | " + order.getTask() + " | " + (m / 2) + "小时");
										} else {
											tv_chat_head_content.setText(gameName + " | " + areaName + " | " + order.getTask() + " | " + order.getGameNumber() + "小时");
										}
									}
								}
							}
						}
					}
				} else {
					// No order in the reply, so the profile header is shown.
					ll_chat_head_layout.setVisibility(View.GONE);
					ll_chat_head_layout_.setVisibility(View.VISIBLE);
					getApplyTypeDaiyu();
				}

				break;

			case APPLY_TYPE_:
				// Unlike the other cases, obj here is the already-parsed map from
				// queryGetUserCode; it can be null if parsing failed.
				@SuppressWarnings("unchecked")
				Map<String, Object> returnMap = (Map<String, Object>) msg.obj;

				if (returnMap == null) {
					return;
				}

				// "成功" is the success text the server puts in Message; every reply check in this
				// handler compares against it.
				if (returnMap.get("Message").toString().equals("成功")) {
					List<Map<String, Object>> data_list = HttpUtil.getListForJson("[" + returnMap.get("Data").toString() + "]");

					if (!data_list.isEmpty()) {
						for (Map<String, Object> map : data_list) {
							for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
								String key = (String) iter.next();

								// Stores gameType from the contact's ApplyType so the re-order
								// button can use it.
								headCheckDaiyuGame(map.get("ApplyType").toString());

								strRecipientID = map.get("ID").toString();
								tv_chat_head_daiyu_type.setText(map.get("UserName").toString());
								String sex = map.get("Sex").toString();
								headImg = map.get("HeadImg").toString();

								// A non-empty HeadImg loads over the network from
								// MyApplication.imgHead2. Otherwise the cached file under downImg
								// is tried, then a drawable chosen by Sex: "0" gives nantouxiang,
								// any other value nvtouxiang.
								if (headImg != null && !headImg.equals("")) {
									Glide.with(context).load(MyApplication.imgHead2 + headImg).into(tv_chat_head_daiyu_type_img);
									Glide.with(context).load(MyApplication.imgHead2 + headImg).into(tv_chat_head_daiyu_type_img2);
								} else {
									Bitmap bitmap = BitmapFactory.decodeFile(MyApplication.SDCARD_IMAGE_URL + "/downImg/" + headImg);
									if (bitmap != null) {
										tv_chat_head_daiyu_type_img.setImageBitmap(bitmap);
										tv_chat_head_daiyu_type_img2.setImageBitmap(bitmap);
									} else {
										if (map.get("Sex").toString().equals("0")) {
											tv_chat_head_daiyu_type_img.setBackgroundResource(R.drawable.nantouxiang);
											tv_chat_head_daiyu_type_img2.setBackgroundResource(R.drawable.nantouxiang);
										} else {
											tv_chat_head_daiyu_type_img.setBackgroundResource(R.drawable.nvtouxiang);
											tv_chat_head_daiyu_type_img2.setBackgroundResource(R.drawable.nvtouxiang);
										}
									}
								}

								// The order lookup starts only once strRecipientID has been set
								// just above, since MY_ORDER_MESSAGE compares against it.
								getNoCompleteOrderDetails();

								// Posts the same ApplyType as APPLY_TYPE; that later handler pass
								// derives gameId from it.
								android.os.Message message = new android.os.Message();
								message.obj = map.get("ApplyType").toString();
								message.what = APPLY_TYPE;
								handler.sendMessage(message);

								String applyType = map.get("ApplyType").toString();
								String applyPrice = map.get("ApplyPrice").toString();
								// ApplyType and ApplyPrice are JSON objects keyed "1" to "5". The
								// first key whose ApplyType value is not "0" chooses the label and
								// the hourly price from ApplyPrice under that same key. Example:
								// {"1":"0","2":"1",...} shows 王者荣耀 with ApplyPrice "2" + "/小时".
								// Each branch returns from handleMessage.
								try {
									JSONObject applyTypeJson = new JSONObject(applyType);
									JSONObject applyPriceJson = new JSONObject(applyPrice);
									if (applyTypeJson.getString("1").equals("0")) {
										if (applyTypeJson.getString("2").equals("0")) {
											if (applyTypeJson.getString("3").equals("0")) {
												if (applyTypeJson.getString("4").equals("0")) {
													if (applyTypeJson.getString("5").equals("0")) {

													} else {
														tv_chat_head_daiyu_content.setText("全军出击");
														tv_chat_head_price.setText(applyPriceJson.getString("5").toString() + "/小时");
														return;
													}
												} else {
													tv_chat_head_daiyu_content.setText("刺激战场");
													tv_chat_head_price.setText(applyPriceJson.getString("4").toString() + "/小时");
													return;
												}
											} else {
												tv_chat_head_daiyu_content.setText("绝地求生");
												tv_chat_head_price.setText(applyPriceJson.getString("3").toString() + "/小时");
												return;
											}
										} else {
											tv_chat_head_daiyu_content.setText("王者荣耀");
											tv_chat_head_price.setText(applyPriceJson.getString("2").toString() + "/小时");
											return;
										}
									} else {
										tv_chat_head_daiyu_content.setText("英雄联盟");
										tv_chat_head_price.setText(applyPriceJson.getString("1").toString() + "/小时");
										return;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Reached only when all five keys are "0" or the JSON fails to
								// parse; it leaves the key loop after one pass.
								break;
							}
						}
					}
				}
				break;
			// Tools.getDaiyuApplyTypeMax reduces ApplyType to one value. An empty value, or one
			// not above zero, hides both header layouts; a positive value is kept as gameId for
			// re-ordering.
			case APPLY_TYPE:
				String maxApplyType = Tools.getDaiyuApplyTypeMax((String) msg.obj);

				if (maxApplyType.equals("")) {
					ll_chat_head_layout.setVisibility(View.GONE);
					ll_chat_head_layout_.setVisibility(View.GONE);
				} else {
					int daiyuType = Integer.parseInt(maxApplyType);
					if (daiyuType > 0) {
						gameId = maxApplyType;
					} else {
						ll_chat_head_layout.setVisibility(View.GONE);
						ll_chat_head_layout_.setVisibility(View.GONE);
					}
				}
				break;
			// Reply to the IsRecipientReady request. The progress shown in onClick is dismissed
			// first, so it closes even when the reply can't be parsed.
			case START_GAME:

				// 开始游戏
				HttpUtil.dismissProgress();

				// As in the other cases, a null result is ignored.
				Map<String, Object> returnMap_ = HttpUtil.getMapForJson((String) msg.obj);

				if (returnMap_ == null) {
					return;
				}

				String returnStr_ = returnMap_.get("Message").toString();
				// On success the button reads 结束. onClick matches that text to open the order
				// detail screen instead of posting again.
				if (returnStr_.equals("成功")) {
					tv_chat_head_message.setText("游戏进行中");
					tv_chat_head_message.setTextColor(context.getResources().getColor(R.color.color_red));
					tv_chat_head_button.setBackgroundResource(R.drawable.button_selector_white_huibiankuang);
					tv_chat_head_button.setTextColor(context.getResources().getColor(R.color.color_huise));
					tv_chat_head_button.setVisibility(View.VISIBLE);
					tv_chat_head_button.setText("结束");
				} else {
					ToastMessage.show(context, returnMap_.get("Message").toString());
				}

				break;
			// Reply to the IsPublisherReady request. On success the button switches to 取消订单, the
			// text onClick checks for the cancel flow.
			case READY_GAME:

				// 已准备
				Map<String, Object> returnMap2 = HttpUtil.getMapForJson((String) msg.obj);

				if (returnMap2 == null) {
					return;
				}

				String returnStr2 = returnMap2.get("Message").toString();
				if (returnStr2.equals("成功")) {
					tv_chat_head_message.setText("带鱼向您确认是否准备游戏");
					tv_chat_head_button.setBackgroundResource(R.drawable.button_selector_white_huibiankuang);
					tv_chat_head_button.setTextColor(context.getResources().getColor(R.color.color_huise));
					tv_chat_head_button.setVisibility(View.VISIBLE);
					tv_chat_head_button.setText("取消订单");
				} else {
					ToastMessage.show(context, returnMap2.get("Message").toString());
				}

				break;
			// Reply to PublisherCancelOrder. Both outcomes switch to the profile header; only the
			// toast differs.
			case CANCEL_ORDER:

				// 取消订单
				Map<String, Object> returnMap3 = HttpUtil.getMapForJson((String) msg.obj);

				if (returnMap3 == null) {
					return;
				}

				String returnStr3 = returnMap3.get("Message").toString();
				if (returnStr3.equals("成功")) {
					ll_chat_head_layout.setVisibility(View.GONE);
					ll_chat_head_layout_.setVisibility(View.VISIBLE);
					ToastMessage.show(context, "订单取消成功！");
				} else {
					ll_chat_head_layout_.setVisibility(View.VISIBLE);
					ll_chat_head_layout.setVisibility(View.GONE);
					ToastMessage.show(context, returnMap3.get("Message").toString());
				}

				break;
			// Reply from queryGetUser, which sends the raw first line of the HTTP response.
			case 11:

				// 获取大玉信息
				Map<String, Object> userInfoMap = HttpUtil.getMapForJson((String) msg.obj);

				// The null check comes before the Message lookup, unlike the cases above that
				// return on null.
				if (userInfoMap != null && userInfoMap.get("Message").toString().equals("成功")) {
					List<Map<String, Object>> data_list = HttpUtil.getListForJson("[" + userInfoMap.get("Data").toString() + "]");
					if (!data_list.isEmpty()) {
						for (Map<String, Object> map : data_list) {
							String vip = map.get("Vip").toString();
							for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
								String key = (String) iter.next();

								// Replaces user with the lowercased Code. Later sends, history
								// loads and the incoming-message filter all use this value.
								strRecipientID = map.get("ID").toString();
								user = map.get("Code").toString().toLowerCase();
								String userName = map.get("UserName").toString();
								tv_chat_head_daiyu_type.setText(userName);

								headImg = map.get("HeadImg").toString();

								// 带路径的头像走网络加载，否则读取本地缓存
								if (headImg.contains("/")) {
									Glide.with(context).load(MyApplication.imgHead2 + headImg).into(tv_chat_head_daiyu_type_img);
									Glide.with(context).load(MyApplication.imgHead2 + headImg).into(tv_chat_head_daiyu_type_img2);
								} else {
									Bitmap bitmap = BitmapFactory.decodeFile(MyApplication.SDCARD_IMAGE_URL + "/downImg/" + headImg);
									if (bitmap != null) {
										tv_chat_head_daiyu_type_img.setImageBitmap(bitmap);
										tv_chat_head_daiyu_type_img2.setImageBitmap(bitmap);
									} else {
										if (map.get("Sex").toString().equals("0")) {
											tv_chat_head_daiyu_type_img.setBackgroundResource(R.drawable.nantouxiang);
											tv_chat_head_daiyu_type_img2.setBackgroundResource(R.drawable.nantouxiang);
										} else {
											tv_chat_head_daiyu_type_img.setBackgroundResource(R.drawable.nvtouxiang);
											tv_chat_head_daiyu_type_img2.setBackgroundResource(R.drawable.nvtouxiang);
										}
									}
								}

								// strApplyType is set here and nowhere else; getApplyTypeDaiyu
								// reads it when MY_ORDER_MESSAGE falls back to the profile header.
								headCheckDaiyuGame(map.get("ApplyType").toString());
								strApplyType = map.get("ApplyType").toString();

								android.os.Message message = new android.os.Message();
								message.obj = map.get("ApplyType").toString();
								message.what = APPLY_TYPE;
								handler.sendMessage(message);
							}

							// Same label and price choice as in APPLY_TYPE_, run once per map
							// after the key loop. Because each branch returns, the history reload
							// below runs only when every key is "0", parsing fails, or the reply
							// was not a success.
							String applyType = map.get("ApplyType").toString();
							String applyPrice = map.get("ApplyPrice").toString();
							try {
								JSONObject applyTypeJson = new JSONObject(applyType);
								JSONObject applyPriceJson = new JSONObject(applyPrice);
								if (applyTypeJson.getString("1").equals("0")) {
									if (applyTypeJson.getString("2").equals("0")) {
										if (applyTypeJson.getString("3").equals("0")) {
											if (applyTypeJson.getString("4").equals("0")) {
												if (applyTypeJson.getString("5").equals("0")) {

												} else {
													tv_chat_head_daiyu_content.setText("全军出击");
													tv_chat_head_price.setText(applyPriceJson.getString("5").toString() + "/小时");
													return;
												}
											} else {
												tv_chat_head_daiyu_content.setText("刺激战场");
												tv_chat_head_price.setText(applyPriceJson.getString("4").toString() + "/小时");
												return;
											}
										} else {
											tv_chat_head_daiyu_content.setText("绝地求生");
											tv_chat_head_price.setText(applyPriceJson.getString("3").toString() + "/小时");
											return;
										}
									} else {
										tv_chat_head_daiyu_content.setText("王者荣耀");
										tv_chat_head_price.setText(applyPriceJson.getString("2").toString() + "/小时");
										return;
									}
								} else {
									tv_chat_head_daiyu_content.setText("英雄联盟");
									tv_chat_head_price.setText(applyPriceJson.getString("1").toString() + "/小时");
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Reloads history with the current window, now that user may hold the server's
				// Code.
				queryHistryBenMessage(iCount);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the send button while the input has text and the image button while it is empty. It
	 * reads et_send directly, so clearing the field after a send switches back to the image
	 * button.
	 */
	TextWatcher mLoginTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (et_send.getText().length() == 0) {
				btn_send.setVisibility(ViewGroup.GONE);
				iv_send_img.setVisibility(ViewGroup.VISIBLE);
			} else {
				btn_send.setVisibility(ViewGroup.VISIBLE);
				iv_send_img.setVisibility(ViewGroup.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * When checkNetWork returns "0", onCreate stops after setContentView. init never runs, no
	 * observer is registered and unread counts are left as they are.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置跳转界面
		parentView = getLayoutInflater().inflate(R.layout.chat_system_activity, null);
		setContentView(parentView);
		// context must be set before init and before any handler message, since both use it.
		context = this;

		if (MyApplication.checkNetWork(context).equals("0")) {
			return;
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// init must run before the observer is registered and unread counts are cleared, because
		// both use the user value that init fills in.
		init();
		// 注册监听 (收到消息)
		NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true /* 是否注册 */);
		// 清空未读消息
		NIMClient.getService(MsgService.class).clearUnreadCount(user, sessionType);

		// Resets the local read count for this contact's notification row; the last argument is
		// the literal text "null".
		SqliteUtils.updateNotificationReadCount(context, SP.getUserId(), user, "null");
	}

	/**
	 * Unregisters the same observer that onCreate registered, passing false, so callbacks stop
	 * once this activity is gone.
	 */
	@Override
	protected void onDestroy() {
		NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
		super.onDestroy();
	}

	/**
	 * Binds views, loads history and starts the contact and order lookups.
	 */
	private void init() {

		Dao dao = new Dao(context);

		// Takes the first notification row whose title id contains "usr" or "dy". If none matches,
		// user, username and userID keep their earlier static values, which start as "".
		List<NotificationModel> list = dao.dbQueryAll(SP.getUserId());

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getTitleId().contains("usr") || list.get(i).getTitleId().contains("dy")) {
				headImg = list.get(i).getHeadImg();
				user = list.get(i).getTitleId();
				username = list.get(i).getTitleName();
				userID = list.get(i).getUserId();
				break;
			}
		}

		((TextView) findViewById(R.id.my_title_text)).setText(username);
		(findViewById(R.id.image_left)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 设置下拉刷新监听器
		PullToRefreshLayout2 content_view = (PullToRefreshLayout2) findViewById(R.id.refresh_view);
		content_view.setOnRefreshListener(this);

		// listView has to be assigned before queryHistryBenMessage, whose callback sets its
		// adapter.
		listView = (ListView) findViewById(R.id.content_view);
		// 刷新数据
		queryHistryBenMessage(iCount);
		// 输入框设置syle
		et_send = (EditText) findViewById(R.id.et_send);
		et_send.setOnClickListener(this);
		et_send.addTextChangedListener(mLoginTextWatcher);
		// 发送文字按钮
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		// 发送图片按钮
		iv_send_img = (ImageView) findViewById(R.id.iv_send_img);
		iv_send_img.setOnClickListener(this);
		// 语音按钮
		cb_jpan_yyin = (CheckBox) findViewById(R.id.cb_jpan_yyin);
		cb_jpan_yyin.setOnClickListener(this);

		// 用户信息
		tv_chat_head_price = (TextView) findViewById(R.id.tv_chat_head_price);
		ll_chat_head_layout = (LinearLayout) findViewById(R.id.ll_chat_head_layout);
		ll_chat_head_layout.setOnClickListener(this);
		ll_chat_head_layout_ = (LinearLayout) findViewById(R.id.ll_chat_head_layout_);
		tv_chat_head_content = (TextView) findViewById(R.id.tv_chat_head_content);
		tv_chat_head_message = (TextView) findViewById(R.id.tv_chat_head_message);
		tv_chat_head_daiyu_type = (TextView) findViewById(R.id.tv_chat_head_daiyu_type);
		tv_chat_head_daiyu_content = (TextView) findViewById(R.id.tv_chat_head_daiyu_content);
		tv_chat_head_daiyu_type_img = (CircleImageView) findViewById(R.id.tv_chat_head_daiyu_type_img);
		tv_chat_head_daiyu_type_img2 = (CircleImageView) findViewById(R.id.tv_chat_head_daiyu_type_img2);
		tv_chat_head_button = (TextView) findViewById(R.id.tv_chat_head_button);
		tv_chat_head_button.setOnClickListener(this);

		btn_chat_head_again_order = (Button) findViewById(R.id.btn_chat_head_again_order);
		btn_chat_head_again_order.setOnClickListener(this);

		// The two lookups run on separate threads, so their replies (11 and APPLY_TYPE_) can reach
		// the handler in either order.
		queryGetUser(userID);

		queryGetUserCode(user);

		sendWight();
	}

	/**
	 * 根据用户ID 查询用户信息
	 */
	private void queryGetUser(String userID) {
		// Sends a GET with userID, Timestamp and Nonstr = MD5(MyApplication.key + timestamp). Only
		// the first line of the response is read. An empty line posts code 10 and anything else
		// posts 11; any exception, including a missing line, ends in the catch and posts nothing.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetUser").append("?userID=").append(userID).append("&Timestamp=").append(lTimeCuo)
							.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
					URL url = new URL(sb.toString());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
					String result = br.readLine();
					android.os.Message msg = new android.os.Message();
					if (result.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						handler.sendMessage(msg);
					} else {
						msg.obj = result;
						msg.what = 11;
						handler.sendMessage(msg);
					}
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Runs JsonUtil.getNoCompleteOrderDetails off the main thread and posts its raw string result
	 * as MY_ORDER_MESSAGE.
	 */
	private static void getNoCompleteOrderDetails() {
		new Thread() {
			public void run() {
				String notReturn2 = JsonUtil.getNoCompleteOrderDetails();
				android.os.Message msg = new android.os.Message();
				msg.obj = notReturn2;
				msg.what = MY_ORDER_MESSAGE;
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Fills the profile header from strApplyType. An empty value, an empty maximum, or a maximum
	 * not above zero hides both header layouts.
	 */
	private static void getApplyTypeDaiyu() {
		if (strApplyType.equals("")) {
			ll_chat_head_layout.setVisibility(View.GONE);
			ll_chat_head_layout_.setVisibility(View.GONE);
		} else {
			String maxApplyType = Tools.getDaiyuApplyTypeMax(strApplyType);

			if (maxApplyType.equals("")) {
				ll_chat_head_layout.setVisibility(View.GONE);
				ll_chat_head_layout_.setVisibility(View.GONE);
			} else {
				int daiyuType = Integer.parseInt(maxApplyType);

				// Overwrites the contact name text with the label from Tools.getDaiyuLbName for
				// the maximum type.
				tv_chat_head_daiyu_type.setText("" + Tools.getDaiyuLbName(daiyuType));

				if (daiyuType > 0) {
				} else {
					ll_chat_head_layout.setVisibility(View.GONE);
					ll_chat_head_layout_.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Derives gameType from ApplyType. Key "2" is used when key "1" is "0", otherwise key "1". The
	 * value at that key is kept only if it parses above zero. Example: {"1":"0","2":"5"} gives
	 * "5", {"1":"0","2":"0"} gives "", and a null map gives "".
	 */
	private static void headCheckDaiyuGame(String applyType) {
		Map<String, Object> map = HttpUtil.getMapForJson(applyType);

		if (map != null) {
			String k = "";

			if (map.get("1").toString().equals("0")) {
				k = "2";
			} else {
				k = "1";
			}

			String a = map.get(k).toString();
			if (a.equals("")) {
				gameType = "";
			} else {
				int type = Integer.parseInt(a);
				if (type > 0) {
					gameType = "" + a;
				} else {
					gameType = "";
				}
			}
		} else {
			gameType = "";
		}
	}

	/**
	 * Sets the order header text and button from the order state. is_read carries the
	 * publisher-ready flag and recipientReady the recipient's, both as "true" or "false" from
	 * String.valueOf. Only state "3" changes anything. The button texts set here are the values
	 * onClick branches on.
	 */
	private static void checkOrderState(String order_state, String is_read, String recipientReady, int readyType) {
		switch (readyType) {
		// 0：有人接单后 （我是接手者）
		case 0:
			// Recipient side: both ready gives 游戏进行中 with a 结束 button; publisher ready only gives
			// a green 开始 button; publisher not ready changes only the message.
			if (order_state.equals("3")) {
				if (is_read.equals("true")) {
					if (recipientReady.equals("true")) {
						tv_chat_head_message.setText("游戏进行中");
						tv_chat_head_message.setTextColor(context.getResources().getColor(R.color.color_red));
						tv_chat_head_button.setBackgroundResource(R.drawable.button_selector_white_huibiankuang);
						tv_chat_head_button.setTextColor(context.getResources().getColor(R.color.color_huise));
						tv_chat_head_button.setVisibility(View.VISIBLE);
						tv_chat_head_button.setText("结束");
					} else {
						tv_chat_head_message.setText("对方已准备好了");
						tv_chat_head_button.setBackgroundResource(R.drawable.button_selector_green);
						tv_chat_head_button.setTextColor(context.getResources().getColor(R.color.color_white));
						tv_chat_head_button.setVisibility(View.VISIBLE);
						tv_chat_head_button.setText("开始");
					}
				} else {
					tv_chat_head_message.setText("请让对方确认准备");
				}
			}
			break;
		// 1：有人接单后 （我是发布者）
		case 1:
			// Publisher side: both ready makes the button unclickable with 服务进行中; publisher ready
			// only offers 取消订单; publisher not ready offers a green 准备好了.
			if (order_state.equals("3")) {
				if (is_read.equals("true")) {
					if (recipientReady.equals("true")) {
						tv_chat_head_message.setText("请系好安全带，要开车了！");
						tv_chat_head_button.setClickable(false);
						tv_chat_head_button.setTextColor(context.getResources().getColor(R.color.color_red));
						tv_chat_head_button.setVisibility(View.VISIBLE);
						tv_chat_head_button.setText("服务进行中");
					} else {
						tv_chat_head_message.setText("带鱼向您确认是否准备游戏");
						tv_chat_head_button.setBackgroundResource(R.drawable.button_selector_white_huibiankuang);
						tv_chat_head_button.setTextColor(context.getResources().getColor(R.color.color_huise));
						tv_chat_head_button.setVisibility(View.VISIBLE);
						tv_chat_head_button.setText("取消订单");
					}
				} else {
					tv_chat_head_message.setText("带鱼向您确认是否准备游戏");
					tv_chat_head_button.setBackgroundResource(R.drawable.button_selector_green);
					tv_chat_head_button.setTextColor(context.getResources().getColor(R.color.color_white));
					tv_chat_head_button.setVisibility(View.VISIBLE);
					tv_chat_head_button.setText("准备好了");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up the contact by code on a worker thread and posts the parsed map, possibly null, as
	 * APPLY_TYPE_.
	 */
	private void queryGetUserCode(String user2) {
		new Thread() {
			public void run() {
				// The code is uppercased for this lookup, while user itself is kept lowercase
				// elsewhere.
				Map<String, Object> usermap = HttpUtil.getMapForJson(JsonUtil.getUserInfoForUsercode(user2.toUpperCase()));

				android.os.Message msg2 = new android.os.Message();
				msg2.obj = usermap;
				msg2.what = APPLY_TYPE_;
				handler.sendMessage(msg2);
			};
		}.start();
	}

	/**
	 * Builds the emoji grid from getEmotion and wires the emoji button that shows and hides it.
	 */
	private void sendWight() {
		gv_biaoqing = (GridView) findViewById(R.id.gv_biaoqing);
		final List<Map<String, Object>> emotionName = getEmotion();
		GridAdapter adapter = new GridAdapter(this, emotionName);
		gv_biaoqing.setAdapter(adapter);
		gv_biaoqing.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Appends the item's ertitle text to the end of the input, whatever the cursor
				// position.
				String emoname = emotionName.get(position).get("ertitle").toString();
				et_send.append(emoname);
			}
		});

		// 显示表情
		ImageView iv_biaoqing = (ImageView) findViewById(R.id.emotion_button);
		iv_biaoqing.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isTrue set means the grid is hidden. Showing it also closes the keyboard, and a
				// tap on the input field sets isTrue back.
				if (isTrue) {
					gv_biaoqing.setVisibility(View.VISIBLE);
					closeKeyboard();
					isTrue = false;
				} else {
					gv_biaoqing.setVisibility(View.GONE);
					isTrue = true;
				}
			}
		});
	}

	/**
	 * 是否是表情
	 */
	boolean isTrue = true;
	/**
	 * Request code for the image picker; onActivityResult checks for it before sending.
	 */
	private final int TAKE_PICTURE = 2;

	/**
	 * Single click handler for the input bar, the header panel and both header buttons.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 发送文本
		case R.id.btn_send:
			// Only an exactly empty string is rejected; whitespace-only text is still sent.
			if (et_send.getText().toString().equals("")) {
				Toast.makeText(this, "不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else {
				sendText();
			}
			break;
		// 语音
		case R.id.cb_jpan_yyin:
			ToastMessage.show(context, "暂不支持语音");
			break;
		// 发送图片
		case R.id.iv_send_img:
			// Opens a picker for images; the chosen URI comes back in onActivityResult under
			// TAKE_PICTURE.
			Intent i0 = new Intent(Intent.ACTION_GET_CONTENT);
			i0.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(i0, TAKE_PICTURE);
			break;
		// 表情
		case R.id.et_send:
			gv_biaoqing.setVisibility(view.GONE);
			isTrue = true;
			break;

		// 订单信息
		case R.id.ll_chat_head_layout:

			// The recipient (1) goes to DaiyuOrderMessageActivity2 with extra "orderID"; the
			// publisher (2) goes to MyOrderMessageNotifaActivity with "orderId". Both close this
			// screen; 0 only shows a toast.
			Intent msgIntent = new Intent();
			if (locationType == 1) {
				msgIntent.setClass(context, DaiyuOrderMessageActivity2.class);
				msgIntent.putExtra("orderID", String.valueOf(order.getID()));
				startActivity(msgIntent);
				finish();
			} else if (locationType == 2) {
				msgIntent.setClass(context, MyOrderMessageNotifaActivity.class);
				msgIntent.putExtra("orderId", String.valueOf(order.getID()));
				startActivity(msgIntent);
				finish();
			} else {
				ToastMessage.show(context, "请稍后再试");
			}
			break;
		case R.id.tv_chat_head_button:
			// The parameter map and timestamp are created per click. Each request signs with
			// Nonstr = MD5(key + timestamp + token).
			final Map<String, String> map_readyGame = new HashMap<String, String>();
			final long lTimeChuo = System.currentTimeMillis();
			// 我是接单者
			if (locationType == 1) {
				// The button's current text acts as the order step, so these comparisons have to
				// match the labels set in checkOrderState and in the handler.
				if (tv_chat_head_button.getText().toString().equals("结束")) {// 游戏结束
					Intent gameIntentFinal = new Intent(context, DaiyuOrderMessageActivity2.class);
					gameIntentFinal.putExtra("orderID", String.valueOf(order.getID()));
					startActivity(gameIntentFinal);
					finish();
				} else {// 准备UI
					// The progress shown here is closed by the START_GAME case.
					HttpUtil.showProgress(context, "游戏即将开始...");

					map_readyGame.put("RecipientID", SP.getUserId());
					map_readyGame.put("ID", "" + order.getID());
					map_readyGame.put("Timestamp", "" + lTimeChuo);
					map_readyGame.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeChuo + SP.getUserToken()));

					new Thread() {
						public void run() {
							String notReadyGame = JsonUtil.getPostData(MyApplication.IP_ORDER + "IsRecipientReady", map_readyGame);
							android.os.Message msgStart = new android.os.Message();
							msgStart.obj = notReadyGame;
							msgStart.what = START_GAME;
							handler.sendMessage(msgStart);
						};
					}.start();
				}
				// 我是发布着
			} else if (locationType == 2) {
				// On the publisher side only 准备好了 and 取消订单 post requests; 服务进行中 matches neither
				// branch.
				if (tv_chat_head_button.getText().toString().equals("准备好了")) {// 点击准备好了
					map_readyGame.put("PublisherID", SP.getUserId());
					map_readyGame.put("ID", "" + order.getID());
					map_readyGame.put("PublisherReady", "true");
					map_readyGame.put("Timestamp", "" + lTimeChuo);
					map_readyGame.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeChuo + SP.getUserToken()));

					new Thread() {
						public void run() {
							String notReadyGame = JsonUtil.getPostData(MyApplication.IP_ORDER + "IsPublisherReady", map_readyGame);
							android.os.Message msgRead = new android.os.Message();
							msgRead.obj = notReadyGame;
							msgRead.what = READY_GAME;
							handler.sendMessage(msgRead);
						};
					}.start();
				} else if (tv_chat_head_button.getText().toString().equals("取消订单")) {// 点击取消订单
					// The cancel request is sent only after the dialog is confirmed.
					new CommomDialog(context, R.style.dialog, "您确定取消订单吗？", new OnCloseListener() {
						@Override
						public void onClick(Dialog dialog, boolean confirm) {
							if (confirm) {
								map_readyGame.put("PublisherID", SP.getUserId());
								map_readyGame.put("ID", "" + order.getID());
								// The timestamp is the one captured at the click, not at
								// confirmation.
								map_readyGame.put("Timestamp", "" + lTimeChuo);
								map_readyGame.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeChuo + SP.getUserToken()));

								new Thread() {
									public void run() {
										String notReadyGame = JsonUtil.getPostData(MyApplication.IP_ORDER + "PublisherCancelOrder", map_readyGame);
										android.os.Message msgCancel = new android.os.Message();
										msgCancel.obj = notReadyGame;
										msgCancel.what = CANCEL_ORDER;
										handler.sendMessage(msgCancel);
									};
								}.start();
								dialog.dismiss();
							}
						}

					}).setTitle("提示").show();
				}
			} else {
				ToastMessage.show(context, "请稍后再试");
			}
			break;
		case R.id.btn_chat_head_again_order:
			// Re-ordering needs gameId from APPLY_TYPE, strRecipientID from a contact reply and
			// gameType from headCheckDaiyuGame; if any is empty it shows a toast and stays.
			new CommomDialog(context, R.style.dialog, "您确定再来一单吗？", new OnCloseListener() {
				@Override
				public void onClick(Dialog dialog, boolean confirm) {
					if (confirm) {
						if (gameId.equals("") || strRecipientID.equals("") || gameType.equals("")) {
							ToastMessage.show(context, "网络异常，请稍后再试");
							return;
						}
						Intent intent_order2 = new Intent(context, OrderAgainActivity.class);
						intent_order2.putExtra("strRecipientID", strRecipientID);
						intent_order2.putExtra("type", gameType);
						intent_order2.putExtra("gameId", gameId);
						context.startActivity(intent_order2);
						finish();
						dialog.dismiss();
					}
				}
			}).setTitle("提示").show();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送文本消息
	 */
	private void sendText() {
		// 创建文本消息
		final IMMessage textMessage = MessageBuilder.createTextMessage(user, sessionType, et_send.getText().toString());

		// 发送消息
		NIMClient.getService(MsgService.class).sendMessage(textMessage, false).setCallback(new RequestCallback<Void>() {
			@Override
			public void onSuccess(Void param) {
				// After the SDK confirms the send, the notification preview and time are updated,
				// the message is appended, the adapter is rebuilt and the list scrolls to the end.
				// On failure the text stays in the field and a toast shows the code.
				String content = textMessage.getContent();
				String sendTime = textMessage.getTime() + "";
				updateContent(user, content, sendTime);
				li.add(textMessage);
				ChatSystemAdapter adapter = new ChatSystemAdapter(context, li);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				listView.setSelection(li.size());
				// 设置消息文本消息框为空
				et_send.setText("");
			}

			@Override
			public void onFailed(int code) {
				Toast.makeText(ChatSystemActivity.this, "发送失败 ，请稍后再试" + code, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onException(Throwable exception) {

			}
		});
	}

	/**
	 * 发送图片消息
	 */
	private void sendImg(String path) {
		// Path comes from ImageTools.getPath in onActivityResult. The image message is built with
		// a null display name and the preview is stored as "[图片]".
		File file = new File(path);

		// 创建图片消息
		final IMMessage textMessage = MessageBuilder.createImageMessage(user, sessionType, file, null);

		// 发送消息
		NIMClient.getService(MsgService.class).sendMessage(textMessage, false).setCallback(new RequestCallback<Void>() {
			@Override
			public void onSuccess(Void param) {
				String sendTime = textMessage.getTime() + "";
				updateContent(user, "[图片]", sendTime);

				li.add(textMessage);
				ChatSystemAdapter adapter = new ChatSystemAdapter(context, li);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				listView.setSelection(li.size());
			}

			@Override
			public void onFailed(int code) {
				Toast.makeText(ChatSystemActivity.this, "发送失败，请稍后再试 " + code, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onException(Throwable exception) {
			}
		});
	}

	// 收到消息
	Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
		@Override
		public void onEvent(List<IMMessage> message) {
			// 区分发送者

			for (IMMessage im : message) {
				// Messages for other sessions are dropped by comparing the lowercased session id
				// with user. The adapter is rebuilt even when nothing matched.
				String session = im.getSessionId().toLowerCase();
				if (user.equals(session)) {
					li.add(im);
				}
			}
			ChatSystemAdapter adapter = new ChatSystemAdapter(ChatSystemActivity.this, li);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listView.setSelection(li.size());
		}
	};

	/**
	 * 下拉刷新监听器
	 */
	@Override
	public void onRefresh(final PullToRefreshLayout2 pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			// No data is reloaded on refresh; the control is told it finished one second later
			// with SUCCEED and 3.
			@Override
			public void handleMessage(android.os.Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout2.SUCCEED, 3);
			}
		}.sendEmptyMessageDelayed(0, 1 * 1000);
	}

	/**
	 * 加载下载监听器
	 */
	@Override
	public void onLoadMore(final PullToRefreshLayout2 pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			// With zero delay the finish call still runs on a later looper pass, not inside
			// onLoadMore.
			@Override
			public void handleMessage(android.os.Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout2.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 0 * 1000);
	}

	/**
	 * 查询历史消息
	 */
	private static void queryHistryBenMessage(final int iCount) {
		// Anchors an empty message at the current time and pulls up to iCount older messages. On
		// success li is replaced and sorted with Tools.sortInfo. Failures leave li unchanged.
		IMMessage anchor = MessageBuilder.createEmptyMessage(user, SessionTypeEnum.P2P, System.currentTimeMillis());
		NIMClient.getService(MsgService.class).pullMessageHistory(anchor, iCount, true).setCallback(new RequestCallback<List<IMMessage>>() {
			@Override
			public void onSuccess(List<IMMessage> param) {
				li.clear();
				li.addAll(param);
				Tools.sortInfo(li);
				ChatSystemAdapter adapter = new ChatSystemAdapter(context, li);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				// Only the first window of 20 or fewer scrolls to the newest message. Larger
				// reloads set no selection after the adapter is replaced.
				if (iCount <= 20) {
					listView.setSelection(param.size());
				}
			}

			@Override
			public void onFailed(int code) {

			}

			@Override
			public void onException(Throwable exception) {

			}
		});
	}

	/**
	 * 赋值表情到数组
	 *
	 * @return
	 */
	private List<Map<String, Object>> getEmotion() {
		// Pairs each ertitle string with the erimage resource at the same index. The loop runs
		// over the names while img is sized by the images, so the names array must not be longer
		// than the image array.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String[] emotionName = this.getResources().getStringArray(R.array.ertitle);
		TypedArray imgs = getResources().obtainTypedArray(R.array.erimage);// 图片资源的数组

		int img[] = new int[imgs.length()];
		for (int i = 0; i < emotionName.length; i++) {
			img[i] = imgs.getResourceId(i, 0);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("erimage", img[i]);
			map.put("ertitle", emotionName[i]);
			list.add(map);
		}
		return list;
	}

	/**
	 * Asks for the soft keyboard on et_send with SHOW_FORCED, then toggles input with the same
	 * flags.
	 */
	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_send, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * peekDecorView returns null before the window's decor exists, and then there is no token to
	 * hide the keyboard with.
	 */
	private void closeKeyboard() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// 更新账号、最后展示消息，及时间(词库)
	private void updateContent(String account, String content, String time) {
		// Writes into the notification row keyed by SP.getUserId() and account, so the
		// conversation list shows the latest text and time.
		SqliteUtils.updateNotificationContentAndTime(context, SP.getUserId(), account, content, time);
	}

	// 获得发送图片的本地路径
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A cancelled picker can return a null intent, and that case is ignored.
		if (intent == null) {
			return;
		}
		// Only the picker's request code leads to a send; the path is resolved from the returned
		// URI first.
		if (requestCode == TAKE_PICTURE) {
			// 获取路径
			String path = ImageTools.getPath(this, intent.getData());
			sendImg(path);
		}
	}
}
