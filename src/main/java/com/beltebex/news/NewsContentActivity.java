/*
 * Shows one news article and, below it, a paged list of related articles. The article is
 * identified by the title, catid, itemid and mid intent extras. AcquireContentTask fetches the
 * article off the UI thread, fills the header and renders the body in a WebView. AcquireTask
 * fetches list pages that are merged into newsItems by PAGE_INDEX and PAGE_SIZE. Running tasks are
 * kept in contentTask and pullTask, replaced on each new request and cancelled in onDestroy. The
 * favorite, share, agree and send actions act only once contentResult holds the loaded article. A
 * touch listener shared by the scroll and web views shows or hides the tool bar on vertical
 * swipes.
 */
package com.beltebex.news;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltebex.bean.AgreeItem;
import com.beltebex.bean.ContinueView;
import com.beltebex.bean.NewsContent;
import com.beltebex.data.DataUtils;
import com.beltebex.network.CoreRequest;
import com.beltebex.util.Utils;
import com.beltebex.view.ShareWindow;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NewsContentActivity extends BaseActivity {

	private final String TAG = "NewsContentActivity";
	
	/**
	 * Article id from the "itemid" extra, used for the content request and the local agree and
	 * favorite lookups in onCreate.
	 */
	String itemId;	
	
	String catid;
	
	/**
	 * Together with isHotNews: when fromPush is true and isHotNews is false, onCreate hides the
	 * list, tools and comment bar, and DefineTouchListener ignores touches.
	 */
	boolean fromPush;
	
	boolean isHotNews;
	
	DataUtils utils;
	
	/**
	 * One instance is shared by mainView and content_webview; it is detached while the comment bar
	 * is open and reattached when the bar closes.
	 */
	DefineTouchListener mainTouchListener;
	
	/**
	 * Null until AcquireContentTask finishes, and still null if that request returned null, so the
	 * tool bar actions check it first.
	 */
	NewsContent contentResult;
	
	//标题
	TextView titleText;
	
	LinearLayout loadingLayout;
	
	LinearLayout contentLayout;
	
	//内容
	ScrollView mainView;
	
	//额外功能
	LinearLayout toolLayout;
	
	LinearLayout saveNews;
	
	ImageView favImg;
	
	LinearLayout shareNews;
	
	LinearLayout commitNews;
	
	LinearLayout agreeNews;
	
	ImageView agreeImg;
	
	TextView agreeNum;
	
	//评论
	LinearLayout commentLayout;
	
	EditText editComment;
	
	ImageView sendText;
	
	ImageView cancelText;
	
	//新闻图标			
	ImageView img;
	
	//新闻分类
	TextView catName;
	
	//新闻时间
	TextView time;
	
	//新闻来源
	TextView from;
	
	//新闻内容
	TextView content;
	
	WebView content_webview;
	
	private TextView continueRead;
	
	private PullToRefreshListView pullToRefreshListView;
	
	ListView mListView;
	
	/**
	 * Gesture state for DefineTouchListener: cy holds the Y of the first MOVE event, and
	 * isFirstMove is reset on UP so the next gesture records a fresh start.
	 */
	boolean isFirstMove = true;
	float cy;
	
	//扩展阅读
	private List<ContinueView> newsItems = new ArrayList<ContinueView>();
	ContinueListAdapter adapter;
	/**
	 * PAGE_INDEX is the last related page merged into newsItems; a pull from the end asks for
	 * PAGE_INDEX + 1, any other pull asks for page 1.
	 */
	int PAGE_SIZE = 5;
	int PAGE_INDEX = 1;	
	
	String titleString;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.news_content);
		
		utils = DataUtils.getInstance(this);

		// Created before initView because initView attaches it to the scroll view and the web
		// view.
		mainTouchListener = new DefineTouchListener();
		initView();		
		
		titleString = getIntent().getStringExtra("title");		
		catid = getIntent().getStringExtra("catid");
		itemId = getIntent().getStringExtra("itemid");
		
		// When offline, only a toast is shown: no task starts and the agree and favorite icons
		// keep their layout defaults.
		if (!Utils.isNetworkAvailable(this)) {
			showToast(getString(R.string.network_invalid));
		}	
		else {
			fromPush = getIntent().getBooleanExtra("fromPush", false);
			isHotNews = getIntent().getBooleanExtra("isHotNews", false);
			// A pushed article that is not hot news shows only its body.
			if (!isHotNews && fromPush) {
				pullToRefreshListView.setVisibility(View.GONE);
				toolLayout.setVisibility(View.GONE);
				commentLayout.setVisibility(View.GONE);
			}
				
			// Passed through to the content request; AcquireContentTask substitutes "31" when it
			// is empty.
			String mid = getIntent().getStringExtra("mid");
			actionAcquireContent(mid);			
			// Hot news skips the related list; in that case onCreate never changes the list's
			// visibility.
			if (!isHotNews) {
				actionAcquire();
			}
			
			// Both icons reflect local DataUtils records keyed by itemId, not the server's counts.
			if (utils.isUserAgree(itemId)) {
				agreeImg.setBackgroundResource(R.drawable.comment_agree_icon_press);
			}
			else {
				agreeImg.setBackgroundResource(R.drawable.comment_agree_icon_normal);
			}
			
			if (utils.hasFav(itemId)) {
				favImg.setBackgroundResource(R.drawable.fav_icon_press);
			}
			else {
				favImg.setBackgroundResource(R.drawable.fav_icon_normal);
			}
		}

	}
	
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
	
	@Override
	protected void initView() {
		super.initView();
		
		// The inherited rightText stays hidden until an article loads; AcquireContentTask shows it
		// with the visitor icon.
		rightText.setVisibility(View.INVISIBLE);
		
		titleText = (TextView)findViewById(R.id.title_text);
		loadingLayout = (LinearLayout)findViewById(R.id.loading_layout);
		contentLayout = (LinearLayout)findViewById(R.id.content_layout);
		
		commentLayout = (LinearLayout)findViewById(R.id.comment_bar);
		editComment = (EditText)commentLayout.findViewById(R.id.comment_edit);
		sendText = (ImageView)commentLayout.findViewById(R.id.send_img);
		sendText.setOnClickListener(this);
		
		cancelText = (ImageView)commentLayout.findViewById(R.id.cancel_img);
		cancelText.setOnClickListener(this);
		
		mainView = (ScrollView)findViewById(R.id.main);
		mainView.setOnTouchListener(mainTouchListener);

		toolLayout = (LinearLayout)findViewById(R.id.bottom_tools);
		saveNews = (LinearLayout)toolLayout.findViewById(R.id.fav_layout);
		favImg = (ImageView)saveNews.findViewById(R.id.fav_img);
		shareNews = (LinearLayout)toolLayout.findViewById(R.id.share_layout);
		commitNews = (LinearLayout)toolLayout.findViewById(R.id.comment_layout);
		agreeNews = (LinearLayout)toolLayout.findViewById(R.id.agree_layout);
		agreeImg = (ImageView)agreeNews.findViewById(R.id.agree_img);
		agreeNum = (TextView)agreeNews.findViewById(R.id.agree_num);
		saveNews.setOnClickListener(this);
		shareNews.setOnClickListener(this);
		commitNews.setOnClickListener(this);
		agreeNews.setOnClickListener(this);
		
		img = (ImageView)findViewById(R.id.img);
		catName = (TextView)findViewById(R.id.category_name);
		time = (TextView)findViewById(R.id.time);
		from = (TextView)findViewById(R.id.from);
		content = (TextView)findViewById(R.id.content_text);
		
		content_webview = (WebView)findViewById(R.id.content_webview);
		content_webview.setOnTouchListener(mainTouchListener);
		content_webview.setVerticalScrollBarEnabled(false);
		content_webview.setHorizontalScrollBarEnabled(false);
		content_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// JavaScript is on for the article HTML; the single-column layout and disabled zoom keep
		// the body at screen width.
		content_webview.getSettings().setJavaScriptEnabled(true);
		content_webview.getSettings().setSupportZoom(false);
		content_webview.getSettings().setBuiltInZoomControls(false);
		content_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		continueRead = (TextView) findViewById(R.id.continue_text);
		if (!isHotNews && fromPush) {
			continueRead.setVisibility(View.GONE);
		}
		
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.list);
		mListView = pullToRefreshListView.getRefreshableView();

		// BOTH lets a pull from the start reload page 1 and a pull from the end fetch the next
		// page; each AcquireTask reads the mode when it is constructed.
		pullToRefreshListView.setMode(Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.

				actionAcquire();
			}
		});
	}

	AcquireTask pullTask;
	
	/**
	 * Cancels a content task that is still live before starting another. Because cancel(true)
	 * stops onPostExecute from running, only the newest request fills the views.
	 */
	private void actionAcquireContent(String mid) {
		if (contentTask != null && !contentTask.isCancelled()) {
			contentTask.cancel(true);
			contentTask = null;
		}
		contentTask = new AcquireContentTask(this, mid);
		contentTask.execute();
	}
	
	/**
	 * Same replacement rule for the list task. Called from onCreate and on every pull in either
	 * direction.
	 */
	private void actionAcquire() {
		if (pullTask != null && !pullTask.isCancelled()) {
			pullTask.cancel(true);
			pullTask = null;
		}
		pullTask = new AcquireTask(this, Utils.REQUEST_CATEGORY.GET_CONTINUE_NEWS);
		pullTask.execute();
	}
	
	AcquireContentTask contentTask;
	
	/**
	 * onPreExecute swaps the content area for the loading layout; onPostExecute swaps them back
	 * and fills the views from the result.
	 */
	public class AcquireContentTask extends AsyncTask<Void, Void, NewsContent> {
		private Context context;
		private String mid;
		public AcquireContentTask(Context context, String mid) {
			this.context = context;
			this.mid = mid;
		}
		
		@Override
		protected NewsContent doInBackground(Void... params) {
			CoreRequest request = CoreRequest.getinstance(context);
			
			NewsContent item = request.getNewsContent(context, Utils.isEmptyString(mid)? "31" : mid, catid, itemId);
			try {
				// Runs on the background thread and delays every result by at least 500 ms. An
				// interrupt, for example from cancel(true), is only printed, and the item is still
				// returned.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return item;
		}
		
		@Override
		protected void onPostExecute(NewsContent result) {
			// The swap happens even for a null result, so a failed load shows the empty content
			// area with no error message.
			loadingLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			
			contentResult = result;
			if (result != null) {				
				// Records the item id locally once; later visits find it and skip the save.
				if (!utils.hasSaveUser(result.getItemid())) {
					utils.saveUser(result.getItemid());
				}

				rightText.setVisibility(View.VISIBLE);
				rightText.setBackgroundResource(R.drawable.visitor_icon);
				
				hitText.setVisibility(View.VISIBLE);
				hitText.setText(result.getHits());
				
				// An empty zan value leaves agreeNum at its layout text.
				if (!Utils.isEmptyString(result.getZan())) {
					agreeNum.setText(String.format(getString(R.string.tool_agree_num), result.getZan()));
				}
				
				titleText.setText(result.getTitle());
				catName.setText(result.getCatname());
				
				//formate time here
				if (!Utils.isEmptyString(result.getAddtime())) {
					// addtime must parse as a decimal long; any other non-empty text throws
					// NumberFormatException here, on the UI thread.
					time.setText(Utils.formatTime(Long.parseLong(result.getAddtime())));
				}
				
				from.setText(result.getCopyfrom());
				
				if (!Utils.isEmptyString(result.getContent())) {
					// The viewport meta tag is prepended so the page matches the device width with
					// scaling fixed at 1.0. The HTML is then loaded with a null base URL.
					StringBuilder sb = new StringBuilder("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=0;\"/>");
					sb.append("\n").append(result.getContent());
					content_webview.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
				}
				super.onPostExecute(result);
			}
		
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		}
	}
	
	public class AcquireTask extends AsyncTask<Void, Void, List<ContinueView>> {
		Utils.REQUEST_CATEGORY request;
		
		private Mode pullState;
		
		private Context context;

		public AcquireTask(Context context, Utils.REQUEST_CATEGORY category) {
			this.context = context;
			this.request = category;
			// Captured at construction, before the background work runs, so later mode changes do
			// not affect how this result is merged.
			pullState = pullToRefreshListView.getCurrentMode();
		}

		@Override
		protected LinkedList<ContinueView> doInBackground(Void... params) {
			CoreRequest request = CoreRequest.getinstance(context);
			// Example: with PAGE_INDEX 2 and a pull from the end, page 3 is requested; any other
			// mode, including the first load from onCreate, requests page 1.
			int tempIndex = PAGE_INDEX;
			if (pullState == Mode.PULL_FROM_END) {
				tempIndex = tempIndex + 1;
			}
			else {
				tempIndex = 1;
			}
			LinkedList<ContinueView> items = request.getContinueList(context, 
					"31", 
					catid, 
					PAGE_SIZE, 
					tempIndex);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return items;
		}

		@Override
		protected void onPostExecute(List<ContinueView> result) {
			// On a null result the list and the continue label stay hidden, as onPreExecute left
			// them, and the refresh ends.
			if (result != null) {				
				// Results from a push-opened article keep the list and label hidden, as
				// onPreExecute left them.
				if (!fromPush) {
					continueRead.setVisibility(View.VISIBLE);
					pullToRefreshListView.setVisibility(View.VISIBLE);
				}
				// A non-empty first page replaces newsItems and resets PAGE_INDEX to 1; an empty
				// one clears the list. The old list is cleared before being replaced, and the old
				// adapter still points to it.
				if (pullState == Mode.PULL_FROM_START) {
					if (!result.isEmpty()) {
						PAGE_INDEX = 1;
						newsItems.clear();
						newsItems = result;
					}
					else {
						newsItems.clear();
					}
				}
				else if (pullState == Mode.PULL_FROM_END) {
					// An empty next page leaves PAGE_INDEX unchanged, so the next pull asks for
					// the same page again. Example: PAGE_INDEX 1 plus 5 new items gives PAGE_INDEX
					// 2 and 10 items.
					if (!result.isEmpty()) {
						PAGE_INDEX = PAGE_INDEX + 1;
						newsItems.addAll(result);
					}
				}
				// Every result builds a new adapter over newsItems, then the list height is
				// recomputed for the new row count.
				adapter = new ContinueListAdapter(newsItems, context);
				pullToRefreshListView.setAdapter(adapter);
				setListViewHeight(pullToRefreshListView);
				// Resets the pull header.
				pullToRefreshListView.onRefreshComplete();
				if (pullState == Mode.PULL_FROM_END) {
					// Example: after loading page 2, the selection is (2 - 1) * 5 + 1 = 6.
					mListView.setSelection((PAGE_INDEX-1)*PAGE_SIZE + 1);
				}
				super.onPostExecute(result);
			} else {
				pullToRefreshListView.onRefreshComplete();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			continueRead.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling both tasks keeps their onPostExecute from touching views after destroy; the
		// flags are reset to their field defaults.
		if (contentTask != null) contentTask.cancel(true);
		if (pullTask != null) pullTask.cancel(true);
		if (newsItems != null) newsItems.clear();

		isFirstMove = true;
		
		fromPush = false;
		isHotNews = false;
	}
	
	/**
	 * The new instance gets no mid, fromPush or isHotNews extras, so it uses mid "31", fromPush
	 * false and isHotNews false, which shows the related list.
	 */
	private void openNewsContent(String itemid, String catid, String title) {
		Intent intent = new Intent(this, NewsContentActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("catid", catid);
		intent.putExtra("itemid", itemid);
		startActivity(intent);
	}
	
	/**
	 * Gives the list a fixed height for its row count. Each row is built and measured, and the
	 * last positive height plus 20 becomes the per-row height. The total is rows × that height +
	 * 50, plus dividers × (rows − 1). Example: 5 rows, last height 60, divider 1: 5 × 80 + 50 + 4
	 * = 454. With zero rows, the result is 50 minus one divider height.
	 */
	public void setListViewHeight(PullToRefreshListView listView) {   
        // 获取ListView对应的Adapter               
        ListAdapter listAdapter = listView.getRefreshableView().getAdapter();                 
        if (listAdapter != null) {             
        	int heigth = 0;
            int len = listAdapter.getCount();       
            for (int i=0; i<len; i++) {           
                View listItem = listAdapter.getView(i, null, listView);
                // 0 is an unspecified measure spec, so each row reports its natural size.
                listItem.measure(0, 0);
                if (listItem.getMeasuredHeight() > 0) heigth = listItem.getMeasuredHeight() + 20;                     
            }       
            
            int totalHeigth = (listAdapter.getCount() * heigth) + 50; 

            // Get ListView parameters               
            ViewGroup.LayoutParams params = listView.getLayoutParams();                 
            params.height = totalHeigth + (listView.getRefreshableView().getDividerHeight() * (listAdapter.getCount() - 1));
            Utils.LOG(TAG, "params height = " + params.height);
            listView.setLayoutParams(params);
        }           
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles its own views first; the branches below act on this screen's tool
		// and comment buttons.
		super.onClick(v);
		
		if (v.getId() == R.id.fav_layout) {
			if (contentResult != null) {
				actionFAV(contentResult);
			}
			else {
				showToast(getString(R.string.fav_fail));
			}
		}
		else if (v.getId() == R.id.share_layout) {
			if (contentResult != null) {
				actionShare(contentResult);
			}
		}
		else if (v.getId() == R.id.comment_layout) {
			// Raises the keyboard and puts the comment bar in place of the tool bar. Detaching the
			// swipe listener keeps touches from toggling the tool bar while the user types.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			
			if (commentLayout.getVisibility() != View.VISIBLE) {
				commentLayout.setVisibility(View.VISIBLE);
				toolLayout.setVisibility(View.INVISIBLE);
				mainView.setOnTouchListener(null);
			}
			
		}
		else if (v.getId() == R.id.agree_layout) {
         
			DataUtils utils = DataUtils.getInstance(this);
			// Acts only when no local agree record exists. The count shown goes up by one, for
			// example "12" to 13, only when zan is non-empty. AgreeTask stores the record only on
			// status "1", so until then more taps send more requests.
			if (contentResult != null && !utils.isUserAgree(contentResult.getItemid())) {
				if (!Utils.isEmptyString(contentResult.getZan())) {
					// zan must parse as an int; other non-empty text throws NumberFormatException
					// here.
					int num = Integer.parseInt(contentResult.getZan());
					num++;
					agreeNum.setText(String.format(getString(R.string.tool_agree_num), String.valueOf(num)));
					agreeImg.setBackgroundResource(R.drawable.comment_agree_icon_press);
				}
				AgreeTask task = new AgreeTask(contentResult.getItemid());
				task.execute();
			}	
		}
		else if (v.getId() == R.id.send_img) {
			String ctext = editComment.getText().toString().trim();
			if (Utils.isEmptyString(ctext)) {
				showToast(getString(R.string.input_commit_text));
			}
			else {
				if (contentResult != null) {
					// The device id is passed in the request's ip slot.
					CommentTask task = new CommentTask(contentResult.getItemid(), ctext, Utils.getPhoneDeviceId(this));
					task.execute();
				}
			}
		}
		else if (v.getId() == R.id.cancel_img) {
			// Closing the bar clears the draft, restores the swipe listener and hides the
			// keyboard. The tool bar stays invisible until the next downward swipe.
			commentLayout.setVisibility(View.GONE);
			editComment.setText("");
			mainView.setOnTouchListener(mainTouchListener);
			Utils.hideIME(this, findViewById(R.id.item_id));
		}
	}

	/**
	 * Sends one agree request and stores the local record only when the reply's status is "1".
	 */
	private class AgreeTask extends AsyncTask<Void, Void, AgreeItem> {

		String itemid;
		
		public AgreeTask(String itemid) {
			this.itemid = itemid;
		}
		
		@Override
		protected AgreeItem doInBackground(Void... params) {
			CoreRequest req = CoreRequest.getinstance(NewsContentActivity.this);
			AgreeItem item = req.actionAgree(itemid);
			return item;
		}
		
		@Override
		protected void onPostExecute(AgreeItem result) {
			super.onPostExecute(result);
			if (result != null && result.getStatus().equals("1")) {				
				utils.updateAgree(true, itemid);				
			}
		}
	}
	
	/**
	 * Requires the network. Each call inflates a new share panel and shows it anchored at the
	 * item_id view with the loaded article.
	 */
	private void actionShare(NewsContent result) {
		if (!Utils.isNetworkAvailable(this)) {
			showToast(getString(R.string.network_invalid));
		}
		else if (result != null) {			
			View view = LayoutInflater.from(this).inflate(R.layout.share_panel, null);
			ShareWindow pop = new ShareWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, this);
			pop.show(findViewById(R.id.item_id), result);			
		}
	}
	
	
	/**
	 * Compares the Y at UP with the Y of the gesture's first MOVE. A downward drag shows the tool
	 * bar, an upward drag hides it, and zero leaves it unchanged. Example: first move at 400 and
	 * up at 300 gives -100, which hides it. Returning false lets the view still scroll.
	 */
	public class DefineTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (isHotNews || !fromPush) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					if (isFirstMove) {
						cy = event.getY();
						isFirstMove = false;
					}
					break;
				case MotionEvent.ACTION_UP:
					float my = event.getY() - cy;
					if (my > 0.0f) {
						toolLayout.setVisibility(View.VISIBLE);
					} else if (my < 0.0f) {
						toolLayout.setVisibility(View.INVISIBLE);
					}
					isFirstMove = true;
					break;
				}
			}
			return false;
		}
	}
	
	private void createCommentList(String itemid) {
		Intent intent = new Intent(this, CommentListActivity.class);
		intent.putExtra("itemid", itemid);
		startActivity(intent);
	}
	
	/**
	 * onPreExecute closes the bar and keyboard at once, but the text stays in editComment. On
	 * status "1" that text is stored locally, cleared, and the comment list opens; other statuses
	 * show a failure toast, and a null result does nothing.
	 */
	private class CommentTask extends AsyncTask<Void, Void, AgreeItem> {
		
		String itemid;
		String content;
		String ip;
		
		CommentTask(String itemid, String content, String ip) {
			this.itemid = itemid;
			this.content = content;
			this.ip = ip;
		}
		
		@Override
		protected AgreeItem doInBackground(Void... params) {
			CoreRequest req = CoreRequest.getinstance(NewsContentActivity.this);
			AgreeItem item = req.actionComment("31", itemid, content, ip);
			return item;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			commentLayout.setVisibility(View.GONE);
			mainView.setOnTouchListener(mainTouchListener);
			Utils.hideIME(NewsContentActivity.this, findViewById(R.id.item_id));
		}

		@Override
		protected void onPostExecute(AgreeItem result) {
			super.onPostExecute(result);
			if (result != null) {				
				if (result.getStatus().equals("1")) {
					showToast(getString(R.string.comment_success));
					utils.updateComment(itemid, editComment.getText().toString().trim());
					editComment.setText("");
					createCommentList(contentResult.getItemid());
				}
				else {
					showToast(getString(R.string.comment_fail));
				}
			}
		}
	}
	
	/**
	 * Toggles the local favorite for the loaded article. The toast and the icon change only when
	 * DataUtils reports the save or cancel succeeded.
	 */
	private void actionFAV(NewsContent content) {	
		if (!utils.hasFav(contentResult.getItemid())) {
			if (utils.saveFav(content)) {
				showToast(getString(R.string.have_fav));
				favImg.setBackgroundResource(R.drawable.fav_icon_press);
			}
		}
		else {
			if (utils.cancelFav(contentResult.getItemid())) {
				showToast(getString(R.string.cancel_fav));
				favImg.setBackgroundResource(R.drawable.fav_icon_normal);
			}
		}
	}
	
	/**
	 * Back with the comment bar open closes the bar, leaves the tool bar invisible and restores
	 * the swipe listener. Unlike the cancel button, this path does not clear the text or call
	 * hideIME.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK && commentLayout.getVisibility() == View.VISIBLE) {	
			commentLayout.setVisibility(View.GONE);
			toolLayout.setVisibility(View.INVISIBLE);
			mainView.setOnTouchListener(mainTouchListener);
			return false;				
		}		
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressWarnings("unused")
	public class ContinueListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		Context context;
		
		private List<ContinueView> newsItem;

		public ContinueListAdapter(List<ContinueView> list, Context context) {
			mInflater = LayoutInflater.from(context);
			newsItem = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return newsItem == null ? 0 : newsItem.size();
		}

		@Override
		public Object getItem(int position) {
			return newsItem == null ? null : newsItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_continue_listitem, null);
				holder.conid = (LinearLayout) convertView.findViewById(R.id.conid);
				holder.title = (TextView) convertView.findViewById(R.id.title);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The click handler is reset on every bind so a recycled row opens the article at its
			// current position.
			holder.conid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ContinueView continueView = newsItem.get(position);
					if (continueView != null) {
						openNewsContent(continueView.getItemid(), continueView.getCatid(), continueView.getTitle());
						NewsContentActivity.this.finish();
					}
				}
			});

			if (newsItem.size() > 0) {
				ContinueView item = newsItem.get(position);
				Utils.LOG(TAG, "title text === " + item.getTitle());
				holder.title.setText(item.getTitle());
			}
			return convertView;
		}

		private class ViewHolder {
			LinearLayout conid;
			TextView title;
		}
	}
}
