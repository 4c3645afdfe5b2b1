/*
 * Lists the news of one category in a pull-to-refresh list, ten items per page. The category
 * arrives as an enum ordinal, and convertCat turns it into the id string used for both the title
 * and the request. Every load, whether the first one or a pull from either end, goes through
 * actionAcquire, which cancels any running AcquireTask before starting another. The task fixes the
 * pull direction when it is built, moves the shared PAGE_INDEX off the UI thread, and on
 * completion replaces or extends newsItems and rebuilds the adapter over it.
 */
package com.beltebex.news;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltebex.bean.NewsItem;
import com.beltebex.network.CoreRequest;
import com.beltebex.news.MainScreen.NEWS_CATEGORY;
import com.beltebex.util.Utils;
import com.beltebex.view.NewsListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CategoryNewsActivity extends BaseActivity{
	private static final String TAG = "CategoryNewsActivity";
	
	LinearLayout loading,empty;
	int catType;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;

	/**
	 * 1-based number of the last page asked for. It is written in doInBackground and read in
	 * onPostExecute to place the scroll position.
	 */
	int PAGE_INDEX = 1;
	private NewsListAdapter pullAdapter;
	AcquireTask pullTask;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	private List<NewsItem> newsItems = new ArrayList<NewsItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_list_screen);
		
		initView();
		rightText.setVisibility(View.INVISIBLE);
		catType = getIntent().getIntExtra("catType", NEWS_CATEGORY.VIEW_INFOS.ordinal());
		
		String cat_id = convertCat(catType);
		// For example, KNOW_INFOS.ordinal() maps to "427" and the know_infos2 title. An unknown
		// ordinal maps to "" and leaves the title unchanged.
		if(cat_id.equals("426")){
			titleText.setText(getString(R.string.view_infos2));
		}else if(cat_id.equals("427")){
			titleText.setText(getString(R.string.know_infos2));
		}else if(cat_id.equals("428")){
			titleText.setText(getString(R.string.look_school2));
		}else if(cat_id.equals("429")){
			titleText.setText(getString(R.string.share_points2));
		}else if(cat_id.equals("435")){
			titleText.setText(getString(R.string.agree_teather2));
		}
		
		if(!Utils.isNetworkAvailable(this)){
			showToast(getString(R.string.network_invalid));
			empty.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			mPullToRefreshListView.setVisibility(View.GONE);
		}else{
			actionAcquire(catType, true);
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
		initMainPageView();
	}

	private void initMainPageView() {
		loading = (LinearLayout)findViewById(R.id.loading);
		empty = (LinearLayout)findViewById(R.id.empty);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh);

		mListView = mPullToRefreshListView.getRefreshableView();

		mPullToRefreshListView.setVerticalScrollBarEnabled(false);
		
		mPullToRefreshListView.setMode(Mode.BOTH);
		
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						label);

				// With no connection no task will run, so the spinner must be released here with
				// onRefreshComplete.
				if(!Utils.isNetworkAvailable(CategoryNewsActivity.this)){
					showToast(getString(R.string.network_invalid));
					mPullToRefreshListView.onRefreshComplete();
				}else{
					actionAcquire(catType,false);
				}
			}

		});
		
		imageLoader = ImageLoader.getInstance();
		// Shared by every adapter built in onPostExecute. empty_img stands in for an image that is
		// loading, has no URI or failed, and loaded images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.empty_img).showImageForEmptyUri(R.drawable.empty_img)
				.showImageOnFail(R.drawable.empty_img).cacheInMemory(true).cacheOnDisk(true).build();
	}

	private void actionAcquire(int type,boolean isFirstShow) {
		if(!Utils.isNetworkAvailable(CategoryNewsActivity.this)){
			showToast(getString(R.string.network_invalid));
		}else{
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest
			// task updates the list.
			if (pullTask != null && !pullTask.isCancelled()) {
				pullTask.cancel(true);
				pullTask = null;
			}
			pullTask = new AcquireTask(this, type,isFirstShow);
			pullTask.execute();		
		}
	}

	public class AcquireTask extends AsyncTask<Void, Void, List<NewsItem>> {
		private Context context;
		int catType;
		/**
		 * Set when the task is built on the UI thread, so it holds the gesture that started this
		 * load and does not follow later pulls.
		 */
		private Mode pullState = mPullToRefreshListView
				.getCurrentMode();
		boolean firstLoad;
		public AcquireTask(Context context, int catType,boolean firstLoad) {
			this.context = context;
			this.catType = catType;
			this.firstLoad = firstLoad;
		}
		@Override
		protected List<NewsItem> doInBackground(Void... arg0) {
			CoreRequest nr = CoreRequest.getinstance(context);
				
			// PAGE_INDEX changes before the request is sent. A pull-up advances it, and any other
			// mode resets it to 1. A pull-up that brings no rows, or is cancelled, steps it back.
			if(pullState == Mode.PULL_FROM_END)
				PAGE_INDEX ++ ;
			else
				PAGE_INDEX = 1;
			
			String cat_id=convertCat(catType);
			
			// Asks for page PAGE_INDEX with ten items per page; the same 10 drives the scroll
			// position in onPostExecute.
			List<NewsItem> items = nr.getNewsCategoryList(context,"31",cat_id, 10, PAGE_INDEX);
			try {
				// cancel(true) interrupts this sleep. The exception is only printed, and the check
				// below then sees isCancelled.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (pullState == Mode.PULL_FROM_END && (items == null || items.isEmpty() || isCancelled()))
				PAGE_INDEX --;
			return items;
		}
	    @Override  
	    protected void onPreExecute() {  
	        super.onPreExecute();
	        if(firstLoad){
	        	loading.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setVisibility(View.GONE);
	        }
	    }
		@Override
		protected void onPostExecute(List<NewsItem> result) {
			if(firstLoad){
				loading.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.VISIBLE);
	        }
			if(result != null){
				// Pull-down replaces the list with the returned page, and pull-up appends a
				// non-empty page. A null result changes nothing but ends the refresh.
				if (pullState == Mode.PULL_FROM_START) {
						newsItems.clear();
						// From here newsItems is the request's own returned list, so later
						// pull-ups append into that object.
						newsItems = result;
				} else if (pullState == Mode.PULL_FROM_END) {
					if (!result.isEmpty()) {
						newsItems.addAll(result);
					}
				}
				// A new adapter resets the scroll on every success, which the setSelection below
				// restores for pull-ups.
				pullAdapter = new NewsListAdapter(newsItems, context,imageLoader,options,false);
				mListView.setAdapter(pullAdapter);
				mPullToRefreshListView.onRefreshComplete();
				if (pullState == Mode.PULL_FROM_END) {
					// After page 3 is appended, PAGE_INDEX is 3 and the list jumps to position 22,
					// two rows past index 20 where that page begins.
					mListView.setSelection((PAGE_INDEX - 1) * 10 + 2);
				}
				super.onPostExecute(result);
			} else {
				mPullToRefreshListView.onRefreshComplete();
			}
			
		}

	}
	
	/**
	 * Unlisted ordinals give "", which matches no title branch in onCreate and is sent unchanged
	 * in the request.
	 */
	private String convertCat(int catType){
		String cat_id = "";
		if(catType == NEWS_CATEGORY.VIEW_INFOS.ordinal()){
			cat_id = "426";
		}else if(catType == NEWS_CATEGORY.KNOW_INFOS.ordinal()){
			cat_id = "427";
		}else if(catType == NEWS_CATEGORY.LOOK_SCHOOL.ordinal()){
			cat_id = "428";
		}else if(catType == NEWS_CATEGORY.SHARE_POINTS.ordinal()){
			cat_id = "429";
		}else if(catType == NEWS_CATEGORY.AGREE_TEATHER.ordinal()){
			cat_id = "435";
		}
		return cat_id;
	}

}
