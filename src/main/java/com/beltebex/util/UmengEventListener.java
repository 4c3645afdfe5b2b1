/*
 * Declares the callbacks implementers use to report Umeng analytics events: counts with or without
 * an attribute map, plus session resume and pause.
 */
package com.beltebex.util;

import android.content.Context;

import java.util.Map;

public class UmengEventListener {
	public interface UmengEvent {
		public void onUmengEventCount(Context context, String eventId);

		public void onUmengEventCount(Context context, String eventId,
				Map<String, String> map);

		public void onUmengEventResume(Context context);

		public void onUmengEventPause(Context context);
	}
}
