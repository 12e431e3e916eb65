/*
 * Wraps a single NewBookData as the data field of a response type.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.JsonResponseParser;
import com.galtavex.dealer.network.BaseResponse;

import org.xutils.http.annotation.HttpResponse;

/**
 * xUtils uses the JsonResponseParser named here to turn a response body into this type.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class NewBookDataBean extends BaseResponse{
    private NewBookData data;

    public NewBookData getData() {
        return data;
    }

    public void setData(NewBookData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "NewBookDataBean{" +
                "data=" + data +
                '}';
    }
}
