// Stand-in for the app's dealer server (it can't be had): an IOU debt, one per order paid with IOU credit (data/wallet.json).
package server;

import java.math.BigDecimal;

/** 白条欠款：一笔白条支付的订单。Field names are the keys of data/wallet.json. */
public class IouDebt {
    public String orderid;
    public String uid;
    /** 白条支付的金额（订单金额） */
    public BigDecimal money;
    /** 已还金额 */
    public BigDecimal overmoney = BigDecimal.ZERO;
    /** 白条支付的时间，epoch seconds (0 or less in the data file: seconds back from the server's start) */
    public long create_time;
    /** 还款期限（天），自支付之日起 */
    public int term_days;
    /** 还款截止时间 epoch seconds = create_time + term_days 天 */
    public long deadline;

    public IouDebt() {
    }

    /** A new debt for an order just paid with IOU credit. */
    public IouDebt(Order order, long now, int termDays) {
        orderid = order.orderid;
        uid = order.uid;
        money = order.money;
        create_time = now;
        term_days = termDays;
        deadline = now + termDays * 86400L;
    }

    /** 还欠 */
    public BigDecimal arrears() {
        return money.subtract(overmoney);
    }
}
