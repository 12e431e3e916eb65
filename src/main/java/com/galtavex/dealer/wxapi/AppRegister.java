package com.galtavex.dealer.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppRegister extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// Builds a fresh handle on every broadcast and keeps no reference to it.
		final com.tencent.mm.sdk.g.a_2 wxapi = com.tencent.mm.sdk.g.d_2.a(context, null);
		wxapi.a("YOUR_WECHAT_APP_ID");
	}
}
