/*
 * Binds NewsItem search results to recycled rows showing title and date. Each row's views are
 * cached in a ViewHolder kept in the view tag. Tapping a row opens the article through
 * Utils.openNewsContent with the same flags NewsListAdapter passes.
 */
package com.beltebex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltebex.bean.NewsItem;
import com.beltebex.news.R;
import com.beltebex.util.Utils;

import java.util.List;

public class SearchListAdapter extends BaseAdapter {

	private List<NewsItem> newsItem;

	private LayoutInflater mInflater;

	Context context;

	public SearchListAdapter(List<NewsItem> list, Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.newsItem = list;
		this.context = context;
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
			convertView = mInflater.inflate(R.layout.search_list_adapter, null);

			holder.item_id = (LinearLayout) convertView.findViewById(R.id.itemid);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is set again on every bind so a recycled row opens the item at its current
		// position.
		holder.item_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NewsItem item = newsItem.get(position);
				if (item != null) {
					Utils.openNewsContent(context, item.getItemid(),
							item.getCatid(), item.getTitle(),false,false,"");
				}
			}
		});

		if (newsItem.size() > 0) {

			NewsItem item = newsItem.get(position);

			holder.title.setText(item.getTitle());
			// addtime holds seconds, so it is multiplied by 1000 and formatted as yyyy-MM-dd; a
			// non-numeric value throws NumberFormatException.
			holder.time.setText(Utils.formatTime(Long.parseLong(item.getAddtime())*1000,"yyyy-MM-dd"));
		}

		return convertView;
	}

	private class ViewHolder {
		LinearLayout item_id;
		TextView title;
		TextView time;
	}
	
	boolean isSearch;

}
