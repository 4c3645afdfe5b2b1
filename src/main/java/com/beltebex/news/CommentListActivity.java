/*
 * Shows the comments of the item named by the "itemid" extra, in a pull-to-refresh list ten per
 * page. Each load goes through actionAcquire, which cancels the previous AcquireTask and starts
 * another. The background step only works out which page to ask for from PAGE_INDEX. onPostExecute
 * changes PAGE_INDEX, and only when a non-empty page arrives, so a failed pull-up leaves the count
 * as it was.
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
import com.beltebex.bean.CommentItem;
import com.beltebex.network.CoreRequest;
import com.beltebex.util.Utils;
import com.beltebex.view.CommentListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommentListActivity extends BaseActivity {
	private final static String TAG = "CommentListActivity";

	LinearLayout loading,empty;
	
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	String itemid;
	/**
	 * Highest page shown so far; it starts at 1 for the first load.
	 */
	int PAGE_INDEX =1;
	AcquireTask pullTask;
	private CommentListAdapter pullAdapter;
	private List<CommentItem> newsItems = new ArrayList<CommentItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list);

		initView();

		rightText.setVisibility(View.INVISIBLE);
		titleText.setText(getString(R.string.comment_list_name));

		itemid = getIntent().getStringExtra("itemid");

		if(!Utils.isNetworkAvailable(this)){
			loading.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
			mPullToRefreshListView.setVisibility(View.GONE);
			showToast(getString(R.string.network_invalid));
		}else{
			actionAcquire(true,itemid);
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

				// Pulls from either end start a task with firstLoad false, so the loading panel is
				// not put over the list.
				actionAcquire(false,itemid);
			}

		});
		
	}

	private void actionAcquire(boolean firstLoad,String itemid) {
		// A cancelled task never reaches onPostExecute, so only the newest one changes the list.
		if (pullTask != null && !pullTask.isCancelled()) {
			pullTask.cancel(true);
			pullTask = null;
		}
		pullTask = new AcquireTask(this,firstLoad,itemid);
		pullTask.execute();
	}

	public class AcquireTask extends AsyncTask<Void, Void, List<CommentItem>> {
		private Context context;
		boolean firstLoad;
		private Mode pullState = mPullToRefreshListView.getCurrentMode();
		String itemid;
		public AcquireTask(Context context,boolean firstLoad,String itemid) {
			this.context = context;
			this.itemid = itemid;
			this.firstLoad = firstLoad;
		}

		@Override
		protected List<CommentItem> doInBackground(Void... arg0) {
			CoreRequest nr = CoreRequest.getinstance(context);
			// With PAGE_INDEX at 2, a pull-down asks for page 1, a pull-up for page 3 and any
			// other mode for page 2. PAGE_INDEX itself is not changed here.
			int page = PAGE_INDEX;
			if(pullState == Mode.PULL_FROM_START){
				page = 1;
			}else if(pullState == Mode.PULL_FROM_END){
				page ++;
			}
				
			// Asks for ten comments per page for itemid; that 10 matches the scroll arithmetic in
			// onPostExecute.
			List<CommentItem> items= nr.getCommitList(context, "31",itemid, 10, page);
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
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
		protected void onPostExecute(List<CommentItem> result) {
			if(firstLoad){
				loading.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.VISIBLE);
	        }
			// Hidden for every result, not only on the first load.
			loading.setVisibility(View.GONE);
			// A null result, or an empty one, from a pull-down or first load replaces the list with
			// the empty view. A failed or empty pull-up keeps the shown comments.
			if(result == null && pullState == Mode.PULL_FROM_END) result = new ArrayList<CommentItem>();
			// Only a non-pull-up result can still be null here. A failed pull-up was turned into
			// an empty list just above and goes to the final branch, where nothing is appended.
			if(result == null){
				empty.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setVisibility(View.GONE);
				mPullToRefreshListView.onRefreshComplete();
			}else if(result.isEmpty() && pullState != Mode.PULL_FROM_END){
				empty.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setVisibility(View.GONE);
				mPullToRefreshListView.onRefreshComplete();
			}else{
				
				if(pullState==Mode.PULL_FROM_START){
					if(!result.isEmpty()){
						// The page count resets only when page 1 came back with rows.
						PAGE_INDEX = 1;
						newsItems.clear();
						newsItems = result;
					}else{//加载到最上面时候
						newsItems.clear();
					}
				}else if(pullState==Mode.PULL_FROM_END){
					if (!result.isEmpty()) {
						// With PAGE_INDEX at 2 and 20 comments shown, a full page makes the count
						// 3 and the list 30 long, and the selection below goes to (3-1)*10+1 = 21.
						PAGE_INDEX++;
						newsItems.addAll(result);
					}
				}
				
				
				// The adapter is rebuilt over newsItems on every success, which resets the scroll
				// that setSelection then restores for pull-ups.
				pullAdapter = new CommentListAdapter(newsItems, context);
				mListView.setAdapter(pullAdapter);
				mPullToRefreshListView.onRefreshComplete();
				if (pullState == Mode.PULL_FROM_END) {
					mListView.setSelection((PAGE_INDEX - 1) * 10 + 1);
				}
				super.onPostExecute(result);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties the list that the last adapter was built on.
		newsItems.clear();
	}

}
