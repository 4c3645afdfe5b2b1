// Stand-in for the Umeng analytics SDK's MobclickAgent. Nothing is collected or sent: every call
// is accepted and does nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}
}
