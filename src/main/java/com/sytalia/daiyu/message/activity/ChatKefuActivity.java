/*
 * Runs a one-to-one chat screen with a customer-service account over the NIM SDK; the account id
 * arrives in the "kefuUser" intent extra. The static list li backs the ListView and is filled from
 * three paths: the history pull in queryHistryBenMessage replaces it, while successful sends and
 * incoming messages append to it. After each change a fresh ChatKefuAdapter is built over it. The
 * input box switches between a send button and an image picker, and an emoji grid appends text
 * codes into it. On open, unread counts are cleared and the receive observer is registered;
 * onDestroy removes the observer.
 */
package com.sytalia.daiyu.message.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.ChatKefuAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.database.all.SqliteUtils;
import com.sytalia.daiyu.emoji.adapter.GridAdapter;
import com.sytalia.daiyu.tool.ImageTools;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.ui.PullToRefreshLayout2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatKefuActivity extends Activity implements View.OnClickListener,
		PullToRefreshLayout2.OnRefreshListener {

	private View parentView;
	/**
	 * Message code the static handler checks before loading another page of history.
	 */
	public static final int SUCCESS = 1;
	private Button btn_send;
	private ImageView iv_send_img;
	private EditText et_send;
	private CheckBox cb_jpan_yyin;
	/**
	 * Static so that the static handler and queryHistryBenMessage can reach the screen's context,
	 * list view, peer account and message list.
	 */
	private static Context context;
	/**
	 * Request code tying the image-picker result in onActivityResult back to the picker started in
	 * onClick.
	 */
	private final int TAKE_PICTURE = 2;
	private static ListView listView;
	private GridView gv_biaoqing;
	/**
	 * True while the emoji grid is hidden, so the next tap on the emoji button shows it.
	 */
	boolean isTrue = true;

	/**
	 * Messages displayed in the list, in the order the adapter receives them; shared by history
	 * loading, sending and receiving.
	 */
	private static List<IMMessage> li = new ArrayList<IMMessage>();
	SessionTypeEnum sessionType = SessionTypeEnum.P2P;
	private static String user;

	List<String> accounts = new ArrayList<String>();// 用于获取用户信息
	TextView my_title_text;
	/**
	 * Number of history messages requested, starting at 20 and growing by 20 per page; being
	 * static, it keeps its value across instances of this screen for the life of the process.
	 */
	static int iCount = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		parentView = getLayoutInflater()
				.inflate(R.layout.chat_kefu_activity, null);
		setContentView(parentView);
		context = this;

		// When the check returns "0" the layout stays on screen but no listeners, observers or
		// history load are set up.
		if (MyApplication.checkNetWork(context).equals("0"))
			return;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		init();

		// Registered with true here and unregistered with false in onDestroy; each batch of
		// received messages reaches incomingMessageObserver.
		NIMClient.getService(MsgServiceObserve.class)
				.observeReceiveMessage(incomingMessageObserver, true);// 注册监听
		// Runs after init because init sets user from the intent, and both the SDK call and the
		// local database update depend on it.
		NIMClient.getService(MsgService.class)
				.clearUnreadCount(user, sessionType);// 清空未读消息
		SqliteUtils.updateNotificationReadCount(ChatKefuActivity.this,
				SP.getUserId(), user, "null");// 更新本地会话消息未读数

	}

	private void init() {
		// The peer account for every send, history pull and incoming-message filter below.
		user = getIntent().getStringExtra("kefuUser");
		accounts.add(user);

		my_title_text = (TextView) findViewById(R.id.my_title_text);
		getAccountsMessage(accounts);// 获取用户信息
		ImageView iv = (ImageView) findViewById(R.id.image_left);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

		// 消息列表
		PullToRefreshLayout2 ptrl = ((PullToRefreshLayout2) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(this);
		listView = (ListView) findViewById(R.id.content_view);
		// Loads the first page of iCount messages, 20 on a fresh count, ending at the current
		// time.
		queryHistryBenMessage(iCount);// 请求网络数据
		// 发送框
		et_send = (EditText) findViewById(R.id.et_send);
		et_send.setOnClickListener(this);
		et_send.addTextChangedListener(mLoginTextWatcher);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		iv_send_img = (ImageView) findViewById(R.id.iv_send_img);
		iv_send_img.setOnClickListener(this);
		cb_jpan_yyin = (CheckBox) findViewById(R.id.cb_jpan_yyin);
		cb_jpan_yyin.setOnClickListener(this);

		// Must run after et_send is bound, because emoji clicks append into it.
		sendWight();
	}

	/**
	 * Asks the SDK for profile data of the given accounts and, on success, writes each returned
	 * name into the title; with the single account added in init, the title becomes that peer's
	 * name, and failures leave it unchanged.
	 */
	private void getAccountsMessage(List<String> accounts) {
		NIMClient.getService(UserService.class)
				.fetchUserInfo(accounts)
				.setCallback(new RequestCallback<List<NimUserInfo>>() {

					@Override
					public void onSuccess(List<NimUserInfo> param) {

						for (NimUserInfo nui : param) {

							String account = nui.getAccount();
							String name = nui.getName();
							String portrait = null;
							if (nui.getAvatar() != null) {
								portrait = nui.getAvatar();
							}
							// With several results the last name returned would win.
							my_title_text.setText(name);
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
	 * Builds the emoji grid from getEmotion and wires the emoji button as a show/hide toggle.
	 */
	private void sendWight() {
		// ---------------表情框------------
		gv_biaoqing = (GridView) findViewById(R.id.gv_biaoqing);
		final List<Map<String, Object>> list = getEmotion();
		GridAdapter clAdapter = new GridAdapter(context, list);
		gv_biaoqing.setAdapter(clAdapter);
		gv_biaoqing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Appends the emoji's title text rather than an image, so emojis are sent as text
				// inside the message.
				String title = list.get(position).get("ertitle").toString();
				et_send.append(title);

			}
		});
		ImageView emotion_button = (ImageView) findViewById(R.id.emotion_button);
		emotion_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Showing the grid also hides the soft keyboard so the two do not stack; hiding it
				// leaves the keyboard alone.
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

		// ----------------表情区域完毕-----------------
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btn_send:// 点击发送按钮
			// Only an exactly empty string is rejected; text made of spaces is still sent.
			if (et_send.getText().toString().equals("")) {
				Toast.makeText(ChatKefuActivity.this, "不能为空", Toast.LENGTH_SHORT)
						.show();
				return;
			} else
				sendText();
			break;
		case R.id.iv_send_img:// 点击图片
			// Opens a picker for any image type; the chosen item comes back through
			// onActivityResult with TAKE_PICTURE.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, TAKE_PICTURE);
			break;
		case R.id.cb_jpan_yyin:// 点击语音
			ToastMessage.show(context, "暂不支持语音");
			break;
		case R.id.et_send:// 点击输入框
			// Tapping the input hides the emoji grid and resets the toggle so the next emoji tap
			// shows it again.
			gv_biaoqing.setVisibility(View.GONE);
			isTrue = true;
			break;

		default:
			break;
		}

	}

	/**
	 * Sends the current input text to user as a P2P message, passing false for the SDK's resend
	 * flag.
	 */
	private void sendText() {
		final IMMessage textMessage = MessageBuilder.createTextMessage(user,
				sessionType, et_send.getText().toString());
		NIMClient.getService(MsgService.class)
				.sendMessage(textMessage, false)
				.setCallback(new RequestCallback<Void>() {

					@Override
					public void onSuccess(Void param) {

						String content = textMessage.getContent();
						String timeStamp = textMessage.getTime() + "";
						// Records the sent text and its time as the latest entry of this
						// conversation in the local database.
						updateContent(user, content, timeStamp);

						// The message is shown only after the server accepts it; on failure the
						// input keeps its text and only a toast with the error code appears.
						li.add(textMessage);
						ChatKefuAdapter cha = new ChatKefuAdapter(context, li);
						listView.setAdapter(cha);
						cha.notifyDataSetChanged();
						// Passing li.size(), one past the last index, scrolls the list to the
						// newest message.
						listView.setSelection(li.size());
						// Clearing the input fires the text watcher, which swaps the send button
						// back to the image button.
						et_send.setText("");
					}

					@Override
					public void onFailed(int code) {
						Toast.makeText(ChatKefuActivity.this,
								"发送失败，请稍后再试 " + code, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onException(Throwable exception) {

					}
				});
	}

	/**
	 * Sends the file at path as an image message; path comes from ImageTools.getPath in
	 * onActivityResult.
	 */
	private void sendImg(String path) {
		File file = new File(path);
		final IMMessage imageMessage = MessageBuilder.createImageMessage(user,
				sessionType, file, null);

		NIMClient.getService(MsgService.class)
				.sendMessage(imageMessage, false)
				.setCallback(new RequestCallback<Void>() {

					@Override
					public void onSuccess(Void param) {

						String timestamp = imageMessage.getTime() + "";

						// Stores a fixed "[图片]" label instead of content as the conversation's
						// latest entry.
						updateContent(user, "[图片]", timestamp);

						li.add(imageMessage);
						ChatKefuAdapter cha = new ChatKefuAdapter(context, li);
						listView.setAdapter(cha);
						cha.notifyDataSetChanged();
						listView.setSelection(li.size());
					}

					@Override
					public void onFailed(int code) {
						Toast.makeText(ChatKefuActivity.this,
								"发送失败 ，请稍后再试" + code, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onException(Throwable exception) {

					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NIMClient.getService(MsgServiceObserve.class)
				.observeReceiveMessage(incomingMessageObserver, false);
	}

	/** 输入框内容监听，切换发送按钮与图片按钮 **/
	TextWatcher mLoginTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Keeps exactly one of the send button and the image button visible: the image button
			// for an empty box, the send button otherwise.
			boolean inputEmpty = (et_send.getText().length() == 0);
			if (inputEmpty) {
				btn_send.setVisibility(View.GONE);
				iv_send_img.setVisibility(View.VISIBLE);
			} else {
				btn_send.setVisibility(View.VISIBLE);
				iv_send_img.setVisibility(View.GONE);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/** 接收消息监听 **/
	Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
		@Override
		public void onEvent(List<IMMessage> messages) {
			// Messages from other sessions in the same batch are skipped; the session id is
			// lower-cased before comparison, so it matches only if user is stored in lower case.
			for (IMMessage imMessage : messages) {
				String incomingUser = imMessage.getSessionId().toLowerCase();
				if (user.equals(incomingUser)) {
					li.add(imMessage);
				}
			}

			// The adapter is rebuilt even when no message in the batch matched.
			ChatKefuAdapter cha = new ChatKefuAdapter(
					ChatKefuActivity.this, li);
			listView.setAdapter(cha);
			cha.notifyDataSetChanged();
			listView.setSelection(li.size());

		}
	};

	/** 获取表情包 **/
	private List<Map<String, Object>> getEmotion() {
		// Pairs the i-th title of R.array.ertitle with the i-th resource id of R.array.erimage in
		// one map per emoji, under the keys "ertitle" and "erimage" that the grid adapter and
		// click handler read.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String[] erTitle = getResources().getStringArray(R.array.ertitle);
		TypedArray ar = getResources().obtainTypedArray(R.array.erimage);
		int[] erImage = new int[ar.length()];
		for (int i = 0; i < erTitle.length; i++) {
			erImage[i] = ar.getResourceId(i, 0);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("erimage", erImage[i]);
			map.put("ertitle", erTitle[i]);
			list.add(map);
		}
		return list;
	}

	private void showKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(et_send, InputMethodManager.SHOW_FORCED);
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	private void closeKeyboard() {
		// peekDecorView returns null before the window's decor exists; in that case nothing is
		// hidden.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onRefresh(final PullToRefreshLayout2 pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// No data is reloaded; the pull-down gesture just reports success after one
				// second.
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout2.SUCCEED, 2);
			}
		}.sendEmptyMessageDelayed(0, 1000);

	}

	/**
	 * On a SUCCESS message it widens the history window by 20 and reloads; for example, 20 becomes
	 * 40 and the 40 newest messages replace the list.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS) {

				iCount += 20;
				queryHistryBenMessage(iCount);// 请求网络数据
			}
		}
	};

	@Override
	public void onLoadMore(final PullToRefreshLayout2 pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Posted with no delay, so the finish runs after the current callback returns.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout2.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 0);

	}

	/** 查询聊天记录 **/
	private static void queryHistryBenMessage(final int iCount) {
		// An empty message at the current time acts as the anchor, so the pull returns the newest
		// iCount messages before now.
		IMMessage anchor = MessageBuilder.createEmptyMessage(user,
				SessionTypeEnum.P2P, System.currentTimeMillis());
		NIMClient.getService(MsgService.class).pullMessageHistory(anchor
		/* 起始的消息 */, iCount/* 查询的数据量 */, true/* 是否包含 anchor 消息。 */)
				.setCallback(new RequestCallback<List<IMMessage>>() {
					@Override
					public void onSuccess(List<IMMessage> messages) {
						// Replaces rather than appends, so each larger page fully rebuilds the
						// list, and Tools.sortInfo reorders it before display.
						li.clear();
						li.addAll(messages);
						// 消息重新排序
						Tools.sortInfo(li);
						ChatKefuAdapter cha = new ChatKefuAdapter(context, li);
						listView.setAdapter(cha);
						cha.notifyDataSetChanged();
						// Only the first page, 20 or fewer, jumps to the newest message; larger
						// reloads skip the jump.
						if (iCount <= 20) {
							listView.setSelection(messages.size());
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
	 * Writes the latest content and time for this conversation in the local database, keyed by the
	 * logged-in user id and the peer account.
	 */
	private void updateContent(String user, String content, String timeStamp) {
		SqliteUtils.updateNotificationContentAndTime(context, SP.getUserId(),
				user, content, timeStamp);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns null data, so nothing is sent.
		if (data == null)
			return;
		if (requestCode == TAKE_PICTURE) {
			Uri uri = data.getData();
			String finalPath = ImageTools.getPath(this, uri);
			sendImg(finalPath);
		}
	}
}
