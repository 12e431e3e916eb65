/*
 * Lets the signed-in user change the password from a screen that builds its own top bar, since it
 * extends AppCompatActivity rather than BaseActivity. The submit button checks that both fields
 * are filled, then queues submitRunnable on TaskExecutor, which posts uid, key and both passwords
 * to ApiUrls.updatePwd. handleResponse maps the server code to a Message with the same what, and
 * handler closes the screen on 0 and broadcasts the login action on 99. Codes 1 to 3 and network
 * failures reach the handler but change nothing on screen.
 */
package com.galtavex.dealer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.base.MApplication;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.DateUtils;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity  extends AppCompatActivity {
    private EditText oldPasswordInput,newPasswordInput;
    private Button submitButton;
    private TextView titleView;
    private LinearLayout backLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changpsw);
        MApplication.getInstance().addLoginActivity(this);
        backLayout = (LinearLayout) findViewById(R.id.ly_main_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The ids carry login-screen names: the old password is read from et_login_phone and the
        // new one from et_login_password.
        oldPasswordInput = (EditText) findViewById(R.id.et_login_phone);
        newPasswordInput = (EditText) findViewById(R.id.et_login_password);
        submitButton = (Button) findViewById(R.id.btn_login_summit);
        titleView = (TextView) findViewById(R.id.tv_main_top_title);
        titleView.setText("修改密码");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new password is checked first, so when both fields are empty the toast names
                // the new password.
                if (DateUtils.isNotEmpty(newPasswordInput.getText().toString())){
                    if (DateUtils.isNotEmpty(oldPasswordInput.getText().toString())){
                        // Each tap that passes both checks queues its own request; nothing here
                        // disables the button while one is running.
                        TaskExecutor.getInstance().execute(submitRunnable);
                    }else {
                        Toast.makeText(ChangePwdActivity.this,"您输入的原密码为空",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(ChangePwdActivity.this,"您输入的新密码为空",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * oldPasswordInput is sent as "password". newPasswordInput is sent twice, as "newpass1" and
     * "newpass2", so the two always match.
     */
    private Runnable submitRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle= new Bundle();
            bundle.putString("uid", PrefsHelper.getId(ChangePwdActivity.this));
            bundle.putString("key",PrefsHelper.getKey(ChangePwdActivity.this));
            bundle.putString("password",oldPasswordInput.getText().toString());
            bundle.putString("newpass1",newPasswordInput.getText().toString());
            bundle.putString("newpass2",newPasswordInput.getText().toString());
            try {
                // Sent with post, while the list and balance screens use get.
                String response =  HttpUtil.post(ApiUrls.updatePwd, bundle);
                JSONObject jsonObject = new JSONObject(response);
                handleResponse(jsonObject);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                handler.sendMessage(msg);
            }
        }
    };
    /**
     * Example: {"code":0,"data":"..."} becomes what 0 and closes the screen. A code 0 reply
     * without a "data" key throws JSONException before sending, so the screen stays open even
     * though the server reported success. Codes outside 0–3 and 99, or a reply with no "code",
     * send nothing.
     */
    public void handleResponse(JSONObject jsonObject) {
        try {
            if (jsonObject.has("code")){
                int code = jsonObject.getInt("code");
                Message msg =  Message.obtain();
                switch (code) {
                    case 0:
                        msg.what=0;
                        msg.obj=jsonObject.getString("data");
                        handler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what=1;
                        msg.obj=jsonObject.getString("msg");
                        handler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what=2;
                        msg.obj=jsonObject.getString("msg");
                        handler.sendMessage(msg);
                        break;
                    case 3:
                        msg.what=3;
                        msg.obj=jsonObject.getString("msg");
                        handler.sendMessage(msg);
                        break;
                    case 99:
                        msg.what=99;
                        msg.obj=jsonObject.getString("msg");
                        handler.sendMessage(msg);
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Success closes the screen without any toast.
                    finish();
                    break;
                // Codes 1, 2 and 3 carry the server's text in obj, but it is not shown.
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 99:
                    Intent intent=new Intent("com.galtavex.dealer.login");
                    sendBroadcast(intent);
                    break;
                default:
                    break;
            }
        }

    };

}
