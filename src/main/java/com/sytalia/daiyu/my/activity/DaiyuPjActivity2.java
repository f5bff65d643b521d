package com.sytalia.daiyu.my.activity;

/**
 * 别人的个人主页（用户 ID 为 extra "pjUserID"；从推送打开时另带 flag，这里不用）。
 * 页面与 PersonDataActivity 相同，另有关注、私信、下单和“举报”；ID 是自己时与自己的主页一样。
 */
public class DaiyuPjActivity2 extends PersonDataActivity {

	@Override
	protected String getUserID() {
		String pjUserID = getIntent().getStringExtra("pjUserID");
		// A missing or empty extra falls back to the parent's user ID.
		return pjUserID == null || pjUserID.length() == 0 ? super.getUserID() : pjUserID;
	}
}
