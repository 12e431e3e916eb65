/*
 * Shows order line items in a ListView, one row per map in the given list, each with its title, "¥
 * " plus price and "X " plus count. OrderListAdapter builds these maps and nests one such list in
 * each order row.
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

public class OrderDetailAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The constructor replaces this list with its argument, which may be null; getCount then
	 * reports zero rows.
	 */
	ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

	public OrderDetailAdapter(Context context,
			ArrayList<HashMap<String, Object>> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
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
		OrderDetailViewHolder holder = null;
		// A new row is inflated and its three text views cached in a holder set as its tag; a
		// recycled row reuses that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tab2_main_one_item_dei, null);
			holder = new OrderDetailViewHolder();
			convertView.setTag(holder);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_tab2_main_name);
			holder.detailView = (TextView) convertView
					.findViewById(R.id.tv_tab2_main_orderdet);
			holder.numView = (TextView) convertView
					.findViewById(R.id.tv_tab2_main_num);
		} else {
			holder = (OrderDetailViewHolder) convertView.getTag();

		}
		// Each map needs String values under "title", "price" and "num", or the casts fail. E.g.
		// price "12.50" and num "2" show as "¥ 12.50" and "X 2".
		holder.titleView.setText((String) items.get(position).get("title"));
		holder.detailView.setText("¥ "
				+ (String) items.get(position).get("price"));
		holder.numView.setText("X "
				+ (String) items.get(position).get("num"));

		return convertView;
	}

	/**
	 * Cached child views of one row.
	 */
	static class OrderDetailViewHolder {
		public TextView titleView;
		public TextView detailView;
		public TextView numView;
	}
}
