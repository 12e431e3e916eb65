// Stand-in for the Alipay SDK (billing; no registry serves it). It always answers unpaid
// (the user left the cashier); only a test's own call to setResult gives another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";
    private static String result = UNPAID;

    public PayTask(Activity activity) {
    }

    /**
     * orderInfo and showLoading are ignored here; the Alipay SDK opens its cashier with them.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return result;
    }

    /** For tests only: the answer the next payments give; null restores unpaid. */
    public static void setResult(String answer) {
        result = answer == null ? UNPAID : answer;
    }
}
