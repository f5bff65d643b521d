/*
 * Builds a SpannableString in which each bracketed name known to EmotionUtils is covered by an
 * ImageSpan of its drawable, scaled to the TextView's text size. The characters themselves are
 * kept, so the result still contains the names and only their display changes. Unknown names stay
 * as plain text.
 */
package com.sytalia.daiyu.emoji.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanStringUtils {
    /**
     * 从本地读取表情内容组装
     * @param emotion_map_type 表情类型
     * @param context 上下文
     * @param textView textview
     * @param content 解析前的内容，可能包含表情对应的文本，如[大笑]
     */
    public static SpannableString getEmotionContent(int emotion_map_type, Context context, TextView textView, String content) {
        SpannableString spannableString = new SpannableString(content);
        Resources res = context.getResources();
        String regexEmotion = "\\[([\u4e00-\u9fa5\\w])+\\]";
        Pattern patternEmotion = Pattern.compile(regexEmotion);
        Matcher matcherEmotion = patternEmotion.matcher(spannableString);
        while (matcherEmotion.find()) {
            // 获取匹配到的具体字符
            String key = matcherEmotion.group();
            // 匹配字符串的开始位置
            int start = matcherEmotion.start();
            // 利用表情名字获取到对应的图片
            Integer imgRes = EmotionUtils.getImgByName(emotion_map_type, key);
            // A miss (-1) leaves this match unspanned, and find() then carries on after it.
            if (imgRes != -1) {
                // 压缩表情图片
                int size = (int) textView.getTextSize() * 13 / 10;
                Bitmap bitmap = BitmapFactory.decodeResource(res, imgRes);
                Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);

                ImageSpan imageSpan = new ImageSpan(context, scaleBitmap);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is typed at
                // either edge of the name.
                spannableString.setSpan(imageSpan, start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }
}
