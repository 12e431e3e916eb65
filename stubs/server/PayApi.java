// Stand-in for the app's dealer server (it can't be had): paying orders, Alipay / WeChat Pay requests, balance and its log.
package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 支付：余额与白条额度、支付前检查、余额支付、白条支付、支付宝/微信下单、余额、余额明细。
 * Callers: PayActivity, YuePayActivity (paytype "1", "2"), ChargeActivity, ChargeMainActivity,
 * ConsumeActivity. The SMS code (type "2") is AccountApi's sendcode/verify.
 */
public class PayApi {
    /** 白条自支付之日起的还款期限（天） */
    static final int IOU_TERM_DAYS = 30;
    /** 余额明细每页条数 */
    static final int PAGE_SIZE = 10;
    /** 微信支付商户号（与应用里的 YOUR_WECHAT_APP_ID 一样是占位） */
    static final String WX_PARTNER_ID = "YOUR_WECHAT_MCH_ID";

    private final Store store;

    public PayApi(Store store) {
        this.store = store;
    }

    public void register(DealerServer server) {
        server.register("/user/userothermoney", this::otherMoney);
        server.register("/buy/confirmnum", this::confirmNum);
        server.register("/buy/balancepay", this::balancePay);
        server.register("/buy/ioupay", this::iouPay);
        server.register("/alipay/pay", this::alipayPay);
        server.register("/wxpay/pay", this::wxPayPay);
        server.register("/user/userblance", this::balance);
        server.register("/user/balancelog", this::balanceLog);
    }

    /** uid, key → data {balance, user_iou (可用白条额度)} */
    Reply otherMoney(Request r) {
        Account a = store.requireSession(r);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("balance", money(a.balance));
        data.put("user_iou", money(a.iouAvailable()));
        return Reply.ok(data);
    }

    /** uid, key, orderid → data = the amount, when the order can still be paid. */
    Reply confirmNum(Request r) {
        Account a = store.requireSession(r);
        return Reply.ok(money(total(unpaidOrders(a, r.require("orderid")))));
    }

    /** uid, key, orderid (comma list), money → debits the balance; the orders go to "to ship". */
    Reply balancePay(Request r) {
        Account a = store.requireSession(r);
        String ids = r.require("orderid");
        List<Order> orders = unpaidOrders(a, ids);
        BigDecimal total = total(orders);
        if (a.balance.compareTo(total) < 0) {
            return Reply.fail(Reply.FAIL, "余额不足");
        }
        store.changeBalance(a, total.negate(), "订单" + ids + "余额支付");
        for (Order o : orders) {
            o.type = "2";
            o.paytype = "1";
        }
        return Reply.ok("支付成功", "支付成功");
    }

    /**
     * uid, key, orderid (comma list), money → charges the IOU credit, one debt per order. As in the
     * app (OrderUtils.getIouStatus), credit covers an order none of whose lines has is_iou "1".
     */
    Reply iouPay(Request r) {
        Account a = store.requireSession(r);
        List<Order> orders = unpaidOrders(a, r.require("orderid"));
        for (Order o : orders) {
            for (Order.Item item : o.orderinfo) {
                if ("1".equals(item.is_iou)) {
                    return Reply.fail(Reply.FAIL, "订单" + o.orderid + "含不能用白条支付的图书");
                }
            }
        }
        BigDecimal total = total(orders);
        if (a.iouAvailable().compareTo(total) < 0) {
            return Reply.fail(Reply.FAIL, "白条可用额度不足");
        }
        long now = System.currentTimeMillis() / 1000;
        a.user_owe = a.user_owe.add(total);
        for (Order o : orders) {
            o.type = "2";
            o.paytype = "2";
            store.ious.add(new IouDebt(o, now, IOU_TERM_DAYS));
        }
        return Reply.ok("支付成功", "支付成功");
    }

    /** uid, key, type, orderid, money → data = the order-info string for Alipay's PayTask.pay */
    Reply alipayPay(Request r) {
        Payment p = newPayment(r, "alipay");
        // This stub builds the Alipay order string without partner, seller_id, notify_url, sign or
        // sign_type, unlike a real mobile.securitypay.pay request, which Alipay's PayTask.pay
        // accepts only with these fields and a valid signature.
        String info = "service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"&payment_type=\"1\""
                + "&out_trade_no=\"" + p.out_trade_no + "\"&subject=\"" + subject(p) + "\""
                + "&total_fee=\"" + money(p.money) + "\"&it_b_pay=\"30m\"";
        return Reply.ok(info);
    }

    /** uid, key, type, orderid, money → data {partnerid, prepayid, sign, noncestr, timestamp} for the WeChat SDK */
    Reply wxPayPay(Request r) {
        Payment p = newPayment(r, "wxpay");
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("partnerid", WX_PARTNER_ID);
        // This stub makes up the prepayid locally. Real WeChat Pay issues it from the merchant's
        // unified-order call, and the WeChat SDK needs that issued id to open the payment.
        data.put("prepayid", "wx" + p.out_trade_no);
        data.put("noncestr", store.randomHex(16));
        data.put("timestamp", String.valueOf(p.create_time));
        // This stub signs only noncestr, partnerid, prepayid and timestamp. WeChat Pay's
        // app-payment signature also covers appid and package and appends the merchant key before
        // the MD5.
        data.put("sign", md5("noncestr=" + data.get("noncestr") + "&partnerid=" + WX_PARTNER_ID
                + "&prepayid=" + data.get("prepayid") + "&timestamp=" + p.create_time));
        return Reply.ok(data);
    }

    /** uid, key → data = the balance (text) */
    Reply balance(Request r) {
        Account a = store.requireSession(r);
        return Reply.ok(money(a.balance));
    }

    /** uid, key, p → data [{explain, money, createtime}], newest first; code 2 past the end */
    Reply balanceLog(Request r) {
        Account a = store.requireSession(r);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (int i = store.balanceLog.size() - 1; i >= 0; i--) {
            BalanceEntry e = store.balanceLog.get(i);
            if (!e.uid.equals(a.uid)) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("explain", e.explain);
            row.put("money", money(e.money));
            row.put("createtime", time(e.createtime));
            rows.add(row);
        }
        int from = (r.page() - 1) * PAGE_SIZE;
        if (from >= rows.size()) {
            return Reply.empty("没有更多了");
        }
        return Reply.ok(rows.subList(from, Math.min(from + PAGE_SIZE, rows.size())));
    }

    // ---- helpers ----

    /**
     * A payment request: type "pay" (orderid: unpaid orders), "repayment" (orderid: IOU debts) or
     * "cz" (money: the recharge). The amount is the server's own (orders, arrears) except for cz.
     */
    private Payment newPayment(Request r, String channel) {
        Account a = store.requireSession(r);
        Payment p = new Payment();
        p.uid = a.uid;
        p.channel = channel;
        p.type = r.require("type");
        p.orderid = r.get("orderid", "");
        if ("pay".equals(p.type)) {
            p.money = total(unpaidOrders(a, r.require("orderid")));
        } else if ("repayment".equals(p.type)) {
            p.money = IouApi.totalArrears(IouApi.requireOutstanding(store, a, r.require("orderid")));
        } else if ("cz".equals(p.type)) {
            p.orderid = "";
            try {
                p.money = new BigDecimal(r.require("money").trim());
            } catch (NumberFormatException e) {
                p.money = BigDecimal.ZERO;
            }
            if (p.money.signum() <= 0) {
                throw Reply.halt(Reply.FAIL, "充值金额不正确");
            }
        } else {
            throw Reply.halt(Reply.FAIL, "参数错误");
        }
        p.create_time = System.currentTimeMillis() / 1000;
        p.out_trade_no = p.create_time + "" + (store.payments.size() + 1);
        store.payments.add(p);
        return p;
    }

    private static String subject(Payment p) {
        if ("pay".equals(p.type)) {
            return "订单" + p.orderid;
        }
        return "repayment".equals(p.type) ? "白条还款" : "余额充值";
    }

    /** The dealer's orders of a comma list, each still unpaid and not closed (else code 1). */
    List<Order> unpaidOrders(Account a, String ids) {
        List<Order> orders = new ArrayList<Order>();
        for (String id : new LinkedHashSet<String>(IouApi.split(ids))) {
            Order o = store.requireOrder(a, id);
            if ("1".equals(o.status)) {
                throw Reply.halt(Reply.FAIL, "订单" + id + "已关闭");
            }
            if (!"1".equals(o.type)) {
                throw Reply.halt(Reply.FAIL, "订单" + id + "已支付");
            }
            orders.add(o);
        }
        return orders;
    }

    static BigDecimal total(List<Order> orders) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Order o : orders) {
            sum = sum.add(o.money);
        }
        return sum;
    }

    /** Two decimals, e.g. "5000.00" */
    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** "yyyy-MM-dd HH:mm:ss" in China time */
    static String time(long epochSeconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(epochSeconds * 1000));
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
