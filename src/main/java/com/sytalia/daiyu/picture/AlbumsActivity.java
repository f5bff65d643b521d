/*
 * onCreate wires the grid and the back button. It then loads the image list at once, or, on API
 * level 23 and later without read permission, after the permission answer. loadImages fills paths
 * from the media store, and both AlbumAdapter and the click handler index that same list by
 * position. choose wraps the tapped path in a PhotoUpImageItem, makes it the only entry of the
 * chosen static sImages list, and finishes.
 */
package com.sytalia.daiyu.picture;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.message.activity.KefuYijianActivity;
import com.sytalia.daiyu.my.activity.TousuDaiyuOrderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图：列出手机里的图片，点一张就交给打开本页的页面（type："yijian" 意见反馈，"tousu" 投诉），
 * 放进它的 sImages 后关闭；那个页面在 onResume 里取用。
 */
public class AlbumsActivity extends Activity {

	private static final int REQUEST_READ = 1;

	private final List<String> paths = new ArrayList<String>();
	private GridView gv_albums;
	private TextView tv_albums_empty;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_albums);
		type = getIntent().getStringExtra("type");
		gv_albums = (GridView) findViewById(R.id.gv_albums);
		tv_albums_empty = (TextView) findViewById(R.id.tv_albums_empty);
		findViewById(R.id.tv_albums_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gv_albums.setAdapter(new AlbumAdapter());
		gv_albums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(paths.get(position));
			}
		});
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_READ);
		} else {
			loadImages();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_READ) {
			// Loads whether or not the permission was granted; when nothing can be read, the list
			// stays empty and the empty text shows.
			loadImages();
		}
	}

	/** 手机里的图片，新的在前 */
	private void loadImages() {
		// Cleared first so a second load does not duplicate paths.
		paths.clear();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " desc");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows with no path, or whose file is gone, are skipped, so the grid holds only
				// files present at load time.
				if (path != null && new File(path).exists()) {
					paths.add(path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		((BaseAdapter) gv_albums.getAdapter()).notifyDataSetChanged();
		tv_albums_empty.setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
		gv_albums.setVisibility(paths.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private void choose(String path) {
		PhotoUpImageItem item = new PhotoUpImageItem();
		item.setImagePath(path);
		// Any type other than "tousu", null included, sends the picture to KefuYijianActivity.
		ArrayList<PhotoUpImageItem> target = "tousu".equals(type) ? TousuDaiyuOrderActivity.sImages
				: KefuYijianActivity.sImages;
		// Clearing first means a new pick replaces an earlier one rather than adding to it.
		target.clear();
		target.add(item);
		finish();
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv;
			if (convertView instanceof ImageView) {
				iv = (ImageView) convertView;
			} else {
				// New cells are a third of the screen width tall and fill their column's width.
				int size = getResources().getDisplayMetrics().widthPixels / 3;
				iv = new ImageView(AlbumsActivity.this);
				iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			// Glide ties the request to this ImageView, so a recycled cell gets the new path's
			// picture.
			Glide.with(AlbumsActivity.this).load(new File(paths.get(position))).centerCrop().into(iv);
			return iv;
		}
	}
}
