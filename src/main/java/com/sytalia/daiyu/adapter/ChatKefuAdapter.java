/*
 * Feeds a ListView with chat rows built from instant-message records, drawing each message on the
 * left with a fixed service avatar or on the right with the user's saved head image. getView picks
 * the side from the message direction, shows either an image thumbnail or text whose bracketed
 * tokens are turned into emoji drawables, and then rebinds the tap-to-enlarge listeners.
 * Separately, updateShowTimeItem walks messages in order and keeps a set of message ids that
 * should carry a timestamp, measuring each gap from the last stamped message, which it can keep in
 * a field between calls.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.dialog.ShowPhotoView;
import com.sytalia.daiyu.tool.Tools;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatKefuAdapter extends BaseAdapter {

	boolean boolRight = true;
	boolean boolLeft = true;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Held by reference, so changes the caller makes to this list appear once notifyDataSetChanged
	 * is called.
	 */
	private List<IMMessage> listData;

	public ChatKefuAdapter(Context context, List<IMMessage> listData) {
		this.context = context;
		this.listData = listData;
		this.layoutInflater = LayoutInflater.from(context);
	}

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
		// The row position doubles as the id, so ids shift whenever messages are inserted above.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when the list has none to recycle; the holder is stored in the
		// view's tag so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.chat_adapter_system_item, null);
			holder.tv_left = (TextView) convertView.findViewById(R.id.tv_left);
			holder.tv_right = (TextView) convertView.findViewById(R.id.tv_right);
			holder.iv_message_left = (ImageView) convertView.findViewById(R.id.iv_message_left);
			holder.iv_message_right = (ImageView) convertView.findViewById(R.id.iv_message_right);
			holder.iv_left = (ImageView) convertView.findViewById(R.id.iv_left);
			holder.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
			holder.rl_left = (RelativeLayout) convertView.findViewById(R.id.rl_left);
			holder.rl_right = (RelativeLayout) convertView.findViewById(R.id.rl_right);
			holder.tv_chat_time = (TextView) convertView.findViewById(R.id.tv_chat_time);
			// 绑定数据到对象
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String content = listData.get(position).getContent();
		// The direction's string form "In" marks incoming messages, which go on the left; every
		// other direction is treated as the user's own and goes on the right.
		if (listData.get(position).getDirect().toString().equals("In")) {// 别人
			holder.rl_left.setVisibility(View.VISIBLE);
			holder.rl_right.setVisibility(View.GONE);
			holder.iv_message_left.setBackgroundResource(R.drawable.icon_kefu_head);
			if (listData.get(position).getMsgType() == MsgTypeEnum.image) {
				holder.iv_left.setVisibility(View.VISIBLE);
				holder.tv_left.setVisibility(View.GONE);
				BitmapFactory.Options opt = new BitmapFactory.Options();

				// RGB_565 uses 2 bytes per pixel instead of the default 4, halving thumbnail
				// memory at the cost of alpha.
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap bitmap = BitmapFactory
						.decodeFile(((ImageAttachment) listData.get(position).getAttachment()).getThumbPath(), opt);
				holder.iv_left.setImageBitmap(bitmap);
			} else {
				holder.iv_left.setVisibility(View.GONE);
				holder.tv_left.setVisibility(View.VISIBLE);

				// Each bracketed token becomes an img tag whose source keeps the brackets, e.g.
				// "hi[smile]" becomes "hi<img src='[smile]'/>", so the image getter below receives
				// "[smile]".
				Spanned spanned = Html.fromHtml(content.replace("[", "<img src='[").replace("]", "]'/>"),

						new Html.ImageGetter() {
							@Override
							public Drawable getDrawable(String source) {
								Drawable drawable = null;
								// The emoji list is fetched on every lookup and scanned linearly;
								// the first entry whose "ertitle" equals the source wins, and null
								// is returned when none matches.
								List<Map<String, Object>> emojilist = Tools.getEmojiList(context);
								for (int i = 0; i < emojilist.size(); i++) {
									if (source.equals(emojilist.get(i).get("ertitle").toString())) {
										drawable = context.getResources()
												.getDrawable(Tools.getResourceId(
														emojilist.get(i).get("erimage").toString()));
										if (source.equals(source)) {
											// The drawable is bounded to a quarter of its natural
											// size, e.g. 128 by 128 becomes 32 by 32, so it sits
											// inline with the text.
											drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 4,
													drawable.getIntrinsicHeight() / 4);
										}
										break;
									}
								}
								return drawable;
							}
						}, null);
				holder.tv_left.setText(spanned);
			}
		} else {// 自己
			holder.rl_right.setVisibility(View.VISIBLE);
			holder.rl_left.setVisibility(View.GONE);
			// The user's head image is read from storage on every bind; if the file is missing or
			// unreadable the decode yields null and the bundled default avatar is used.
			Bitmap b = BitmapFactory.decodeFile(MyApplication.SDCARD_IMAGE_URL + "/headImg.png");
			if (b != null) {
				holder.iv_message_right.setImageBitmap(b);
			} else {
				holder.iv_message_right.setBackgroundResource(R.drawable.touxiang);
			}
			if (listData.get(position).getMsgType() == MsgTypeEnum.image) {
				holder.iv_right.setVisibility(View.VISIBLE);
				holder.tv_right.setVisibility(View.GONE);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap bitmap = BitmapFactory.decodeFile(
						((ImageAttachment) listData.get(position).getAttachment()).getThumbPath());
				holder.iv_right.setImageBitmap(bitmap);
			} else {
				holder.iv_right.setVisibility(View.GONE);
				holder.tv_right.setVisibility(View.VISIBLE);

				Spanned spanned = Html.fromHtml((content == null ? "" : content).replace("[", "<img src='[").replace("]", "]'/>"),

						new Html.ImageGetter() {
							@Override
							public Drawable getDrawable(String source) {
								Drawable drawable = null;
								List<Map<String, Object>> emojilist = Tools.getEmojiList(context);
								for (int i = 0; i < emojilist.size(); i++) {
									if (source.equals(emojilist.get(i).get("ertitle").toString())) {
										drawable = context.getResources()
												.getDrawable(Tools.getResourceId(
														emojilist.get(i).get("erimage").toString()));
										if (source.equals(source)) {
											drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 4,
													drawable.getIntrinsicHeight() / 4);
										}
										break;
									}
								}
								return drawable;
							}
						}, null);
				holder.tv_right.setText(spanned);
			}
		}
		// Listeners are rebound on every bind because rows are recycled, so a reused row opens the
		// image of its current message rather than an earlier one.
		showImgBig(holder, position);
		return convertView;
	}

	public final class ViewHolder {
		public TextView tv_chat_time;
		public TextView tv_left;
		public TextView tv_right;
		public ImageView iv_message_left;
		public ImageView iv_message_right;
		public ImageView iv_left;
		public ImageView iv_right;
		public RelativeLayout rl_left;
		public RelativeLayout rl_right;
	}

	/**
	 * 点击显示大图
	 * 
	 * @param holder
	 * @param positon
	 */
	private void showImgBig(ViewHolder holder, final int positon) {

		holder.iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The thumbnail is decoded again on tap, at default config, and handed to the
				// enlarged photo dialog; the cast requires the message at the captured position to
				// carry an image attachment.
				Bitmap bitmap = BitmapFactory
						.decodeFile(((ImageAttachment) listData.get(positon).getAttachment()).getThumbPath());
				ShowPhotoView show = new ShowPhotoView(context, bitmap);
				show.show();

			}
		});
		holder.iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bitmap bitmap = BitmapFactory
						.decodeFile(((ImageAttachment) listData.get(positon).getAttachment()).getThumbPath());
				ShowPhotoView show = new ShowPhotoView(context, bitmap);
				show.show();
			}
		});
	}

	/**
	 * End of the timestamp chain kept across calls, so a later batch measures its first gap from
	 * the last stamped message of an earlier one.
	 */
	private IMMessage lastShowTimeItem;
	/**
	 * Uuids of messages currently flagged to show a timestamp.
	 */
	private Set<String> timedItems = new HashSet<String>();

	public void updateShowTimeItem(List<IMMessage> items, boolean update, boolean fetchMode) {

		// With update true the chain restarts from nothing, so the first eligible message in the
		// list is always stamped.
		IMMessage lastShowTimeItem = update ? null : this.lastShowTimeItem;
		for (IMMessage message : items) {
			if (setShowTimeFlag(message, lastShowTimeItem)) {
				lastShowTimeItem = message;
			}
		}

		// Only in fetch mode is the new chain end saved back to the field; otherwise the walk
		// updates the id set but leaves the stored reference as it was.
		if (fetchMode) {
			this.lastShowTimeItem = lastShowTimeItem;
		}

	}

	/**
	 * Returns true only when the message is stamped, telling the caller to use it as the new
	 * reference; hidden and always-hidden messages leave the reference unchanged.
	 */
	private boolean setShowTimeFlag(IMMessage message, IMMessage lastShowTimeItem) {
		if (hideTimeAlways(message)) {
			setShowTime(message, false);
		} else {
			if (lastShowTimeItem == null) {
				setShowTime(message, true);
				return true;
			} else {

				long lastTime = lastShowTimeItem.getTime();
				long thisTime = message.getTime();
				long spaceTime = thisTime - lastTime;
				if (spaceTime == 0) {
					setShowTime(message, true);
					// A message with exactly the same time as the reference is stamped and also
					// written straight into the field, whatever the caller's fetch mode.
					this.lastShowTimeItem = message;
					return true;
				}

				// 间隔超过5分钟，显示时间
				if (spaceTime >= 5 * 60 * 1000) {
					setShowTime(message, true);
					return true;
				} else {
					setShowTime(message, false);
				}
			}
		}

		return false;
	}

	/**
	 * Adding or removing by uuid makes repeated calls for the same message idempotent.
	 */
	private void setShowTime(IMMessage message, boolean show) {
		if (show) {
			timedItems.add(message.getUuid());
		} else {
			timedItems.remove(message.getUuid());
		}
	}

	/**
	 * Chat-room messages and notification messages never get a timestamp and are removed from the
	 * set.
	 */
	private boolean hideTimeAlways(IMMessage message) {
		if (message.getSessionType() == SessionTypeEnum.ChatRoom) {
			// 聊天室消息不显示时间
			return true;
		}
		switch (message.getMsgType()) {
		case notification:
			return true;
		default:
			return false;
		}
	}
}
