/*
 * Inherits code and msg from BaseResponse; the annotation routes parsing through
 * JsonResponseParser, which fills the single text value.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.JsonResponseParser;
import com.galtavex.dealer.network.BaseResponse;

import org.xutils.http.annotation.HttpResponse;

/**
 * 只带一个字符串 data 的返回，例如提交退货申请（addBackCarOrder）后新退货单的 backorderid。
 */
@HttpResponse(parser = JsonResponseParser.class)
public class DataModel extends BaseResponse {
    private String data;

    public String getData() {
        return data;
    }
}
