/*
 * Binds CommentItem entries to recycled rows showing the content through the content_format string
 * and the posting date. Each row's views are cached in a ViewHolder kept in the view tag, and rows
 * have no click handling.
 */
package com.beltebex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltebex.bean.CommentItem;
import com.beltebex.news.R;
import com.beltebex.util.Utils;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

	private List<CommentItem> newsItem;

	private LayoutInflater mInflater;

	Context context;

	public CommentListAdapter(List<CommentItem> list, Context context) {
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
			convertView = mInflater.inflate(R.layout.comment_list_item, null);

			holder.item_id = (RelativeLayout) convertView.findViewById(R.id.itemid);
			holder.ip = (TextView) convertView.findViewById(R.id.ip);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Guards against binding from an empty list; with a non-empty list every requested
		// position is filled.
		if (newsItem.size() > 0) {

			CommentItem item = newsItem.get(position);

			holder.content.setText(String.format(context.getString(R.string.content_format),item.getContent()));
			// A null addtime shows the nodata text instead of being parsed; both branches set the
			// text, so a recycled row never shows a stale date. Otherwise seconds are multiplied
			// by 1000 and formatted as yyyy-MM-dd.
			if (item.getAddtime() != null)
				holder.time.setText(Utils.formatTime(Long.parseLong(item.getAddtime())*1000,"yyyy-MM-dd"));
			else
				holder.time.setText(context.getString(R.string.nodata));
			
		}

		return convertView;
	}

	private class ViewHolder {
		RelativeLayout item_id;
		TextView ip;
		TextView content;
		TextView time;
	}

}
