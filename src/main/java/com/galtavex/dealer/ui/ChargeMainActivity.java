/*
 * Top-up screen: the user enters an amount, picks Alipay (payType 3, the default) or WeChat
 * (payType 4), and taps to request a signed order from the server, which is then handed to the
 * payment SDK. The tap disables the button and queues alipayRunnable or wechatRunnable on
 * TaskExecutor. Each runnable passes the reply through its own handle method into payHandler on
 * the main thread. For Alipay, payHandler calls startAlipay, which runs PayTask.pay on a new
 * thread and reports back through alipayHandler. For WeChat, it reads the order fields and calls
 * WeChatPayHelper.startPay.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.galtavex.dealer.R;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.DateUtils;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;
import com.galtavex.dealer.utils.ViewUtils;
import com.galtavex.dealer.utils.pay.AlipayResult;
import com.galtavex.dealer.wxapi.WeChatPayHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeMainActivity extends BaseActivity implements View.OnClickListener {
    private TextView chargeButton;
    /**
     * Set on the main thread at the moment of an accepted tap and read later by whichever runnable
     * runs, so it carries the amount from the most recent tap.
     */
    private String amountText;
    /**
     * 3 selects Alipay and 4 selects WeChat. Starting at 3 means Alipay is used if neither row is
     * ever tapped.
     */
    private int payType = 3;
    private EditText amountInput;
    private RelativeLayout alipayLayout, wechatLayout;
    private ImageView alipayCheck, wechatCheck;
    /**
     * Keeps closeReceiver from being registered again on later onResume calls.
     */
    private boolean closeRegistered;
    @Override
    public void initViews() {
        setupTopBar(true, "充值");
        chargeButton = (TextView) findViewById(R.id.tv_chong_go);
        amountInput = (EditText) findViewById(R.id.et_chong_money);
        alipayCheck = (ImageView) findViewById(R.id.iv_pay_selet3);
        wechatCheck = (ImageView) findViewById(R.id.iv_pay_selet4);
        alipayLayout = (RelativeLayout) findViewById(R.id.re_pay_zhifubao);
        wechatLayout = (RelativeLayout) findViewById(R.id.re_pay_weixin);
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {
        chargeButton.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_charge_main;
    }

    /**
     * Clears both marks so that, after a row tap sets one, exactly one method shows as selected.
     */
    private void resetPayChecks() {
        alipayCheck.setImageResource(R.drawable.icon_pay_selet_no);
        wechatCheck.setImageResource(R.drawable.icon_pay_selet_no);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.re_pay_zhifubao:
                resetPayChecks();
                // payType must match the mark just set, because the tap handler picks the runnable
                // from payType alone.
                payType = 3;
                alipayCheck.setImageResource(R.drawable.icon_pay_selet_yes);
                break;
            case R.id.re_pay_weixin:
                resetPayChecks();
                payType = 4;
                wechatCheck.setImageResource(R.drawable.icon_pay_selet_yes);
                break;
            case R.id.tv_chong_go:
                if (!ViewUtils.isFastClick()) {
                    amountText = amountInput.getText().toString();
                    // Only emptiness is checked; any non-empty text is sent to the server
                    // unchanged. An empty field shows the toast.
                    if (DateUtils.isNotEmpty(amountText)) {
                        // Disabled before the request to block a second order. It is enabled again
                        // in onResume or when the order request fails.
                        chargeButton.setEnabled(false);
                        if (payType == 3) {
                            TaskExecutor.getInstance().execute(alipayRunnable);
                        } else {
                            TaskExecutor.getInstance().execute(wechatRunnable);
                        }
                    } else {
                        Toast.makeText(this, "充值金额不能为0", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes this screen when the "com.galtavex.dealer.colsed" broadcast arrives.
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the one-time registration in onResume.
        unregisterReceiver(closeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the button on every return to this screen, including after the payment SDK's own
        // screen closes.
        chargeButton.setEnabled(true);
        // Registered on the first onResume and kept until onDestroy, so the broadcast can close
        // this screen even while another activity is in front.
        if (!closeRegistered) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.galtavex.dealer.colsed");
            registerReceiver(closeReceiver, intentFilter);
            closeRegistered = true;
        }
    }

    /**
     * Receives both payment flows. Alipay keeps the server code as what (0 to 3, 99), while WeChat
     * success arrives as 8 and its refusals as 6 and 7, so the two success paths never collide.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.e("zhifu", (String) msg.obj);
                    // For an Alipay order request, code 0 means data holds the order string for
                    // PayTask. The button stays disabled while the SDK runs.
                    startAlipay((String) msg.obj);
                    break;
                case 1:
                case 2:
                case 3:
                case 6:
                case 7:
                    // The order was not made, so the button is armed again for another try.
                    chargeButton.setEnabled(true);
                    Toast.makeText(ChargeMainActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    // Reached only through handleWechatResponse's code 0. If data is not an object
                    // holding all five keys, JSONException is printed, no payment starts, and the
                    // button stays disabled until the next onResume.
                    String str = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        String partnerId = jsonObject.getString("partnerid");
                        String prepayid = jsonObject.getString("prepayid");
                        String sign = jsonObject.getString("sign");
                        String random = jsonObject.getString("noncestr");
                        String time = jsonObject.getString("timestamp");
                        WeChatPayHelper helper = new WeChatPayHelper(ChargeMainActivity.this);
                        helper.startPay(prepayid, sign, partnerId, random, time);
                        // The toast only confirms that the WeChat payment screen was requested,
                        // not that any money moved.
                        Toast.makeText(ChargeMainActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 99:
                    Intent intent = new Intent("com.galtavex.dealer.login");
                    sendBroadcast(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Same request shape as alipayRunnable but sent to ApiUrls.wxPayPay. Any exception is sent as
     * what 2, which payHandler treats as a refusal: it re-enables the button and shows the timeout
     * text.
     */
    private Runnable wechatRunnable = new Runnable() {

        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putString("uid", PrefsHelper.getId(ChargeMainActivity.this));
            bundle.putString("key", PrefsHelper.getKey(ChargeMainActivity.this));
            bundle.putString("type", "cz");
            bundle.putString("money", amountText);
            try {
                String response = HttpUtil.post(ApiUrls.wxPayPay, bundle);
                Log.e("mjJsonObject3", response);
                JSONObject jsonObject = new JSONObject(response);
                handleWechatResponse(jsonObject);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                payHandler.sendMessage(msg);
            }

        }
    };

    /**
     * Remaps server codes so WeChat replies cannot trigger the Alipay path: 0 becomes 8, 1 and 3
     * become 6, 2 becomes 7, and 99 is kept. Example: {"code":3,"msg":"x"} becomes what 6, which
     * re-enables the button and shows a toast with "x". Other codes, or a reply with no "code",
     * send nothing and leave the button disabled.
     */
    public void handleWechatResponse(JSONObject jsonObject) {
        try {
            if (jsonObject.has("code")) {
                int code = jsonObject.getInt("code");
                Message msg = Message.obtain();
                switch (code) {
                    case 0:
                        msg.what = 8;
                        msg.obj = jsonObject.getString("data");
                        payHandler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what = 6;
                        msg.obj = jsonObject.getString("msg");
                        payHandler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = 7;
                        msg.obj = jsonObject.getString("msg");
                        payHandler.sendMessage(msg);
                        break;
                    case 3:
                        msg.what = 6;
                        msg.obj = jsonObject.getString("msg");
                        payHandler.sendMessage(msg);
                        break;
                    case 99:
                        msg.what = 99;
                        msg.obj = jsonObject.getString("msg");
                        payHandler.sendMessage(msg);
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Runnable alipayRunnable = new Runnable() {

        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putString("uid", PrefsHelper.getId(ChargeMainActivity.this));
            bundle.putString("key", PrefsHelper.getKey(ChargeMainActivity.this));
            bundle.putString("type", "cz");
            bundle.putString("money", amountText);
            try {
                String response = HttpUtil.post(ApiUrls.alipayPay, bundle);
                JSONObject jsonObject = new JSONObject(response);
                handleAlipayResponse(jsonObject);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                payHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Keeps the server code as what, so code 0 leads payHandler to startAlipay. As in the WeChat
     * path, an unlisted code sends nothing.
     */
    public void handleAlipayResponse(JSONObject jsonObject) {
        try {
            if (jsonObject.has("code")) {
                int code = jsonObject.getInt("code");
                Message msg = Message.obtain();
                switch (code) {
                    case 0:
                        msg.what = 0;
                        msg.obj = jsonObject.getString("data");
                        payHandler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what = 1;
                        msg.obj = jsonObject.getString("msg");
                        payHandler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = 2;
                        msg.obj = jsonObject.getString("msg");
                        payHandler.sendMessage(msg);
                        break;
                    case 3:
                        msg.what = 3;
                        msg.obj = jsonObject.getString("msg");
                        payHandler.sendMessage(msg);
                        break;
                    case 99:
                        msg.what = 99;
                        msg.obj = jsonObject.getString("msg");
                        payHandler.sendMessage(msg);
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * PayTask.pay blocks until the user leaves the Alipay flow, so it runs on a new plain thread
     * rather than the main thread or the shared executor.
     */
    public void startAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(ChargeMainActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                // Every outcome, including failure or cancellation, comes back as what 1;
                // alipayHandler decides from the result text.
                alipayHandler.sendMessage(msg);
            }
        };
        new Thread(payRunnable).start();

    }

    @SuppressLint("HandlerLeak")
    private Handler alipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Only the parsed resultStatus is used below; any other parts of the result
                    // are ignored.
                    AlipayResult alipayResult = new AlipayResult((String) msg.obj);
                    alipayResult.parseResult();
                    String resultStatus = alipayResult.getResultStatus();
                    // "9000" counts as success and closes the screen, while "8000" only shows a
                    // pending toast and keeps the screen open. Any other status shows a failure
                    // toast. This handler never re-enables the button, so that is left to
                    // onResume.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ChargeMainActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
                        ChargeMainActivity.this.finish();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(ChargeMainActivity.this, "支付结果确认中", Toast.LENGTH_SHORT)
                                    .show();

                        } else {
                            Toast.makeText(ChargeMainActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
