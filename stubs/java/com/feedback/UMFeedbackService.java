/*
 * Stand-in for the Umeng feedback SDK, which a phone build bundles: it opens no feedback
 * screen and records the calls the app makes, so a run can see them.
 */
package com.feedback;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class UMFeedbackService {
	/**
	 * Static and never emptied here, so a run also sees calls left by earlier tests in the same
	 * JVM.
	 */
	public static final List<String> calls = new ArrayList<String>();

	public static void openUmengFeedbackSDK(Context context) {
		calls.add("openUmengFeedbackSDK " + context.getClass().getSimpleName());
	}

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		calls.add("enableNewReplyNotification " + type);
	}
}
