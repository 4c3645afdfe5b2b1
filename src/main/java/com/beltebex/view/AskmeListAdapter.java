/*
 * Binds AskmeCell entries to recycled rows showing title, submission date and a state label whose
 * color depends on the state. Each row's views are cached in a ViewHolder kept in the view tag.
 * Tapping a row opens AskmeReplyActivity with the item id and title, but only when the state
 * equals the has_pass string.
 */
package com.beltebex.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltebex.bean.AskmeCell;
import com.beltebex.news.AskmeReplyActivity;
import com.beltebex.news.R;
import com.beltebex.util.Utils;

import java.util.List;

public class AskmeListAdapter extends BaseAdapter {

	private List<AskmeCell> newsItem;

	private LayoutInflater mInflater;

	Context context;

	public AskmeListAdapter(List<AskmeCell> list, Context context) {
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
			convertView = mInflater.inflate(R.layout.askmeba_list_adapter, null);

			holder.item_id = (LinearLayout) convertView.findViewById(R.id.item);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is set again on every bind so a recycled row opens the item at its current
		// position.
		holder.item_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AskmeCell item = newsItem.get(position);
				if (item != null) {
					// Compared against a localized resource string; taps on items in any other
					// state do nothing.
					if (item.getZhuangtai().equals(context.getString(R.string.has_pass))) {
						Intent i = new Intent(context, AskmeReplyActivity.class);
						i.putExtra("itemid", item.getItemid());
						i.putExtra("title", item.getBt());
						context.startActivity(i);
					}
				}
			}
		});

		if (newsItem.size() > 0) {

			AskmeCell item = newsItem.get(position);

			holder.title.setText(item.getBt());
			// addtime holds seconds and is multiplied by 1000 for milliseconds, e.g. "1500000000"
			// becomes 1500000000000; a non-numeric value throws NumberFormatException.
			holder.time.setText(String.format(context.getString(R.string.commit_date), 
					Utils.formatTime(Long.parseLong(item.getAddtime())*1000,"yyyy-MM-dd")));
			holder.state.setText(String.format(context.getString(R.string.askme_state), item.getZhuangtai()));
			// Every branch sets a color (red for passed, dark green for checking, black
			// otherwise), so a recycled row never keeps the previous item's color.
			if (item.getZhuangtai().equals(context.getString(R.string.has_pass))) {
				holder.state.setTextColor(Color.RED);
			} else if (item.getZhuangtai().equals(context.getString(R.string.checking))) {
				holder.state.setTextColor(context.getResources().getColor(R.color.dark_green));
			} else {
				holder.state.setTextColor(context.getResources().getColor(R.color.black));
			}
			
			
		}

		return convertView;
	}

	private class ViewHolder {
		LinearLayout item_id;
		TextView title;
		TextView time;
		TextView state;
	}

}
