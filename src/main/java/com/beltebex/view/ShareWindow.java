/*
 * Shows a bottom popup grid of four share targets for one news item and, on a tap, posts that item
 * through the social SDK. show() stores the item, fills the grid from shareList and installs a
 * click listener that hands link, thumbnail URL, title, intro and grid position to startShare.
 * startShare packs these into a map for ShareContentTask, which downloads the thumbnail off the UI
 * thread behind a progress dialog and then calls shareContent. shareContent maps the position to a
 * SHARE_MEDIA, builds platform-specific content, posts it and toasts the result code. The grid
 * positions, the *_CASE constants and the order of SHARE_TEXT and SHARE_ICON must stay aligned.
 */
package com.beltebex.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.beltebex.bean.NewsContent;
import com.beltebex.network.CoreRequest;
import com.beltebex.news.NewsApplication;
import com.beltebex.news.R;
import com.beltebex.util.Utils;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享面板
 * 
 */
public class ShareWindow extends PopupWindow {
	private static final String TAG = "SharePopupWindow";

	/**
	 * These are grid positions that also index SHARE_TEXT and SHARE_ICON, and both the click
	 * listener and shareContent match on them, so reordering the arrays without changing these
	 * sends a tap to the wrong platform.
	 */
	private static final int SINA_CASE = 3;
	private static final int QQFRIEND_CASE = 2;
	private static final int WEIXIN_CASE = 1;
	private static final int WEIXIN_CIRCLE_CASE = 0;
	/**
	 * Each showProcessDialog call replaces this with a new dialog, so it holds only the dialog
	 * from the most recent call.
	 */
	private ProgressDialog progress;
	private Activity context;
	private CoreRequest protocol;

	/**
	 * Labels in grid order, from index 0 (WEIXIN_CIRCLE_CASE) to index 3 (SINA_CASE); SHARE_ICON
	 * needs the same length and order, because ShareItem reads both arrays with one index.
	 */
	private int[] SHARE_TEXT = { R.string.weixin_circle_platform,
			R.string.weixin_platform,R.string.qqcenter_platform, R.string.sina_platform };
	private int[] SHARE_ICON = { R.drawable.weixin_friendbtn_selector,
			R.drawable.weixinbtn_selector,R.drawable.qqfriendbtn_selector, R.drawable.sinabtn_selector };
	/**
	 * The constructor fills this once with one ShareItem per SHARE_TEXT entry, four in all, and
	 * every show() hands it to a new grid adapter.
	 */
	private List<ShareItem> shareList = new ArrayList<ShareItem>();

	/**
	 * 保存需要分享的新闻内容对象
	 */
	NewsContent newInfo;

	
	/**
	 * 主题栏目id
	 */
	String mainCallNum = "";

	/**
	 * The popup's content view; show() looks up the title view and the grid inside it.
	 */
	View attachView;

	/**
	 * The share list and content view are set up here, before show() can use them; the activity is
	 * kept for toasts, dialogs, string lookup and the SDK calls.
	 */
	public ShareWindow(View contentView, int width, int height, Activity context) {
		super(contentView, width, height);
		this.context = context;
		protocol = CoreRequest.getinstance(context);
		prepareShareList(context);

		attachView = contentView;
	}

	/**
	 * Builds one ShareItem per index, so the item at grid position i carries label i and icon i.
	 */
	private void prepareShareList(Context context) {
		for (int i = 0; i < SHARE_TEXT.length; i++) {
			ShareItem temp = new ShareItem(i, context);
			shareList.add(temp);
		}
	}

	/**
	 * 返回是否处于显示当中
	 * 
	 * @return
	 */
	public boolean isShowState() {
		return this.isShowing();
	}

	/**
	 * 取消面板显示
	 */
	public void dismissPop() {
		this.dismiss();
	}

	private void showToast(String showText) {
		Toast.makeText(context, showText, Toast.LENGTH_LONG).show();
	}

	/**
	 * 设置主栏目类
	 * 
	 * @param num
	 */
	public void setMainCallNum(String num) {
		this.mainCallNum = num;
	}

	/**
	 * The fields go into a map keyed by name because ShareContentTask reads them back by key in
	 * onPostExecute; position is boxed to Integer here and unboxed there.
	 */
	private void startShare(final String channel, final String link, final String pic, final String title, final String content, 
			final int position){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("link", link);
		map.put("pic", pic);
		map.put("title", title);
		map.put("content", content);
		map.put("position", position);
		map.put("channel", channel);
		ShareContentTask task = new ShareContentTask(map);
		task.execute();
	}
	
	/**
	 * Does nothing when shareList is empty. The click listener captures this item's fields, so a
	 * later call with another item installs a fresh listener and adapter.
	 */
	public void show(View token,final NewsContent result) {
		this.newInfo = result;
		
		if (shareList != null && !shareList.isEmpty()) {
			TextView tvFileName = (TextView) attachView.findViewById(R.id.file_title);
			String fileName = context.getString(R.string.social_share);
			tvFileName.setText(fileName);
			
			final String title = result.getTitle();
			final String content = result.getIntroduce();
			final String link = result.getLink();
			final String pic = result.getThumb();
			GridView gridView = (GridView) attachView
					.findViewById(R.id.gridview);
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					if (position == SINA_CASE) {
						startShare("1", link, pic, title, content, position);
					}
					else if(position == QQFRIEND_CASE){
						startShare("10", link, pic, title, content, position);
					}
					else if (position == WEIXIN_CASE) {
						// Only the two WeChat targets check that the app is installed; when it is
						// not, a toast is shown and no task starts.
						if (NewsApplication.api.isWXAppInstalled()){
							startShare("7", link, pic, title, content, position);
						} else {
							showToast(context.getString(R.string.weixin_uninstalled));
						}
					}
					else if(position == WEIXIN_CIRCLE_CASE){
						if (NewsApplication.api.isWXAppInstalled()){
							startShare("8", link, pic, title, content, position);
						} else {
							showToast(context.getString(R.string.weixin_uninstalled));
						}
					}

					// The popup closes 300 ms after every tap, whether or not a share started.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							dismiss();					
						}
					}, 300);
				}
			});

			gridView.setAdapter(new ShareIconAdapter(context, shareList));

			// The background drawable together with outside-touchable and focusable lets a tap
			// outside or Back dismiss the popup; the window is anchored to the bottom of the
			// token's window.
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setOutsideTouchable(true);
			this.setFocusable(true);
			this.setAnimationStyle(R.style.share_popup_style);
			this.showAtLocation(token, Gravity.BOTTOM, 0, 0);
		}
	}

	

	private void startMessage(String smsBody) {
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		intent.putExtra("sms_body", smsBody);
		context.startActivity(intent);
	}

	/**
	 * A new task runs for each tap: onPreExecute shows the progress dialog, doInBackground fetches
	 * the thumbnail bytes, and onPostExecute closes the dialog and shares, both of those on the UI
	 * thread.
	 */
	private class ShareContentTask extends AsyncTask<Void, Void, byte[]>{
		private Map<String, Object> map = null;
		public ShareContentTask(Map<String, Object> map){
			this.map = map;
		}
		
		@Override
		protected byte[] doInBackground(Void... params) {
			// Returns null when the thumbnail URL is empty, malformed or unreadable; if only the
			// close fails, the bytes already read are still returned, since bs is set before
			// close.
			if(!map.isEmpty()){
				String pic = (String) map.get("pic");
				if(!Utils.isEmptyString(pic)){
					byte[] bs = null;
					try {
						// The network read stays on the background thread so the UI thread is not
						// blocked while the image downloads.
						InputStream in = new URL(pic).openStream();
						try {
							bs = Utils.inputStreamToByte(in);
						} finally {
							in.close();
						}
						return bs;
					} catch (MalformedURLException e) {
						e.printStackTrace();
						return bs;
					} catch (IOException e) {
						e.printStackTrace();
						return bs;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			int position = (Integer) map.get("position");
			String realUrl = (String) map.get("link");
			String title = (String) map.get("title");
			String content = (String) map.get("content");
			// Sina gets the link appended to the text, e.g. content "abc" and link "u" give
			// "abc:u", and no target URL; the other three targets pass the link as their target
			// URL.
			if (position == SINA_CASE) {
				shareContent(position, title, 
						content + ":" + realUrl,
						null, result);
			}
			else if(position == QQFRIEND_CASE){
				shareContent(position, title, content, realUrl, result);
			}
			else if (position == WEIXIN_CASE) {
				shareContent(position, title, content, realUrl, result);
			}
			else if(position == WEIXIN_CIRCLE_CASE){
				shareContent(position, title, content, realUrl, result);
			}
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProcessDialog(context.getString(R.string.loading_share_data));
		}
		
	}

	
	
	/**
	 * Called from onPostExecute, so on the UI thread. whichPlatForm is a grid position; an unknown
	 * value leaves type null and falls into the plain text-and-image branch. pics may be null.
	 */
	private void shareContent(int whichPlatForm,
			final String title,
			final String content, final String realURL,
			final byte[] pics){
		SHARE_MEDIA type = null;
		switch (whichPlatForm) {
		case WEIXIN_CIRCLE_CASE:
			type = SHARE_MEDIA.WEIXIN_CIRCLE;
			break;
		case WEIXIN_CASE:
			type = SHARE_MEDIA.WEIXIN;
			break;
		case QQFRIEND_CASE:
			type = SHARE_MEDIA.QQ;
			break;
		case SINA_CASE:
			type = SHARE_MEDIA.SINA;
			break;
		default:
			break;
		}
		
		byte[] bs = pics;
		
		// If no thumbnail bytes arrived, the launcher icon is shared instead, so every branch has
		// an image.
		if(pics == null){
			bs = Utils.Bitmap2Bytes(context, R.drawable.ic_launcher);
		}
		
		// The service and its config are set again on each share, and the Sina and Tencent Weibo
		// SSO handlers are registered before posting.
		final UMSocialService controller = UMServiceFactory
				.getUMSocialService("news_umeng", RequestType.SOCIAL);
		controller.getConfig().setDefaultShareLocation(true);
		controller.getConfig().setSsoHandler(new SinaSsoHandler());
		controller.getConfig().setSsoHandler(new TencentWBSsoHandler());
		
		UMImage shareImage = new UMImage(context, bs);
		
		// QQ, WeChat and Moments each register their own handler and get a content object with
		// title, text, image and target URL; Moments differs from WeChat only by setToCircle(true)
		// and CircleShareContent.
		if(type == SHARE_MEDIA.QQ){
			String appId = "YOUR_QQ_APP_ID"; 
			String appKey = "YOUR_QQ_APP_KEY";
			UMQQSsoHandler qqShareHandler = new UMQQSsoHandler(context, appId, appKey);
			qqShareHandler.addToSocialSDK();
			
			QQShareContent qqShareContent = new QQShareContent();

			qqShareContent.setShareContent(content);

			qqShareContent.setTitle(title);

			qqShareContent.setShareImage(shareImage);

			qqShareContent.setTargetUrl(realURL);
			
			controller.setShareMedia(qqShareContent);
		}
		else if(type == SHARE_MEDIA.WEIXIN){
			String appId = "YOUR_WEIXIN_APP_ID"; 
			String appSecret = "YOUR_WEIXIN_APP_SECRET";
			UMWXHandler wxHandler = new UMWXHandler(context, appId, appSecret);
			wxHandler.addToSocialSDK();
			
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent(content);
			weixinContent.setTargetUrl(realURL);
			weixinContent.setTitle(title);
			weixinContent.setShareImage(shareImage);  
			controller.setShareMedia(weixinContent);
		}
		else if(type == SHARE_MEDIA.WEIXIN_CIRCLE){
			String appId = "YOUR_WEIXIN_APP_ID"; 
			String appSecret = "YOUR_WEIXIN_APP_SECRET";
			UMWXHandler wxHandler = new UMWXHandler(context, appId, appSecret);
			wxHandler.setToCircle(true);
			wxHandler.addToSocialSDK();
			
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(content);
			circleMedia.setShareImage(shareImage);
			circleMedia.setTitle(title);
			circleMedia.setTargetUrl(realURL);
			controller.setShareMedia(circleMedia);
		}
		else{
			// Sina, and any unmatched type, gets only text and image, set on the controller
			// itself.
			controller.setShareContent(content);
			controller.setShareMedia(shareImage);
		}
		
		controller.postShare(context, type, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {

			}
			
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				
				// Code 200 counts as success; any other code shows the failure text followed by
				// the code in brackets.
				if(eCode == 200){
					Toast.makeText(context, context.getString(R.string.share_success), Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(context, context.getString(R.string.share_fail) + "[" + eCode + "] ", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private ProgressDialog showProcessDialog(String showMessage) {
		progress = new ProgressDialog(context);
		if (progress != null) {
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setTitle(context.getString(R.string.wait_pro));
			progress.setMessage(showMessage);
			progress.show();
		}
		return progress;
	}

	/**
	 * dismiss Progress dialog
	 * 
	 * 
	 */
	private void dismissProgressDialog() {
		// Guards the case where no dialog has been created yet.
		if (progress != null) {
			progress.dismiss();
		}
	}
	/**
	 * 内部类 gridview adapter
	 * 
	 */
	public class ShareIconAdapter extends BaseAdapter {
		private List<ShareItem> lstDate;
		private LayoutInflater inflater;
		Context context;

		public ShareIconAdapter(Context mContext, List<ShareItem> list) {
			lstDate = list;
			inflater = LayoutInflater.from(mContext);
			context = mContext;
		}

		@Override
		public int getCount() {
			return lstDate.size();
		}

		@Override
		public Object getItem(int position) {
			return lstDate.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.share_panel_item, null);
				holder.shareText = (TextView) convertView
						.findViewById(R.id.share_text);
				holder.shareIcon = (ImageView) convertView
						.findViewById(R.id.share_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Text and icon are set on every call, for new and recycled rows alike, so a reused
			// row shows the item at the current position.
			holder.shareText.setText(context.getString(lstDate.get(position)
					.getTextId()));
			holder.shareIcon.setBackgroundResource(lstDate.get(position)
					.getImageRes());
			return convertView;
		}
	}

	/**
	 * Caches the two child views so findViewById runs only when a row is first inflated.
	 */
	private final class ViewHolder {
		TextView shareText;
		ImageView shareIcon;
	}

	/**
	 * The position passed in must be 0 to 3, inside SHARE_TEXT and SHARE_ICON, or the constructor
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public class ShareItem {
		private int textId;
		private int imageRes;

		public ShareItem(int position, Context context) {
			this.textId = SHARE_TEXT[position];
			this.imageRes = SHARE_ICON[position];
		}

		public int getTextId() {
			return textId;
		}

		public void setTextId(int textId) {
			this.textId = textId;
		}

		public int getImageRes() {
			return imageRes;
		}

		public void setImageRes(int imageRes) {
			this.imageRes = imageRes;
		}
	}

}
