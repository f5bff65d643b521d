/*
 * Drives the withdrawal screen: it loads the user's profile and available balance, shows the bound
 * payout account, and submits withdrawal requests. Each onResume sends GET_USER_INFO, which runs
 * queryGetOwnInfo 200 ms later. Its reply sets User and withdrawalsMoney and then always starts
 * queryBindBank. The bind-bank reply switches between the bound-account panel and the bind prompt,
 * and sets the icon and name from BankID. The withdraw button checks the entered amount against
 * withdrawalsMoney, then posts ApplyWithdrawals with UserID, Money, Timestamp and an MD5 Nonstr.
 * Every network call runs on its own thread and reports to the single handler built in onCreate.
 */
package com.sytalia.daiyu.my.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletTixianActivity extends Activity implements View.OnClickListener {

	/**
	 * Holds the most recently created instance, assigned in onCreate.
	 */
	public static Activity instance;
	private Context context;
	private LinearLayout ll_bind_bank_one, ll_bind_bank_two, ll_check_bank;
	private TextView tv_bank, tv_name_phone, tv_ky_money;
	private EditText et_txje;
	private Button btn_tixian;
	private ImageView iv_bank_head;
	private final int TIXIAN_SUCCESS = 0;
	private final int QUERY_BIND_BANK = 1;
	private final int QUERY_DJ_MONEY = 2;
	private final int GET_INFO_SUCCESS = 3;
	private final int GET_USER_INFO = 4;
	/**
	 * Stays 0.0 until a profile reply parses, so until then the withdraw button only shows the
	 * insufficient-funds toast.
	 */
	private Double withdrawalsMoney = 0.0;
	/**
	 * The parsed Data.User object, read when the account row is tapped.
	 */
	private Map<String, Object> User;
	/**
	 * Lets a failed profile parse schedule only one retry per activity instance; onResume does not
	 * reset it. For example, if the first reply fails, GET_USER_INFO is resent; if the retry also
	 * fails, nothing more is scheduled.
	 */
	private boolean isFirst = true;

	@SuppressLint("HandlerLeak")
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_activity_wallet_tixian);
		instance = this;
		context = this;
		// Built before init so that every worker reply, including those from onResume, lands on
		// the main thread here.
		handler = new Handler() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case TIXIAN_SUCCESS:
					HttpUtil.dismissProgress();
					Map<String, Object> mapTx = HttpUtil
							.getMapForJson((String) msg.obj);
					if (mapTx == null) {
						ToastMessage.show(context, "提现出错");
						return;
					}
					// The withdrawal counts as done only when Message equals the success text; the
					// activity then closes. Any other Message text is shown to the user as it is.
					if (mapTx.get("Message").toString().equals("成功")) {
						ToastMessage.show(context, "提现申请成功！");
						finish();
					} else {
						ToastMessage.show(context, mapTx.get("Message")
								.toString());
					}
					break;
				case QUERY_BIND_BANK:
					HttpUtil.dismissProgress();
					String s = (String) msg.obj;
					Log.i("vsaa", s);
					Map<String, Object> map = HttpUtil.getMapForJson(s);
					String id = null;
					// An unparseable reply is treated like having no bound account: the flag is
					// stored as false, the icon is cleared and the bind prompt is shown.
					if (map == null) {
						ToastMessage.show(context, "暂无绑定银行卡信息");
						SP.isBindBank(context, false);
						iv_bank_head.setBackgroundResource(0);
						ll_bind_bank_one.setVisibility(View.GONE);
						ll_bind_bank_two.setVisibility(View.VISIBLE);
					} else {
						if (map.get("Message").toString().equals("成功")) {
							List<Map<String, Object>> listMap1 = HttpUtil
									.getListForJson("["
											+ map.get("Data").toString() + "]");
							if (listMap1.isEmpty()) {
								ToastMessage.show(context, "请先绑定银行卡");
								SP.isBindBank(context, false);
								iv_bank_head.setBackgroundResource(0);
								ll_bind_bank_one.setVisibility(View.GONE);
								ll_bind_bank_two.setVisibility(View.VISIBLE);
							} else {
								SP.isBindBank(context, true);
								if (listMap1.size() > 0) {
									id = listMap1.get(0).get("BankID")
											.toString();

									tv_name_phone.setText(listMap1.get(0)
											.get("Number")
											.toString());
									SP.saveDaiyuApplyName(listMap1.get(0)
											.get("User").toString());
								}
								ll_bind_bank_one.setVisibility(View.VISIBLE);
								ll_bind_bank_two.setVisibility(View.GONE);
								// BankID "6" and "7" each pick their own drawable; any other id
								// gets the default drawable.
								if (id.equals("6")) {
									iv_bank_head
											.setBackgroundResource(R.drawable.zhifubao);
								} else if (id.equals("7")) {
									iv_bank_head
											.setBackgroundResource(R.drawable.weixin_zhifu);
								} else {
									iv_bank_head
											.setBackgroundResource(R.drawable.yinlian);
								}
								// Looks up the display name by matching ID in the bank list cached
								// in SP. The first match wins, and with no match tv_bank is left
								// unchanged.
								List<Map<String, Object>> list = HttpUtil
										.getListForJson(SP.getBank(context));
								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).get("ID").toString()
											.equals(id)) {
										tv_bank.setText(list.get(i)
												.get("Name").toString());
										break;
									}
								}
							}
						} else {
							SP.isBindBank(context, false);
							iv_bank_head.setBackgroundResource(0);
							ll_bind_bank_one.setVisibility(View.GONE);
							ll_bind_bank_two.setVisibility(View.VISIBLE);
						}
					}
					break;
				case QUERY_DJ_MONEY:
					Map<String, Object> mapGetDjmoney = HttpUtil
							.getMapForJson((String) msg.obj);
					if (mapGetDjmoney == null) {
						ToastMessage.show(context, "冻结资金查询出错");
						return;
					}
					if (mapGetDjmoney.get("Data").toString().equals("成功")) {
						HttpUtil.getListForJson(mapGetDjmoney.get("Data")
								.toString());
					} else {
						ToastMessage.show(context, mapGetDjmoney.get("Message")
								.toString());
					}
					break;
				case GET_INFO_SUCCESS:
					String k = (String) msg.obj;
					Log.i("vasd", k);
					Map<String, Object> ownInfoMap = HttpUtil.getMapForJson(k);
					// If either the outer or the Data parse fails, one retry is scheduled through
					// isFirst.
					if (ownInfoMap != null) {
						Map<String, Object> ownInfoMap1 = HttpUtil
								.getMapForJson(ownInfoMap.get("Data")
										.toString());
						if (ownInfoMap1 != null) {
							User = HttpUtil.getMapForJson(ownInfoMap1
									.get("User").toString());
							// The available balance comes from Data.AvailableWithdrawalsMoney and
							// is later compared with the entered amount.
							withdrawalsMoney = Double.parseDouble(ownInfoMap1
									.get("AvailableWithdrawalsMoney")
									.toString());
							tv_ky_money.setText("可提现资金："
									+ String.valueOf(withdrawalsMoney));
						} else {
							if (isFirst) {
								isFirst = false;
								handler.sendEmptyMessage(GET_USER_INFO);
							}
						}
					} else {
						if (isFirst) {
							isFirst = false;
							handler.sendEmptyMessage(GET_USER_INFO);
						}
					}
					// Runs after every profile reply, whether it parsed or not. When a retry is
					// scheduled, the bind-bank query therefore runs once per reply.
					queryBindBank();
					break;
				case GET_USER_INFO:
					// This Handler is created inside handleMessage on the main thread, so the
					// delayed queryGetOwnInfo call is started from the main thread.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							queryGetOwnInfo();
						}
					}, 200);
					break;
				default:
					break;
				}
			};
		};
		init();
	}

	private void init() {
		TextView my_title_text = (TextView) findViewById(R.id.my_title_text);
		my_title_text.setText("提现");
		ImageView image_left = (ImageView) findViewById(R.id.image_left);
		image_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_bind_bank_one = (LinearLayout) findViewById(R.id.ll_bind_bank_one);
		ll_bind_bank_two = (LinearLayout) findViewById(R.id.ll_bind_bank_two);
		ll_check_bank = (LinearLayout) findViewById(R.id.ll_check_bank);
		ll_check_bank.setOnClickListener(this);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_name_phone = (TextView) findViewById(R.id.tv_name_phone);
		tv_ky_money = (TextView) findViewById(R.id.tv_ky_money);

		et_txje = (EditText) findViewById(R.id.et_txje);
		btn_tixian = (Button) findViewById(R.id.btn_tixian);
		btn_tixian.setOnClickListener(this);
		iv_bank_head = (ImageView) findViewById(R.id.iv_bank_head);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the profile and binding state each time the screen returns, for example after
		// the account screen started from ll_check_bank closes.
		handler.sendEmptyMessage(GET_USER_INFO);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tixian:
			// Checks in order: a positive balance, non-empty input, a numeric parse, then balance
			// minus amount ≥ 0. For example, a balance of 50.0 with "80" gives -30 and the limit
			// toast, while "20" gives 30 and the request is sent.
			if (withdrawalsMoney <= 0) {
				ToastMessage.show(context, "提现金额不足!");
			} else {
				boolean isNull = et_txje.getText().length() <= 0;
				if (isNull) {
					ToastMessage.show(context, "请输入提现金额");
					return;
				}
				double subNum;
				try {
					subNum = Tools.sub(withdrawalsMoney, Double
							.parseDouble(et_txje.getText().toString()));
				} catch (NumberFormatException e) {
					ToastMessage.show(context, "请输入提现金额");
					return;
				}
				if (subNum < 0) {
					ToastMessage.show(context, "对不起，您暂时没有这么多可提现金额!");
				} else {
					if (et_txje.getText().toString().length() == 0) {
						ToastMessage.show(context, "提现金额不能为空!");
					} else {
						HttpUtil.showProgress(context, "提现中...");
						// The same millisecond value goes into both the Timestamp field and the
						// Nonstr hash input (app key + timestamp + user token).
						long lTimeCuo = System.currentTimeMillis();
						final Map<String, String> params = new HashMap<String, String>();
						params.put("UserID", SP.getUserId());
						// The trimmed text is sent as typed, not the parsed double.
						params.put("Money", et_txje.getText().toString().trim());
						params.put("Timestamp", "" + lTimeCuo + "");
						params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo
								+ SP.getUserToken()));
						// The POST runs off the main thread; its reply reaches TIXIAN_SUCCESS,
						// which dismisses the progress dialog.
						Thread thread = new Thread() {
							public void run() {
								String info = JsonUtil.getPostData(
										MyApplication.IP_MONEY
												+ "ApplyWithdrawals",
										params);
								Message message = new Message();
								message.obj = info;
								message.what = TIXIAN_SUCCESS;
								handler.sendMessage(message);
							}
						};
						thread.start();
					}
				}
			}
			break;
		case R.id.ll_check_bank:
			Intent intent = new Intent(context,
					WalletTixianMessageActivity.class);
			// User is null until a profile reply parses; until then the phone saved at login is
			// passed.
			intent.putExtra("phone", User == null ? SP.getUserPhone() : User.get("Phone").toString());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取个人信息
	 */
	private void queryGetOwnInfo() {
		// Fetches GetOwnInfo for the saved user id and hands the raw string to GET_INFO_SUCCESS.
		new Thread() {
			@Override
			public void run() {
				String k = JsonUtil.getOwnInfo("GetOwnInfo", SP.getUserId());
				Message message = new Message();
				message.obj = k;
				message.what = GET_INFO_SUCCESS;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 查询绑定银行卡状态
	 */
	private void queryBindBank() {
		// The progress dialog shown here is dismissed in the QUERY_BIND_BANK case.
		HttpUtil.showProgress(context, "检测中...");
		new Thread() {
			@Override
			public void run() {
				String s = JsonUtil.getBindBank("GetBindBank", SP.getUserId());
				Message message = new Message();
				message.obj = s;
				message.what = QUERY_BIND_BANK;
				handler.sendMessage(message);
			}
		}.start();
	}
}
