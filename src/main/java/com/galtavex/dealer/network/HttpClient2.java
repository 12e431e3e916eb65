/*
 * Wraps xUtils requests behind static methods that copy a parameter map into a RequestParams and
 * hand it to x.http(). Map values become strings through valueOf. request, send, submit and
 * postAsync all forward to post, and the string overload of request builds the URL itself.
 */
package com.galtavex.dealer.network;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.Map;

/**
 * 基于xUtils3的网络请求工具类
 * 回调由xUtils在主线程执行；结果类型取自回调的类型参数（如UniversalCallback&lt;HomeNewsData&gt;），
 * 再由模型上的@HttpResponse(parser = JsonResponseParser.class)解析。原始类型的回调无法确定结果类型。
 */
public class HttpClient2 {

    /**
     * GET请求，参数放在查询串里
     */
    public static <T> void get(String url, Map<String,Object> params, Callback.CommonCallback<T> callback) {
        RequestParams requestParams = new RequestParams(url);
        // params must not be null. Each value is sent as its toString text, so the number 2 goes
        // out as "2".
        for (Map.Entry<String,Object> entry : params.entrySet()) {
            requestParams.addQueryStringParameter(entry.getKey(), valueOf(entry.getValue()));
        }
        x.http().get(requestParams, callback);
    }

    /**
     * POST请求，参数以表单形式放在请求体里
     */
    public static <T> void post(String url, Map<String,Object> params, Callback.CommonCallback<T> callback) {
        RequestParams requestParams = new RequestParams(url);
        for (Map.Entry<String,Object> entry : params.entrySet()) {
            // The same conversion as get, but each pair goes into the form body instead of the
            // URL.
            requestParams.addBodyParameter(entry.getKey(), valueOf(entry.getValue()));
        }
        x.http().post(requestParams, callback);
    }

    /**
     * 同post（表单POST）
     */
    public static <T> void request(String url, Map<String,Object> params, Callback.CommonCallback<T> callback) {
        post(url, params, callback);
    }

    /**
     * params是已编码好的查询串（如"uid=1&key=abc&p=1"），拼在url后面，以POST发送
     */
    public static <T> void request(String url, String params, Callback.CommonCallback<T> callback) {
        // A "?" is always added, so url must not already contain a query. For example, url plus
        // "uid=1&p=2" becomes url?uid=1&p=2.
        RequestParams requestParams = new RequestParams(url + "?" + params);
        x.http().post(requestParams, callback);
    }

    /**
     * 同post（表单POST）
     */
    public static <T> void send(String url, Map<String,Object> params, Callback.CommonCallback<T> callback) {
        post(url, params, callback);
    }

    /**
     * 同post（表单POST）
     */
    public static <T> void submit(String url, Map<String,Object> params, Callback.CommonCallback<T> callback) {
        post(url, params, callback);
    }

    /**
     * 同post（表单POST）；xUtils的请求本身就是异步的
     */
    public static <T> void postAsync(String url, Map<String,Object> params, Callback.CommonCallback<T> callback) {
        post(url, params, callback);
    }

    /**
     * 下载文件到savePath，成功时回调下载好的File
     */
    public static void download(String url, String savePath, Callback.CommonCallback<File> callback) {
        RequestParams requestParams = new RequestParams(url);
        // With a save path set, the body of the GET is written to that file.
        requestParams.setSaveFilePath(savePath);
        x.http().get(requestParams, callback);
    }

    /**
     * null值原样交给xUtils（xUtils不发送值为null的参数）
     */
    private static String valueOf(Object value) {
        // Any non-null object is converted with toString; null stays null.
        return value == null ? null : value.toString();
    }
}
