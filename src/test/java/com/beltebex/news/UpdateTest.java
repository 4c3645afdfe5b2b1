/*
 * Drives MainScreen through SettingsTest's settings and settle helpers. Each test then checks what
 * the start's version check and launch-picture fetch leave behind: dialogs, toasts, the cached
 * picture file, and the md5 and time window stored in NewsPreference. The cached and served
 * helpers compare the file in the app's own cache directory with the bytes the server replacement
 * serves. The splash tests build LoadingActivity on their own, so only its choice between the
 * cached picture and the logo is checked.
 */
package com.beltebex.news;

import static com.beltebex.news.SettingsTest.settings;
import static com.beltebex.news.SettingsTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltebex.data.NewsPreference;
import com.beltebex.util.Utils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;

/** The version check and the launch picture, with the rules they rest on. */
public class UpdateTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Path under the app's own cache directory "NewsAndroid/Cache", where these tests look for the
	 * launch picture and the downloaded APK.
	 */
	private File cached(String name) {
		return new File(StorageUtils.getOwnCacheDirectory(app, "NewsAndroid/Cache"), name);
	}

	/**
	 * Fetches the file over its own connection to the server replacement, so comparisons use the
	 * served bytes rather than the app's copy.
	 */
	private static byte[] served(String name) throws Exception {
		try (InputStream in = new URL("http://" + server.host() + "/data/" + name).openStream()) {
			return Utils.inputStreamToByte(in);
		}
	}

	@Test
	public void startPromptsForNewVersionDownloadsItAndRefusesTheUnsignedApk() throws Exception {
		// Mounted is the state Utils.isSDCardExisted treats as storage being present.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainScreen main = settings(); // manifest version 1.0, the server offers 1.1
		settle(main);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals("发现新版本1.1：优化新闻阅读体验，修复已知问题。\n\n" + app.getString(R.string.update_now),
				shadowOf(prompt).getMessage().toString());
		// The dialog's "yes" sits on the negative button, so the test also checks the label before
		// clicking.
		TextView yes = prompt.getButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(app.getString(R.string.yes), yes.getText());
		yes.performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog delivers button clicks through its handler
		final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress.isShowing());
		assertEquals(app.getString(R.string.updating), ((TextView) progress.findViewById(R.id.message)).getText());

		// Waiting on the failure toast. The bar at 100 then shows the whole file was read before
		// it was refused.
		waitFor(() -> app.getString(R.string.download_newversion_fail).equals(toast()));
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.bar)).getProgress());
		waitFor(() -> !progress.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity()); // no installer for the placeholder APK
		// Nothing is left in the cache after the refusal.
		assertFalse(cached("News_App.apk").exists());
	}

	@Test
	public void manualCheckAloneSaysLatestAndNeedsNetwork() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// installed as the server's latest version, so it answers status 0
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		MainScreen main = settings();
		settle(main);
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the automatic check stays silent
		main.findViewById(R.id.check_update).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.version_already_last),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// With no active network, Utils.isNetworkAvailable returns false, so the click answers
		// with a toast at once and no wait is needed.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.findViewById(R.id.check_update).performClick();
		assertEquals(app.getString(R.string.network_invalid), toast());
	}

	@Test
	public void startCachesLaunchPictureAndSplashShowsIt() throws Exception {
		MainScreen main = settings();
		settle(main);
		NewsPreference pref = NewsPreference.getinstance(app);
		byte[] picture = served("launch.png");
		assertArrayEquals(picture, Files.readAllBytes(cached("launch_pic.png").toPath()));
		// Lowercase hex, two digits per byte. The & 0xff stops negative bytes from sign-extending,
		// so byte -1 gives "ff" rather than "ffffffff".
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(picture)) {
			md5.append(String.format("%02x", b & 0xff));
		}
		assertEquals(md5.toString(), pref.getLaunchMd5());
		// Begin and end are epoch seconds, and the current second must fall inside the stored
		// window.
		long now = System.currentTimeMillis() / 1000;
		assertTrue(Long.parseLong(pref.getBeginTime()) <= now && now <= Long.parseLong(pref.getEndTime()));

		LoadingActivity splash = splash();
		Drawable bg = splash.findViewById(R.id.loading_bg).getBackground();
		// A width of 9 proves the background was decoded from the cached picture.
		assertEquals(9, ((BitmapDrawable) bg).getBitmap().getWidth()); // launch.png is 9x16
		assertEquals(View.INVISIBLE, splash.findViewById(R.id.logo).getVisibility());
	}

	@Test
	public void launchPictureFetchedAgainOnlyWhenItsWindowChanged() throws Exception {
		settle(settings());
		NewsPreference pref = NewsPreference.getinstance(app);
		File file = cached("launch_pic.png");
		// A one-byte file that differs from the served picture shows whether a later start
		// downloads it again.
		Files.write(file.toPath(), new byte[] {7});
		settle(settings()); // same md5 and window: kept
		assertArrayEquals(new byte[] {7}, Files.readAllBytes(file.toPath()));
		String end = pref.getEndTime();
		// Moving the end back one second makes the stored window differ from the server's. The
		// next start then fetches the picture again and stores the server's end time.
		pref.setEndTime(String.valueOf(Long.parseLong(end) - 1));
		settle(settings());
		assertArrayEquals(served("launch.png"), Files.readAllBytes(file.toPath()));
		assertEquals(end, pref.getEndTime());
	}

	@Test
	public void splashShowsPictureOnlyInsideItsWindowEndsIncluded() throws Exception {
		Files.write(cached("launch_pic.png").toPath(), served("launch.png"));
		NewsPreference pref = NewsPreference.getinstance(app);
		// If the clock moves to the next second while the splash is built, the window no longer
		// has both ends at now, so the loop retries, up to ten times.
		for (int tries = 0; ; tries++) { // a window of this very second: both ends are now
			long now = System.currentTimeMillis() / 1000;
			pref.setBeginTime(String.valueOf(now));
			pref.setEndTime(String.valueOf(now));
			LoadingActivity splash = splash();
			if (System.currentTimeMillis() / 1000 == now) {
				assertEquals(View.INVISIBLE, splash.findViewById(R.id.logo).getVisibility());
				assertTrue(splash.findViewById(R.id.loading_bg).getBackground() instanceof BitmapDrawable);
				break;
			}
			assertTrue(tries < 10);
		}
		long now = System.currentTimeMillis() / 1000;
		// Windows that lie wholly in the past or wholly in the future must both fall back to the
		// logo and show no picture.
		for (long[] window : new long[][] {{now - 20, now - 10}, {now + 10, now + 20}}) {
			pref.setBeginTime(String.valueOf(window[0]));
			pref.setEndTime(String.valueOf(window[1]));
			LoadingActivity splash = splash();
			assertEquals(View.VISIBLE, splash.findViewById(R.id.logo).getVisibility());
			assertFalse(splash.findViewById(R.id.loading_bg).getBackground() instanceof BitmapDrawable);
		}
	}

	/** The splash as launched; its home-news fetch is called off, as only the picture matters here. */
	private static LoadingActivity splash() {
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		splash.pullTask.cancel(false);
		return splash;
	}
}
