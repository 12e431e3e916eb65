package com.galtavex.dealer.utils;

/**
 * YuePayActivity使用的支付、短信验证码接口（与ApiUrls中同一请求的地址相同）
 */
public class Urls {
    /**
     * 余额支付订单（paytype "1"）
     */
    public static String BALANCE_PAY = ApiUrls.balancePay;
    /**
     * 白条支付订单（paytype "2"）
     */
    public static String IOU_PAY = ApiUrls.iouPay;
    /**
     * 用余额还白条（paytype "3"）
     */
    public static String REPAY_BAITIAO_BY_BALANCE = ApiUrls.refundByBlance;
    /**
     * 发送短信验证码
     */
    public static String SEND_CODE = ApiUrls.sendCode;
    /**
     * 校验短信验证码
     */
    public static String VERIFY_CODE = ApiUrls.verify;
}
