/*
 * Base xUtils callback that gives every request the same reaction to replies. An error logs the
 * exception message and, when isOnCallback is false, toasts a fixed server-failure text. A success
 * result is cast to BaseResponse: codes 1, 3, 4, 5 and 6 toast the server's msg, 99 broadcasts the
 * login action, and any other code does nothing. Subclasses override onSuccess, call super first,
 * then add their own handling.
 */
package com.galtavex.dealer.network.inteface;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.xutils.common.Callback;

import com.galtavex.dealer.network.BaseResponse;
import com.galtavex.dealer.wxapi.ToastUtil;

/**
 * 网络请求回调的适配器
 */
public class UniversalCallback<ResultType> implements Callback.CommonCallback<ResultType> {
    private Activity activity;
    public UniversalCallback(Activity activity) {
        this.activity = activity;
    }
    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Log.e("TAG", "------------------>" + ex.getMessage());
        if (!isOnCallback) {
            ToastUtil.showToast(activity, "服务器响应失败");
        }
    }
    @Override
    public void onCancelled(CancelledException cex) {
    }
    @Override
    public void onFinished() {
    }
    @Override
    public void onSuccess(ResultType result) {
        Log.e("TAG", "------------------>" + result.toString());
        // The cast means every ResultType used with this class must be a BaseResponse subtype;
        // anything else throws ClassCastException here.
        BaseResponse response = (BaseResponse)result;
        switch (response.getCode()) {
            case 1:
                ToastUtil.showToast(activity, response.getMsg());
                break;
            case 3:
                ToastUtil.showToast(activity, response.getMsg());
                break;
            case 4:
                ToastUtil.showToast(activity, response.getMsg());
                break;
            case 5:
                ToastUtil.showToast(activity, response.getMsg());
                break;
            case 6:
                ToastUtil.showToast(activity, response.getMsg());
                break;
            case 99:
                activity.sendBroadcast(new Intent("com.galtavex.dealer.login"));
                break;
        }
    }
}
