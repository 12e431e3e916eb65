/*
 * Shows a user's orders as list rows, each with id, time, status, money, shipping fee, item count,
 * a nested list of its line items and up to three buttons chosen by the order's state. A button
 * click copies its row's data into shared fields (selectedOrderId, selectedMoney,
 * selectedCreateTime, iouPosition, primaryAction, secondaryAction). It then either starts an
 * activity for payment, logistics, details or the chat app, or runs cancelTask or receiptTask
 * through TaskExecutor. Those tasks post to the server, turn the reply code into a Message and
 * send it to messageHandler, which shows toasts and sends broadcasts. The shared fields are read
 * when the action runs, so each click sets them before starting it.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavex.dealer.R;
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

public class OrderListAdapter extends BaseAdapter {
	/**
	 * The adapter reads this list directly and never replaces it; getOrders() returns this same
	 * list, so changes made through it show once notifyDataSetChanged is called.
	 */
	private List<OrderInfo2> orders = new ArrayList<OrderInfo2>();
	private Context context;
	private OrderDetailAdapter itemAdapter;
	/**
	 * Order id used by the pay and logistics screens and by the cancel and receipt requests; the
	 * button click handlers set it just before the action runs.
	 */
	private String selectedOrderId = "";
	private String selectedMoney;
	private String selectedCreateTime;
	private String detailType;
	private String extraText = "";
	/**
	 * Appended to "com.galtavex.order00" to form the broadcast sent after a successful request, so
	 * adapters built with different names send different broadcast actions.
	 */
	private String broadcastSuffix = "";

	public OrderListAdapter(Context context, String broadCastName) {
		this.context = context;
		this.broadcastSuffix = broadCastName;
	}

    /**
     * Shared by all rows: getView writes the value for the row it binds, so the button2 click sets
     * it again from its own row's status before acting.
     */
    private int primaryAction = -1;
    /**
     * Takes CANCEL or RECEIPT. These share the numbers 1 and 2 with PAY and SERVICE, and each set
     * is only compared against its own field.
     */
    private int secondaryAction = -1;
    /**
     * Row of the order being paid, set by the button2 click on a pending-payment row and passed
     * with orders to OrderUtils.getIouPayType for the pay screen's IS_IOU extra.
     */
    private int iouPosition;

    /**
     * Runs the action chosen by a button2 click, reading the selected fields that click filled; a
     * value not listed does nothing.
     */
    private void handleOrderAction ( int action){
        switch (action) {
            case PAY:
                // The pay screen gets the selected row's order id, amount, creation time and
                // IS_IOU value as string extras.
                Intent in = new Intent(context, PayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("orderid", selectedOrderId);
                bundle.putString("money", selectedMoney);
                bundle.putString("create_time", selectedCreateTime);
                bundle.putString("IS_IOU", OrderUtils.getIouPayType(orders, iouPosition));
                in.putExtras(bundle);
                context.startActivity(in);

                Log.e("button", "============--------付款");
                break;
            case SERVICE:
                // Opens the chat URL scheme with ImageConstants.serviceQq as the contact. When no app
                // handles the URL a toast says so.
                String url = "mqqwpa://im/chat?chat_type=wpa&uin="
                        + ImageConstants.serviceQq;
                Intent chatIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                try {
                    context.startActivity(chatIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "未安装QQ，无法联系客服", Toast.LENGTH_SHORT).show();
                }

                Log.e("button", "============--------客服");
                break;
            case LOGISTICS:

                // The logistics screen needs only the order id.
                Intent logisticsIntent = new Intent(context,
                        MeorderwuliuActivity.class);
                Bundle logisticsBundle = new Bundle();
                logisticsBundle.putString("orderid", selectedOrderId);
                logisticsIntent.putExtras(logisticsBundle);
                context.startActivity(logisticsIntent);

                Log.e("button", "============--------物流");
                break;
        }
    }

    /**
     * Copies each line item of the order at position into a new map with eight keys; a key missing
     * in the source gives a null value. OrderDetailAdapter then reads only title, price and num.
     */
    private ArrayList<HashMap<String, Object>> buildItemList ( int position){
        int count = orders.get(position).items.size();
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < count; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("num", orders.get(position).items.get(i).get("num"));
            map.put("bookid", orders.get(position).items.get(i).get("bookid"));
            map.put("title", orders.get(position).items.get(i).get("title"));
            map.put("price", orders.get(position).items.get(i).get("price"));
            map.put("unitprice",
                    orders.get(position).items.get(i).get("unitprice"));
            map.put("discount",
                    orders.get(position).items.get(i).get("discount"));
            map.put("type", orders.get(position).items.get(i).get("type"));
            map.put("is_iou", orders.get(position).items.get(i).get("is_iou"));
            list.add(map);
        }
        return list;
    }

    /**
     * These getters index orders directly, so position must be within the list. getView calls
     * toString() on what they return, so a null field there throws a NullPointerException.
     */
    public String getOrderId (int position){
        return orders.get(position).orderId;
    }

    public List<OrderInfo2> getOrders () {
        return orders;
    }

    public String getItemCount (int position){
        return orders.get(position).itemCount;
    }

    public String getShippingFee (int position){
        return orders.get(position).shippingFee;
    }

    public String getPayMoney (int position){
        return orders.get(position).payMoney;
    }

    public String getOrderStatus (int position){
        return orders.get(position).orderStatus;
    }

    public String getClosedFlag (int position){
        return orders.get(position).closedFlag;
    }

    public String getCreateTime (int position){
        return orders.get(position).createTime;
    }

    /**
     * Holds the most recent dialog; the cancel button and the order-cancel confirm listener both
     * dismiss whatever this field holds when clicked.
     */
    protected Dialog dialog = null;

    /**
     * Builds a dialog from dialog_common_my2 with a title and two labelled buttons. The cancel
     * button only dismisses it, and the caller's confirm listener must dismiss it itself if it
     * should close.
     */
    protected void showConfirmDialog (String title, String cancelText,
            String confirmText,
            View.OnClickListener confirmClickListener){
        dialog = new Dialog(context, R.style.CommonMyDialog);
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_common_my2, null);
        TextView contentTitle = (TextView) contentView.findViewById(R.id.top_title);
        contentTitle.setText(title);
        Button cancelButton = (Button) contentView.findViewById(R.id.fou_button);
        cancelButton.setText(cancelText);
        Button confirmButton = (Button) contentView.findViewById(R.id.go_login);
        confirmButton.setText(confirmText);
        dialog.setContentView(contentView);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(confirmClickListener);
        dialog.show();
    }

    /**
     * Posts uid, key and selectedOrderId to ApiUrls.delOrder; selectedOrderId is read when the
     * task runs, so the caller sets it before executing.
     */
    private Runnable cancelTask = new Runnable() {

        @Override
        public void run() {

            String req_url = ApiUrls.delOrder;
            Bundle bundle = new Bundle();
            bundle.putString("uid", PrefsHelper.getId(context));
            bundle.putString("key", PrefsHelper.getKey(context));
            bundle.putString("orderid", selectedOrderId);
            JSONObject json;
            try {
                // Any failure here, in the request or in parsing the reply as JSON, lands in the
                // catch below and shows the timeout text as message 2.
                String result = HttpUtil.post(req_url, bundle);
                json = new JSONObject(result);
                Log.e("www", result);
                handleCancelResponse(json);

            } catch (Exception e) {
                Message message = new Message();
                message.what = 2;
                message.obj = "网络连接超时";
                messageHandler.sendMessage(message);
            }
        }
    };

    /**
     * Passes the server's msg to messageHandler with what equal to code for 0, 1, 2, 3 and 99. Any
     * other code, or a reply without code, sends nothing, and a missing msg only prints a stack
     * trace. E.g. {"code":0,"msg":"ok"} shows "ok" and sends the order broadcast.
     */
    public void handleCancelResponse (JSONObject json){
        try {
            if (json.has("code")) {
                int code = json.getInt("code");
                Message message = Message.obtain();
                switch (code) {
                    case 0:
                        message.what = 0;
                        message.obj = json.getString("msg");
                        messageHandler.sendMessage(message);
                        break;
                    case 1:
                        message.what = 1;
                        message.obj = json.getString("msg");
                        messageHandler.sendMessage(message);
                        break;
                    case 2:
                        message.what = 2;
                        message.obj = json.getString("msg");
                        messageHandler.sendMessage(message);
                        break;
                    case 3:
                        message.what = 3;
                        message.obj = json.getString("msg");
                        messageHandler.sendMessage(message);
                        break;
                    case 99:
                        message.what = 99;
                        message.obj = json.getString("msg");
                        messageHandler.sendMessage(message);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request shape as cancelTask but to ApiUrls.confirmOrder, again reading selectedOrderId
     * at run time.
     */
    private Runnable receiptTask = new Runnable() {

        @Override
        public void run() {

            String req_url = ApiUrls.confirmOrder;
            Bundle bundle = new Bundle();
            bundle.putString("uid", PrefsHelper.getId(context));
            bundle.putString("key", PrefsHelper.getKey(context));
            bundle.putString("orderid", selectedOrderId);
            JSONObject json;
            try {
                String result = HttpUtil.post(req_url, bundle);
                json = new JSONObject(result);
                Log.e("www", result);
                handleReceiptResponse(json);

            } catch (Exception e) {
                Message message = new Message();
                message.what = 2;
                message.obj = "网络连接超时";
                messageHandler.sendMessage(message);
            }
        }
    };

    /**
     * Like handleCancelResponse, but codes 1, 2 and 3 become what 6, 7 and 8, while 0 and 99 keep
     * their value. E.g. {"code":2,"msg":"x"} becomes message 7, which only shows "x".
     */
    public void handleReceiptResponse (JSONObject json){
        try {
            if (json.has("code")) {
                int code = json.getInt("code");
                Message message = Message.obtain();
                switch (code) {
                    case 0:
                        message.what = 0;
                        message.obj = json.getString("msg");
                        messageHandler.sendMessage(message);
                        break;
                    case 1:
                        message.what = 6;
                        message.obj = json.getString("msg");
                        messageHandler.sendMessage(message);
                        break;
                    case 2:
                        message.what = 7;
                        message.obj = json.getString("msg");
                        messageHandler.sendMessage(message);
                        break;
                    case 3:
                        message.what = 8;
                        message.obj = json.getString("msg");
                        messageHandler.sendMessage(message);
                        break;
                    case 99:
                        message.what = 99;
                        message.obj = json.getString("msg");
                        messageHandler.sendMessage(message);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that builds the
     * adapter, so the tasks' messages are handled there, where the toasts and broadcasts run.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage (Message msg){
            Intent i;
            switch (msg.what) {
                case 0:
                    // Success shows the server text, then broadcasts the order action with
                    // broadcastSuffix; e.g. a suffix "1" gives "com.galtavex.order001".
                    String text = (String) msg.obj;
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent("com.galtavex.order00"
                            + broadcastSuffix);
                    context.sendBroadcast(intent);
                    break;
                case 1:
                    Toast.makeText(context, (String) msg.obj,
                            Toast.LENGTH_LONG).show();

                    break;
                case 2:
                    Toast.makeText(context, (String) msg.obj,
                            Toast.LENGTH_LONG).show();
                    break;
                // Codes 3, 6, 7 and 8 only show the server text, like 1 and 2.
                case 3:
                case 6:
                case 7:
                case 8:
                    Toast.makeText(context, (String) msg.obj,
                            Toast.LENGTH_LONG).show();
                    break;

                // Code 99 shows no text and only broadcasts the login action.
                case 99:
                    i = new Intent("com.galtavex.dealer.login");
                    context.sendBroadcast(i);
                    break;
            }
        }
    };

    /**
     * Child views of one order row, cached in its tag; button1 to button3 are the details, primary
     * action and secondary action buttons.
     */
    static class OrderViewHolder {
        public TextView orderIdView;
        public TextView shippingView;
        public TextView moneyView;
        public TextView totalView;
        public TextView button1;
        public TextView button2;
        public TextView button3;
        public TextView timeView;
        public ListView itemList;
        public TextView statusText;
    }

    /**
     * One order as strings from the server plus its line items as maps; closedFlag "1" and
     * orderStatus "1" to "4" decide the row's text and buttons.
     */
    public static class OrderInfo2 {
        public String orderId;
        public String uid;
        public String note;
        public String addressId;
        public String shippingFee;
        public String displayTime;
        public String itemCount;
        public String payMoney;
        public String orderStatus;
        public String payType;
        public String closedFlag;
        public String createTime;
        public List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    }

    @Override
    public int getCount () {
        // Same as orders.size(); orders starts as an empty list and is never set to null here.
        return orders.size() > 0 ? orders.size() : 0;
    }

    @Override
    public Object getItem ( int i){
        return orders.get(i);
    }

    @Override
    public long getItemId ( int i){
        return i;
    }

    @Override
    public View getView ( final int position, View convertView, ViewGroup parent){
        OrderViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.tab2_main_one_item, null);
            holder = new OrderViewHolder();
            convertView.setTag(holder);
            holder.orderIdView = (TextView) convertView
                    .findViewById(R.id.tv_tab2_main_orderid);
            holder.statusText = (TextView) convertView
                    .findViewById(R.id.tv_tab2_main_orderdet);
            holder.shippingView = (TextView) convertView.findViewById(R.id.tv_tab2_main_myun);
            holder.moneyView = (TextView) convertView.findViewById(R.id.tv_tab2_main_money);
            holder.totalView = (TextView) convertView.findViewById(R.id.tv_tab2_main_total);
            holder.button1 = (TextView) convertView.findViewById(R.id.btn_tab2_main_1);
            holder.button2 = (TextView) convertView.findViewById(R.id.btn_tab2_main_2);
            holder.button3 = (TextView) convertView.findViewById(R.id.btn_tab2_main_3);
            holder.timeView = (TextView) convertView.findViewById(R.id.order_time);
            holder.itemList = (ListView) convertView
                    .findViewById(R.id.li_tab2_main_order2);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        // create order info block
        holder.orderIdView.setText(getOrderId(position).toString());
        // createTime is formatted for display by DateUtils.formatSecondsToDateTime.
        holder.timeView.setText(DateUtils.formatSecondsToDateTime(getCreateTime(position).toString()));

        // add order operate button
        holder.button2.setVisibility(View.INVISIBLE);
        holder.button3.setVisibility(View.INVISIBLE);

        // closedFlag "1" wins over any status. Status "1" shows pay and cancel, "2" shows customer
        // service, "3" shows logistics and confirm receipt, and "4" or a closed order shows no
        // action button.
        if ("1".equals(getClosedFlag(position).toString())) {
            holder.statusText.setText("已关闭");
        } else if ("1".equals(getOrderStatus(position).toString())) {
            primaryAction = PAY;
            holder.statusText.setText("待付款");
            holder.button2.setVisibility(View.VISIBLE);
            holder.button2.setText("付款");

            // The button1 click sets detailType again, and that value is what the details screen
            // receives.
            detailType = "1";

            secondaryAction = CANCEL;
            holder.button3.setVisibility(View.VISIBLE);
            holder.button3.setText("取消");

        } else if ("2".equals(getOrderStatus(position).toString())) {

            holder.button2.setVisibility(View.VISIBLE);
            holder.button2.setText("客服");
            primaryAction = SERVICE;
            holder.statusText.setText("待发货");
        } else if ("3".equals(getOrderStatus(position).toString())) {

            holder.button2.setVisibility(View.VISIBLE);
            holder.button2.setText("查看物流");
            primaryAction = LOGISTICS;

            secondaryAction = RECEIPT;
            holder.button3.setVisibility(View.VISIBLE);
            holder.button3.setText("确认收货");

            holder.statusText.setText("待收货");
        } else if ("4".equals(getOrderStatus(position).toString())) {
            holder.statusText.setText("已完成");
        }
        holder.shippingView.setText("(含运费"
                + getShippingFee(position).toString() + ")");
        holder.moneyView.setText(getPayMoney(position).toString());
        holder.totalView.setText("共计"+getItemCount(position).toString()
                + "件商品");

        holder.button1.setText("详情");

        // Derives detailType from this row: "1" for an open pending-payment order, "999" for
        // closed orders and statuses 2 to 4; any other status leaves the last value.
        holder.button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                if ("1".equals(getClosedFlag(position).toString())) {
                    detailType = "999";
                } else if ("1".equals(getOrderStatus(position).toString())) {
                    detailType = "1";
                } else if ("2".equals(getOrderStatus(position).toString())) {
                    detailType = "999";
                } else if ("3".equals(getOrderStatus(position).toString())) {
                    detailType = "999";
                } else if ("4".equals(getOrderStatus(position).toString())) {
                    detailType = "999";
                }

                Intent in = new Intent(context, OrderDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("orderid", getOrderId(position).toString());
                bundle.putString("IS_IOU", OrderUtils.getIouPayType(orders, position));
                bundle.putString("type1", detailType);

                in.putExtras(bundle);
                context.startActivity(in);
            }
        });

        final OrderViewHolder finalHolder = holder;
        // Copies this row's id, amount and time into the selected fields and picks the action from
        // the row's status, since primaryAction may hold the value of another row bound later.
        holder.button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                selectedOrderId = getOrderId(position).toString();
                selectedMoney = getPayMoney(position)
                        .toString();
                selectedCreateTime = getCreateTime(position)
                        .toString();
                if ("1".equals(getOrderStatus(position).toString())) {

                    iouPosition = position;
                    primaryAction = PAY;
                } else if ("2".equals(getOrderStatus(position).toString())) {
                    primaryAction = SERVICE;
                    finalHolder.statusText.setText("待发货");
                } else if ("3".equals(getOrderStatus(position).toString())) {
                    primaryAction = LOGISTICS;
                }
                handleOrderAction(primaryAction);
            }
        });


        // button3 click
        holder.button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                // the action belongs to this row, not to the row bound last
                if ("1".equals(getOrderStatus(position).toString())) {
                    secondaryAction = CANCEL;
                } else if ("3".equals(getOrderStatus(position).toString())) {
                    secondaryAction = RECEIPT;
                }
                // CANCEL asks for confirmation first and sets selectedOrderId only on confirm,
                // right before running cancelTask; RECEIPT runs receiptTask at once.
                if (secondaryAction == CANCEL) {

                    showConfirmDialog("确定取消订单", "取消", "确定",
                            new View.OnClickListener() {
                                @Override
                                public void onClick (View v){
                                    selectedOrderId = getOrderId(position).toString();
                                    TaskExecutor.getInstance().execute(cancelTask);
                                    dialog.dismiss();
                                }
                            });
                } else if (secondaryAction == RECEIPT) {
                    selectedOrderId = getOrderId(position).toString();
                    TaskExecutor.getInstance().execute(receiptTask);
                }
            }
        });

        // Each bind gives the nested list a fresh adapter over a copy of this order's items;
        // itemAdapter keeps only the last one made.
        itemAdapter = new OrderDetailAdapter(context,
                buildItemList(position));
        holder.itemList.setAdapter(itemAdapter);
        Log.e("123pp",
                "============-------------------------------------------------------------="
                        + position);


        return convertView;
    }

    /**
     * PAY, SERVICE and LOGISTICS are values of primaryAction; CANCEL and RECEIPT are values of
     * secondaryAction.
     */
    private static final int PAY = 1;
    private static final int SERVICE = 2;
    private static final int LOGISTICS = 3;
    private static final int CANCEL = 1;
    private static final int RECEIPT = 2;

}
