package com.galtavex.dealer.http;

import org.apache.http.Header;

/**
 * HttpClient2请求的回调，在主线程执行
 */
public abstract class ResponseHandler {
    /**
     * HTTP状态码小于300时回调
     */
    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    /**
     * 状态码300及以上，或网络异常（此时statusCode为0、responseBody为null）时回调
     */
    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
