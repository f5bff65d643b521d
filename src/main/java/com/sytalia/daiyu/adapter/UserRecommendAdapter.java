/*
 * Binds a list of row maps to rows inflated from userrecommend_view, showing the name, the age, a
 * badge and avatar chosen by Sex, and the city with a relative time derived from VisitorTime.
 * getView keeps one ViewHolder per row view in the view's tag and also stores the holder of the
 * row being bound in the shared viewHolder field. A tap on the follow label goes to the listener
 * set through setOnItemDeleteClickListener, and a tap on the avatar opens DaiyuPjActivity2 for the
 * row's ID. Two request methods run on background threads and pass their results to mHandler,
 * which updates the follow label of the holder viewHolder points at when the message is handled.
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

public class UserRecommendAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Points at the holder of the row most recently bound by getView; mHandler's label updates go
	 * to that row.
	 */
	private ViewHolder viewHolder = null;
	/**
	 * Reply body of the Follow request, written on a worker thread in loadOrderMessage and read by
	 * mHandler when message 11 is handled.
	 */
	private String strData;
	private onItemDeleteListener mOnItemDeleteListener;

	/**
	 * Receives the row's ID when that row's follow label is tapped.
	 */
	public interface onItemDeleteListener {
		void onDeleteClick(String ID);
	}

	/**
	 * The list is kept by reference, so later changes to it show through getCount and getView;
	 * context must be an Activity, because getView casts it to inflate rows.
	 */
	public UserRecommendAdapter(Context context, List<Map<String, Object>> list) {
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
		// A new view stores its holder as its tag, and a recycled view gets the holder back from
		// it, so the findViewById lookups run once per view.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.userrecommend_view, parent, false);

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
		// With the form shown above, "/Date(" takes indexes 0 to 5, so substring(6,19) keeps the
		// 13 digits 1451784659000; a value shorter than 19 characters throws here, outside the
		// try.
		str=str.substring(6,19);
		
		
		try {
			// The stampToDate result must match ConverToDate's pattern; any exception, including a
			// missing City, is printed and the city text stays as it was.
			Date date = ConverToDate(JsonUtil.stampToDate(str));
			viewHolder.fans_city.setText(list.get(position).get("City").toString() + " | " + TimeUtil.getTimeFormatText(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		viewHolder.fans_name.setText(list.get(position).get("UserName").toString());
		// Age is compared as text: only "0" hides it.
		if (list.get(position).get("Age").toString().equals("0")) {
			viewHolder.fans_nianlin.setVisibility(View.GONE);
		} else {
			viewHolder.fans_nianlin.setVisibility(View.VISIBLE);
			viewHolder.fans_nianlin.setText(list.get(position).get("Age").toString());
		}

		// Only "0" selects the first set of three drawables; every other Sex value gets the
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
		// The drawable set above stays as the avatar's background, and Glide loads
		// MyApplication.imgHead2 followed by HeadImg into the view.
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
		// The listener is replaced on each bind so a recycled view reports the position it shows
		// now; mOnItemDeleteListener must be set before a tap or the call throws.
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
	 * Parses with the default locale and time zone and throws ParseException when the text does
	 * not fit the pattern.
	 */
	public static Date ConverToDate(String s) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
	}

	/**
	 * Built without a Looper argument, so it runs on the thread that constructed the adapter;
	 * messages 10 and 19 come from queryGetEvaluateFollow and message 11 from loadOrderMessage.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:// 加载失败
				HttpUtil.dismissProgress();
				ToastMessage.show(context, "数据加载失败，请稍后再试！");
				break;

			case 19: // 是否关注
				String guanzhuData = (String) msg.obj;
				Map map3 = HttpUtil.getMapForJson(guanzhuData);
				// Data is compared as text: "false" shows 关注 and any other value shows 已关注.
				if (map3.get("Data").toString().equals("false")) {
					viewHolder.fans_gz.setText("关注");
				} else {
					viewHolder.fans_gz.setText("已关注");
				}

				break;
			case 11:
				HttpUtil.dismissProgress();

				Map map = HttpUtil.getMapForJson(strData);
				Log.i("casfas", "" + map + "----");
				if (map == null) {
					return;
				} else {
					// Message must equal 成功 exactly, and Data is itself a JSON string that is
					// parsed again to read Both_Status.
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
		// One timestamp is taken up front, so Timestamp and the MD5 in Nonstr (key, then
		// timestamp, then user token) use the same value.
		final long lTimeCuo = System.currentTimeMillis();

		new Thread() {
			public void run() {
				try {

					final Map<String, String> params = new HashMap<String, String>();
					params.put("userID", SP.getUserId());
					params.put("followID", followID);
					params.put("Timestamp", ""+lTimeCuo);
					params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
					// strData is assigned before message 11 is sent, so the handler reads this
					// reply.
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

		new Thread() {
			public void run() {
				try {
					String url = MyApplication.IP_USER + "GetFollow" + "?userID=" + SP.getUserId() + "&followID=" + followID + "&Timestamp=" + lTimeCuo + "&Nonstr=" + JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken());
					URL url1 = new URL(url);
					HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
					BufferedReader bre = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
					// Only the first line of the body is read; an empty line sends message 10,
					// while a null from an empty body throws, is printed, and sends no message.
					String note = bre.readLine();
					Message message = new Message();
					if (note.equals("")) {
						message.obj = "shibailo";
						message.what = 10;
						mHandler.sendMessage(message);
					} else {
						message.obj = note;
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
