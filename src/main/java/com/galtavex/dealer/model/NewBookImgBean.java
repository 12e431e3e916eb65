/*
 * Response type whose data field is a list of NewBookImgData groups.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.JsonResponseParser;
import com.galtavex.dealer.network.BaseResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * The annotation tells xUtils to build this type through JsonResponseParser. data stays null until
 * it is set.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class NewBookImgBean extends BaseResponse {
    private List<NewBookImgData> data;

    public List<NewBookImgData> getData() {
        return data;
    }

    public void setData(List<NewBookImgData> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "NewBookImgBean{" +
                "data=" + data +
                '}';
    }
}
