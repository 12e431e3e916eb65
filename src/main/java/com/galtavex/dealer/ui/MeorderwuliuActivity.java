/*
 * Shows the shipping details of one order. initViews reads the orderid extra and hands
 * loadLogisticsTask to TaskExecutor, which sends the stored uid and key with that id to
 * ApiUrls.orderLogistics off the main thread. handleResponse turns the reply's code into a Message
 * for uiHandler. For code 0, uiHandler fills the tracking number, carrier and phone views; for
 * code 99 it broadcasts the login action. Tapping the phone text calls the number kept from the
 * last shown reply, and the back layout closes the screen.
 */
package com.galtavex.dealer.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.base.MApplication;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MeorderwuliuActivity extends BaseActivity implements
        android.view.View.OnClickListener {
    private TextView topTitleView,orderIdView,timeView,phoneView;
    private TextView statusView;
    private LinearLayout backLayout;
    private String orderId;
    /**
     * Set only when a code 0 reply is shown; until then it is null, and a tap on the phone text
     * builds the URI "tel:null".
     */
    private String phone;

    /**
     * Runs on a TaskExecutor thread because it does blocking network I/O, and it reaches the views
     * only through uiHandler. Any exception, from the request, the JSON parse or handleResponse,
     * becomes what 2 carrying the timeout text.
     */
    private Runnable loadLogisticsTask=new Runnable() {
        @Override
        public void run() {
            Bundle dataBundle=new Bundle();
            dataBundle.putString("uid",PrefsHelper.getId(MeorderwuliuActivity.this));
            dataBundle.putString("key",PrefsHelper.getKey(MeorderwuliuActivity.this));
            dataBundle.putString("orderid",orderId);
            try {
                String jsonString=HttpUtil.get(ApiUrls.orderLogistics,dataBundle);
                JSONObject object=new JSONObject(jsonString);
                Log.e("12",jsonString);
                handleResponse(object);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                uiHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Created by the no-argument constructor while the activity is constructed, so it is bound to
     * the main thread's looper and handleMessage may change views.
     */
    private Handler uiHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // msg.obj is the text of the reply's data field, parsed again here into an
                    // object with logisticsorderid, companyname and phone.
                    String data= (String) msg.obj;
                    try {
                        JSONObject jsonObject=new JSONObject(data);
                        orderIdView.setText("运单编号："+jsonObject.getString("logisticsorderid"));
                        statusView.setText("承运公司："+jsonObject.getString("companyname"));
                        phoneView.setText(jsonObject.getString("phone"));
                        // Keeps the same value that is displayed, so onClick dials exactly what
                        // the user sees.
                        phone=jsonObject.getString("phone");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing key stops this case where it fails: views set before it keep
                        // their new text, and later ones keep their old text.
                        Log.e("4444444", "数据解析出错");
                    }
                    break;
                case 99:
                    Intent intent=new Intent("com.galtavex.dealer.login");
                    sendBroadcast(intent);
                    break;
            }
        }
    };

    /**
     * Maps the reply's integer code onto a Message whose what equals that code. Code 0 carries
     * data, which getString returns as JSON text even when it is a nested object. Codes 1, 2, 3
     * and 99 carry msg. For example, {"code":0,"data":{...}} posts what 0 with the object's text.
     * A reply without code, or with any other code, posts nothing.
     */
    public void handleResponse(JSONObject jsonObject) {
        try {
            if (jsonObject.has("code")) {
                int code = jsonObject.getInt("code");
                Message message = Message.obtain();

                switch (code) {
                    case 0:
                        message.what = 0;
                        message.obj = jsonObject.getString("data");
                        uiHandler.sendMessage(message);
                        break;
                    case 1:
                        message.what = 1;
                        message.obj = jsonObject.getString("msg");
                        uiHandler.sendMessage(message);
                        break;
                    case 2:
                        message.what = 2;
                        message.obj = jsonObject.getString("msg");
                        uiHandler.sendMessage(message);
                        break;
                    case 3:
                        message.what = 3;
                        message.obj = jsonObject.getString("msg");
                        uiHandler.sendMessage(message);
                        break;
                    case 99:
                        message.what = 99;
                        message.obj = jsonObject.getString("msg");
                        uiHandler.sendMessage(message);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initViews() {

        MApplication.getInstance().addLoginActivity(this);
        Bundle bundle = getIntent().getExtras();
        // Without an orderid extra, orderId stays null and the request is still sent with it.
        if (bundle != null && bundle.containsKey("orderid")) {
            orderId = bundle.getString("orderid");
        }
        topTitleView = (TextView) findViewById(R.id.tv_main_top_title);
        orderIdView=(TextView)findViewById(R.id.tv_me_order_id);
        statusView= (TextView) findViewById(R.id.tv_me_order_stu);
        timeView= (TextView) findViewById(R.id.tv_me_order_time);
        phoneView=(TextView)findViewById(R.id.tv_me_order_time2);

        setupTopBar(true, "物流详情");
        backLayout = (LinearLayout) findViewById(R.id.ly_main_back);
        // The request starts once for each creation of the screen, after the views are found, so
        // uiHandler has them to fill when the reply arrives.
        TaskExecutor.getInstance().execute(loadLogisticsTask);

    }

    @Override
    public void initData() {
    }

    @Override
    public void bindListeners() {
        backLayout.setOnClickListener(this);
        phoneView.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_me_order_wuliu;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_main_back:
                MeorderwuliuActivity.this.finish();
                break;
            case R.id.tv_me_order_time2:
                Intent intent=new Intent();
                // ACTION_CALL places the call directly rather than opening the dialer, and it
                // needs the CALL_PHONE permission.
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
                break;


        }
    }
}
