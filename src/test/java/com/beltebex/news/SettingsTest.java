/*
 * Drives MainScreen's settings page and the screens its entries open, and lends its builders to
 * other tests. settings builds MainScreen from a home-news fetch, as the splash does, and clicks
 * the settings tab. settle joins MainScreen's utilThread and idles the main looper, and open
 * clicks an entry, checks the started activity's class and builds it. The tests check that
 * clearing the cache empties the image loader's caches, the title bitmaps, the cache folder and
 * the launch picture settings. They also check that the weibo and contact screens show server data
 * or their empty view, and that the web screens walk their history back before finishing.
 */
package com.beltebex.news;

import static com.beltebex.news.HomeNewsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.beltebex.bean.NewsItem;
import com.beltebex.data.NewsPreference;
import com.beltebex.network.CoreRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The settings page's clear cache, official weibo, contact us and website entries. */
public class SettingsTest extends AppTest {

	/** MainScreen as the splash opens it (home news in "data"), on its settings page. */
	static MainScreen settings() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The same page-one request HomeNewsTest.home makes, run on the calling thread.
		ArrayList<NewsItem> data = (ArrayList<NewsItem>) CoreRequest.getinstance(app).getNews(app, "31", 10, 1, false);
		MainScreen main = Robolectric.buildActivity(MainScreen.class,
				new Intent(app, MainScreen.class).putParcelableArrayListExtra("data", data)).setup().get();
		// Idling after the click lets the tab switch finish before the caller looks up settings
		// views.
		main.findViewById(R.id.setting_tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Waits for MainScreen's start-up checks (version, then launch picture) to end. */
	static void settle(MainScreen main) throws Exception {
		((Thread) main.utilThread).join(15000);
		// join waits at most fifteen seconds and does not fail on timeout, so a thread still
		// running lets the test go on; idling then runs whatever the thread posted to the main
		// looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity that a click on the entry starts, built from its intent. */
	static <T extends Activity> T open(MainScreen main, int entry, Class<T> type) {
		main.findViewById(entry).performClick();
		// getNextStartedActivity removes the recorded intent, so each click's intent is read once.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** A host where nothing listens. */
	static String deadHost() throws Exception {
		// Port 0 lets the system pick a free port, and closing the socket leaves it with no
		// listener, so connections to it are refused.
		ServerSocket s = new ServerSocket(0);
		s.close();
		return "127.0.0.1:" + s.getLocalPort();
	}

	@Test
	public void clearCacheEmptiesImageCachesCacheFolderAndLaunchPictureSettings() throws Exception {
		MainScreen main = settings();
		settle(main); // the launch picture is now in the cache folder and its settings are stored
		Context app = RuntimeEnvironment.getApplication();
		NewsPreference pref = NewsPreference.getinstance(app);
		// The cache folder that settle waited on; the launch picture is stored here.
		File cache = StorageUtils.getOwnCacheDirectory(app, "NewsAndroid/Cache");
		assertTrue(new File(cache, "launch_pic.png").isFile());
		assertFalse(pref.getLaunchMd5().isEmpty());
		ImageLoader loader = ImageLoader.getInstance();
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		loader.getMemoryCache().put("http://img/1.png_4x4", bitmap); // UIL keys are uri_WxH
		File disk = loader.getDiskCache().getDirectory();
		disk.mkdirs();
		// One file in the disk cache folder gives clear cache something to delete there.
		Files.write(new File(disk, "img1").toPath(), new byte[] {1});
		// An entry in the title bitmaps, so the check after the click shows that they are emptied
		// too.
		NewsApplication.mTitleBitmaps.put("t", new SoftReference<Bitmap>(bitmap));

		main.findViewById(R.id.clear_cache).performClick();

		assertTrue(loader.getMemoryCache().keys().isEmpty());
		// Only the journal may remain; any other file left in the disk cache fails the check.
		for (String left : disk.list()) {
			assertEquals("journal", left); // the LRU disk cache's own index, empty again
		}
		assertTrue(NewsApplication.mTitleBitmaps.isEmpty());
		// The folder itself stays, but it must hold nothing, the launch picture included.
		assertEquals(0, cache.list().length);
		// Clearing also resets the launch picture's md5 and its begin and end times to empty
		// strings.
		assertEquals("", pref.getLaunchMd5());
		assertEquals("", pref.getBeginTime());
		assertEquals("", pref.getEndTime());
		assertEquals(app.getString(R.string.cache_clear_success), toast());
	}

	@Test
	public void officialWeiboListsPostsWithTheirPictures() throws Exception {
		MainScreen main = settings();
		OfficialWeiboListActivity weibo = open(main, R.id.weibo, OfficialWeiboListActivity.class);
		final ListView list = (ListView) weibo.findViewById(R.id.list);
		// getChildCount counts laid-out rows, so three children means all three posts are on
		// screen.
		waitFor(() -> list.getChildCount() == 3);
		assertEquals(View.GONE, weibo.findViewById(R.id.loading).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		View row = list.getChildAt(0);
		assertEquals("秋季学期开学准备工作已全部就绪，祝同学们新学期快乐！", ((TextView) row.findViewById(R.id.content)).getText());
		// SimpleDateFormat here uses the default zone and locale of the machine running the test.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1717300000000L)),
				((TextView) row.findViewById(R.id.time)).getText());
		final ImageView img = (ImageView) row.findViewById(R.id.img);
		// The picture loads after the row is built, so the test waits until the image view holds a
		// bitmap drawable.
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
		assertEquals(6, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth()); // weibo1.png is 6x6
		settle(main);
	}

	@Test
	public void officialWeiboShowsEmptyViewWhenTheServerFails() throws Exception {
		// The screen is built after news.host names a port with no listener, and the test expects
		// its request to fail there.
		System.setProperty("news.host", deadHost());
		final OfficialWeiboListActivity weibo = Robolectric.buildActivity(OfficialWeiboListActivity.class).setup().get();
		waitFor(() -> weibo.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, weibo.findViewById(R.id.list).getVisibility());
		assertEquals(View.GONE, weibo.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void contactUsShowsAddressTelZipAndPinsTheGivenPoint() throws Exception {
		MainScreen main = settings();
		final ContactusActivity contact = open(main, R.id.contact_us, ContactusActivity.class);
		// The address arrives from the server after the screen starts, so the wait looks for part
		// of it before the exact strings are checked.
		waitFor(() -> text(contact, R.id.address).contains("人民路"));
		assertEquals(contact.getString(R.string.contact_address, "人民路100号教育大厦"), text(contact, R.id.address));
		assertEquals(contact.getString(R.string.contact_tel, "0731-88886666"), text(contact, R.id.tel));
		assertEquals(contact.getString(R.string.contact_zip, "410000"), text(contact, R.id.zip));
		List<?> pins = ((MapView) contact.findViewById(R.id.bmapView)).getMap().getOverlays();
		assertEquals(1, pins.size());
		LatLng at = ((MarkerOptions) pins.get(0)).getPosition(); // the server gives "112.982279,28.19409" (lng,lat)
		// The two numbers from the server must come back unchanged, only swapped into LatLng's
		// latitude-first order.
		assertEquals(28.19409, at.latitude, 1e-9);
		assertEquals(112.982279, at.longitude, 1e-9);
		settle(main);
	}

	@Test
	public void websiteOpensInBrowserAndWebScreensWalkTheirHistoryOnBack() throws Exception {
		MainScreen main = settings();
		main.findViewById(R.id.offical_website).performClick();
		Intent browse = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		// The website entry hands the URL to a browser through ACTION_VIEW rather than opening one
		// of the app's web screens.
		assertEquals("http://www.edu-portal.example", browse.getDataString());
		settle(main);

		OfficialWebsiteActivity site = Robolectric.buildActivity(OfficialWebsiteActivity.class).setup().get();
		assertEquals(site.getString(R.string.offical_website), site.titleText.getText());
		walkBack(site, "http://www.edu-portal.example");
		WenwobaActivity woba = Robolectric.buildActivity(WenwobaActivity.class).setup().get();
		assertEquals(woba.getString(R.string.ask_woba), woba.titleText.getText());
		walkBack(woba, "http://www.edu-portal.example/mob/wenwoba/wenwoba.html");
		WebView web = (WebView) woba.findViewById(R.id.webView); // a failed page keeps the empty view
		// The shadow returns the WebViewClient the screen set, so calling it directly plays a
		// failed load followed by its finish callback.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://x");
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://x");
		assertEquals(View.VISIBLE, woba.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, web.getVisibility());
	}

	/** The screen loaded its page; a followed link shows, Back returns to the page, Back again leaves. */
	private static void walkBack(Activity screen, String page) {
		WebView web = (WebView) screen.findViewById(R.id.webView);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(page, shadow.getLastLoadedUrl());
		// ShadowWebView keeps history only from these pushed entries, which canGoBack and goBack
		// then use.
		shadow.pushEntryToHistory(page);
		// Fires the client's start and finish callbacks for the page, after which the checks below
		// expect the web view shown and the loading text gone.
		shadow.performSuccessfulPageLoadClientCallbacks();
		String link = page + "?p=2";
		// The client must claim the link by returning true, so it loads in the same view; its
		// history entry is then added as if it had loaded.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
		shadow.pushEntryToHistory(link);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.loading_data_text).getVisibility());
		// The first Back steps back through the web history instead of closing the screen.
		back(screen);
		assertEquals(page, web.getUrl());
		assertFalse(screen.isFinishing());
		back(screen);
		assertTrue(screen.isFinishing());
	}

	static void back(Activity a) {
		// A full press needs both down and up events, since Activity acts on Back when the key
		// goes up.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
