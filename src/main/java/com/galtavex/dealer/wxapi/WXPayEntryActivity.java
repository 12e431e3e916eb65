package com.galtavex.dealer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galtavex.dealer.R;

public class WXPayEntryActivity extends Activity implements com.tencent.mm.sdk.g.b_2 {

	private com.tencent.mm.sdk.g.a_2 api;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1 ) {
			case 0:
				Intent intent =  new Intent("com.galtavex.dealer.colsed");
				sendBroadcast(intent);
				ToastUtil.showToast(WXPayEntryActivity.this, "支付成功！");
				WXPayEntryActivity.this.finish();
				break;

			case -1:
				WXPayEntryActivity.this.finish();
				ToastUtil.showToast(WXPayEntryActivity.this, "支付失败！");
				break;

			case -2:
				WXPayEntryActivity.this.finish();
				ToastUtil.showToast(WXPayEntryActivity.this, "未支付！");
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void a(com.tencent.mm.sdk.d.a_2 req) {
	}

	@Override
	public void a(com.tencent.mm.sdk.d.b_2 resp) {
		Log.e("WXPayEntryActivity", "\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\u300bonPayFinish, errCode = " + resp.a);
		// Only results whose a() returns 5 reach the handler; all others are only logged.
		if (resp.a() == 5) {
			Message msg = Message.obtain();
			msg.arg1 = resp.a;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		api = com.tencent.mm.sdk.g.d_2.a(this, "YOUR_WECHAT_APP_ID");
		api.a(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.a(intent, this);
	}
}
