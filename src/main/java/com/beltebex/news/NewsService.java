package com.beltebex.news;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.android.pushservice.PushManager;
import com.beltebex.util.Utils;

/**
 * Background service started by MainScreen. Its one job is to start the push service, whose bind
 * callback in NewsPushReceiver stores the channel id sent with login and registration.
 */
public class NewsService extends Service {
	private static final String TAG = "NewsService";

	private static final String START_BAIDU_PUSH_ACTION = "start_baidu_push_service";

	private static final String PUSH_API_KEY = "YOUR_BAIDU_PUSH_API_KEY";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart by the system brings a null intent; there is nothing to do then.
		if (intent != null && START_BAIDU_PUSH_ACTION.equals(intent.getAction())) {
			Utils.LOG(TAG, "start push service");
			PushManager.startWork(this, PUSH_API_KEY);
		}
		// The push service keeps its own connection, so this service has nothing left to do.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
