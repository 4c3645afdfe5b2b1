/*
 * Fetches a list of WeiboItem entries from CoreRequest on a background AsyncTask and shows them in
 * a ListView through SearchListAdapter. A loading panel and an empty panel are the alternative
 * views. onCreate shows the empty panel and a toast when offline, and otherwise starts
 * AcquireTask. initView must run first, because the task uses the ImageLoader and options it
 * prepares.
 */
package com.beltebex.news;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beltebex.bean.WeiboItem;
import com.beltebex.network.CoreRequest;
import com.beltebex.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OfficialWeiboListActivity extends BaseActivity {
	ListView listview;
	LinearLayout loading;
	LinearLayout empty;
	ImageLoader imageLoader;
	/**
	 * Built once in initView with memory and disk caching, then handed to the adapter the task
	 * creates.
	 */
	DisplayImageOptions options;
	
	SearchListAdapter searchAdapter;
	private static final String TAG = "OfficialWeiboListActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_screen);
		initView();	
		if (!Utils.isNetworkAvailable(this)) {
			loading.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
			showToast(getString(R.string.network_invalid));
		}else{
			// The activity itself is the task's context, used both for the request and for the
			// adapter.
			AcquireTask task = new AcquireTask(this, imageLoader, options);
			task.execute();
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

	protected void initView() {
		super.initView();
		titleText.setText(getString(R.string.offical_weibo));
		rightText.setVisibility(View.INVISIBLE);
		listview = (ListView) findViewById(R.id.list);
		loading = (LinearLayout) findViewById(R.id.loading);
		empty = (LinearLayout) findViewById(R.id.empty);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
	}

	/**
	 * onPreExecute shows only the loading panel. doInBackground fetches the list off the UI
	 * thread. onPostExecute runs back on the UI thread and shows either the list or the empty
	 * panel.
	 */
	public class AcquireTask extends AsyncTask<Void, Void, List<WeiboItem>> {
		private Context context;
		ImageLoader imageLoader;
		DisplayImageOptions options;
		public AcquireTask(Context context, ImageLoader imageLoader,
				DisplayImageOptions options) {
			this.context=context;
			this.imageLoader = imageLoader;
			this.options = options;
		}

		@Override
		protected List<WeiboItem> doInBackground(Void... arg0) {
			CoreRequest request=CoreRequest.getinstance(context);
			List<WeiboItem> list= request.getOfficialWeiboList();
			try {
				// The list is returned about 300 ms after the request finishes. An interrupt only
				// prints the stack trace, and the list is still returned.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<WeiboItem> result) {
			loading.setVisibility(View.GONE);
			// Only a null list selects the empty panel. An empty but non-null list still goes to
			// the adapter, so the screen shows an empty ListView instead of the empty panel.
			if (result == null) {
				empty.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			} else {
				listview.setVisibility(View.VISIBLE);
				searchAdapter=new SearchListAdapter(result, context,imageLoader,options);
				listview.setAdapter(searchAdapter);
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
		}
	}
}
