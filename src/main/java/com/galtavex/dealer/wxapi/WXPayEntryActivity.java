/*
 * Receives payment results from WeChat and turns them into user feedback. onCreate and onNewIntent
 * pass the delivering intent to the SDK handle, which calls onResp. Pay-type responses go to a
 * Handler as a Message whose arg1 is the error code. The Handler shows a toast and closes the
 * activity, and on success it also broadcasts com.galtavex.dealer.colsed.
 */
package com.galtavex.dealer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galtavex.dealer.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXPayEntryActivity extends Activity implements com.tencent.mm.opensdk.openapi.IWXAPIEventHandler {

	private com.tencent.mm.opensdk.openapi.IWXAPI api;

	/**
	 * Created on the thread that constructs the activity, so its messages are handled there after
	 * onResp returns; codes other than the three listed leave the activity open with no toast.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1 ) {
			case BaseResp.ErrCode.ERR_OK:
				sendBroadcast(new Intent("com.galtavex.dealer.colsed"));
				ToastUtil.showToast(WXPayEntryActivity.this, "支付成功！");
				WXPayEntryActivity.this.finish();
				break;

			case BaseResp.ErrCode.ERR_COMM:
				WXPayEntryActivity.this.finish();
				ToastUtil.showToast(WXPayEntryActivity.this, "支付失败！");
				break;

			case BaseResp.ErrCode.ERR_USER_CANCEL:
				WXPayEntryActivity.this.finish();
				ToastUtil.showToast(WXPayEntryActivity.this, "未支付！");
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onReq(com.tencent.mm.opensdk.modelbase.BaseReq req) {
	}

	@Override
	public void onResp(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
		Log.e("WXPayEntryActivity", "\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\u300bonPayFinish, errCode = " + resp.errCode);
		// Only results whose getType() returns COMMAND_PAY_BY_WX reach the handler; all others are only logged.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Message msg = Message.obtain();
			msg.arg1 = resp.errCode;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before the intent is handled, so it is in place while a result is
		// processed.
		setContentView(R.layout.pay_result);
		api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}
}
