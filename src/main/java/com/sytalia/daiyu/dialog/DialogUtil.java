/*
 * Static helpers that build and show dialogs from a caller's Context. The first shows a
 * three-entry list dialog that closes on any tap, the second shows the shared list layout with no
 * entries, and the third shows a confirm-style message dialog built on CommomDialog. Each call
 * creates a new dialog and keeps no reference to it after show().
 */
package com.sytalia.daiyu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.sytalia.daiyu.R;

public class DialogUtil {

	public static void OpenDt(final Context context) {
		final Dialog dialogDt = new Dialog(context, R.style.Dialog);
		dialogDt.setContentView(R.layout.dialog_listview);

		String[] data = new String[] { "选择我的大厅", "微信大厅", "QQ大厅" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, data);
		ListView lv = (ListView) dialogDt.findViewById(R.id.lv_show_dialog);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any row, including the first entry, just dismisses; the clicked position is not
				// read.
				dialogDt.dismiss();

			}
		});
		dialogDt.show();
	}

	public static void OpenDw(final Context context) {
		Dialog dialog = new Dialog(context, R.style.Dialog);
		dialog.setContentView(R.layout.dialog_listview);
		ListView lv = (ListView) dialog.findViewById(R.id.lv_show_dialog);
		// With no click handling and no reference kept here, this dialog is closed with back.
		dialog.setCancelable(true);
		dialog.show();

	}

	public static void showMessage(final Context context, String message) {
		CommomDialog dialog = new CommomDialog(context, R.style.dialog,
				message, new CommomDialog.OnCloseListener() {
					@Override
					public void onClick(Dialog dialog, boolean confirm) {
						if (confirm) {
							// A duration of 0 is Toast.LENGTH_SHORT. A press with confirm false
							// reaches neither the toast nor the dismiss here.
							Toast.makeText(context, "点击确定", 0).show();
							dialog.dismiss();
						}
					}
				}).setTitle("提示");
		dialog.show();
	}
}
