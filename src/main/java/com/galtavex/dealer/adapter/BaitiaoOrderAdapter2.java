/*
 * Binds a list of credit-order records to ListView rows, each showing the order id, the amount
 * repaid with its completion ratio, the total amount and the amount still owed. The caller hands
 * in the list through setOrders, and the list view then calls getCount and getView; until a list
 * is set the adapter reports zero rows. Each row carries two click handlers. The type icon flips
 * the record's type between "1" and "0" and swaps its image, and the detail button opens
 * OrderDetailsActivity for that order.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.model.BaitiaoOrderidModel;
import com.galtavex.dealer.ui.OrderDetailsActivity;

import java.util.List;

public class BaitiaoOrderAdapter2 extends BaseAdapter {
	/**
	 * Held by reference, since setOrders only assigns it, so type changes made by the icon click
	 * land in the caller's own record objects.
	 */
	private List<BaitiaoOrderidModel.DataBean> orders;
	private Context context;

	public BaitiaoOrderAdapter2(Context c) {
		this.context = c;
	}

	/**
	 * Does not redraw anything itself; a list already on screen shows the new data only after
	 * notifyDataSetChanged is called.
	 */
	public void setOrders(List<BaitiaoOrderidModel.DataBean> orders) {
		this.orders = orders;
	}

	@Override
	public int getCount() {
		if (orders != null) { // 列表不为空就返回集合个数，否则集合个数为0
			return orders.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * When the list recycles a row, the holder cached in the view's tag is reused instead of
	 * calling findViewById again. Either way, every text view is rewritten from the item at
	 * position, so no text from an earlier row remains.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BaitiaoOrderViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_me_baitiao_dai_item2, null);
			holder = new BaitiaoOrderViewHolder();
			convertView.setTag(holder);
			//订单id
			holder.orderView = (TextView) convertView.findViewById(R.id.tv_baitiao_order);
			//已还金额
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_baitiao_content);
			//欠款
			holder.arrearsView = (TextView) convertView.findViewById(R.id.tv_baitiao_content2);
			//金额
			holder.moneyView = (TextView) convertView.findViewById(R.id.tv_baitiao_money);
			//类型
			holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_baitiao_type);
			//订单详情按钮
			holder.actionButton = (TextView) convertView.findViewById(R.id.tv_baitiao_btn);

		} else {
			// 直接通过holder快速定位控件
			holder = (BaitiaoOrderViewHolder) convertView.getTag();
		}
		holder.orderView.setText("订单号："+orders.get(position).getOrderid());
		holder.contentView.setText("已还：¥"+orders.get(position).getOvermoney() + "元  完成："+orders.get(position).getRatio());
		holder.moneyView.setText("¥"+orders.get(position).getMoney()+"元");
		holder.arrearsView.setText("还欠：¥"+orders.get(position).getArrears()+"元");
		// Only the strings "1" and "0" set an icon; any other type leaves the image unchanged.
		if ("1".equals(orders.get(position).getType())) {
			holder.typeIcon.setImageResource(R.drawable.icon_main_buy_over);
		} else if ("0".equals(orders.get(position).getType())) {
			holder.typeIcon.setImageResource(R.drawable.icon_main_buy_no);
		}
		// A new listener is attached on each bind and captures this call's position and holder, so
		// a recycled view toggles the record it currently shows. Example: type "1" becomes "0"
		// with the not-bought icon, and a second tap restores "1" with the bought icon.
		holder.typeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if ("1".equals(orders.get(position).getType())) {
					orders.get(position).setType("0");
					holder.typeIcon.setImageResource(R.drawable.icon_main_buy_no);
				} else if ("0".equals(orders.get(position).getType())) {
					orders.get(position).setType("1");
					holder.typeIcon.setImageResource(R.drawable.icon_main_buy_over);
				}
			}
		});
		//订单详情
		holder.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The detail screen receives the order id under "orderid" and a fixed "type1" of
				// "0".
				Intent intent = new Intent(context, OrderDetailsActivity.class);
				// 把相应的参数传递到下一个activity
				Bundle bundle = new Bundle();
				bundle.putString("orderid", orders.get(position).getOrderid());
				bundle.putString("type1", "0");
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	// 设置静态类，用于缓存需要的控件
	static class BaitiaoOrderViewHolder {
		/**
		 * Looked up once per inflated row and then reached through the row's tag on later binds.
		 */
		TextView orderView;
		TextView contentView;
		TextView arrearsView;
		TextView moneyView;
		TextView actionButton;
		ImageView typeIcon;
	}

}
