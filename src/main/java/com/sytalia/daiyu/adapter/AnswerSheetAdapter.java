/*
 * Binds a list of string-keyed maps to rows inflated from answersheet_view, one row per map, for
 * an Android list view. getView reuses a row's cached view holder through the view tag. It fills
 * in text, age, sex styling and a head image loaded with Glide, then attaches three click
 * handlers. Each handler reads fields of the row's map when clicked and passes them to a callback
 * the host registers through one of three setters. The matching setter must be called before any
 * click, because the callbacks are invoked without a null check.
 */
package com.sytalia.daiyu.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.util.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnswerSheetAdapter extends BaseAdapter {

	private List<String> listsex = new ArrayList<String>();
	private List<Map<String, Object>> listAllMup = new ArrayList<Map<String, Object>>();
	private LayoutInflater mInflater;
	private List<Map<String, Object>> data;
	Zujian zujian = null;
	private LayoutInflater layoutInflater;
	private Activity context;

	/**
	 * The list is kept by reference, so the caller's later changes show up after
	 * notifyDataSetChanged. Every map must hold non-null LevelName, Name, VideoTime, Sex, Age and
	 * HeadImg values, plus Video and ID for clicks, because each is read with toString.
	 */
	public AnswerSheetAdapter(Activity context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;

	}

	@Override
	public int getCount() {
		return data.size();

	}

	@Override
	public Object getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Row ids are just positions, so they do not stay with an item when the list changes.
		return position;
	}

	/**
	 * Holds the child views of one inflated row, so a recycled row skips the findViewById lookups.
	 */
	public final class Zujian {
		public RadioButton tv_game_number_price;
		public TextView recomm_price;
		public TextView recomm_name;
		public TextView recomm_sex;
		public ImageView imageView1;
		public ImageView imageView7;
		public TextView recomm_game;
		public TextView recomm_jds;
		public TextView tv_dw;
		public TextView textView2;
		public LinearLayout comm_ll;
		public ImageView tupian;
		public ImageView rl_iv;
		public TextView tv_audio;
		public TextView daiyuju;
		public RelativeLayout rl_sex;
		public RelativeLayout rl_audio;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder stored as the tag. Otherwise the holder saved earlier is read back from the tag
		// into the shared zujian field.
		if (convertView == null) {
			zujian = new Zujian();
			convertView = context.getLayoutInflater().inflate(
					R.layout.answersheet_view, null);
			zujian.recomm_name = (TextView) convertView
					.findViewById(R.id.recomm_name);
			zujian.recomm_sex = (TextView) convertView
					.findViewById(R.id.recomm_sex);
			zujian.imageView1 = (ImageView) convertView
					.findViewById(R.id.iv_bf);
			zujian.imageView7 = (ImageView) convertView
					.findViewById(R.id.imageView7);
			zujian.recomm_game = (TextView) convertView
					.findViewById(R.id.recomm_game);
			zujian.comm_ll = (LinearLayout) convertView
					.findViewById(R.id.sear_ll);
			zujian.recomm_price = (TextView) convertView
					.findViewById(R.id.recomm_price);
			zujian.recomm_jds = (TextView) convertView
					.findViewById(R.id.recomm_jds);
			zujian.tupian = (ImageView) convertView
					.findViewById(R.id.search_head);
			zujian.rl_iv = (ImageView) convertView.findViewById(R.id.rl_iv);
			zujian.tv_dw = (TextView) convertView.findViewById(R.id.tv_dw);
			zujian.tv_audio = (TextView) convertView
					.findViewById(R.id.tv_audio);
			zujian.textView2 = (TextView) convertView
					.findViewById(R.id.textView2);
			zujian.rl_sex = (RelativeLayout) convertView
					.findViewById(R.id.rl_sex);
			zujian.rl_audio = (RelativeLayout) convertView
					.findViewById(R.id.rl_audio);

			convertView.setTag(zujian);
		} else {
			zujian = (Zujian) convertView.getTag();
		}
		zujian.recomm_game.setText(data.get(position).get("LevelName")
				.toString());

		zujian.recomm_name.setText(data.get(position).get("Name").toString());

		zujian.tv_audio.setText(data.get(position).get("VideoTime").toString());
		listsex.add(data.get(position).get("Sex").toString());

		// An Age of "0" hides the age label, and any other value, such as "23", shows that text.
		// Both branches set visibility because a recycled row may still carry the state of another
		// item.
		if (data.get(position).get("Age").toString().equals("0")) {
			zujian.recomm_sex.setVisibility(View.GONE);
		} else {
			zujian.recomm_sex.setVisibility(View.VISIBLE);
			zujian.recomm_sex.setText(data.get(position).get("Age").toString());
		}

		// A Sex of "0" selects one background and icon pair. Every other value, for example "1",
		// selects the other pair.
		if (data.get(position).get("Sex").toString().equals("0")) {
			zujian.rl_sex.setBackgroundResource(R.drawable.ck_selector12);
			zujian.rl_iv.setImageResource(R.drawable.nanooo);
		} else {
			zujian.rl_sex.setBackgroundResource(R.drawable.ck_selector11);
			zujian.rl_iv.setImageResource(R.drawable.nvooo);
		}

		// 图片的加载方法
		String str = data.get(position).get("HeadImg").toString();
		// A non-empty HeadImg is appended to MyApplication.imgHead2 and loaded with a center crop
		// followed by rounded corners of radius 4.
		if (str != null && !str.equals("")) {

			Glide.with(context)
					.load(MyApplication.imgHead2
							+ data.get(position).get("HeadImg").toString())
					.transform(new CenterCrop(context),
							new GlideRoundTransform(context, 4)).into(zujian.tupian);

		} else {
			// Clearing the Glide request stops a load started for the row's previous item from
			// landing on this recycled view. The drawable is then set to null so the background
			// chosen by Sex shows through.
			Glide.clear(zujian.tupian);
			zujian.tupian.setImageDrawable(null);
			if (data.get(position).get("Sex").toString().equals("0")) {
				zujian.tupian.setBackgroundResource(R.drawable.nantouxiang);
			} else {
				zujian.tupian.setBackgroundResource(R.drawable.nvtouxiang);
			}
		}

		// Handlers are reattached on every bind so that a recycled row reports its current
		// position. This one passes the Video value, the clicked view and VideoTime to the
		// callback set by setOnItemDeleteClickListener9.
		zujian.rl_audio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnItemDeleteListener8.onDeleteClick6(data.get(position)
						.get("Video").toString(), v,
						data.get(position).get("VideoTime").toString());
			}
		});

		// Sends the row's ID to the callback registered with setOnItemYcClickListener.
		zujian.recomm_price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnItemDeleteListener1.onYcClick(data.get(position).get("ID")
						.toString());
			}
		});
		// Sends the row's ID to the callback registered with setOnItemAddClickListener.
		zujian.textView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnItemDeleteListenerAdd.onAddClick(data.get(position)
						.get("ID").toString());
			}
		});
		return convertView;

	}

	/**
	 * Callback for the audio area: url receives the row's Video value and t its VideoTime.
	 */
	public interface onItemDeleteListenerAudio2 {
		void onDeleteClick6(String url, View v, String t);
	}

	private onItemDeleteListenerAudio2 mOnItemDeleteListener8;

	public void setOnItemDeleteClickListener9(
			onItemDeleteListenerAudio2 onItemDeleteClickListener) {

		this.mOnItemDeleteListener8 = onItemDeleteClickListener;

	}

	public interface onItemDeleteListenerYC {
		void onYcClick(String ID);
	}

	private onItemDeleteListenerYC mOnItemDeleteListener1;

	public void setOnItemYcClickListener(
			onItemDeleteListenerYC onItemDeleteClickListener) {

		this.mOnItemDeleteListener1 = onItemDeleteClickListener;

	}

	public interface onItemDeleteListenerAdd {
		void onAddClick(String ID);
	}

	private onItemDeleteListenerAdd mOnItemDeleteListenerAdd;

	public void setOnItemAddClickListener(
			onItemDeleteListenerAdd onItemDeleteClickListener) {

		this.mOnItemDeleteListenerAdd = onItemDeleteClickListener;

	}

}
