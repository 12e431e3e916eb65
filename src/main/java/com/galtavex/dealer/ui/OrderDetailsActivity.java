/*
 * Shows one order's details and lets the user act on it according to its state. Each onResume
 * empties the item list, queues loadDetailTask on TaskExecutor and starts a fresh CountdownThread,
 * and onPause stops that thread. The task fetches ApiUrls.orderInfo, and handleDetailResponse
 * turns the reply code into a Message. messageHandler then fills the address, money and item
 * views, picks the status labels and sets the payment countdown from create_time. Depending on
 * status and type, the action button opens PayActivity (after saving any typed note through
 * saveNoteTask), a chat link, or MeorderwuliuActivity.
 */
package com.galtavex.dealer.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.OrderItemAdapter;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.base.MApplication;
import com.galtavex.dealer.model.OrderModel;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.DateUtils;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.ImageConstants;
import com.galtavex.dealer.utils.TaskExecutor;
import com.galtavex.dealer.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity implements
        android.view.View.OnClickListener {
    private TextView topTitleView, orderIdView, phoneView,
            freightView, totalView, totalMoneyView, actionButton,noteView;
    private ListView orderListView;
    private TextView statusView, nameView, addressView;
    private LinearLayout backLayout;
    private ImageView goArrow, statusIcon;

    private List<OrderModel> orderModels;
    private OrderItemAdapter orderAdapter;
    /**
     * orderTypeExtra holds the type1 extra; "1" shows the editable note field and lets the address
     * area open MeAddressActivity.
     */
    private String orderId,orderTypeExtra;
    /**
     * orderStatus and orderType come from the last loaded reply and decide what the action button
     * does. Both are null until a reply arrives, so a tap before then matches no branch.
     */
    private String orderStatus;
    private String orderType;
    private  RelativeLayout bottomLayout;
    private String consignee;
    private String consigneePhone;
    private String consigneeAddress;
    private String money;
    private String createTime;
    private TextView countdownView;
    private CountdownThread countdownThread;
    /**
     * Seconds left to pay. It starts at 1800, is reset from create_time by each loaded reply, and
     * drops by one on every what 8 tick.
     */
    private long countdownSeconds = 1800;
    private long elapsedSeconds = 0;
    /**
     * volatile because the main thread writes it and CountdownThread reads it in its loop
     * condition.
     */
    private volatile boolean countdownRunning = true;
    private EditText noteEdit;
    /**
     * Defaults to "1". initViews replaces it with the IS_IOU extra whenever an orderid extra is
     * present, and onClick passes it on to PayActivity.
     */
    private String isIou="1";

    /**
     * Posts the note text under k "note" to ApiUrls.editOrder on an executor thread, and the text
     * is read when the task runs. The reply goes through handleNoteResponse; any exception becomes
     * what 2 with the timeout text, which is shown as a toast.
     */
    private Runnable saveNoteTask=new Runnable() {
        @Override
        public void run() {
            Bundle dataBundle=new Bundle();
            dataBundle.putString("uid",PrefsHelper.getId(OrderDetailsActivity.this));
            dataBundle.putString("key", PrefsHelper.getKey(OrderDetailsActivity.this));
            dataBundle.putString("orderid",orderId);
            dataBundle.putString("k","note");
            dataBundle.putString("val",noteEdit.getText().toString());
            try {
                String result= HttpUtil.post(ApiUrls.editOrder,dataBundle);
                JSONObject jsonObject=new JSONObject(result);
                Log.e("12", result);
                handleNoteResponse(jsonObject);
            }catch (Exception e){
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                messageHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Fetches the order with uid, key and orderid, once for each onResume; any exception is
     * reported as what 2 and shown as a toast.
     */
    private Runnable loadDetailTask=new Runnable() {
        @Override
        public void run() {
            Bundle dataBundle=new Bundle();
            dataBundle.putString("uid",PrefsHelper.getId(OrderDetailsActivity.this));
            dataBundle.putString("key", PrefsHelper.getKey(OrderDetailsActivity.this));
            dataBundle.putString("orderid", orderId);
            try {
                String result= HttpUtil.get(ApiUrls.orderInfo,dataBundle);
                JSONObject jsonObject=new JSONObject(result);
                Log.e("12", result);
                handleDetailResponse(jsonObject);
            }catch (Exception e){
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                messageHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Created while the activity is constructed, so it runs on the main thread's looper; both
     * background tasks and CountdownThread reach the views only through it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String data = (String) msg.obj;
                    Log.e("", data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // addressinfo is read as a string and parsed again, which works whether
                        // the server sends a nested object or its JSON text.
                        JSONObject addressObject = new JSONObject(jsonObject.getString("addressinfo"));
                        orderIdView.setText("订单号："+jsonObject.getString("orderid"));
                        noteView.setText(jsonObject.getString("note"));
                        nameView.setText("收货人：" + addressObject.getString("consignee"));
                        phoneView.setText(addressObject.getString("phone"));
                        // The shown address joins pcaaddress and address, while consigneeAddress
                        // keeps only address.
                        addressView.setText(addressObject.getString("pcaaddress") + addressObject.getString("address"));
                        consignee=addressObject.getString("consignee");
                        consigneePhone=addressObject.getString("phone");
                        consigneeAddress=addressObject.getString("address");
                        createTime = jsonObject.getString("create_time");
                        // create_time is read as seconds since the epoch. Example: an order
                        // created 1000 seconds ago gives elapsedSeconds 1000 and countdownSeconds
                        // 800, and the next tick displays 799 as 13 minutes and 19 seconds.
                        long startTime = Long.parseLong(createTime);
                        Long endTime = System.currentTimeMillis() / 1000;
                        elapsedSeconds = endTime - startTime;
                        countdownSeconds = 1800 - (endTime - startTime);
                        freightView.setText(jsonObject.getString("freight") + "元");
                        totalView.setText("共" + jsonObject.getString("shopnum") + "件商品");
                        totalMoneyView.setText("¥" + jsonObject.getString("money"));
                        Log.e("status", jsonObject.getString("status"));
                        orderStatus = jsonObject.getString("status");
                        orderType = jsonObject.getString("type");
                        money = jsonObject.getString("money");
                        // Only status "0" reaches the type branches, where types "1" to "4" set
                        // the label, icon and button text. Any other status shows the closed
                        // texts. onClick repeats the same status and type tests, so the button
                        // text matches what a tap does.
                        if ("0".equals(jsonObject.getString("status"))) {
                            if ("1".equals(jsonObject.getString("type"))) {
                                statusView.setText("待付款");
                                // Only this branch makes countdownView visible; CountdownThread
                                // ticks for every order regardless.
                                countdownView.setVisibility(View.VISIBLE);
                                statusIcon.setBackgroundResource(R.drawable.icon_main_me_dp);
                                actionButton.setText("去支付");
                            }
                            else if("2".equals(jsonObject.getString("type"))){
                                goArrow.setVisibility(View.INVISIBLE);
                                statusView.setText("待发货");
                                actionButton.setText("联系客服");
                                statusIcon.setBackgroundResource(R.drawable.icon_main_me_df);
                            }
                            else if("3".equals(jsonObject.getString("type"))){
                                statusView.setText("待收货");
                                actionButton.setText("查看物流");
                                statusIcon.setBackgroundResource(R.drawable.icon_main_me_ds);
                                goArrow.setVisibility(View.INVISIBLE);
                            }
                            else if("4".equals(jsonObject.getString("type"))){
                                statusView.setText("已完成");
                                actionButton.setText("订单已完成");
                                statusIcon.setBackgroundResource(R.drawable.icon_main_me_yw);
                                goArrow.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            statusView.setText("已关闭");
                            actionButton.setText("订单已关闭");
                            goArrow.setVisibility(View.INVISIBLE);
                        }

                        String info = jsonObject.getString("orderinfo");
                        // orderinfo is parsed as an array of items with num, bookid, title and
                        // price. Each item becomes an OrderModel appended to the list that
                        // onResume cleared, and one notifyDataSetChanged follows the loop.
                        JSONArray jsonArray = new JSONArray(info);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            OrderModel model = new OrderModel(object.getString("num"),
                                    object.getString("bookid"), object.getString("title"),
                                    object.getString("price"));
                            orderModels.add(model);
                        }
                        orderAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("4444444", "数据解析出错");
                    }
                    break;
                // A failed request (the timeout text) or code 2 or 3 shows its message like code 1.
                case 1:
                case 2:
                case 3:
                    Toast.makeText(OrderDetailsActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // what 5 marks a successful note save, and the toast shows the reply's data text.
                case 5:
                    Toast.makeText(OrderDetailsActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // A tick posted by CountdownThread. When the count reaches 0, countdownRunning is
                // cleared, so the thread's loop ends at its next check.
                case 8:
                    countdownSeconds--;
                    if (countdownSeconds == 0) {
                        countdownRunning = false;
                    }
                    // Minutes and seconds come from integer division and remainder, without zero
                    // padding: 65 seconds shows as 1 and 5.
                    String m = "" + countdownSeconds / 60;
                    String s = "" + countdownSeconds % 60;
                    countdownView.setText(m + "分" + s + "秒内完成订单");
                    break;
                case 99:
                    // Code 99 leads only to a broadcast of the com.galtavex.dealer.login action.
                    Intent intent = new Intent("com.galtavex.dealer.login");
                    sendBroadcast(intent);
                    break;
            }
        }
    };

    /**
     * Uses the same mapping as handleDetailResponse, except that code 0 becomes what 5. This way a
     * saved note shows its data as a toast instead of being parsed as order details by case 0.
     * Code 99 and unknown codes post nothing.
     */
    public void handleNoteResponse(JSONObject jsonObject) {
        try {
            if (jsonObject.has("code")) {
                int code = jsonObject.getInt("code");
                Message message = Message.obtain();

                switch (code) {
                    case 0:
                        message.what = 5;
                        message.obj = jsonObject.getString("data");
                        messageHandler.sendMessage(message);
                        break;
                    case 1:
                        message.what = 1;
                        message.obj = jsonObject.getString("msg");
                        messageHandler.sendMessage(message);
                        break;
                    case 2:
                        message.what = 2;
                        message.obj = jsonObject.getString("msg");
                        messageHandler.sendMessage(message);
                        break;
                    case 3:
                        message.what = 3;
                        message.obj = jsonObject.getString("msg");
                        messageHandler.sendMessage(message);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the detail reply code onto a Message with the same what. Code 0 carries data, as JSON
     * text; codes 1, 2, 3 and 99 carry msg. A reply with no code key, or with another code, posts
     * nothing. A missing data or msg key is caught here and only printed.
     */
    public void handleDetailResponse(JSONObject jsonObject) {
        try {
            if (jsonObject.has("code")) {
                int code = jsonObject.getInt("code");
                Message message = Message.obtain();

                switch (code) {
                    case 0:
                        message.what = 0;
                        message.obj = jsonObject.getString("data");
                        messageHandler.sendMessage(message);
                        break;
                    case 1:
                        message.what = 1;
                        message.obj = jsonObject.getString("msg");
                        messageHandler.sendMessage(message);
                        break;
                    case 2:
                        message.what = 2;
                        message.obj = jsonObject.getString("msg");
                        messageHandler.sendMessage(message);
                        break;
                    case 3:
                        message.what = 3;
                        message.obj = jsonObject.getString("msg");
                        messageHandler.sendMessage(message);
                        break;
                    case 99:
                        message.what = 99;
                        message.obj = jsonObject.getString("msg");
                        messageHandler.sendMessage(message);
                        break;

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void initViews() {
        MApplication.getInstance().addLoginActivity(this);
        MApplication.getInstance().addMainActivity(this);
        MApplication.getInstance().addOtherActivity(this);
        Bundle bundle = getIntent().getExtras();
        // The type1 and IS_IOU extras are read only when orderid is present. A missing extra
        // becomes null, and a null IS_IOU replaces the default "1".
        if (bundle != null && bundle.containsKey("orderid")) {
            orderId = bundle.getString("orderid");
            orderTypeExtra=bundle.getString("type1");
            isIou=bundle.getString("IS_IOU");
            Log.e("orderid", orderId);
        }
        topTitleView = (TextView) findViewById(R.id.tv_main_top_title);
        orderIdView = (TextView) findViewById(R.id.tv_me_order_id);
        statusView = (TextView) findViewById(R.id.tv_me_order_stu);
        countdownView = (TextView) findViewById(R.id.tv_me_order_time);
        nameView = (TextView) findViewById(R.id.tv_me_order_name);
        phoneView = (TextView) findViewById(R.id.tv_me_order_phone);
        addressView = (TextView) findViewById(R.id.tv_me_order_address);
        freightView = (TextView) findViewById(R.id.tv_me_order_yun);
        totalView = (TextView) findViewById(R.id.tv_tab2_main_total);
        totalMoneyView = (TextView) findViewById(R.id.tv_tab2_main_money);
        goArrow= (ImageView) findViewById(R.id.icon_me_order_go);
        statusIcon= (ImageView) findViewById(R.id.icon_me_order_yang);
        actionButton = (TextView) findViewById(R.id.tv_me_order_btn);
        orderListView = (ListView) findViewById(R.id.li_me_order_list);
        noteEdit=(EditText)findViewById(R.id.et_me_order_msg);
        bottomLayout=(RelativeLayout)findViewById(R.id.kjh);
        noteView=(TextView)findViewById(R.id.tv_me_order_msg);

        setupTopBar(true, "订单详情");
        backLayout = (LinearLayout) findViewById(R.id.ly_main_back);
        // For orderTypeExtra "1", the note becomes editable and its read-only text is hidden.
        if("1".equals(orderTypeExtra)){
            noteEdit.setVisibility(View.VISIBLE);
            noteView.setVisibility(View.GONE);
        }
        // The adapter keeps this same list object, so onResume and messageHandler clear and refill
        // it in place and never replace it.
        orderModels = new ArrayList<OrderModel>();
        orderAdapter = new OrderItemAdapter(this, orderModels);
        orderListView.setAdapter(orderAdapter);
    }

    @Override
    public void initData() {
    }

    @Override
    public void bindListeners() {
        actionButton.setOnClickListener(this);
        // The bottom layout (id kjh) reacts to clicks only when orderTypeExtra is "1".
        bottomLayout.setOnClickListener(this);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_details;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_main_back:
                OrderDetailsActivity.this.finish();
                break;
            case R.id.kjh:
                if ("1".equals(orderTypeExtra)) {
                    Intent intent = new Intent(this, MeAddressActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "1");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.tv_me_order_btn:
                // A tap that ViewUtils.isFastClick reports as too quick does nothing.
                if (ViewUtils.isFastClick()) {
                    break;
                }
                if ("0".equals(orderStatus)) {
                    if ("1".equals(orderType)) {
                        // The note is saved only when DateUtils.isNotEmpty accepts its text, and
                        // PayActivity opens at once without waiting for that save to finish.
                        if(DateUtils.isNotEmpty(noteEdit.getText().toString())){
                            TaskExecutor.getInstance().execute(saveNoteTask);
                        }
                        // PayActivity receives the orderid, money, create_time and IS_IOU values
                        // that this screen loaded or received.
                        Intent intent = new Intent(this, PayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("orderid", orderId);
                        bundle.putString("money", money);
                        bundle.putString("create_time", createTime);
                        bundle.putString("IS_IOU",isIou);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if("2".equals(orderType)){
                        // Opens a chat through the mqqwpa scheme, with ImageConstants.serviceQq as the
                        // contact id.
                        String url="mqqwpa://im/chat?chat_type=wpa&uin="+ ImageConstants.serviceQq;
                        Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }else if ("3".equals(orderType)){
                        // The order id goes in the orderid extra that MeorderwuliuActivity reads
                        // in its initViews.
                        Intent intent = new Intent(this, MeorderwuliuActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("orderid", orderId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else if ("4".equals(orderType)){

                    }
                }
                break;
        }
    }

    /**
     * Posts what 8 to messageHandler once a second. Only the handler changes countdownSeconds, so
     * the count is kept on the main thread. The do-while sends one tick before it first checks
     * countdownRunning.
     */
    public class CountdownThread extends Thread {
        @Override
        public void run() {
            do {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 8;
                    messageHandler.sendMessage(msg);

                } catch (InterruptedException e) {
                    // onPause interrupts the sleep: this countdown ends at once.
                    break;
                }
            } while (countdownRunning);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the countdown loop at once, so that a quick resume does not leave it running
        // beside the new one.
        countdownRunning = false;
        countdownThread.interrupt();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Details are reloaded on every resume, so the list is emptied first and its view told.
        // The null check covers a resume before initViews has created it.
        if (orderModels != null) {
            orderModels.clear();
            orderAdapter.notifyDataSetChanged();
        }
        // Each resume fetches again. Ticks from the new thread count down from the previous
        // countdownSeconds until the reply resets it.
        TaskExecutor.getInstance().execute(loadDetailTask);
        // The flag must be true again before the new thread starts, because onPause left it false
        // and the loop would otherwise stop after one tick.
        countdownRunning=true;
        countdownThread = new CountdownThread();
        countdownThread.start();
    }
}
