/*
 * Shows the line items of an order in a ListView from a list of OrderModel. It uses the same row
 * layout and view ids as the map-based line item adapter: title, "¥ " plus price and "X " plus
 * count per row.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.model.OrderModel;

import java.util.List;

public class OrderItemAdapter extends BaseAdapter {

	private Context context;
	private List<OrderModel> orders;

	public OrderItemAdapter(Context context, List<OrderModel> orders) {
		super();
		this.context = context;
		this.orders = orders;
	}

	@Override
	public int getCount() {
		// A null list shows as empty, while getItem and getView assume a non-null list.
		return orders != null ? orders.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OrderItemViewHolder holder = null;
		// A new row is inflated and its child views cached in a holder set as its tag; a recycled
		// row reuses that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tab2_main_one_item_dei, null);
			holder = new OrderItemViewHolder();
			convertView.setTag(holder);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_tab2_main_name);
			holder.detailView = (TextView) convertView
					.findViewById(R.id.tv_tab2_main_orderdet);
			holder.numView = (TextView) convertView
					.findViewById(R.id.tv_tab2_main_num);
		} else {
			holder = (OrderItemViewHolder) convertView.getTag();

		}
		holder.titleView.setText(orders.get(position).getTitle());
		// Price and count are appended to the prefixes as text, so a price of "9.9" shows as "¥
		// 9.9" and a count of 3 as "X 3".
		holder.detailView.setText("¥ " + orders.get(position).getPrice());
		holder.numView.setText("X " + orders.get(position).getNum());

		return convertView;
	}

	/**
	 * Cached child views of one row.
	 */
	static class OrderItemViewHolder {
		public TextView titleView;
		public TextView detailView;
		public TextView numView;
	}
}
