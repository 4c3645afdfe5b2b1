/*
 * Drives the comment list and the favourites screens as Robolectric activities, and checks the
 * favourite store directly. The comment tests build CommentListActivity for an item id and wait
 * for its adapter to fill. They then page forward and reload with HomeNewsTest's pull helper,
 * reading rows through its adapter and text helpers. The favourite tests toggle the star on an
 * article built by ArticleTest and open MyFavListActivity on the saved entry. They then call
 * DataUtils' save, has, list, cancel and delete methods beside a row written for another imei
 * through the content resolver.
 */
package com.beltebex.news;

import static com.beltebex.news.HomeNewsTest.list;
import static com.beltebex.news.HomeNewsTest.pull;
import static com.beltebex.news.HomeNewsTest.row;
import static com.beltebex.news.HomeNewsTest.rows;
import static com.beltebex.news.HomeNewsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.beltebex.bean.NewsContent;
import com.beltebex.data.DataUtils;
import com.beltebex.data.NewsDatabaseUtils;
import com.beltebex.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The comment list and the favourites, and the favourites' storage rules. */
public class CommentFavTest extends AppTest {

	@Test
	public void commentListShowsTenAPageAndPulls() throws Exception {
		// Item 101 has twelve comments in all, ten on page one and two on page two, as the counts
		// below check.
		CommentListActivity a = comments("101");
		final ListView list = list(a.findViewById(R.id.pullrefresh));
		// rows() is null until the activity sets an adapter, so the null check keeps the poll from
		// throwing before the first load arrives.
		waitFor(() -> rows(list) != null && rows(list).getCount() == 10);
		View newest = row(list, 0);
		assertEquals("内容：期待新学期。", text(newest, R.id.content));
		// The expected time is formatted with the same Utils.formatTime call and a day pattern, so
		// the check does not depend on the machine's time zone.
		assertEquals(Utils.formatTime(1717312000000L, "yyyy-MM-dd"), text(newest, R.id.time));
		// An up pull drags past the list's end and asks for page two, whose two rows are appended
		// after the first ten.
		pull(a.findViewById(R.id.pullrefresh), true);
		waitFor(() -> rows(list).getCount() == 12);
		assertEquals("内容：开学准备得很充分。", text(row(list, 11), R.id.content));
		// Keeping the current adapter lets the wait below end on either a replaced adapter or a
		// shown empty view, and the asserts after it require that neither blanked the list.
		final ListAdapter twelve = rows(list);
		pull(a.findViewById(R.id.pullrefresh), true); // page 3 is empty: the twelve stay
		waitFor(() -> rows(list) != twelve || a.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.empty).getVisibility());
		assertEquals(12, rows(list).getCount());
		final PullToRefreshListView pulled = a.findViewById(R.id.pullrefresh);
		server.failing = true; // a failed pull-up keeps the twelve too and ends its refresh
		pull(pulled, true);
		// The row count does not change on a failed pull-up, so the refresh ending is the only
		// sign that the failure has been handled.
		waitFor(() -> !pulled.isRefreshing());
		server.failing = false;
		assertEquals(View.GONE, a.findViewById(R.id.empty).getVisibility());
		assertEquals(12, rows(list).getCount());
		// A down pull reloads from page one, replacing the twelve rows with the first ten.
		pull(a.findViewById(R.id.pullrefresh), false);
		waitFor(() -> rows(list).getCount() == 10);
	}

	@Test
	public void commentListWithoutCommentsShowsTheEmptyView() throws Exception {
		// Item 123 has no comments, so both the list and the loading view must be gone in favour
		// of the empty view.
		final CommentListActivity a = comments("123");
		waitFor(() -> a.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.pullrefresh).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void favButtonTogglesAndMyFavListOpensAndDeletes() throws Exception {
		// The article is item 104 in category 428; each click on the star flips it between saved
		// and unsaved, shown by a toast and the icon drawable.
		NewsContentActivity article = ArticleTest.article("104", "428");
		View fav = article.findViewById(R.id.fav_layout);
		fav.performClick();
		assertEquals(article.getString(R.string.have_fav), toast());
		assertEquals(R.drawable.fav_icon_press, ArticleTest.background(article, R.id.fav_img));
		fav.performClick();
		assertEquals(article.getString(R.string.cancel_fav), toast());
		assertEquals(R.drawable.fav_icon_normal, ArticleTest.background(article, R.id.fav_img));
		// The third click saves it again, so MyFavListActivity has exactly one row to show.
		fav.performClick();

		final MyFavListActivity a = Robolectric.buildActivity(MyFavListActivity.class).setup().get();
		final ListView list = list(a.findViewById(R.id.pullrefresh));
		waitFor(() -> rows(list) != null && rows(list).getCount() == 1);
		View row = row(list, 0);
		assertEquals("看学校：走进实验小学的科技节", text(row, R.id.title));
		// Tapping a favourite must carry both the item id and the category id it was saved with
		// into the article intent.
		row.performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("104", open.getStringExtra("itemid"));
		assertEquals("428", open.getStringExtra("catid"));

		row.performLongClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.confirm_delete_this_fav), shadowOf(ask).getMessage());
		// The confirming button is the dialog's negative button, labelled yes; clicking it removes
		// the last favourite, so the empty view appears.
		assertEquals(a.getString(R.string.yes), ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> a.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertFalse(DataUtils.getInstance(a).hasFav("104"));
	}

	@Test
	public void favouritesAreKeyedByItemAndDevice() throws Exception {
		// The checks below show that this store sees only rows whose imei matches this device.
		DataUtils store = DataUtils.getInstance(RuntimeEnvironment.getApplication());
		ContentValues other = new ContentValues();
		other.put("imei", "another-device");
		other.put("itemid", "110");
		other.put("title", "t");
		other.put("addtime", "0");
		// A favourite for item 110 is inserted straight through the content resolver under a
		// different imei, bypassing DataUtils.
		RuntimeEnvironment.getApplication().getContentResolver().insert(NewsDatabaseUtils.MYFAV_URI, other);
		assertFalse(store.hasFav("110"));
		assertTrue(store.getNewsFav().isEmpty());
		// deleteFav reports false when it matches none of this device's rows.
		assertFalse(store.deleteFav("110"));

		NewsContent item = new NewsContent();
		item.setItemid("110");
		item.setCatid("429");
		item.setTitle("分享心得：班主任的一天");
		assertTrue(store.saveFav(item));
		// Saving the same item twice is not refused: both calls succeed, and getNewsFav then holds
		// two entries for item 110.
		assertTrue(store.saveFav(item));
		assertTrue(store.hasFav("110"));
		assertEquals(2, store.getNewsFav().size());
		assertEquals("429", store.getNewsFav().get(0).getCatid());
		// After cancelFav, hasFav finds no favourite for the item; an empty item id cancels
		// nothing.
		assertTrue(store.cancelFav("110"));
		assertFalse(store.hasFav("110"));
		assertFalse(store.cancelFav(""));
		// the other device's favourite is still there
		store.saveFav(item);
		// Once deleteFav has removed this device's new row, a resolver delete by item id alone
		// finds exactly one row, the other device's.
		assertTrue(store.deleteFav("110"));
		assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver().delete(NewsDatabaseUtils.MYFAV_URI,
				"itemid = ?", new String[] { "110" }));
	}

	/**
	 * Passes the item id as the itemid extra and runs setup, so the activity's views exist before
	 * the caller looks them up.
	 */
	private static CommentListActivity comments(String itemid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class);
		return Robolectric.buildActivity(CommentListActivity.class, intent.putExtra("itemid", itemid)).setup().get();
	}
}
