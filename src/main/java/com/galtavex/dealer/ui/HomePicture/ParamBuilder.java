/*
 * Static shortcuts that build the picture screens' request maps by forwarding to the network
 * ParamBuilder singleton. That class has the same simple name, which is why it is written out
 * fully qualified.
 */
package com.galtavex.dealer.ui.HomePicture;

import java.util.Map;

/**
 * 本包界面的网络请求参数（与network.ParamBuilder中同一请求的参数相同）
 */
public class ParamBuilder {

    /**
     * 图片展示（showPhotoList）：uid, key, sbid
     */
    public static Map<String,Object> buildShowPhotoListParams(String uid, String key, String sbid) {
        return com.galtavex.dealer.network.ParamBuilder.getInstance().buildItemParams(uid, key, sbid);
    }

    /**
     * 全部图片（photoList）：uid, key, sbid, type, all, page，排序方式作all发送
     */
    public static Map<String,Object> buildPhotoListParams(String uid, String key, String sbid, String type, String sort, String page) {
        return com.galtavex.dealer.network.ParamBuilder.getInstance().buildItemTypeParams(uid, key, sbid, type, sort, page);
    }
}
