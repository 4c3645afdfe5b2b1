/*
 * Drives MainScreen's ask-me page (view2) against the server replacement, and checks how the app
 * reacts to the server's answers. Its tabs switch between the query WebView, the modules' own item
 * lists, a commit form (tab_two) and the notice (tab_three). Most tests first start MainScreen and
 * log the seed member in through CategorySearchTest's helpers, then click tabs. Before checking,
 * they wait on a view that marks the end of a request, such as the loading view going GONE. Items
 * are kept by the shared server for the whole run, so list checks are made relative to the seeded
 * rows or to the row count before each step.
 */
package com.beltebex.news;

import static com.beltebex.news.CategorySearchTest.login;
import static com.beltebex.news.CategorySearchTest.next;
import static com.beltebex.news.CategorySearchTest.pull;
import static com.beltebex.news.CategorySearchTest.pullAndWait;
import static com.beltebex.news.CategorySearchTest.row;
import static com.beltebex.news.CategorySearchTest.rows;
import static com.beltebex.news.CategorySearchTest.startMain;
import static com.beltebex.news.CategorySearchTest.title;
import static com.beltebex.news.HomeNewsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.beltebex.data.NewsPreference;
import com.beltebex.network.CoreRequest;
import com.beltebex.util.HtmlImageGetter;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The ask-me query page, modules and reply, and the ask-me rules: form check order, list status codes. */
public class AskmeTest extends AppTest {

	@Test
	public void queryPageLoadsInTheWebViewAndShowsLoadErrors() throws Exception {
		MainScreen main = startMain();
		main.findViewById(R.id.ask_me_tab).performClick();
		main.view2.findViewById(R.id.query_page_tab).performClick();
		View page = main.view2.findViewById(R.id.query_page);
		WebView web = page.findViewById(R.id.webView);
		View loading = page.findViewById(R.id.loading_data_text);
		View empty = page.findViewById(R.id.empty);
		ShadowWebView shadow = shadowOf(web);
		String url = shadow.getLastLoadedUrl();
		// The query page loads a fixed address, not one built from news.host.
		assertEquals("http://www.edu-portal.example/mob/wenwoba/wenwoba.html", url);
		assertEquals(View.VISIBLE, page.getVisibility());
		WebViewClient client = shadow.getWebViewClient();
		// Robolectric's WebView loads nothing, so the client's callbacks are called directly to
		// step through loading states.
		client.onPageStarted(web, url, null);
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		client.onPageFinished(web, url);
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, empty.getVisibility());
		// After an error, the onPageFinished that follows must leave the empty view shown and the
		// WebView hidden.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", url);
		client.onPageFinished(web, url); // a WebView also finishes the page that failed
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
	}

	@Test
	public void modulesListOwnItemsCommitAndShowTheNotice() throws Exception {
		final MainScreen main = startMain();
		main.findViewById(R.id.ask_me_tab).performClick();
		View page = main.view2;
		page.findViewById(R.id.device_page_tab).performClick(); // not logged in
		assertEquals(main.getString(R.string.hasnot_login), toast());
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());

		login(main);
		final PullToRefreshListView list = page.findViewById(R.id.list);
		// The loading view inside content_list goes GONE when a list request has ended; the waits
		// below use it.
		final View loading = page.findViewById(R.id.content_list).findViewById(R.id.loading);
		int[] tabs = {R.id.device_page_tab, R.id.ask_page_top_tab, R.id.complain_top_tab};
		String[][] seeded = {{"建议延长图书馆开放时间", "建议增加校车线路"}, {"转学需要哪些材料"},
				{"食堂饭菜价格偏高", "学校周边摊贩影响交通"}}; // types 4, 2, 3, newest first
		for (int t = 0; t < tabs.length; t++) {
			page.findViewById(tabs[t]).performClick();
			waitFor(() -> loading.getVisibility() == View.GONE);
			List<String> titles = titles(list);
			// Only the tail is compared: seeded items are oldest and sit last, while commits from
			// this run land at the top.
			assertEquals(Arrays.asList(seeded[t]), titles.subList(titles.size() - seeded[t].length, titles.size()));

			page.findViewById(R.id.tab_two).performClick();
			assertEquals(View.VISIBLE, main.contentCommit.getVisibility());
			// Each module gets its own title, so the wait can recognise its new row at position 0.
			final String title = "模块" + t + "的新留言";
			main.titleEdit.setText(title);
			main.contentEdit.setText("留言内容");
			main.nameEdit.setText("李四");
			main.phoneEdit.setText("13800138000");
			main.emailEdit.setText("lisi@example.com");
			page.findViewById(R.id.commit_btn).performClick();
			// A successful commit reloads the list, puts the new item first, clears all five
			// fields and shows the list again.
			waitFor(() -> loading.getVisibility() == View.GONE && rows(list) != null && title.equals(title(list, 0)));
			assertEquals(main.getString(R.string.commit_success), toast());
			for (EditText e : new EditText[] {main.titleEdit, main.contentEdit, main.nameEdit, main.phoneEdit,
					main.emailEdit}) {
				assertEquals("", e.getText().toString());
			}
			assertEquals(View.VISIBLE, main.contentList.getVisibility());
			assertEquals(titles.size() + 1, rows(list).getCount());
			// A new item's state reads as checking.
			assertEquals(String.format(main.getString(R.string.askme_state), main.getString(R.string.checking)),
					text(row(list, 0), R.id.state));
		}

		page.findViewById(R.id.tab_three).performClick();
		final TextView notice = main.noticeText;
		// The notice becomes Spanned once its HTML has been rendered, which also removes the raw
		// <p> tags.
		waitFor(() -> notice.getText() instanceof Spanned);
		String text = notice.getText().toString();
		assertTrue(text, text.startsWith("留言须知：") && !text.contains("<p>"));
		ImageSpan[] images = ((Spanned) notice.getText()).getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, images.length);
		// The image span keeps the absolute URL of the picture on the server replacement.
		assertEquals("http://" + server.host() + "/data/notice.png", images[0].getSource());
		final Drawable picture = images[0].getDrawable();
		Drawable shown = picture;
		if (picture instanceof HtmlImageGetter.URLDrawable) { // downloading: the picture replaces the grey shape
			// Reads URLDrawable's private drawable field until the downloaded bitmap is in place;
			// the width check then allows at most half of 1280.
			final Field inner = HtmlImageGetter.URLDrawable.class.getDeclaredField("drawable");
			inner.setAccessible(true);
			waitFor(() -> inner.get(picture) instanceof BitmapDrawable);
			shown = (Drawable) inner.get(picture);
		}
		// notice.png is 1280x960: it is decoded sampled down toward 480x320
		assertTrue(((BitmapDrawable) shown).getBitmap().getWidth() <= 640);
	}

	@Test
	public void answeredRowOpensTheReplyAndLoginReloadsIt() throws Exception {
		MainScreen main = startMain();
		login(main);
		main.findViewById(R.id.ask_me_tab).performClick();
		main.view2.findViewById(R.id.device_page_tab).performClick();
		final PullToRefreshListView list = main.view2.findViewById(R.id.list);
		waitFor(() -> rows(list) != null);
		List<String> titles = titles(list);
		row(list, titles.indexOf("建议延长图书馆开放时间")).findViewById(R.id.item).performClick(); // 待审核
		// A pending row opens nothing; the answered row with itemid 501 opens AskmeReplyActivity.
		assertNull(next(main));
		row(list, titles.indexOf("建议增加校车线路")).findViewById(R.id.item).performClick(); // 已回复
		Intent open = next(main);
		assertEquals(AskmeReplyActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("501", open.getStringExtra("itemid"));
		assertReply(Robolectric.buildActivity(AskmeReplyActivity.class, open).setup().get());

		NewsPreference.getinstance(main).setToken(""); // the server no longer knows the member: status "0"
		final AskmeReplyActivity reply = Robolectric.buildActivity(AskmeReplyActivity.class, open).setup().get();
		ShadowActivity shadow = shadowOf(reply);
		// Once the reply request has ended, the app toasts and starts LoginActivity for a result.
		waitFor(() -> reply.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals(main.getString(R.string.hasnot_login2), toast());
		Intent loginIntent = shadow.getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		// The login screen is prefilled with the stored phone number.
		assertEquals("13800138000", ((EditText) login.findViewById(R.id.phone_edit)).getText().toString());
		((EditText) login.findViewById(R.id.pwd_edit)).setText("abc123");
		login.findViewById(R.id.enter_btn).performClick();
		waitFor(login::isFinishing);
		// Passing the login's result back to the reply screen makes it reload, so assertReply sees
		// the content again.
		shadow.receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertReply(reply);
	}

	static void assertReply(final AskmeReplyActivity reply) throws Exception {
		final TextView content = reply.findViewById(R.id.content);
		// The reply arrives asynchronously; the wait ends once the content holds a word from the
		// seeded body.
		waitFor(() -> content.getText().toString().contains("城东"));
		assertEquals(View.VISIBLE, reply.findViewById(R.id.main).getVisibility());
		assertEquals("建议增加校车线路", reply.titleText.getText().toString());
		assertEquals(String.format(reply.getString(R.string.title_format), "建议增加校车线路"), text(reply, R.id.title_text));
		assertEquals(String.format(reply.getString(R.string.content_format), "城东片区的学生上学路途较远，建议增加校车线路。"),
				content.getText().toString());
		assertEquals(String.format(reply.getString(R.string.reply_content_format), "感谢您的建议，新学期将增开两条校车线路。"),
				text(reply, R.id.reply_content));
		// The times are seconds from the seed: 1717000000 for the commit and 1717086400 for the
		// reply, 86400 s (one day) later.
		assertEquals(String.format(reply.getString(R.string.commit_time_format),
				time(1717000000L)), text(reply, R.id.commit_time));
		assertEquals(String.format(reply.getString(R.string.reply_time_format),
				time(1717086400L)), text(reply, R.id.reply_time));
	}

	@Test
	public void commitFormChecksItsFieldsInOrder() throws Exception {
		MainScreen main = startMain();
		login(main);
		main.findViewById(R.id.ask_me_tab).performClick();
		main.view2.findViewById(R.id.complain_top_tab).performClick();
		main.view2.findViewById(R.id.tab_two).performClick();
		View commit = main.view2.findViewById(R.id.commit_btn);
		// The form is checked in order, one message per click. Trace: empty title, content, name
		// and phone; then a 10-digit phone gives phone_limit, and the 11-digit phone passes. Empty
		// email comes next, and "wangwu@" gives email_limit. So the phone field appears twice, and
		// seven messages follow six values.
		EditText[] fields = {main.titleEdit, main.contentEdit, main.nameEdit, main.phoneEdit, main.phoneEdit,
				main.emailEdit};
		String[] values = {"标题", "内容", "王五", "1380013800", "13800138000", "wangwu@"};
		int[] messages = {R.string.title_empty, R.string.content_empty, R.string.name_empty, R.string.phone_empty,
				R.string.phone_limit, R.string.email_empty, R.string.email_limit};
		// The loop runs fields.length + 1 times, so the last click checks the last value set, with
		// nothing filled after it.
		for (int i = 0; i <= fields.length; i++) {
			commit.performClick();
			assertEquals(main.getString(messages[i]), toast());
			if (i < fields.length) {
				fields[i].setText(values[i]);
			}
		}
	}

	/** AskmeBaUtils' list branches: 103 rows (and an empty next page keeps them), 104 empty, 102 and 101 login. */
	@Test
	public void listStatusCodesShowRowsOrAskForLogin() throws Exception {
		MainScreen main = startMain();
		login(main);
		main.findViewById(R.id.ask_me_tab).performClick();
		View page = main.view2;
		final PullToRefreshListView list = page.findViewById(R.id.list);
		final View empty = page.findViewById(R.id.content_list).findViewById(R.id.empty);
		page.findViewById(R.id.ask_page_top_tab).performClick();
		waitFor(() -> rows(list) != null);
		// The count before pulling up is kept so it can be compared after the empty page 2.
		int count = rows(list).getCount();
		pullAndWait(list, Mode.PULL_FROM_END); // page 2 is empty (104): the rows stay
		assertEquals(count, rows(list).getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
		server.failing = true; // a failed pull still ends its refresh
		pull(list, Mode.PULL_FROM_START);
		// Waits until the failed reload has ended its refreshing state.
		waitFor(() -> !list.isRefreshing());
		server.failing = false;

		final NewsPreference pref = NewsPreference.getinstance(main);
		CoreRequest req = CoreRequest.getinstance(main); // a new member, no items: 104 on page 1
		String phone = "13712340104";
		// The SMS code is read back from the server replacement with lastCode, so the registration
		// can complete.
		assertEquals("1", req.getSmsCode(phone).getStatus());
		assertEquals("1", req.registerMember(phone, server.lastCode(phone), "abc123").getStatus());
		page.findViewById(R.id.device_page_tab).performClick();
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		// An empty list toasts, shows the empty view and hides the list.
		assertEquals(main.getString(R.string.temp_havent_commit_msg), toast());
		assertEquals(View.GONE, list.getVisibility());

		String[] tokens = {"0123456789abcdef", ""}; // unknown token: 102; no token: 101
		int[] messages = {R.string.hasnot_login2, R.string.hasnot_login};
		for (int i = 0; i < tokens.length; i++) {
			pref.setToken(tokens[i]);
			// The login state is set to true in each round, so its turn to false shows that the
			// app logged out on 101 or 102.
			pref.setLoginState(true);
			page.findViewById(R.id.complain_top_tab).performClick();
			waitFor(() -> !pref.getLoginState());
			assertEquals(main.getString(messages[i]), toast());
			assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
			// After a logout the content list is hidden.
			assertEquals(View.GONE, main.contentList.getVisibility());
		}
	}

	private static List<String> titles(PullToRefreshListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			titles.add(title(list, i));
		}
		return titles;
	}

	private static String time(long seconds) {
		// Seconds are multiplied by 1000 to give milliseconds for Date, and formatted in the
		// default time zone with the pattern the reply screen's times are compared against.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}
}
