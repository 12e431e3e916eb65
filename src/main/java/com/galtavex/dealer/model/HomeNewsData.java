/*
 * Wraps a list of HomeNewsModel2, not HomeNewsModel, as data on top of BaseResponse. As the
 * @HttpResponse annotation says, xUtils builds it from the HTTP body through JsonResponseParser.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.JsonResponseParser;
import com.galtavex.dealer.network.BaseResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class HomeNewsData extends BaseResponse {

    private List<HomeNewsModel2> data;
    public List<HomeNewsModel2> getData() {
        return data;
    }

    public void setData(List<HomeNewsModel2> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "HomeNewsData{" +
                "data=" + data +
                '}';
    }
}
