/*
 * Shows credit score records in the shared detail row, with Remarks as the title, Score as the
 * signed change and 分 as the unit.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 信用分记录适配器：每行是原因 Remarks、分数变动 Score（负数为扣分）和时间 CreateTime
 */
public class CreditscoreAdapter extends FishMealDetailsAdapter {

	public CreditscoreAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, "Remarks", "Score", "分");
	}
}
