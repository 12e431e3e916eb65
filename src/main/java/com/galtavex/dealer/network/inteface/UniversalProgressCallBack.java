/*
 * Empty xUtils progress callback. Every stage has an empty body, so a subclass overrides only the
 * stages it needs, such as onLoading for progress or onSuccess for the result, and the rest do
 * nothing.
 */
package com.galtavex.dealer.network.inteface;

import org.xutils.common.Callback;

/**
 * 网络请求回调的适配器
 */
public class UniversalProgressCallBack<ResultType> implements Callback.ProgressCallback<ResultType> {

    @Override
    public void onWaiting() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
    }

    @Override
    public void onSuccess(ResultType result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
