/*
 * Fills a list with purchase-request rows from BuyCartModel.DataBean items handed in through
 * setItems, inflating each row once and reusing it through a view holder stored in the view's tag.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.model.BuyCartModel;

import java.util.List;

/**
 * 求购快车
 */
public class BuyCartAdapter extends BaseAdapter {
	private Context context;
	private List<BuyCartModel.DataBean> items;

	public BuyCartAdapter(Context context) {
		super();
		this.context = context;

	}

	public void setItems(List<BuyCartModel.DataBean> items) {
		this.items = items;
	
	}

	@Override
	public int getCount() {
		// Null items give zero rows; getItem and getView index items directly, so they rely on
		// being asked only for positions below this count.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BuyCartViewHolder holder;
		// A recycled row keeps its holder in the tag, so the findViewById lookups run only when a
		// row is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.main_home_buy_item, null);
			holder = new BuyCartViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.iv_main_buy_name);
			holder.moneyView = (TextView) convertView.findViewById(R.id.tv_main_buy_money);
			holder.numView = (TextView) convertView.findViewById(R.id.tv_main_buy_num);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_main_buy_search);
			convertView.setTag(holder);
		} else {
			holder = (BuyCartViewHolder) convertView.getTag();
		}

		// Only mtype "1" and "0" set the icon; any other value leaves whatever icon the recycled
		// row last showed.
		if ("1".equals(items.get(position).getMtype())) {
			holder.imageView.setImageResource(R.drawable.icon_main_buy_over);
		} else if ("0".equals(items.get(position).getMtype())) {
			holder.imageView.setImageResource(R.drawable.icon_main_buy_no);
		}
		holder.nameView.setText(items.get(position).getTitle());
		// Price and count get fixed prefixes, so a price of 30 and a num of 2 show as "¥ 30" and
		// "x 2".
		holder.moneyView.setText("¥ " + items.get(position).getPrice());
		holder.numView.setText("x " + items.get(position).getNum());

		return convertView;
	}

	static class BuyCartViewHolder {
		// 名称
		TextView nameView;
		// 匹配类型
		ImageView imageView;
		// 匹配金额
		TextView moneyView;
		//数量
		TextView numView;
	}
}
