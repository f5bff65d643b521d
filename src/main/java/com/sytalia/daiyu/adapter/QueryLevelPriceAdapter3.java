/*
 * Adds nothing to QueryLevelPriceAdapter: each row shows LevelName in the single-line pick list.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 普通订单选择段位的列表，每行只显示段位名称 LevelName（时长和价格在下一个弹窗里选）
 */
public class QueryLevelPriceAdapter3 extends QueryLevelPriceAdapter {

    public QueryLevelPriceAdapter3(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }
}
