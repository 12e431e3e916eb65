/*
 * Handles JPush broadcasts: a registration id broadcast is ignored, custom messages and received
 * notifications are only printed, and opening a notification updates PrefsHelper through
 * enableMessage and starts MeMessageInfoActivity in a new task. Any other action is logged.
 */
package com.galtavex.dealer.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.ui.MeMessageInfoActivity;

/**
 * 自定义接收器
 *推送信息接受
 */
public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("JPush", "onReceive - " + intent.getAction());
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // The bundle is read only in this branch, for the message text.
            System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            // 自定义消息不会展示在通知栏，完全要开发者写代码去处理
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            System.out.println("收到了通知");
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            System.out.println("用户点击打开了通知");
            // The preference is updated before the detail screen starts.
            PrefsHelper.enableMessage(context);
            Intent intentToDetail = new Intent(context, MeMessageInfoActivity.class);
            // NEW_TASK is required because a receiver's context is not an activity; setFlags
            // replaces the intent's flags, which are empty here.
            intentToDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentToDetail);
        } else {
            Log.d("JPush", "Unhandled intent - " + intent.getAction());
        }
    }
}
