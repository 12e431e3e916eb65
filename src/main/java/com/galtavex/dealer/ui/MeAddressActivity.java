/*
 * Lets the user edit a shipping address and then either just save it or save it and go on to place
 * an order, depending on how the screen was opened. initViews reads the launch extras into
 * addressType and buyId, fills the form through loadAddress and labels the button for the chosen
 * mode. A submit click runs submitTask on the shared executor, which posts the form and passes the
 * JSON reply to handleResponse. handleResponse turns the reply code into a Message for
 * messageHandler, which runs on the main thread. On code 0 the handler closes the screen when
 * addressType is "1", and otherwise calls placeOrder with buyId.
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
import com.galtavex.dealer.model.AddressModel;
import com.galtavex.dealer.network.BaseResponse;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;
import com.galtavex.dealer.utils.ViewUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeAddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * addressView shows the region part of the address and is filled by loadAddress; submitTask
     * does not send its text.
     */
    private TextView topTitleView,addressView,submitButton;
    private EditText nameEdit,phoneEdit,addressEdit;
    /**
     * "1" selects the save-only mode; any other value, including null when no extra was given,
     * selects the save-then-order flow.
     */
    private String addressType;
    /**
     * Set only when the launch extras contain "type1"; placeOrder sends it as the id of the
     * purchase.
     */
    private String buyId;

    /**
     * Runs on a worker thread, so it sends its results to messageHandler instead of touching views
     * or finishing the activity itself. It sends only consignee, address and phone, along with the
     * uid and key stored by PrefsHelper.
     */
    private Runnable submitTask = new Runnable() {
        @Override
        public void run() {
            Bundle params = new Bundle();
            params.putString("uid",PrefsHelper.getId(MeAddressActivity.this));
            params.putString("key", PrefsHelper.getKey(MeAddressActivity.this));
            params.putString("consignee",nameEdit.getText().toString());
            params.putString("address",addressEdit.getText().toString());
            params.putString("phone",phoneEdit.getText().toString());

            try {

                String returnStr = HttpUtil.post(ApiUrls.updateAddress,params);

                JSONObject responseJson = new JSONObject(returnStr);
                Log.e("12",returnStr);
                handleResponse(responseJson);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                messageHandler.sendMessage(msg);
            }
        }
    };

    /**
     * The no-argument Handler binds to the thread that builds the activity, which is the main
     * thread, so the toasts and finish calls below run where views can be used.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    Toast.makeText(MeAddressActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    // In save-only mode a successful save just closes the screen. In the order
                    // flow it places the order with the inherited userId and token and the stored
                    // buyId.
                    if ("1".equals(addressType)){
                        finish();
                    }else{
                        placeOrder(userId,token,buyId);
                    }
                    break;
                case 1:
                    Toast.makeText(MeAddressActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
                    break;
                // Has no break of its own, but it falls into default, which only breaks.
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
     * Fills the form from the first entry of the returned address list; with no saved address
     * the form stays empty.
     */
    public void loadAddress(String user,String key){
        HttpClient2.get(ApiUrls.addressList, RequestParams.addressParams(user,key), new UniversalCallback<AddressModel>(MeAddressActivity.this) {


            @Override
            public void onSuccess(AddressModel result) {
                super.onSuccess(result);
                Log.e("result",result.toString());
                List<AddressModel.DataBean> data = result.getData();
                if (data == null || data.isEmpty()) {
                    return;
                }
                // Only the first saved address is used. The region text goes to addressView and
                // the street text goes to addressEdit.
                nameEdit.setText(data.get(0).getConsignee());
                phoneEdit.setText(data.get(0).getPhone());
                addressView.setText(data.get(0).getPcaaddress());
                addressEdit.setText(data.get(0).getAddress());
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("result",isOnCallback+"");
            }

        });
    }

    /**
     * Places the order with id as the buy id. Only code 0 broadcasts "com.galtavex.buy008",
     * opens MainTab2Activity with type "1" and closes this screen. Other codes and errors leave
     * the user here with the address already saved.
     */
    public void placeOrder(String user,String key,String id){
        HttpClient2.post(ApiUrls.addAllOrder2, RequestParams.placeOrderParams(user,key,id), new UniversalCallback<BaseResponse>(MeAddressActivity.this) {

            @Override
            public void onSuccess(BaseResponse response) {
                super.onSuccess(response);
                Log.e("result",response.toString());
                if (response.getCode() == 0){
                    Intent cartBroadcast = new Intent();
                    cartBroadcast.setAction("com.galtavex.buy008");
                    sendBroadcast(cartBroadcast);

                    Intent  intent = new Intent(MeAddressActivity.this, MainTab2Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type","1");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);

            }

        });
    }

    /**
     * Sends a Message whose what equals the reply code and whose obj is the reply's "msg" text,
     * for codes 0, 1, 2, 3 and 99. A reply with no "code" or with any other code sends nothing. A
     * missing or non-integer field raises JSONException, which is only printed. For example,
     * {"code":0,"msg":"ok"} becomes what 0, so the handler shows "ok" and then either finishes or
     * places the order.
     */
    public void handleResponse(JSONObject responseObj) {
        try {
            if(responseObj.has("code")) {
                int code = responseObj.getInt("code");
                // Taken from the Message pool before the switch, so it is fetched even when no
                // case matches and nothing is sent.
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
        if (bundle != null) {
            if (bundle.containsKey("type")) {
                addressType = bundle.getString("type");
            }
        }

        // Read after "type", so when both extras are present "type1" wins and also brings buyId.
        // For example, type "1" with type1 "2" gives addressType "2", which is the order flow.
        if (bundle != null) {
            if (bundle.containsKey("type1")) {
                addressType = bundle.getString("type1");
                buyId = bundle.getString("buyid");
            }
        }

        // The callback writes to nameEdit and the other views assigned below, so they must already
        // be set when a reply is delivered.
        loadAddress(userId,token);

        topTitleView = (TextView) findViewById(R.id.tv_main_top_title);
        addressView = (TextView) findViewById(R.id.tv_me_order_address1);
        submitButton = (TextView) findViewById(R.id.tv_me_order_sumitt);
        nameEdit = (EditText) findViewById(R.id.et_me_order_name);
        phoneEdit = (EditText) findViewById(R.id.et_me_order_phone);
        addressEdit = (EditText) findViewById(R.id.et_me_order_address);

        // The button text and the title match the mode that messageHandler later uses for code 0.
        if ("1".equals(addressType)){
            submitButton.setText("保存并使用");
            setupTopBar(true,"修改地址");
        }else{
            submitButton.setText("确定并付款");
            setupTopBar(true,"确认地址");
        }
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
        return R.layout.activity_me_address;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // bindListeners registers only submitButton with this listener, so this case runs only
            // if some other code attaches it to the back view.
            case  R.id.ly_main_back:
                finish();
                break;
            case R.id.tv_me_order_sumitt:
                // Submits only when ViewUtils.isFastClick returns false; otherwise the click is
                // ignored.
                if (!ViewUtils.isFastClick()){
                    TaskExecutor.getInstance().execute(submitTask);
                }
                break;
            default:
                break;

        }
    }
}
