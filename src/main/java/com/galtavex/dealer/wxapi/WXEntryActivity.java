/*
 * Receives responses that WeChat sends back to the app, such as send results, and closes itself
 * once one arrives. onCreate and onNewIntent pass each delivering intent to the SDK handle, which
 * calls onResp. Every error code, including success, cancel and denial, ends in finish() with no
 * message shown.
 */
package com.galtavex.dealer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXEntryActivity extends Activity implements com.tencent.mm.opensdk.openapi.IWXAPIEventHandler {

	private com.tencent.mm.opensdk.openapi.IWXAPI api;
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
	public void onReq(com.tencent.mm.opensdk.modelbase.BaseReq req) {
	}

	@Override
	public void onResp(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:// 发送被拒绝
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:// 取消发送
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:// 发送成功
			finish();
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this newer intent instead of the one that first started
		// the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
}
