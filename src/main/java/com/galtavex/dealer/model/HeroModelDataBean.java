/*
 * Wraps a single HeroModelData as data on top of BaseResponse. The @HttpResponse annotation has
 * xUtils build it from the HTTP body through JsonResponseParser, and getData() returns null until
 * data is set.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.JsonResponseParser;
import com.galtavex.dealer.network.BaseResponse;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class HeroModelDataBean extends BaseResponse {

    private HeroModelData data;

    public HeroModelData getData() {
        return data;
    }

    public void setData(HeroModelData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "HeroModelDataBean{" +
                "data=" + data +
                '}';
    }
}
