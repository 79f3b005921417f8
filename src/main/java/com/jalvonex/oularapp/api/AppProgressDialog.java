/*
 * Keeps at most one indeterminate, cancelable progress dialog in a static field.
 */
package com.jalvonex.oularapp.api;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog shown while the app loads or sends.
 */
public class AppProgressDialog {
	private static ProgressDialog dialog;

	public static void show(Context context) {
		show(context, "加载中...");
	}

	public static void show(Context context, String msg) {
		// Dismissing first keeps an earlier dialog from staying on screen with no reference left
		// to close it.
		cancel();
		dialog = ProgressDialog.show(context, null, msg, true, true);
	}

	public static void cancel() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
