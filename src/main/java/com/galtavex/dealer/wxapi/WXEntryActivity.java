package com.galtavex.dealer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class WXEntryActivity extends Activity implements com.tencent.mm.sdk.g.b_2 {

	private com.tencent.mm.sdk.g.a_2 api;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.arg1) {
			case 0:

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
		switch (resp.a) {
		case -4:// 发送被拒绝
			finish();
			break;
		case -2:// 取消发送
			finish();
			break;
		case 0:// 发送成功
			finish();
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		api = com.tencent.mm.sdk.g.d_2.a(this, "YOUR_WECHAT_APP_ID");
		api.a("YOUR_WECHAT_APP_ID");
		api.a(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.a(intent, this);
	}
}
