/*
 * Renders used coupons as list rows. Each item's "CouponList" value is parsed by
 * HttpUtil.getMapForJson into a field map, and its "Type" picks the amount, condition and type
 * labels. The game line and the expiry date are built from JsonUtil lookups. Recycled rows reuse
 * the views cached in a ViewHolder stored as the row's tag, so each field is set again on every
 * getView call.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 已使用优惠券的适配器
 *
 */

public class YhqYsyAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	private List<Map<String, Object>> listData;

	/**
	 * Keeps the caller's list reference, so later changes to that list show after
	 * notifyDataSetChanged; the list must not be null.
	 */
	public YhqYsyAdapter(Context context, List<Map<String, Object>> listData) {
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
		// The row position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 判断优惠券的类型
		String discountLb = "";
		String satisfyMoney, reductionMoney, gameId, gameNumber, effectiveTime;

		/* 定义一个封装类 */
		ViewHolder holder;
		/* 优惠券列表容器 */
		discountLb = listData.get(position).get("CouponList").toString();
		// Only a fresh row inflates the layout and looks up its views; a recycled row gets them
		// back from its tag.
		if (convertView == null) {

			holder = new ViewHolder();
			/* 加载布局文件 */
			convertView = layoutInflater.inflate(R.layout.my_yhq_listview_item2, null);
			holder.ll_head_mess = (RelativeLayout) convertView.findViewById(R.id.ll_head_mess);
			holder.tv_quan_type = (TextView) convertView.findViewById(R.id.tv_quan_type);
			holder.tv_quan_type_ = (TextView) convertView.findViewById(R.id.tv_quan_type_);
			holder.tv_yhq_type = (TextView) convertView.findViewById(R.id.tv_yhq_type);
			holder.tv_yhq_game = (TextView) convertView.findViewById(R.id.tv_yhq_game);
			holder.tv_yhq_time = (TextView) convertView.findViewById(R.id.tv_yhq_time);
			holder.tv_icon = (TextView) convertView.findViewById(R.id.tv_icon);
			holder.rele = (RelativeLayout) convertView.findViewById(R.id.rele);
			convertView.setTag(holder);// 绑定封装类

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The background and text colours are set on every call, so recycled and fresh rows look
		// the same.
		holder.rele.setBackgroundResource(R.drawable.yhjysy);
		holder.tv_yhq_type.setTextColor(Color.parseColor("#ffffff"));
		holder.tv_quan_type_.setTextColor(Color.parseColor("#999999"));
		/* 对字段赋值 */
		Map<String, Object> discount_map = HttpUtil.getMapForJson(discountLb);
		// discount_map优惠券类型判断
		String discount_Type = discount_map.get("Type").toString();
		// These keys, and later "GameNumber" and "EndTime", must exist in every coupon, since
		// calling toString on a missing value throws.
		satisfyMoney = discount_map.get("SatisfyMoney").toString();
		reductionMoney = discount_map.get("ReductionMoney").toString();

		// Only Type values "0" to "4" are handled; for any other value the three labels keep the
		// text the recycled view last had.
		if (discount_Type.equals("0")) {
			/* 满减券 */
			holder.tv_quan_type.setText("¥ " + reductionMoney);
			// With SatisfyMoney 100 and ReductionMoney 20, this gives "满100减20".
			holder.tv_quan_type_.setText("满" + satisfyMoney + "减" + reductionMoney);
			holder.tv_yhq_type.setText("满减劵");
			/* end 满减券 */
		} else if (discount_Type.equals("1")) {
			/* 免单券 */
			holder.tv_yhq_type.setText("免单劵");
			holder.tv_quan_type.setText("免单");
			holder.tv_quan_type_.setText("限" + satisfyMoney + "至" + reductionMoney +"订单使用");
			/* end 免单券 */
		} else if (discount_Type.equals("2")) {
			/* 体验券 */
			/* 布局和数据加载 */
			holder.tv_yhq_type.setText("体验劵");
			// "Money" is read only for types 2, 3 and 4, so only those coupons need it.
			holder.tv_quan_type.setText(discount_map.get("Money").toString());
			holder.tv_quan_type_.setText("限  ¥" + satisfyMoney + "至" + reductionMoney + " 订单使用");
			/* end体验券 */
		} else if (discount_Type.equals("3")) {
			/* 每满减券 */
			holder.tv_yhq_type.setText("满减劵");
			holder.tv_quan_type.setText("¥ " + reductionMoney);
			// With SatisfyMoney 50, ReductionMoney 5 and Money 30, this gives "每满50减5最高30".
			holder.tv_quan_type_.setText("每满" + satisfyMoney + "减" + reductionMoney + "最高" + discount_map.get("Money").toString());
			/* end 每满减券 */
		} else if (discount_Type.equals("4")) {
			/* 折扣券 */
			holder.tv_yhq_type.setText("折扣劵");
			// A ReductionMoney that is not numeric makes parseDouble throw NumberFormatException.
			double s = Double.parseDouble(discount_map.get("ReductionMoney").toString());
			// Multiplying by 10 keeps any fraction: a ReductionMoney of 0.85 gives 8.5, so the
			// label shows "8.5折".
			String ss = BigDecimal.valueOf(s).movePointRight(1).stripTrailingZeros().toPlainString();
			holder.tv_quan_type.setText(ss + "折");
			holder.tv_quan_type_.setText("最高减" + discount_map.get("Money").toString());
			/* end 折扣券 */
		}

		/* 布局和数据加载 */
		gameNumber = discount_map.get("GameNumber").toString();
		// When GameID is absent the game line is left empty.
		holder.tv_yhq_game.setText("");
		// The game name is looked up from GameID through JsonUtil.getGameListName using the
		// context.
		if (discount_map.get("GameID") != null) {
			gameId = discount_map.get("GameID").toString();	
			String gameName="";
			
			String ds = "";
			
			// A GameNumber of "0" leaves out the "(n局或单位时长)" suffix, which the else branch adds.
			if (gameNumber.equals("0")) {
				
				// When DaiYuType is present, its name is resolved and appended after the game name
				// with a dash.
				if (discount_map.get("DaiYuType")!=null) {
					ds = discount_map.get("DaiYuType").toString();
					gameName = JsonUtil.getGameListDaiyuType(context, ds).toString();
					holder.tv_yhq_game.setText("仅限" + JsonUtil.getGameListName(context, gameId).toString() + "-" +gameName+"使用");
				}else {
					holder.tv_yhq_game.setText("仅限" + JsonUtil.getGameListName(context, gameId).toString());
				}
				
			} else {
				
				if (discount_map.get("DaiYuType")!=null) {
					ds = discount_map.get("DaiYuType").toString();
					gameName = JsonUtil.getGameListDaiyuType(context, ds).toString();
					holder.tv_yhq_game
							.setText("仅限" + JsonUtil.getGameListName(context, gameId).toString() + "-" +gameName+ "(" + gameNumber + "局或单位时长)使用");
				}else{
					holder.tv_yhq_game
					.setText("仅限" + JsonUtil.getGameListName(context, gameId).toString() + "(" + gameNumber + "局或单位时长)使用");
				}
				
			}
		}
		 
		String time = discount_map.get("EndTime").toString();
		// Takes characters 6 to 18 of EndTime (13 characters), so EndTime must be at least 19
		// characters long or substring throws.
		String date = time.substring(6, 19);
		// The extracted digits are passed to JsonUtil.stampToDateYear, which formats the displayed
		// expiry date.
		effectiveTime = JsonUtil.stampToDateYear(date);
		holder.tv_yhq_time.setText("有效期至：" + effectiveTime);
		// Every row gets the same icon, since this adapter shows only used coupons.
		holder.tv_icon.setBackgroundResource(R.drawable.yhj_ysy);

		/* end 布局和数据加载 */
		return convertView;
	}

	/* 存放控件 */
	public final class ViewHolder {
		public RelativeLayout ll_head_mess;
		public RelativeLayout rele;
		public TextView tv_quan_type;
		public TextView tv_quan_type_;
		public TextView tv_yhq_type;
		public TextView tv_yhq_game;
		public TextView tv_yhq_time;
		public TextView tv_icon;
	}

}
