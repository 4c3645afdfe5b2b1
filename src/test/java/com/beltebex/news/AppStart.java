/*
 * Launches the app end to end against a local server replacement and prints what the home screen
 * shows. The server is started first and its address goes into the news.scheme and news.host
 * system properties, which are set before LoadingActivity is built. The splash then runs until it
 * starts its next activity, and that intent builds MainScreen. The title and each news row are
 * read from MainScreen's views and printed.
 */
package com.beltebex.news;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltebex.server.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start, not a test: runs the server replacement on a free port, points the app at it,
 * launches LoadingActivity as a device would and prints what MainScreen shows once the home news is in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system choose a free port; host() gives the address the app is pointed
		// at.
		NewsServer server = NewsServer.start(0);
		System.setProperty("news.scheme", "http://");
		System.setProperty("news.host", server.host());
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		Intent next = null;
		// Every 20 ms the main looper's queued work is run so that the splash's results are
		// delivered. Polling stops once the splash has started an activity, or after 30000 ms.
		for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		MainScreen main = Robolectric.buildActivity(MainScreen.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Server: http://" + server.host());
		System.out.println("Title: " + (main.findViewById(R.id.logo).getVisibility() == View.VISIBLE ? "[logo] " : "")
				+ ((TextView) main.findViewById(R.id.main_txt)).getText());
		ListView list = (ListView) main.findViewById(R.id.pullrefresh).findViewById(android.R.id.list);
		// The list has header and footer views, so its adapter is a HeaderViewListAdapter;
		// unwrapping it makes index 0 the first news row.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			TextView top = (TextView) row.findViewById(R.id.istop);
			// The top badge is printed only when the row shows it.
			System.out.println((top.getVisibility() == View.VISIBLE ? "[" + top.getText() + "] " : "")
					+ ((TextView) row.findViewById(R.id.title)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.category_name)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.time)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.hits)).getText());
		}
		server.stop();
	}
}
