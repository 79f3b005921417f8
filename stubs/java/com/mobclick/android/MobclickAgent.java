/*
 * Stand-in for the Umeng analytics SDK, which a phone build bundles: it sends nothing and
 * records the calls the app makes, so a run can see them.
 */
package com.mobclick.android;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class MobclickAgent {
	public static final List<String> calls = new ArrayList<String>();

	public static void onError(Context context) {
		calls.add("onError " + context.getClass().getSimpleName());
	}

	public static void onResume(Context context) {
		calls.add("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		calls.add("onPause " + context.getClass().getSimpleName());
	}

	public static void update(Context context) {
		calls.add("update " + context.getClass().getSimpleName());
	}
}
