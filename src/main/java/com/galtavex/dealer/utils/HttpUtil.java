package com.galtavex.dealer.utils;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 同步的网络请求工具类，返回响应体字符串（UTF-8）
 * 必须在工作线程调用；网络异常、HTTP错误状态都会抛出异常。
 * Bundle里的每个键值都作为表单字段发送：GET拼在url后面，POST放在请求体里（application/x-www-form-urlencoded）。
 */
public class HttpUtil {
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * POST（列表和修改操作都用它）
     */
    public static String request(String url, Bundle params) throws IOException {
        return execute("POST", url, params);
    }

    public static String post(String url, Bundle params) throws IOException {
        return execute("POST", url, params);
    }

    public static String get(String url, Bundle params) throws IOException {
        return execute("GET", url, params);
    }

    /**
     * GET（SellFragment2的fetch对应SellFragment3的get）
     */
    public static String fetch(String url, Bundle params) throws IOException {
        return execute("GET", url, params);
    }

    /**
     * POST（SellFragment2的submit对应SellFragment3的post）
     */
    public static String submit(String url, Bundle params) throws IOException {
        return execute("POST", url, params);
    }

    /**
     * POST：发送验证码、重置密码都会改变服务器状态，YuePayActivity发送验证码也用POST
     */
    public static String fetchResponse(String url, Bundle params) throws IOException {
        return execute("POST", url, params);
    }

    public static String submitForm(String url, Bundle params) throws IOException {
        return execute("POST", url, params);
    }

    public static String postForm(String url, Bundle params) throws IOException {
        return execute("POST", url, params);
    }

    private static String execute(String method, String url, Bundle params) throws IOException {
        String query = encodeParams(params);
        boolean isGet = "GET".equals(method);
        if (isGet && query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            if (!isGet) {
                byte[] body = query.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.flush();
                out.close();
            }
            // 状态码>=400时getInputStream抛出IOException
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            in.close();
            return new String(bos.toByteArray(), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 拼成"k1=v1&k2=v2"，键和值都做URL编码；值为null的键不发送
     */
    private static String encodeParams(Bundle params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return sb.toString();
    }
}
