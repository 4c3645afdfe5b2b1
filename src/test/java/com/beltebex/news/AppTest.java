package com.beltebex.news;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beltebex.data.AskmeBaUtils;
import com.beltebex.data.DataUtils;
import com.beltebex.data.NewsPreference;
import com.beltebex.network.CoreRequest;
import com.beltebex.server.NewsServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Base of the app's tests: one server replacement for the run, the app pointed at it, and the app's
 * singletons dropped before each test, as a new process would start without them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static NewsServer server;

	@Before
	public void pointAppAtServer() throws Exception {
		if (server == null) {
			server = NewsServer.start(0);
		}
		System.setProperty("news.scheme", "http://"); // the server replacement speaks plain HTTP
		System.setProperty("news.host", server.host());
		server.failing = false;
		drop(NewsPreference.class, "pref");
		drop(CoreRequest.class, "request");
		drop(DataUtils.class, "store");
		drop(AskmeBaUtils.class, "askmeBa");
	}

	private static void drop(Class<?> c, String name) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper, while background tasks finish, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
