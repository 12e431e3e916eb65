/*
 * Shows the items chosen for return with their totals, then posts a return request and opens
 * ProgressDetillActivity with the id the server sends back. The item list and a coupon amount come
 * from the launching intent. initData keeps only items whose mtype is "1", sums their prices and
 * quantities, and splits the total into two displayed amounts against the coupon. A click on the
 * submit button joins the kept items' ids and sends them with the typed text. On code 0 the
 * reply's data is passed on as "backorderid" with type 2.
 */
package com.galtavex.dealer.ui.afterSales;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.View.DisScrollListView;
import com.galtavex.dealer.adapter.ReturnHomeAdapter;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.model.DataModel;
import com.galtavex.dealer.model.ReturnModel;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.DateUtils;
import com.galtavex.dealer.utils.ViewUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 提交申请界面
 */
public class SubmitApplicationActivity extends BaseActivity implements View.OnClickListener {

    private TextView submitButton;
    private TextView moneyView;
    private TextView numView;
    private TextView totalCountView;
    private TextView baitiaoView, backMoneyView;
    private DisScrollListView listView;
    private EditText contentInput;
    private ReturnHomeAdapter adapter;
    /**
     * Read from the launching intent; it stays 0 when the intent carries no item list.
     */
    private float couponMoney;
    /**
     * totalPrice minus couponMoney; zero or less means the coupon covers the whole total.
     */
    private float payableMoney;
    private String bookIds;

    /**
     * Holds every item passed in; selectedItems holds only those with mtype "1", which are shown
     * and submitted.
     */
    private List<ReturnModel.ResultsBean> returnItems;
    private List<ReturnModel.ResultsBean> selectedItems;
    private float totalPrice = 0;
    private int totalCount = 0;
    private int selectedCount = 0;

    /**
     * 提交退货申请
     *
     * @param userId
     * @param key
     * @param bookids
     * @param content
     */
    public void submitReturnApplication(String userId, String key, String bookids, String content) {
        // Sends the ids and text to addBackCarOrder; onSuccess forwards the reply to handleResult.
        HttpClient2.submit(ApiUrls.addBackCarOrder, apiManager.buildReturnApplyParams(userId, key, bookids, content), new UniversalCallback<DataModel>(SubmitApplicationActivity.this) {
                    public void handleResult(DataModel dataModel) {
                        super.onSuccess(dataModel);
                        Log.e("result", dataModel.getData());
                        // Only code 0 leaves this screen; any other code keeps the user here.
                        if (dataModel.getCode() == 0) {
                            Toast.makeText(SubmitApplicationActivity.this, "", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(SubmitApplicationActivity.this, ProgressDetillActivity.class);
                            Bundle bundle = new Bundle();
                            // The reply's data is the new order's id, which the next screen
                            // receives under "backorderid".
                            bundle.putString("backorderid", dataModel.getData());
                            bundle.putInt("type", 2);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        super.onError(throwable, b);
                    }

                    @Override
                    public void onSuccess(DataModel data) {
                        handleResult(data);
                    }
                }
        );
    }

    @Override
    public void initViews() {
        setupTopBar(true, "");

        // Both lists start empty, so initData still works when the intent has no items: the loop
        // runs zero times and every total shows 0.
        returnItems = new ArrayList<>();
        selectedItems = new ArrayList<>();

        Intent currentIntent = getIntent();
        Bundle bundle = currentIntent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("MSPANSCOMMIT")) {
                // Replaces the empty list with the serialized list from the intent.
                returnItems = (List<ReturnModel.ResultsBean>) currentIntent.getSerializableExtra("MSPANSCOMMIT");
                couponMoney = currentIntent.getFloatExtra("", 0);
            }
        }

        listView = (DisScrollListView) findViewById(R.id.li_return_apply_listview);
        moneyView = (TextView) findViewById(R.id.tv_return_apply_money);
        numView = (TextView) findViewById(R.id.tv_return_apply_num);
        totalCountView = (TextView) findViewById(R.id.tv_return_apply_num2);
        submitButton = (TextView) findViewById(R.id.tv_return_apply_button);
        contentInput = (EditText) findViewById(R.id.et_return_apply_content);
        baitiaoView = (TextView) findViewById(R.id.return_baitiao_tv);
        backMoneyView = (TextView) findViewById(R.id.back_money_tv);
        // The adapter starts empty; initData gives it the selected items.
        adapter = new ReturnHomeAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // The totals are reset so each run of initData recomputes them from returnItems.
        totalPrice = 0;
        totalCount = 0;
        selectedCount = 0;

        for (int i = 0; i < returnItems.size(); i++) {
            // Example: two items with mtype "1", prices 30.0 and 12.5, nums 2 and 1, give
            // totalPrice 42.5, totalCount 3, selectedCount 2. The price is added once per item and
            // is not multiplied by num.
            if ("1".equals(returnItems.get(i).getMtype())) {
                totalPrice += returnItems.get(i).getPrice();
                totalCount += returnItems.get(i).getNum();
                selectedCount++;
                selectedItems.add(returnItems.get(i));
            }
        }

        // Always shows two decimals, e.g. 42.5 becomes "42.50" and 0.5 becomes "0.50".
        DecimalFormat df = new DecimalFormat("##0.00");
        moneyView.setText(df.format(totalPrice) + "");
        numView.setText(selectedCount + "");
        totalCountView.setText(totalCount + "");

        payableMoney = totalPrice - couponMoney;
        // Example: total 42.5 and coupon 50 give -7.5, so backMoneyView is cleared and baitiaoView
        // shows "42.50". With coupon 10 the result is 32.5, so backMoneyView shows "32.50" and
        // baitiaoView shows "10.00".
        if (payableMoney <= 0) {
            backMoneyView.setText("");
            baitiaoView.setText(df.format(totalPrice) + "");
        } else {
            backMoneyView.setText(df.format(payableMoney) + "");
            baitiaoView.setText(df.format(couponMoney) + "");
        }
        adapter.setResults(selectedItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void bindListeners() {
        submitButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_submit_application;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_return_apply_button:
                //退货申请提交
                if (!ViewUtils.isFastClick()) {
                    // The ids come from selectedItems, which initData filled, so only items with
                    // mtype "1" are submitted.
                    bookIds = DateUtils.joinReturnBookIds(selectedItems);
                    submitReturnApplication(userId, token, bookIds, contentInput.getText().toString());
                }
                break;
        }
    }
}
