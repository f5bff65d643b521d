// Stand-in for the MultiImageSelector library's picker, written from the app's callers (not the
// maker's library). A small working replacement: lists the device's images (MediaStore), lets the
// user tick up to EXTRA_SELECT_COUNT of them and returns their absolute paths as the
// ArrayList<String> extra EXTRA_RESULT. Back returns no Intent (the callers treat null data as cancel).
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Unlike the library, which shows a thumbnail grid with a camera entry and in single mode returns
 * as soon as a picture is tapped, this stub lists plain file paths with no camera, and a single
 * pick (max 1) still has to be confirmed with the 完成 button.
 */
public class MultiImageSelectorActivity extends Activity {

	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_RESULT = "select_result";
	public static final int MODE_MULTI = 1;

	private final ArrayList<String> images = new ArrayList<String>();
	private int max;
	private ListView list;
	private TextView title;
	private Button done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		max = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_MULTI
				? getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9) : 1;
		loadImages();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		title = new TextView(this);
		done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithSelection();
			}
		});
		bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(done);
		list = new ListView(this);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, images));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (list.isItemChecked(position) && list.getCheckedItemCount() > max) {
					list.setItemChecked(position, false);
					Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
				}
				showCount();
			}
		});
		root.addView(bar);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		showCount();
	}

	private void loadImages() {
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c == null)
			return;
		try {
			while (c.moveToNext()) {
				String path = c.getString(0);
				if (path != null)
					images.add(path);
			}
		} finally {
			c.close();
		}
	}

	private void showCount() {
		int n = list.getCheckedItemCount();
		title.setText(images.isEmpty() ? "没有图片" : "已选 " + n + "/" + max);
		done.setEnabled(n > 0);
	}

	private void finishWithSelection() {
		ArrayList<String> result = new ArrayList<String>();
		SparseBooleanArray checked = list.getCheckedItemPositions();
		for (int i = 0; i < images.size(); i++) {
			if (checked.get(i))
				result.add(images.get(i));
		}
		if (result.isEmpty())
			return;
		setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
		finish();
	}
}
