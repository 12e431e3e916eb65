/*
 * Binds a list of pending repayments to rows that show an amount, a book text, the days remaining
 * and a type icon the user can toggle. The list is given once in the constructor and used by
 * reference. getCount reads its size directly, so the list must be non-null before the view asks
 * for rows. A tap on the icon flips the record's type between "1" and "0" and swaps the image to
 * match.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.model.RepaymentModel;

import java.util.List;

public class RepaymentAdapter extends BaseAdapter {
	private List<RepaymentModel> repayments;
	private Context context;
	private String labelPrefix ="";
	private String labelSuffix = "";

	public RepaymentAdapter(Context c,List<RepaymentModel> list) {
		this.context = c;
		this.repayments=list;
	}

	@Override
	public int getCount() {
		if (repayments.size()>0) { // 集合有数据就返回集合个数，否则为0
			return repayments.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return repayments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RepaymentViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_me_baitiao_dai_item, null);
			holder = new RepaymentViewHolder();
			convertView.setTag(holder);
			holder.moneyView = (TextView) convertView.findViewById(R.id.tv_baitiao_money);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_baitiao_content);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_baitiao_date);
			holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_baitiao_type);
		} else {
			holder = (RepaymentViewHolder) convertView.getTag(); // 直接通过holder快速定位控件
		}

		// The amount gets the yuan unit, and the date field is shown as a count of remaining days;
		// for example, a date of 5 shows as 剩余5天.
		holder.moneyView.setText(repayments.get(position).getMoney1()+"元");
		holder.contentView.setText(repayments.get(position).getBook());
		holder.dateView.setText("剩余"+repayments.get(position).getDate()+"天");
		// Only the strings "1" and "0" choose an icon; any other type leaves the image unchanged.
		if ("1".equals(repayments.get(position).getType())) {
			holder.typeIcon.setImageResource(R.drawable.icon_main_buy_over);
		} else if ("0".equals(repayments.get(position).getType())) {
			holder.typeIcon.setImageResource(R.drawable.icon_main_buy_no);
		}
		// Each bind replaces the listener, so a recycled row toggles the record it now shows.
		// Other type values leave both the icon and the record untouched.
		holder.typeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				if ("1".equals(repayments.get(position).getType())) {
					repayments.get(position).setType("0");
					holder.typeIcon.setImageResource(R.drawable.icon_main_buy_no);
				} else if ("0".equals(repayments.get(position).getType())) {
					repayments.get(position).setType("1");
					holder.typeIcon.setImageResource(R.drawable.icon_main_buy_over);
				}
            }
        });
		Log.e("123pp", "==========代还款---------="+position);

		return convertView;
	}

	// 设置静态类，用于缓存需要的控件
	static class RepaymentViewHolder {
		TextView moneyView;
		TextView contentView;
		TextView dateView;
		ImageView typeIcon;
	}

}
