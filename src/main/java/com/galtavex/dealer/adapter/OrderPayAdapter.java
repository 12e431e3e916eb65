/*
 * Binds a list of payable orders to rows that show order number, time, status text, freight, total
 * and a nested book list, with up to three action buttons chosen from each order's closed flag and
 * status code. A button click copies that row's id, money and time into shared selection fields.
 * It then either opens the payment, chat or logistics screen through performAction, or queues
 * cancelOrderTask or confirmReceiptTask on TaskExecutor. Those tasks pass the server reply, or a
 * timeout text, to messageHandler, which shows a toast and, on success, sends a broadcast whose
 * action ends with the constructor's type string. A buy-all image on each row toggles both the
 * row's iouFlag and the BuyPaymodel at the same index, then broadcasts. Callers fill orders
 * through getOrders, and buyPayModels must be indexed in step with it.
 */
package com.galtavex.dealer.adapter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.model.BuyPaymodel;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.ui.MeorderwuliuActivity;
import com.galtavex.dealer.ui.OrderDetailsActivity;
import com.galtavex.dealer.ui.PayActivity;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.DateUtils;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.ImageConstants;
import com.galtavex.dealer.utils.OrderUtils;
import com.galtavex.dealer.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayAdapter  extends BaseAdapter{

	private Context context;

	/**
	 * Row data. This class never adds to it, so callers fill it through the list returned by
	 * getOrders, and every position passed to the getters indexes straight into it.
	 */
	private List<OrderPayItem> orders = new ArrayList<OrderPayItem>();
	/**
	 * Parallel to orders: getView reads entry position for the buy-all state, so this list needs
	 * at least as many entries as orders or binding throws IndexOutOfBoundsException.
	 */
	private List<BuyPaymodel>  buyPayModels;
	
	/**
	 * Selection state shared by all rows. A click handler writes the clicked row's values here
	 * just before performAction or a queued task reads them, so the write must come first.
	 */
	private String selectedOrderId = "";
	/**
	 * detailType is sent as type1 to the details screen; selectedMoney and selectedCreateTime are
	 * read only by the payment branch of performAction.
	 */
	private String detailType,selectedMoney,selectedCreateTime;
	/**
	 * Set only by a pay click, so OrderUtils.getIouStatus in performAction reads the IOU state of
	 * the row whose pay button was pressed.
	 */
	private int selectedPosition;

	private String selectedStatus = "";
	private String actionSuffix = "";
	public OrderPayAdapter(Context context,String type,List<BuyPaymodel>  buyPayModels){
		this.context = context;
		this.actionSuffix = type;
		this.buyPayModels = buyPayModels;
	}

	/**
	 * Action codes shared across rows. Binding a row with a matching status overwrites them, so
	 * after a scroll they hold the last bound row's values; the click handlers set them again from
	 * the clicked row's status before use.
	 */
	private int actionType = -1;
	private int cancelAction = -1;
	/**
	 * Opens the screen for code 1 (payment), 2 (chat) or 3 (logistics) from the selection fields,
	 * which the caller must set first; any other code does nothing.
	 */
	private void  performAction(int type){

		switch (type) {
		case 1: //===========付款页面============
			Intent payIntent = new Intent(context,PayActivity.class);
			Bundle payBundle = new Bundle();
			payBundle.putString("orderid", selectedOrderId);
			payBundle.putString("money", selectedMoney);
			payBundle.putString("create_time", selectedCreateTime);
	        // The IOU state comes from selectedPosition, not from selectedOrderId, so both must
	        // refer to the same row.
	        payBundle.putString("IS_IOU", OrderUtils.getIouStatus(orders,selectedPosition));
			payIntent.putExtras(payBundle);
			context.startActivity(payIntent);
			Log.e("button", "============--------付款");
			break;
		case 2: //===========查看客服，跳到QQ的==================
			// This needs an installed app that handles the mqqwpa scheme. Otherwise a toast says so.
			String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + ImageConstants.serviceQq;
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl)));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, "未安装QQ，无法联系客服", Toast.LENGTH_SHORT).show();
			}
			
			Log.e("button", "============--------客服");

			break;
		case 3: //===========查看物流页面================
			// Logistics needs only the order id; money, time and position are not passed.
			Intent logisticsIntent = new Intent(context,MeorderwuliuActivity.class);
			Bundle logisticsBundle = new Bundle();
			logisticsBundle.putString("orderid", selectedOrderId);
			logisticsIntent.putExtras(logisticsBundle);
			context.startActivity(logisticsIntent);
			
			Log.e("button", "============--------物流");
			break;
		default:
			break;
		}
	}
	
	private OrderDetailAdapter bookAdapter;
	/**
	 * Copies the eight known keys of each of the row's book maps into fresh maps for
	 * OrderDetailAdapter. A key absent from a source map becomes a null value, and a row with no
	 * books gives an empty list.
	 */
	private ArrayList<HashMap<String, Object>> createBookList(int position) {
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
			books.add(item);
		}
		return books;
	}
	
	/**
	 * Position-based accessors; each throws IndexOutOfBoundsException for a position outside
	 * orders.
	 */
	public String getOrderId(int position) {
		return orders.get(position).orderId;
	}
	public List<OrderPayItem> getOrders() {
		return orders;
	}
	
	/**
	 * Changes only the row's iouFlag; the buy-all click keeps it in step with the BuyPaymodel at
	 * the same index.
	 */
	public void setIou(int position, String value){
		this.orders.get(position).iouFlag = value;
	}
	public String getIou(int position) {
		return orders.get(position).iouFlag;
	}
	public String getFreight(int position) {
		return orders.get(position).freight;
	}
	public String getMoney(int position) {
		return orders.get(position).money;
	}
	public String getOrderStatus(int position) {
		return orders.get(position).orderStatus;
	}
	
	public String getClosedFlag(int position) {
		return orders.get(position).closedFlag;
	}

    /**
     * Posts delOrder with the stored user id, key and selectedOrderId. The id is read when the
     * task runs, not when it is queued, so it must be set before execute is called.
     */
    private Runnable cancelOrderTask = new Runnable() {
        public void run() {
        	Bundle bundle = new Bundle();
        	bundle.putString("uid", PrefsHelper.getId(context));
        	bundle.putString("key", PrefsHelper.getKey(context));
        	bundle.putString("orderid", selectedOrderId);
            try {
                String result = HttpUtil.post(ApiUrls.delOrder, bundle);
                JSONObject jObject = new JSONObject(result);
                Log.e("www", result);
                handleCancelResponse(jObject);
            } catch (Exception e) {
                // Any exception, whether a network failure or a reply that is not JSON, is
                // reported as what 2 with the timeout text.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                messageHandler.sendMessage(msg);
            }
        }
    };
    
    /**
     * Same flow as cancelOrderTask, but against confirmOrder, with the reply mapped by
     * handleReceiptResponse.
     */
    private Runnable confirmReceiptTask = new Runnable() {
        public void run() {
        	Bundle bundle = new Bundle();
        	bundle.putString("uid", PrefsHelper.getId(context));
        	bundle.putString("key", PrefsHelper.getKey(context));
        	bundle.putString("orderid", selectedOrderId);
            try {
                String result = HttpUtil.post(ApiUrls.confirmOrder, bundle);
                JSONObject jObject = new JSONObject(result);
                Log.e("www", result);
                handleReceiptResponse(jObject);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                messageHandler.sendMessage(msg);
            }
        }
    };
    
    /**
     * Turns result messages into UI work: what 0 to 3 show msg.obj as a long toast, and 99
     * broadcasts the login action without a toast.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                String message = (String)msg.obj;
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                
	            // Success also broadcasts an action built from actionSuffix; for example, a type
	            // of "1" gives "com.galtavex.order001".
	            Intent intent_order = new Intent("com.galtavex.order00" + actionSuffix);
	            context.sendBroadcast(intent_order);

                break;
            case 1:
                Toast.makeText(context, (String)msg.obj, Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(context, (String)msg.obj, Toast.LENGTH_LONG).show();
                break;
            case 3:
                Toast.makeText(context, (String)msg.obj, Toast.LENGTH_LONG).show();
                break;
             case 99:
                Intent loginIntent = new Intent("com.galtavex.dealer.login");
                context.sendBroadcast(loginIntent);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Holds the dialog last built by showConfirmDialog so that its button listeners can dismiss
     * it; each call replaces the reference.
     */
    protected Dialog confirmDialog = null;
    
    /**
     * The cancel button only dismisses. The listener goes on the confirm button.
     * The caller passes "取消" and "确定", so the "确定" button runs the action.
     */
    protected void showConfirmDialog(String title, String cancelText, String confirmText,
            View.OnClickListener listener) {
		confirmDialog = new Dialog(context, R.style.CommonMyDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_common_my2, null);
        TextView titleView = (TextView) dialogView.findViewById(R.id.top_title);
        titleView.setText(title);
        Button cancelButton = (Button) dialogView.findViewById(R.id.fou_button);
        cancelButton.setText(cancelText);
        Button confirmButton = (Button) dialogView.findViewById(R.id.go_login);
        confirmButton.setText(confirmText);
        confirmDialog.setContentView(dialogView);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	confirmDialog.dismiss();
            }
        });

        // The caller's listener must dismiss confirmDialog itself, as the cancel-order listener in
        // getView does.
        confirmButton.setOnClickListener(listener);
        confirmDialog.show();
    }
    
    /**
     * Forwards server codes 0 to 3 and 99 to messageHandler as the same what value, with the msg
     * text as obj. A reply without code, or with any other code, sends nothing, and a missing msg
     * or non-integer code is caught and only printed.
     */
    public void handleCancelResponse(JSONObject jObject) {
        try {
            if (jObject.has("code")) {
                int status = jObject.getInt("code");
                Message msg = Message.obtain();
                switch (status) {
                case 0:
                    msg.what = 0;
                    msg.obj = jObject.getString("msg");
                    messageHandler.sendMessage(msg);
                    break;
                case 1:
                    msg.what = 1;
                    msg.obj = jObject.getString("msg");
                    messageHandler.sendMessage(msg);
                    break;
                case 2:
                    msg.what = 2;
                    msg.obj = jObject.getString("msg");
                    messageHandler.sendMessage(msg);
                    break;
                case 3:
                    msg.what = 3;
                    msg.obj = jObject.getString("msg");
                    messageHandler.sendMessage(msg);
                    break;
                case 99:
                    msg.what = 99;
                    msg.obj = jObject.getString("msg");
                    messageHandler.sendMessage(msg);
                    break;
                default:
                    break;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	public String getItemCount(int position) {
		return orders.get(position).itemCount;
	}
	
	public String getCreateTime(int position) {
		return orders.get(position).createTime;
	}
	
	/**
	 * Same shape as handleCancelResponse, except that server codes 1, 2 and 3 become what values
	 * 6, 7 and 8; codes 0 and 99 pass through unchanged.
	 */
	public void handleReceiptResponse(JSONObject jObject) {
        try {
            if (jObject.has("code")) {
                int status = jObject.getInt("code");
                Message msg = Message.obtain();
                switch (status) {
                case 0:
                    msg.what = 0;
                    msg.obj = jObject.getString("msg");
                    messageHandler.sendMessage(msg);
                    break;
                case 1:
                    msg.what = 6;
                    msg.obj = jObject.getString("msg");
                    messageHandler.sendMessage(msg);
                    break;
                case 2:
                    msg.what = 7;
                    msg.obj = jObject.getString("msg");
                    messageHandler.sendMessage(msg);
                    break;
                case 3:
                    msg.what = 8;
                    msg.obj = jObject.getString("msg");
                    messageHandler.sendMessage(msg);
                    break;
                case 99:
                    msg.what = 99;
                    msg.obj = jObject.getString("msg");
                    messageHandler.sendMessage(msg);
                    break;
                default:
                    break;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    
	
	@Override
	public int getCount() {
		// For any list size this equals orders.size(); an empty list gives 0.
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

	
	/**
	 * Rebinds every text, visibility and listener for position on each call, because a recycled
	 * view still carries the previous row's state and click handlers.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OrderPayViewHolder holder;
		// A new view gets its holder tagged at once, so a recycled view can return the same holder
		// through getTag.
		if(convertView == null){
			convertView = LayoutInflater.from(this.context).inflate(R.layout.tab2_main_two_pay_item, null);
			
			holder = new OrderPayViewHolder();
			convertView.setTag(holder);
			holder.orderIdText = (TextView)convertView.findViewById(R.id.tv_tab2_main_orderid);
			
			holder.detailText = (TextView)convertView.findViewById(R.id.tv_tab2_main_orderdet);
			holder.freightText = (TextView)convertView.findViewById(R.id.tv_tab2_main_myun);
			holder.moneyText = (TextView)convertView.findViewById(R.id.tv_tab2_main_money);
			holder.totalText = (TextView)convertView.findViewById(R.id.tv_tab2_main_total);

			holder.firstButton = (TextView)convertView.findViewById(R.id.btn_tab2_main_1);
			holder.secondButton = (TextView)convertView.findViewById(R.id.btn_tab2_main_2);
			holder.thirdButton = (TextView)convertView.findViewById(R.id.btn_tab2_main_3);
			holder.buyAllImage = (ImageView)convertView.findViewById(R.id.iv_main_buy_all);
			
			holder.bookList = (ListView)convertView.findViewById(R.id.li_tab2_main_order2);
			holder.orderTimeText = (TextView)convertView.findViewById(R.id.order_time);
		}else{
			holder = (OrderPayViewHolder)convertView.getTag();
		}
		// Each getter result is dereferenced with toString, so a null field in the OrderPayItem
		// throws NullPointerException while the row binds.
		holder.orderIdText.setText(getOrderId(position).toString());
		holder.orderTimeText.setText(DateUtils.formatSecondsToDateTime(getCreateTime(position).toString()));
		
		//setting defult value
		holder.secondButton.setVisibility(View.INVISIBLE);
		holder.thirdButton.setVisibility(View.INVISIBLE);


		// Closed takes priority: a closed order with status "1" shows only 已关闭 and no extra
		// buttons. Status "1" shows pay and cancel, "2" chat, "3" logistics and confirm receipt,
		// "4" none; another status keeps the status text already in the view.
		if ("1".equals(getClosedFlag(position).toString())){ //关闭
			holder.detailText.setText("已关闭");
		}else if ("1".equals(getOrderStatus(position).toString())){
			actionType = 1;
			holder.detailText.setText("待付款");
			holder.secondButton.setVisibility(View.VISIBLE);
			holder.secondButton.setText("付款");
			detailType = "1";
			
			cancelAction = 1;
			holder.thirdButton.setVisibility(View.VISIBLE);
			holder.thirdButton.setText("取消");
		}else if ("2".equals(getOrderStatus(position).toString())){
			holder.secondButton.setVisibility(View.VISIBLE);
			holder.secondButton.setText("客服");
			actionType = 2;
			holder.detailText.setText("待发货");
		}else if ("3".equals(getOrderStatus(position).toString())){
			holder.secondButton.setVisibility(View.VISIBLE);
			holder.secondButton.setText("查看物流");
			actionType = 3;
			
			cancelAction = 2;
			holder.thirdButton.setVisibility(View.VISIBLE);
			holder.thirdButton.setText("确认收货");
			holder.detailText.setText("待收货");
		}else if ("4".equals(getOrderStatus(position).toString())){
			holder.detailText.setText("已完成");
		}
		
		
		holder.freightText.setText("(含运费"+getFreight(position).toString()+")");
		holder.moneyText.setText(getMoney(position).toString());
		holder.totalText.setText("共计"+getItemCount(position).toString()+"件商品");
		holder.firstButton.setText("详情");
		
		// Works out detailType at click time: "1" only for an open order awaiting payment, "999"
		// for a closed order or status 2 to 4. Any other status sends the value detailType last
		// held.
		holder.firstButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if ("1".equals(getClosedFlag(position).toString())){ //关闭
					detailType = "999"; 
				}else if ("1".equals(getOrderStatus(position).toString())){
					detailType = "1";
				}else if ("2".equals(getOrderStatus(position).toString())){
					detailType = "999";
				}else if ("3".equals(getOrderStatus(position).toString())){
					detailType = "999";
				}else if ("4".equals(getOrderStatus(position).toString())){
					detailType = "999";
				}
				Intent intent = new Intent(context,OrderDetailsActivity.class);
    			Bundle bundle = new Bundle();
    			bundle.putString("orderid", getOrderId(position).toString());
    	        bundle.putString("IS_IOU", OrderUtils.getIouStatus(orders,position));
    			bundle.putString("type1", detailType);
    			intent.putExtras(bundle);
    			context.startActivity(intent);
			}
		});
		// The image shows the selected state when the model's getAll() is "1", and the plain state
		// for any other value.
		if ("1".equals(buyPayModels.get(position).getAll())) {
			holder.buyAllImage.setImageResource(R.drawable.main_home_buy_all_over);
		} else {
			holder.buyAllImage.setImageResource(R.drawable.main_home_buy_all);
		}
		
		holder.buyAllImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips between "1" and "0". For example, "1" sets both the model and iouFlag to
				// "0" and shows the plain image; any other value changes nothing but still sends
				// the broadcast.
				if ("1".equals(buyPayModels.get(position).getAll())) {
					holder.buyAllImage.setImageResource(R.drawable.main_home_buy_all);
					Log.e("111", getIou(position).toString()+"");
					setIou(position, "0");
					buyPayModels.get(position).setAll("0");
					
					Log.e("111", getIou(position).toString()+"");
				}else if ("0".equals(buyPayModels.get(position).getAll())){
					holder.buyAllImage.setImageResource(R.drawable.main_home_buy_all_over);
					Log.e("2222", getIou(position).toString()+"");
					setIou(position, "1");
					buyPayModels.get(position).setAll("1");
					
					Log.e("2222", getIou(position).toString()+"");
				}
				
				Intent intent = new Intent("com.galtavex.dealer.buypay");
				context.sendBroadcast(intent);
			}
		});
		
		
		
		// Stores this row's id, money and time before performAction reads them. Only status "1"
		// stores the position used for the IOU lookup, and a status outside 1 to 3 leaves
		// actionType as last set.
		holder.secondButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedOrderId = getOrderId(position).toString();
				selectedMoney = getMoney(position).toString();
				selectedCreateTime = getCreateTime(position).toString();
				if ("1".equals(getOrderStatus(position).toString())) {
					selectedPosition = position;
					actionType = 1;
				} else if ("2".equals(getOrderStatus(position).toString())) {
					actionType = 2;
					holder.detailText.setText("待发货");
				} else if ("3".equals(getOrderStatus(position).toString())) {
					actionType = 3;
				}
				performAction(actionType);
			}
		});
		
		holder.thirdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the action depends on this row's status, not on the last bound row
				if ("1".equals(getOrderStatus(position).toString())) {
					cancelAction = 1;
				} else if ("3".equals(getOrderStatus(position).toString())) {
					cancelAction = 2;
				}
				// Cancel asks for confirmation before posting; confirm receipt is queued at once
				// with no dialog.
				if (cancelAction == 1) { //取消
					showConfirmDialog("确定取消订单", "取消", "确定", new View.OnClickListener() {
						@Override
			            public void onClick(View v) {
							// The id is stored inside the confirm listener, just before queueing,
							// so the task sends this row's id even if another row was clicked
							// after the dialog opened.
							selectedOrderId = getOrderId(position).toString();
							TaskExecutor.getInstance().execute(cancelOrderTask);
							confirmDialog.dismiss();
						}
					});
				}else if (cancelAction == 2) { //确认收货
					selectedOrderId = getOrderId(position).toString();
					TaskExecutor.getInstance().execute(confirmReceiptTask);
				}
			}
		});

		//==================对每个条目的listview的处理===================
		bookAdapter = new OrderDetailAdapter(context, createBookList(position));
		
		// Each bind builds a new nested adapter from a fresh copy of the row's books.
		holder.bookList.setAdapter(bookAdapter);

		Log.e("123pp", "============-------------------------------------------------------------="+position);
		
		return convertView;
	}
	// 页面控件
	static class OrderPayViewHolder{
		//上行
		TextView orderIdText, detailText;
		//下行
		TextView freightText, moneyText, totalText;
		//按钮
		TextView firstButton, secondButton, thirdButton;
		ImageView buyAllImage;
		TextView orderTimeText;
		
		ListView bookList;
		
	}

	/**
	 * Row record. The adapter reads orderId, itemCount, freight, money, orderStatus, closedFlag,
	 * iouFlag, createTime and books, and getView calls toString on the strings it shows.
	 */
	public  static class OrderPayItem{
		public String orderId;
		public String itemCount;
		public String freight;
		public String money;
		public String orderStatus;
		public String closedFlag;
		public String iouFlag;
		public String createTime;
		
		/**
		 * Each map should hold the keys that createBookList copies; any it lacks reach the nested
		 * adapter as nulls.
		 */
		public List<Map<String, Object>> books = new ArrayList<Map<String, Object>>();
		
		public String uid;
		public String displayTime;
		public String payType;
		public String addressId;
		public String note;
		
	}
}
