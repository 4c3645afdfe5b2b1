/*
 * Shows a fixed page in an embedded WebView, with a loading panel and an empty view. onCreate
 * always loads WOBA_URL and shows the WebView. When offline it only adds a toast, leaving the
 * client callbacks to switch to the empty view if the load fails. MyWebViewClient keeps links
 * inside the WebView and toggles visibility through loadingState. The back key steps through the
 * page history first.
 */
package com.beltebex.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltebex.util.Utils;

public class WenwobaActivity extends BaseActivity {

	private final String TAG = "WenwobaActivity";
	private String WOBA_URL = "http://www.edu-portal.example/mob/wenwoba/wenwoba.html";
	private WebView webView;
	private LinearLayout loadingData;
	private TextView empty;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wenwoba_screen);
		initView();
		// The load starts before the title and visibility are set. Once the page starts,
		// onPageStarted swaps the WebView for the loading panel.
		webView.loadUrl(WOBA_URL);
		titleText.setText(R.string.ask_woba);
		empty.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);

		// The check runs after the load has started, so it does not stop it; it only warns the
		// user.
		if (!Utils.isNetworkAvailable(this)) {
			showToast(getString(R.string.network_invalid));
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

	public static void createIntent(Context context) {
		Intent intent = new Intent(context, WenwobaActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Installs the client that drives the loading and empty views. Without a WebViewClient, link
	 * taps would leave this WebView.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void initView() {
		super.initView();
		loadingData = (LinearLayout) findViewById(R.id.loading_data_text);
		empty = (TextView) findViewById(R.id.empty);
		webView = (WebView) findViewById(R.id.webView);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true); // 使js能够使用
		// 设置是否可以缩放
		webView.getSettings().setSupportZoom(true);
		// 设置是否出现缩放工具
		webView.getSettings().setBuiltInZoomControls(true);
	}

	public class MyWebViewClient extends WebViewClient {
		/**
		 * Loading the url here and returning true keeps navigation inside this WebView.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			// After onReceivedError the empty view stays in place of the page.
			if (empty.getVisibility() != View.VISIBLE) loadingState(false);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// After a failed load only the empty view stays visible; apart from onCreate nothing
			// in this class hides it again.
			loadingData.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loadingState(true);
			super.onPageStarted(view, url, favicon);
		}
	}

	/**
	 * true shows the loading panel over a hidden WebView, and false does the reverse; the empty
	 * view is not touched.
	 */
	private void loadingState(boolean onloading) {
		if (onloading) {
			loadingData.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		} else {
			loadingData.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history, back returns to the previous page and consumes the key. Otherwise the
		// activity handles the key as usual.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
