/*
 * Adds nothing to the pay-package AlipayResult; its constructor passes the raw string on.
 */
package com.galtavex.dealer.utils.alipay;

/**
 * 同 utils.pay.AlipayResult（解析支付宝返回的结果串）。
 */
public class AlipayResult extends com.galtavex.dealer.utils.pay.AlipayResult {

    public AlipayResult(String rawResult) {
        super(rawResult);
    }
}
