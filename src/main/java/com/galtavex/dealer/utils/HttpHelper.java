package com.galtavex.dealer.utils;

import android.os.Bundle;

import java.io.IOException;

/**
 * 同步网络请求，与HttpUtil相同（委托给HttpUtil），必须在工作线程调用
 */
public class HttpHelper {

    /**
     * 表单POST，返回响应体
     */
    public static String sendPostRequest(String url, Bundle params) throws IOException {
        return HttpUtil.post(url, params);
    }

    /**
     * 表单POST（同HttpUtil.request；LoginForgetActivity对同一个验证接口也用POST）
     */
    public static String sendRequest(String url, Bundle params) throws IOException {
        return HttpUtil.request(url, params);
    }
}
