// Stand-in for the app's dealer server (it can't be had): the dealer's orders (/buy/orderlist ...).
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单：按状态分页列表、详情、买家留言、取消待付款订单、确认收货、物流。
 * Works on Store.orders and Store.addresses; the waybills of shipped orders are the
 * "logistics" map of data/orders.json (order id → waybill; shipping is the back office's work).
 * Callers: OrderFirstTabFragment, buycart.OrderListFragment, OrderTypeListFragment,
 * OrderType3Fragment, OrderType4Fragment (OrderListAdapter, OrderPayAdapter), OrderDetailsActivity,
 * MeorderwuliuActivity.
 */
public class OrderApi {
    /** orders per page of /buy/orderlist */
    static final int PAGE_SIZE = 10;

    private final Store store;
    /** order id → waybill */
    private final Map<String, Logistics> logistics;

    /** 运单：运单编号、承运公司、承运公司电话 */
    static class Logistics {
        String logisticsorderid;
        String companyname;
        String phone;
    }

    /** The part of orders.json read here */
    static class LogisticsFile {
        Map<String, Logistics> logistics = new HashMap<String, Logistics>();
    }

    public OrderApi(Store store) {
        this.store = store;
        this.logistics = store.load("orders.json", LogisticsFile.class).logistics;
    }

    public void register(DealerServer server) {
        server.register("/buy/orderlist", this::orderList);
        server.register("/buy/orderinfo", this::orderInfo);
        server.register("/buy/editorder", this::editOrder);
        server.register("/buy/delorder", this::delOrder);
        server.register("/buy/confirmorder", this::confirmOrder);
        server.register("/buy/orderlogistics", this::orderLogistics);
    }

    /**
     * uid, key, ordertype ("1".."4"; absent = every order, closed ones too), p → data [order],
     * newest first, PAGE_SIZE a page; a state's list holds its open orders only. Code 2 past the end.
     */
    Reply orderList(Request r) {
        String uid = store.requireSession(r).uid;
        String ordertype = r.get("ordertype", null);
        List<Order> rows = new ArrayList<Order>();
        for (Order o : store.orders) {
            if (o.uid.equals(uid) && (ordertype == null || (ordertype.equals(o.type) && "0".equals(o.status)))) {
                rows.add(o);
            }
        }
        Collections.sort(rows, new Comparator<Order>() {
            @Override
            public int compare(Order a, Order b) {
                return Long.compare(b.create_time, a.create_time);
            }
        });
        int from = (r.page() - 1) * PAGE_SIZE;
        if (from >= rows.size()) {
            return Reply.empty(from == 0 ? "暂无订单" : "没有更多订单了");
        }
        return Reply.ok(rows.subList(from, Math.min(from + PAGE_SIZE, rows.size())));
    }

    /**
     * uid, key, orderid → data {orderid, note, create_time, freight, shopnum, money, status, type,
     * addressinfo {consignee, phone, pcaaddress, address}, orderinfo [{num, bookid, title, price}]}
     */
    Reply orderInfo(Request r) {
        Order o = store.requireOrder(store.requireSession(r), r.require("orderid"));
        Address address = store.addresses.get(o.uid);
        Map<String, Object> addressinfo = new LinkedHashMap<String, Object>();
        addressinfo.put("consignee", address.consignee);
        addressinfo.put("phone", address.phone);
        addressinfo.put("pcaaddress", address.pcaaddress);
        addressinfo.put("address", address.address);
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Order.Item item : o.orderinfo) {
            Map<String, Object> line = new LinkedHashMap<String, Object>();
            line.put("num", item.num);
            line.put("bookid", item.bookid);
            line.put("title", item.title);
            line.put("price", item.price);
            items.add(line);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("orderid", o.orderid);
        data.put("note", o.note);
        data.put("create_time", o.create_time);
        data.put("freight", o.freight);
        data.put("shopnum", o.shopnum);
        data.put("money", o.money);
        data.put("status", o.status);
        data.put("type", o.type);
        data.put("addressinfo", addressinfo);
        data.put("orderinfo", items);
        return Reply.ok(data);
    }

    /** uid, key, orderid, k ("note" only), val → data (toasted by OrderDetailsActivity) */
    Reply editOrder(Request r) {
        Order o = store.requireOrder(store.requireSession(r), r.require("orderid"));
        if (!"note".equals(r.require("k"))) {
            return Reply.fail(Reply.FAIL, "参数错误");
        }
        o.note = r.get("val", "");
        return Reply.ok("留言已保存", "留言已保存");
    }

    /** uid, key, orderid → msg; an open unpaid order is closed (status "1"). */
    Reply delOrder(Request r) {
        Order o = store.requireOrder(store.requireSession(r), r.require("orderid"));
        if (!"1".equals(o.type) || !"0".equals(o.status)) {
            return Reply.fail(Reply.FAIL, "只能取消待付款的订单");
        }
        o.status = "1";
        return Reply.ok("订单已取消", null);
    }

    /** uid, key, orderid → msg; an open order awaiting receipt ("3") becomes done ("4"). */
    Reply confirmOrder(Request r) {
        Order o = store.requireOrder(store.requireSession(r), r.require("orderid"));
        if (!"3".equals(o.type) || !"0".equals(o.status)) {
            return Reply.fail(Reply.FAIL, "该订单不是待收货订单");
        }
        o.type = "4";
        return Reply.ok("已确认收货", null);
    }

    /** uid, key, orderid → data {logisticsorderid, companyname, phone}; code 1 before shipping. */
    Reply orderLogistics(Request r) {
        Order o = store.requireOrder(store.requireSession(r), r.require("orderid"));
        Logistics waybill = logistics.get(o.orderid);
        if (waybill == null) {
            return Reply.fail(Reply.FAIL, "该订单还未发货");
        }
        return Reply.ok(waybill);
    }
}
