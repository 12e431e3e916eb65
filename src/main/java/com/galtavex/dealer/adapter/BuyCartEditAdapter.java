/*
 * Binds an editable purchase list in which each row shows a title, an amount, a delete button and
 * a quantity that can be changed with plus and minus buttons or typed in. Every change is written
 * straight into the shared DataBean list through setNum, and the amount is then redrawn as
 * quantity times vip price with two decimals. Listeners and the text watcher are rebuilt on each
 * bind so they act on the row's current position. The previous watcher is kept in the holder so
 * the next bind can detach it.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.model.BuyCartModel;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 
 * 求购快车  编辑列表
 */
public class BuyCartEditAdapter extends BaseAdapter {
	private Context context;
	private List<BuyCartModel.DataBean> items;
	/** 是否可以编辑 */
	private Boolean editable = false;

	public BuyCartEditAdapter(Context context) {
		super();
		this.context = context;

	}

	public void setItems(List<BuyCartModel.DataBean> items) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		BuyCartEditViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.main_home_buy2_item, null);
			holder = new BuyCartEditViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.iv_main_buy_name2);
			holder.moneyView = (TextView) convertView.findViewById(R.id.tv_main_buy_money2);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_main_buy_dele);
			holder.deleteView = (TextView) convertView.findViewById(R.id.tv_buy_delt);
			//数量编辑
			// 加数
			holder.addView = (TextView) convertView.findViewById(R.id.tv_pur_add);
			//减数
			holder.minusView = (TextView) convertView.findViewById(R.id.tv_pur_dele);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.re_dian);
			//数量 
			holder.numEdit = (EditText) convertView.findViewById(R.id.et_pur_num2);
			
			convertView.setTag(holder);
		} else {
			holder = (BuyCartEditViewHolder) convertView.getTag();
		}

		// Before any edit the amount shows the raw price; after an edit it shows quantity times
		// vip price instead.
		holder.moneyView.setText(""+this.items.get(position).getPrice());
		holder.imageView.setImageResource(R.drawable.icon_main_buy_over);
		
		holder.nameView.setText(items.get(position).getTitle());
		
		//数量
		// The watcher of the row this view showed before goes first, so it writes into no other item.
		holder.numEdit.removeTextChangedListener(holder.numWatcher);
		holder.numEdit.setText(""+this.items.get(position).getNum());

		
		/************************ 数量编辑 **********************/
		//加数量

		final BuyCartEditViewHolder finalHolder = holder;
		// Listeners are set again on every bind so they capture this row's position. finalHolder is the
		// final copy the anonymous classes need.
		holder.addView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Plus has no upper bound of its own; the setText below fires this row's
					// watcher, which stores the same count again and clamps it at 100000. With num
					// 3 and vip price 2.5 the amount becomes 7.50.
					items.get(position).setNum(items.get(position).getNum()+1 );
				int num = items.get(position).getNum();
				// The pattern always prints two decimals and at least one integer digit, so 0.5
				// shows as 0.50.
				DecimalFormat df = new DecimalFormat("##0.00");
				String vipPrice = df.format(num * items.get(position).getVip_price());
				finalHolder.moneyView.setText(vipPrice);
				//编辑框改变
				finalHolder.numEdit.setText(""+num);
				}
			});


			//减数量
			holder.minusView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = items.get(position).getNum();
					int minNum = items.get(position).getMin_num();
					// At the minimum the count is left unchanged and a toast names the limit, e.g.
					// min_num 5 keeps num at 5.
					if (num > minNum) {//判断是否大于最小数量
						items.get(position).setNum(items.get(position).getNum()-1 );
						num=items.get(position).getNum();
						DecimalFormat df = new DecimalFormat("##0.00");
						String vipPrice = df.format(num * items.get(position).getVip_price());
						finalHolder.moneyView.setText(vipPrice);
						//编辑框改变
						finalHolder.numEdit.setText("" + num);
					} else {
						Toast.makeText(context, "选购的数量不能低于"+minNum+"本",Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
			//删除商品
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing and then notifying rebinds
					// every row, so each listener picks up its shifted position.
					Toast.makeText(context, "删除", Toast.LENGTH_LONG).show();
					items.remove(position);
					notifyDataSetChanged();
				}
			});
			//数量编辑
			holder.numEdit.addTextChangedListener(holder.numWatcher = new TextWatcher() {
					// Per-watcher limits; neither is reassigned, so typed counts are capped at
					// 100000.
					int minNum = 0;
					int maxNum = 100000;

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (start > 1) {
							if (minNum == -1 ) {
								return;
							}
							if (maxNum == -1 ) {
								return;
							}
							int qty;
							try {
								qty = Integer.parseInt(s.toString());
							} catch (NumberFormatException e) {
								return;
							}
							if (qty > maxNum ) {
								s = maxNum + "";
								return;
							}
						}
					}

					@Override
					public void afterTextChanged(Editable s) {
						if(s != null ){
							// Clearing the field returns early, so the stored count keeps its last
							// value while the box is empty.
							if(s.toString().equals("")){
								return ;
							}
							if (minNum == -1 ) {
								return;
							}
							if (maxNum == -1 ) {
								return;
							}
							int qty = 0;// 用户输入进去的值
							// Text that fails to parse, such as digits beyond int range, leaves
							// qty at 0, and 0 is then stored and priced.
							try {
								qty = Integer.parseInt(s.toString());
							} catch (NumberFormatException e) {
							}
							items.get(position).setNum(qty );
							DecimalFormat df = new DecimalFormat("##0.00");
							String vipPrice = df.format(qty * items.get(position).getVip_price());
							finalHolder.moneyView.setText(vipPrice);
							// Setting the capped text re-enters this watcher with 100000, which
							// stores and prices it; the lines below then set the same values.
							// Typing 150000 at vip price 1 ends with a count of 100000 and an
							// amount of 100000.00.
							if (qty  > maxNum) {
								finalHolder.numEdit.setText(""+ maxNum);
								DecimalFormat df2 = new DecimalFormat("##0.00");
								double maxNum2=maxNum;
								String vipPrice2 = df2.format(maxNum2 * items.get(position).getVip_price());
								finalHolder.moneyView.setText(vipPrice2);
								items.get(position).setNum(maxNum);
							} 
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
				});

		return convertView;
	}

	static class BuyCartEditViewHolder {
		// 名称
		TextView nameView;
		// 匹配类型
		ImageView imageView;
		// 匹配金额
		TextView moneyView;
		// 加数
		TextView addView;
		//减数
		TextView minusView;
		//删除
		TextView deleteView;
		//数量输入  
		EditText numEdit;
		/**
		 * Watcher attached at the last bind, kept so the next bind can remove it before calling
		 * setText.
		 */
		TextWatcher numWatcher;
		RelativeLayout layout;
	}
}
