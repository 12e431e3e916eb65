/*
 * Binds orders to rows showing id, freight, money, item count and a nested ReturnItemAdapter list,
 * with a show-all button whose visibility and nested data depend on each order's displayFlag.
 * selectedCount carries the row's displayFlag from getView into createBookList, which stamps it on
 * every book as num_item. Clicking show-all sets that order's flag to "99" and refreshes, so the
 * next bind passes "99" to the row's books.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtavex.dealer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderReturnAdapter extends BaseAdapter{
	private Context context;

	/**
	 * Filled by callers through getOrders; positions index into it directly.
	 */
	private List<OrderReturnItem> orders = new ArrayList<OrderReturnItem>();
	
	private String remark = "";
	

	/**
	 * Reset from the row's displayFlag on every bind, so it must be assigned before createBookList
	 * runs in the same getView call.
	 */
	private String selectedCount = "0";
	private String sessionKey = "";
	private int lastPosition = -1;
	private int lastIndex =-1;
	public OrderReturnAdapter(Context context,String key){
		this.context = context;
		this.sessionKey = key;
	}

	private ReturnItemAdapter bookAdapter;
	/**
	 * Copies each book's known keys and adds num_item from selectedCount, so all books of one row
	 * get the same value, for example "99" after show-all.
	 */
	private ArrayList<HashMap<String,Object>> createBookList(int position) {
		ArrayList<HashMap<String,Object>> books = new ArrayList<HashMap<String,Object>>();
		int size = orders.get(position).books.size();
		for (int i = 0; i < size; i++) {
			HashMap<String,Object> item = new HashMap<String,Object>();  
			item.put("num", orders.get(position).books.get(i).get("num"));
			item.put("bookid", orders.get(position).books.get(i).get("bookid"));
			item.put("title", orders.get(position).books.get(i).get("title"));
			item.put("price", orders.get(position).books.get(i).get("price"));
			item.put("unitprice", orders.get(position).books.get(i).get("unitprice"));
			item.put("discount", orders.get(position).books.get(i).get("discount"));
			item.put("type", orders.get(position).books.get(i).get("type"));
			item.put("is_iou", orders.get(position).books.get(i).get("is_iou"));
			item.put("num_item", selectedCount);
			books.add(item);
		}
		return books;
	}
	
	public String getOrderId(int position) {
		return orders.get(position).orderId;
	}
	public List<OrderReturnItem> getOrders() {
		return orders;
	}
	public String getItemCount(int position) {
		return orders.get(position).itemCount;
	}
	public String getFreight(int position) {
		return orders.get(position).freight;
	}
	public String getMoney(int position) {
		return orders.get(position).money;
	}
	
	public String getDisplayFlag(int position) {
		return orders.get(position).displayFlag;
	}

	/**
	 * Marks the row as expanded; since 99 is at least 3, its show-all button stays visible
	 * afterwards.
	 */
	public void expandItems(int position){
		this.orders.get(position).displayFlag = "99";
	}
	
	@Override
	public int getCount() {
		return this.orders.size() > 0 ? this.orders.size() : 0;
	}
	@Override
	public Object getItem(int position) {
		return  this.orders.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(this.context).inflate(R.layout.tab_main_return_item, null);
			
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.tvOrderid = (TextView)convertView.findViewById(R.id.tv_tab2_main_orderid);
			holder.tvOrderdet = (TextView)convertView.findViewById(R.id.tv_tab2_main_orderdet);
			holder.tvMyun = (TextView)convertView.findViewById(R.id.tv_tab2_main_myun);
			holder.tvMoney = (TextView)convertView.findViewById(R.id.tv_tab2_main_money);
			holder.tvTotal = (TextView)convertView.findViewById(R.id.tv_tab2_main_total);

			holder.btn1 = (TextView)convertView.findViewById(R.id.btn_tab2_main_1);
			holder.btn2 = (TextView)convertView.findViewById(R.id.btn_tab2_main_2);
			holder.btn3 = (TextView)convertView.findViewById(R.id.btn_tab2_main_3);
			
			holder.lvBooks = (ListView)convertView.findViewById(R.id.li_tab2_main_order2);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tvOrderid.setText(getOrderId(position).toString());
		//setting defult value
		holder.btn2.setVisibility(View.INVISIBLE);
		holder.btn3.setVisibility(View.INVISIBLE);

		holder.tvMyun.setText("(含运费"+getFreight(position).toString()+")");
		holder.tvMoney.setText(getMoney(position).toString());
		holder.tvTotal.setText("共计"+getItemCount(position).toString()+"件商品");
		holder.btn1.setText("点击显示全部");
		
		// displayFlag must be a decimal integer string: "2" hides the button and "5" shows it,
		// while a non-number throws NumberFormatException and a null throws NullPointerException.
		String displayFlag = getDisplayFlag(position).toString();
		selectedCount = getDisplayFlag(position).toString();
		if (Integer.parseInt(displayFlag) >= 3) {
			holder.btn1.setVisibility(View.VISIBLE);
		}else {
			holder.btn1.setVisibility(View.INVISIBLE);
		}
		holder.btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expandItems(position);
				// Overwritten on the rebind that notifyDataSetChanged causes, which reads the same
				// "99" back from displayFlag.
				selectedCount = "99";
				
				notifyDataSetChanged(); //刷新当前数据缓存
				
			}
		});
		//==================对每个条目的listview的处理===================
		bookAdapter = new ReturnItemAdapter(context, createBookList(position));
		
		// A new nested adapter on each bind picks up the row's current num_item.
		holder.lvBooks.setAdapter(bookAdapter);
		
		Log.e("12325", "============-------------------------------------------------------------="+position);
		
		return convertView;
	}
	// 页面控件
	static class ViewHolder{
		//上行
		TextView tvOrderid,tvOrderdet;
		//下行
		TextView tvMyun,tvMoney,tvTotal;
		//按钮
		TextView btn1,btn2,btn3;
		
		ListView lvBooks;
		
	}

	/**
	 * Row record; this adapter reads orderId, itemCount, freight, money, displayFlag and books.
	 */
	public static class OrderReturnItem{
		public String orderId;
		public String itemCount;
		public String freight;
		public String money;
		public String displayFlag;
		
		public List<Map<String, Object>> books = new ArrayList<Map<String, Object>>();
	
		
		public String uid;
		public String payType;
		public String closedFlag;
		public String note;
		public String orderStatus;
		public String addressId;
		public String displayTime;
		
	}
}
