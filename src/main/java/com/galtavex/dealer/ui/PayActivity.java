/*
 * Runs the checkout screen that pays an order, or repays a credit balance, through credit, account
 * balance, Alipay or WeChat Pay. initViews reads the amount and order id from the launching intent
 * and picks payType from whichever money key is present. It then starts background tasks that call
 * the server; each reply is turned by a handle* method into a Message, and mainHandler applies it
 * to the views on the main thread. The pay button either opens YuePayActivity for credit or
 * balance, or starts the Alipay or WeChat order request. Success then comes back through
 * alipayResultHandler or through payResultReceiver, which is registered in onResume and
 * unregistered in onDestroy.
 */
package com.galtavex.dealer.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.galtavex.dealer.R;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.base.MApplication;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.DateUtils;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;
import com.galtavex.dealer.utils.ViewUtils;
import com.galtavex.dealer.utils.alipay.AlipayResult;
import com.galtavex.dealer.wxapi.WeChatPayHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements View.OnClickListener{

    private TextView moneyView;
    private TextView payButton;
    private TextView tipText;
    private TextView iouBalanceView;
    private TextView balanceView;
    private RelativeLayout iouLayout;
    private RelativeLayout balanceLayout;
    private RelativeLayout alipayLayout;
    private RelativeLayout wechatLayout;
    private ImageView iouSelectIcon;
    private ImageView balanceSelectIcon;
    private ImageView alipaySelectIcon;
    private ImageView wechatSelectIcon;
    private LinearLayout backLayout;
    private TextView topTitleView;
    private String orderId;
    private String money;
    /**
     * Codes match the switch in onClick: 1 credit, 2 balance, 3 Alipay, 4 WeChat. It starts at 3,
     * so pressing pay without tapping a row takes the Alipay path.
     */
    private int selectedPayMethod = 3;
    /**
     * Set in onClick, to "pay" or "repayment", before aliPayTask or wxPayTask is queued, because
     * those tasks read it at run time and send it as "type".
     */
    private String orderType="";
    private int payType = 2; //判断缴费还是还款 缴费传2    还款传1
    /**
     * Briefly holds epoch milliseconds in onClick before it is divided by 1000.
     */
    private long nowSeconds ;//当前系统时间（秒）
    /**
     * Both stay null until the balance reply reaches mainHandler case 0; onClick treats a null
     * balance as 0.
     */
    private String balance;
    private String userIou;
    private String createTime;
    private String createTimeText = null;
    /**
     * Filled by mainHandler case 5 and forwarded to YuePayActivity; it is still null if the
     * user-info reply has not arrived yet.
     */
    private String phone;
    /**
     * Only the value "1" leaves the credit row enabled; see the end of initViews.
     */
    private String isIou="";
    /**
     * Lets onResume, which runs on every return to the screen, register payResultReceiver only
     * once.
     */
    private boolean payResultRegistered;

    /**
     * Clears all four check icons so that each selection branch in onClick can then mark exactly
     * one row.
     */
    private void resetPaySelection() {
        iouSelectIcon.setImageResource(R.drawable.icon_pay_selet_no);
        balanceSelectIcon.setImageResource(R.drawable.icon_pay_selet_no);
        alipaySelectIcon.setImageResource(R.drawable.icon_pay_selet_no);
        wechatSelectIcon.setImageResource(R.drawable.icon_pay_selet_no);
    }

    /**
     * Runs on a TaskExecutor thread. It reads orderType, orderId and money when it runs, so they
     * must be set before it is queued. A successful reply reaches mainHandler as what 12.
     */
    private Runnable wxPayTask = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putString("uid", PrefsHelper.getId(PayActivity.this));
            bundle.putString("key", PrefsHelper.getKey(PayActivity.this));
            bundle.putString("type",orderType);
            bundle.putString("orderid",orderId);
            bundle.putString("money",money);

            try {
                String response = HttpUtil.post(ApiUrls.wxPayPay, bundle);
                Log.e("mjJsonObject3", response);
                JSONObject jsonObject = new JSONObject(response);
                handleWxPayResponse(jsonObject);
            } catch (Exception e) {
                Message message = new Message();
                message.what = 2;
                message.obj = "网络连接超时";
                mainHandler.sendMessage(message);
            }
        }
    };

    /**
     * Same request shape as wxPayTask but against the Alipay endpoint. A reply with code 0 becomes
     * what 11, which hands the returned order string to startAlipay.
     */
    private Runnable aliPayTask = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putString("uid", PrefsHelper.getId(PayActivity.this));
            bundle.putString("key", PrefsHelper.getKey(PayActivity.this));
            bundle.putString("type",orderType);
            bundle.putString("orderid",orderId);
            bundle.putString("money",money);

            try {
                String response = HttpUtil.post(ApiUrls.alipayPay, bundle);
                Log.e("mjJsonObject2", response);
                JSONObject jsonObject = new JSONObject(response);
                handleAlipayResponse(jsonObject);
            } catch (Exception e) {
                Message message = new Message();
                message.what = 2;
                message.obj = "网络连接超时";
                mainHandler.sendMessage(message);
            }
        }
    };

    /**
     * Fetches the user profile only so that the phone number can be passed on to YuePayActivity;
     * the reply goes through handlePhoneResponse.
     */
    private Runnable phoneTask = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putString("uid", PrefsHelper.getId(PayActivity.this));
            bundle.putString("key", PrefsHelper.getKey(PayActivity.this));

            try {
                String response = HttpUtil.get(ApiUrls.userInfo, bundle);
                JSONObject jsonObject = new JSONObject(response);
                Log.e("mjJsonObject2", response);
                handlePhoneResponse(jsonObject);
            } catch (Exception e) {
                Message message = new Message();
                message.what = 2;
                message.obj = "网络连接超时";
                mainHandler.sendMessage(message);
            }
        }
    };

    /**
     * Queued only for payType 2 after the expiry check. A reply with code 0 becomes what 8, and
     * that message is what actually queues the Alipay or WeChat task.
     */
    private Runnable orderStatusTask = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putString("uid", PrefsHelper.getId(PayActivity.this));
            bundle.putString("key", PrefsHelper.getKey(PayActivity.this));
            bundle.putString("orderid", orderId);

            try {
                String response = HttpUtil.get(ApiUrls.confirmNum, bundle);
                JSONObject jsonObject = new JSONObject(response);
                Log.e("mjJsonObject", response);
                handleOrderStatusResponse(jsonObject);
            } catch (Exception e) {
                Message message = new Message();
                message.what = 2;
                message.obj = "网络连接超时";
                mainHandler.sendMessage(message);
            }
        }
    };

    /**
     * Fetches the spendable balance and the credit limit; handleBalanceResponse forwards the data
     * as what 0 so the rows can be enabled or greyed against money.
     */
    private Runnable balanceTask = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putString("uid", PrefsHelper.getId(PayActivity.this));
            bundle.putString("key", PrefsHelper.getKey(PayActivity.this));

            try {
                String response = HttpUtil.get(ApiUrls.userOtherMoney, bundle);
                JSONObject jsonObject = new JSONObject(response);
                Log.e("mjJsonObject", response);
                handleBalanceResponse(jsonObject);
            } catch (Exception e) {
                Message message = new Message();
                message.what = 2;
                message.obj = "网络连接超时";
                mainHandler.sendMessage(message);
            }
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views. Every background task reports to it using the what codes assigned in
     * the handle* methods.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // obj is the server's "data" field as a string, so it is parsed a second time
                    // here. If a key is missing, the fields keep their earlier values.
                    String balanceData = (String) msg.obj;
                    JSONObject balanceJson;
                    try {
                        balanceJson = new JSONObject(balanceData);
                        balance = balanceJson.getString("balance");
                        userIou = balanceJson.getString("user_iou");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    balanceView.setText("当前余额¥" + balance);
                    iouBalanceView.setText("可用额度¥" + userIou);

                    // Compares the order amount with each source. For example, with money
                    // "120.50", balance "100.00" and userIou "500", the balance row is greyed and
                    // disabled while the credit row stays visible.
                    float m = Float.parseFloat(money);
                    float b = Float.parseFloat(balance);
                    float ub = Float.parseFloat(userIou);
                    if (m > b) {
                        balanceLayout.setBackgroundResource(R.color.category_me_bg1);
                        balanceLayout.setEnabled(false);
                    }else {
                        balanceLayout.setVisibility(View.VISIBLE);
                    }
                    if (m > ub) {
                        iouLayout.setBackgroundResource(R.color.category_me_bg1);
                        iouLayout.setEnabled(false);
                    }else{
                        iouLayout.setVisibility(View.VISIBLE);
                    }

                    // For a repayment the credit row is hidden whatever the limit is. This
                    // overrides the "IS_IOU" check made at the end of initViews, because this
                    // reply arrives later.
                    if(payType == 1){
                        iouLayout.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    Toast.makeText(PayActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    String userInfoResponse = (String) msg.obj;
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(userInfoResponse);
                        phone = jsonObject.getString("phone");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 6:
                    Toast.makeText(PayActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    Toast.makeText(PayActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // Uses selectedPayMethod as it is when the message is handled, not when the button
                // was pressed; values 1 and 2 start nothing here.
                case 8:
                    if (selectedPayMethod == 3 ) {
                        TaskExecutor.getInstance().execute(aliPayTask);
                    } else if(selectedPayMethod == 4){
                        TaskExecutor.getInstance().execute(wxPayTask);
                    }

                    break;
                case 9:
                    Toast.makeText(PayActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    Toast.makeText(PayActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // obj is the signed order string from the server, passed unchanged to the Alipay
                // SDK.
                case 11:
                    String orderInfo = (String) msg.obj;
                    Log.e("zhifu",(String) msg.obj);
                    // 支付宝支付
                    startAlipay(orderInfo);
                    break;
                // Reads the five fields WeChatPayHelper needs from the server's data object. A
                // missing field throws before startPay, so no payment starts and no toast is
                // shown.
                case 12:
                    String wxPayData = (String) msg.obj;
                    JSONObject wxJsonObject = null;
                    try {
                        wxJsonObject = new JSONObject(wxPayData);
                        String partnerId = wxJsonObject.getString("partnerid");
                        String prepayid = wxJsonObject.getString("prepayid");
                        String sign = wxJsonObject.getString("sign");
                        String noncestr = wxJsonObject.getString("noncestr");
                        String timestamp = wxJsonObject.getString("timestamp");
                        WeChatPayHelper weChatPayHelper = new WeChatPayHelper(PayActivity.this);
                        weChatPayHelper.startPay(prepayid, sign, partnerId, noncestr, timestamp);
                        Toast.makeText(PayActivity.this,"正常调起支付",Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                // Sends the app's login action broadcast when the server answers with code 99.
                case 99:
                    Intent intentOut = new Intent(
                            "com.galtavex.dealer.login");
                    sendBroadcast(intentOut);
                    break;
            }
        }
    };

    /**
     * Reacts to any broadcast with the action registered in onResume, without reading the intent.
     * It takes the same success path as an Alipay 9000 result: for payment types 2 and 3 it opens
     * MainTab2Activity with type "2" and finishes the main activities; for repayment it finishes
     * the other activities.
     */
    BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (payType == 2 | payType == 3) {
                Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                Intent ordersIntent = new Intent(PayActivity.this, MainTab2Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "2");
                ordersIntent.putExtras(bundle);
                PayActivity.this.startActivity(ordersIntent);
                MApplication.getInstance().finishMainActivities();
            } else if (payType == 1) {
                MApplication.getInstance().finishOtherActivities();
            }
        }
    };

    /**
     * Receives the raw Alipay SDK result string that startAlipay posts with what 1, on the main
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler alipayResultHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    AlipayResult payResult = new AlipayResult((String) msg.obj);
                    payResult.parseResult();
                    // 支付宝返回码
                    String resultCode = payResult.getResultStatus();
                    // 9000 is handled as success, with navigation identical to payResultReceiver.
                    if (TextUtils.equals(resultCode, "9000")) {
                        Log.e("resultStatus=",resultCode);
                        if (payType == 2 | payType == 3) {
                            Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                            Intent ordersIntent = new Intent(PayActivity.this, MainTab2Activity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "2");
                            ordersIntent.putExtras(bundle);
                            PayActivity.this.startActivity(ordersIntent);
                            MApplication.getInstance().finishMainActivities();
                        } else if (payType == 1) {
                            MApplication.getInstance().finishOtherActivities();
                        }
                    }else {
                        Log.e("resultStatus=", resultCode);
                        // 8000 shows a pending-confirmation toast; 6001 and every other code show
                        // the same failure toast.
                        if (TextUtils.equals(resultCode, "8000")) {
                            Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        }else if (TextUtils.equals(resultCode, "6001")){
                            Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };


    /**
     * 支付宝支付业务
     */
    public void startAlipay(final String orderInfo) {
        // PayTask.pay blocks until the user leaves the Alipay flow, so it runs on a new thread and
        // the result is sent back with what 1 to alipayResultHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                String result = alipay.pay(orderInfo, true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                alipayResultHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    // 微信支付下单结果
    public void handleWxPayResponse(JSONObject jsonObject) {
        // Runs on the wxPayTask worker thread and only hands results off by Message. Code 0 maps
        // to 12 (payment data), codes 1 and 3 to 6, 2 to 7, and 99 to 99. A reply with no "code",
        // or with any other code, sends nothing.
        try {
            if (jsonObject.has("code")) {
                int code = jsonObject.getInt("code");
                Message message = Message.obtain();
                switch (code) {
                    case 0:
                        message.what = 12;
                        message.obj = jsonObject.getString("data");
                        mainHandler.sendMessage(message);
                        break;
                    case 1:
                        message.what = 6;
                        message.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(message);
                        break;
                    case 2:
                        message.what = 7;
                        message.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(message);
                        break;
                    case 3:
                        message.what = 6;
                        message.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(message);
                        break;
                    case 99:
                        message.what = 99;
                        message.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(message);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // 支付宝下单结果
    public void handleAlipayResponse(JSONObject jsonObject) {
        // Same mapping as handleWxPayResponse, except that code 0 maps to 11, so the data goes to
        // startAlipay instead of WeChatPayHelper.
        try {
            if (jsonObject.has("code")) {
                int code = jsonObject.getInt("code");
                Message message = Message.obtain();
                switch (code) {
                    case 0:
                        message.what = 11;
                        message.obj = jsonObject.getString("data");
                        mainHandler.sendMessage(message);
                        break;
                    case 1:
                        message.what = 6;
                        message.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(message);
                        break;
                    case 2:
                        message.what = 7;
                        message.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(message);
                        break;
                    case 3:
                        message.what = 6;
                        message.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(message);
                        break;
                    case 99:
                        message.what = 99;
                        message.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(message);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // 电话信息
    public void handlePhoneResponse(JSONObject jsonObject) {
        // Code 0 maps to 5 (profile data), 1 to 6, 2 to 7, 3 to 8, and 99 to 99; other codes and a
        // missing "code" are dropped.
        try {
            if (jsonObject.has("code")) {
                int code = jsonObject.getInt("code");
                Message message = Message.obtain();
                switch (code) {
                    case 0:
                        message.what = 5;
                        message.obj = jsonObject.getString("data");
                        mainHandler.sendMessage(message);
                        break;
                    case 1:
                        message.what = 6;
                        message.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(message);
                        break;
                    case 2:
                        message.what = 7;
                        message.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(message);
                        break;
                    case 3:
                        message.what = 8;
                        message.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(message);
                        break;
                    case 99:
                        message.what = 99;
                        message.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(message);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // 订单状态
    public void handleOrderStatusResponse(JSONObject jsonObject) {
        // Code 0 maps to 8, which starts the selected payment task; 1 maps to 9 and 2 to 10, which
        // show the message as a toast; 99 maps to 99.
        try {
            if (jsonObject.has("code")) {
                int code = jsonObject.getInt("code");
                Message message = Message.obtain();
                switch (code) {
                    case 0:
                        message.what = 8;
                        message.obj = jsonObject.getString("data");
                        mainHandler.sendMessage(message);
                        break;
                    case 1:
                        message.what = 9;
                        message.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(message);
                        break;
                    case 2:
                        message.what = 10;
                        message.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(message);
                        break;
                    case 99:
                        message.what = 99;
                        message.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(message);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // 余额信息
    public void handleBalanceResponse(JSONObject jsonObject) {
        // Maps server codes 0, 1, 2, 3 and 99 one-to-one onto the same what values; only 0, 1 and
        // 99 have a case in mainHandler.
        try {
            if (jsonObject.has("code")) {
                int code = jsonObject.getInt("code");
                Message message = Message.obtain();
                switch (code) {
                    case 0:
                        message.what = 0;
                        message.obj = jsonObject.getString("data");
                        mainHandler.sendMessage(message);
                        break;
                    case 1:
                        message.what = 1;
                        message.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(message);
                        break;
                    case 2:
                        message.what = 2;
                        message.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(message);
                        break;
                    case 3:
                        message.what = 3;
                        message.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(message);
                        break;
                    case 99:
                        message.what = 99;
                        message.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(message);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds this screen to both of MApplication's activity lists, which the success paths later ask
     * MApplication to finish. It must run before findViewById, because the extras decide payType
     * and the labels.
     */
    @Override
    public void initViews() {
        MApplication.getInstance().addMainActivity(PayActivity.this);
        MApplication.getInstance().addOtherActivity(PayActivity.this);
        // The three key checks run in order, and each later match overwrites orderId, money, isIou
        // and payType. An intent carrying both "money" and "money2" ends up with payType 3 and the
        // "money2" amount. Only the "money" case stores create_time, which the payType 2 expiry
        // check needs.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("money")) {
                orderId = bundle.getString("orderid");
                money = bundle.getString("money");
                isIou = bundle.getString("IS_IOU");
                createTime = bundle.getString("create_time");
                payType = 2;
            }
        }

        if (bundle != null) {
            if (bundle.containsKey("money1")) {
                orderId = bundle.getString("orderid");
                money = bundle.getString("money1");
                Log.e("money", money);
                isIou = bundle.getString("IS_IOU");
                payType = 1;
            }
        }

        if (bundle != null) {
            if (bundle.containsKey("money2")) {
                orderId = bundle.getString("orderid");
                money = bundle.getString("money2");
                Log.e("", orderId);
                isIou = bundle.getString("IS_IOU");
                payType = 3;
            }
        }
        backLayout = (LinearLayout) findViewById(R.id.ly_main_back);
        topTitleView = (TextView)findViewById(R.id.tv_main_top_title);
        moneyView = (TextView) findViewById(R.id.tv_text_money);
        setupTopBar(true,"收银台");
        moneyView.setText(money);
        payButton = (TextView) findViewById(R.id.tv_pay_zhifu);
        tipText = (TextView) findViewById(R.id.tv_text);
        iouBalanceView = (TextView) findViewById(R.id.tv_pay_baitiao);
        balanceView = (TextView) findViewById(R.id.tv_pay_yue);
        iouLayout = (RelativeLayout) findViewById(R.id.re_pay_bai);
        balanceLayout = (RelativeLayout) findViewById(R.id.re_pay_yue);
        alipayLayout = (RelativeLayout) findViewById(R.id.re_pay_zhifubao);
        wechatLayout = (RelativeLayout) findViewById(R.id.re_pay_weixin);
        iouSelectIcon = (ImageView) findViewById(R.id.iv_pay_selet1);
        balanceSelectIcon = (ImageView) findViewById(R.id.iv_pay_selet2);
        alipaySelectIcon = (ImageView) findViewById(R.id.iv_pay_selet3);
        wechatSelectIcon = (ImageView) findViewById(R.id.iv_pay_selet4);

        // All three types load the balance and phone; only repayment also hides the credit row and
        // relabels the button and amount caption.
        if(payType == 2){
            TaskExecutor.getInstance().execute(balanceTask);
            TaskExecutor.getInstance().execute(phoneTask);
        }else if(payType==3){
            TaskExecutor.getInstance().execute(balanceTask);
            TaskExecutor.getInstance().execute(phoneTask);
        }else if(payType == 1){
            TaskExecutor.getInstance().execute(balanceTask);
            TaskExecutor.getInstance().execute(phoneTask);

            iouLayout.setVisibility(View.GONE);
            balanceLayout.setVisibility(View.VISIBLE);
            alipayLayout.setVisibility(View.VISIBLE);
            payButton.setText("确认还款");
            tipText.setText("还款金额（元）");
        }

        // Runs after the payType branch, so for a repayment with IS_IOU "1" the credit row is
        // shown again here until the balance reply hides it.
        if ("1".equals(isIou)) {
            iouLayout.setVisibility(View.VISIBLE);
        } else {
            iouLayout.setBackgroundResource(R.color.category_me_bg1);
            iouLayout.setEnabled(false);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {
        iouLayout.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_pay;
    }

    /**
     * Row taps only change selectedPayMethod and the icons; all network work starts from the pay
     * button case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_pay_bai:
                resetPaySelection();
                selectedPayMethod = 1;
                iouSelectIcon.setImageResource(R.drawable.icon_pay_selet_yes);
                break;
            case R.id.re_pay_yue:
                // Selecting balance requires the balance to cover the amount. For example, money
                // "80" with balance "100" selects it, while money "120.50" shows the toast and
                // keeps the previous selection. A null balance counts as 0.
                float money1 = Float.parseFloat(money);
                float yue1 = balance == null ? 0 : Float.parseFloat(balance);
                if(yue1 >= money1) {
                    resetPaySelection();
                    selectedPayMethod = 2;
                    balanceSelectIcon.setImageResource(R.drawable.icon_pay_selet_yes);
                }else {
                    Toast.makeText(PayActivity.this,"请使用其他方式支付",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.re_pay_zhifubao:
                resetPaySelection();
                selectedPayMethod = 3;
                alipaySelectIcon.setImageResource(R.drawable.icon_pay_selet_yes);
                break;
            case R.id.re_pay_weixin:
                resetPaySelection();
                selectedPayMethod = 4;
                wechatSelectIcon.setImageResource(R.drawable.icon_pay_selet_yes);
                break;
            case R.id.tv_pay_zhifu:
                // Returns early when ViewUtils reports a rapid repeat tap, so one press cannot
                // queue the order request twice.
                if (ViewUtils.isQuickDoubleClick()) {
                    return;
                }
                if (selectedPayMethod == 0) {
                    Toast.makeText(PayActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                }

                switch (selectedPayMethod) {
                    // Credit always sends paytype "2" to YuePayActivity, whatever payType this
                    // screen has.
                    case 1://白条
                        Intent iouIntent = new Intent(PayActivity.this,YuePayActivity.class);
                        Bundle iouBundle = new Bundle();
                        iouBundle.putString("orderid", orderId);
                        iouBundle.putString("money",money);
                        iouBundle.putString("phone",phone);
                        iouBundle.putString("paytype", "2");
                        iouIntent.putExtras(iouBundle);
                        startActivity(iouIntent);
                        break;
                    case 2://余额
                        Intent balanceIntent = new Intent(PayActivity.this,YuePayActivity.class);
                        Bundle balanceBundle = new Bundle();
                        balanceBundle.putString("orderid", orderId);
                        balanceBundle.putString("money",money);
                        // Balance sends paytype "3" for a repayment and "1" for payment types 2
                        // and 3.
                        if(payType == 1){
                            balanceBundle.putString("paytype", "3");
                        }else {
                            balanceBundle.putString("paytype", "1");
                        }
                        balanceBundle.putString("phone",phone);
                        balanceIntent.putExtras(balanceBundle);
                        startActivity(balanceIntent);
                        break;
                    case 3://支付宝
                    case 4://微信
                        // Only payType 2 checks expiry. parseExpireTime's result is compared with
                        // epoch seconds, for example 1000000000500 ms becoming 1000000000. If the
                        // order is still open, the status check runs and its what 8 reply starts
                        // payment; otherwise the button is disabled for the rest of this screen.
                        if (payType == 2) {
                            orderType="pay";
                            createTimeText = DateUtils.formatExpireTime(createTime);
                            nowSeconds = System.currentTimeMillis();

                            Long created_time = DateUtils.parseExpireTime(createTime);
                            nowSeconds = nowSeconds / 1000;
                            if (created_time > nowSeconds) {
                                TaskExecutor.getInstance().execute(orderStatusTask);
                            }else{
                                Toast.makeText(PayActivity.this,"订单已关闭",Toast.LENGTH_SHORT).show();
                                payButton.setEnabled(false);
                            }
                        }else if(payType == 1){
                            orderType="repayment";
                            if (selectedPayMethod == 3 ) {
                                TaskExecutor.getInstance().execute(aliPayTask);
                            } else if(selectedPayMethod == 4){
                                TaskExecutor.getInstance().execute(wxPayTask);
                            }
                        }else if(payType == 3){
                            orderType="pay";
                            if (selectedPayMethod == 3 ) {
                                TaskExecutor.getInstance().execute(aliPayTask);
                            } else if(selectedPayMethod == 4){
                                TaskExecutor.getInstance().execute(wxPayTask);
                            }
                        }
                        break;
                }

                break;
            case R.id.ly_main_back:
                finish();

            default:
                break;

        }

    }
    /**
     * Unregisters the receiver that onResume registered, so that it is not leaked past this
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payResultReceiver);
    }

    /**
     * Registering here rather than in initViews means the receiver listens whenever the screen is
     * resumed; the flag keeps later resumes from registering it twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!payResultRegistered) {
            IntentFilter payFilter = new IntentFilter("com.galtavex.dealer.colsed");
            registerReceiver(payResultReceiver, payFilter);
            payResultRegistered = true;
        }
    }
}
