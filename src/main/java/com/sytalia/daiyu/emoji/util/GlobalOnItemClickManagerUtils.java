/*
 * Turns taps on an emotion grid into edits of one EditText. getInstance returns a single shared
 * instance, attachToEditText picks the target field, and getOnItemClickListener builds a listener
 * for one emotion type. The grid's last cell sends a delete key press. Any other cell inserts its
 * name at the cursor, and the whole text is then re-rendered through SpanStringUtils so that names
 * show as images. attachToEditText must be called before the first tap, because the listener reads
 * mEditText when it fires.
 */
package com.sytalia.daiyu.emoji.util;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;

import com.sytalia.daiyu.emoji.adapter.EmotionGridViewAdapter;

public class GlobalOnItemClickManagerUtils {
    private EditText mEditText;
    private static Context mContext;
    private static GlobalOnItemClickManagerUtils instance;

    public static GlobalOnItemClickManagerUtils getInstance(Context context) {
        // Assigned on every call, even when the instance already exists, so listeners use the
        // context from the most recent getInstance call.
        mContext = context;
        if (instance == null) {
            synchronized (GlobalOnItemClickManagerUtils.class) {
                if (instance == null) {
                    instance = new GlobalOnItemClickManagerUtils();
                }
            }
        }
        return instance;
    }

    public void attachToEditText(EditText editText) {
        this.mEditText = editText;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener(final int emotion_map_type) {
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                // Taps coming from any other adapter type are ignored.
                if (adapter instanceof EmotionGridViewAdapter) {
                    EmotionGridViewAdapter ega = (EmotionGridViewAdapter) adapter;
                    // 最后一项是删除按钮
                    if (position == ega.getCount() - 1) {
                        // Leaves the deletion to the EditText's own key handling by sending it a
                        // delete key-down event.
                        mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        return;
                    }

                    String emotionName = ega.getItem(position);
                    int curPosition = mEditText.getSelectionStart();
                    StringBuilder sb = new StringBuilder(mEditText.getText().toString());
                    sb.insert(curPosition, emotionName);

                    // Example: text "hi" with the cursor at 1 and the name "[酷]" becomes "h[酷]i".
                    // setText replaces the whole content, so the next line puts the cursor back
                    // explicitly at 1 + 3 = 4, just after the inserted name.
                    mEditText.setText(SpanStringUtils.getEmotionContent(emotion_map_type,
                            mContext, mEditText, sb.toString()));

                    mEditText.setSelection(curPosition + emotionName.length());
                }
            }
        };
        return onItemClickListener;
    }
}
