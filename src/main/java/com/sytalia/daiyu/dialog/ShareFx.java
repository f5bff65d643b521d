/*
 * A bottom-anchored dialog that shows a grid of four share targets and, on a tap, passes either
 * text or an image path to the Tools share helpers. The view tree is built in code by init during
 * onCreate, so mLayout, mGridView and mListData stay null until the dialog is first created. While
 * it is shown, a Handler checks the window shape every second and switches the grid between 4 and
 * 6 columns, and the dismiss listener stops that check. flag is fixed at construction and picks
 * text sharing (0) or image sharing (any other value).
 */
package com.sytalia.daiyu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.tool.Tools;

import java.util.ArrayList;
import java.util.List;

public class ShareFx extends Dialog implements AdapterView.OnItemClickListener {

	private Context context;
	private GridView mGridView;
	private LinearLayout mLayout;
	private float mDensity;
	private List<ShareItem> mListData;
	private String msgText = "分享..哈哈";
	private int flag;// 0.文本，其他.图片
	private String picPath, flag2;

	/**
	 * This constructor leaves flag at 0 and flag2 and picPath null, so a tap takes the text branch
	 * with a null flag2.
	 */
	public ShareFx(Context context) {
		super(context, R.style.shareDialogTheme);
		this.context = context;
	}

	public ShareFx(Context context, String shareText, int flag,
			String picPath, String flag2) {
		super(context, R.style.shareDialogTheme);
		this.context = context;
		msgText = shareText;
		this.flag = flag;
		this.picPath = picPath;
		this.flag2 = flag2;
	}

	void init(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		// Density turns the constants below into pixels. For example, density 2.0 makes the
		// 10-unit margins 20 px and the column width 180 px.
		mDensity = dm.density;
		// The add order fixes positions 0 to 3, which onItemClick switches on, so reordering here
		// means changing that switch too.
		mListData = new ArrayList<ShareFx.ShareItem>();
		mListData.add(new ShareItem("微信", R.drawable.fx_wx_icon));
		mListData.add(new ShareItem("朋友圈", R.drawable.fx_wxpyq_icon));
		mListData.add(new ShareItem("QQ", R.drawable.fx_qq_icon));
		mListData.add(new ShareItem("QQ空间", R.drawable.fx_qqkj_icon));

		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) (10 * mDensity);
		lp.rightMargin = (int) (10 * mDensity);
		mLayout.setLayoutParams(lp);

		mLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));

		mGridView = new GridView(context);
		mGridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mGridView.setGravity(Gravity.CENTER);
		mGridView.setHorizontalSpacing((int) (10 * mDensity));
		mGridView.setVerticalSpacing((int) (10 * mDensity));
		// STRETCH_SPACING keeps each column at the 90-unit width and spreads the leftover width
		// into the gaps.
		mGridView.setStretchMode(GridView.STRETCH_SPACING);
		mGridView.setColumnWidth((int) (90 * mDensity));
		mGridView.setHorizontalScrollBarEnabled(false);
		mGridView.setVerticalScrollBarEnabled(false);

		mLayout.addView(mGridView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(context);
		setContentView(mLayout);
		getWindow().setGravity(Gravity.BOTTOM);
		// Recording the starting shape lets the polling runnable react only to later changes.
		// Portrait (0) gives 4 columns and landscape gives 6.
		int ori = getScreenOrientation();
		if (ori == 0) {
			mScreenOrientation = ori;
			mGridView.setNumColumns(4);
		} else {
			mGridView.setNumColumns(6);
			mScreenOrientation = 1;
		}

		mGridView.setAdapter(new MyAdapter());
		mGridView.setOnItemClickListener(this);

		// The first check runs one second after creation, and run then reposts itself each time.
		mHandler.postDelayed(work, 1000);
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Without this removal the runnable would keep reposting itself after the dialog
				// closes.
				mHandler.removeCallbacks(work);
			}
		});
	}

	@Override
	public void show() {
		super.show();
	}

	private class ShareItem {
		String title;
		int logo;

		public ShareItem(String title, int logo_res_id) {
			this.title = title;
			logo = logo_res_id;
		}
	}

	/**
	 * Created while the dialog is constructed, so it posts to that thread's Looper and work runs
	 * there.
	 */
	private Handler mHandler = new Handler();
	private int mScreenOrientation;
	// 每秒检查一次屏幕方向，方向改变时调整列数
	private Runnable work = new Runnable() {

		@Override
		public void run() {
			int ori = getScreenOrientation();
			// Columns are reset and the adapter notified only when the shape changes, so an
			// unchanged shape costs just the size check.
			if (ori != mScreenOrientation) {
				if (ori == 0) {
					mGridView.setNumColumns(4);
				} else {
					mGridView.setNumColumns(6);
				}
				mScreenOrientation = ori;
				((MyAdapter) mGridView.getAdapter()).notifyDataSetChanged();
			}
			mHandler.postDelayed(this, 1000);
		};
	};

	/**
	 * 获得屏幕方向
	 * 
	 * @return 0:竖屏 1:横屏
	 */
	public int getScreenOrientation() {
		// Compares the current display width and height, so a square display counts as portrait.
		// For example, 1080x1920 returns 0 and 1920x1080 returns 1.
		int width = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = this.getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		return width > height ? 1 : 0;
	}

	// 适配器
	private final class MyAdapter extends BaseAdapter {
		/**
		 * Fixed ids let getView find the child views of a recycled cell with findViewById, since
		 * the cells are built in code and not inflated.
		 */
		private static final int image_id = 0x100;
		private static final int tv_id = 0x200;

		@Override
		public int getCount() {
			return mListData.size();
		}

		private View getItemView() {
			LinearLayout ll_out = new LinearLayout(getContext());
			ll_out.setOrientation(LinearLayout.VERTICAL);
			int padding = (int) (10 * mDensity);
			ll_out.setPadding(padding, padding, padding, padding);
			ll_out.setGravity(Gravity.CENTER);

			ImageView imageView = new ImageView(getContext());
			ll_out.addView(imageView);
			imageView
					.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			imageView.setId(image_id);

			TextView tv = new TextView(getContext());
			ll_out.addView(tv);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.topMargin = (int) (5 * mDensity);
			tv.setLayoutParams(lp);
			tv.setTextColor(Color.parseColor("#212121"));
			tv.setTextSize(12);
			tv.setId(tv_id);

			return ll_out;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int pos, View view, ViewGroup arg2) {
			// The grid's recycled view is reused when supplied. Every cell has the same structure,
			// so only the image and text are rebound.
			if (view == null) {
				view = getItemView();
			}

			ImageView iv = (ImageView) view.findViewById(image_id);
			TextView tv = (TextView) view.findViewById(tv_id);

			ShareItem item = mListData.get(pos);
			iv.setImageResource(item.logo);
			tv.setText(item.title);
			tv.setTextSize(12);
			return view;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the mListData order from init. Only cases 0 and 1 call
		// SP.isWeixinFenxiang(context, true) first. In each pair, the second argument 0 or 1
		// selects the first or second target of the same helper.
		switch (position) {
		case 0:// 微信好友
			SP.isWeixinFenxiang(context, true);
			if (flag == 0) {
				Tools.shareToWechat(context, 0, flag2);
			} else {
				Tools.shareImgToWechat(context, 0, picPath);
			}
			break;
		case 1:// 微信朋友圈
			SP.isWeixinFenxiang(context, true);
			if (flag == 0) {
				Tools.shareToWechat(context, 1, flag2);
			} else {
				Tools.shareImgToWechat(context, 1, picPath);
			}
			break;
		case 2:// QQ好友
			if (flag == 0) {
				Tools.shareToQQ(context, 0, flag2);
			} else {
				Tools.sharePicToQQ(context, 0, picPath);
			}
			break;
		case 3:// QQ空间
			if (flag == 0) {
				Tools.shareToQQ(context, 1, flag2);
			} else {
				Tools.sharePicToQQ(context, 1, picPath);
			}
			break;
		default:
			break;
		}
	}

}
