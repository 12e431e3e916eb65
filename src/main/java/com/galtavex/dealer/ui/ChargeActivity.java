/*
 * Shows the account balance and links to the top-up and consumption screens. onResume, rather than
 * initData, queues loadRunnable, so the balance is fetched again each time this screen comes
 * forward, such as after returning from ChargeMainActivity. handleResponse maps the server code to
 * a Message with the same what. The handler writes the data into moneyView on 0, shows a toast on
 * 1 and broadcasts the login action on 99.
 */
package com.galtavex.dealer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;
import com.galtavex.dealer.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeActivity extends BaseActivity implements View.OnClickListener {
    private TextView chargeButton, moneyView;
    private LinearLayout backLayout, deleteLayout;
    @Override
    public void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.ly_main_back);
        deleteLayout = (LinearLayout) findViewById(R.id.ly_main_delt);
        // A TextView used as the top-up button; its clicks go to onClick through bindListeners.
        chargeButton = (TextView) findViewById(R.id.tv_charge_go);
        moneyView = (TextView) findViewById(R.id.tv_pay_money);
    }

    @Override
    public void initData() {
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a new request, and every reply writes to the same view, so the last
        // one to arrive decides the text.
        TaskExecutor.getInstance().execute(loadRunnable);
    }
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putString("uid", PrefsHelper.getId(ChargeActivity.this));
            bundle.putString("key", PrefsHelper.getKey(ChargeActivity.this));
            try {
                String response = HttpUtil.get(ApiUrls.userBlance, bundle);
                JSONObject jsonObject = new JSONObject(response);
                Log.e("mjJsonObject", response);
                handleResponse(jsonObject);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                handler.sendMessage(msg);
            }
        }
    };
    public void handleResponse(JSONObject jsonObject) {
        try {
            if (jsonObject.has("code")) {
                int code = jsonObject.getInt("code");
                Message msg = Message.obtain();
                switch (code) {
                    case 0:
                        msg.what = 0;
                        // The balance is read as a string and shown exactly as the server sends
                        // it, with no formatting.
                        msg.obj = jsonObject.getString("data");
                        handler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what = 1;
                        msg.obj = jsonObject.getString("msg");
                        handler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = 2;
                        msg.obj = jsonObject.getString("msg");
                        handler.sendMessage(msg);
                        break;
                    case 3:
                        msg.what = 3;
                        msg.obj = jsonObject.getString("msg");
                        handler.sendMessage(msg);
                        break;
                    case 99:
                        msg.what = 99;
                        msg.obj = jsonObject.getString("msg");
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
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String str = (String) msg.obj;
                    moneyView.setText(str);
                    break;
                case 1:
                    // A fixed text is shown; the server's "msg" in obj is not used.
                    Toast.makeText(ChargeActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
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

    @Override
    public void bindListeners() {
        chargeButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_me_charge;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_charge_go:
                // ChargeMainActivity opens only when ViewUtils.isFastClick returns false, so rapid
                // repeat taps are filtered out.
                if (!ViewUtils.isFastClick()){
                    startActivity(new Intent(this, ChargeMainActivity.class));
                }
                break;
            case R.id.ly_main_back:
                finish();
                break;
            case R.id.ly_main_delt:
                // This link to ConsumeActivity has no fast-click check.
                startActivity(new Intent(this, ConsumeActivity.class));
                break;
            default:
                break;
        }

    }
}
