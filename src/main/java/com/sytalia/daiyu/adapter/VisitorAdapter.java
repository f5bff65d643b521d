/*
 * Binds a list of row maps to rows inflated from fans_view, showing the name, the age, a badge and
 * avatar chosen by Sex, the city with a relative time from VisitorTime, and a follow label. The
 * label first shows the row's IsFollow value; each bind then calls queryGetEvaluateFollow, which
 * tags the label with the row's ID and sends label, ID and reply back to mHandler so the handler
 * can compare the tag. A tap on the follow label goes to the listener set through
 * setOnItemDeleteClickListener, and a tap on the avatar opens DaiyuPjActivity2 with the row's ID.
 * loadOrderMessage posts a Follow request whose reply reaches mHandler through the shared strData
 * field.
 */
package com.sytalia.daiyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.my.activity.DaiyuPjActivity2;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.util.CircleImageView;
import com.sytalia.daiyu.util.TimeUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitorAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Assigned on every getView call and read by queryGetEvaluateFollow right afterwards, so the
	 * label captured there belongs to the row just bound.
	 */
	private ViewHolder viewHolder = null;
	/**
	 * Reply body of the Follow request, written on a worker thread and read by mHandler when
	 * message 11 arrives.
	 */
	private String strData;
	private onItemDeleteListener mOnItemDeleteListener;

	public interface onItemDeleteListener {
		void onDeleteClick(String ID);
	}

	/**
	 * The list is kept by reference; context must be an Activity, because getView casts it to
	 * inflate rows.
	 */
	public VisitorAdapter(Context context, List<Map<String, Object>> list) {
		// 初始化成员变量
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder travels in the view's tag, so a recycled view skips the findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.fans_view, parent, false);

			viewHolder.ivCircleImageView = (CircleImageView) convertView.findViewById(R.id.ivCircleImageView);
			viewHolder.fans_name = (TextView) convertView.findViewById(R.id.fans_name);
			viewHolder.fans_nianlin = (TextView) convertView.findViewById(R.id.fans_nianlin);
			viewHolder.fans_nianlin2 = (TextView) convertView.findViewById(R.id.fans_nianlin2);
			viewHolder.fans_city = (TextView) convertView.findViewById(R.id.fans_city);
			viewHolder.fans_gz = (TextView) convertView.findViewById(R.id.fans_gz);
			viewHolder.rl_iv = (ImageView) convertView.findViewById(R.id.rl_iv);
			viewHolder.rl_sex = (RelativeLayout) convertView.findViewById(R.id.rl_sex);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Log.i("safsadafafa",list.toString());
		//"/Date(1451784659000)/"
		String str=list.get(position).get("VisitorTime").toString().toString();
		// "/Date(" is six characters, so for "/Date(1451784659000)/" this keeps the 13-digit
		// millisecond value; a value shorter than 19 characters throws outside the try.
		str=str.substring(6,19);
		
		
		try {
			// Any exception here, including a missing City or text that ConverToDate cannot parse,
			// is printed and leaves the city text unchanged.
			Date date = ConverToDate(JsonUtil.stampToDate(str));
			viewHolder.fans_city.setText(list.get(position).get("City").toString() + " | " + TimeUtil.getTimeFormatText(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		viewHolder.fans_name.setText(list.get(position).get("UserName").toString());
		// Only the text "0" hides the age.
		if (list.get(position).get("Age").toString().equals("0")) {
			viewHolder.fans_nianlin.setVisibility(View.GONE);
		} else {
			viewHolder.fans_nianlin.setVisibility(View.VISIBLE);
			viewHolder.fans_nianlin.setText(list.get(position).get("Age").toString());
		}

		// Only "0" picks the first set of three drawables, and any other Sex value picks the
		// second.
		if (list.get(position).get("Sex").toString().equals("0")) {
			viewHolder.rl_sex.setBackgroundResource(R.drawable.ck_selector12);
			viewHolder.rl_iv.setImageResource(R.drawable.nanooo);
			viewHolder.ivCircleImageView.setBackgroundResource(R.drawable.nantouxiang);
		} else {
			viewHolder.rl_sex.setBackgroundResource(R.drawable.ck_selector11);
			viewHolder.rl_iv.setImageResource(R.drawable.nvooo);
			viewHolder.ivCircleImageView.setBackgroundResource(R.drawable.nvtouxiang);
		}

		// This initial label comes from the list data and is replaced when the GetFollow reply
		// passes the tag check.
		if (list.get(position).get("IsFollow").toString().equals("true")) {
			viewHolder.fans_gz.setText("已关注");
		} else {
			viewHolder.fans_gz.setText("关注");
		}
		String str2=list.get(position).get("HeadImg").toString();
		if(str2.contains("/")){
			 Glide.with(context)
				.load(MyApplication.imgHead2+str2)
				.into(viewHolder.ivCircleImageView);
		}else{
			 Glide.with(context)
			.load(MyApplication.imgHead2+str2)
			.into(viewHolder.ivCircleImageView);
		}
			// This runs a network request on every getView, including during scrolling. Its reply
			// updates this row's follow label, unless the view has since been bound to another row.
			queryGetEvaluateFollow(list.get(position).get("ID").toString());
		// The listener is replaced each bind so a recycled view reports its current position;
		// mOnItemDeleteListener must already be set.
		viewHolder.fans_gz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnItemDeleteListener.onDeleteClick(list.get(position).get("ID").toString());
			}
		});

		viewHolder.ivCircleImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DaiyuPjActivity2.class);
				intent.putExtra("pjUserID", list.get(position).get("ID").toString());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Uses the default locale and time zone and throws ParseException on text that does not match
	 * the pattern.
	 */
	public static Date ConverToDate(String s) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
	}

	/**
	 * This is bound to the creating thread's looper. Case 11 writes to the shared viewHolder,
	 * which is the most recently bound row. Case 19 writes to the label that made the request.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:// 加载失败
				HttpUtil.dismissProgress();
				ToastMessage.show(context, "数据加载失败，请稍后再试！");
				break;

			case 19: // 是否关注
				// The sender packs label, followID and raw reply in that order. For example, a
				// label tagged "A" that is rebound and retagged "B" fails the equals check when
				// A's reply arrives, so that reply is dropped.
				Object[] reply = (Object[]) msg.obj;
				TextView target = (TextView) reply[0];
				if (!reply[1].equals(target.getTag())) {
					break;
				}
				String guanzhuData = (String) reply[2];
				Map map3 = HttpUtil.getMapForJson(guanzhuData);
				if (map3.get("Data").toString().equals("false")) {
					target.setText("关注");
				} else {
					target.setText("已关注");
				}

				break;
			case 11:
				HttpUtil.dismissProgress();

				Map map = HttpUtil.getMapForJson(strData);
				Log.i("casfas", "" + map + "----");
				if (map == null) {
					return;
				} else {
					// The Message field must equal 成功, and Data is a nested JSON string parsed
					// again for Both_Status.
					if (map != null && (map.get("Message").toString()).equals("成功")) {
						String str = map.get("Data").toString();
						Map map2 = HttpUtil.getMapForJson(str);
						String bothStatus = map2.get("Both_Status").toString();
						if (bothStatus.equals("true")) {
							viewHolder.fans_gz.setText("已关注");
						} else {
							viewHolder.fans_gz.setText("关注");
						}
					}
				}
				break;
			default:
				break;
			}
		}

	};
	private void loadOrderMessage(final String followID) {
		// One timestamp feeds both Timestamp and the MD5 in Nonstr (key, timestamp, then user
		// token).
		final long lTimeCuo = System.currentTimeMillis();

		new Thread() {
			public void run() {
				try {

					final Map<String, String> params = new HashMap<String, String>();
					params.put("userID", SP.getUserId());
					params.put("followID", followID);
					params.put("Timestamp", ""+lTimeCuo);
					params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
					// strData is set before message 11 is sent, so the handler reads this reply.
					new Thread() {
						@Override
						public void run() {
							strData = JsonUtil.getPostData(MyApplication.IP_USER + "Follow", params);
						
							mHandler.sendEmptyMessage(11);
						}
					}.start();

				} catch (Exception e) {
					e.printStackTrace();

				}
			};
		}.start();

	}
	private void queryGetEvaluateFollow(final String followID) {
		final long lTimeCuo = System.currentTimeMillis();
		// Captured and tagged on the calling thread while viewHolder still refers to the row being
		// bound; a later bind of the same view overwrites the tag.
		final TextView target = viewHolder.fans_gz;
		target.setTag(followID);

		new Thread() {
			public void run() {
				try {
					String url = MyApplication.IP_USER + "GetFollow" + "?userID=" + SP.getUserId() + "&followID=" + followID + "&Timestamp=" + lTimeCuo + "&Nonstr=" + JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken());
					URL url1 = new URL(url);
					HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
					BufferedReader bre = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
					// Only the first line is read; an empty line sends message 10, and a null from
					// an empty body throws, is printed, and sends nothing.
					String note = bre.readLine();
					Message message = new Message();
					if (note.equals("")) {
						message.obj = "shibailo";
						message.what = 10;
						mHandler.sendMessage(message);
					} else {
						message.obj = new Object[] { target, followID, note };
						message.what = 19;
						mHandler.sendMessage(message);

					}
					bre.close();
				} catch (Exception e) {
					e.printStackTrace();

				}
			};

		}.start();
	}

	/**
	 * Must be called before any follow label is tapped.
	 */
	public void setOnItemDeleteClickListener(onItemDeleteListener mOnItemDeleteListener) {
		this.mOnItemDeleteListener = mOnItemDeleteListener;
	}

	/**
	 * ViewHolder
	 */
	class ViewHolder {
		CircleImageView ivCircleImageView;//头像
		TextView fans_city;//地点最近访问
		TextView fans_gz;//关注
		TextView fans_name;//名字
		TextView fans_nianlin;//年龄性别
		TextView fans_nianlin2;//不用
		RelativeLayout rl_sex;//年龄性别第一层
		ImageView rl_iv;//年龄性别图片

	}
}
