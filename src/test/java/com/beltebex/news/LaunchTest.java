/*
 * Starts the splash and checks that once its home-news fetch ends, it opens MainScreen with eleven
 * items in the data extra, the first with istoppic "1", and finishes itself.
 */
package com.beltebex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.beltebex.bean.NewsItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class LaunchTest extends AppTest {

	@Test
	public void splashFetchesHomeNewsAndOpensMainScreen() throws Exception {
		final LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it polls for.
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(MainScreen.class.getName(), next[0].getComponent().getClassName());
		ArrayList<NewsItem> data = next[0].getParcelableArrayListExtra("data");
		assertEquals(11, data.size());
		assertEquals("1", data.get(0).getIstoppic());
		assertTrue(splash.isFinishing());
	}
}
