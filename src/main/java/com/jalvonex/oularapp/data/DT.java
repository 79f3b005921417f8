/*
 * Helpers for user messages and logging: short toasts, a one-button alert, and an edit dialog that
 * passes the entered text to an EditDialogListener. All log output uses one tag. The toast
 * overload without a context uses Util.m_context, which must already be set. CLOSE_KEPT_DIALOG is
 * a cancel listener for dialogs that were kept open on bad input.
 */
package com.jalvonex.oularapp.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.reflect.Field;

import com.jalvonex.oularapp.api.Util;

/**
 * Toasts, dialogs and logging.
 */
public class DT {
	private static final String TAG = "oularapp";

	public interface EditDialogListener {
		void onEditDown(String content);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(String msg) {
		showToast(Util.m_context, msg);
	}

	public static void openDialog(Context context, String msg) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	public static void showEditDialog(Context context, String title, String content,
			final EditDialogListener listener) {
		final EditText edit = new EditText(context);
		edit.setText(content);
		new AlertDialog.Builder(context).setTitle(title).setView(edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Runs only on the positive button; cancel or back sends nothing to the
						// listener.
						listener.onEditDown(edit.getText().toString());
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 输入有误时被强制保留的对话框（mShowing为false），取消或返回时恢复mShowing，让对话框能够关闭。
	 */
	public static final DialogInterface.OnCancelListener CLOSE_KEPT_DIALOG = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			// Acts only while the dialog's window is still shown.
			if (((AlertDialog) dialog).getWindow().getDecorView().isShown()) {
				try {
					// The field is looked up on the direct superclass of the dialog's runtime
					// class. Any failure is only printed, and dismiss still runs.
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		}
	};

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void loge(String msg) {
		Log.e(TAG, msg);
	}
}
