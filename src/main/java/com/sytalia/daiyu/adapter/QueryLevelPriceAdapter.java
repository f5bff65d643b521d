/*
 * Reuses the single-line pick list and shows only each level's LevelName value.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 选择段位的列表，每行只显示段位名称 LevelName（价格在之后选择）
 */
public class QueryLevelPriceAdapter extends QueryAreaAdapter {

    public QueryLevelPriceAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list, "LevelName");
    }
}
