/*
 * Response wrapper whose data is a list of QueryBean records. The HttpResponse annotation names
 * JsonResponseParser as the parser xUtils uses to build it.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.BaseResponse;
import com.galtavex.dealer.network.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
@SuppressWarnings("ALL")
public class QueryProgressBean extends BaseResponse{

    /**
     * Starts null until setData runs, so check it before iterating.
     */
    private List<QueryBean> data;

    public List<QueryBean> getData() {
        return data;
    }

    public void setData(List<QueryBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "QueryProgressBean{" +
                "data=" + data +
                '}';
    }
}
