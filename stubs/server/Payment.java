// Stand-in for the app's dealer server (it can't be had): a payment request handed to Alipay or WeChat Pay.
package server;

import java.math.BigDecimal;

/**
 * 第三方支付单：/alipay/pay 与 /wxpay/pay 建立，交给 SDK。支付结果只会由支付平台通知，这里没有，
 * 所以订单、白条欠款和余额都不因它改变。
 */
public class Payment {
    /** 商户订单号 */
    public String out_trade_no;
    public String uid;
    /** "alipay" or "wxpay" */
    public String channel;
    /** "pay" 订单支付, "repayment" 白条还款, "cz" 余额充值 */
    public String type;
    /** the orders paid or repaid, comma list ("" for a recharge) */
    public String orderid;
    public BigDecimal money;
    /** epoch seconds */
    public long create_time;
}
