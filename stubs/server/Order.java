// Stand-in for the app's dealer server (it can't be had): an order of a dealer (data/orders.json).
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** Field names are the JSON keys the app reads in the order lists and details. */
public class Order {
    public String orderid;
    public String uid;
    public String address_id;
    /** epoch seconds */
    public long create_time;
    public BigDecimal freight;
    public String note = "";
    public int shopnum;
    /** books + freight */
    public BigDecimal money;
    /** "1" 待付款, "2" 待发货, "3" 待收货, "4" 已完成 */
    public String type;
    /** "0" 未付, "1" 余额, "2" 白条, "3" 支付宝, "4" 微信 */
    public String paytype = "0";
    /** "0" open, "1" closed (cancelled) */
    public String status = "0";
    public List<Item> orderinfo = new ArrayList<Item>();

    public static class Item {
        public String bookid;
        public String title;
        public int num;
        /** line total */
        public BigDecimal price;
        public BigDecimal unitprice;
        public double discount;
        public String type;
        public String is_iou;
    }
}
