/*
 * Binds a list of NIM IMMessage objects to chat rows, placing received messages on the left and
 * sent ones on the right, each shown as text with inline emoji images, an image thumbnail or a
 * voice clip. getView inflates or reuses a row, fills the matching side, then attaches tap
 * handlers: avatars open a profile screen, images open a full-size dialog, and voice icons swap in
 * an animation and pass a derived file path to Player with the shared listener. updateShowTimeItem
 * separately records, by UUID in timedItems, which messages should carry a timestamp, based on a
 * five-minute gap from an anchor message. The fields viewHolder and animationDrawable are shared
 * across rows: the playback listener resets icons on the holder getView bound last, and
 * playRecordFile starts whichever animation a tap handler stored last.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.dialog.ShowPhotoView;
import com.sytalia.daiyu.message.activity.ChatActivity;
import com.sytalia.daiyu.my.activity.DaiyuPjActivity2;
import com.sytalia.daiyu.play.Player;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 聊天内部适配
 */
public class ChatAdapter extends BaseAdapter {

	/**
	 * Set by the voice tap handlers in animation() to the tapped icon's animation-list drawable;
	 * playRecordFile starts it and its completion callback stops it, so a tap must happen before
	 * playRecordFile runs.
	 */
	AnimationDrawable animationDrawable;
	/**
	 * Created lazily by playRecordFile; a new player replaces it for each file unless the current
	 * one is still playing.
	 */
	MediaPlayer mediaPlayer;
	private List<IMMessage> listData;
	private LayoutInflater layoutInflater;
	private Context context;
	boolean boolRight = true;
	boolean boolLeft = true;
	/**
	 * Reassigned on every getView call, so it refers to the row bound last; the shared listener's
	 * onCompletion resets icons on this holder.
	 */
	private ViewHolder viewHolder = null;
	@Override

	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override

	public long getItemId(int position) {
		// The position doubles as the id, so a message's id changes when items before it are
		// inserted or removed.
		return position;
	}

	/**
	 * Cached child views of one chat_adapter_item row, stored as the row's tag so a recycled row
	 * skips findViewById. Each row holds both a left and a right variant, and getView hides the
	 * side it does not use.
	 */
	public final class ViewHolder {
		public TextView tv_left;
		public TextView tv_right;
		public ImageView iv_message_left;
		public ImageView iv_message_right;
		public ImageView iv_left;
		public ImageView iv_left_audio;
		public ImageView iv_right;
		public ImageView iv_right_audio;
		public RelativeLayout rl_left;
		public RelativeLayout rl_right;
		public RelativeLayout rl_left_audio;
		public RelativeLayout rl_right_audio;
		public TextView tv_left_audio_;
		public TextView tv_right_audio_;
		public TextView tv_chat_time;
	}

	/**
	 * userId is sent as the profile id when the left avatar is tapped, userIds when the right one
	 * is, and sex chooses the fallback left avatar. listData is kept by reference, so the caller's
	 * later changes appear after notifyDataSetChanged.
	 */
	public ChatAdapter(Context context, List<IMMessage> listData,
			String userId,String userIds,String sex) {
		this.context = context;
		this.listData = listData;
		this.layoutInflater = LayoutInflater.from(context);
		this.userId=userId;
		this.userIds=userIds;
		this.sex=sex;
	}
	/**
	 * Walks items in order and shows a time on a message when it is at least 5 minutes after the
	 * current anchor; each shown message becomes the new anchor. isForce starts with no anchor, so
	 * the first eligible message always shows; otherwise it continues from lastShowTimeItem.
	 * Example: anchor 10:00, then 10:03, 10:06, 10:08: 10:03 is hidden (3 min), 10:06 is shown and
	 * becomes the anchor, 10:08 is hidden (2 min after 10:06).
	 */
	public void updateShowTimeItem(List<IMMessage> items, boolean isForce, boolean firstLoad) {
        IMMessage anchor = isForce ? null : lastShowTimeItem;

        for (IMMessage message : items) {
            if (setShowTimeFlag(message, anchor)) {
                anchor = message;
            }
        }

        // Only a first load stores the final anchor; otherwise lastShowTimeItem keeps its value,
        // except that setShowTimeFlag sets it itself on a zero interval.
        if (firstLoad) {
            lastShowTimeItem = anchor; // 记录最后一个显示时间的消息作为锚点
        }
    }

    /**
     * Anchor kept between calls: the last message given a time during a first load, or one
     * matching its anchor's timestamp exactly.
     */
    private IMMessage lastShowTimeItem;

    /**
     * 顶部时间条显示规则一：每隔5分钟显示一个
     */
    final static long INTERVAL_ITEM_TIME = 5 * 60 * 1000; // ms

    /**
     * 记录需要显示时间的消息UUID（每隔5分钟的第一条消息）
     */
    private Set<String> timedItems = new HashSet<>();

    private int state;
    private String userId;
    private String userIds;
    private String sex;
    // 设置当前消息时间显示，规则：与上条可显示时间的消息相比时间超过5分钟的显示
    private boolean setShowTimeFlag(IMMessage current, IMMessage anchor) {
        // Chat-room messages and notifications never show a time and never become the anchor, so
        // the gap is measured from the last eligible message.
        if (hideTimeAlways(current)) {
            setShowTime(current, false);
            return false;
        }

        // With no anchor, the message starts a new sequence and is shown.
        if (anchor == null) {
            setShowTime(current, true);
            return true;
        }

        long time = anchor.getTime();
        long now = current.getTime();
        // Measured against the anchor, not the previous message; a message older than the anchor
        // gives a negative interval and falls into the hidden branch below.
        long interval = now - time;

        // Same timestamp as the anchor: the message is shown and replaces lastShowTimeItem
        // directly, even when the caller is not doing a first load.
        if (interval == 0) {
            setShowTime(current, true);
            lastShowTimeItem = current; // 更新当前锚点的消息
            return true;
        }

        // Below 300000 ms (5 × 60 × 1000) the time is hidden; exactly 300000 or more shows it.
        if (interval < INTERVAL_ITEM_TIME) {
            setShowTime(current, false);
            return false;
        }

        setShowTime(current, true);
        return true;
    }

    /**
     * Adds or removes the uuid, so a later pass over the same message overwrites its earlier
     * decision.
     */
    private void setShowTime(IMMessage item, boolean show) {
        if (show) {
            timedItems.add(item.getUuid());
        } else {
            timedItems.remove(item.getUuid());
        }
    }

    /**
     * ChatRoom sessions hide every time; in other sessions only the notification type hides it.
     */
    private boolean hideTimeAlways(IMMessage item) {
        if (item.getSessionType() == SessionTypeEnum.ChatRoom) {
            return true;
        } else {
            switch (item.getMsgType()) {
            case notification:
                return true;
            default:
                return false;
            }
        }
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// First use of this row: inflate the layout and cache each child view in a new holder
		// stored as the tag. Reused rows fetch that holder instead.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = layoutInflater.inflate(R.layout.chat_adapter_item,
					null);
			//时间戳
			viewHolder.tv_chat_time = (TextView) convertView
					.findViewById(R.id.tv_chat_time);
			// 请求
			viewHolder.tv_left = (TextView) convertView
					.findViewById(R.id.tv_left);
			viewHolder.tv_left_audio_ = (TextView) convertView
					.findViewById(R.id.tv_left_audio_);
			viewHolder.tv_right_audio_ = (TextView) convertView
					.findViewById(R.id.tv_right_audio_);
			// 应答
			viewHolder.tv_right = (TextView) convertView
					.findViewById(R.id.tv_right);
			// 左边人物头像
			viewHolder.iv_message_left = (ImageView) convertView
					.findViewById(R.id.iv_message_left);
			// 右边人物头像
			viewHolder.iv_message_right = (ImageView) convertView
					.findViewById(R.id.iv_message_right);
			// 请求图片
			viewHolder.iv_left = (ImageView) convertView
					.findViewById(R.id.iv_left);
			// 应答图片
			viewHolder.iv_right = (ImageView) convertView
					.findViewById(R.id.iv_right);
			// 请求
			viewHolder.rl_left = (RelativeLayout) convertView
					.findViewById(R.id.rl_left);
			// 应答
			viewHolder.rl_right = (RelativeLayout) convertView
					.findViewById(R.id.rl_right);
			// 请求语音
			viewHolder.rl_left_audio = (RelativeLayout) convertView
					.findViewById(R.id.rl_left_audio);
			// 应答语音
			viewHolder.rl_right_audio = (RelativeLayout) convertView
					.findViewById(R.id.rl_right_audio);
			// 语音
			viewHolder.iv_left_audio = (ImageView) convertView
					.findViewById(R.id.iv_left_audio);

			// 语音
			viewHolder.iv_right_audio = (ImageView) convertView
					.findViewById(R.id.iv_right_audio);


			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Message text; the right-side text branch treats null as empty.
		final String str2 = listData.get(position).getContent();
		// The direction enum's name "In" marks a received message, shown on the left; anything
		// else is treated as sent and shown on the right.
		if (listData.get(position).getDirect().toString().equals("In")) {
			// 请求
			viewHolder.rl_left.setVisibility(View.VISIBLE);
			viewHolder.rl_right.setVisibility(View.GONE);
			// The left avatar comes from the static ChatActivity.headImg. A value containing '/'
			// is loaded by Glide from MyApplication.imgHead2 plus that value; any other value is
			// decoded as a local file at the same combined path. If that decode fails, sex "0"
			// picks nantouxiang, another non-empty sex picks nvtouxiang, and null or empty sex
			// picks nantouxiang. An empty or null headImg gives nvtouxiang.
			if(ChatActivity.headImg!=null&&!ChatActivity.headImg.equals("")){
				if(ChatActivity.headImg.contains("/")){
					Glide.with(context).load(MyApplication.imgHead2+ChatActivity.headImg).into(viewHolder.iv_message_left);
				}else{
					Bitmap bitmap = BitmapFactory.decodeFile(MyApplication.imgHead2 +ChatActivity.headImg);
					// 加载图片
					if (bitmap != null) {
						viewHolder.iv_message_left.setImageBitmap(bitmap);
					} else {
						if(sex!=null&&!sex.equals("")){
							if(sex.equals("0")){
								viewHolder.iv_message_left.setBackgroundResource(R.drawable.nantouxiang);
							}else{
								viewHolder.iv_message_left.setBackgroundResource(R.drawable.nvtouxiang);
							}
						}else{
							viewHolder.iv_message_left.setBackgroundResource(R.drawable.nantouxiang);
						}
					}
				}
			}else{
				viewHolder.iv_message_left.setBackgroundResource(R.drawable.nvtouxiang);
			}
			
			// 判断是请求文本还是图片。图片的话就进行加载
			if (listData.get(position).getMsgType() == MsgTypeEnum.image) {
				// Asks the SDK to fetch this message's attachment. The thumbnail decoded below is
				// read from disk right away, so if the file is not there yet decodeFile yields
				// null and the view gets no bitmap.
				NIMClient
						.getService(MsgService.class)
						.downloadAttachment(listData.get(position), true);
				// 设置为图片
				viewHolder.iv_left.setVisibility(View.VISIBLE);
				viewHolder.tv_left.setVisibility(View.GONE);
				viewHolder.rl_left_audio.setVisibility(View.GONE);
				// 载入本地图片
				BitmapFactory.Options options = new BitmapFactory.Options();
				// RGB_565 stores 2 bytes per pixel instead of the 4 of the default ARGB_8888,
				// halving the thumbnail's memory.
				options.inPreferredConfig = Bitmap.Config.RGB_565; // 表示16位位图
																	//565代表对应三原色占的位数
				Bitmap bitmap = BitmapFactory.decodeFile(((ImageAttachment) listData
						.get(position).getAttachment()).getThumbPath(), options);
				viewHolder.iv_left.setImageBitmap(bitmap);
			} else if (listData.get(position).getMsgType() == MsgTypeEnum.audio) {
				// 设置为语言
				viewHolder.rl_left_audio.setVisibility(View.VISIBLE);
				// Idle frame of the left animation list, shown while the clip is not playing; a
				// tap in animation() replaces it with the running animation.
				viewHolder.iv_left_audio
						.setBackgroundResource(R.drawable.nim_audio_animation_list_left_3);
			
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				
				final long pre = ((AudioAttachment) listData.get(position)
						.getAttachment()).getDuration();
				// Duration from the audio attachment, formatted by Tools.miao and followed by the
				// ″ sign.
				viewHolder.tv_left_audio_.setText(Tools.miao(pre) + " ″");
				viewHolder.iv_left.setVisibility(View.GONE);
				viewHolder.tv_left.setVisibility(View.GONE);
			} else {
				// 显示文本
				viewHolder.iv_left.setVisibility(View.GONE);
				viewHolder.tv_left.setVisibility(View.VISIBLE);
				viewHolder.rl_left_audio.setVisibility(View.GONE);
				// Wraps bracketed emoji codes in img tags so that Html.fromHtml calls the
				// ImageGetter with each code as its source. For example, "hi[abc]" becomes "hi<img
				// src='[abc]'/>" and the getter receives "[abc]".
				String str = str2.replace("[", "<img src='[").replace("]", "]'/>");
				Spanned sp = Html.fromHtml(str, new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						// Loads the emoji list for every image tag, finds the entry whose
						// "ertitle" equals the source, and resolves its "erimage" name through
						// Tools.getResourceId; with no match the getter returns null.
						List<Map<String, Object>> list = Tools.getEmojiList(context);
						for (int i = 0; i < list.size(); i++) {
							if (source.equals(list.get(i).get("ertitle")
									.toString())) {
								Drawable drawable = context.getResources()
										.getDrawable(
												Tools.getResourceId(list.get(i)
														.get("erimage")
														.toString()));
								// Bounds are a quarter of the intrinsic size, so a 96×96 drawable
								// is drawn at 24×24.
								if (source.equals(source)) {
									drawable.setBounds(0, 0,
											drawable.getIntrinsicWidth() / 4,
											drawable.getIntrinsicHeight() / 4);
								}

								return drawable;
							}
						}
						return null;
					}
				}, null);
				viewHolder.tv_left.setText(sp);
			}
		} else {
			// 应答
			viewHolder.rl_right.setVisibility(View.VISIBLE);
			viewHolder.rl_left.setVisibility(View.GONE);
			// The right avatar is always read from headImg.png under
			// MyApplication.SDCARD_IMAGE_URL; if that file cannot be decoded, nantouxiang is set
			// as the background.
			Bitmap headImg = BitmapFactory.decodeFile(MyApplication.SDCARD_IMAGE_URL+ "/headImg.png");
			if (headImg != null) {
				viewHolder.iv_message_right.setImageBitmap(headImg);// 图片进行适配
			} else {
				viewHolder.iv_message_right.setBackgroundResource(R.drawable.nantouxiang);
			}
			// 判断是请求文本还是图片。图片的话就进行加载
			if (listData.get(position).getMsgType() == MsgTypeEnum.image) {
				NIMClient
						.getService(MsgService.class)
						.downloadAttachment(listData.get(position), true);
				// 设置为图片
				viewHolder.iv_right.setVisibility(View.VISIBLE);
				viewHolder.tv_right.setVisibility(View.GONE);
				viewHolder.rl_right_audio.setVisibility(View.GONE);
				// 载入本地图片
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565; // 表示16位位图
																	// 565代表对应三原色占的位数
				Bitmap bitmap = BitmapFactory.decodeFile(((ImageAttachment) listData
						.get(position).getAttachment()).getThumbPath());
				viewHolder.iv_right.setImageBitmap(bitmap);
			} else if (listData.get(position).getMsgType() == MsgTypeEnum.audio) {
				// 设置为语言
				viewHolder.rl_right_audio.setVisibility(View.VISIBLE);

				// Idle frame for the right side; the right tap handler swaps in
				// nim_audio_animation_list_right.
				viewHolder.iv_right_audio
						.setBackgroundResource(R.drawable.nim_audio_animation_list_right_3);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				final long pre = ((AudioAttachment) listData.get(position)
						.getAttachment()).getDuration();
				viewHolder.tv_right_audio_.setText(Tools.miao(pre) + " ″");
				viewHolder.iv_right.setVisibility(View.GONE);
				viewHolder.tv_right.setVisibility(View.GONE);
			} else {
				// 显示文本
				viewHolder.iv_right.setVisibility(View.GONE);
				viewHolder.tv_right.setVisibility(View.VISIBLE);
				viewHolder.rl_right_audio.setVisibility(View.GONE);
				// Null content becomes empty text here, then emoji codes are wrapped the same way
				// as on the left.
				String str = (str2 == null ? "" : str2).replace("[", "<img src='[").replace("]", "]'/>");
				Spanned sp = Html.fromHtml(str, new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						// 获取emoji图片的集合
						List<Map<String, Object>> list = Tools.getEmojiList(context);
						for (int i = 0; i < list.size(); i++) {
							if (source.equals(list.get(i).get("ertitle")
									.toString())) {
								// 返回对应的图片
								Drawable drawable = context.getResources()
										.getDrawable(
												Tools.getResourceId(list.get(i)
														.get("erimage")
														.toString()));
								// Same quarter-size bounds as the left getter.
								if (source.equals(source)) {
									drawable.setBounds(0, 0,
											drawable.getIntrinsicWidth() / 4,
											drawable.getIntrinsicHeight() / 4);
								}
								return drawable;
							}
						}
						return null;
					}
				}, null);
				viewHolder.tv_right.setText(sp);
			}
		}
		// Runs for every message type after the side-specific work and passes the flag false, so
		// image rows issue two download requests per bind: one with true and this one.
		NIMClient.getService(MsgService.class).downloadAttachment(
				listData.get(position), false);//下载相关附件
		// Handlers are attached again on every bind so they capture this row's position, replacing
		// those left from the row's previous message.
		animation(viewHolder, position);
        showImgBig(viewHolder, position);
        // The left avatar (the other party) opens DaiyuPjActivity2 with userId as "pjUserID"; the
        // right avatar passes userIds instead.
        viewHolder.iv_message_left.setOnClickListener(new View.OnClickListener() { //点击头像进入个人详情页

            @Override
            public void onClick(View v) {
            	Log.i("pppppppppppp", listData.toString());
            	Intent intent = new Intent(context, DaiyuPjActivity2.class);
    			intent.putExtra("pjUserID", userId);
    			context.startActivity(intent);
            }
        });
        viewHolder.iv_message_right.setOnClickListener(new View.OnClickListener() { //点击头像进入个人详情页

            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(context, DaiyuPjActivity2.class);
    			intent.putExtra("pjUserID", userIds);
    			context.startActivity(intent);
            }
        });

		return convertView;
	}

	
	/*
	 * 大图查看
	 */
	private void showImgBig(final ViewHolder holder, final int positon) {
		// A tap decodes the full attachment from getPath, not the thumbnail shown in the row, and
		// shows it in a ShowPhotoView dialog. The position is captured at bind time, so it names
		// the message this row displayed then.
		holder.iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 图
				Bitmap bitmap = BitmapFactory.decodeFile(((ImageAttachment) listData
						.get(positon).getAttachment()).getPath());
				// dialog样式显示图片
				ShowPhotoView dialog = new ShowPhotoView(context, bitmap);
				dialog.show();
			}

		});
		holder.iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bitmap bitmap = BitmapFactory.decodeFile(((ImageAttachment) listData
						.get(positon).getAttachment()).getPath());
				// dialog样式显示图片
				ShowPhotoView dialog = new ShowPhotoView(context, bitmap);
				dialog.show();
			}

		});
	}
	
	/*
	 * 录音对参数的设置
	 */
	private void animation(final ViewHolder viewHolder, final int positon) {

		// 请求语音
		viewHolder.iv_left_audio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// Clears the idle background frame so only the animation image set next is
				// visible.
				viewHolder.iv_left_audio.setBackgroundResource(0);

				// 设置背景
				viewHolder.iv_left_audio
						.setImageResource(R.drawable.nim_audio_animation_list_left);
				// 设置开始运行程序
				animationDrawable = (AnimationDrawable) viewHolder.iv_left_audio
						.getDrawable();
				// The audio path is derived from the thumbnail save path by replacing every
				// "thumb" with "audio", e.g. ".../thumb/x" becomes ".../audio/x". Player.open then
				// plays it and reports through listener.
				String str = ((AudioAttachment) listData.get(positon)
						.getAttachment()).getThumbPathForSave();
				 str = str.replace("thumb", "audio");
				 Player.open(context, str, listener); //播放本地
			}
		});

		// 应答语音
		viewHolder.iv_right_audio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Mirror of the left handler, for sent voice messages.
				viewHolder.iv_right_audio.setBackgroundResource(0);

				// 设置背景
				viewHolder.iv_right_audio
						.setImageResource(R.drawable.nim_audio_animation_list_right);
				// 设置开始运行程序
				animationDrawable = (AnimationDrawable) viewHolder.iv_right_audio
						.getDrawable();
				
				String str = ((AudioAttachment) listData.get(positon)
						.getAttachment()).getThumbPathForSave();
				str = str.replace("thumb", "audio");
				 Player.open(context, str, listener); //播放本地
			}

		});

	}

	/*
	 * 播放录音
	 * side
	 * 1是左 2是右
	 * file
	 * 路径
	 */
	public void playRecordFile(final int side, File file,
			final ViewHolder viewHolder2) {
		// side 1 resets the left icon and any other value resets the right one. If a player is
		// already playing, only the right icon is reset and the method returns without starting
		// new audio.
		if (file != null && file.exists()) {
			// Creation is reached only with no player yet or with one that is not playing; both
			// cases build a fresh MediaPlayer from the file's Uri.
			if (mediaPlayer == null) {
				Uri uri = Uri.fromFile(file);
				mediaPlayer = MediaPlayer.create(context, uri);
			} else {
				if (mediaPlayer.isPlaying()) {
					viewHolder2.iv_right_audio
							.setBackgroundResource(R.drawable.nim_audio_animation_list_right_3);

					Toast.makeText(context, "正在播放中" + side, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				Uri uri = Uri.fromFile(file);
				mediaPlayer = MediaPlayer.create(context, uri);
			}

			// animationDrawable must already hold a drawable from a voice tap in animation(); it
			// starts together with playback and stops in onCompletion below.
			animationDrawable.start();
			mediaPlayer.start();
			// 播放结束
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// 停止动画
					animationDrawable.stop();
					// 总时间
					int duration = mp.getDuration();

					if (side == 1) {
						viewHolder2.iv_left_audio
								.setBackgroundResource(R.drawable.nim_audio_animation_list_left_3);
						Toast.makeText(context,
								"完成" + mp.getDuration(), Toast.LENGTH_SHORT)
								.show();
					} else {
						viewHolder2.iv_right_audio
								.setBackgroundResource(R.drawable.nim_audio_animation_list_right_3);
						Toast.makeText(context,
								"完成" + mp.getDuration(), Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		} else {
			// Null or missing file: reset the idle icon for the side and report it with a toast
			// that includes the side.
			if (side == 1) {
				viewHolder2.iv_left_audio
						.setBackgroundResource(R.drawable.nim_audio_animation_list_left_3);
			} else {
				viewHolder2.iv_right_audio
						.setBackgroundResource(R.drawable.nim_audio_animation_list_right_3);
			}

			Toast.makeText(context, "无法播放 " + side, Toast.LENGTH_SHORT).show();
		}
	}
	
	protected AudioPlayer currentAudioPlayer;
	   /**
	    * Playback callbacks for Player.open from the voice tap handlers: toasts for start, end,
	    * interruption and errors, with the error text appended. onCompletion resets both icons on
	    * viewHolder, which is the holder bound by the latest getView call.
	    */
	   OnPlayListener listener = new OnPlayListener() {
	        @Override
	        public void onPrepared() {
	        	ToastMessage.show(context, "开始播放");
	        }

	        @Override
	        public void onCompletion() {
	        	ToastMessage.show(context, "播放结束");
	        	viewHolder.iv_left_audio.setImageResource(R.drawable.nim_audio_animation_list_left_3);
	        	viewHolder.iv_right_audio.setImageResource(R.drawable.nim_audio_animation_list_right_3);
	        }

	        @Override
	        public void onInterrupt() {
	        	ToastMessage.show(context, "播放中断");
	        }

	        @Override
	        public void onError(String error) {
	        	ToastMessage.show(context, "播放出错"+error);
	        }

	        // Progress updates are ignored.
	        @Override
	        public void onPlaying(final long curPosition) {
	        }
	    };
	
}
