/*
 * Inherits code and msg from BaseResponse; the annotation routes parsing through
 * JsonResponseParser, which fills the BookBean list.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.JsonResponseParser;
import com.galtavex.dealer.network.BaseResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 书名列表（showBookNameList）的返回：data 是 BookBean 列表，没有数据时为 null。
 */
@HttpResponse(parser = JsonResponseParser.class)
public class BookNameBean extends BaseResponse {
    private List<BookBean> data;

    public List<BookBean> getData() {
        return data;
    }
}
