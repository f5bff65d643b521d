/*
 * Reuses the single-line pick list and shows each bank's Name value.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 选择银行的列表，每行显示银行名称 Name
 */
public class QueryBankAdapter extends QueryAreaAdapter {

    public QueryBankAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list, "Name");
    }
}
