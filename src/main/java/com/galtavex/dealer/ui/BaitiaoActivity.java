/*
 * Shows the user's credit-line summary. initViews binds the views and runs loadRunnable through
 * TaskExecutor, which requests ApiUrls.iouInfo2 with the saved uid and key. dispatchResponse turns
 * the reply's code into a Message for messageHandler. The handler fills the amount and count
 * views, toasts an error, or broadcasts the login action for code 99. Tapping one of three amount
 * rows opens RepaymentActivity with a title and a day span of 7, 30 or 0; the order row opens
 * BaitiaoMainActivity.
 */
package com.galtavex.dealer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.base.MApplication;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.ui.me.BaitiaoMainActivity;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class BaitiaoActivity extends BaseActivity implements View.OnClickListener {
    private TextView oweView,totalCountView,noticeView,sevenDayMoneyView,thirtyDayMoneyView,allMoneyView,sevenDayCountView,thirtyDayCountView,allDayCountView;
    private ImageView sevenDayBadge,thirtyDayBadge,allDayBadge;
    private RelativeLayout sevenDayLayout,thirtyDayLayout,allDayLayout,orderLayout;
    /**
     * Last values read from the reply's data object, set only in the code-0 branch of
     * messageHandler.
     */
    private String oweText,allCountText,noticeText;
    /**
     * Performs the request and parses the body. Any exception, including a body that is not valid
     * JSON, is reported as what 2 with the timeout text. So a malformed reply also appears to the
     * user as a timeout.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle params = new Bundle();
            params.putString("uid", PrefsHelper.getId(BaitiaoActivity.this));
            params.putString("key", PrefsHelper.getKey(BaitiaoActivity.this));
            try {
                String response = HttpUtil.request(ApiUrls.iouInfo2, params);
                JSONObject jsonObject = new JSONObject(response);
                Log.e("mjJsonObject", response);
                dispatchResponse(jsonObject);
            } catch (Exception e) {
                Message msg = new Message();
                // what 2 goes to the handler branch that toasts msg.obj, so the user sees this
                // timeout text.
                msg.what = 2;
                msg.obj = "网络连接超时";
                messageHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Maps the server code one-to-one onto msg.what: 0 carries the "data" field as a string, while
     * 1, 2, 3 and 99 carry "msg". A reply with no code, or any other code, sends nothing, so the
     * screen keeps its layout text. A missing data or msg field raises JSONException, which is
     * only printed.
     */
    public void dispatchResponse(JSONObject jsonObject) {
        try {
            if (jsonObject.has("code")) {
                int code = jsonObject.getInt("code");
                Message msg = Message.obtain();
                switch (code) {
                    case 0:
                        msg.what = 0;
                        msg.obj = jsonObject.getString("data");
                        messageHandler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what = 1;
                        msg.obj = jsonObject.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = 2;
                        msg.obj = jsonObject.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 3:
                        msg.what = 3;
                        msg.obj = jsonObject.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 99:
                        msg.what = 99;
                        msg.obj = jsonObject.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created while the activity is constructed, so handleMessage runs on that thread's looper and
     * may update views. loadRunnable and dispatchResponse change the screen only by sending
     * messages here.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // The data object arrives as a JSON string and is parsed again here. If a
                    // field is missing, getString throws at that point: views set before it keep
                    // their new text and the rest keep the old.
                    String jsonString = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        oweText = jsonObject.getString("user_owe");
                        allCountText = jsonObject.getString("allcount");
                        noticeText = jsonObject.getString("notice");

                        oweView.setText(oweText);
                        totalCountView.setText(allCountText);
                        noticeView.setText(noticeText);

                        // Each period bucket ("seaven", "thirty", "all") is read as text under its
                        // key and parsed into its own object holding money and count.
                        JSONObject sevenDay = new JSONObject(jsonObject.getString("seaven"));
                        JSONObject thirtyDay = new JSONObject(jsonObject.getString("thirty"));
                        JSONObject allDay = new JSONObject(jsonObject.getString("all"));

                        sevenDayMoneyView.setText(sevenDay.getString("money"));
                        thirtyDayMoneyView.setText(thirtyDay.getString("money"));
                        allMoneyView.setText(allDay.getString("money"));

                        // Only the seven-day count and badge are made visible, and only when the
                        // count is not "0". For example, "2" shows both, while "0" leaves their
                        // visibility as the layout set it. The thirty-day and all-time badges are
                        // not touched here.
                        if (!"0".equals(sevenDay.getString("count"))) {
                            sevenDayCountView.setVisibility(View.VISIBLE);
                            sevenDayBadge.setVisibility(View.VISIBLE);
                        }
                        // The count text is set even for "0", so a hidden view still holds the
                        // current value.
                        sevenDayCountView.setText(sevenDay.getString("count"));
                        thirtyDayCountView.setText(thirtyDay.getString("count"));
                        allDayCountView.setText(allDay.getString("count"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Code 1 shows a fixed parameter-error text rather than the server's msg, which
                // dispatchResponse still put in msg.obj.
                case 1:
                    Toast.makeText(BaitiaoActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                case 3:
                    // A failed request (the timeout text) or the server's own message.
                    Toast.makeText(BaitiaoActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // Code 99 ignores msg.obj and sends the same login broadcast action that
                // UniversalCallback uses.
                case 99:
                    Intent intent = new Intent("com.galtavex.dealer.login");
                    sendBroadcast(intent);
                    break;
            }
        }
    };

    @Override
    public void initViews() {
        setupTopBar(true, "我的白条");
        MApplication.getInstance().addMainActivity(this);
        MApplication.getInstance().addOtherActivity(this);

        oweView = findViewById(R.id.tv_text_money);
        totalCountView = findViewById(R.id.tv_baitiao_number);
        noticeView = findViewById(R.id.tv_baitiao_xuzhi);
        sevenDayMoneyView = findViewById(R.id.tv_baitiao_money1);
        thirtyDayMoneyView = findViewById(R.id.tv_baitiao_money2);
        allMoneyView = findViewById(R.id.tv_baitiao_money3);
        sevenDayCountView = findViewById(R.id.tv_me_num1);
        thirtyDayCountView = findViewById(R.id.tv_me_num2);
        allDayCountView = findViewById(R.id.tv_me_num3);

        sevenDayBadge = findViewById(R.id.iv_home_bar1);
        thirtyDayBadge = findViewById(R.id.iv_home_bar2);
        allDayBadge = findViewById(R.id.iv_home_bar3);

        sevenDayLayout = findViewById(R.id.re_baitiao_money1);
        thirtyDayLayout = findViewById(R.id.re_baitiao_money2);
        allDayLayout = findViewById(R.id.re_baitiao_money3);
        orderLayout = findViewById(R.id.re_baitiao_order);

        // Started only after every view is looked up, so the handler never meets an unbound view
        // when it applies the reply.
        TaskExecutor.getInstance().execute(loadRunnable);
    }

    @Override
    public void initData() {
    }

    @Override
    public void bindListeners() {
        sevenDayLayout.setOnClickListener(this);
        thirtyDayLayout.setOnClickListener(this);
        allDayLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_baitiao;
    }

    /**
     * The three amount rows differ only in their extras: a title and a day span passed as a
     * string, "7", "30", or "0" for all outstanding amounts.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_main_back:
                finish();
                break;
            case R.id.re_baitiao_money1:
                Intent sevenDayIntent = new Intent(this, RepaymentActivity.class);
                Bundle sevenDayBundle = new Bundle();
                sevenDayBundle.putString("title", "近7日待还");
                sevenDayBundle.putString("day", "7");
                sevenDayIntent.putExtras(sevenDayBundle);
                startActivity(sevenDayIntent);
                break;
            case R.id.re_baitiao_money2:
                Intent monthIntent = new Intent(this, RepaymentActivity.class);
                Bundle monthBundle = new Bundle();
                monthBundle.putString("title", "当月待还");
                monthBundle.putString("day", "30");
                monthIntent.putExtras(monthBundle);
                startActivity(monthIntent);
                break;
            case R.id.re_baitiao_money3:
                Intent allIntent = new Intent(this, RepaymentActivity.class);
                Bundle allBundle = new Bundle();
                allBundle.putString("title", "全部待还");
                allBundle.putString("day", "0");
                allIntent.putExtras(allBundle);
                startActivity(allIntent);
                break;
            case R.id.re_baitiao_order:
                // The order list is opened without extras.
                Intent ordersIntent = new Intent(this, BaitiaoMainActivity.class);
                startActivity(ordersIntent);
                break;
        }
    }
}
