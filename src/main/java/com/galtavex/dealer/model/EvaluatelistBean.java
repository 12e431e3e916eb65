/*
 * Wraps a list of EvaluateListData as data on top of the BaseResponse fields. The @HttpResponse
 * annotation has xUtils build it from the HTTP body through JsonResponseParser, and data stays
 * null until set.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.JsonResponseParser;
import com.galtavex.dealer.network.BaseResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class EvaluatelistBean extends BaseResponse {

    private List<EvaluateListData> data;

    public List<EvaluateListData> getData() {
        return data;
    }

    public void setData(List<EvaluateListData> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "EvaluatelistBean{" +
                "data=" + data +
                '}';
    }
}
