/*
 * Covers the push service start-up, what a push notification click opens, and MainScreen's tab bar
 * and Back handling. click passes a JSON payload to the push library's
 * PushManager.sendNotificationClick and then runs the main looper. The next started activity then
 * shows where the click was sent: types 1 and 3 open an article, type 2 a reply screen, and type 9
 * nothing. MainScreen comes from SettingsTest.settings, and the tests that build it end with
 * settle, which waits for its start-up checks.
 */
package com.beltebex.news;

import static com.beltebex.news.SettingsTest.back;
import static com.beltebex.news.SettingsTest.settings;
import static com.beltebex.news.SettingsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.beltebex.data.NewsPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Push notifications with their click types, and MainScreen's tabs and exit. */
public class PushTabsTest extends AppTest {

	/**
	 * The application's shadow records the services and activities started from the app context,
	 * which the tests read back.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void mainScreenStartsPushServiceAndBindStoresChannelId() throws Exception {
		MainScreen main = settings();
		// MainScreen starts NewsService with the start action; the stored channel id stays empty
		// until that service runs.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(NewsService.class.getName(), start.getComponent().getClassName());
		assertEquals("start_baidu_push_service", start.getAction());
		assertEquals("", NewsPreference.getinstance(app).getPushChannelId());
		// Robolectric only records started services, so the service is created and handed the
		// start intent by hand.
		Robolectric.buildService(NewsService.class, start).create().startCommand(0, 1);
		// Work that the start command posted to the main looper runs here, before the channel id
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PushManager.getChannelId().isEmpty());
		assertEquals(PushManager.getChannelId(), NewsPreference.getinstance(app).getPushChannelId());
		settle(main);
	}

	/**
	 * The JSON is built by concatenation, so values must hold no quotes or backslashes; for
	 * example, click("2", "501", "", "", "x") sends
	 * {"type":"2","itemid":"501","catid":"","mid":"","bt":"x"}.
	 */
	private Intent click(String type, String itemid, String catid, String mid, String bt) {
		PushManager.sendNotificationClick(app, "title", "description", "{\"type\":\"" + type + "\",\"itemid\":\""
				+ itemid + "\",\"catid\":\"" + catid + "\",\"mid\":\"" + mid + "\",\"bt\":\"" + bt + "\"}");
		// Idling lets the click reach the app and start its activity before the next started one
		// is read; null means nothing was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void notificationClickOpensArticleOrReplyByType() throws Exception {
		Intent hot = click("1", "101", "426", "31", "");
		assertEquals(NewsContentActivity.class.getName(), hot.getComponent().getClassName());
		// The click starts the activity from outside any activity, which Android allows only with
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((hot.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("101", hot.getStringExtra("itemid"));
		assertEquals("426", hot.getStringExtra("catid"));
		assertTrue(hot.getBooleanExtra("fromPush", false));
		// Type 1 marks the article as hot news, while type 3 below passes mid and leaves isHotNews
		// false.
		assertTrue(hot.getBooleanExtra("isHotNews", false));
		final NewsContentActivity article = Robolectric.buildActivity(NewsContentActivity.class, hot).setup().get();
		final TextView title = (TextView) article.findViewById(R.id.title_text);
		// Item 101's title is the home headline, so its appearance shows that the article has
		// loaded.
		waitFor(() -> title.getText().toString().equals("教育新闻：全市中小学秋季学期开学准备就绪"));

		Intent news = click("3", "103", "427", "31", "");
		assertEquals(NewsContentActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("103", news.getStringExtra("itemid"));
		assertEquals("427", news.getStringExtra("catid"));
		assertEquals("31", news.getStringExtra("mid"));
		assertTrue(news.getBooleanExtra("fromPush", false));
		// A default of true makes this fail if the extra is missing, not only if it is set to
		// true.
		assertFalse(news.getBooleanExtra("isHotNews", true));
		final NewsContentActivity pushed = Robolectric.buildActivity(NewsContentActivity.class, news).setup().get();
		final ListView related = HomeNewsTest.list(pushed.findViewById(R.id.list));
		waitFor(() -> HomeNewsTest.rows(related) != null); // loaded, but a pushed article keeps it hidden
		assertEquals(View.GONE, pushed.findViewById(R.id.list).getVisibility());

		// Type 2 uses only itemid and bt, and bt becomes the reply screen's title extra.
		Intent reply = click("2", "501", "", "", "建议增加校车线路");
		assertEquals(AskmeReplyActivity.class.getName(), reply.getComponent().getClassName());
		assertTrue((reply.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("501", reply.getStringExtra("itemid"));
		assertEquals("建议增加校车线路", reply.getStringExtra("title"));
		assertTrue(reply.getBooleanExtra("fromPush", false));

		assertNull(click("9", "101", "426", "31", "")); // an unknown type opens nothing

		// not logged in and MainScreen never ran: the reply asks for a login, which finishes and reloads it
		final AskmeReplyActivity replied = Robolectric.buildActivity(AskmeReplyActivity.class, reply).setup().get();
		// Waiting for the loading view first means the login request has been started before it is
		// read.
		waitFor(() -> replied.findViewById(R.id.loading).getVisibility() == View.GONE);
		Intent loginIntent = shadowOf(replied).getNextStartedActivityForResult().intent;
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.phone_edit)).setText("13800138000");
		((EditText) login.findViewById(R.id.pwd_edit)).setText("abc123");
		login.findViewById(R.id.enter_btn).performClick();
		waitFor(login::isFinishing);
		// Robolectric does not route results between activities, so the login's result code and
		// intent are handed back to the reply screen by hand.
		shadowOf(replied).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		AskmeTest.assertReply(replied);
	}

	@Test
	public void tabsSwitchPagesIconsAndTitleAndSecondBackWithinThreeSecondsLeaves() throws Exception {
		MainScreen main = settings(); // the settings tab was clicked
		ViewPager pager = (ViewPager) main.findViewById(R.id.tabpager);
		// Each check gives the page index, the title string, the icon of the tab now pressed, and
		// the icon of the tab just left, which must be back to normal.
		assertPage(main, pager, 3, R.string.setting, R.id.login_tab_img, R.drawable.setting_tab_icon_press,
				R.id.main_page_tab_img, R.drawable.home_tab_icon_normal);
		tab(main, R.id.ask_me_tab);
		assertPage(main, pager, 1, R.string.askme_wantquery, R.id.ask_me_tab_img, R.drawable.askme_tab_icon_press,
				R.id.login_tab_img, R.drawable.setting_tab_icon_normal);
		tab(main, R.id.search_tab);
		assertPage(main, pager, 2, R.string.searh_page, R.id.search_tab_img, R.drawable.search_icon_press,
				R.id.ask_me_tab_img, R.drawable.askme_tab_icon_normal);
		tab(main, R.id.main_page_tab);
		assertPage(main, pager, 0, R.string.main_page, R.id.main_page_tab_img, R.drawable.home_tab_icon_press,
				R.id.search_tab_img, R.drawable.search_icon_normal);

		String again = app.getString(R.string.press_again_exit);
		// Counting toasts shows that the second press raises a new toast, rather than leaving the
		// old one as the latest.
		int toasts = ShadowToast.shownToastCount();
		back(main);
		assertEquals(again, toast());
		assertFalse(main.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the window closes
		// Three seconds on, the first press no longer counts, so this press only toasts again.
		back(main);
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals(again, toast());
		assertFalse(main.isFinishing());
		// This press falls within the window opened by the previous one, so MainScreen finishes.
		back(main);
		assertTrue(main.isFinishing());
		settle(main);
	}

	private static void tab(MainScreen main, int id) {
		main.findViewById(id).performClick();
		// Idling lets any work the click posted finish before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertPage(MainScreen main, ViewPager pager, int page, int title, int shown, int shownIcon,
			int left, int leftIcon) {
		assertEquals(page, pager.getCurrentItem());
		assertEquals(main.getString(title), main.titleText.getText());
		assertEquals(shownIcon, icon(main, shown));
		assertEquals(leftIcon, icon(main, left));
	}

	private static int icon(MainScreen main, int id) {
		// getCreatedFromResId gives the resource the drawable was loaded from, so icons are
		// compared by resource id.
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
