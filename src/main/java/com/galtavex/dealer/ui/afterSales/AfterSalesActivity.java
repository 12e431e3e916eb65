/*
 * Entry screen for returns, showing an optional phone number passed as the "tell" extra. Three
 * rows lead elsewhere: one to start a return, one to query return orders, and one to open an
 * online chat. bindListeners routes all three rows to onClick, which starts the matching activity
 * or launches the chat intent.
 */
package com.galtavex.dealer.ui.afterSales;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.utils.ImageConstants;
import com.galtavex.dealer.wxapi.ToastUtil;

/**
 * Describe: 退货界面
 */
public class AfterSalesActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout backLayout;
    private RelativeLayout queryLayout;
    private RelativeLayout linkLayout;
    private TextView tellText;
    private String tell;

    @Override
    public void initViews() {
        // The extras are read before the views so that tell is ready for the text view. Without a
        // "tell" extra, tell stays null.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null && bundle.containsKey("tell")){
            tell = bundle.getString("tell");
        }
        setupTopBar(true, "退货");
        backLayout = (RelativeLayout) findViewById(R.id.back_rl);
        tellText = (TextView) findViewById(R.id.tv_after_tell);
        queryLayout = (RelativeLayout) findViewById(R.id.backquery_rl);
        linkLayout = (RelativeLayout) findViewById(R.id.link_rl1);
        tellText.setText(tell);
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {
        // All three rows share one listener, and onClick tells them apart by view id.
        backLayout.setOnClickListener(this);
        queryLayout.setOnClickListener(this);
        linkLayout.setOnClickListener(this);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_aftersales;
    }

    @Override
    public void onClick(View v) {
        // Only the three row ids are handled; a click from any other view does nothing.
        switch (v.getId()) {
            case R.id.back_rl://退货
                startActivity(new Intent(this, ReturnGoodsActivity.class));
                break;
            case R.id.backquery_rl://售后订单查询
                startActivity(new Intent(this, QueryProgressActivity.class));
                break;
            case R.id.link_rl1://在线联系
                // The chat link uses the mqqwpa scheme with ImageConstants.serviceQq as the uin. It
                // opens only if an installed app handles that scheme; without one a toast says so.
                String qq = "mqqwpa://im/chat?chat_type=wpa&uin=" + ImageConstants.serviceQq;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qq)));
                } catch (ActivityNotFoundException e) {
                    ToastUtil.showToast(this, "未安装QQ，无法联系客服");
                }
                break;
        }
    }
}
