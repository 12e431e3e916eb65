// Stand-in for the app's dealer server (it can't be had): a dealer's return order (data/returns.json).
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** A return of bought books; the back office moves it through the review steps (type). */
public class ReturnOrder {
    public String backorderid;
    public String uid;
    /** epoch seconds */
    public long create_time;
    /** 退货原因 */
    public String note = "";
    /** 1 审核中, 2 等待客户发货, 3 等待仓库收货, 4 仓库已收货, 5 等待财务退款, 6 已退款, 7 审核不通过 */
    public int type = 1;
    public List<Item> orderinfo = new ArrayList<Item>();
    /** the dealer's shipment back, null until sent */
    public Logistics logistics;
    /** refund split once refunded (type 6): to the IOU debt, to the balance, freight */
    public BigDecimal to_iou;
    public BigDecimal user_money;
    public BigDecimal carriage;
    /** every step, oldest first */
    public List<Log> logs = new ArrayList<Log>();

    public static class Item {
        public String bookid;
        public String title;
        public int num;
        /** paid unit price */
        public BigDecimal unitprice;
        /** line total */
        public BigDecimal price;
    }

    public static class Logistics {
        public String message;
        public String companyname;
        public String phone;
        public String logisticsorderid;
    }

    public static class Log {
        /** epoch seconds */
        public long create_time;
        /** "0" for the dealer's own steps */
        public String adminid = "0";
        public String username;
        /** the type the step led to */
        public String operation;
        public String note;
    }

    /** 退货总册数 */
    public int pieces() {
        int n = 0;
        for (Item i : orderinfo) {
            n += i.num;
        }
        return n;
    }

    /** 退货总金额 */
    public BigDecimal money() {
        BigDecimal m = BigDecimal.ZERO;
        for (Item i : orderinfo) {
            m = m.add(i.price);
        }
        return m;
    }
}
