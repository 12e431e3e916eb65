package com.galtavex.dealer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接检查（需要 ACCESS_NETWORK_STATE 权限）
 */
public class ConnectionChecker {

    /**
     * 当前有可用的网络连接时返回 true
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 同 isConnected
     */
    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }
}
