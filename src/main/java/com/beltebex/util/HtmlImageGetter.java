/*
 * Supplies images for Html.fromHtml text shown in a TextView by trying three sources in order: a
 * shared map of soft-referenced bitmaps keyed by URL, a file in the app's cache directory named by
 * the MD5 of the URL, and finally a network download. On a download it returns a placeholder
 * URLDrawable at once and starts LoadImageAsync. That task saves the file, decodes it sampled,
 * records the bitmap in the shared map, swaps the result into the placeholder and asks the
 * TextView to lay out again. Every drawable gets the bounds from getDefaultImageBounds, so all
 * images share one size.
 */
package com.beltebex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Display;
import android.widget.TextView;

import com.beltebex.news.NewsApplication;
import com.beltebex.news.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;

public class HtmlImageGetter implements Html.ImageGetter {
	private static final String TAG = "IMAGE_GETTER";
	Activity context;
	TextView textView;

	public HtmlImageGetter(Activity context, TextView tv) {
		this.context = context;
		this.textView = tv;
	}

	/**
	 * Called once per img source; the map and file branches return a ready drawable synchronously,
	 * and only the download branch defers the real image.
	 */
	public Drawable getDrawable(String url) {
		Drawable d;
		if (NewsApplication.mTitleBitmaps.containsKey(url)) {
			SoftReference<Bitmap> bitmap = NewsApplication.mTitleBitmaps.get(url);
			if (bitmap != null) {
				Bitmap b = bitmap.get();
				// a cleared soft reference falls back to the file cache / download
				if (b != null) {
					d = new BitmapDrawable(b);
					d.setBounds(getDefaultImageBounds(context));
					return d;
				}
			}
		}
		// Same directory and name scheme the background task writes to, so a downloaded picture is
		// found here on later calls.
		File cache = StorageUtils.getOwnCacheDirectory(context, "NewsAndroid/Cache");
		// The cache file name is the MD5 of the whole URL, so "a/x.jpg" and "b/x.jpg" stay apart.
		String fileName = new Md5FileNameGenerator().generate(url);
		File picture = new File(cache.getAbsoluteFile() + "/" + fileName);
		if (picture.exists()) {
			// Decoded down toward 480x320, as a fresh download is.
			Bitmap bitmap = decodeSampledBitmapFromFile(cache.getAbsoluteFile() + "/" + fileName, 480, 320, true);
			d = new BitmapDrawable(bitmap);
			d.setBounds(getDefaultImageBounds(context));
		} else {
			URLDrawable urlDrawable = new URLDrawable(context);
			LoadImageAsync loadBitmap = new LoadImageAsync(urlDrawable);
			loadBitmap.execute(url,fileName);
			return urlDrawable;
		}
		
		return d;
	}

	/**
	 * Picks the divisor from the shorter side against its matching target: for 1200x800 against
	 * 480x320, width > height, so round(800/320) = round(2.5) = 3. For 600x900 it is
	 * round(600/480) = 1. An image within both limits keeps 1, meaning no downscaling.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        // 图片原始尺寸outHeight/outWidth
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // 计算图像的实际尺寸和目标尺寸的比例值
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }

        return inSampleSize;
    }

	//直接从文件加载
	public static Bitmap decodeSampledBitmapFromFile(String filename,
            int reqWidth, int reqHeight, boolean wantCalc) {

        // 第一次解码，不获取像素，仅获取 outWidth/outHeight
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth/outHeight without allocating pixels, which
        // calculateInSampleSize needs; with wantCalc false the default sample size is kept and the
        // second pass decodes full size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        // 计算缩放比例
        if (wantCalc) {
        	options.inSampleSize = calculateInSampleSize(options, reqWidth,
        			reqHeight);
        }
        // 第二次解码，得到缩放后的bitmap
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * Placeholder returned before the download finishes: its bounds make the TextView reserve
	 * space, and draw paints the inner drawable, the empty_img resource until onPostExecute
	 * replaces it.
	 */
	public class URLDrawable extends BitmapDrawable {
		protected Drawable drawable;

		@SuppressWarnings("deprecation")
		public URLDrawable(Context mContext) {
			setBounds(getDefaultImageBounds(mContext));		
			drawable = mContext.getResources().getDrawable(R.drawable.empty_img);
			drawable.setBounds(getDefaultImageBounds(mContext));
		}

		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			if (drawable != null) {
				drawable.draw(canvas);
			}

		}
	}
	
	/**
	 * Requires the context to be an Activity because of the cast. Example: a 720-pixel-wide
	 * display gives width 700 and height 700*320/480 = 466 after integer division.
	 */
	public Rect getDefaultImageBounds(Context mContext) {
		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		int width = display.getWidth() - 20;
		int height = width * 320 / 480;
		Rect bounds = new Rect(0, 0, width, height);
		return bounds;
	}
	
	/**
	 * Expects execute(url, fileName) in that order; a failed download leaves the placeholder image
	 * in place.
	 */
	@SuppressWarnings("deprecation")
	public class LoadImageAsync extends AsyncTask<String, Void, Drawable> {

		URLDrawable mUrlDrawable;
		/*
		 * Constructor used in calling this class
		 */
		public LoadImageAsync(URLDrawable mUrlDrawable) {
			this.mUrlDrawable = mUrlDrawable;
		}
		
		// This method is called in the background or work thread
		@Override
		protected Drawable doInBackground(String... id) {
			String url = id[0];
			String fileName = id[1];
			Drawable drawable = null;
			try {
				InputStream in = new URL(url).openStream();
				File cache = StorageUtils.getOwnCacheDirectory(context, "NewsAndroid/Cache");
				Utils.saveBitmap2File(in, cache.getAbsolutePath() + "/", fileName);
				in.close();
				
				File pictureFile = new File(cache.getAbsolutePath()+ "/" + fileName);
				// Decoding from the saved file rather than the stream applies the same sampling as
				// the cache-hit path in getDrawable.
				if (pictureFile.exists()) {
					// wantCalc is true, so a large picture decodes sampled down toward 480x320.
					Bitmap  bitmap = decodeSampledBitmapFromFile(cache.getAbsolutePath() + "/" + fileName, 480, 320, true);
					// An existing entry is kept, so the first stored bitmap for a URL wins.
					if (!NewsApplication.mTitleBitmaps.containsKey(url)) {
						NewsApplication.mTitleBitmaps.put(url, new SoftReference<Bitmap>(bitmap));
					}
					drawable = new BitmapDrawable(bitmap);
					drawable.setBounds(getDefaultImageBounds(context));
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return drawable;
		}

		@Override // the result is displayed
		protected void onPostExecute(Drawable result) {
			// Runs on the UI thread; only the inner drawable is replaced, the placeholder's bounds
			// stay, and requestLayout makes the TextView redraw with the real image.
			if (result != null) {
				mUrlDrawable.drawable = result;
				textView.requestLayout();
			}
		}
	}

}
