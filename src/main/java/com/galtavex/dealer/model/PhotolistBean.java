/*
 * Inherits code and msg from BaseResponse; the annotation routes parsing through
 * JsonResponseParser, which fills the PhotoData list.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.JsonResponseParser;
import com.galtavex.dealer.network.BaseResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 图片列表（photoList）的返回：data 是 PhotoData 列表，没有数据时为 null。
 */
@HttpResponse(parser = JsonResponseParser.class)
public class PhotolistBean extends BaseResponse {
    private List<PhotoData> data;

    public List<PhotoData> getData() {
        return data;
    }
}
