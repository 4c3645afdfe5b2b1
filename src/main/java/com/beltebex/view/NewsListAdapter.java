/*
 * Binds NewsItem entries to recycled rows with thumbnail, title, category, time, hit count and a
 * top badge. Thumbnails go through the ImageLoader and DisplayImageOptions passed to the
 * constructor. Tapping a row opens the article through Utils.openNewsContent, and a null item
 * shows a toast instead. With isSearch set, the badge and thumbnail are not updated.
 */
package com.beltebex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltebex.bean.NewsItem;
import com.beltebex.news.R;
import com.beltebex.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {
	private final String TAG = "NewsListAdapter";
	private List<NewsItem> newsItem;

	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	Context context;

	/**
	 * When true, getView leaves the badge and thumbnail as the inflated or recycled row already
	 * holds them.
	 */
	boolean isSearch;

	public NewsListAdapter(List<NewsItem> list, Context context,
			ImageLoader imageLoader, DisplayImageOptions options, boolean isSearch) {
		this.mInflater = LayoutInflater.from(context);
		this.newsItem = list;
		this.imageLoader = imageLoader;
		this.options = options;
		this.context = context;
		this.isSearch = isSearch;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_news_listitem, null);

			holder.item_id = (LinearLayout) convertView.findViewById(R.id.item_id);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.categoryName = (TextView) convertView.findViewById(R.id.category_name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.viewTimes = (TextView) convertView.findViewById(R.id.hits);
			holder.isTop = (TextView) convertView.findViewById(R.id.istop);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is set again on every bind so a recycled row opens the item at its current
		// position.
		holder.item_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewsItem item = newsItem.get(position);
				if (item != null) {
					Utils.openNewsContent(context, item.getItemid(),
							item.getCatid(), item.getTitle(), false,false,"");
				} else {
					Toast.makeText(context,
							context.getString(R.string.cant_newsinfo), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		if (newsItem.size() > 0) {

			NewsItem item = newsItem.get(position);

			holder.title.setText(item.getTitle());
			holder.categoryName.setText(item.getCatname());
			// The parsed addtime goes straight to the one-argument formatTime, without the *1000
			// and explicit pattern the other adapters use.
			holder.time.setText(Utils.formatTime(Long.parseLong(item
					.getAddtime())));
			holder.viewTimes.setText(item.getHits());

			if (!isSearch) {
				// An istoppic of "1" shows the badge with istopname, or top_text when that is
				// empty; otherwise the badge is set GONE so a recycled row drops it.
				if (item.getIstoppic().equals("1")) {
					holder.isTop.setVisibility(View.VISIBLE);
					if (!Utils.isEmptyString(item.getIstopname()))
						holder.isTop.setText(item.getIstopname());
					else
						holder.isTop.setText(context.getString(R.string.top_text));

				} else {
					holder.isTop.setVisibility(View.GONE);
				}

				// displayImage rebinds the ImageView to this item's thumb URL, so a recycled row
				// does not keep the previous thumbnail.
				imageLoader.displayImage(item.getThumb(), holder.img, options);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		LinearLayout item_id;
		ImageView img;
		TextView title;
		TextView categoryName;
		TextView time;
		TextView viewTimes;
		TextView isTop;
	}

}
