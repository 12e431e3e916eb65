/*
 * Confirms a payment for an order after an SMS code check. initViews reads orderid, money, paytype
 * and phone from the launching intent. The get-code label requests a code and starts a 60-second
 * countdown. The confirm label first verifies the entered code and, on success, posts the payment
 * request that payType selects. Network calls run on ThreadPoolManager threads, and each worker
 * reports back as Message codes on one of two Handlers: mainHandler for code and payment results,
 * verifyHandler for verification. A successful payment opens BaitiaoActivity or MainTab2Activity
 * and then calls MApplication's finish methods.
 */
package com.galtavex.dealer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.base.MApplication;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.HttpHelper;
import com.galtavex.dealer.utils.TextHelper;
import com.galtavex.dealer.utils.ThreadPoolManager;
import com.galtavex.dealer.utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

public class YuePayActivity extends BaseActivity implements View.OnClickListener{

    private EditText codeInput;
    private TextView getCodeButton;
    private TextView confirmButton;
    private TextView phoneText;
    private String money;
    private String orderId;
    private String payResponse;
    /**
     * Selects the endpoint in payRunnable. "1" is balance pay with money, "2" is IOU pay with
     * money, and "3" is repayment by balance without money. The default "0" is overwritten from
     * the intent whenever it carries orderid.
     */
    private String payType="0";
    private String phone;
    /**
     * Loop flag for CountdownThread. It is cleared when the count reaches zero and in onDestroy,
     * and the thread checks it only after each one-second sleep.
     */
    private boolean countdownRunning = true;
    private Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on a pool thread only after verifyHandler receives what 10. Every payment
            // request carries uid and key from PrefsHelper plus orderid from the intent.
            Bundle bundle = new Bundle();
            bundle.putString("uid", PrefsHelper.getId(YuePayActivity.this));
            bundle.putString("key", PrefsHelper.getKey(YuePayActivity.this));
            bundle.putString("orderid", orderId);

            try {
                if ("1".equals(payType)) {
                    bundle.putString("money", money);
                    payResponse = HttpHelper.sendPostRequest(Urls.BALANCE_PAY, bundle);
                } else if ("2".equals(payType)) {
                    bundle.putString("money", money);
                    payResponse = HttpHelper.sendPostRequest(Urls.IOU_PAY, bundle);
                } else if ("3".equals(payType)) {
                    payResponse = HttpHelper.sendPostRequest(Urls.REPAY_BAITIAO_BY_BALANCE, bundle);
                }
                // Parsing shares the try with the request, so a network error and a non-JSON body
                // both end in what 2 with the timeout text. That message re-enables the confirm
                // label.
                JSONObject mjJsonObject = new JSONObject(payResponse);
                Log.e("mjJsonObject", payResponse);
                handlePayResponse(mjJsonObject);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                mainHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Maps the server code to a mainHandler message. Code 0 sends what 5 with data, which is
     * success. Codes 1, 2, 3, 4 and 5 send what 6, 7, 9, 11 and 12 with msg, and 99 sends what 99.
     * A missing code, any other value, or a missing data or msg field posts nothing.
     */
    public void handlePayResponse(JSONObject jsonObject) {
        try {
            if (jsonObject.has("code")) {
                int code = jsonObject.getInt("code");
                Message msg = Message.obtain();
                switch (code) {
                    case 0:
                        msg.what = 5;
                        msg.obj = jsonObject.getString("data");
                        mainHandler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what = 6;
                        msg.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = 7;
                        msg.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(msg);
                        break;
                    case 3:
                        msg.what = 9;
                        msg.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(msg);
                        break;
                    case 4:
                        msg.what = 11;
                        msg.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(msg);
                        break;
                    case 5:
                        msg.what = 12;
                        msg.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(msg);
                        break;
                    case 99:
                        msg.what = 99;
                        msg.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(msg);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a code for the phone stored in PrefsHelper, with type "2". A failed request or an
     * unparsable reply posts what 2 to mainHandler.
     */
    private Runnable sendCodeRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putString("mobile", PrefsHelper.getMePhone(YuePayActivity.this));
            bundle.putString("type", "2");
            try {
                String result = HttpHelper.sendPostRequest(Urls.SEND_CODE, bundle);
                JSONObject mjJsonObject = new JSONObject(result);
                Log.e("mjJsonObject",result);
                handleSendCodeResponse(mjJsonObject);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                mainHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Passes server codes 0 to 3 and 99 through as the same what values, carrying msg. On
     * mainHandler, 0, 1 and 3 only toast, 2 also re-enables confirm, and 99 broadcasts the login
     * action.
     */
    public void handleSendCodeResponse(JSONObject jsonObject) {
        try {
            if (jsonObject.has("code")) {
                int code = jsonObject.getInt("code");
                Message msg = Message.obtain();
                switch (code) {
                    case 0:
                        msg.what = 0;
                        msg.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what = 1;
                        msg.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = 2;
                        msg.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(msg);
                        break;
                    case 3:
                        msg.what = 3;
                        msg.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(msg);
                        break;
                    case 99:
                        msg.what = 99;
                        msg.obj = jsonObject.getString("msg");
                        mainHandler.sendMessage(msg);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each get-code click creates and starts a new thread, and this field keeps only the latest
     * one.
     */
    private CountdownThread countdownThread;
    // Posts a tick (what = 8) every second while the countdown runs
    public class CountdownThread extends Thread
    {
        /**
         * Because it is a do-while, the loop posts at least one tick even if countdownRunning is
         * already false. An interrupt skips that tick's post, but the loop continues.
         */
        @Override
        public void run()
        {
            do{
                try{
                    Thread.sleep(1000);
                    Message msg= new Message();
                    msg.what= 8;
                    mainHandler.sendMessage(msg);
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
            }while(countdownRunning);
        }
    }
    /**
     * Seconds left, decremented by mainHandler on each what 8. Example: a click resets it to 60,
     * the label reads 59 after the first tick, and on the 60th tick the value reaches 0 and the
     * label returns to its idle text.
     */
    private long countdownSeconds = 60;
    /**
     * Created while the activity is constructed on the main thread, so it handles messages there
     * and may touch views. Worker threads only post messages to it.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case 1:
                case 3:
                    Toast.makeText(YuePayActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // Success. payType "3" opens BaitiaoActivity and every other value opens
                // MainTab2Activity, both with type "2". The MApplication finish calls run after
                // the new activity is started. This activity registered itself in both lists in
                // initViews.
                case 5:
                    if("3".equals(payType))
                    {
                        Intent intent = new Intent(YuePayActivity.this, BaitiaoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "2");
                        intent.putExtras(bundle);
                        YuePayActivity.this.startActivity(intent);
                        MApplication.getInstance().finishActivities();
                        MApplication.getInstance().finishPayActivities();
                    }else{
                        Intent intent = new Intent(YuePayActivity.this, MainTab2Activity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "2");
                        intent.putExtras(bundle);
                        YuePayActivity.this.startActivity(intent);
                        MApplication.getInstance().finishActivities();
                        MApplication.getInstance().finishPayActivities();
                    }
                    break;
                case 2:
                case 6:
                case 7:
                case 9:
                case 11:
                case 12:
                    // Re-enabled here because the confirm click disabled it. Success never
                    // re-enables it, since the screen closes. What 2 is a failed request (payment
                    // or code), or the code request's server code 2.
                    confirmButton.setEnabled(true);
                    Toast.makeText(YuePayActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    countdownSeconds--;
                    getCodeButton.setText(countdownSeconds + "秒后获取验证码");
                    // At zero the flag stops the thread after its next sleep, and the label
                    // becomes clickable again with its idle background and text.
                    if (countdownSeconds <= 0) {
                        countdownRunning = false;
                        getCodeButton.setClickable(true);
                        getCodeButton.setBackgroundResource(R.drawable.btn_main_buy);
                        getCodeButton.setText("获取验证码");
                    }
                    break;
                // Code 99 from a payment or code request broadcasts the app's login action.
                case 99:
                    Intent intent = new Intent("com.galtavex.dealer.login");
                    sendBroadcast(intent);
                    break;
            }
        }
    };
    /**
     * Registers this activity with both MApplication lists so that a successful payment can close
     * it. Extras are read only when orderid is present. Otherwise phone stays null and setText
     * shows an empty phone label.
     */
    @Override
    public void initViews() {
        MApplication.getInstance().addActivity(YuePayActivity.this);
        MApplication.getInstance().addPayActivity(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("orderid")) {
            orderId = bundle.getString("orderid");
            money = bundle.getString("money");
            payType = bundle.getString("paytype");
            phone = bundle.getString("phone");
        }
        setupTopBar(true,"确认支付");
        phoneText = (TextView) findViewById(R.id.tv_pay_phone);
        phoneText.setText(phone);

        getCodeButton = (TextView)findViewById(R.id.tv_pay_number);
        confirmButton = (TextView)findViewById(R.id.tv_pay_yes);
        codeInput = (EditText)findViewById(R.id.et_chong_yanzhengma);
    }

    @Override
    public void initData() {
        countdownRunning = true;
        getCodeButton.setClickable(false);
    }

    @Override
    public void bindListeners() {
        // setOnClickListener also marks the view clickable, which overrides any earlier
        // setClickable(false) on it.
        getCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_yue_pay;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The countdown starts as soon as the request is queued, not when it succeeds. Making
            // the label unclickable blocks another request until the counter reaches 0.
            case R.id.tv_pay_number:
                ThreadPoolManager.getInstance().execute(sendCodeRunnable);
                countdownSeconds = 60;
                countdownRunning = true;
                countdownThread = new CountdownThread();
                countdownThread.start();
                getCodeButton.setClickable(false);
                break;
            case R.id.tv_pay_yes:
                // An empty code never reaches the network. Once a code is sent, confirm stays
                // disabled until a failure message re-enables it or the screen closes on success.
                if (TextHelper.isNotEmpty(codeInput.getText().toString())) {
                    ThreadPoolManager.getInstance().execute(verifyRunnable);
                    confirmButton.setEnabled(false);
                } else {
                    Toast.makeText(YuePayActivity.this, "请您输入验证码！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ly_main_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the entered code against the intent's phone with type "2", using sendRequest rather
     * than sendPostRequest. Any exception posts what 2 to verifyHandler, which re-enables confirm.
     */
    private Runnable verifyRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putString("mobile", phone);
            bundle.putString("type", "2");
            bundle.putString("code", codeInput.getText().toString());
            try {
                String result = HttpHelper.sendRequest(Urls.VERIFY_CODE, bundle);
                JSONObject mjJsonObject = new JSONObject(result);
                handleVerifyResponse(mjJsonObject);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                verifyHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Chains verification to payment. What 10 (server code 0) queues payRunnable while confirm is
     * still disabled, so the payment result decides when it is re-enabled. What 1, 2 and 3
     * re-enable confirm and show the message.
     */
    private Handler verifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String mjPayJson = (String) msg.obj;
                    try {
                        JSONObject mjJsonObject = new JSONObject(mjPayJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    confirmButton.setEnabled(true);
                    Toast.makeText(YuePayActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    ThreadPoolManager.getInstance().execute(payRunnable);
                    break;
                case 4:
                    Toast.makeText(YuePayActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps server code 0 to what 10 carrying data, and codes 1 to 3 to the same what values with
     * msg. Other codes, including 99, post nothing here.
     */
    public void handleVerifyResponse(JSONObject jsonObject) {
        try {
            if (jsonObject.has("code")) {
                int code = jsonObject.getInt("code");
                Message msg = Message.obtain();
                switch (code) {
                    case 0:
                        msg.what = 10;
                        msg.obj = jsonObject.getString("data");
                        verifyHandler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what = 1;
                        msg.obj = jsonObject.getString("msg");
                        verifyHandler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = 2;
                        msg.obj = jsonObject.getString("msg");
                        verifyHandler.sendMessage(msg);
                        break;
                    case 3:
                        msg.what = 3;
                        msg.obj = jsonObject.getString("msg");
                        verifyHandler.sendMessage(msg);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown loop, so the thread ends after its current sleep. A tick that was
        // already posted can still reach mainHandler.
        countdownRunning = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
