/*
 * Static shortcuts that build the request parameter maps for the home-page screens. Each one
 * passes its arguments unchanged, and in the same order, to one method of the network ParamBuilder
 * singleton. They hold no state, so they can be called from any screen in any order.
 */
package com.galtavex.dealer.ui.HomePage;

import com.galtavex.dealer.network.ParamBuilder;

import java.util.Map;

/**
 * 本包界面的网络请求参数（与ParamBuilder中同一请求的参数相同）
 */
public class RequestParams {

    /**
     * 我的位置（myLocation）：uid, key
     */
    public static Map<String,Object> location(String uid, String key) {
        return ParamBuilder.getInstance().buildAuthParams(uid, key);
    }

    /**
     * 地区列表（sellAge）：上级地区id作cid，级别作type
     */
    public static Map<String,Object> region(String uid, String key, String parentId, String level) {
        return ParamBuilder.getInstance().buildCategoryParams(uid, key, parentId, level);
    }

    /**
     * 申请代理（showSell）：参数顺序与buildShopParams相同
     */
    public static Map<String,Object> apply(String uid, String key, String sbid, String sbname, String name, String phone, String sales, String max, String words, String provinceid, String cityid, String areaid, String townid) {
        // Thirteen strings are passed by position, so the compiler will not catch two swapped
        // arguments of the same type.
        return ParamBuilder.getInstance().buildShopParams(uid, key, sbid, sbname, name, phone, sales, max, words, provinceid, cityid, areaid, townid);
    }

    /**
     * 标签信息（infoReply）：uid, key, sblid
     */
    public static Map<String,Object> infoReply(String uid, String key, String sblid) {
        // sblid is the third value here, ahead of any sbid, which is not sent by this request.
        return ParamBuilder.getInstance().buildLabelParams(uid, key, sblid);
    }

    /**
     * 评论列表（replyComment）：uid, key, sblid, sbid, page，先sblid后sbid
     */
    public static Map<String,Object> replyComment(String uid, String key, String sblid, String sbid, String page) {
        return ParamBuilder.getInstance().buildLabelItemParams(uid, key, sblid, sbid, page);
    }

    /**
     * 书系详情（showListInfo）：uid, key, sbid
     */
    public static Map<String,Object> buildBookParams(String uid, String key, String sbid) {
        // Uses the same builder as HomePicture's buildShowPhotoListParams, so both requests carry
        // the same three parameters.
        return ParamBuilder.getInstance().buildItemParams(uid, key, sbid);
    }

    /**
     * 书名列表（showBookNameList）：uid, key, sbid, p
     */
    public static Map<String,Object> buildBooks(String uid, String key, String sbid, String p) {
        // p is the page number as a string and is passed through as is.
        return ParamBuilder.getInstance().buildItemPageParams(uid, key, sbid, p);
    }

    /**
     * 书目（bookCatalog）：uid, key, sbid, type, booktype, page
     */
    public static Map<String,Object> build(String uid, String key, String sbid, String type, String booktype, String page) {
        // All six values go through unchanged; only the method name differs from the network
        // builder's buildBookParams.
        return ParamBuilder.getInstance().buildBookParams(uid, key, sbid, type, booktype, page);
    }
}
