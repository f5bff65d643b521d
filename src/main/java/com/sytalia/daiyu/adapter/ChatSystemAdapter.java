/*
 * A ListView adapter that renders a list of IMMessage objects as chat rows: incoming messages go
 * on the left and all others on the right, each shown as an image thumbnail, an audio bubble with
 * its duration, or text whose bracketed tokens become emoji drawables. getView binds one row
 * through the shared viewHolder field. Then animation and showImgBig attach click listeners that
 * reopen the message at that position, to play its audio through Player or to show its thumbnail
 * in a ShowPhotoView. Separately, updateShowTimeItem walks a batch of messages and records in
 * timedItems the UUIDs of those that should show a timestamp, carrying the anchor in
 * lastShowTimeItem between batches. playRecordFile is a separate MediaPlayer path that starts
 * animationDrawable, so an audio click must have set that field first.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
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
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.dialog.ShowPhotoView;
import com.sytalia.daiyu.message.activity.ChatSystemActivity;
import com.sytalia.daiyu.play.Player;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatSystemAdapter extends BaseAdapter {
    //开关 判断用户发的消息
    boolean boolRight = true;
    boolean boolLeft = true;
    private Context context;
    private List<IMMessage> listData; // 传进来的数据
    private LayoutInflater layoutInflater; // 导入布局
    /**
     * Reassigned on every getView call, so it always points at the holder of the row bound most
     * recently; the shared OnPlayListener resets the audio icons through this field.
     */
    private ViewHolder viewHolder = null;
    /**
     * Created by playRecordFile and replaced with a new player for each play request it accepts.
     */
    MediaPlayer mediaPlayer; //播放音频
    /**
     * Set by the audio click handlers to the frame animation just placed in the tapped icon;
     * playRecordFile starts it and its completion callback stops it.
     */
    AnimationDrawable animationDrawable; // 语音动画
    private String html;

    /**
     * UUIDs of messages that should display a time label; setShowTime both adds and removes, so a
     * message evaluated again can lose its mark.
     */
    private Set<String> timedItems = new HashSet<>(); // 时间
    /**
     * The anchor carried between updateShowTimeItem calls: the last message that showed a time,
     * used as the starting anchor when fromStart is false.
     */
    private IMMessage lastShowTimeItem;

    /**
     * Stores the caller's list reference; getCount, getItem and getView read it directly, so it
     * must not be null.
     */
    public ChatSystemAdapter(Context context, List<IMMessage> listData) {
        this.context = context;
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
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
        return position;
    }


    /**
     * Walks items in order and asks setShowTimeFlag whether each should show a time against the
     * current anchor; every message that shows one becomes the new anchor. With fromStart true
     * there is no anchor, so the first eligible message always gets a time; with false it
     * continues from lastShowTimeItem. The final anchor is written back only when update is true.
     */
    public void updateShowTimeItem(List<IMMessage> items, boolean fromStart, boolean update) {
        IMMessage anchor = fromStart ? null : lastShowTimeItem;
        for (IMMessage message : items) {
            if (setShowTimeFlag(message, anchor)) {
                anchor = message;
            }
        }

        if (update) {
            lastShowTimeItem = anchor;
        }
    }

    // 与上一条显示时间的消息(anchor)相差5分钟以上时显示时间，返回是否显示
    private boolean setShowTimeFlag(IMMessage message, IMMessage anchor) {
        // Chat-room and notification messages never get a time and never become the anchor.
        if (hideTimeAlways(message)) {
            setShowTime(message, false);
            return false;
        }
        // With no anchor yet, the first eligible message shows its time.
        if (anchor == null) {
            setShowTime(message, true);
            return true;
        }

        long duration = message.getTime() - anchor.getTime();
        // A zero difference means the same timestamp and counts as showing; this branch also
        // writes lastShowTimeItem directly, even when the caller passed update false.
        if (duration == 0L) {
            // 同条消息
            setShowTime(message, true);
            lastShowTimeItem = message;
            return true;
        }
        // 300000 ms is five minutes. With the anchor at 10:00:00, a message at 10:04:59 (299000
        // ms) is hidden, while one at 10:05:00 shows its time and becomes the next anchor; an
        // older message gives a negative duration and is hidden.
        if (duration >= 300000L) {
            setShowTime(message, true);
            return true;
        }
        // 时间相差5分钟内的消息
        setShowTime(message, false);
        return false;
    }

    private void setShowTime(IMMessage message, boolean show) {
        if (show) {
            timedItems.add(message.getUuid());
        } else {
            timedItems.remove(message.getUuid());
        }
    }

    /**
     * True for any chat-room session and for notification messages; every other type is decided by
     * timing alone.
     */
    private boolean hideTimeAlways(IMMessage item) {
        if (item.getSessionType() == SessionTypeEnum.ChatRoom) {
            return true;
        }
        switch (item.getMsgType()) {
            case notification:
                return true;
            default:
                break;
        }

        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are inflated and looked up only for a fresh row; recycled rows reuse the holder
        // kept in the tag, which is why every branch below resets the visibility of the views it
        // does not use.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.chat_adapter_system_item, null);

            viewHolder.tv_left = (TextView) convertView.findViewById(R.id.tv_left);
            viewHolder.tv_right = (TextView) convertView.findViewById(R.id.tv_right);
            viewHolder.iv_message_left = (ImageView) convertView.findViewById(R.id.iv_message_left);
            viewHolder.iv_message_right = (ImageView) convertView.findViewById(R.id.iv_message_right);
            viewHolder.rl_left_audio = (RelativeLayout) convertView.findViewById(R.id.rl_left_audio);
            viewHolder.rl_right_audio = (RelativeLayout) convertView.findViewById(R.id.rl_right_audio);
            viewHolder.iv_left_audio = (ImageView) convertView.findViewById(R.id.iv_left_audio);
            viewHolder.iv_right_audio = (ImageView) convertView.findViewById(R.id.iv_right_audio);
            viewHolder.iv_left = (ImageView) convertView.findViewById(R.id.iv_left);
            viewHolder.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
            viewHolder.rl_left = (RelativeLayout) convertView.findViewById(R.id.rl_left);
            viewHolder.rl_right = (RelativeLayout) convertView.findViewById(R.id.rl_right);
            viewHolder.tv_chat_time = (TextView) convertView.findViewById(R.id.tv_chat_time);
            viewHolder.tv_left_audio_ = (TextView) convertView.findViewById(R.id.tv_left_audio_);
            viewHolder.tv_right_audio_ = (TextView) convertView.findViewById(R.id.tv_right_audio_);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String msg = listData.get(position).getContent();

        // A direction whose string form is In marks an incoming message, drawn on the left; every
        // other direction goes to the right.
        if (listData.get(position).getDirect().toString().equals("In")) {
            viewHolder.rl_left.setVisibility(View.VISIBLE);
            viewHolder.rl_right.setVisibility(View.GONE);

            Log.i("vasavsvasvasad",ChatSystemActivity.headImg +"");

            // The peer avatar is the static ChatSystemActivity.headImg appended to
            // MyApplication.imgHead2 and loaded by Glide; a null or empty headImg selects the
            // bundled default as background instead.
            if (ChatSystemActivity.headImg==null||ChatSystemActivity.headImg.equals("")){
                viewHolder.iv_message_left.setBackgroundResource(R.drawable.nvtouxiang);
            }else {
                Glide.with(context).load(MyApplication.imgHead2+ChatSystemActivity.headImg).into(viewHolder.iv_message_left);
            }

            if (listData.get(position).getMsgType() == MsgTypeEnum.image) {
                viewHolder.iv_left.setVisibility(View.VISIBLE);
                viewHolder.tv_left.setVisibility(View.GONE);
                viewHolder.rl_left_audio.setVisibility(View.GONE);

                final BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving the
                // thumbnail's memory; decodeFile returns null for a missing or undecodable path,
                // leaving the ImageView empty.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap myBitmap_left1 = BitmapFactory.decodeFile(((ImageAttachment) listData.get(position).getAttachment()).getThumbPath(), options);
                viewHolder.iv_left.setImageBitmap(myBitmap_left1);
            } else if (listData.get(position).getMsgType() == MsgTypeEnum.audio){
                viewHolder.rl_left_audio.setVisibility(View.VISIBLE);
                // The bubble shows a static animation frame until tapped, and the attachment
                // duration is formatted by Tools.miao.
                viewHolder.iv_left_audio.setBackgroundResource(R.drawable.nim_audio_animation_list_left_3);

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                long duration=((AudioAttachment)listData.get(position).getAttachment()).getDuration(); // 获取时长
                viewHolder.tv_left_audio_.setText(Tools.miao(duration)+" ″");
                viewHolder.iv_left.setVisibility(View.GONE);
                viewHolder.tv_left.setVisibility(View.GONE);
            }else {
                viewHolder.iv_left.setVisibility(View.GONE);
                viewHolder.tv_left.setVisibility(View.VISIBLE);
                viewHolder.rl_left_audio.setVisibility(View.GONE);

                if(msg!=null&&!msg.equals("")) {
                    // Each [ becomes <img src='[ and each ] becomes ]'/>, so hi[smile] turns into
                    // hi<img src='[smile]'/> and Html.fromHtml passes [smile], brackets included,
                    // to the ImageGetter as source.
                    html = msg.replace("[", "<img src='[").replace("]", "]'/>");
                    Spanned sp = Html.fromHtml(html, new Html.ImageGetter() {
                        public Drawable getDrawable(String source) {
                            // 获取表情列表
                            List<Map<String, Object>> emojis = Tools.getEmojiList(context);
                            for (int i = 0; i < emojis.size(); i++) {
                                String ertitle = emojis.get(i).get("ertitle").toString();
                                if (source.equals(ertitle)) {      // 进行资源遍历
                                    Drawable d = context.getResources().getDrawable(Tools.getResourceId(emojis.get(i).get("erimage").toString()));
                                    if (source.equals(source)) {
                                        // Bounds are a quarter of the intrinsic size, so a 96×96
                                        // drawable is drawn at 24×24.
                                        d.setBounds(0, 0, d.getIntrinsicWidth() / 4, d.getIntrinsicHeight() / 4);  // 缩小为原图的四分之一
                                    }
                                    return d;
                                }
                            }
                            return null;
                        }
                    }, null);

                    viewHolder.tv_left.setText(sp);
                }
            }

        } else {
            viewHolder.rl_right.setVisibility(View.VISIBLE);
            viewHolder.rl_left.setVisibility(View.GONE);

            // The user's own avatar is read from headImg.png under MyApplication.SDCARD_IMAGE_URL
            // on each bind; decodeFile gives null when the file is absent, which selects the
            // bundled fallback.
            final Bitmap myBitmap_right = BitmapFactory.decodeFile(MyApplication.SDCARD_IMAGE_URL + "/headImg.png");
            if (myBitmap_right != null) {
                viewHolder.iv_message_right.setImageBitmap(myBitmap_right);
            } else {
                viewHolder.iv_message_right.setBackgroundResource(R.drawable.touxiang);
            }

            if (listData.get(position).getMsgType() == MsgTypeEnum.image) {
                viewHolder.iv_right.setVisibility(View.VISIBLE);
                viewHolder.tv_right.setVisibility(View.GONE);
                viewHolder.rl_right_audio.setVisibility(View.GONE);

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap myBitmap_RIGHT = BitmapFactory.decodeFile(((ImageAttachment) listData.get(position).getAttachment()).getThumbPath());
                viewHolder.iv_right.setImageBitmap(myBitmap_RIGHT);
            } else if (listData.get(position).getMsgType() == MsgTypeEnum.audio){
                viewHolder.rl_right_audio.setVisibility(View.VISIBLE);
                viewHolder.iv_right_audio.setBackgroundResource(R.drawable.nim_audio_animation_list_right_3);

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                long duration=((AudioAttachment)listData.get(position).getAttachment()).getDuration(); // 获取时长
                viewHolder.tv_right_audio_.setText(Tools.miao(duration)+" ″");

                viewHolder.iv_right.setVisibility(View.GONE);
                viewHolder.tv_right.setVisibility(View.GONE);
            }else {
                viewHolder.iv_right.setVisibility(View.GONE);
                viewHolder.tv_right.setVisibility(View.VISIBLE);
                // Here a null msg is replaced by an empty string, so the right text view is always
                // given fresh text, with the same bracket-to-img conversion and quarter-size emoji
                // lookup as the left side.
                viewHolder.rl_right_audio.setVisibility(View.GONE);

                // 获取表情列表
                Spanned sp = Html.fromHtml((msg == null ? "" : msg).replace("[", "<img src='[").replace("]",
                        "]'/>"), new Html.ImageGetter() {
                    public Drawable getDrawable(String source) {
                        List<Map<String, Object>> emojis = Tools.getEmojiList(context);
                        for (int i = 0; i < emojis.size(); i++) {
                            String ertitle = emojis.get(i).get("ertitle").toString();
                            if (source.equals(ertitle)) {      // 进行资源遍历
                                Drawable d = context.getResources()
                                        .getDrawable(
                                                Tools.getResourceId(emojis
                                                        .get(i).get("erimage")
                                                        .toString()));
                                if (source.equals(source)) {
                                    d.setBounds(0, 0,
                                            d.getIntrinsicWidth() / 4,
                                            d.getIntrinsicHeight() / 4); // 缩小为原图的四分之一
                                }

                                return d;
                            }
                        }
                        return null;
                    }
                }, null);

                viewHolder.tv_right.setText(sp);
            }
        }

        // Listeners are attached again on every bind so that they capture this row's position
        // rather than the one a recycled view showed before.
        animation(viewHolder,position);
        showImgBig(viewHolder,position);

        return convertView;
    }

    /**
     * 显示大图
     */
    private void showImgBig(ViewHolder holder, final int position) {
        // Clicking either image decodes the attachment's thumbnail again at the default config and
        // opens it in a ShowPhotoView; the cast holds because the image views are visible only for
        // image messages, and GONE views receive no clicks.
        holder.iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap logoBm = BitmapFactory.decodeFile(((ImageAttachment) listData.get(position).getAttachment()).getThumbPath());

                new ShowPhotoView(context,logoBm).show();
            }
        });
        holder.iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap logoBm = BitmapFactory.decodeFile(((ImageAttachment) listData.get(position).getAttachment()).getThumbPath());

                new ShowPhotoView(context,logoBm).show();
            }
        });

    }


    /**
     * A tap clears the icon's static background, sets the animated list as its image and keeps
     * that drawable in animationDrawable. It then derives the audio path from the attachment's
     * thumbnail save path and hands it to Player.open with the shared listener. For example, a
     * path ending in thumb/abc becomes audio/abc; replace swaps every occurrence of thumb in the
     * path.
     */
    private void animation(final ViewHolder viewHolder, final int position) {
        viewHolder.iv_left_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.iv_left_audio.setBackgroundResource(0);
                viewHolder.iv_left_audio.setImageResource(R.drawable.nim_audio_animation_list_left); // 输入动画
                animationDrawable = (AnimationDrawable) viewHolder.iv_left_audio.getDrawable();

                String thumbPathForSave = ((AudioAttachment)listData.get(position).getAttachment()).getThumbPathForSave();
                String audioPath=thumbPathForSave.replace("thumb","audio");

                Player.open(context,audioPath,listener);
            }
        });

        viewHolder.iv_right_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.iv_right_audio.setBackgroundResource(0);
                viewHolder.iv_right_audio.setImageResource(R.drawable.nim_audio_animation_list_right); // 输入动画
                animationDrawable = (AnimationDrawable) viewHolder.iv_right_audio.getDrawable();

                String thumbPathForSave = ((AudioAttachment)listData.get(position).getAttachment()).getThumbPathForSave();
                String audioPath=thumbPathForSave.replace("thumb","audio");

                Player.open(context,audioPath,listener);
            }
        });
    }

    protected AudioPlayer currentAudioPlayer; // 音频操作
    /**
     * One listener shared by every row. It only shows toasts, and on completion it sets the static
     * frame as the image on both audio icons of the holder in viewHolder, which is whichever row
     * getView bound last.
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
            ToastMessage.show(context, "播放出错" + error);
        }

        @Override
        public void onPlaying(long currPosition) {

        }
    };


    /**
     * Caches a row's view references so that recycled rows skip findViewById; each row has a left
     * and a right copy of the avatar, text, image and audio views.
     */
    public final class ViewHolder {
        public ImageView iv_message_left; // 头像
        public ImageView iv_message_right;
        public ImageView iv_left_audio; //音频 图片
        public ImageView iv_right_audio;
        public TextView tv_left_audio_; // 左边音频
        public TextView tv_right_audio_;
        public TextView tv_left; // 文字
        public TextView tv_right;
        public ImageView iv_left; // 图片
        public ImageView iv_right;
        public RelativeLayout rl_left_audio; // 父类布局
        public RelativeLayout rl_right_audio;
        public RelativeLayout rl_left;
        public RelativeLayout rl_right;
        public TextView tv_chat_time; // 时间
    }

    /**
     * i selects the side: 1 updates the left audio icon and any other value the right. A missing
     * file resets that side's icon and shows a toast. If a player exists and is still playing, the
     * request is refused with a toast; otherwise a new player is created, animationDrawable is
     * started and, on completion, the animation stops, the icon returns to its static frame and
     * the duration in milliseconds is shown.
     */
    public void playRecordFile(final int i, File file, final ViewHolder viewHolder) {
        if (!file.exists() || file == null) {
            if (i == 1) {
                viewHolder.iv_left_audio.setBackgroundResource(R.drawable.nim_audio_animation_list_left_3);
            } else {
                viewHolder.iv_right_audio.setBackgroundResource(R.drawable.nim_audio_animation_list_right_3);
            }

            // A duration argument of 0 equals Toast.LENGTH_SHORT.
            Toast.makeText(context, "无法播放 "+i, 0).show();
            return;
        }

        if (mediaPlayer == null) {
            Uri playUri = Uri.fromFile(file); // 获取文件的位置
            // MediaPlayer.create returns an already prepared player, so start can follow without a
            // prepare call.
            mediaPlayer = MediaPlayer.create(context, playUri); // 播放
        } else {

            // Only a player that is still playing blocks a new request; a finished one is simply
            // replaced by a new instance.
            if (mediaPlayer.isPlaying()) {
                viewHolder.iv_right_audio.setBackgroundResource(R.drawable.nim_audio_animation_list_right_3);
                Toast.makeText(context, "正在播放中"+i, 0).show();
                return;
            }

            Uri playUri = Uri.fromFile(file);
            mediaPlayer = MediaPlayer.create(context, playUri);
        }

        animationDrawable.start();// 开始播放
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                animationDrawable.stop();// 停止播放

                mp.getDuration();

                if (i == 1) {
                    viewHolder.iv_left_audio.setBackgroundResource(R.drawable.nim_audio_animation_list_left_3);
                    Toast.makeText(context, "完成" + mp.getDuration(), 0).show();
                } else {
                    viewHolder.iv_right_audio.setBackgroundResource(R.drawable.nim_audio_animation_list_right_3);
                    Toast.makeText(context, "完成" + mp.getDuration(), 0).show();
                }
            }
        });
    
    }

}
