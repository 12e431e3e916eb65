/*
 * Response wrapper that nests a single ReturnModel under data rather than a list.
 * JsonResponseParser, named in the HttpResponse annotation, is what xUtils uses to fill it.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.BaseResponse;
import com.galtavex.dealer.network.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class ReturnModelNew extends BaseResponse {

    /**
     * Null until set, so getData().getResults() needs a null check first.
     */
    private ReturnModel data;

    public ReturnModel getData() {
        return data;
    }

    public void setData(ReturnModel data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ReturnModelNew{" +
                "data=" + data +
                '}';
    }
}
