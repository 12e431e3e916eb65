package com.galtavex.dealer.ui;

import com.galtavex.dealer.network.ParamBuilder;

import java.util.Map;

/**
 * 本包界面的网络请求参数（与ParamBuilder中同一请求的参数相同）
 */
public class RequestParams {

    /**
     * 财富排行（moneySort）：uid, key, p
     */
    public static Map<String,Object> heroParams(String uid, String key, String page) {
        return ParamBuilder.getInstance().buildPageParams(uid, key, page);
    }

    /**
     * 收货地址列表（addressList）：uid, key
     */
    public static Map<String,Object> addressParams(String uid, String key) {
        return ParamBuilder.getInstance().buildAuthParams(uid, key);
    }

    /**
     * 购物车下单（addAllOrder2）：uid, key, buyid
     */
    public static Map<String,Object> placeOrderParams(String uid, String key, String buyid) {
        return ParamBuilder.getInstance().buildBuyParams(uid, key, buyid);
    }

    /**
     * 购物车列表（shoppingCartList）：uid, key，与BuyCartFragment相同
     */
    public static Map<String,Object> build(String uid, String key) {
        return ParamBuilder.getInstance().buildSimpleParams(uid, key);
    }
}
