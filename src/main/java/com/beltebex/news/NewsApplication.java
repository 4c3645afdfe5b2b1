/*
 * Sets up process-wide services once when the application starts: the Baidu map SDK, a shared map
 * of title bitmaps, Universal Image Loader, WeChat API registration and Umeng activity duration
 * tracking. The static fields mTitleBitmaps and api stay null until onCreate runs, so other code
 * reading them must do so after application start. onTerminate clears the bitmap map and
 * unregisters the WeChat API.
 */
package com.beltebex.news;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class NewsApplication extends Application {
	/**
	 * The values are soft references, so the garbage collector can reclaim the bitmaps under
	 * memory pressure. A lookup can therefore return a reference whose get() is null.
	 */
	public static Map<String, SoftReference<Bitmap>> mTitleBitmaps = null;
	public static IWXAPI api = null;

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(getApplicationContext());
		mTitleBitmaps = new HashMap<String, SoftReference<Bitmap>>();
		initImageLoader(getApplicationContext());
		registerToWx();
		MobclickAgent.openActivityDurationTrack(true);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (mTitleBitmaps != null) {
			mTitleBitmaps.clear();
		}
		// Android calls onTerminate only in emulated processes, not on production devices, so this
		// cleanup can't be relied on.
		if (api != null) {
			api.unregisterApp();
		}
	}
	
	private void registerToWx() {
		// The same app id string goes to both createWXAPI and registerApp. The true argument turns
		// on signature checking.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
	}

	public void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"NewsAndroid/Cache");
		DiskCache diskCache;
		try {
			// 50 * 1024 * 1024 is 52,428,800 bytes. If the LRU cache can't be opened, an unlimited
			// cache in the same directory is used instead, which has no size cap.
			diskCache = new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024);
		} catch (IOException e) {
			diskCache = new UnlimitedDiskCache(cacheDir);
		}
		// Decoded images held in memory are capped at 480x250. Three worker threads run below
		// normal priority, and the memory cache is limited to 2 MB. With LIFO order, the most
		// recently requested images load first. The downloader uses a 5 s connect timeout and a 30
		// s read timeout.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 250)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(diskCache)
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
				.writeDebugLogs().build();
		// This must run before any ImageLoader.getInstance() call that loads or displays an image.
		ImageLoader.getInstance().init(config);
	}
}
