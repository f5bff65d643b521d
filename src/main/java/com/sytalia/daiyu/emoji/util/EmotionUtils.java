/*
 * Maps bracketed emotion names such as "[大笑]" or "[OK]" to drawable resource ids for the one
 * emotion type the code handles, 0X01. A static initializer fills the shared classic map once,
 * when the class loads. getImgByName looks up a single name and turns a miss into -1. getEmojiMap
 * hands back the whole map for a type, or a shared empty map for any other type. SpanStringUtils
 * calls getImgByName on each matched name, so a name renders as a picture only if it is a key
 * here.
 */
package com.sytalia.daiyu.emoji.util;

import android.support.v4.util.ArrayMap;

import com.sytalia.daiyu.R;

/**
 * Holds only static members. Both maps are public, non-final and mutable, and getEmojiMap hands
 * out the shared instances themselves. Anything a caller puts into the returned map therefore
 * changes what getImgByName finds for every later caller.
 */
public class EmotionUtils {

    /**
     *	经典表情
     */
    public static final int EMOTION_CLASSIC_TYPE = 0X01;

    /**
     * 空表情map，非经典表情类型时返回
     */
    public static ArrayMap<String, Integer> EMPTY_MAP = new ArrayMap<>();

    /**
     * 经典表情的表情和图片对应
     */
    public static ArrayMap<String, Integer> EMOTION_CLASSIC_MAP = new ArrayMap<>();
    static {
        // Each put ties the exact bracketed text, brackets included, to one drawable. Lookups are
        // exact string matches, so "[大笑]" hits but "大笑" and "[大笑 ]" do not. ArrayMap orders
        // entries by key hash rather than by insertion, so iterating the map does not follow the
        // emoji_00, emoji_01 order of these calls.
        EMOTION_CLASSIC_MAP.put("[大笑]", R.drawable.emoji_00);
        EMOTION_CLASSIC_MAP.put("[可爱]", R.drawable.emoji_01);
        EMOTION_CLASSIC_MAP.put("[色]", R.drawable.emoji_02);
        EMOTION_CLASSIC_MAP.put("[嘘]", R.drawable.emoji_03);
        EMOTION_CLASSIC_MAP.put("[亲]", R.drawable.emoji_04);
        EMOTION_CLASSIC_MAP.put("[呆]", R.drawable.emoji_05);
        EMOTION_CLASSIC_MAP.put("[口水]", R.drawable.emoji_06);
        EMOTION_CLASSIC_MAP.put("[呲牙]", R.drawable.emoji_07);
        EMOTION_CLASSIC_MAP.put("[鬼脸]", R.drawable.emoji_08);
        EMOTION_CLASSIC_MAP.put("[害羞]", R.drawable.emoji_09);
        EMOTION_CLASSIC_MAP.put("[偷笑]", R.drawable.emoji_10);
        EMOTION_CLASSIC_MAP.put("[调皮]", R.drawable.emoji_11);
        EMOTION_CLASSIC_MAP.put("[可怜]", R.drawable.emoji_12);
        EMOTION_CLASSIC_MAP.put("[敲]", R.drawable.emoji_13);
        EMOTION_CLASSIC_MAP.put("[惊讶]", R.drawable.emoji_14);
        EMOTION_CLASSIC_MAP.put("[流感]", R.drawable.emoji_15);
        EMOTION_CLASSIC_MAP.put("[委屈]", R.drawable.emoji_16);
        EMOTION_CLASSIC_MAP.put("[流泪]", R.drawable.emoji_17);
        EMOTION_CLASSIC_MAP.put("[嚎哭]", R.drawable.emoji_18);
        EMOTION_CLASSIC_MAP.put("[惊恐]", R.drawable.emoji_19);
        EMOTION_CLASSIC_MAP.put("[怒]", R.drawable.emoji_20);
        EMOTION_CLASSIC_MAP.put("[酷]", R.drawable.emoji_21);
        EMOTION_CLASSIC_MAP.put("[不说]", R.drawable.emoji_22);
        EMOTION_CLASSIC_MAP.put("[鄙视]", R.drawable.emoji_23);
        EMOTION_CLASSIC_MAP.put("[阿弥陀佛]", R.drawable.emoji_24);
        EMOTION_CLASSIC_MAP.put("[奸笑]", R.drawable.emoji_25);
        EMOTION_CLASSIC_MAP.put("[睡着]", R.drawable.emoji_26);
        EMOTION_CLASSIC_MAP.put("[口罩]", R.drawable.emoji_27);
        EMOTION_CLASSIC_MAP.put("[努力]", R.drawable.emoji_28);
        EMOTION_CLASSIC_MAP.put("[抠鼻孔]", R.drawable.emoji_29);
        EMOTION_CLASSIC_MAP.put("[疑问]", R.drawable.emoji_30);
        EMOTION_CLASSIC_MAP.put("[怒骂]", R.drawable.emoji_31);
        EMOTION_CLASSIC_MAP.put("[晕]", R.drawable.emoji_32);
        EMOTION_CLASSIC_MAP.put("[呕吐]", R.drawable.emoji_33);
        EMOTION_CLASSIC_MAP.put("[强]", R.drawable.emoji_34);
        EMOTION_CLASSIC_MAP.put("[弱]", R.drawable.emoji_35);
        EMOTION_CLASSIC_MAP.put("[OK]", R.drawable.emoji_36);
        EMOTION_CLASSIC_MAP.put("[拳头]", R.drawable.emoji_37);
        EMOTION_CLASSIC_MAP.put("[胜利]", R.drawable.emoji_38);
        EMOTION_CLASSIC_MAP.put("[鼓掌]", R.drawable.emoji_39);
        EMOTION_CLASSIC_MAP.put("[发怒]", R.drawable.emoji_40);
        EMOTION_CLASSIC_MAP.put("[骷髅]", R.drawable.emoji_41);
        EMOTION_CLASSIC_MAP.put("[便便]", R.drawable.emoji_42);
        EMOTION_CLASSIC_MAP.put("[火]", R.drawable.emoji_43);
        EMOTION_CLASSIC_MAP.put("[溜]", R.drawable.emoji_44);
        EMOTION_CLASSIC_MAP.put("[爱心]", R.drawable.emoji_45);
        EMOTION_CLASSIC_MAP.put("[心碎]", R.drawable.emoji_46);
        EMOTION_CLASSIC_MAP.put("[钟情]", R.drawable.emoji_47);
        EMOTION_CLASSIC_MAP.put("[唇]", R.drawable.emoji_48);
        EMOTION_CLASSIC_MAP.put("[戒指]", R.drawable.emoji_49);
        EMOTION_CLASSIC_MAP.put("[钻石]", R.drawable.emoji_50);
        EMOTION_CLASSIC_MAP.put("[太阳]", R.drawable.emoji_51);
        EMOTION_CLASSIC_MAP.put("[有时晴]", R.drawable.emoji_52);
        EMOTION_CLASSIC_MAP.put("[多云]", R.drawable.emoji_53);
        EMOTION_CLASSIC_MAP.put("[雷]", R.drawable.emoji_54);
        EMOTION_CLASSIC_MAP.put("[雨]", R.drawable.emoji_55);
        EMOTION_CLASSIC_MAP.put("[雪花]", R.drawable.emoji_56);
        EMOTION_CLASSIC_MAP.put("[爱人]", R.drawable.emoji_57);
        EMOTION_CLASSIC_MAP.put("[帽子]", R.drawable.emoji_58);
        EMOTION_CLASSIC_MAP.put("[皇冠]", R.drawable.emoji_59);
        EMOTION_CLASSIC_MAP.put("[篮球]", R.drawable.emoji_60);
        EMOTION_CLASSIC_MAP.put("[足球]", R.drawable.emoji_61);
        EMOTION_CLASSIC_MAP.put("[垒球]", R.drawable.emoji_62);
        EMOTION_CLASSIC_MAP.put("[网球]", R.drawable.emoji_63);
        EMOTION_CLASSIC_MAP.put("[台球]", R.drawable.emoji_64);
        EMOTION_CLASSIC_MAP.put("[咖啡]", R.drawable.emoji_65);
        EMOTION_CLASSIC_MAP.put("[啤酒]", R.drawable.emoji_66);
        EMOTION_CLASSIC_MAP.put("[干杯]", R.drawable.emoji_67);
        EMOTION_CLASSIC_MAP.put("[柠檬汁]", R.drawable.emoji_68);
        EMOTION_CLASSIC_MAP.put("[餐具]", R.drawable.emoji_69);
        EMOTION_CLASSIC_MAP.put("[汉堡]", R.drawable.emoji_70);
        EMOTION_CLASSIC_MAP.put("[鸡腿]", R.drawable.emoji_71);
        EMOTION_CLASSIC_MAP.put("[面条]", R.drawable.emoji_72);
        EMOTION_CLASSIC_MAP.put("[冰淇淋]", R.drawable.emoji_73);
        EMOTION_CLASSIC_MAP.put("[沙冰]", R.drawable.emoji_74);
        EMOTION_CLASSIC_MAP.put("[生日蛋糕]", R.drawable.emoji_75);
        EMOTION_CLASSIC_MAP.put("[蛋糕]", R.drawable.emoji_76);
        EMOTION_CLASSIC_MAP.put("[糖果]", R.drawable.emoji_77);
        EMOTION_CLASSIC_MAP.put("[葡萄]", R.drawable.emoji_78);
        EMOTION_CLASSIC_MAP.put("[西瓜]", R.drawable.emoji_79);
        EMOTION_CLASSIC_MAP.put("[光碟]", R.drawable.emoji_80);
        EMOTION_CLASSIC_MAP.put("[手机]", R.drawable.emoji_81);
        EMOTION_CLASSIC_MAP.put("[电话]", R.drawable.emoji_82);
        EMOTION_CLASSIC_MAP.put("[电视]", R.drawable.emoji_83);
        EMOTION_CLASSIC_MAP.put("[声音开启]", R.drawable.emoji_84);
        EMOTION_CLASSIC_MAP.put("[声音关闭]", R.drawable.emoji_85);
        EMOTION_CLASSIC_MAP.put("[铃铛]", R.drawable.emoji_86);
        EMOTION_CLASSIC_MAP.put("[锁头]", R.drawable.emoji_87);
        EMOTION_CLASSIC_MAP.put("[放大镜]", R.drawable.emoji_88);
        EMOTION_CLASSIC_MAP.put("[灯泡]", R.drawable.emoji_89);
        EMOTION_CLASSIC_MAP.put("[锤头]", R.drawable.emoji_90);
        EMOTION_CLASSIC_MAP.put("[烟]", R.drawable.emoji_91);
        EMOTION_CLASSIC_MAP.put("[炸弹]", R.drawable.emoji_92);
        EMOTION_CLASSIC_MAP.put("[枪]", R.drawable.emoji_93);
        EMOTION_CLASSIC_MAP.put("[刀]", R.drawable.emoji_94);
        EMOTION_CLASSIC_MAP.put("[药]", R.drawable.emoji_95);
        EMOTION_CLASSIC_MAP.put("[打针]", R.drawable.emoji_96);
        EMOTION_CLASSIC_MAP.put("[钱袋]", R.drawable.emoji_97);
        EMOTION_CLASSIC_MAP.put("[钞票]", R.drawable.emoji_98);
        EMOTION_CLASSIC_MAP.put("[银行卡]", R.drawable.emoji_99);
        EMOTION_CLASSIC_MAP.put("[手柄]", R.drawable.emoji_100);
        EMOTION_CLASSIC_MAP.put("[麻将]", R.drawable.emoji_101);
        EMOTION_CLASSIC_MAP.put("[调色板]", R.drawable.emoji_102);
        EMOTION_CLASSIC_MAP.put("[电影]", R.drawable.emoji_103);
        EMOTION_CLASSIC_MAP.put("[麦克风]", R.drawable.emoji_104);
        EMOTION_CLASSIC_MAP.put("[耳机]", R.drawable.emoji_105);
        EMOTION_CLASSIC_MAP.put("[音乐]", R.drawable.emoji_106);
        EMOTION_CLASSIC_MAP.put("[吉他]", R.drawable.emoji_107);
        EMOTION_CLASSIC_MAP.put("[火箭]", R.drawable.emoji_108);
        EMOTION_CLASSIC_MAP.put("[飞机]", R.drawable.emoji_109);
        EMOTION_CLASSIC_MAP.put("[火车]", R.drawable.emoji_110);
        EMOTION_CLASSIC_MAP.put("[公交]", R.drawable.emoji_111);
        EMOTION_CLASSIC_MAP.put("[轿车]", R.drawable.emoji_112);
        EMOTION_CLASSIC_MAP.put("[出租车]", R.drawable.emoji_113);
        EMOTION_CLASSIC_MAP.put("[警车]", R.drawable.emoji_114);
        EMOTION_CLASSIC_MAP.put("[自行车]", R.drawable.emoji_115);

        // Drawable suffixes jump here from emoji_115 to emoji_145 and then to emoji_160. The map
        // ends up with 125 entries, so its size does not match the highest suffix.
        EMOTION_CLASSIC_MAP.put("[汗]", R.drawable.emoji_145);
        EMOTION_CLASSIC_MAP.put("[拜一拜]", R.drawable.emoji_160);
        EMOTION_CLASSIC_MAP.put("[惊喜]", R.drawable.emoji_161);
        EMOTION_CLASSIC_MAP.put("[流汗]", R.drawable.emoji_162);
        EMOTION_CLASSIC_MAP.put("[卖萌]", R.drawable.emoji_163);
        EMOTION_CLASSIC_MAP.put("[默契眨眼]", R.drawable.emoji_164);
        EMOTION_CLASSIC_MAP.put("[烧香拜佛]", R.drawable.emoji_165);
        EMOTION_CLASSIC_MAP.put("[晚安]", R.drawable.emoji_166);
        EMOTION_CLASSIC_MAP.put("[握手]", R.drawable.emoji_167);
    }

    /**
     * 根据emotion_map_type和文本内容获取表情对应的图片资源id
     * @param emotion_map_type 表情类型
     * @param content 文本内容主要是[大笑]、[呲牙]
     * @return 图片资源id，找不到时返回-1
     */
    public static int getImgByName(int emotion_map_type, String content) {
        // Starts as null so that two cases reach the same -1 result below: an unknown type, which
        // matches no case, and an unknown name, for which get returns null.
        Integer integer = null;
        switch (emotion_map_type) {
        case EMOTION_CLASSIC_TYPE:
            // Example: type 0X01 with "[OK]" gives the id of R.drawable.emoji_36, while "[OK"
            // finds no key and gives null. A null content also gives null, because ArrayMap
            // accepts a null key and none was put.
            integer = EmotionUtils.EMOTION_CLASSIC_MAP.get(content);
            break;
        }
        // Unboxes a hit to its int id and reports a miss as -1. SpanStringUtils checks for -1 to
        // leave an unknown name as plain text.
        return integer == null ? -1 : integer;
    }

    /**
     * Returns the shared map itself rather than a copy, so the caller sees the same 125 entries
     * that getImgByName searches. Any type other than 0X01, for example 2, gets the shared
     * EMPTY_MAP and never null, so callers can iterate the result without a null check.
     */
    public static ArrayMap<String, Integer> getEmojiMap(int emotion_map_type) {
        ArrayMap<String, Integer> map = EMPTY_MAP;
        switch (emotion_map_type) {
        case EMOTION_CLASSIC_TYPE:
            map = EMOTION_CLASSIC_MAP;
            break;
        }
        return map;
    }
}
