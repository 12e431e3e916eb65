/*
 * Response wrapper that JsonResponseParser fills with a list of BackCarOrder entries under data.
 * toString prints the list through each entry's own toString.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.JsonResponseParser;
import com.galtavex.dealer.network.BaseResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class BackCarOrderLogBean extends BaseResponse {


    /**
     * Null until the parser or setData fills it.
     */
    private List<BackCarOrder> data;

    public List<BackCarOrder> getData() {
        return data;
    }

    public void setData(List<BackCarOrder> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BackCarOrderLogBean{" +
                "data=" + data +
                '}';
    }
}
