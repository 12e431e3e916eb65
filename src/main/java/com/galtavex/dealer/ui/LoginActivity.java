/*
 * Both background tasks report back only through handler messages, which run on the main thread.
 * The message codes chain the steps: 0 stores the session and starts freightTask, 1 shows a toast,
 * 2 stores the freight tariff and 3 skips it. Both 2 and 3 end in openMain. The tasks read the
 * fields and prefs at the moment they run, so freightTask has to start only after case 0 has saved
 * uid and key.
 */
package com.galtavex.dealer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.base.MApplication;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.DateUtils;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面。Started by WelcomeActivity ("mdata"), by LoginReceiver (type "99") and after logout.
 * Login runs on a TaskExecutor thread; on code 0 the session is stored, the freight tariff is
 * loaded from feightInfo, and MainTabActivity is opened.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText etName;
    private EditText etPassword;
    private Button btnLogin;
    private TextView tvForget;

    @Override
    public void initViews() {
        // Registers this screen with the application singleton as soon as the views are set up.
        MApplication.getInstance().addLoginActivity(this);
        etName = (EditText) findViewById(R.id.et_login_phone);
        etPassword = (EditText) findViewById(R.id.et_login_password);
        btnLogin = (Button) findViewById(R.id.btn_login_summit);
        tvForget = (TextView) findViewById(R.id.tv_login_forget);
        setupTopBar(false, "登录");
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {
        btnLogin.setOnClickListener(this);
        tvForget.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_summit:
                // The name is checked first, so with both empty only the name prompt appears.
                if (DateUtils.isNotEmpty(etName.getText().toString())) {
                    if (DateUtils.isNotEmpty(etPassword.getText().toString())) {
                        // Runs off the main thread because HttpUtil.post returns only once the
                        // reply string is in.
                        TaskExecutor.getInstance().execute(loginTask);
                    } else {
                        Toast.makeText(LoginActivity.this, "您输入的密码为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "您输入的用户名为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_login_forget:
                // The forgot-password screen opens on top, and this screen stays on the back
                // stack.
                startActivity(new Intent(LoginActivity.this, LoginForgetActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 登录任务
     */
    private Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            // The text is read on the worker thread when the task runs, not when the button was
            // tapped.
            bundle.putString("username", etName.getText().toString());
            bundle.putString("password", etPassword.getText().toString());
            try {
                // Any failure here goes to the catch below: the request itself, the JSON parse, or
                // a missing code, data or msg key.
                String response = HttpUtil.post(ApiUrls.login, bundle);
                JSONObject json = new JSONObject(response);
                // Code 0 hands "data" to the handler as what 0; any other code hands "msg" as
                // what 1, which is toasted.
                Message msg = Message.obtain();
                if (json.getInt("code") == 0) {
                    msg.what = 0;
                    // data travels as its JSON text and is parsed again in handler case 0.
                    msg.obj = json.getString("data");
                } else {
                    msg.what = 1;
                    msg.obj = json.getString("msg");
                }
                handler.sendMessage(msg);
            } catch (Exception e) {
                // Every exception is reported with the same timeout text, whatever its cause.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = "网络连接超时";
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * 运费信息任务：{uid, key} -> data {first_mass, first_mass_feight, follow_mass, follow_mass_feight}
     */
    private Runnable freightTask = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putString("uid", PrefsHelper.getId(LoginActivity.this));
            bundle.putString("key", PrefsHelper.getKey(LoginActivity.this));
            Message msg = new Message();
            // Any failure still opens the main screen (what 3); the prefs then keep their
            // defaults.
            msg.what = 3;
            try {
                String response = HttpUtil.get(ApiUrls.feightInfo, bundle);
                JSONObject json = new JSONObject(response);
                // Only code 0 turns the message into what 2 with the data string; any other code
                // leaves what 3.
                if (json.getInt("code") == 0) {
                    msg.what = 2;
                    msg.obj = json.getString("data");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Exactly one message is sent per run, so openMain is reached once per freight
            // request.
            handler.sendMessage(msg);
        }
    };

    /**
     * Created with the no-argument constructor on the activity's main thread, so every case here
     * may touch views and start activities.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // data must hold uid, key, name and phone. A missing field throws before
                        // freightTask starts, so the screen stays open with no toast, and any
                        // setters that already ran keep their values.
                        JSONObject data = new JSONObject((String) msg.obj);
                        PrefsHelper.setId(LoginActivity.this, data.getString("uid"));
                        PrefsHelper.setKey(LoginActivity.this, data.getString("key"));
                        PrefsHelper.setName(LoginActivity.this, data.getString("name"));
                        PrefsHelper.setMePhone(LoginActivity.this, data.getString("phone"));
                        PrefsHelper.login(LoginActivity.this);
                        // Lets LoginReceiver react again to the next code 99.
                        PrefsHelper.clearAgainLogin(LoginActivity.this);
                        // Started only after uid and key are stored, because freightTask reads
                        // them back from the prefs.
                        TaskExecutor.getInstance().execute(freightTask);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // Shows either the server's msg or the timeout text from loginTask; the user
                    // stays on this screen.
                    Toast.makeText(LoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    try {
                        JSONObject data = new JSONObject((String) msg.obj);
                        // Values are narrowed from double to float for the prefs. A missing field
                        // stops the setters that follow it, but openMain still runs after the
                        // catch.
                        PrefsHelper.setFirstMass(LoginActivity.this, (float) data.getDouble("first_mass"));
                        PrefsHelper.setFirstMassFeight(LoginActivity.this, (float) data.getDouble("first_mass_feight"));
                        PrefsHelper.setFollowMass(LoginActivity.this, (float) data.getDouble("follow_mass"));
                        PrefsHelper.setFollowMassFeight(LoginActivity.this, (float) data.getDouble("follow_mass_feight"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    openMain();
                    break;
                case 3:
                    openMain();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Closes the screens left over from the previous session (a code-99 re-login), then opens
     * the main screen.
     */
    private void openMain() {
        MApplication.getInstance().finishPendingActivities();
        startActivity(new Intent(LoginActivity.this, MainTabActivity.class));
        // Finishing removes the login screen, so Back from the main screen does not return here.
        finish();
    }
}
