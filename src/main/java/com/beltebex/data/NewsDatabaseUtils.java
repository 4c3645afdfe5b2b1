/*
 * Exposes a SQLite database of four tables through a content provider, so callers read and write
 * rows with content URIs instead of opening the database. A static UriMatcher maps each table's
 * URI path under the authority to a code. Query, insert, update and delete each turn that code
 * into a table name and pass the selection, values and sort order straight to SQLiteDatabase. The
 * nested helper creates all four tables on first open, and the provider's onCreate builds that
 * helper, so every data method depends on onCreate having run. Delete and update notify observers
 * of the same URI only when rows changed; insert notifies after every call.
 */
package com.beltebex.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.beltebex.util.Utils;

public class NewsDatabaseUtils extends ContentProvider {
	/**
	 * Built in onCreate; every data method opens its database through it.
	 */
	private NewsDatabaseHelper mOpenHelper;

	private static UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final String TAG = "NewsDatabaseUtils";
	/**
	 * Returned by getType for every URI, whatever table it names.
	 */
	private static final String VND_ANDROID_DIR_LOAD = "vnd.android-dir/cunnar-load";
	private static final String DB_NAME = "news.db";
	private static final String AUTHORITY = "com.beltebex.news";

	private static final String MYFAV_TABLE = "my_fav";
	private static final String NEWS_CACHE_TABLE = "news_cache";
	private static final String USER_TABLE = "user_table";
	private static final String NEWS_CONTENT_TABLE = "news_content";

	private static final String MYFAV_URI_STRING = "content://" + AUTHORITY
			+ "/" + MYFAV_TABLE;
	private static final String NEWS_CACHE_URI_STRING = "content://"
			+ AUTHORITY + "/" + NEWS_CACHE_TABLE;
	private static final String USER_URI_STRING = "content://" + AUTHORITY
			+ "/" + USER_TABLE;
	private static final String NEWS_CONTENT_URI_STRING = "content://"
			+ AUTHORITY + "/" + NEWS_CONTENT_TABLE;

	/**
	 * Match codes returned by mUriMatcher.
	 */
	public static final int URI_MYFAV = 1;
	private static final int URI_NEWS_CACHE = 2;
	private static final int URI_NEWS_CONTENT = 3;
	private static final int URI_USER_TABLE = 4;

	/**
	 * Public parsed forms of the strings above, for callers to pass to a ContentResolver or to
	 * register observers on.
	 */
	public static final Uri MYFAV_URI = Uri.parse(MYFAV_URI_STRING);
	public static final Uri NEWS_CACHE_URI = Uri.parse(NEWS_CACHE_URI_STRING);
	public static final Uri NEWS_CONTENT_URI = Uri
			.parse(NEWS_CONTENT_URI_STRING);
	public static final Uri USER_TABLE_URI = Uri.parse(USER_URI_STRING);

	/**
	 * SQLiteOpenHelper calls onCreate the first time the file is opened, and calls onUpgrade when
	 * the stored version is lower than DB_VERSION.
	 */
	static class NewsDatabaseHelper extends SQLiteOpenHelper {

		final static int DB_VERSION = 1000;
		Context context;

		public NewsDatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every table gets an autoincrement _id key; all other columns are text except the two
			// flags in the user table.
			String myfav_sql = "CREATE TABLE "
					+ MYFAV_TABLE
					+ "(_id integer PRIMARY KEY AUTOINCREMENT,  imei text,"
					+ "title text,addtime text,itemid text,mid text,"
					+ "catid text);";
			db.execSQL(myfav_sql);

			String content_sql = "CREATE TABLE "
					+ NEWS_CONTENT_TABLE
					+ "(_id integer PRIMARY KEY AUTOINCREMENT,  imei text,"
					+ "title text,addtime text, hits text,thumb text,"
					+ "copyfrom text,catname text,content text, itemid text,"
					+ "mid text,catid text);";
			db.execSQL(content_sql);

			String news_sql = "CREATE TABLE "
					+ NEWS_CACHE_TABLE
					+ "(_id integer PRIMARY KEY AUTOINCREMENT,  imei text, "
					+ "itemid text,catid text,title text, thumb text,"
					+ "hits text,addtime text,istoppic text, mid text,"
					+ "catname text,istopname text,copyfrom text);";
			db.execSQL(news_sql);

			// hasagree and hascomment become 0 when an insert leaves them out.
			String user_sql = "CREATE TABLE "
					+ USER_TABLE
					+ "(_id integer PRIMARY KEY AUTOINCREMENT,  imei text, "
					+ "itemid text,hasagree integer default 0,"
					+ "hascomment integer default 0, comment_content text);";
			db.execSQL(user_sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only logs, so existing tables and rows stay as they are when the version rises.
			Utils.LOG(TAG, " database onUpgrage from " + oldVersion + " to "
					+ newVersion);
			Utils.LOG(TAG, "onUpgrade------------");
		}

	}

	static {
		// The codes registered here are what the if-chains and switches below compare against.
		mUriMatcher.addURI(AUTHORITY, MYFAV_TABLE, URI_MYFAV);
		mUriMatcher.addURI(AUTHORITY, NEWS_CACHE_TABLE, URI_NEWS_CACHE);
		mUriMatcher.addURI(AUTHORITY, NEWS_CONTENT_TABLE, URI_NEWS_CONTENT);
		mUriMatcher.addURI(AUTHORITY, USER_TABLE, URI_USER_TABLE);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Each branch calls match again. An unmatched URI falls through with ret 0, so nothing is
		// deleted and no notification is sent. A null selection deletes every row of the matched
		// table.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int ret = 0;
		if (mUriMatcher.match(uri) == URI_MYFAV) {
			ret = db.delete(MYFAV_TABLE, selection, selectionArgs);
		} else if (mUriMatcher.match(uri) == URI_NEWS_CACHE) {
			ret = db.delete(NEWS_CACHE_TABLE, selection, selectionArgs);
		} else if (mUriMatcher.match(uri) == URI_NEWS_CONTENT) {
			ret = db.delete(NEWS_CONTENT_TABLE, selection, selectionArgs);
		} else if (mUriMatcher.match(uri) == URI_USER_TABLE) {
			ret = db.delete(USER_TABLE, selection, selectionArgs);
		}
		if (ret > 0) {
			notifyChange(uri);
		}
		return ret;
	}

	@Override
	public String getType(Uri uri) {
		return VND_ANDROID_DIR_LOAD;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// An unmatched URI inserts nothing, yet notifyChange still runs. The row id from db.insert
		// is discarded and null is returned, so callers cannot get the new _id from this call.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		if (mUriMatcher.match(uri) == URI_MYFAV) {
			db.insert(MYFAV_TABLE, null, values);
		} else if (mUriMatcher.match(uri) == URI_NEWS_CACHE) {
			db.insert(NEWS_CACHE_TABLE, null, values);
		} else if (mUriMatcher.match(uri) == URI_NEWS_CONTENT) {
			db.insert(NEWS_CONTENT_TABLE, null, values);
		} else if (mUriMatcher.match(uri) == URI_USER_TABLE) {
			db.insert(USER_TABLE, null, values);
		}
		notifyChange(uri);
		return null;
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened by the first getReadableDatabase or
		// getWritableDatabase call.
		mOpenHelper = new NewsDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Unlike update and delete, an unknown URI throws IllegalStateException here instead of
		// returning an empty result.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cur = null;
		switch (mUriMatcher.match(uri)) {
		case URI_MYFAV:
			cur = db.query(MYFAV_TABLE, projection, selection, selectionArgs,
					null, null, sortOrder);
			break;
		case URI_NEWS_CACHE:
			cur = db.query(NEWS_CACHE_TABLE, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case URI_NEWS_CONTENT:
			cur = db.query(NEWS_CONTENT_TABLE, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case URI_USER_TABLE:
			cur = db.query(USER_TABLE, projection, selection, selectionArgs,
					null, null, sortOrder);
			break;
		default:
			throw new IllegalStateException("Unrecognized URI:" + uri);
		}
		return cur;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		// An unknown URI leaves count at 0, so no row changes and no notification is sent.
		switch (mUriMatcher.match(uri)) {
		case URI_MYFAV:
			count = db.update(MYFAV_TABLE, values, selection, selectionArgs);
			break;
		case URI_NEWS_CACHE:
			count = db.update(NEWS_CACHE_TABLE, values, selection, selectionArgs);
			break;
		case URI_NEWS_CONTENT:
			count = db.update(NEWS_CONTENT_TABLE, values, selection, selectionArgs);
			break;
		case URI_USER_TABLE:
			count = db.update(USER_TABLE, values, selection, selectionArgs);
			break;
		default:
			break;
		}
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	/**
	 * A null observer means no registered observer is left out of the callback.
	 */
	public void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

}
