/*
 * Stores and reads the app's local favorites and per-item user records through a ContentResolver,
 * using the URIs from NewsDatabaseUtils. Favorites are keyed by news item ID together with this
 * device's ID from Utils.getPhoneDeviceId, so each favorites call sees only this device's rows.
 * The user table holds an agree flag and a comment for each item. saveUser inserts the row, and
 * updateAgree or updateComment change it afterwards, so an update changes nothing until that row
 * exists. Every query method closes its cursor and returns a default (false, an empty list or a
 * blank UserContent) when the cursor is null or has no rows.
 */
package com.beltebex.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beltebex.bean.NewsContent;
import com.beltebex.bean.UserContent;
import com.beltebex.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库访问操作，内容提供者
 * 
 */
public class DataUtils {

	private static final String TAG = "DataUtils";
	/**
	 * Created once by getInstance with the first caller's Context; later Contexts are ignored.
	 */
	private static DataUtils store = null;
	private Context context;
	ContentResolver mContentResolver;

	// 我的收藏表字段
	public static String[] MYFAV_PROJECTION = new String[] {
			"_id", // 0
			"imei", // 1
			"title", // 2
			"addtime", // 3
			"itemid", // 4
			"mid", // 5
			"catid", // 6
	};

	// 新闻缓存表字段
	public static String[] NEWS_CACHE_PROJECTION = new String[] {
			"_id", // 0
			"imei", // 1
			"itemid", // 2
			"catid", // 3
			"title", // 4
			"count", // 5
			"title", // 6
			"thumb", // 7
			"hits", // 8
			"addtime", // 9
			"istoppic", // 10
			"mid", // 11
			"catname", // 12
			"istopname", // 13
			"copyfrom", // 14
	};

	// 新闻内容表字段
	public static String[] NEWS_CONTENT_PROJECTION = new String[] {
			"_id", // 0
			"imei", // 1
			"title", // 2
			"addtime", // 3
			"hits", // 4
			"thumb", // 5
			"copyfrom", // 6
			"catname", // 7
			"content", // 8
			"itemid", // 9
			"mid", // 10
			"catid", // 11
	};

	// 用户表字段
	public static String[] USER_PROJECTION = new String[] {
			"_id", // 0
			"imei", // 1
			"itemid", // 2
			"hasagree", // 3
			"comment_content", // 4
			"hascomment", // 5
	};

	private DataUtils(Context con) {
		this.context = con;
		mContentResolver = context.getContentResolver();
	}

	public static DataUtils getInstance(Context context) {
		if (store == null) {
			store = new DataUtils(context);
		}
		return store;
	}

	/**
	 * 取消收藏
	 * 
	 * @param itemid
	 *            新闻ID
	 * @return
	 */
	public boolean cancelFav(String itemid) {
		// Returns false without deleting when Utils.isEmptyString rejects the ID. Otherwise it
		// returns true only if at least one of this device's rows was deleted.
		if (!Utils.isEmptyString(itemid)) {
			String selection = "itemid = ? and imei = ?";
			int del = mContentResolver.delete(NewsDatabaseUtils.MYFAV_URI,
					selection, new String[] { itemid,
							String.valueOf(Utils.getPhoneDeviceId(context)) });
			if (del > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检查该新闻是否已收藏
	 * 
	 * @param itemid
	 *            新闻ID
	 * @return true已收藏，false未收藏
	 */
	public boolean hasFav(String itemid) {
		String selection1 = "itemid = ? and imei = ?";
		// True when any favorite row matches both the item and this device; a null cursor counts
		// as not saved.
		Cursor c1 = mContentResolver.query(NewsDatabaseUtils.MYFAV_URI,
				MYFAV_PROJECTION, selection1, new String[] {
						String.valueOf(itemid),
						String.valueOf(Utils.getPhoneDeviceId(context)) },
				null);
		boolean hasSave = false;
		if (c1 != null) {
			try {
				if (c1.getCount() > 0) {
					hasSave = true;
				}
				c1.close();
			} catch (Exception e) {
				e.printStackTrace();
				if (c1 != null)
					c1.close();
			}
		}
		return hasSave;
	}

	/**
	 * 删除收藏
	 * 
	 * @param itemid
	 *            新闻ID
	 * @return true删除成功，false删除失败
	 */
	public boolean deleteFav(String itemid) {
		// The same delete as cancelFav but without the empty-ID check. A null ID is sent as the
		// text null by String.valueOf.
		String selection = "itemid = ? and imei = ?";
		int del = mContentResolver.delete(NewsDatabaseUtils.MYFAV_URI,
				selection, new String[] { String.valueOf(itemid),
						String.valueOf(Utils.getPhoneDeviceId(context)) });
		if (del > 0)
			return true;
		else
			return false;
	}

	/**
	 * 收藏新闻
	 * 
	 * @param content
	 * @return true收藏成功，false收藏失败
	 */
	public boolean saveFav(NewsContent content) {
		// Returns true for any non-null content without looking at the insert result, and it does
		// not check hasFav first.
		if (content == null)
			return false;
		ContentValues values = new ContentValues();
		values.put("imei", Utils.getPhoneDeviceId(context)); // imei
		values.put("title", content.getTitle()); // 标题
		// Stores the add time in epoch milliseconds, which getNewsFav reads back as a string.
		values.put("addtime", System.currentTimeMillis()); // 添加时间
		values.put("itemid", content.getItemid()); // 新闻ID
		values.put("mid", content.getMid());
		values.put("catid", content.getCatid());
		mContentResolver.insert(NewsDatabaseUtils.MYFAV_URI, values);
		return true;
	}

	/**
	 * 获取某个用户(设备id)的所有收藏内容
	 * 
	 * @return
	 */
	public List<NewsContent> getNewsFav() {
		// Filters only by this device's ID, so every favorite saved on this device is returned.
		String selection1 = "imei ='" + Utils.getPhoneDeviceId(context) + "'";
		Cursor c1 = mContentResolver.query(NewsDatabaseUtils.MYFAV_URI,
				MYFAV_PROJECTION, selection1, null, null);
		List<NewsContent> lists = new ArrayList<NewsContent>();
		if (c1 != null) {
			try {
				if (c1.getCount() > 0) {
					// Walks every row and maps columns by name into NewsContent, with the imei
					// column going into setImsi.
					for (c1.moveToFirst(); !c1.isAfterLast(); c1.moveToNext()) {
						NewsContent info = new NewsContent();
						info.setImsi(c1.getString(c1.getColumnIndex("imei")));
						info.setTitle(c1.getString(c1.getColumnIndex("title")));
						info.setAddtime(c1.getString(c1
								.getColumnIndex("addtime")));
						info.setItemid(c1.getString(c1
								.getColumnIndex("itemid")));
						info.setMid(c1.getString(c1.getColumnIndex("mid")));
						info.setCatid(c1.getString(c1.getColumnIndex("catid")));
						lists.add(info);
					}
				}
				c1.close();
			} catch (Exception e) {
				e.printStackTrace();
				if (c1 != null)
					c1.close();
			}
		}
		return lists;
	}

	/******************* USER_TABLE 用户详情库 **********************************/

	public boolean saveUser(String itemid) {
		// Inserts a row with only imei and itemid set, leaving the agree flag and comment to the
		// table's defaults until the update methods fill them. Always returns true.
		ContentValues values = new ContentValues();
		values.put("imei", Utils.getPhoneDeviceId(context));
		values.put("itemid", itemid); // 新闻id
		mContentResolver.insert(NewsDatabaseUtils.USER_TABLE_URI, values);
		return true;
	}

	public boolean hasSaveUser(String itemid) {
		// Matches on item ID only, without the device ID, so a row saved under any device counts.
		String selection1 = "itemid = ?";
		Cursor c1 = mContentResolver.query(NewsDatabaseUtils.USER_TABLE_URI,
				USER_PROJECTION, selection1,
				new String[] { String.valueOf(itemid) }, null);
		boolean hasSave = false;
		if (c1 != null) {
			try {
				if (c1.getCount() > 0) {
					hasSave = true;
				}
				c1.close();
			} catch (Exception e) {
				e.printStackTrace();
				if (c1 != null)
					c1.close();
			}
		}
		return hasSave;
	}

	public boolean updateAgree(boolean hasAgree, String itemid) {
		ContentValues values = new ContentValues(1);
		// Stores the flag as 1 or 0, and isUserAgree compares against 1.
		values.put("hasagree", hasAgree ? 1 : 0);
		// Updates every row for the item regardless of device, and returns true when at least one
		// row changed.
		int state = context.getContentResolver().update(
				NewsDatabaseUtils.USER_TABLE_URI, values,
				"itemid = ?", new String[] { String.valueOf(itemid) });
		if (state > 0)
			return true;
		else
			return false;
	}

	public boolean updateComment(String itemid, String comment) {
		// Unlike updateAgree, this only touches this device's row, so it returns false when
		// saveUser has not inserted that row yet.
		String imei = Utils.getPhoneDeviceId(context);
		ContentValues values = new ContentValues(1);
		values.put("comment_content", comment);
		int state = context.getContentResolver().update(
				NewsDatabaseUtils.USER_TABLE_URI, values,
				"itemid = ? and imei = ?",
				new String[] { String.valueOf(itemid), String.valueOf(imei) });
		if (state > 0)
			return true;
		else
			return false;
	}

	public UserContent getUserContent(String imei) {
		String selection1 = "imei = ?";
		Cursor c1 = mContentResolver.query(NewsDatabaseUtils.USER_TABLE_URI,
				USER_PROJECTION, selection1,
				new String[] { String.valueOf(imei) }, null);
		// Fills the object from the first matching row only. With no row, the caller still gets
		// this new, unset object rather than null.
		UserContent info = new UserContent();
		if (c1 != null) {
			try {
				if (c1.getCount() > 0) {
					c1.moveToFirst();
					info.setImei(imei);
					info.setItemid(c1.getString(c1.getColumnIndex("itemid")));
					info.setHasagree(c1.getInt(c1.getColumnIndex("hasagree")));
					info.setHascomment(c1.getInt(c1
							.getColumnIndex("hascomment")));
					info.setComment_content(c1.getString(c1
							.getColumnIndex("comment_content")));
				}
				c1.close();
			} catch (Exception e) {
				e.printStackTrace();
				if (c1 != null)
					c1.close();
			}
		}
		return info;
	}

	public boolean isUserAgree(String itemid) {
		String imei = Utils.getPhoneDeviceId(context);
		String selection1 = "itemid = ? and imei = ?";
		Cursor c1 = mContentResolver.query(NewsDatabaseUtils.USER_TABLE_URI,
				USER_PROJECTION, selection1,
				new String[] { String.valueOf(itemid), String.valueOf(imei) },
				null);
		int hasagree = 0;
		if (c1 != null) {
			try {
				if (c1.getCount() > 0) {//在数据库中存在
					c1.moveToFirst();
					hasagree = c1.getInt(c1.getColumnIndex("hasagree"));
				}
				c1.close();
			} catch (Exception e) {
				e.printStackTrace();
				if (c1 != null)
					c1.close();
			}
		}
		// Only a stored 1 counts as agreed. A missing row, a null cursor or any other value gives
		// false.
		return hasagree == 1 ? true : false;
	}

}
