/*
 * Sends free-text feedback to the server. A click on the submit button checks that the text box is
 * not empty, copies its text into feedbackContent and runs submitTask on the shared executor. The
 * task posts uid, key and content and passes the JSON reply to handleResponse, which turns the
 * reply code into a Message for messageHandler. On the main thread the handler shows a toast and
 * closes the screen on success, shows the text it was given for code 2 or a network failure, and
 * broadcasts the login action for code 99.
 */
package com.galtavex.dealer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.base.MApplication;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFanActivity extends BaseActivity implements View.OnClickListener{

    private Button submitButton;
    private EditText contentEdit;
    /**
     * Written on the main thread just before submitTask is queued. The task reads this field, not
     * the EditText.
     */
    private String feedbackContent;
    private String titleText,extraKey;

    /**
     * Runs on a worker thread, so every result goes through messageHandler.
     */
    private Runnable submitTask = new Runnable() {
        @Override
        public void run() {
            Bundle params = new Bundle();
            params.putString("uid",PrefsHelper.getId(MeFanActivity.this));
            params.putString("key", PrefsHelper.getKey(MeFanActivity.this));
            params.putString("content",feedbackContent);

            try {
                String returnStr = HttpUtil.post(ApiUrls.opinion,params);

                JSONObject responseJson = new JSONObject(returnStr);
                handleResponse(responseJson);
            } catch (Exception e) {
                // Reuses what 2, so a failed request shows its timeout text through the same toast
                // branch as a server reply with code 2.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                messageHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Bound to the main thread that builds the activity, so the toasts and finish calls here run
     * on the UI thread.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    Toast.makeText(MeFanActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 1:
                    Toast.makeText(MeFanActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(MeFanActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // Has no break, but it falls into default, which only breaks.
                case 99:
                    Intent local = new Intent();
                    local.setAction("com.galtavex.dealer.login");
                    sendBroadcast(local);
                default:
                    break;
            }
        }
    };

    /**
     * Maps codes 0, 1, 2, 3 and 99 to a Message with the same what and the reply's "msg" text.
     * Code 3 has no case in messageHandler, so it shows nothing. Other codes, a missing "code", or
     * a JSONException from a missing field send no message at all.
     */
    public void handleResponse(JSONObject responseObj) {
        try {
            if(responseObj.has("code")) {
                int code = responseObj.getInt("code");
                Message msg = Message.obtain();
                switch (code) {
                    case 0:
                        msg.what = 0;
                        msg.obj = responseObj.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what = 1;
                        msg.obj = responseObj.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = 2;
                        msg.obj = responseObj.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 3:
                        msg.what = 3;
                        msg.obj = responseObj.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 99:
                        msg.what = 99;
                        msg.obj = responseObj.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    default:
                        break;
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    @Override
    public void initViews() {
        MApplication.getInstance().addLoginActivity(this);
        Bundle bundle = this.getIntent().getExtras();
        // The "k" value is read only when a "title" extra is present.
        if (bundle!=null){
            if (bundle.containsKey("title")){
                titleText = bundle.getString("title");
                extraKey = bundle.getString("k");
            }
        }

        setupTopBar(true,"意见反馈");
        contentEdit = (EditText) findViewById(R.id.et_me_text);
        submitButton = (Button) findViewById(R.id.bt_me_self_summit);

    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {

        submitButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_me_setting_fankui;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ly_main_back:
                finish();
                break;
            case R.id.bt_me_self_summit:
                // Only a fully empty box is rejected. Text made of spaces, such as "  ", is not
                // empty and is sent as it is.
                if (!contentEdit.getText().toString().isEmpty()){
                    feedbackContent = contentEdit.getText().toString();
                    TaskExecutor.getInstance().execute(submitTask);
                }else{
                    Toast.makeText(this,"您的输入为空！",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both lifecycle overrides only call through to the superclass.
     */
    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }
}
