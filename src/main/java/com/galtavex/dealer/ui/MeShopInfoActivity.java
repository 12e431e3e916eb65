/*
 * Edits one store field, chosen by the caller through the extras title, k and content, and submits
 * the typed value to the server. A TextWatcher greys out and disables the submit button while the
 * box is empty or holds exactly the hint. On a tap, onClick checks the length limit tied to the
 * title and, if it passes, runs submitTask, which posts uid, key, k and v and hands the JSON reply
 * to handleResponse. The handler shows the server's message, stores a new phone in preferences
 * when the field is phone, and closes the screen on success.
 */
package com.galtavex.dealer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MeShopInfoActivity extends BaseActivity implements View.OnClickListener {
    private EditText inputEdit;
    private ImageView closeImage;
    private Button submitButton;
    private String title;
    /**
     * Set from the input box only when a submit tap passes the empty check; read later by
     * submitTask and by the handler's success branch.
     */
    private String value;
    /**
     * Field name sent as k, for example title when this screen is opened from the shop-name row; a
     * value of phone makes a successful save also update the stored phone.
     */
    private String fieldKey;
    /**
     * Result of the last submit check; reset on each tap, so an earlier pass cannot send a new
     * value.
     */
    private Boolean valid ;
    private String hint;
    private LinearLayout backLayout;
    private Runnable submitTask;
    private Handler handler;

    public MeShopInfoActivity() {
        super();
        this.valid = false;
        // Posts the edit; any exception from the request or from JSON parsing becomes what 2 with
        // a timeout text, which the handler shows as a toast.
        this.submitTask = new Runnable() {
            @Override
            public void run() {
                final Bundle map = new Bundle();
                map.putString("uid", PrefsHelper.getId(MeShopInfoActivity.this));
                map.putString("key", PrefsHelper.getKey(MeShopInfoActivity.this));
                map.putString("k", MeShopInfoActivity.this.fieldKey);
                map.putString("v", MeShopInfoActivity.this.value);
                try {
                    final String response = HttpUtil.post(ApiUrls.editStoreInfo, map);
                    final JSONObject jsonObject = new JSONObject(response);

                    handleResponse(jsonObject);
                } catch (Exception e) {
                    final Message msg = new Message();
                    msg.what = 2;
                    msg.obj = "网络连接超时";
                    MeShopInfoActivity.this.handler.sendMessage(msg);
                }
            }
        };
        this.handler = new Handler() {
            @Override
            public void handleMessage(final Message message) {
                switch (message.what) {
                    case 0:
                        Toast.makeText(MeShopInfoActivity.this, (String) message.obj, Toast.LENGTH_SHORT).show();
                        // Saving the phone to preferences lets the shop screen show it on resume
                        // without another request; other fields change nothing locally.
                        if (MeShopInfoActivity.this.fieldKey.equals("phone")) {
                            PrefsHelper.setOnePhone(MeShopInfoActivity.this, MeShopInfoActivity.this.value);
                            PrefsHelper.setMePhone(MeShopInfoActivity.this, MeShopInfoActivity.this.value);
                        }
                        // The screen closes only on code 0; codes 1 and 2 and failed requests keep
                        // it open so the user can try again.
                        MeShopInfoActivity.this.finish();
                        break;
                    case 1:
                        Toast.makeText(MeShopInfoActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(MeShopInfoActivity.this, (String) message.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case 99:
                        final Intent intent = new Intent("com.galtavex.dealer.login");
                        MeShopInfoActivity.this.sendBroadcast(intent);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void initViews() {
        // The keyboard opens with the screen.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        MApplication.getInstance().addLoginActivity(this);
        final Bundle bundle = this.getIntent().getExtras();
        // All three extras are read only when title is present; otherwise title, key and hint stay
        // null.
        if (bundle != null && bundle.containsKey("title")) {
            this.title = bundle.getString("title");
            this.fieldKey = bundle.getString("k");
            this.hint = bundle.getString("content");
        }
        this.backLayout = (LinearLayout)this.findViewById(R.id.ly_main_back);
        setupTopBar(true, this.title);
        this.closeImage = (ImageView)this.findViewById(R.id.iv_me_self_off);
        this.inputEdit = (EditText)this.findViewById(R.id.et_me_text);
        this.submitButton = (Button)this.findViewById(R.id.bt_me_self_summit);
        // Starts grey to match the button being made unclickable in bindListeners, before any text
        // is typed.
        this.submitButton.setBackgroundResource(R.drawable.btn_main_buy_hui);
        this.inputEdit.setHint(this.hint);
        this.inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Example: typing one character makes the button active; deleting back to zero
                // characters makes it grey and unclickable again.
                if (MeShopInfoActivity.this.inputEdit.length() >= 1) {
                    MeShopInfoActivity.this.submitButton.setBackgroundResource(R.drawable.btn_main_buy);
                    MeShopInfoActivity.this.submitButton.setClickable(true);
                } else if (MeShopInfoActivity.this.inputEdit.length() == 0) {
                    MeShopInfoActivity.this.submitButton.setBackgroundResource(R.drawable.btn_main_buy_hui);
                    MeShopInfoActivity.this.submitButton.setClickable(false);
                }
                // input equal to the hint cannot be submitted
                if (MeShopInfoActivity.this.inputEdit.getText().toString().trim().equals(MeShopInfoActivity.this.hint)) {
                    // Runs after the length check, so it overrides the enable; because of the
                    // trim, spaces before or after the hint text still count as a match.
                    MeShopInfoActivity.this.submitButton.setBackgroundResource(R.drawable.btn_main_buy_hui);
                    MeShopInfoActivity.this.submitButton.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void bindListeners() {
        this.submitButton.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call must follow it for the button to
        // start disabled.
        this.submitButton.setClickable(false);
        this.closeImage.setOnClickListener(this);
        this.backLayout.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_self_info;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.bt_me_self_summit: {
                if (DateUtils.isNotEmpty(this.inputEdit.getText().toString())) {
                    this.value = this.inputEdit.getText().toString();
                    this.valid = false;
                    // The limit depends on the title: for the phone title an 11-character entry is
                    // sent and a 12-character one gets a toast; for the shop-name title the limit
                    // is 10; any other title leaves valid false and sends nothing.
                    switch (this.title) {
                        case "修改手机号": {
                            if (this.value.length() <= 11) {
                                this.valid = true;
                            } else {
                                Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_LONG).show();
                            }
                            break;
                        }
                        case "修改店铺名称": {
                            if (this.value.length() <= 10) {
                                this.valid = true;
                            } else {
                                Toast.makeText(this, "请输入正确的店铺名称！", Toast.LENGTH_LONG).show();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    if (this.valid) {
                        // submitTask reads value and fieldKey when it runs, and both are already
                        // set by this point.
                        TaskExecutor.getInstance().execute(this.submitTask);
                    }
                } else {
                    Toast.makeText(this, "您的输入为空！", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.ly_main_back: {
                this.finish();
                break;
            }
            case R.id.iv_me_self_off: {
                // Clearing the text also fires the TextWatcher, which greys out and disables the
                // submit button.
                this.inputEdit.setText("");
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Passes the server's result code and message on to the handler.
    public void handleResponse(JSONObject json) {
        try {
            // A reply without a code sends nothing, and the screen stays open.
            if (json.has("code")) {
                final int code = json.getInt("code");

                final Message message = Message.obtain();
                switch (code) {
                    case 0:
                        message.what = 0;
                        // Here code 0 carries msg rather than data, so the handler's branch 0 can
                        // show it as the toast before closing.
                        message.obj = json.getString("msg");
                        this.handler.sendMessage(message);
                        break;

                    case 1:
                        message.what = 1;
                        // Branch 1 of the handler shows a fixed parameter-error text and ignores
                        // this msg; branch 2 shows it.
                        message.obj = json.getString("msg");
                        this.handler.sendMessage(message);
                        break;

                    case 2:
                        message.what = 2;
                        message.obj = json.getString("msg");
                        this.handler.sendMessage(message);
                        break;

                    case 3:
                        message.what = 3;
                        message.obj = json.getString("msg");
                        this.handler.sendMessage(message);
                        break;

                    case 99:
                        message.what = 99;
                        message.obj = json.getString("msg");
                        this.handler.sendMessage(message);
                        break;
                    default:
                        break;
                }
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
