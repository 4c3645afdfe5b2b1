package com.beltebex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.beltebex.news.AskmeReplyActivity;
import com.beltebex.news.BuildConfig;
import com.beltebex.news.NewsContentActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: logging, text checks, time formatting, device id, files
 * and the intents that open news content and ask-me replies.
 */
public class Utils {

	/**
	 * Kinds of list request; AcquireTask stores the value but nothing reads it back.
	 */
	public enum REQUEST_CATEGORY {
		GET_CONTINUE_NEWS
	}

	// The strings phone_limit, email_limit and pwd_limit state these same rules to the user.
	/** 11 digits starting with 1 (mainland mobile number). */
	private static final Pattern PHONE = Pattern.compile("1\\d{10}");
	/** Name of letters, digits and . _ % + -, an @, then dot-separated labels ending in 2+ letters. */
	private static final Pattern EMAIL = Pattern
			.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	/** 6 to 16 letters or digits. */
	private static final Pattern PWD = Pattern.compile("[A-Za-z0-9]{6,16}");

	/** Worked out once per process; it does not change while the app runs. */
	private static String deviceId;

	/**
	 * Logs at debug level only in debug builds. Request logs can hold tokens, so release builds log
	 * nothing.
	 */
	public static void LOG(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	/**
	 * True for null or "". The text is not trimmed; callers trim first.
	 */
	public static boolean isEmptyString(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Turns each backslash-u escape with four hex digits into its character and leaves all other
	 * text as it is. An escaped backslash is kept as a pair, so the "u" after it is not decoded.
	 */
	public static String decodeUnicode(String s) {
		if (s == null) {
			return null;
		}
		int len = s.length();
		StringBuilder sb = new StringBuilder(len);
		int i = 0;
		while (i < len) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < len) {
				char next = s.charAt(i + 1);
				if (next == 'u' && i + 6 <= len && isHex(s, i + 2, i + 6)) {
					sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
					i += 6;
				} else {
					sb.append(c).append(next);
					i += 2;
				}
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int start, int end) {
		for (int i = start; i < end; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Never null and never holds a quote, since DataUtils puts it into SQL text. Tries the
	 * telephony device id (refused to normal apps on Android 10 and later), then ANDROID_ID, then a
	 * value derived from the build, which stays the same on one device.
	 */
	public static String getPhoneDeviceId(Context context) {
		if (deviceId != null) {
			return deviceId;
		}
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = clean(tm.getDeviceId());
			}
		} catch (Exception e) {
			// No READ_PHONE_STATE, or the platform no longer hands out the id.
		}
		if (isEmptyString(id)) {
			try {
				id = clean(Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID));
			} catch (Exception e) {
				id = null;
			}
		}
		if (isEmptyString(id)) {
			id = UUID.nameUUIDFromBytes((Build.MANUFACTURER + "/" + Build.MODEL + "/"
					+ Build.FINGERPRINT).getBytes()).toString();
		}
		deviceId = id;
		return deviceId;
	}

	private static String clean(String id) {
		return id == null ? null : id.replace("'", "").trim();
	}

	/**
	 * versionName from the manifest, or "" when it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getRecordTime(long millis) {
		return formatTime(millis, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Takes epoch seconds, as the server sends addtime, and shows date and time.
	 */
	public static String formatTime(long seconds) {
		return formatTime(seconds * 1000, "yyyy-MM-dd HH:mm");
	}

	/**
	 * Takes epoch milliseconds.
	 */
	public static String formatTime(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/**
	 * Copies the stream to dir + fileName; dir ends with "/" and is created when missing. The data
	 * goes to a temp file first and is renamed at the end, so a failed copy leaves no partial file.
	 * The caller closes the stream.
	 */
	public static void saveBitmap2File(InputStream in, String dir, String fileName)
			throws IOException {
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File target = new File(folder, fileName);
		File temp = File.createTempFile(fileName, ".tmp", folder);
		boolean done = false;
		try {
			OutputStream out = new FileOutputStream(temp);
			try {
				out.write(inputStreamToByte(in));
			} finally {
				out.close();
			}
			if (!temp.renameTo(target)) {
				throw new IOException("cannot rename to " + target);
			}
			done = true;
		} finally {
			if (!done) {
				temp.delete();
			}
		}
	}

	/**
	 * Returns null when the file cannot be decoded.
	 */
	public static Bitmap getBitmapByFilePath(Context context, String absPath) {
		try {
			return BitmapFactory.decodeFile(absPath);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static boolean isPhone(String s) {
		return s != null && PHONE.matcher(s).matches();
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	public static boolean testPwd(String s) {
		return s != null && PWD.matcher(s).matches();
	}

	public static void hideIME(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Never null: null or "" gives an empty list. Trailing empty parts are dropped.
	 */
	public static ArrayList<String> SplitString(String s, String sep) {
		ArrayList<String> list = new ArrayList<String>();
		if (isEmptyString(s)) {
			return list;
		}
		for (String part : s.split(Pattern.quote(sep))) {
			list.add(part);
		}
		return list;
	}

	/**
	 * The drawable as PNG bytes. A drawable that is not a plain bitmap is drawn onto one first.
	 */
	public static byte[] Bitmap2Bytes(Context context, int drawableRes) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes);
		if (bitmap == null) {
			Drawable d = context.getResources().getDrawable(drawableRes);
			int w = Math.max(d.getIntrinsicWidth(), 1);
			int h = Math.max(d.getIntrinsicHeight(), 1);
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			d.setBounds(0, 0, w, h);
			d.draw(canvas);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Reads the stream to its end. The caller closes it.
	 */
	public static byte[] inputStreamToByte(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static boolean isSDCardExisted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Opens NewsContentActivity with the extras it reads. A context that is not an Activity (the
	 * push receiver) needs a new task.
	 */
	public static void openNewsContent(Context context, String itemid, String catid,
			String title, boolean fromPush, boolean isHotNews, String mid) {
		Intent intent = new Intent(context, NewsContentActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("catid", catid);
		intent.putExtra("itemid", itemid);
		intent.putExtra("mid", mid);
		intent.putExtra("fromPush", fromPush);
		intent.putExtra("isHotNews", isHotNews);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Opens AskmeReplyActivity with the extras it reads. AskmeReplyActivity reads no extra for the
	 * last flag, so it is not passed on.
	 */
	public static void openAskmeReply(Context context, String itemid, String title,
			boolean fromPush, boolean isHotNews) {
		Intent intent = new Intent(context, AskmeReplyActivity.class);
		intent.putExtra("itemid", itemid);
		intent.putExtra("title", title);
		intent.putExtra("fromPush", fromPush);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
