/*
 * Form for entering the shipping details of a return order. initData reads the order id, address,
 * consignee, phone and time from the intent and shows the address part. A submit click checks the
 * required fields and then calls submitBackOrder, which posts them. On a zero response code it
 * opens ProgressDetillActivity with type 1, so that screen's back action leads to
 * QueryProgressActivity.
 */
package com.galtavex.dealer.ui.afterSales;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.View.ClearEditText;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.network.BaseResponse;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.wxapi.ToastUtil;

/**
 * 退货申请界面
 */
public class BackOrderApplyActivity extends BaseActivity implements View.OnClickListener{

    private TextView addressText;
    private TextView peopleText;
    private TextView telText;
    private ClearEditText companyEdit;
    private ClearEditText waybillEdit;
    private ClearEditText phoneEdit;
    private EditText messageEdit;
    private TextView submitButton;
    private String backOrderId;
    private String pcaAddress;
    private String consignee;
    private String phone;
    private String time;

    /**
     * The arguments go to QueryParams in a fixed order: account, token, order id, message,
     * company, phone, waybill. Here phone is the sender's number from the form and shadows the
     * phone field. Only a non-null result with code 0 opens the progress screen; an error is
     * passed only to the base callback.
     */
    public void submitBackOrder(String account,String token,String backorderid,String message,String companyName,String phone,String logisticsNo){
        HttpClient2.post(ApiUrls.addBackLogistics, QueryParams.buildBackLogisticsParams(account, token,backorderid,message,companyName,phone,logisticsNo),
                new UniversalCallback<BaseResponse>(this ) {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        super.onSuccess(result);
                        if(result!=null && result.getCode()==0){
                            Intent intent = new Intent(BackOrderApplyActivity.this,ProgressDetillActivity.class);
                            // The progress screen gets the same order id, the time extra this
                            // screen received and type 1, which sets where its back action goes.
                            intent.putExtra("backorderid",backorderid);
                            intent.putExtra("Time",time);
                            intent.putExtra("type",1);
                            startActivity(intent);
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                    }
                });
    }

    @Override
    public void initViews() {
        setupTopBar(true, "填写物流信息");
        addressText = (TextView) findViewById(R.id.address_after_tv);
        peopleText = (TextView) findViewById(R.id.people_after_tv);
        telText = (TextView) findViewById(R.id.tel_after_tv);
        companyEdit = (ClearEditText) findViewById(R.id.company_after_et);
        waybillEdit = (ClearEditText) findViewById(R.id.waybill_after_et);
        phoneEdit = (ClearEditText) findViewById(R.id.phone_after_et);
        messageEdit = (EditText) findViewById(R.id.message_after_et);
        submitButton = (TextView) findViewById(R.id.sure_but_after_tv);
    }

    @Override
    public void initData() {
        // Each string extra may be null, and the "" concatenation below then shows the text
        // "null".
        backOrderId = getIntent().getStringExtra("backorderid");
        pcaAddress = getIntent().getStringExtra("pcaaddress");
        consignee = getIntent().getStringExtra("consignee");
        phone = getIntent().getStringExtra("phone");
        time = getIntent().getStringExtra("Time");
        addressText.setText(pcaAddress+"");
        peopleText.setText(consignee+"");
        telText.setText(phone+"");

    }

    @Override
    public void bindListeners() {
        submitButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_backorderapply;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sure_but_after_tv://提交物流信息
                String companyName = companyEdit.getText().toString();
                String logisticsNo = waybillEdit.getText().toString();
                String phone = phoneEdit.getText().toString();
                String message = messageEdit.getText().toString();
                // Company, waybill number and phone are required, while the message may be empty.
                // The check compares with "" exactly, so text made only of spaces passes.
                if("".equals(companyName) || "".equals(logisticsNo) || "".equals(phone)){
                    ToastUtil.showToast(this,"您的发货信息不全，请补充完整");
                }
                else {
                    // userId and token are inherited fields, not set in this class.
                    submitBackOrder(userId,token,backOrderId,message,companyName,phone,logisticsNo);
                }
                break;
        }
    }
}
