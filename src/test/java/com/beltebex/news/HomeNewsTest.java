/*
 * Checks MainScreen's first page of home news, and supplies the list and gesture helpers that
 * other tests import. mainScreen builds MainScreen from news fetched by home, the same CoreRequest
 * call the splash makes, so the first rows come from the intent. The tests then pull the
 * PullToRefreshListView. pull scrolls the inner ListView to one end with repeated drags and then
 * drags the pull widget itself. drag and touch turn each drag into a down event, ten moves and an
 * up event. rows unwraps a header adapter so that counts and getView reach the app's own adapter.
 */
package com.beltebex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltebex.bean.NewsItem;
import com.beltebex.network.CoreRequest;
import com.beltebex.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Home news (MainScreen page 1) and its paging rules; the pull gesture helpers for the other lists. */
public class HomeNewsTest extends AppTest {

	@Test
	public void homeRowsShowTheNewsAndPullsReloadOrAppend() throws Exception {
		ArrayList<NewsItem> data = home();
		MainScreen main = mainScreen(data);
		final ListView list = list(main.findViewById(R.id.pullrefresh));
		// The rows come straight from the data extra, so they can be counted without waiting; the
		// page-one request of size ten yields eleven.
		assertEquals(11, rows(list).getCount());
		View top = row(list, 0);
		assertEquals("教育新闻：全市中小学秋季学期开学准备就绪", text(top, R.id.title));
		assertEquals("资讯观点", text(top, R.id.category_name));
		// The expected time is formatted with the same Utils.formatTime call, so the check does
		// not depend on the machine's time zone.
		assertEquals(Utils.formatTime(1717300000L), text(top, R.id.time));
		assertEquals(data.get(0).getHits(), text(top, R.id.hits)); // 520 and one more for each read
		// Only a row marked as top shows the istop label; the second row keeps it gone.
		assertEquals(View.VISIBLE, top.findViewById(R.id.istop).getVisibility());
		assertEquals("头条", text(top, R.id.istop));
		View next = row(list, 1);
		assertEquals("新闻发布会介绍今年招生政策", text(next, R.id.title));
		assertEquals(View.GONE, next.findViewById(R.id.istop).getVisibility());

		pull(main.findViewById(R.id.pullrefresh), true);
		// An up pull appends page two, ten more rows for twenty-one, with the first new one at
		// index 11.
		waitFor(() -> rows(list).getCount() == 21);
		assertEquals("全市教师培训计划发布", text(row(list, 11), R.id.title));
		pull(main.findViewById(R.id.pullrefresh), false);
		// A down pull reloads page one, so the list is back to eleven rows with the headline label
		// on top.
		waitFor(() -> rows(list).getCount() == 11);
		assertEquals("头条", text(row(list, 0), R.id.istop));
	}

	@Test
	public void withoutNetworkHomeToastsAndShowsEmptyView() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app's connectivity check fails.
		shadowOf(cm).setActiveNetworkInfo(null);
		// offline, the splash's request gives an empty list
		MainScreen main = mainScreen(new ArrayList<NewsItem>());
		assertTrue(ShadowToast.showedToast(main.getString(R.string.network_invalid)));
		// Looking the empty view up through the list's parent picks the home page's own empty
		// view, not just the first view with that id in the window.
		assertEquals(View.VISIBLE, ((View) main.findViewById(R.id.pullrefresh).getParent()).findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.pullrefresh).getVisibility());
	}

	@Test
	public void endPullsAskForTheNextPageAndStartPullsRestartAtPageOne() throws Exception {
		MainScreen main = mainScreen(home());
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.pullrefresh);
		final ListView list = ptr.getRefreshableView();
		pull(ptr, true);
		waitFor(() -> rows(list).getCount() == 21);
		pull(ptr, true);
		// Page three holds only two rows, taking the list to twenty-three.
		waitFor(() -> rows(list).getCount() == 23);
		// page 4 is empty: the list stays, and the refresh ends
		pull(ptr, true);
		// The widget is refreshing right after the gesture; the wait then checks that the empty
		// page four still ends it.
		assertTrue(ptr.isRefreshing());
		waitFor(() -> !ptr.isRefreshing());
		assertEquals(23, rows(list).getCount());
		pull(ptr, false);
		waitFor(() -> rows(list).getCount() == 11);
		// after a reload the next end pull is page 2 again
		pull(ptr, true);
		waitFor(() -> rows(list).getCount() == 21);
		assertEquals("全市教师培训计划发布", text(row(list, 11), R.id.title));
	}

	/** The home news as LoadingActivity fetches it for MainScreen's "data" extra. */
	static ArrayList<NewsItem> home() {
		Context app = RuntimeEnvironment.getApplication();
		// The request runs on the calling thread; the cast is needed because
		// putParcelableArrayListExtra takes an ArrayList.
		return (ArrayList<NewsItem>) CoreRequest.getinstance(app).getNews(app, "31", 10, 1, false);
	}

	static MainScreen mainScreen(ArrayList<NewsItem> data) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainScreen.class);
		// MainScreen reads its first rows from this extra, so an empty list here acts as a failed
		// fetch.
		intent.putParcelableArrayListExtra("data", data);
		return Robolectric.buildActivity(MainScreen.class, intent).setup().get();
	}

	static ListView list(View pullToRefresh) {
		return ((PullToRefreshListView) pullToRefresh).getRefreshableView();
	}

	/** The app's adapter behind the list's header and footer. */
	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// ListView wraps its adapter in a HeaderViewListAdapter when headers or footers exist;
		// unwrapping keeps them out of counts and positions, and a list with no adapter yet gives
		// null.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static View row(ListView list, int i) {
		// Builds a fresh view for position i without a recycled one, so it works even for rows
		// scrolled off screen.
		return rows(list).getView(i, null, list);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Pulls the list by touch as a finger would: scrolls it to its start (or end) first, then drags
	 * down from the start (reload) or up from the end (next page) and lets go.
	 */
	static void pull(View pullToRefresh, boolean up) {
		ListView list = list(pullToRefresh);
		// A tenth of the widget's height per move, negative for an up pull since the finger moves
		// toward the top; for a height of 800 the step is -80, so ten moves cover 800 pixels.
		float step = (up ? -1 : 1) * pullToRefresh.getHeight() / 10f;
		// Each drag scrolls the inner list by up to one height; at most twenty are tried, so the
		// final drag still runs if the list never reports reaching its end.
		for (int i = 0; i < 20 && (up ? list.getLastVisiblePosition() < list.getCount() - 1
				: list.getFirstVisiblePosition() > 0); i++) {
			drag(list, step);
		}
		// The last drag goes to the pull widget rather than the inner list, which is what starts
		// the refresh.
		drag(pullToRefresh, step);
	}

	private static void drag(View v, float step) {
		// Starting in the middle with ten moves of a tenth of the height, the gesture ends half a
		// height past the edge: y goes from h/2 to -h/2 going up, or to 1.5h going down.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		// Every event of the gesture shares this down time, which is how MotionEvent ties the
		// moves and the up to the same down.
		long t = SystemClock.uptimeMillis();
		touch(v, t, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			touch(v, t, MotionEvent.ACTION_MOVE, x, y + i * step);
		}
		touch(v, t, MotionEvent.ACTION_UP, x, y + 10 * step);
	}

	private static void touch(View v, long downTime, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		// obtain takes the event from a shared pool, so it is recycled once dispatched.
		e.recycle();
	}
}
