/*
 * Drives NewsContentActivity against the shared server replacement: opening an article, liking it,
 * commenting on it, sharing it, and parsing its content. Each test opens an article through the
 * article(...) helpers, which build the activity and wait until its title text is filled. The test
 * then clicks views and checks the screen, the toasts, the server's answers through CoreRequest
 * and the local store. The server lives for the whole run, so counts it keeps are read back from
 * it or compared as lower bounds rather than fixed. Row lookup and pulling come from HomeNewsTest,
 * and waiting comes from AppTest.
 */
package com.beltebex.news;

import static com.beltebex.news.HomeNewsTest.list;
import static com.beltebex.news.HomeNewsTest.pull;
import static com.beltebex.news.HomeNewsTest.row;
import static com.beltebex.news.HomeNewsTest.rows;
import static com.beltebex.news.HomeNewsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.beltebex.bean.CommentItem;
import com.beltebex.bean.NewsContent;
import com.beltebex.data.DataUtils;
import com.beltebex.data.NewsDatabaseUtils;
import com.beltebex.network.CoreRequest;
import com.beltebex.util.Utils;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Reading, liking, commenting on and sharing an article in NewsContentActivity, and its content parsing. */
public class ArticleTest extends AppTest {

	@Test
	public void tappingANewsRowOpensTheArticleAndItsRelatedReading() throws Exception {
		// MainScreen is built from the home data, so its first row is article 101 in category 426.
		MainScreen main = HomeNewsTest.mainScreen(HomeNewsTest.home());
		row(list(main.findViewById(R.id.pullrefresh)), 0).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("101", open.getStringExtra("itemid"));
		assertEquals("426", open.getStringExtra("catid"));
		NewsContentActivity a = article(open);
		assertEquals("教育新闻：全市中小学秋季学期开学准备就绪", text(a, R.id.title_text));
		assertEquals("资讯观点", text(a, R.id.category_name));
		assertEquals(Utils.formatTime(1717300000L), text(a, R.id.time));
		assertEquals("本站原创", text(a, R.id.from));
		assertTrue(Integer.parseInt(text(a, R.id.hit_text)) > 520); // the server counts each read
		// The expected like count is read fresh from the server through the same request the
		// activity uses, so it matches whatever earlier tests left.
		assertEquals(CoreRequest.getinstance(a).getNewsContent(a, "31", "426", "101").getZan(), text(a, R.id.agree_num));
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) a.findViewById(R.id.content_webview))
				.getLastLoadDataWithBaseURL();
		// The WebView receives a viewport meta line, a newline, and then the article's HTML
		// exactly as the server returned it.
		assertEquals("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,"
				+ "user-scalable=0;\"/>\n" + html101(), page.data);
		assertEquals("text/html", page.mimeType);

		final ListView related = list(a.findViewById(R.id.list));
		// The related list fills asynchronously; the wait needs both an adapter and 5 rows, and
		// the first row is the open article itself.
		waitFor(() -> rows(related) != null && rows(related).getCount() == 5);
		assertEquals("教育新闻：全市中小学秋季学期开学准备就绪", text(row(related, 0), R.id.title));
		assertTrue(related.isShown());
		// Pulling the related list loads more rows: 5 grow to 7, and row 6 is article 123.
		pull(a.findViewById(R.id.list), true);
		waitFor(() -> rows(related).getCount() == 7);
		row(related, 6).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsContentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("123", next.getStringExtra("itemid"));
		assertEquals("教育新闻：高校招生咨询会举行", next.getStringExtra("title"));
		// The screen for the related article replaces the current one instead of stacking on it.
		assertTrue(a.isFinishing());
	}

	@Test
	public void likeRaisesTheCountAndStaysPressedOnReopen() throws Exception {
		NewsContentActivity a = article("106", "435");
		assertEquals(R.drawable.comment_agree_icon_normal, background(a, R.id.agree_img));
		int zan = Integer.parseInt(text(a, R.id.agree_num));
		a.findViewById(R.id.agree_layout).performClick();
		// The count rises as soon as the click happens; the server's count and the store's record
		// are checked only after waitFor.
		assertEquals(String.valueOf(zan + 1), text(a, R.id.agree_num));
		final DataUtils store = DataUtils.getInstance(a);
		waitFor(() -> store.isUserAgree("106"));
		assertEquals(String.valueOf(zan + 1), CoreRequest.getinstance(a).getNewsContent(a, "31", "435", "106").getZan());
		// A second screen for the same article shows the pressed icon, taken from the like
		// recorded in the store.
		NewsContentActivity again = article("106", "435");
		assertEquals(R.drawable.comment_agree_icon_press, background(again, R.id.agree_img));
	}

	@Test
	public void commentIsCheckedSentStoredAndOpensTheCommentList() throws Exception {
		NewsContentActivity a = article("102", "426");
		a.findViewById(R.id.comment_layout).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.comment_bar).getVisibility());
		a.findViewById(R.id.send_img).performClick();
		assertEquals(a.getString(R.string.input_commit_text), toast());
		((EditText) a.findViewById(R.id.comment_edit)).setText(" 划片范围讲得很清楚 ");
		// The entered text has spaces around it, and both the server and the store hold it
		// trimmed, as the later asserts show.
		a.findViewById(R.id.send_img).performClick();
		waitFor(() -> a.getString(R.string.comment_success).equals(toast()));
		// Page 1 of 10 comments is fetched from the server; the new comment comes first.
		List<CommentItem> atServer = CoreRequest.getinstance(a).getCommitList(a, "31", "102", 10, 1);
		assertEquals("划片范围讲得很清楚", atServer.get(0).getContent());
		// The stored comment is read straight from the provider, keyed by item and by this
		// device's id.
		Cursor c = a.getContentResolver().query(NewsDatabaseUtils.USER_TABLE_URI, new String[] { "comment_content" },
				"itemid = ? and imei = ?", new String[] { "102", Utils.getPhoneDeviceId(a) }, null);
		assertTrue(c.moveToFirst());
		assertEquals("划片范围讲得很清楚", c.getString(0));
		c.close();
		String stored = DataUtils.getInstance(a).getUserContent(Utils.getPhoneDeviceId(a)).toString(); // this device's row
		assertTrue(stored, stored.contains("itemid=102,") && stored.endsWith("comment_content=划片范围讲得很清楚]"));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("102", next.getStringExtra("itemid"));
	}

	@Test
	public void shareOffersFourPlatformsAndPostsTheArticle() throws Exception {
		NewsContentActivity a = article("105", "429");
		a.findViewById(R.id.share_layout).performClick();
		// The share panel is a PopupWindow, so it is found through the application's latest popup.
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(panel.isShowing());
		GridView grid = (GridView) panel.getContentView().findViewById(R.id.gridview);
		assertEquals(4, grid.getAdapter().getCount());
		int[] names = { R.string.weixin_circle_platform, R.string.weixin_platform, R.string.qqcenter_platform,
				R.string.sina_platform };
		for (int i = 0; i < 4; i++) {
			assertEquals(a.getString(names[i]), text(grid.getAdapter().getView(i, null, grid), R.id.share_text));
		}
		// In the test environment the first two platforms are not installed, so tapping them only
		// toasts.
		tap(grid, 1);
		assertEquals(a.getString(R.string.weixin_uninstalled), toast());
		tap(grid, 0);
		assertEquals(a.getString(R.string.weixin_uninstalled), toast());

		String intro = "一位家长分享陪伴孩子的经验。";
		String link = "http://" + server.host() + "/mob/appcontent.php?mid=31&catid=429&itemid=105";
		// Position 2 posts to QQ; the recorded post holds the article's title, introduction, link
		// and thumbnail.
		tap(grid, 2);
		waitFor(() -> a.getString(R.string.share_success).equals(toast()));
		SocializeEntity post = lastPost();
		assertEquals(SHARE_MEDIA.QQ, post.getPlatform());
		assertEquals("分享心得：陪伴孩子度过青春期", post.getTitle());
		assertEquals(intro, post.getText());
		assertEquals(link, post.getTargetUrl());
		// The thumbnail must match, byte for byte, the seed file the server serves as thumb1.png.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/thumb1.png")), post.getImage().getBytes());
		// Sina takes the link in the text
		tap(grid, 3);
		// The wait checks the platform rather than the toast, because the success toast from the
		// QQ share would already match.
		waitFor(() -> lastPost().getPlatform() == SHARE_MEDIA.SINA);
		assertEquals(intro + ":" + link, lastPost().getText());
		assertNull(lastPost().getTargetUrl());
	}

	@Test
	public void contentIsCutFromTheServerAnswerWithItsRawHtml() throws Exception {
		CoreRequest request = CoreRequest.getinstance(RuntimeEnvironment.getApplication());
		NewsContent item = request.getNewsContent(RuntimeEnvironment.getApplication(), "31", "426", "101");
		assertEquals("101", item.getItemid());
		assertEquals("426", item.getCatid());
		assertEquals("31", item.getMid());
		assertEquals("1717300000", item.getAddtime());
		assertEquals("全市中小学秋季学期各项开学准备工作已全部就绪。", item.getIntroduce());
		// Thumb and link come back as absolute URLs on the server replacement's host.
		assertEquals("http://" + server.host() + "/data/thumb1.png", item.getThumb());
		assertEquals("http://" + server.host() + "/mob/appcontent.php?mid=31&catid=426&itemid=101", item.getLink());
		assertEquals(html101(), item.getContent());
		// an unknown article gives no content
		assertNull(request.getNewsContent(RuntimeEnvironment.getApplication(), "31", "426", "999"));
	}

	private static String html101() {
		// The expected HTML embeds the server's host and port, so it is built at call time.
		return "<p>全市中小学秋季学期各项开学准备工作已全部就绪，各校完成校舍安全检查和教材发放。</p><p><img src='http://"
				+ server.host() + "/data/pic1.png'/></p><p>教育局提醒家长提前做好孩子的作息调整。</p>";
	}

	/** Opens an article as Utils.openNewsContent asks for it. */
	static NewsContentActivity article(String itemid, String catid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsContentActivity.class);
		intent.putExtra("catid", catid).putExtra("itemid", itemid).putExtra("mid", "");
		return article(intent);
	}

	/** Builds the article screen from its intent and waits until its content is shown. */
	static NewsContentActivity article(Intent intent) throws Exception {
		final NewsContentActivity a = Robolectric.buildActivity(NewsContentActivity.class, intent).setup().get();
		// A filled title is the sign that the content request has answered and been shown.
		waitFor(() -> text(a, R.id.title_text).length() > 0);
		return a;
	}

	static int background(Activity a, int id) {
		// getCreatedFromResId gives the drawable resource the background was made from, so tests
		// can compare it with R.drawable ids.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static void tap(GridView grid, int position) {
		// Uses the adapter's own row view with id equal to position, so the grid's item click
		// listener runs as it would for a tap.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static SocializeEntity lastPost() {
		// Returns the latest post recorded by the social service registered under "news_umeng".
		return UMServiceFactory.getUMSocialService("news_umeng", RequestType.SOCIAL).getLastPost();
	}
}
