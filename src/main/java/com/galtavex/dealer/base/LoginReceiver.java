/*
 * Reacts to the app's login broadcast by showing a toast and opening LoginActivity with type "99",
 * but only while PrefsHelper.isAgainLogin is false; other actions are only logged.
 */
package com.galtavex.dealer.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.ui.LoginActivity;

/**
 * 自定义接收器
 *
 */
public class LoginReceiver extends BroadcastReceiver {

    private Context context;
    protected Dialog dialog = null;
    @Override
    public void onReceive(final Context context, final Intent data) {
        this.context = context;
        Log.d("Login", "onReceive - " + data.getAction());
        if ("com.galtavex.dealer.login".equals(data.getAction())) {
            if (!PrefsHelper.isAgainLogin(context)) {
                Toast.makeText(context, "您的帐号已经异地登录，请您重新登录！", Toast.LENGTH_SHORT).show();
                // The flag is set before the launch, so a broadcast arriving afterwards skips the
                // toast and the launch.
                PrefsHelper.setAgainLogin(context);
                Intent loginIntent = new Intent(context, LoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "99");
                loginIntent.putExtras(bundle);
                // NEW_TASK is required because a receiver's context is not an activity.
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(loginIntent);
            }
            Log.w("Login", "onReceive - " + data.getAction());
        } else {
            Log.w("Login", "Unhandled intentnot - " + data.getAction());
        }
    }
}
