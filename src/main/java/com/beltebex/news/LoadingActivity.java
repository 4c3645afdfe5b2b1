/*
 * Runs the splash screen. While a background task fetches an initial news list and the
 * launch-picture info, it shows either a cached launch picture or the default welcome background
 * with the logo. showLaunch chooses the background from a time window stored in preferences and a
 * cached image file. actionAcquire starts AcquireTask, which waits a set delay and then hands the
 * list to MainScreen and finishes.
 */
package com.beltebex.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltebex.bean.LaunchPic;
import com.beltebex.bean.NewsItem;
import com.beltebex.data.NewsPreference;
import com.beltebex.network.CoreRequest;
import com.beltebex.util.Utils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class LoadingActivity extends BaseActivity {
	
	TextView loading_txt;
	AcquireTask pullTask;
	LinearLayout loadingLayout;
	ImageView logo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_screen);
		loading_txt = (TextView) findViewById(R.id.loading_txt);
		loadingLayout = (LinearLayout)findViewById(R.id.loading_bg);
		logo = (ImageView)findViewById(R.id.logo); 
		// False covers each case where no picture is shown: no window stored, current time outside
		// it, or the file missing, empty or not decodable. Each falls back to the default
		// background and logo.
		boolean status = showLaunch();
		if(!status) {
			loadingLayout.setBackgroundResource(R.drawable.default_welcome); 
			logo.setVisibility(View.VISIBLE);
		}
		actionAcquire();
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
	protected void onDestroy() {
		super.onDestroy();
		// A splash left by the user opens no main screen.
		if (pullTask != null) pullTask.cancel(true);
	}
	
	// Shows the cached launch picture when the current time lies in its display window.
	private boolean showLaunch() {
		boolean status = false;
		NewsPreference pref = NewsPreference.getinstance(this);
		if(!Utils.isEmptyString(pref.getBeginTime()) && !Utils.isEmptyString(pref.getEndTime())) {
			// Stored times are compared in seconds, hence the division by 1000. With begin 100 and
			// end 200, the picture shows at 100, 150 or 200, since both ends are inclusive.
			long currenTime = System.currentTimeMillis()/1000;
			if(currenTime >= Long.parseLong(pref.getBeginTime())&& currenTime <= Long.parseLong(pref.getEndTime())) {
				File cacheDir = StorageUtils.getOwnCacheDirectory(
						this, "NewsAndroid/Cache");
				if(cacheDir.exists()) {
					File file = new File(cacheDir.getAbsoluteFile()+"/launch_pic.png");
					if(file.exists() && file.length() >0) {
						Bitmap bitmap = Utils.getBitmapByFilePath(this, file.getAbsolutePath());
						if(bitmap != null) {
						    loadingLayout.setBackground(new BitmapDrawable(bitmap));
						    status = true;
						    // The logo is hidden so it does not cover the launch picture.
						    logo.setVisibility(View.INVISIBLE);
						}
					}
				}
			}else {
				// Still returns false, so onCreate applies this same default again.
				loadingLayout.setBackgroundResource(R.drawable.default_welcome); 
				logo.setVisibility(View.VISIBLE);
			}
		}
		return status;
	}

	private void actionAcquire() {

		// An earlier task still running is cancelled, so it no longer reaches startMain.
		if (null != pullTask && !pullTask.isCancelled()) {
			pullTask.cancel(true);
			pullTask = null;
		}

		pullTask = new AcquireTask(this);
		pullTask.execute();
		
	}
	
	public class AcquireTask extends AsyncTask<Void, Void,ArrayList<NewsItem>> {
		private Context context;
		
		public AcquireTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected ArrayList<NewsItem> doInBackground(Void... arg0) {
			CoreRequest request = CoreRequest.getinstance(context);
			ArrayList<NewsItem> items = (ArrayList<NewsItem>) request.getNews(context,"31", 10, 1, false);
			// Splash wait is 1000 ms by default and 2500 ms when the launch picture reports status
			// "1". It starts only after both requests have returned.
			int delay = 1000;
			LaunchPic launchPic = request.getLaunchPic();
			if (launchPic != null) {
				String status = launchPic.getStatus();
				if(status.equals("1")) {
					Utils.LOG("d","load =========== " + status);
					delay = 2500;
				}
			}
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return items;
		}
		
		@Override
		protected void onPostExecute(ArrayList<NewsItem> result) {
			loading_txt.setVisibility(View.INVISIBLE);
			super.onPostExecute(result);
			startMain(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading_txt.setVisibility(View.VISIBLE);
		}
	}
	
	
	private void startMain(ArrayList<NewsItem> result) {
		Intent intent = new Intent(this, MainScreen.class);
		// A null list starts MainScreen without the "data" extra.
		if(result != null) {
			intent.putParcelableArrayListExtra("data", result);
		}
		startActivity(intent);
		// Finishing removes the splash, so going back from MainScreen does not return to it.
		finish();
	}
}
