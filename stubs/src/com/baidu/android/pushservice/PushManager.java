// Stand-in for the Baidu Push SDK's PushManager. There is no push server: startWork makes a channel
// id and answers at once with an onBind broadcast to this app's PushMessageReceiver, and
// sendNotificationClick delivers a notification click the same way.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

	private static String channelId;

	public static void startWork(Context context, String apiKey) {
		channelId = digits();
		Intent intent = newIntent(context, "onBind");
		intent.putExtra("errorCode", 0);
		intent.putExtra("appId", apiKey);
		intent.putExtra("userId", digits());
		intent.putExtra("channelId", channelId);
		intent.putExtra("requestId", digits());
		context.sendBroadcast(intent);
	}

	/** Delivers a click on a push notification, as the push service would. */
	public static void sendNotificationClick(Context context, String title, String description,
			String customContent) {
		Intent intent = newIntent(context, "onNotificationClicked");
		intent.putExtra("title", title);
		intent.putExtra("description", description);
		intent.putExtra("customContent", customContent);
		context.sendBroadcast(intent);
	}

	/** The channel id made by the last startWork, or null. */
	public static String getChannelId() {
		return channelId;
	}

	private static Intent newIntent(Context context, String method) {
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_METHOD, method);
		return intent;
	}

	private static String digits() {
		return Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
	}
}
