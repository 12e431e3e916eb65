/*
 * Base for the response models: code and msg are filled by the annotated parser, and subclasses
 * add their own data field.
 */
package com.galtavex.dealer.network;

import org.xutils.http.annotation.HttpResponse;

/**
 * 服务器返回的公共部分：{"code":0,"msg":"...","data":...}
 */
@HttpResponse(parser = JsonResponseParser.class)
public class BaseResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
