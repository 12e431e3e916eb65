/*
 * Runs the first step of a password reset: the user enters a phone number, asks for an SMS code,
 * then submits the code for checking. Background Runnables on TaskExecutor send the requests
 * through HttpUtil, parse each reply as JSON and turn its "code" into a Message for
 * messageHandler, which shows toasts on the thread that created it. A CountdownThread posts one
 * tick per second to the same handler, and the two share secondsLeft and countdownRunning to grey
 * the code button out and later restore it. A verified code opens LoginForgetActivity2 with the
 * phone and code and closes this screen.
 */
package com.galtavex.dealer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.base.MApplication;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.DateUtils;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginForgetActivity extends BaseActivity implements View.OnClickListener{

	private EditText etPhone;
	/**
	 * Holds the SMS verification code. It is sent as "code", and its empty check shows the
	 * verification-code prompt.
	 */
	private EditText etCode;
    private EditText etNewPassword;
	private TextView tvForget;
	private LinearLayout layoutBack;
	private TextView tvTitle;
    private TextView tvCountdown;

    /**
     * Seconds shown on the code button. The handler prints the value and then decrements it, so a
     * run starting at 60 shows 60 down to 1 before the button resets.
     */
    private int secondsLeft = 60;
    /**
     * The countdown thread started by the last code request. onClick checks isAlive() on it to
     * ignore code taps while ticks are still being posted.
     */
    private CountdownThread countdownThread;
    /**
     * Keeps CountdownThread looping. Only the handler clears it, when secondsLeft reaches zero; a
     * new code request sets it again.
     */
    private boolean countdownRunning = true;


	@Override
	public void initViews() {
        // Passes this activity to MApplication.addLoginActivity, the same call
        // LoginForgetActivity2 and MainTab2Activity make.
        MApplication.getInstance().addLoginActivity(this);
		etPhone = (EditText) findViewById(R.id.et_login_phone);
		// On this layout the verification-code field is the view with id et_login_password.
		etCode = (EditText) findViewById(R.id.et_login_password);
        etNewPassword = (EditText) findViewById(R.id.et_login_ppp);

		tvForget = (TextView) findViewById(R.id.tv_login_forget);
		layoutBack = (LinearLayout) findViewById(R.id.ly_main_back);
		tvTitle = (TextView) findViewById(R.id.tv_main_top_title);
		tvTitle.setText("忘记密码");

        // This TextView is both the get-code button and the place where the countdown text
        // appears.
        tvCountdown= (TextView) findViewById(R.id.tv_login_yanzhenma);
	}

	@Override
	public void initData() {

	}

	@Override
	public void bindListeners() {
		tvForget.setOnClickListener(this);
		layoutBack.setOnClickListener(this);
        tvCountdown.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_login_forget;
	}

	@Override
	public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.ly_main_back:
			finish();
			break;
		case R.id.tv_login_forget:
			// The phone is checked first, so with both fields empty only the phone prompt appears.
			// verifyCodeTask runs only when DateUtils.isNotEmpty accepts both fields.
			if(DateUtils.isNotEmpty(etPhone.getText().toString())){
				if(DateUtils.isNotEmpty(etCode.getText().toString())){
					TaskExecutor.getInstance().execute(verifyCodeTask);
				}else{
					Toast.makeText(LoginForgetActivity.this,"您输入的 验证码为空",Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(LoginForgetActivity.this,"您输入的手机号为空",Toast.LENGTH_SHORT).show();
			}
			break;
        case R.id.tv_login_yanzhenma:
            // isAlive() stays true until the thread's loop exits after countdownRunning turns
            // false, so this guard covers the whole countdown.
            if (countdownThread != null && countdownThread.isAlive()) {
                break;
            }
            if(DateUtils.isNotEmpty(etPhone.getText().toString())){
                // The SMS request and the countdown start together and the button turns grey. The
                // countdown runs whether or not the request succeeds. A tap while a countdown
                // runs does nothing; a later one starts a new 60-second countdown.
                secondsLeft = 60;
                countdownRunning = true;
                TaskExecutor.getInstance().execute(sendCodeTask);
                countdownThread=new CountdownThread();
                countdownThread.start();
                tvCountdown.setBackgroundResource(R.drawable.btn_main_buy_hui);
            }else{
                Toast.makeText(LoginForgetActivity.this,"您输入的手机号为空",Toast.LENGTH_SHORT).show();
            }
            break;

		default:
			break;
		}
	}

	 /**
     * 更新密码接收短信任务
     */
    private Runnable sendCodeTask = new Runnable() {
		@Override
		public void run() {
			// Request parameters are the phone as mobile and a fixed type of "1". The verify and
			// reset requests send the same type.
			Bundle bundle = new Bundle();
			bundle.putString("mobile", etPhone.getText().toString());
			bundle.putString("type", "1");
			try {
				// Any exception here, whether from the request or from parsing a reply that is not
				// JSON, lands in the catch and shows the timeout text through what 2.
				String string = HttpUtil.fetchResponse(ApiUrls.SEND_CODE, bundle);
				JSONObject object = new JSONObject(string);
				handleSendCodeResponse(object);
             } catch (Exception e) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                messageHandler.sendMessage(msg);
            }
		}
	};
    /**
     * 校验验证码任务
     */
    private Runnable verifyCodeTask = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putString("mobile", etPhone.getText().toString());
            bundle.putString("type", "1");
            // Same mobile and type as the send request, plus the code the user entered.
            bundle.putString("code", etCode.getText().toString());
            try {
                // The verify request goes through HttpUtil.submitForm, while the send and reset
                // requests use fetchResponse.
                String string = HttpUtil.submitForm(ApiUrls.VERIFY_CODE, bundle);
                JSONObject object = new JSONObject(string);
                handleVerifyResponse(object);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                messageHandler.sendMessage(msg);
            }
        }
    };
	/**
	 * 处理发送短信返回的结果
	 */
	public void handleSendCodeResponse(JSONObject json) {
		try {
			// Server codes 0 to 3 map to the same what values, with the server's msg as the text.
			// A missing code field or any other value posts nothing. A JSONException, for example
			// from a missing msg, is only printed.
			if (json.has("code")) {
				int result_code = json.getInt("code");
				Message msg = Message.obtain();
				switch (result_code) {
					case 0:
						msg.what = 0;
						msg.obj = json.getString("msg");
						messageHandler.sendMessage(msg);
						break;
					case 1:
						msg.what = 1;
						msg.obj = json.getString("msg");
						messageHandler.sendMessage(msg);
						break;
					case 2:
						msg.what = 2;
						msg.obj = json.getString("msg");
						messageHandler.sendMessage(msg);
						break;
					case 3:
						msg.what = 3;
						msg.obj = json.getString("msg");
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
	/**
     * 处理校验验证码返回的结果
     */
    public void handleVerifyResponse(JSONObject json) {
        try {
            if (json.has("code")) {
                int result_code = json.getInt("code");
                Message msg = Message.obtain();
                // Unlike the send reply, success (code 0) becomes what 5 and carries the data
                // field instead of msg. Codes 1 to 3 carry msg, as in handleSendCodeResponse.
                switch (result_code) {
                    case 0:
                        msg.what = 5;
                        msg.obj = json.getString("data");
                        messageHandler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what = 1;
                        msg.obj = json.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = 2;
                        msg.obj = json.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 3:
                        msg.what = 3;
                        msg.obj = json.getString("msg");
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
    /**
     * 在主线程显示提示信息、跳转到重置密码页面并更新倒计时
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Cases 0 to 4 only toast msg.obj. Case 5 moves on to the next screen, and case 8
            // advances the countdown.
            switch (msg.what) {
                case 0:
                    String sendCodeMsg = (String) msg.obj;
                    Toast.makeText(LoginForgetActivity.this,sendCodeMsg,Toast.LENGTH_SHORT).show();
                    try{
                        JSONObject json = new JSONObject(sendCodeMsg);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    Toast.makeText(LoginForgetActivity.this,(String) msg.obj,Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(LoginForgetActivity.this,(String) msg.obj,Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(LoginForgetActivity.this,(String) msg.obj,Toast.LENGTH_SHORT).show();

                    break;
                case 4:
                    Toast.makeText(LoginForgetActivity.this,(String) msg.obj,Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    String verifyMsg= (String) msg.obj;
                    // The next screen gets the phone as username and the entered code as code.
                    // finish() then removes this screen, and the toast that follows still uses
                    // this activity as its context.
                    Intent intent = new Intent();
                    intent.setClass(LoginForgetActivity.this, LoginForgetActivity2.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("username",etPhone.getText().toString());
                    bundle.putString("code",etCode.getText().toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    Toast.makeText(LoginForgetActivity.this,verifyMsg,Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    // The text is set before the decrement. With secondsLeft at 1 the button shows
                    // 1 second, the value then reaches 0, countdownRunning is cleared, and the
                    // button gets its normal background and label back.
                    tvCountdown.setText(secondsLeft+"秒后获取验证码");
                    secondsLeft--;
                    if(secondsLeft<=0){
                        countdownRunning=false;
                        tvCountdown.setBackgroundResource(R.drawable.btn_main_buy);
                        tvCountdown.setText("获取验证码");
                    }
                    break;
            }
        }
    };
    /**
     * Only sleeps and posts what-8 messages. Every read and change of secondsLeft happens in
     * messageHandler.
     */
    public class CountdownThread extends Thread{
        @Override
        public void run(){
            // Each tick is posted after a one-second sleep. Because this is a do-while, one tick
            // is posted before countdownRunning is first checked.
            do{
                try {
                    // An interrupt during the sleep is printed, no tick is posted for that pass,
                    // and the loop goes on to the countdownRunning check.
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 8;
                    messageHandler.sendMessage(msg);
                }catch(InterruptedException e) {
                    e.printStackTrace();
                }
            }while(countdownRunning);
        }
    }

}
