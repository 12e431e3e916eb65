/*
 * On any broadcast it receives, creates a WeChat SDK handle with no app id and registers the app
 * id with it.
 */
package com.galtavex.dealer.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppRegister extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		final com.tencent.mm.opensdk.openapi.IWXAPI wxapi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, null);
		wxapi.registerApp("YOUR_WECHAT_APP_ID");
	}
}
