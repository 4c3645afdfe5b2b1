/*
 * Shows the favourite news items stored locally by DataUtils in a pull-to-refresh list, and
 * deletes one after a long press. Every load goes through actionAcquire, which cancels any running
 * AcquireTask and starts a new one. Its firstLoad flag decides whether the full loading view
 * replaces the list while the task runs. When the task finishes, it either shows the empty view or
 * binds a fresh SearchListAdapter. A tap on a row opens the article, and a long press confirms and
 * then deletes it.
 */
package com.beltebex.news;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltebex.bean.NewsContent;
import com.beltebex.data.DataUtils;
import com.beltebex.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyFavListActivity extends BaseActivity {
	private final static String TAG = "MyFavListActivity";
	
	DataUtils dataUtils;
	LinearLayout loading;
	private LinearLayout empty;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private SearchListAdapter pullAdapter;
	/**
	 * Each finished load replaces this reference with the list it fetched, and the current adapter
	 * is built on that same list object.
	 */
	private List<NewsContent> newsItems = new ArrayList<NewsContent>();
	AcquireTask pullTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_fav_screen);
		initView();
		dataUtils = DataUtils.getInstance(this);
		rightText.setVisibility(View.INVISIBLE);
		titleText.setText(getString(R.string.my_fav));
		// When offline, no task is started and the empty view is shown straight away.
		if (!Utils.isNetworkAvailable(this)) {
			loading.setVisibility(View.GONE);
			mPullToRefreshListView.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
			showToast(getString(R.string.network_invalid));
		} else {
			actionAcquire(true);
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
		loading = (LinearLayout) findViewById(R.id.loading);
		empty = (LinearLayout) findViewById(R.id.empty);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh);
		mListView = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setVerticalScrollBarEnabled(false);
		// With BOTH, a pull from the top and a pull from the bottom reach the same listener, and
		// both reload the whole favourites list. There is no paging.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Sets the "last updated" label to the current date and time in
						// abbreviated form before reloading.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						actionAcquire(false);
					}
				});
	}

	private void actionAcquire(boolean firstLoad) {
		// cancel(true) interrupts the running task, and AsyncTask then skips its onPostExecute.
		// This way an older load can't overwrite the newer one.
		if (pullTask != null && !pullTask.isCancelled()) {
			pullTask.cancel(true);
			pullTask = null;
		}
		pullTask = new AcquireTask(this, firstLoad);
		pullTask.execute();
	}

	private void showDeleteDialog(final String itemid) {
		// The positive button carries the "no" label and only closes the dialog. The negative
		// button carries "yes" and performs the delete.
		new AlertDialog.Builder(this)
				.setTitle(R.string.delete_fav_tip)
				.setMessage(R.string.confirm_delete_this_fav)
				.setPositiveButton(R.string.no,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setNegativeButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The list is reloaded only when deleteFav reports success. It
								// reloads as a first load, so the loading view shows during the
								// reload.
								if (dataUtils.deleteFav(itemid)) {
									newsItems.clear();
									actionAcquire(true);
								}
							}
						}).show();
	}
	
	public class AcquireTask extends
			AsyncTask<Void, Void, List<NewsContent>> {
		private Context context;
		boolean firstLoad;
		private PullToRefreshBase.Mode pullState = mPullToRefreshListView.getCurrentMode();

		public AcquireTask(Context context, boolean firstLoad) {
			this.context = context;
			this.firstLoad = firstLoad;
		}

		@Override
		protected List<NewsContent> doInBackground(Void... params) {
			DataUtils dataUtils = DataUtils.getInstance(context);
			List<NewsContent> items = dataUtils.getNewsFav();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return items;
		}

		@Override
		protected void onPostExecute(List<NewsContent> result) {
			if (firstLoad) {
				loading.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.VISIBLE);
			}
			// The old list is cleared before the reference is swapped, which also empties the list
			// the previous adapter still holds.
			newsItems.clear();
			newsItems = result;
			// onRefreshComplete is called in both branches so the pull indicator stops whether or
			// not any favourites remain.
			if (newsItems.isEmpty()) {
				empty.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setVisibility(View.GONE);
				mPullToRefreshListView.onRefreshComplete();
			} else {
				empty.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				// A new adapter is built on every load instead of notifying the old one of
				// changes.
				pullAdapter = new SearchListAdapter(newsItems, context);
				mListView.setAdapter(pullAdapter);
				mPullToRefreshListView.onRefreshComplete();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (firstLoad) {
				loading.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setVisibility(View.GONE);
			}
			empty.setVisibility(View.GONE);
		}
	}

	public class SearchListAdapter extends BaseAdapter {
		Context context;
		private LayoutInflater mInflater;
		boolean isSearch;
		private List<NewsContent> newsItem;

		public SearchListAdapter(List<NewsContent> list, Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.newsItem = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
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
			ViewHolder holder = null;
			// New rows are inflated once and their child views are cached in a ViewHolder stored
			// as the tag. Recycled rows reuse that holder.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.search_list_adapter,
						null);
				holder.item_id = (LinearLayout) convertView
						.findViewById(R.id.itemid);
				holder.title = (TextView) convertView
						.findViewById(R.id.title);
				holder.time = (TextView) convertView
						.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listeners are set again on every bind, because a recycled row can now show a
			// different position. Each listener captures the position it was bound for.
			holder.item_id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
						NewsContent item = newsItem.get(position);
						if (null != item) {
							Utils.openNewsContent(MyFavListActivity.this,
									item.getItemid(), item.getCatid(),
									item.getTitle(), false, false, "");
						}
				}
			});
			holder.item_id.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					NewsContent item = newsItem.get(position);
					if (null != item) {
						showDeleteDialog(item.getItemid());
					}
					return true;
				}
			});

			// addtime must be a string of decimal digits, or Long.parseLong throws
			// NumberFormatException. Only the date part is shown, in the yyyy-MM-dd pattern.
			if (newsItem.size() > 0) {
				NewsContent item = newsItem.get(position);
				holder.title.setText(item.getTitle());
				holder.time.setText(Utils.formatTime(Long.parseLong(item.getAddtime()), "yyyy-MM-dd"));
			}
			return convertView;
		}

		private class ViewHolder {
			TextView title, time;
			LinearLayout item_id;
		}

	}

}
