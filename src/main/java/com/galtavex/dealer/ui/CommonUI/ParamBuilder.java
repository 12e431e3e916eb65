/*
 * Reuses the parameter map from the network ParamBuilder singleton and flattens it into a
 * URL-encoded query string for the string overload of HttpClient2.request.
 */
package com.galtavex.dealer.ui.CommonUI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 本包界面的网络请求参数，拼成查询串交给HttpClient2.request(String, String, ...)
 */
public class ParamBuilder {

    /**
     * 评价列表（evaluateList）：与buildItemTypePageParams相同的参数（uid, key, sbid, type, p），
     * 拼成URL编码的"k1=v1&k2=v2"，值为null的键不拼
     */
    public static String buildParams(String uid, String key, String sbid, String type, String p) {
        // The map's iteration order decides the order of the pairs in the string.
        Map<String,Object> params = com.galtavex.dealer.network.ParamBuilder.getInstance().buildItemTypePageParams(uid, key, sbid, type, p);
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String,Object> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    // A skipped null value adds neither a pair nor an "&".
                    continue;
                }
                if (sb.length() > 0) {
                    // "&" goes only between pairs, so the result never starts or ends with one,
                    // and an empty map gives "".
                    sb.append('&');
                }
                // Keys and values are UTF-8 form-encoded, so a value "a b" is sent as a+b and "&"
                // as %26.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8总是支持的
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
