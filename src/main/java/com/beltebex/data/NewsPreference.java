/*
 * Keeps login, push-channel, time-range and launch values as key-value pairs in the private
 * "news_pref" SharedPreferences file. Each setter writes one key and commits it; each getter reads
 * the same key. A key that was never set reads as "" for strings and as false for the login state.
 * getinstance hands out one shared object built from the first context it receives.
 */
package com.beltebex.data;

import android.content.Context;
import android.content.SharedPreferences;

public class NewsPreference {

	Context context;
	SharedPreferences mySharedPreferences;
	/**
	 * Holds the first instance getinstance created; later calls ignore their context argument.
	 */
	static NewsPreference pref = null;

	private final String TOKEN = "token";
	private final String LOGIN_STATE = "state";
	private final String LOGIN_NAME = "name";

	private final String CHANNEL_ID = "channel_id";

	private final String BEGIN_TIME = "begin_time";
	private final String END_TIME = "end_time";
	private final String LAUNCH_MD5 = "md5";

	/**
	 * Public, so callers can also build their own instances; these use the same "news_pref" file
	 * as the shared one.
	 */
	public NewsPreference(Context context) {
		this.context = context;
		mySharedPreferences = context.getSharedPreferences("news_pref",
				Context.MODE_PRIVATE);
	}

	public static NewsPreference getinstance(Context context) {
		if (pref == null) {
			pref = new NewsPreference(context);
		}
		return pref;
	}

	public void setToken(String t) {
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(TOKEN, t);
		// commit writes to storage before returning, on the calling thread, and its boolean result
		// is ignored.
		editor.commit();
	}

	public String getToken() {
		return mySharedPreferences.getString(TOKEN, "");
	}

	public void setLoginState(boolean b) {
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean(LOGIN_STATE, b);
		editor.commit();
	}

	public boolean getLoginState() {
		// Stays false until setLoginState(true) has been committed.
		return mySharedPreferences.getBoolean(LOGIN_STATE, false);
	}

	public void setLoginName(String name) {
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(LOGIN_NAME, name);
		editor.commit();
	}

	public String getLoginName() {
		return mySharedPreferences.getString(LOGIN_NAME, "");
	}

	public void setPushChannelId(String channelId) {
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(CHANNEL_ID, channelId);
		editor.commit();
	}

	public String getPushChannelId() {
		return mySharedPreferences.getString(CHANNEL_ID, "");
	}

	/**
	 * Begin and end times are stored as caller-supplied strings; no format is checked here.
	 */
	public void setBeginTime(String start) {
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(BEGIN_TIME, start);
		editor.commit();
	}

	public String getBeginTime() {
		return mySharedPreferences.getString(BEGIN_TIME, "");
	}

	public void setEndTime(String end) {
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(END_TIME, end);
		editor.commit();
	}

	public String getEndTime() {
		return mySharedPreferences.getString(END_TIME, "");
	}

	public void setLaunchMd5(String md5) {
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(LAUNCH_MD5, md5);
		editor.commit();
	}

	public String getLaunchMd5() {
		return mySharedPreferences.getString(LAUNCH_MD5, "");
	}

}
