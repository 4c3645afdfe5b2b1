package com.beltebex.news;

import static com.beltebex.news.HomeNewsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.beltebex.bean.NewsItem;
import com.beltebex.network.CoreRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Category news from the sliding menu, and search; the shared helpers of the ask-me and account tests. */
public class CategorySearchTest extends AppTest {

	@Test
	public void menuOpensTheFiveCategoriesAndTheAskPage() throws Exception {
		MainScreen main = startMain();
		main.findViewById(R.id.back).performClick(); // the title bar's menu icon
		assertTrue(main.menu.isMenuShowing());
		int[] entries = {R.id.view_infos, R.id.know_infos, R.id.look_school, R.id.share_points, R.id.agree_teacher};
		int[] titles = {R.string.view_infos2, R.string.know_infos2, R.string.look_school2, R.string.share_points2,
				R.string.agree_teather2};
		String[] catids = {"426", "427", "428", "429", "435"};
		int[] sizes = {7, 5, 4, 4, 3}; // the seed's news per category, all on page 1
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			Intent intent = next(main);
			assertEquals(CategoryNewsActivity.class.getName(), intent.getComponent().getClassName());
			CategoryNewsActivity cat = Robolectric.buildActivity(CategoryNewsActivity.class, intent).setup().get();
			final PullToRefreshListView list = cat.findViewById(R.id.pullrefresh);
			waitFor(() -> rows(list) != null);
			assertEquals(cat.getString(titles[i]), text(cat, R.id.main_txt));
			assertEquals(sizes[i], rows(list).getCount());
			for (int r = 0; r < sizes[i]; r++) {
				assertEquals(catids[i], ((NewsItem) rows(list).getItem(r)).getCatid());
			}
			if (i == 0) { // pulling up asks for the (empty) page 2 and keeps page 1; pulling down reloads page 1
				assertEquals("教育新闻：全市中小学秋季学期开学准备就绪", title(list, 0));
				pullAndWait(list, Mode.PULL_FROM_END);
				assertEquals(7, rows(list).getCount());
				assertEquals(1, cat.PAGE_INDEX); // the empty page 2 is asked for again next time
				server.failing = true; // a failed pull-up ends its refresh and keeps the page too
				pull(list, Mode.PULL_FROM_END);
				waitFor(() -> !list.isRefreshing());
				server.failing = false;
				assertEquals(1, cat.PAGE_INDEX);
				assertEquals(7, rows(list).getCount());
				pullAndWait(list, Mode.PULL_FROM_START);
				assertEquals(7, rows(list).getCount());
			}
		}
		main.findViewById(R.id.ask_woba).performClick();
		assertFalse(main.menu.isMenuShowing());
		assertEquals(1, ((ViewPager) main.findViewById(R.id.tabpager)).getCurrentItem());
		assertEquals(main.getString(R.string.askme_wantquery), main.titleText.getText().toString());
	}

	@Test
	public void searchListsPagesAndOpensArticles() throws Exception {
		MainScreen main = startMain();
		final PullToRefreshListView news = main.view1.findViewById(R.id.pullrefresh);
		HomeNewsTest.pull(news, false); // the news list reloads while a search starts: both finish
		main.findViewById(R.id.search_tab).performClick();
		final View page = main.view3;
		EditText keyword = page.findViewById(R.id.etSearch);
		View search = page.findViewById(R.id.btnSearch);
		View clear = page.findViewById(R.id.ivDeleteText);
		final PullToRefreshListView list = page.findViewById(R.id.pullrefresh);
		search.performClick();
		assertEquals(main.getString(R.string.input_kw), toast());

		keyword.setText("："); // in 20 of the seed's titles
		assertEquals(View.VISIBLE, clear.getVisibility());
		search.performClick();
		waitFor(() -> rows(list) != null && !news.isRefreshing());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(10, rows(list).getCount());
		View first = row(list, 0);
		assertEquals("教育新闻：全市中小学秋季学期开学准备就绪", text(first, R.id.title));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1717300000000L)),
				text(first, R.id.time));

		pullAndWait(list, Mode.PULL_FROM_END);
		assertEquals(20, rows(list).getCount());
		assertEquals("教育新闻：高校招生咨询会举行", title(list, 19));
		row(list, 19).findViewById(R.id.itemid).performClick();
		Intent open = next(main);
		assertEquals(NewsContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("123", open.getStringExtra("itemid"));

		keyword.setText("看学校"); // a new search after a pull-up starts again from page 1
		final ListAdapter paged = rows(list);
		search.performClick();
		waitFor(() -> rows(list) != paged);
		assertEquals(4, rows(list).getCount());
		assertEquals("看学校：走进实验小学的科技节", title(list, 0));
		server.failing = true; // a failed search shows the empty view
		search.performClick();
		waitFor(() -> page.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		server.failing = false;

		clear.performClick();
		assertEquals("", keyword.getText().toString());
		search.performClick();
		assertEquals(main.getString(R.string.input_kw), toast());
	}

	/* ---------- helpers, also used by AskmeTest and AccountTest ---------- */

	/** MainScreen as the splash would open it without home data: it fetches page 1 itself. */
	static MainScreen startMain() throws Exception {
		final MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
		Field util = MainScreen.class.getDeclaredField("utilThread");
		util.setAccessible(true);
		final Thread checks = (Thread) util.get(main);
		// the start's version and launch picture checks answer (prompt or toast) before the test goes on
		waitFor(() -> !checks.isAlive() && main.view1.findViewById(R.id.loading).getVisibility() == View.GONE);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Logs the seed member in through the app's request (stores token, state and name). */
	static void login(Context c) {
		assertEquals("1", CoreRequest.getinstance(c).login("13800138000", "abc123").getStatus());
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The app's adapter behind the pull list (without the list's header and footer), or null. */
	static ListAdapter rows(PullToRefreshListView list) {
		return HomeNewsTest.rows(list.getRefreshableView());
	}

	static View row(PullToRefreshListView list, int i) {
		return HomeNewsTest.row(list.getRefreshableView(), i);
	}

	static String title(PullToRefreshListView list, int i) {
		return text(row(list, i), R.id.title);
	}

	/** A pull gesture's outcome: the list in that pull mode calls the app's refresh listener. */
	@SuppressWarnings("unchecked")
	static void pull(PullToRefreshListView list, Mode mode) throws Exception {
		list.setMode(mode);
		list.setRefreshing(false); // the refreshing state a released pull leaves
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((OnRefreshListener<ListView>) f.get(list)).onRefresh(list);
	}

	/** Pulls and waits until the app has set the list's new adapter. */
	static void pullAndWait(final PullToRefreshListView list, Mode mode) throws Exception {
		final ListAdapter before = rows(list);
		pull(list, mode);
		waitFor(() -> rows(list) != before);
	}
}
