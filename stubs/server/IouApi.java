// Stand-in for the app's dealer server (it can't be had): IOU credit (白条) summary, dues, IOU orders and repayment from the balance.
package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 白条：概况、待还（近7天/30天/全部）、白条订单、用余额还款。The debts are Store.ious (one per order
 * paid with IOU credit, PayApi.iouPay); what is owed is Account.user_owe.
 * Callers: BaitiaoActivity, RepaymentActivity, BaitiaoDaiFragment, BaitiaoOverFragment, YuePayActivity (paytype "3").
 */
public class IouApi {
    private final Store store;

    public IouApi(Store store) {
        this.store = store;
    }

    public void register(DealerServer server) {
        server.register("/buy/getiouinfo2", this::iouInfo2);
        server.register("/buy/getIouorder", this::dues);
        server.register("/buy/getIouorder2", this::iouOrder2);
        server.register("/user/refundbyblance", this::refundByBalance);
    }

    /**
     * uid, key → data {user_owe, allcount, notice, seaven, thirty, all}; the last three are
     * {money, count} of the debts due within 7 days, 30 days, and all outstanding.
     */
    Reply iouInfo2(Request r) {
        Account a = store.requireSession(r);
        List<IouDebt> open = outstanding(a);
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("user_owe", PayApi.money(a.user_owe));
        data.put("allcount", String.valueOf(open.size()));
        data.put("notice", "白条额度" + PayApi.money(a.iou_limit) + "元，可用" + PayApi.money(a.iouAvailable())
                + "元；每笔白条自支付之日起" + PayApi.IOU_TERM_DAYS + "天内还清。");
        data.put("seaven", group(dueWithin(open, now, 7)));
        data.put("thirty", group(dueWithin(open, now, 30)));
        data.put("all", group(open));
        return Reply.ok(data);
    }

    /**
     * uid, key, day ("7", "30"; "0" or none: all) → data [{orderid, money (arrears), deadlinetime
     * (days left), title}] by deadline; code 2 when nothing is due.
     */
    Reply dues(Request r) {
        Account a = store.requireSession(r);
        long now = System.currentTimeMillis() / 1000;
        List<IouDebt> due = dueWithin(outstanding(a), now, r.getInt("day", 0));
        if (due.isEmpty()) {
            return Reply.empty("暂无待还款");
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (IouDebt d : due) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("orderid", d.orderid);
            row.put("money", d.arrears());
            row.put("deadlinetime", String.valueOf((long) Math.ceil((d.deadline - now) / 86400.0)));
            row.put("title", title(a, d));
            rows.add(row);
        }
        return Reply.ok(rows);
    }

    /**
     * uid, key, repayment ("1": settled; otherwise outstanding — the app sends "") →
     * data [{money, orderid, overmoney, arrears, ratio, title, createtime, type}]; code 2 when none.
     */
    Reply iouOrder2(Request r) {
        Account a = store.requireSession(r);
        boolean settled = "1".equals(r.get("repayment"));
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (IouDebt d : store.ious) {
            if (!d.uid.equals(a.uid) || (d.arrears().signum() > 0) == settled) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("money", d.money);
            row.put("orderid", d.orderid);
            row.put("overmoney", d.overmoney);
            row.put("arrears", d.arrears());
            row.put("ratio", d.overmoney.multiply(BigDecimal.valueOf(100))
                    .divide(d.money, 0, RoundingMode.DOWN) + "%");
            row.put("title", title(a, d));
            row.put("createtime", PayApi.time(d.create_time));
            row.put("type", "");
            rows.add(row);
        }
        if (rows.isEmpty()) {
            return Reply.empty("暂无白条订单");
        }
        return Reply.ok(rows);
    }

    /** uid, key, orderid (comma list) → repays those debts in full from the balance. */
    Reply refundByBalance(Request r) {
        Account a = store.requireSession(r);
        String ids = r.require("orderid");
        List<IouDebt> debts = requireOutstanding(store, a, ids);
        BigDecimal total = totalArrears(debts);
        if (a.balance.compareTo(total) < 0) {
            return Reply.fail(Reply.FAIL, "余额不足");
        }
        store.changeBalance(a, total.negate(), "白条还款（订单" + ids + "）");
        a.user_owe = a.user_owe.subtract(total);
        for (IouDebt d : debts) {
            d.overmoney = d.money;
        }
        return Reply.ok("还款成功", "还款成功");
    }

    // ---- helpers ----

    /** The dealer's debts with something still owed, by deadline. */
    private List<IouDebt> outstanding(Account a) {
        List<IouDebt> open = new ArrayList<IouDebt>();
        for (IouDebt d : store.ious) {
            if (d.uid.equals(a.uid) && d.arrears().signum() > 0) {
                open.add(d);
            }
        }
        Collections.sort(open, new Comparator<IouDebt>() {
            @Override
            public int compare(IouDebt x, IouDebt y) {
                return Long.compare(x.deadline, y.deadline);
            }
        });
        return open;
    }

    /** Those due within {@code days} days from now (overdue ones included); 0 or less: all. */
    private static List<IouDebt> dueWithin(List<IouDebt> debts, long now, int days) {
        List<IouDebt> due = new ArrayList<IouDebt>();
        for (IouDebt d : debts) {
            if (days <= 0 || d.deadline <= now + days * 86400L) {
                due.add(d);
            }
        }
        return due;
    }

    private static Map<String, Object> group(List<IouDebt> debts) {
        Map<String, Object> g = new LinkedHashMap<String, Object>();
        g.put("money", PayApi.money(totalArrears(debts)));
        g.put("count", String.valueOf(debts.size()));
        return g;
    }

    /** The order's first book, e.g. "同步练习 一年级语文 上册等2种" */
    private String title(Account a, IouDebt d) {
        Order o = store.requireOrder(a, d.orderid);
        String title = o.orderinfo.isEmpty() ? "订单" + o.orderid : o.orderinfo.get(0).title;
        return o.orderinfo.size() > 1 ? title + "等" + o.orderinfo.size() + "种" : title;
    }

    /** The dealer's debts of a comma list of order ids, each with something owed (else code 1). */
    static List<IouDebt> requireOutstanding(Store store, Account a, String ids) {
        List<IouDebt> debts = new ArrayList<IouDebt>();
        for (String id : new LinkedHashSet<String>(split(ids))) {
            IouDebt found = null;
            for (IouDebt d : store.ious) {
                if (d.orderid.equals(id) && d.uid.equals(a.uid) && d.arrears().signum() > 0) {
                    found = d;
                }
            }
            if (found == null) {
                throw Reply.halt(Reply.FAIL, "订单" + id + "没有待还的白条");
            }
            debts.add(found);
        }
        return debts;
    }

    static BigDecimal totalArrears(List<IouDebt> debts) {
        BigDecimal sum = BigDecimal.ZERO;
        for (IouDebt d : debts) {
            sum = sum.add(d.arrears());
        }
        return sum;
    }

    /** "a,b" → [a, b] (blanks dropped) */
    static List<String> split(String ids) {
        List<String> list = new ArrayList<String>();
        for (String id : Arrays.asList(ids.split(","))) {
            if (!id.trim().isEmpty()) {
                list.add(id.trim());
            }
        }
        return list;
    }
}
