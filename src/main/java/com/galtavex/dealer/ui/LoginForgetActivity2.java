/*
 * Runs the second password-reset step. It takes the phone number and verified SMS code passed in
 * by LoginForgetActivity, collects a new password and submits all three on a TaskExecutor thread.
 * handleResetResponse turns the JSON reply into a Message, and messageHandler shows the server's
 * text and closes the screen on success.
 */
package com.galtavex.dealer.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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

public class LoginForgetActivity2 extends BaseActivity implements View.OnClickListener {


    private EditText etNewPassword;
    private Button btnSubmit;
    private LinearLayout layoutBack;
    private TextView tvTitle;


    private String username;
    private String verifyCode;


    @Override
    public void initViews() {
        MApplication.getInstance().addLoginActivity(this);
        // Both values are read only when the extras hold "username". Otherwise username and
        // verifyCode stay null and go into the reset request as null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("username")) {
            username = bundle.getString("username");
            verifyCode = bundle.getString("code");
        }
        // On this screen's layout the et_login_password view holds the new password.
        etNewPassword = (EditText) findViewById(R.id.et_login_password);
        btnSubmit = (Button) findViewById(R.id.btn_login_summit);
        layoutBack = (LinearLayout) findViewById(R.id.ly_main_back);
        tvTitle = (TextView) findViewById(R.id.tv_main_top_title);
        tvTitle.setText("重置密码");

    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {
        layoutBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_forget2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_main_back:
                finish();
                break;
            case R.id.btn_login_summit:
                // Only emptiness is checked before sending; any non-empty text is submitted as the
                // password.
                if (DateUtils.isNotEmpty(etNewPassword.getText().toString())) {
                    TaskExecutor.getInstance().execute(resetPasswordTask);
                }else{
                    Toast.makeText(LoginForgetActivity2.this,"您输入的新密码为空",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 修改密码任务
     */
    private Runnable resetPasswordTask = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            // Sends username, a fixed type of "1", the new password and the code carried over from
            // the previous step.
            bundle.putString("username", username);
            bundle.putString("type", "1");
            bundle.putString("password", etNewPassword.getText().toString());
            bundle.putString("code", verifyCode);
            try {
                // Any exception, including a reply that is not JSON, is caught below and shown as
                // the timeout text through what 2.
                String string = HttpUtil.fetchResponse(ApiUrls.RESET_PASSWORD, bundle);
                JSONObject object = new JSONObject(string);
                handleResetResponse(object);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                messageHandler.sendMessage(msg);
            }
        }
    };

    /**
     * 处理重置密码返回的结果
     */
    public void handleResetResponse(JSONObject json) {
        try {
            // Codes 0–3 become messages with the same what and the server's "msg". A missing
            // "code", any other code, or a JSONException shows nothing.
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
     * 在主线程显示提示信息，重置成功时关闭页面
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // what 0 means success: the screen finishes and the toast still uses this activity as
            // its context. Cases 1, 2, 3 and 5 only show msg.obj.
            switch (msg.what) {
                case 0:
                    String resetMsg = (String) msg.obj;
                    finish();

                    Toast.makeText(LoginForgetActivity2.this, resetMsg, Toast.LENGTH_SHORT).show();

                    break;


                case 1:
                    Toast.makeText(LoginForgetActivity2.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                // Codes 2 and 3 share one branch. what 2 also carries the timeout text posted by
                // the request's catch.
                case 3:
                    Toast.makeText(LoginForgetActivity2.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(LoginForgetActivity2.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;


            }
        }
    };


}
