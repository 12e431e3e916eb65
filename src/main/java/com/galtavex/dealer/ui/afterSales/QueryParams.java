package com.galtavex.dealer.ui.afterSales;

import com.galtavex.dealer.network.ParamBuilder;

import java.util.Map;

/**
 * 售后（退货）界面的网络请求参数（与ParamBuilder中同一请求的参数相同）
 */
public class QueryParams {

    /**
     * 退货车数量（returnCartList）：uid, key
     */
    public static Map<String,Object> userParams(String uid, String key) {
        return ParamBuilder.getInstance().buildUserParams(uid, key);
    }

    /**
     * 退货车列表（backList2）：uid, key
     */
    public static Map<String,Object> backListParams(String uid, String key) {
        return ParamBuilder.getInstance().buildSimpleParams(uid, key);
    }

    /**
     * 可退货商品（returnGoodsList）：参数顺序与buildBookSearchParams相同
     */
    public static Map<String,Object> returnGoodsParams(String uid, String key, String bookid, String gradeid, String disid, String pressid, String ceshuid, String p) {
        return ParamBuilder.getInstance().buildBookSearchParams(uid, key, bookid, gradeid, disid, pressid, ceshuid, p);
    }

    /**
     * 退货单列表（backOrderList）：uid, key, p
     */
    public static Map<String,Object> backOrderListParams(String uid, String key, String p) {
        return ParamBuilder.getInstance().buildPageParams(uid, key, p);
    }

    /**
     * 退货单详情（backOrderInfo2）：uid, key, backorderid
     */
    public static Map<String,Object> backOrderInfoParams(String uid, String key, String backorderid) {
        return ParamBuilder.getInstance().buildBackorderParams(uid, key, backorderid);
    }

    /**
     * 取消退货单（delBackCarOrder）：uid, key, backorderid
     */
    public static Map<String,Object> cancelBackOrderParams(String uid, String key, String backorderid) {
        return ParamBuilder.getInstance().buildBackorderOtherParams(uid, key, backorderid);
    }

    /**
     * 退货进度（backCarOrderLog）：uid, key, backorderid
     */
    public static Map<String,Object> buildBackOrderLogParams(String uid, String key, String backorderid) {
        return ParamBuilder.getInstance().buildBackorderAltParams(uid, key, backorderid);
    }

    /**
     * 填写退货物流（addBackLogistics）：参数顺序与buildLogisticsParams相同
     */
    public static Map<String,Object> buildBackLogisticsParams(String uid, String key, String backorderid, String message, String companyname, String phone, String logisticsorderid) {
        return ParamBuilder.getInstance().buildLogisticsParams(uid, key, backorderid, message, companyname, phone, logisticsorderid);
    }
}
