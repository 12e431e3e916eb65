/*
 * Shows line item rows from maps with title, price and num, and by default lists at most the first
 * three. A first map whose "num_item" is "99" lifts that limit so every item is listed.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtavex.dealer.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ReturnItemAdapter extends BaseAdapter {

	private Context context;
	ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	/**
	 * False only when the first item's num_item equals "99"; getCount reads it to decide the cap.
	 */
	private Boolean limited = true;

	public ReturnItemAdapter(Context context,
			ArrayList<HashMap<String, Object>> items) {
		super();
		this.context = context;
		this.items = items;

		// The list must be non-null and hold at least one map, since the first entry is read here;
		// the match needs the String "99" because equals is used.
		if ("99".equals(this.items.get(0).get("num_item"))) {
			limited = false;
		}else{
			limited = true;
		}
	}

	@Override
	public int getCount() {
		// E.g. five items with num_item "1" give 3 rows, while with "99" they give 5; two items
		// give 2 either way.
		return items != null ? (items.size() > 3 && limited ? 3 : items.size())
				: 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReturnItemViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tab_main_return_item_dei, null);
			holder = new ReturnItemViewHolder();
			convertView.setTag(holder);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_tab2_main_name);
			holder.detailView = (TextView) convertView
					.findViewById(R.id.tv_tab2_main_orderdet);
			holder.numView = (TextView) convertView
					.findViewById(R.id.tv_tab2_main_num);
		} else {
			holder = (ReturnItemViewHolder) convertView.getTag();

		}
		// Values must be Strings or the casts fail, and a null price or num shows as "null" after
		// its prefix.
		holder.titleView.setText((String) items.get(position).get("title"));
		holder.detailView.setText("¥ "
				+ (String) items.get(position).get("price"));
		holder.numView.setText("X "
				+ (String) items.get(position).get("num"));

		return convertView;
	}

	/**
	 * Child views of one row, cached in its tag.
	 */
	static class ReturnItemViewHolder {
		public TextView titleView;
		public TextView detailView;
		public TextView numView;
	}
}
