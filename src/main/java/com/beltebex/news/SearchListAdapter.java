/*
 * Adapts a list of weibo posts to a ListView, one weibo_list_item row per post. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag. It then fills the text, the formatted
 * time and the picture, and the shared ImageLoader loads pictures asynchronously with the caller's
 * display options. A null list behaves as an empty one.
 */
package com.beltebex.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltebex.bean.WeiboItem;
import com.beltebex.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Official weibo rows with text, time and picture; rows have no click handling.
 */
public class SearchListAdapter extends BaseAdapter {

	private List<WeiboItem> weiboItem;

	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	Context context;

	public SearchListAdapter(List<WeiboItem> list, Context context,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.mInflater = LayoutInflater.from(context);
		this.weiboItem = list;
		this.imageLoader = imageLoader;
		this.options = options;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows, so getView is never asked for a position and its unguarded get
		// is not reached.
		return weiboItem == null ? 0 : weiboItem.size();
	}

	@Override
	public Object getItem(int position) {
		return weiboItem == null ? null : weiboItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with a post when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// findViewById runs only when a row is first inflated; a recycled row gets its views back
		// from the tag.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.weibo_list_item, null);

			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		WeiboItem item = weiboItem.get(position);

		holder.content.setText(item.getContent());
		// addtime is seconds since the epoch; a missing value leaves the time empty.
		if (!Utils.isEmptyString(item.getAddtime()))
			holder.time.setText(Utils.formatTime(Long.parseLong(item.getAddtime())));
		else
			holder.time.setText("");
		// A post without a picture hides the image; displayImage still runs so a recycled row
		// drops the previous picture.
		holder.img.setVisibility(Utils.isEmptyString(item.getThumb()) ? View.GONE : View.VISIBLE);
		imageLoader.displayImage(item.getThumb(), holder.img, options);

		return convertView;
	}

	/**
	 * Caches the three child views of one row so scrolling does not repeat the lookups.
	 */
	private class ViewHolder {
		TextView content;
		TextView time;
		ImageView img;
	}

}
