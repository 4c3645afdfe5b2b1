/*
 * Hosts the main screen, a ViewPager of four pages: a news list, an ask area, a keyword search and
 * a settings list, plus a left sliding menu that opens CategoryNewsActivity. Nearly every click
 * goes through the one onClick switch, which toggles panel visibility, starts AskmeBaUtils queries
 * or opens other activities; currentAskmebaPage and isOutofQueryPage tie the ask area's tabs, the
 * title bar and the back button together. AcquireTask fetches news or search pages in the
 * background, then replaces or extends newsItems or searchNewsItems according to the pull
 * direction captured when it was built. At creation a UtilThread checks the version and the launch
 * picture off the main thread and hands any update notice to the handler.
 */
package com.beltebex.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltebex.bean.LaunchPic;
import com.beltebex.bean.NewsItem;
import com.beltebex.bean.UpdateItem;
import com.beltebex.data.AskmeBaUtils;
import com.beltebex.data.NewsPreference;
import com.beltebex.data.VersionCheckUtil;
import com.beltebex.network.CoreRequest;
import com.beltebex.util.Utils;
import com.beltebex.view.NewsListAdapter;
import com.beltebex.view.SearchListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the AskmeBaUtils state listener (registered in initPageTwo), so the ask area's login,
 * token and comment results come back through onLogin, tokenState and commentState rather than
 * through return values.
 */
public class MainScreen extends BaseActivity implements AskmeBaUtils.AskmeStateListener {
	private final String TAG = MainScreen.class.getSimpleName();
	private ViewPager mTabPager;
	private LinearLayout mTab1, mTab2, mTab3, mTab4;
	private ImageView tabImg1, tabImg2, tabImg3, tabImg4;

	private int zero = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int one;//单个水平动画位移
	private int two;
	private int three;
	private int slide_width;

	private LinearLayout loading, pageoneEmpty;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;

	// **********第二页
	boolean isOutofQueryPage = false;
	/**
	 * Selects the ask area's module: 0 is the web query page, 1 suggest, 2 ask, 3 complain. It
	 * picks the type sent by refresh, commit and notice requests and the title shown in
	 * onPageSelected. isOutofQueryPage is true exactly while this is 1 to 3 and decides what the
	 * back button does.
	 */
	int currentAskmebaPage = 0;
	View view1, view2, view3, view4;

	RelativeLayout viewInfos, konwInfos, lookSchool, sharePoints, agreeTeather, askMe;
	DisplayImageOptions options;
	ImageLoader imageLoader;

	private WebView webView;
	private LinearLayout webpage, loadingData;
	private TextView empty_webview;
	/**
	 * Loaded once at the end of initPageTwo; links tapped inside the page load in the same WebView
	 * through MyWebViewClient.
	 */
	private String MY_QUERY_URL = "http://www.edu-portal.example/mob/wenwoba/wenwoba.html";
	LinearLayout main_top, second_top; // 二级菜单切换的布局
	LinearLayout queryMod, suggestMod, askMod, complainMod; // 四个功能模块
	View tip1, tip2, tip3, tip4;
	LinearLayout contentList;
	LinearLayout askmebaTabone, askmebaTabTwo, askmebaTabThree; //我的提问，我要提问，提问须知
	TextView askmeTaboneText, askmeTabtwoText, askmeTabthreeText;
	TextView noticeText;
	View secondTip1, secondTip2, secondTip3;
	PullToRefreshListView wobaListView;
	LinearLayout loadingLayout, empty;

	LinearLayout contentCommit;
	EditText titleEdit, contentEdit, nameEdit, emailEdit, phoneEdit;
	Button commitBtn;

	LinearLayout contentNotice;

	RelativeLayout searchLayout;
	private ImageView ivDeleteText;
	private EditText etSearch;
	private Button btnSearch;

	/**
	 * Shared flag that callers set just before actionAcquire and then pass in explicitly. For news
	 * it only decides whether an offline failure shows the empty page; for search, true means a
	 * fresh button search that loads page 1 and replaces the list.
	 */
	boolean isFirstLoad = true;

	// search layout
	LinearLayout searchLoading, emptyLinear;
	ListView searchListView;
	PullToRefreshListView searchPullListView;
	private SearchListAdapter searchAdapter;
	/**
	 * Kept equal to the search box text by the TextWatcher in initPageThree. AcquireTask reads it
	 * in the background, so a later pull-to-load-more uses whatever text is in the box at that
	 * moment.
	 */
	String globalKW;

	// setting layout
	RelativeLayout weibo, modifyPwd, login, register, clearCache, myFav,
			contactUs, officalWebsite, checkUpdate;
	Button loginout;

	/**
	 * Backs the news adapter; a pull from the start replaces the reference with the fetched list,
	 * and a pull from the end appends to it.
	 */
	private List<NewsItem> newsItems = new ArrayList<NewsItem>();
	private List<NewsItem> searchNewsItems = new ArrayList<NewsItem>();

	private NewsListAdapter pullAdapter;
	/**
	 * Last news page merged into newsItems. A pull from the end requests PAGE_INDEX + 1 and raises
	 * this field only if that page comes back non-empty, so an empty page is requested again next
	 * time.
	 */
	int PAGE_INDEX = 1;
	int SEARCH_PAGE_INDEX = 1;

	/**
	 * Back presses counted within the current three second window; the CountDownTimer built in
	 * createTimer resets it to 0 when the window ends.
	 */
	int isFirstBackPress = 0;
	CountDownTimer timer;
	TextView versionCode;

	SlidingMenu menu;
	/**
	 * Only searchTask is assigned in actionAcquire; it holds the newest AcquireTask of either
	 * kind.
	 */
	AcquireTask pullTask, searchTask;
	TextView loginName;

	AskmeBaUtils askmeUtils;

	/**
	 * Request codes for startActivityForResult. onActivityResult handles these three; jumpLogin
	 * from actionModifyPwd passes 0, which it ignores.
	 */
	private static final int LOGIN_REQUEST = 100;
	private static final int REGISTER_REQUEST = 101;
	private static final int REQ_COMMIT_CODE = 102;

	private final String START_BAIDU_PUSH_ACTION = "start_baidu_push_service";

	/**
	 * Message codes posted from UtilThread to handler; only CHECK_VERSION_MSG is handled there.
	 */
	private final int CHECK_VERSION_MSG = 1;
	private final int CHECK_LAUNCH_PIC_MSG = 2;
	UtilThread utilThread;

	/**
	 * initFramgeView must run first: it inflates the pages and may start the first news request.
	 * initSlideMenu then wraps the content, and only after that are the background checks and the
	 * service started.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_screen);
		initFramgeView();
		initSlideMenu();

		utilThread = new UtilThread(this, UTIL_THREAD_ACTION.CHECK_ALL);
		utilThread.start();
		startNewsService();
	}

	/**
	 * Called from UtilThread; obtainMessage ties the message to handler, so sendToTarget delivers
	 * obj to handleMessage on the handler's thread, not on the worker.
	 */
	private void sendUtilMessage(int msg, Object obj){
		Message m = handler.obtainMessage(msg, obj);
		m.sendToTarget();
	}

	/**
	 * Starts NewsService with the START_BAIDU_PUSH_ACTION action string; what the service does
	 * with it is decided there.
	 */
	private void startNewsService(){
		Intent intent = new Intent(this, NewsService.class);
		intent.setAction(START_BAIDU_PUSH_ACTION);
		startService(intent);
	}

	/**
	 * Chooses the work UtilThread.run does; CHECK_ALL runs the version check and then the launch
	 * picture check one after the other on the same thread.
	 */
	private enum UTIL_THREAD_ACTION{
		CHECK_VERSION, CHECK_LAUNCH_PIC, CHECK_ALL
	}

	/**
	 * Worker that makes blocking network calls through CoreRequest off the main thread. It touches
	 * no views; results meant for the UI go through sendUtilMessage.
	 */
	private class UtilThread extends Thread{
		Context context;
		UTIL_THREAD_ACTION action;
		public UtilThread(Context context, UTIL_THREAD_ACTION action){
			this.context = context; this.action = action;
		}

		@Override
		public void run() {
			super.run();
			if(action == UTIL_THREAD_ACTION.CHECK_VERSION){
				checkVersion(context);
			}else if(action == UTIL_THREAD_ACTION.CHECK_LAUNCH_PIC){
				checkLaunchPic(context);
			}else if(action == UTIL_THREAD_ACTION.CHECK_ALL){
				checkVersion(context);
				checkLaunchPic(context);
			}
		}

		/**
		 * Sends the current version name to CoreRequest.checkVersionUpdate and forwards the
		 * returned item to the handler only when it is non-null and its status is "1"; any other
		 * status ends here silently.
		 */
		private void checkVersion(Context c){
			String versionCode = Utils.getVersionName(c);
			CoreRequest req = CoreRequest.getinstance(c);
			UpdateItem item = req.checkVersionUpdate(versionCode);
			if (item != null && item.getStatus().equals("1")) {
				sendUtilMessage(CHECK_VERSION_MSG, item);
			}
		}

		/**
		 * Downloads the launch picture into the own cache directory "NewsAndroid/Cache" as
		 * launch_pic.png, but only when the server reports status "1" and the stored copy is
		 * missing or out of date.
		 */
		private void checkLaunchPic(Context c){
			CoreRequest req = CoreRequest.getinstance(c);
			NewsPreference pref = NewsPreference.getinstance(c);
			LaunchPic launchPic = req.getLaunchPic();
			if (launchPic != null && launchPic.getStatus().equals("1")) {
				File cacheDir = StorageUtils
						.getOwnCacheDirectory(MainScreen.this,
								"NewsAndroid/Cache");
				File file = new File(cacheDir.getAbsoluteFile()
						+ "/launch_pic.png");
				// Downloads again if any one of four things differs: the stored MD5 string, the
				// file's presence, the stored begin time or the stored end time. actionClearCache
				// blanks all three preference values and deletes the file, so the next check
				// fetches the picture again.
				if (!pref.getLaunchMd5().equals(launchPic.getPicmd5())
						|| !file.exists()
						|| !pref.getBeginTime().equals(
								launchPic.getBegintime())
						|| !pref.getEndTime().equals(launchPic.getEndtime())) {
					String url = launchPic.getPics();
					if (!Utils.isEmptyString(url)) {
						try {
							// The stream is closed in the finally block whether saveBitmap2File
							// succeeds or throws.
							InputStream in = new URL(url).openStream();
							try {
								Utils.saveBitmap2File(in, new StringBuilder(
										cacheDir.getAbsolutePath()).append("/")
										.toString(), "launch_pic.png");
							} finally {
								in.close();
							}
							// The preferences change only after the save returns without an
							// exception. If the download fails, the old MD5 and times stay, the
							// condition above still holds, and the next check tries again.
							pref.setLaunchMd5(launchPic.getPicmd5());
							// Begin and end are scaled by 1000 before getRecordTime only for this
							// log line; the preferences keep the raw strings from the server, and
							// those are what the comparison above uses.
							String start = Utils.getRecordTime(Long
									.parseLong(launchPic.getBegintime()) * 1000);
							String end = Utils.getRecordTime(Long
									.parseLong(launchPic.getEndtime()) * 1000);
							Utils.LOG(TAG, "the start = " + start + " end = "
									+ end);
							pref.setBeginTime(launchPic.getBegintime());
							pref.setEndTime(launchPic.getEndtime());
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}
			}
		}
	}

	/**
	 * Created by a field initializer while the activity is built on the main thread, so
	 * handleMessage runs on that thread and may show the update dialog that VersionCheckUtil
	 * opens.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == CHECK_VERSION_MSG){
				UpdateItem item = (UpdateItem) msg.obj;
				// checkVersion already sends only status "1" items; this check also rejects a null
				// item or a "0" status before the dialog is built.
				if (item != null && !item.getStatus().equals("0")) {
					VersionCheckUtil versioCheck = new VersionCheckUtil(true, item,
							MainScreen.this);
					versioCheck.check(MainScreen.this, false);
				}
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		onUmengEventResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		onUmengEventPause(this);
	}
	
	/**
	 * Builds the tab bar, the four pager pages and their content. The bar is the four mTab
	 * layouts, each with its icon.
	 */
	private void initFramgeView() {
		initView();
		
		logo.setVisibility(View.VISIBLE);
		rightText.setBackgroundResource(R.drawable.setting_tab_icon_press);
		rightText.setVisibility(View.INVISIBLE);
		backText.setBackgroundResource(R.drawable.menu_icon);

		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());

		mTab1 = (LinearLayout) findViewById(R.id.main_page_tab);
		mTab2 = (LinearLayout) findViewById(R.id.ask_me_tab);
		mTab3 = (LinearLayout) findViewById(R.id.search_tab);
		mTab4 = (LinearLayout) findViewById(R.id.setting_tab);

		tabImg1 = (ImageView) mTab1.findViewById(R.id.main_page_tab_img);
		tabImg2 = (ImageView) mTab2.findViewById(R.id.ask_me_tab_img);
		tabImg3 = (ImageView) mTab3.findViewById(R.id.search_tab_img);
		tabImg4 = (ImageView) mTab4.findViewById(R.id.login_tab_img);


		// Each tab only moves the pager; the highlight and title change in
		// MyOnPageChangeListener.onPageSelected when the page is selected.
		mTab1.setOnClickListener(new MyOnClickListener(0));
		mTab2.setOnClickListener(new MyOnClickListener(1));
		mTab3.setOnClickListener(new MyOnClickListener(2));
		mTab4.setOnClickListener(new MyOnClickListener(3));

		Display currDisplay = getWindowManager().getDefaultDisplay();// 获取屏幕尺寸
		int displayWidth = currDisplay.getWidth();
		// One quarter of the screen width, one tab's share; a 1080 pixel wide screen gives one =
		// 270, two = 540 and three = 810.
		one =  (displayWidth / 4); // 设置水平动画平移大小
		slide_width = one;
		two = one * 2;
		three = one * 3;

		LayoutInflater mLi = LayoutInflater.from(this);
		view1 = mLi.inflate(R.layout.main_page_view, null);
		view2 = mLi.inflate(R.layout.askme_screen, null);
		view3 = mLi.inflate(R.layout.search_screen, null);
		view4 = mLi.inflate(R.layout.setting_screen, null);

		// All four pages are inflated up front and stay in this list for the activity's lifetime,
		// so the adapter below only attaches and detaches them and their views keep their state.
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);

		// instantiateItem returns the page View itself as the key, which is why isViewFromObject
		// can compare by identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			
			@Override
			public int getCount() {
				return views.size();
			}
			
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}
			
			// Adds the stored view for this position to the pager; destroyItem above removes the
			// same view again.
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager)container).addView(views.get(position));
				return views.get(position);
			}
		};
		
		//绑定布局
		mTabPager.setAdapter(mPagerAdapter);

		//初始化每个page的布局
		initPageOne();
		// Pages two to four are set up after initPageOne may already have started a news task. Its
		// onPostExecute also uses searchLoading from page three, which is fine because it runs on
		// the main thread only after onCreate has returned.
		initPageTwo();
		initPageThree();
		initPageFour();

	}

	/**
	 * Shows the news list either from the "data" list in the launching Intent, with no request, or
	 * by first showing the loading view and starting a news request.
	 */
	private void initPageOne() {
		loading = (LinearLayout) view1.findViewById(R.id.loading);
		pageoneEmpty = (LinearLayout) view1.findViewById(R.id.empty);
		mPullToRefreshListView = (PullToRefreshListView) view1
				.findViewById(R.id.pullrefresh);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(false);
		mPullToRefreshListView.setVerticalScrollBarEnabled(false);

		// BOTH lets the user pull down to reload page 1 and pull up to load the next page;
		// AcquireTask tells the two apart from the list's current mode.
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Formats the current time as an abbreviated date and time and shows it in
						// the pull header as the last update label.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// When offline, onRefreshComplete must still be called, or the header
						// keeps spinning because no task will end the refresh.
						if (!Utils.isNetworkAvailable(MainScreen.this)) {
							showToast(getString(R.string.network_invalid));
							mPullToRefreshListView.onRefreshComplete();
						} else {
							// The direction of this pull is read from the list's current mode by
							// the AcquireTask constructor, so passing true here does not force
							// page 1.
							isFirstLoad = true;
							actionAcquire(false, isFirstLoad);
						}
					}
				});
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_img)
				.showImageForEmptyUri(R.drawable.empty_img)
				.showImageOnFail(R.drawable.empty_img).cacheInMemory(true)
				.cacheOnDisk(true).build();

		// A non-empty list from the Intent fills newsItems and the adapter at once; PAGE_INDEX
		// stays 1, so the first pull from the end asks for page 2.
		ArrayList<NewsItem> datas = getIntent().getParcelableArrayListExtra(
				"data");
		if (datas != null && !datas.isEmpty()) {
			newsItems.addAll(datas);
			loading.setVisibility(View.GONE);
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			pullAdapter = new NewsListAdapter(newsItems, MainScreen.this,
					imageLoader, options, false);
			mListView.setAdapter(pullAdapter);

		} else {
			loading.setVisibility(View.VISIBLE);
			mPullToRefreshListView.setVisibility(View.GONE);
			pageoneEmpty.setVisibility(View.GONE);
			// isFirstLoad is still its initial true here, so an offline start hides the loading
			// view and shows the empty page.
			actionAcquire(false, isFirstLoad);
		}
	}

	/**
	 * Builds the ask area: a WebView query page (module 0) and three modules (suggest, ask,
	 * complain), each with list, commit and notice panels chosen by a second row of three tabs.
	 */
	private void initPageTwo() {
		main_top = (LinearLayout) view2.findViewById(R.id.main_top);
		second_top = (LinearLayout) view2.findViewById(R.id.second_top);
		webpage = (LinearLayout) view2.findViewById(R.id.query_page);
		loadingData = (LinearLayout) webpage
				.findViewById(R.id.loading_data_text);
		empty_webview = (TextView) webpage.findViewById(R.id.empty);
		webView = (WebView) webpage.findViewById(R.id.webView);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
		webView.getSettings().setSupportZoom(true); // 支持缩放
		webView.getSettings().setBuiltInZoomControls(true);

		queryMod = (LinearLayout) view2.findViewById(R.id.query_page_tab);
		tip1 = queryMod.findViewById(R.id.tip1);
		suggestMod = (LinearLayout) view2.findViewById(R.id.device_page_tab);
		tip2 = suggestMod.findViewById(R.id.tip2);
		askMod = (LinearLayout) view2.findViewById(R.id.ask_page_top_tab);
		tip3 = askMod.findViewById(R.id.tip3);
		complainMod = (LinearLayout) view2
				.findViewById(R.id.complain_top_tab);
		tip4 = complainMod.findViewById(R.id.tip4);
		
		askmebaTabone = (LinearLayout) view2.findViewById(R.id.tab_one);
		askmeTaboneText = (TextView) askmebaTabone.findViewById(R.id.tab_one_text);
		secondTip1 = askmebaTabone.findViewById(R.id.second_tip1);
		
		askmebaTabTwo = (LinearLayout) view2.findViewById(R.id.tab_two);
		askmeTabtwoText = (TextView) askmebaTabTwo.findViewById(R.id.tab_two_text);
		secondTip2 = askmebaTabTwo.findViewById(R.id.second_tip2);
		
		askmebaTabThree = (LinearLayout) view2.findViewById(R.id.tab_three);
		askmeTabthreeText = (TextView) askmebaTabThree.findViewById(R.id.tab_three_text);
		secondTip3 = askmebaTabThree.findViewById(R.id.second_tip3);
		
		contentList = (LinearLayout) view2.findViewById(R.id.content_list);
		// List of the current module's entries, filled and paged by AskmeBaUtils.startQuery.
		wobaListView = (PullToRefreshListView) contentList.findViewById(R.id.list);
		wobaListView.setMode(Mode.BOTH);
		wobaListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				if (!Utils.isNetworkAvailable(MainScreen.this)) {
					showToast(getString(R.string.network_invalid));
					wobaListView.onRefreshComplete();
				} else {
					isFirstLoad = false;
					String type = AskmeBaUtils.WANT_SUGGEST_TYPE;
					// Type sent per module: page 1 sends the suggest type, 2 the ask type and 3
					// the complain type. Page 0 falls back to the suggest type.
					if(currentAskmebaPage == 1){
						type = AskmeBaUtils.WANT_SUGGEST_TYPE;
					}else if(currentAskmebaPage == 2){
						type = AskmeBaUtils.WANT_ASK_TYPE;
					}else if(currentAskmebaPage == 3){
						type = AskmeBaUtils.WANT_COMPLAIN_TYPE;
					}
					// Pull gestures pass false as the last argument; loads started by a module
					// switch or by commentState pass true. The 10 is the same count for every
					// startQuery call.
					askmeUtils.startQuery(wobaListView, loadingLayout, empty, type, 10, false);
				}
			}
		});
		
		// Assigned after the refresh listener is set; the listener reads these fields only when a
		// pull happens, by which time both are set.
		loadingLayout = (LinearLayout) contentList.findViewById(R.id.loading);
		empty  = (LinearLayout) contentList.findViewById(R.id.empty);
		
		contentCommit = (LinearLayout) view2.findViewById(R.id.content_commit);
		titleEdit = (EditText) contentCommit.findViewById(R.id.title_edit);
		contentEdit = (EditText) contentCommit.findViewById(R.id.content_edit);
		nameEdit = (EditText) contentCommit.findViewById(R.id.name_edit);
		emailEdit = (EditText) contentCommit.findViewById(R.id.email_edit);
		phoneEdit = (EditText) contentCommit.findViewById(R.id.phone_edit);
		commitBtn = (Button) contentCommit.findViewById(R.id.commit_btn);
		// The commit button, the module and second row tabs, and the setting rows all report to
		// this activity's onClick, which switches on the view id.
		commitBtn.setOnClickListener(this);
		
		contentNotice = (LinearLayout) view2.findViewById(R.id.content_notice);
		noticeText = (TextView) contentNotice.findViewById(R.id.notice_text);
		
		queryMod.setOnClickListener(this);
		suggestMod.setOnClickListener(this);
		askMod.setOnClickListener(this);
		complainMod.setOnClickListener(this);
		
		askmebaTabone.setOnClickListener(this);
		askmebaTabTwo.setOnClickListener(this);
		askmebaTabThree.setOnClickListener(this);
		
		// Registering the listener here is what routes onLogin, tokenState and commentState back
		// to this screen.
		askmeUtils =  AskmeBaUtils.getInstance(this);
		askmeUtils.setAskmeListener(this);
		
		// Starts on module 0: only the main tab row and the web query page are visible, and the
		// page load below shows the loading panel through onPageStarted.
		second_top.setVisibility(View.GONE);
		webpage.setVisibility(View.VISIBLE);
		
		webView.loadUrl(MY_QUERY_URL);
	}

	/**
	 * Only a true status is acted on; it shows the change password row, the stored login name and
	 * the logout button, the same state initPageFour shows for a saved login.
	 */
	@Override
	public void onLogin(boolean status) {
		if(status){
			modifyPwd.setVisibility(View.VISIBLE);
			loginName.setVisibility(View.VISIBLE);
			loginName.setText(NewsPreference.getinstance(this).getLoginName());
			loginout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A false status hides all three module panels at once; nothing here shows them again, so they
	 * stay hidden until a tab click or commentState does.
	 */
	@Override
	public void tokenState(boolean status) {
		if(!status){
			contentList.setVisibility(View.GONE);
			contentCommit.setVisibility(View.GONE);
			contentNotice.setVisibility(View.GONE);
		}
	}
	
	/**
	 * On true, returns the module to its list tab and reloads the list from scratch for the
	 * module's type, as a module switch does. The list is limited to pulling from the start.
	 */
	@Override
	public void commentState(boolean status) {
		if(status){
			secondTip1.setVisibility(View.VISIBLE);
			secondTip2.setVisibility(View.INVISIBLE);
			secondTip3.setVisibility(View.INVISIBLE);
			webpage.setVisibility(View.GONE);
			contentList.setVisibility(View.VISIBLE);
			contentCommit.setVisibility(View.GONE);
			contentNotice.setVisibility(View.GONE);
			//刷新我的提问列表
			askmeUtils.clearList();
			String queryType = AskmeBaUtils.WANT_SUGGEST_TYPE;
			if(currentAskmebaPage == 1){
				queryType = AskmeBaUtils.WANT_SUGGEST_TYPE;
			}else if(currentAskmebaPage == 2){
				queryType = AskmeBaUtils.WANT_ASK_TYPE;
			}else if(currentAskmebaPage == 3){
				queryType = AskmeBaUtils.WANT_COMPLAIN_TYPE;
			}
			// Set before startQuery, so this load and any following pulls can only reload from the
			// start.
			wobaListView.setMode(Mode.PULL_FROM_START);
			
			askmeUtils.startQuery(wobaListView, loadingLayout, empty, queryType, 10, true);
		}

	}

	/**
	 * Builds the search page: a keyword box with a clear icon, a search button, and a pull list
	 * that starts hidden behind the empty view.
	 */
	private void initPageThree() {
		searchLayout = (RelativeLayout) view3.findViewById(R.id.search_layout);
		// Only the keyword box and its buttons are guarded; the list, loading and empty views
		// below are looked up in any case.
		if (searchLayout != null) {
			ivDeleteText = (ImageView) searchLayout
					.findViewById(R.id.ivDeleteText);
			btnSearch = (Button) searchLayout.findViewById(R.id.btnSearch);
			btnSearch.setOnClickListener(this);
			etSearch = (EditText) searchLayout.findViewById(R.id.etSearch);

			// Clearing the text also fires afterTextChanged below, which hides this icon and
			// empties globalKW; setting isFirstLoad makes the next search start from page 1.
			ivDeleteText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					etSearch.setText("");
					globalKW = "";
					isFirstLoad = true;
				}
			});

			etSearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.length() == 0) {
						ivDeleteText.setVisibility(View.GONE);
					} else {
						ivDeleteText.setVisibility(View.VISIBLE);
					}
					globalKW = s.toString();
				}
			});
		}

		searchLoading = (LinearLayout) view3.findViewById(R.id.loading);
		emptyLinear = (LinearLayout) view3.findViewById(R.id.empty);
		// Before any search the empty view is shown and the list hidden; onPreExecute and
		// onPostExecute swap them once a search runs.
		emptyLinear.setVisibility(View.VISIBLE);

		searchPullListView = (PullToRefreshListView) view3.findViewById(R.id.pullrefresh);
		searchPullListView.setVisibility(View.GONE);
		searchListView = searchPullListView.getRefreshableView();
		searchPullListView.setVerticalScrollBarEnabled(false);
		searchPullListView.setMode(Mode.BOTH);
		searchPullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						if (!Utils.isNetworkAvailable(MainScreen.this)) {
							showToast(getString(R.string.network_invalid));
							searchPullListView.onRefreshComplete();
						} else {
							// False keeps the task's pull mode as the gesture's: a pull down asks
							// for page 1 and a pull up for SEARCH_PAGE_INDEX + 1.
							isFirstLoad = false;
							actionAcquire(true, isFirstLoad);
						}
					}
				});
	}

	/**
	 * Builds the settings page. The change password row, login name and logout button show only
	 * when NewsPreference reports a saved login; the other rows are wired to onClick.
	 */
	private void initPageFour() {
		weibo = (RelativeLayout) view4.findViewById(R.id.weibo);
		modifyPwd = (RelativeLayout) view4.findViewById(R.id.modify_pwd);
		if(NewsPreference.getinstance(this).getLoginState()){
			modifyPwd.setVisibility(View.VISIBLE);
		}else{
			modifyPwd.setVisibility(View.GONE);
		}

		login = (RelativeLayout) view4.findViewById(R.id.login);
		loginName = (TextView) login.findViewById(R.id.login_name);
		if(NewsPreference.getinstance(this).getLoginState()){
			loginName.setVisibility(View.VISIBLE);
			loginName.setText(NewsPreference.getinstance(this).getLoginName());
		}else{
			loginName.setVisibility(View.INVISIBLE);
		}

		register = (RelativeLayout) view4.findViewById(R.id.register);
		clearCache = (RelativeLayout) view4.findViewById(R.id.clear_cache);
		myFav = (RelativeLayout) view4
				.findViewById(R.id.my_fav);
		contactUs = (RelativeLayout) view4
				.findViewById(R.id.contact_us);
		officalWebsite = (RelativeLayout) view4
				.findViewById(R.id.offical_website);
		checkUpdate = (RelativeLayout) view4
				.findViewById(R.id.check_update);
		versionCode = (TextView) checkUpdate.findViewById(R.id.verion_code);
		// Shows the installed version name in the check update row.
		versionCode.setText(Utils.getVersionName(this));

		loginout = (Button) view4.findViewById(R.id.loginout);
		loginout.setOnClickListener(this);
		if(NewsPreference.getinstance(this).getLoginState()){
			loginout.setVisibility(View.VISIBLE);
		}else{
			loginout.setVisibility(View.GONE);
		}
		weibo.setOnClickListener(this);
		register.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		myFav.setOnClickListener(this);
		contactUs.setOnClickListener(this);
		officalWebsite.setOnClickListener(this);
		checkUpdate.setOnClickListener(this);
		modifyPwd.setOnClickListener(this);
		login.setOnClickListener(this);
	}

	/**
	 * Starts an AcquireTask on the news list or, when isSearch is true, on the search list, after
	 * checking the network and the keyword.
	 */
	private void actionAcquire(boolean isSearch, boolean isFirstLoad) {

		if (!Utils.isNetworkAvailable(this)) {
			showToast(getString(R.string.network_invalid));
			// Only a first news load changes the page when offline, showing the empty view in
			// place of the loading view; search and pull loads just show the toast.
			if (!isSearch && isFirstLoad) {
				loading.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.GONE);
				pageoneEmpty.setVisibility(View.VISIBLE);
			}
		} else {
			// A search with an empty or missing keyword does nothing, not even a toast; the search
			// button shows its own toast before getting here.
			if (Utils.isEmptyString(globalKW) && isSearch) {
				// 没有关键字时不搜索
			} else {
				// News and search requests share the single searchTask slot. Starting either one
				// cancels a still running task of the same kind; the other kind runs to its end.
				if (searchTask != null && !searchTask.isCancelled() && searchTask.isSearch == isSearch) {
					searchTask.cancel(true);
					searchTask = null;
				}
				// The task is bound to the list that will take the result, and reads that list's
				// mode in its constructor, so this must run while the gesture's mode is still
				// current.
				searchTask = new AcquireTask(MainScreen.this, (isSearch ? searchPullListView
						: mPullToRefreshListView), isSearch, isFirstLoad);
				searchTask.execute();
			}
		}
	}

	/**
	 * Builds the left sliding menu of category rows and attaches it around the whole content. With
	 * touch mode none and the menu disabled, it opens only through menu.toggle(), from the back
	 * button or the ask row.
	 */
	private void initSlideMenu() {
		View v = LayoutInflater.from(this).inflate(R.layout.main_menu, null);

		LinearLayout menuTitle = (LinearLayout) v
				.findViewById(R.id.title_menu);
		ImageView back = (ImageView) menuTitle.findViewById(R.id.back);
		back.setVisibility(View.GONE);
		TextView title = (TextView) menuTitle.findViewById(R.id.main_txt);
		title.setText(getString(R.string.logo_name));
		ImageView right = (ImageView) menuTitle.findViewById(R.id.right_txt);
		right.setVisibility(View.GONE);
		
		viewInfos = (RelativeLayout) v.findViewById(R.id.view_infos);
		konwInfos = (RelativeLayout) v.findViewById(R.id.know_infos);
		lookSchool = (RelativeLayout) v.findViewById(R.id.look_school);
		sharePoints = (RelativeLayout) v.findViewById(R.id.share_points);
		agreeTeather = (RelativeLayout) v.findViewById(R.id.agree_teacher);
		askMe = (RelativeLayout) v.findViewById(R.id.ask_woba);

		viewInfos.setOnClickListener(this);
		konwInfos.setOnClickListener(this);
		lookSchool.setOnClickListener(this);
		sharePoints.setOnClickListener(this);
		agreeTeather.setOnClickListener(this);
		askMe.setOnClickListener(this);

		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// The menu takes two fifths of the screen width; on a 1080 pixel screen it is 432 pixels
		// wide.
		menu.setBehindWidth(width * 2 / 5);
		menu.setFadeDegree(0.55f);
		menu.setEnabled(false);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(v);
	}

	/**
	 * Creates the three second back press window once; onTick has nothing to do, and onFinish
	 * forgets the earlier press.
	 */
	private void createTimer() {
		if (timer == null) {
			timer = new CountDownTimer(3000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					// Runs three seconds after the last back press, so a press after that counts
					// as a first press again.
					isFirstBackPress = 0;
				}
			};
		}
	}

	/**
	 * Back needs two presses within three seconds to reach the base handling. Example: press at 0
	 * s, count 1, toast, false returned; press at 2 s, count 2, reset to 0 and passed on. A press
	 * at 4 s instead finds the count reset and starts over.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Every press restarts the timer, so the window is measured from the latest press.
			isFirstBackPress++;

			if (timer != null) {
				timer.start();
			} else {
				createTimer();
				timer.start();
			}

			if (isFirstBackPress == 1) {
				showToast(getString(R.string.press_again_exit));
				return false;

			} else if (isFirstBackPress == 2) {
				isFirstBackPress = 0;
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Single click handler for the ask area, the slide menu rows, the search button and the
	 * settings rows; each case either switches the visible panels or starts a request or activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_btn:
			if (!Utils.isNetworkAvailable(this)) {
				showToast(getString(R.string.network_invalid));
			}else{
				// The commit type follows the current module: 1 suggest, 2 ask, 3 complain. On
				// module 0 nothing is sent.
				if(currentAskmebaPage == 1){
					actionCommit(AskmeBaUtils.WANT_SUGGEST_TYPE);
				}else if(currentAskmebaPage == 2){
					actionCommit(AskmeBaUtils.WANT_ASK_TYPE);
				}else if(currentAskmebaPage == 3){
					actionCommit(AskmeBaUtils.WANT_COMPLAIN_TYPE);
				}
			}
			break;
		// Returns the ask area to the web query page, module 0: first tab mark, main tab row, menu
		// icon as back button, and the list data cleared.
		case R.id.query_page_tab:
			tip1.setVisibility(View.VISIBLE);
			tip2.setVisibility(View.INVISIBLE);
			tip3.setVisibility(View.INVISIBLE);
			tip4.setVisibility(View.INVISIBLE);
			main_top.setVisibility(View.VISIBLE);
			second_top.setVisibility(View.GONE);
			
			webpage.setVisibility(View.VISIBLE);
			contentList.setVisibility(View.GONE);
			contentCommit.setVisibility(View.GONE);
			contentNotice.setVisibility(View.GONE);
			
			titleText.setText(getString(R.string.askme_wantquery));
			backText.setBackgroundResource(R.drawable.menu_icon);
			
			isOutofQueryPage = false;
			currentAskmebaPage = 0;
			
			// Clears the AskmeBaUtils list so that a later module does not start with entries from
			// this one.
			askmeUtils.clearList();
			break;
		// Opens the suggest module: the second row tabs get suggest texts, the list panel shows,
		// and the first page of suggest entries is loaded. The ask and complain cases below follow
		// the same steps with their own type.
		case R.id.device_page_tab:
			tip1.setVisibility(View.INVISIBLE);
			tip2.setVisibility(View.VISIBLE);
			tip3.setVisibility(View.INVISIBLE);
			tip4.setVisibility(View.INVISIBLE);
			
			askmeTaboneText.setText(getString(R.string.second_topbar_suggest_list));
			askmeTabtwoText.setText(getString(R.string.second_topbar_want_suggest));
			askmeTabthreeText.setText(getString(R.string.second_topbar_suggest_notice));

			secondTip1.setVisibility(View.VISIBLE);
			secondTip2.setVisibility(View.INVISIBLE);
			secondTip3.setVisibility(View.INVISIBLE);
			
			main_top.setVisibility(View.GONE);
			second_top.setVisibility(View.VISIBLE);
			
			webpage.setVisibility(View.GONE);
			contentList.setVisibility(View.VISIBLE);
			contentCommit.setVisibility(View.GONE);
			contentNotice.setVisibility(View.GONE);
			
			titleText.setText(getString(R.string.askme_wantsuggest));
			backText.setBackgroundResource(R.drawable.back_action2);
			
			// These two values must change together: onPageSelected and the back case read
			// isOutofQueryPage for the icon and currentAskmebaPage for the type and title.
			isOutofQueryPage = true;
			currentAskmebaPage = 1;
			
			askmeUtils.clearList();
			// clearList before startQuery ensures the list shows only the new module's entries.
			askmeUtils.startQuery(wobaListView, loadingLayout, empty, AskmeBaUtils.WANT_SUGGEST_TYPE, 10, true);
			break;
		case R.id.ask_page_top_tab:
			tip1.setVisibility(View.INVISIBLE);
			tip2.setVisibility(View.INVISIBLE);
			tip3.setVisibility(View.VISIBLE);
			tip4.setVisibility(View.INVISIBLE);
			
			askmeTaboneText.setText(getString(R.string.second_topbar_ask_list));
			askmeTabtwoText.setText(getString(R.string.second_topbar_want_ask));
			askmeTabthreeText.setText(getString(R.string.second_topbar_ask_notice));
			
			secondTip1.setVisibility(View.VISIBLE);
			secondTip2.setVisibility(View.INVISIBLE);
			secondTip3.setVisibility(View.INVISIBLE);
			
			main_top.setVisibility(View.GONE);
			second_top.setVisibility(View.VISIBLE);
			
			webpage.setVisibility(View.GONE);
			contentList.setVisibility(View.VISIBLE);
			contentCommit.setVisibility(View.GONE);
			contentNotice.setVisibility(View.GONE);
			
			titleText.setText(getString(R.string.askme_wantask));
			backText.setBackgroundResource(R.drawable.back_action2);
			
			isOutofQueryPage = true;
			currentAskmebaPage = 2;
			
			askmeUtils.clearList();
			askmeUtils.startQuery(wobaListView, loadingLayout, empty, AskmeBaUtils.WANT_ASK_TYPE, 10, true);
			break;
		case R.id.complain_top_tab:
			tip1.setVisibility(View.INVISIBLE);
			tip2.setVisibility(View.INVISIBLE);
			tip3.setVisibility(View.INVISIBLE);
			tip4.setVisibility(View.VISIBLE);
			
			askmeTaboneText.setText(getString(R.string.second_topbar_complain_list));
			askmeTabtwoText.setText(getString(R.string.second_topbar_want_complain));
			askmeTabthreeText.setText(getString(R.string.second_topbar_complain_notice));
			
			secondTip1.setVisibility(View.VISIBLE);
			secondTip2.setVisibility(View.INVISIBLE);
			secondTip3.setVisibility(View.INVISIBLE);
			
			main_top.setVisibility(View.GONE);
			second_top.setVisibility(View.VISIBLE);
			
			webpage.setVisibility(View.GONE);
			contentList.setVisibility(View.VISIBLE);
			contentCommit.setVisibility(View.GONE);
			contentNotice.setVisibility(View.GONE);
			
			titleText.setText(getString(R.string.askme_wantcomplain));
			backText.setBackgroundResource(R.drawable.back_action2);
			
			isOutofQueryPage = true;
			currentAskmebaPage = 3;
			
			askmeUtils.clearList();
			askmeUtils.startQuery(wobaListView, loadingLayout, empty, AskmeBaUtils.WANT_COMPLAIN_TYPE, 10, true);
			break;
		// Switches to the list panel without a new query; the list keeps what the module last
		// loaded.
		case R.id.tab_one:
			// 我的提问
			secondTip1.setVisibility(View.VISIBLE);
			secondTip2.setVisibility(View.INVISIBLE);
			secondTip3.setVisibility(View.INVISIBLE);
			contentList.setVisibility(View.VISIBLE);
			contentCommit.setVisibility(View.GONE);
			contentNotice.setVisibility(View.GONE);
			break;
		case R.id.tab_two:
			//我要提问
			secondTip1.setVisibility(View.INVISIBLE);
			secondTip2.setVisibility(View.VISIBLE);
			secondTip3.setVisibility(View.INVISIBLE);
			// Without a saved login all panels are hidden and LoginActivity opens with
			// REQ_COMMIT_CODE; only a RESULT_OK answer shows the commit form in onActivityResult.
			if (NewsPreference.getinstance(this).getLoginState()) {
				contentList.setVisibility(View.GONE);
				contentCommit.setVisibility(View.VISIBLE);
				contentNotice.setVisibility(View.GONE);
			}else{
				contentList.setVisibility(View.GONE);
				contentCommit.setVisibility(View.GONE);
				contentNotice.setVisibility(View.GONE);
				jumpLogin(NewsPreference.getinstance(this).getLoginName(), REQ_COMMIT_CODE);
			}
			break;
		case R.id.tab_three:
			//提问须知
			secondTip1.setVisibility(View.INVISIBLE);
			secondTip2.setVisibility(View.INVISIBLE);
			secondTip3.setVisibility(View.VISIBLE);
			contentList.setVisibility(View.GONE);
			contentCommit.setVisibility(View.GONE);
			contentNotice.setVisibility(View.VISIBLE);
			// Asks AskmeBaUtils to fill noticeText with the module's notice; on module 0 the panel
			// shows without a request.
			if(currentAskmebaPage == 1){
				actionNotice(AskmeBaUtils.WANT_SUGGEST_TYPE);
			}else if(currentAskmebaPage == 2){
				actionNotice(AskmeBaUtils.WANT_ASK_TYPE);
			}else if(currentAskmebaPage == 3){
				actionNotice(AskmeBaUtils.WANT_COMPLAIN_TYPE);
			}
			
			break;
		case R.id.view_infos:
			// The ordinal of NEWS_CATEGORY is sent as catType, so the order of the enum constants
			// decides the integer CategoryNewsActivity receives.
			actionMenu(NEWS_CATEGORY.VIEW_INFOS.ordinal());
			break;
		case R.id.know_infos:
			actionMenu(NEWS_CATEGORY.KNOW_INFOS.ordinal());
			break;
		case R.id.look_school:
			actionMenu(NEWS_CATEGORY.LOOK_SCHOOL.ordinal());
			break;
		case R.id.share_points:
			actionMenu(NEWS_CATEGORY.SHARE_POINTS.ordinal());
			break;
		case R.id.agree_teacher:
			actionMenu(NEWS_CATEGORY.AGREE_TEATHER.ordinal());
			break;
		// Closes the menu and moves the pager to page 1, the ask area; no category activity is
		// opened.
		case R.id.ask_woba:
			menu.toggle();
			mTabPager.setCurrentItem(1);
			break;
		case R.id.btnSearch:
			if (!Utils.isNetworkAvailable(this)) {
				showToast(getString(R.string.network_invalid));
			}else{
				// A button search needs a non-empty keyword; true makes the task load page 1 and
				// replace the search list.
				if(Utils.isEmptyString(globalKW)){
					showToast(getString(R.string.input_kw));
				}else{
					isFirstLoad = true;
					actionAcquire(true, isFirstLoad);
				}
			}
			break;
		case R.id.weibo:
			actionWeibo();
			break;
		case R.id.register:
			actionRegister();
			break;
		case R.id.login:
			actionLogin();
			 break;
		case R.id.modify_pwd:
			actionModifyPwd();
			 break;
		case R.id.clear_cache:
			actionClearCache();
			break;
		case R.id.my_fav:
			actionMyFav();
			break;
		case R.id.contact_us:
			actionContactus();
			break;
		case R.id.offical_website:
			actionWebsite();
			break;
		case R.id.check_update:
			if (!Utils.isNetworkAvailable(this)) {
				showToast(getString(R.string.network_invalid));
			} else {
				// The manual check builds VersionCheckUtil with false and no item, unlike the
				// handler, which passes true and the item from UtilThread.
				VersionCheckUtil versioCheck = new VersionCheckUtil(false, null,
						MainScreen.this);
				versioCheck.check(this, false);
			}
			break;
		// Logout blanks the stored name and token, clears the login state, hides the login-only
		// rows and opens LoginActivity; a RESULT_OK answer brings the pager back to page 0.
		case R.id.loginout:
			 NewsPreference pref = NewsPreference.getinstance(this);
			 pref.setLoginName("");
			 pref.setLoginState(false);
			 pref.setToken("");
			 loginName.setText(""); 
			 loginName.setVisibility(View.INVISIBLE);
			 modifyPwd.setVisibility(View.GONE);
			 loginout.setVisibility(View.GONE);
			 jumpLogin("", LOGIN_REQUEST);
			 break;
		// With the ask area on module 0 the back button opens or closes the slide menu. On modules
		// 1 to 3 it undoes a module switch: main tab row, web page, first tab mark, query title
		// and module 0.
		case R.id.back:
			if(!isOutofQueryPage){
				menu.toggle();
			}else{
				main_top.setVisibility(View.VISIBLE);
				second_top.setVisibility(View.GONE);
				
				webpage.setVisibility(View.VISIBLE);
				contentList.setVisibility(View.GONE);
				contentCommit.setVisibility(View.GONE);
				contentNotice.setVisibility(View.GONE);
				
				titleText.setText(getString(R.string.askme_wantquery));
				backText.setBackgroundResource(R.drawable.menu_icon);
				
				isOutofQueryPage = false;
				currentAskmebaPage = 0;
				
				tip1.setVisibility(View.VISIBLE);
				tip2.setVisibility(View.INVISIBLE);
				tip3.setVisibility(View.INVISIBLE);
				tip4.setVisibility(View.INVISIBLE);
				
				askmeUtils.clearList();
				// Leaves the list able to reload only from the start when a module is opened
				// again.
				wobaListView.setMode(Mode.PULL_FROM_START);
			}
			
			
			break;
		default:
			break;
		}
	}

	/**
	 * AskmeBaUtils fetches the notice for the given type and writes it into noticeText.
	 */
	private void actionNotice(String type){
		askmeUtils.startAcquireNotice(this, type, noticeText);
	}
	
	/**
	 * Trims all five fields and checks them in order; the first failure shows its toast and stops,
	 * so only a fully valid form reaches startCommit.
	 */
	private void actionCommit(String type) {
		String title = titleEdit.getText().toString().trim();
		String content = contentEdit.getText().toString().trim();
		String name = nameEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();
		String email = emailEdit.getText().toString().trim();
		// Order of checks: title, content, name, phone empty, phone format, email empty, email
		// format. For example an empty title with a bad email shows only the title toast.
		if (Utils.isEmptyString(title)) {
			showToast(getString(R.string.title_empty));
		} else if (Utils.isEmptyString(content)) {
			showToast(getString(R.string.content_empty));
		} else if(Utils.isEmptyString(name)){
			showToast(getString(R.string.name_empty));
		}else if(Utils.isEmptyString(phone)){
			showToast(getString(R.string.phone_empty));
		}else if(!Utils.isPhone(phone)){
			showToast(getString(R.string.phone_limit));
		}else if(Utils.isEmptyString(email)){
			showToast(getString(R.string.email_empty));
		}else if(!Utils.isEmail(email)){
			showToast(getString(R.string.email_limit));
		} else {
			showToast(getString(R.string.committing));
			// The edit text views themselves are passed, not the trimmed strings; what
			// AskmeBaUtils reads from them is decided there.
			askmeUtils.startCommit(type, titleEdit, contentEdit, nameEdit, emailEdit, phoneEdit);
		}
	}
	/**
	 * Opens login with no name extra; RESULT_OK comes back to onActivityResult as LOGIN_REQUEST.
	 */
	private void actionLogin(){
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, LOGIN_REQUEST);
	}
	
	/**
	 * Passes the given name as the "name" extra; reqcode decides which onActivityResult branch
	 * runs.
	 */
	private void jumpLogin(String name, int reqcode){
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("name", name);
		startActivityForResult(intent, reqcode);
	}
	
	/**
	 * Without a login it shows a toast and opens LoginActivity with request code 0, which
	 * onActivityResult does not handle; with a login it opens ModifyPwdActivity.
	 */
	private void actionModifyPwd(){
		NewsPreference pref = NewsPreference.getinstance(this);
		if(!pref.getLoginState()){
			showToast(getString(R.string.hasnot_login));
			jumpLogin(pref.getLoginName(), 0);
		}else{
			Intent intent = new Intent(this, ModifyPwdActivity.class);
			startActivity(intent);
		}
	}
	
	private void actionWebsite(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.edu-portal.example"));
        startActivity(intent);
	}
	
	/**
	 * Empties the image loader's memory and disk caches, the shared title bitmap map and every
	 * file in the launch picture cache directory, then blanks the launch picture preferences.
	 */
	private void actionClearCache() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		if(NewsApplication.mTitleBitmaps!=null){
			NewsApplication.mTitleBitmaps.clear();			
		}
		
		File cacheDir = StorageUtils.getOwnCacheDirectory(this,
				"NewsAndroid/Cache");
		// Only the files directly inside the directory are deleted; sub-directories are not
		// entered.
		if (cacheDir.isDirectory()) {
			for (File f : cacheDir.listFiles()) {
				f.delete();
			}
		}

		// Blanking these values makes the next checkLaunchPic see a mismatch and download the
		// picture again.
		NewsPreference.getinstance(this).setBeginTime("");
		NewsPreference.getinstance(this).setEndTime("");
		NewsPreference.getinstance(this).setLaunchMd5("");
		showToast(getString(R.string.cache_clear_success));
	}

	private void actionWeibo() {
		Intent intent = new Intent(MainScreen.this, OfficialWeiboListActivity.class);
		startActivity(intent);
	}
	private void actionRegister(){
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

	private void actionMyFav(){
		Intent intent = new Intent(this, MyFavListActivity.class);
		startActivity(intent);
	}

	private void actionContactus(){
		Intent intent = new Intent(this, ContactusActivity.class);
		startActivity(intent);
	}

	
	/**
	 * 跳转分类新闻页面
	 * @param catType
	 */
	private void actionMenu(int catType) {
		Intent intent = new Intent(MainScreen.this,
				CategoryNewsActivity.class);
		// The "catType" extra carries a NEWS_CATEGORY ordinal from the onClick cases.
		intent.putExtra("catType", catType);
		startActivity(intent);
	}

	/**
	 * Fetches one page of news or search results in the background, then on the main thread merges
	 * it into the matching list, moves the page counter and resets the pull state. A cancelled
	 * task skips onPostExecute, so its result is never merged.
	 */
	public class AcquireTask extends AsyncTask<Void, Void, List<NewsItem>> {

		/**
		 * Direction of this load: PULL_FROM_START means page 1 replacing the list, PULL_FROM_END
		 * means the next page appended.
		 */
		private PullToRefreshBase.Mode pullState;

		private Context context;
		private boolean isSearch;
		private boolean isFirstLoad;

		public AcquireTask(Context context,
				PullToRefreshListView pullToRefreshListView, boolean isSearch, boolean isFirstLoad) {
			// The pull mode is captured when the task is built, so the result is merged according
			// to the gesture that started it, even if the list's mode changes while the request
			// runs. A search started by the button loads page 1 and replaces the list.
			this.pullState = isSearch && isFirstLoad ? Mode.PULL_FROM_START : pullToRefreshListView.getCurrentMode();
			this.context = context;
			this.isSearch = isSearch;
			this.isFirstLoad = isFirstLoad;
		}

		/**
		 * Chooses the page from pullState and the shared counter, without changing the counter.
		 * Any other mode requests the current counter page, which onPostExecute then neither
		 * replaces nor appends.
		 */
		@Override
		protected List<NewsItem> doInBackground(Void... params) {
			CoreRequest request = CoreRequest.getinstance(context);
			List<NewsItem> items = null;
			if (!isSearch) {
				int page = PAGE_INDEX;
				boolean isLoadMore = false;
				// Example: PAGE_INDEX = 2; pulling down requests page 1 with isLoadMore false,
				// pulling up requests page 3 with isLoadMore true. The "31" and the 10 are the
				// same in the search call below.
				if (pullState == Mode.PULL_FROM_START) {
					page = 1;
					isLoadMore =false;
				} else if (pullState == Mode.PULL_FROM_END) {
					page++;
					isLoadMore = true;
				}

				items = request.getNews(context, "31", 10,
						page, isLoadMore);

			} else {
				int page = SEARCH_PAGE_INDEX;
				if (pullState == Mode.PULL_FROM_START) {
					page = 1;
				} else if (pullState == Mode.PULL_FROM_END) {
					page++;
				}
				items = request.searchContent(context,
						"31", globalKW, 10, page);
			}
			// Adds a fixed 500 ms after the request, so the result is never shown sooner than
			// that. An interrupt from cancel(true) lands in the catch and the result is still
			// returned, but a cancelled task does not merge it.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return items;
		}

		/**
		 * Hides both loading views, since either list may have started this task, then updates
		 * only the list named by isSearch.
		 */
		@Override
		protected void onPostExecute(List<NewsItem> result) {
			searchLoading.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			// A button search hid the list in onPreExecute; it is shown again here and hidden
			// below if no results remain.
			if(isSearch && isFirstLoad){
				searchLoading.setVisibility(View.GONE);
				searchPullListView.setVisibility(View.VISIBLE);
			}
			// A null news result (a failed request) shows the empty view and ends the pull; a null
			// search result goes to the search branch, which treats it as empty.
			if (result == null && !isSearch) {
				pageoneEmpty.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setVisibility(View.GONE);
				mPullToRefreshListView.onRefreshComplete();
			} else {
				if (!isSearch) {
					pageoneEmpty.setVisibility(View.GONE);
					mPullToRefreshListView.setVisibility(View.VISIBLE);
					// A non-empty first page replaces the list and resets PAGE_INDEX to 1; an
					// empty one clears the list and leaves PAGE_INDEX as it was.
					if (pullState == Mode.PULL_FROM_START) {
						if(!result.isEmpty()){
							PAGE_INDEX = 1;
							newsItems.clear();
							newsItems = result;
						}else{
							newsItems.clear();
						}
					} else if (pullState == Mode.PULL_FROM_END) {
						// The counter moves only when a page arrives, so after an empty page the
						// next pull up asks for the same page number again.
						if(!result.isEmpty()){
							PAGE_INDEX++;
							newsItems.addAll(result);
						}
					}

					Utils.LOG(TAG, "the data list size ==== "
							+ newsItems.size());

					// A new adapter is made on every result because newsItems may now be a
					// different list object from the one the old adapter held.
					pullAdapter = new NewsListAdapter(newsItems, context,
							imageLoader, options, false);
					mListView.setAdapter(pullAdapter);

					mPullToRefreshListView.onRefreshComplete();
					if (pullState == Mode.PULL_FROM_END) {
						Utils.LOG(TAG, "the current page index = "
								+ PAGE_INDEX);
						// After an append the list jumps to (PAGE_INDEX - 1) * 10 + 2; for example
						// after page 3 arrives it selects position 22. Page 1 never triggers it.
						if(PAGE_INDEX > 1 ){
							mListView.setSelection((PAGE_INDEX-1)*10+2);
						}
					}
				} else {
					emptyLinear.setVisibility(View.GONE);
					searchPullListView.setVisibility(View.VISIBLE);
					// Same merge rules as the news branch, but a null result counts as empty, and
					// the empty view shows when no results remain.
					if (pullState == Mode.PULL_FROM_START) {
						if(result != null && !result.isEmpty()){
							SEARCH_PAGE_INDEX = 1;
							searchNewsItems.clear();
							searchNewsItems = result;
						}else{
							searchNewsItems.clear();
						}
					} else if (pullState == Mode.PULL_FROM_END) {
						if(result != null && !result.isEmpty()){
							SEARCH_PAGE_INDEX++;
							searchNewsItems.addAll(result);
						}
					}
					Utils.LOG(TAG, "the search data list size ==== "
							+ searchNewsItems.size());
					// An empty result list hides the list again and shows the empty view, both
					// after a search with no hits and after clearing.
					if (searchNewsItems.isEmpty()) {
						emptyLinear.setVisibility(View.VISIBLE);
						searchPullListView.setVisibility(View.GONE);
					}
					searchAdapter = new SearchListAdapter(searchNewsItems, context);
					searchListView.setAdapter(searchAdapter);
					// Same position rule as the news list: after search page 2 the list selects
					// position 12.
					if (pullState == Mode.PULL_FROM_END && SEARCH_PAGE_INDEX > 1) {
						searchListView.setSelection((SEARCH_PAGE_INDEX - 1) * 10 + 2);
					}
					searchPullListView.onRefreshComplete();
				}
				super.onPostExecute(result);
			}
		}

		/**
		 * Only a button search switches to the loading view before the request; pull loads keep
		 * the list visible and show the pull header's spinner.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isSearch && isFirstLoad){
				searchLoading.setVisibility(View.VISIBLE);
				emptyLinear.setVisibility(View.GONE);
				searchPullListView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Order matters: actionMenu sends ordinal() values, so VIEW_INFOS is 0 and AGREE_TEATHER is 4.
	 * ASK_WOBA is not sent through actionMenu; its row moves the pager.
	 */
	public enum NEWS_CATEGORY {
		VIEW_INFOS, KNOW_INFOS, LOOK_SCHOOL, SHARE_POINTS, AGREE_TEATHER, ASK_WOBA
	}

	// 导航按钮点击监听器，根据代用不同的点击事件。
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Pager page index for this tab, 0 to 3 in the order set up in initFramgeView.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mTabPager.setCurrentItem(index);
		}
	};
	
	// ViewPager左、中、右分别对应的导航按钮点击监听器
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		// arg0 :当前页面，及你点击滑动的页面
		// arg1 :当前页面偏移的百分比
		// arg2 :当前页面偏移的像素位置
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Highlights the new tab and restores only the tab in currIndex, then stores arg0 there.
		 * Example: moving from page 2 to page 0 resets tab 3's icon and background and marks tab
		 * 1.
		 */
		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				backText.setBackgroundResource(R.drawable.menu_icon);
				tabImg1.setImageDrawable(getResources().getDrawable(
						R.drawable.home_tab_icon_press));
				mTab1.setBackgroundResource(R.drawable.tool_select);

				// Only the previous tab needs resetting, because at most one tab is highlighted at
				// a time.
				if (currIndex == 1) {
					tabImg2.setImageDrawable(getResources().getDrawable(
							R.drawable.askme_tab_icon_normal));
					mTab2.setBackgroundResource(R.drawable.tool_normal);
				} else if (currIndex == 2) {
					tabImg3.setImageDrawable(getResources().getDrawable(
							R.drawable.search_icon_normal));
					mTab3.setBackgroundResource(R.drawable.tool_normal);
				} else if (currIndex == 3) {
					tabImg4.setImageDrawable(getResources().getDrawable(
							R.drawable.setting_tab_icon_normal));
					mTab4.setBackgroundResource(R.drawable.tool_normal);
				}
				
				 titleText.setText(getString(R.string.main_page));
				break;
			case 1:
				// On the ask page the back button shows the back icon inside a module and the menu
				// icon on module 0, so it matches what the back case in onClick will do.
				if(isOutofQueryPage){
					backText.setBackgroundResource(R.drawable.back_action2);
				}else{
					backText.setBackgroundResource(R.drawable.menu_icon);
				}
				
				tabImg2.setImageDrawable(getResources().getDrawable(
						R.drawable.askme_tab_icon_press));
				mTab2.setBackgroundResource(R.drawable.tool_select);

				if (currIndex == 0) {
					tabImg1.setImageDrawable(getResources().getDrawable(
							R.drawable.home_tab_icon_normal));
					mTab1.setBackgroundResource(R.drawable.tool_normal);
				} else if (currIndex == 2) {
					tabImg3.setImageDrawable(getResources().getDrawable(
							R.drawable.search_icon_normal));
					mTab3.setBackgroundResource(R.drawable.tool_normal);
				} else if (currIndex == 3) {
					tabImg4.setImageDrawable(getResources().getDrawable(
							R.drawable.setting_tab_icon_normal));
					mTab4.setBackgroundResource(R.drawable.tool_normal);
				}
				// The title follows the ask module selected earlier, so returning to this page
				// keeps the module's title.
				if(currentAskmebaPage == 0){
					titleText.setText(getString(R.string.askme_wantquery));
				}else if(currentAskmebaPage == 1){
					titleText.setText(getString(R.string.askme_wantsuggest));
				}else if(currentAskmebaPage == 2){
					titleText.setText(getString(R.string.askme_wantask));
				}else if(currentAskmebaPage == 3){
					titleText.setText(getString(R.string.askme_wantcomplain));
				}
				break;
			case 2:
				backText.setBackgroundResource(R.drawable.menu_icon);
				tabImg3.setImageDrawable(getResources().getDrawable(
						R.drawable.search_icon_press));
				mTab3.setBackgroundResource(R.drawable.tool_select);

				if (currIndex == 0) {
					tabImg1.setImageDrawable(getResources().getDrawable(
							R.drawable.home_tab_icon_normal));
					mTab1.setBackgroundResource(R.drawable.tool_normal);
				} else if (currIndex == 1) {
					tabImg2.setImageDrawable(getResources().getDrawable(
							R.drawable.askme_tab_icon_normal));
					mTab2.setBackgroundResource(R.drawable.tool_normal);
				} else if (currIndex == 3) {
					tabImg4.setImageDrawable(getResources().getDrawable(
							R.drawable.setting_tab_icon_normal));
					mTab4.setBackgroundResource(R.drawable.tool_normal);
				}
				titleText.setText(getString(R.string.searh_page));
				break;
			case 3:
				backText.setBackgroundResource(R.drawable.menu_icon);
				tabImg4.setImageDrawable(getResources().getDrawable(
						R.drawable.setting_tab_icon_press));
				mTab4.setBackgroundResource(R.drawable.tool_select);

				if (currIndex == 0) {
					tabImg1.setImageDrawable(getResources().getDrawable(
							R.drawable.home_tab_icon_normal));
					mTab1.setBackgroundResource(R.drawable.tool_normal);
				} else if (currIndex == 1) {
					tabImg2.setImageDrawable(getResources().getDrawable(
							R.drawable.askme_tab_icon_normal));
					mTab2.setBackgroundResource(R.drawable.tool_normal);
				} else if (currIndex == 2) {
					tabImg3.setImageDrawable(getResources().getDrawable(
							R.drawable.search_icon_normal));
					mTab3.setBackgroundResource(R.drawable.tool_normal);
				}
				 titleText.setText(getString(R.string.setting));
				break;
			}
			// Must be updated after the switch: the cases above read it as the previous page.
			currIndex = arg0;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * Empties the news, search and AskmeBaUtils lists, clears the WebView cache including disk
	 * files, and stops any running back press timer.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.LOG(TAG, "ondestroy mainscreen 0000000000000");
		newsItems.clear();
		searchNewsItems.clear();
		askmeUtils.clearList();
		webView.clearCache(true);
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Swaps the query page between the loading panel and the WebView; the error text is handled
	 * separately by onReceivedError.
	 */
	private void loadingState(boolean isLoading) {
		if (isLoading) {
			loadingData.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		} else {
			loadingData.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Drives the query page's loading and error panels from page load events and keeps link
	 * navigation inside the WebView.
	 */
	public class MyWebViewClient extends WebViewClient {

		/**
		 * Returning true after loading the URL here keeps every link in this WebView instead of
		 * handing it to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// After onReceivedError the empty text stays in place of the page.
			if (empty_webview.getVisibility() != View.VISIBLE) loadingState(false);
			super.onPageFinished(view, url);
		}


		/**
		 * Hides both the loading panel and the WebView and shows the error text; onPageFinished
		 * then checks that text so the WebView is not shown again.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			loadingData.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			empty_webview.setVisibility(View.VISIBLE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * Each new load, including link loads from shouldOverrideUrlLoading, first shows the
		 * loading panel.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loadingState(true);
			super.onPageStarted(view, url, favicon);
		}

	}
	
	/**
	 * Only RESULT_OK answers are handled; each branch shows the returned name, if any, in the
	 * settings rows and then goes on as its request code requires.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled login changes nothing here; after a tab_two jump the three panels stay
		// hidden.
		if(resultCode==Activity.RESULT_OK){
			if(requestCode == LOGIN_REQUEST){
				 String name = data.getStringExtra("name");
				 if(!Utils.isEmptyString(name)){
					 loginName.setVisibility(View.VISIBLE);
					 loginName.setText(name);
					 modifyPwd.setVisibility(View.VISIBLE);
				 }	
				 // After a login from settings or logout the pager returns to the news page; the
				 // logout button shows only if the preferences now report a login.
				 mTabPager.setCurrentItem(0);
				 
				 if(NewsPreference.getinstance(this).getLoginState()){
						loginout.setVisibility(View.VISIBLE);
					}
			}else if(requestCode == REGISTER_REQUEST){
				 String name = data.getStringExtra("name");
				 if(!Utils.isEmptyString(name)){
					 loginName.setVisibility(View.VISIBLE);
					 loginName.setText(name);
					 modifyPwd.setVisibility(View.VISIBLE);
				 }	
				 mTabPager.setCurrentItem(0);
			}else if(requestCode == REQ_COMMIT_CODE){
				String name = data.getStringExtra("name");
				 if(!Utils.isEmptyString(name)){
					 loginName.setVisibility(View.VISIBLE);
					 loginName.setText(name);
					 modifyPwd.setVisibility(View.VISIBLE);
				 }	
				 // Shows the commit form directly; the second row tab marks were already set by
				 // the tab_two click.
				 contentList.setVisibility(View.GONE);
				 contentCommit.setVisibility(View.VISIBLE);
				 contentNotice.setVisibility(View.GONE);
			}
		}
	}
}
