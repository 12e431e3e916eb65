// Stand-in for the app's dealer server (it can't be had): returns and after-sales (/backcar/..., customerservice).
package server;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 退货：可退商品（已完成订单里买的书，减去已退的；退货车里的另计）、退货车、退货申请、进度、物流、取消；售后信息。
 * Callers: ReturnGoodsActivity (+ReturnGoodsAdapter), ReturnCartActivity, SubmitApplicationActivity,
 * QueryProgressActivity, BackOrderApplyActivity, ProgressDetillActivity, ShouhouActivity.
 */
public class ReturnApi {
    private static final int PAGE = 10;
    private final Store store;

    public ReturnApi(Store store) {
        this.store = store;
    }

    public void register(DealerServer server) {
        server.register("/backcar/backcarlist", this::goodsList);
        server.register("/backcar/backlist", this::cartList);
        server.register("/backcar/backlist2", this::cartList);
        server.register("/backcar/addbackcar", this::addToCart);
        server.register("/backcar/editbackcart", this::editCart);
        server.register("/backcar/addbackcarorder", this::addOrder);
        server.register("/backcar/backorderlist", this::orderList);
        server.register("/backcar/backorderinfo2", this::orderInfo);
        server.register("/backcar/delbackcarorder", this::cancelOrder);
        server.register("/backcar/addbacklogistics", this::addLogistics);
        server.register("/backcar/backcarorderlog", this::orderLog);
        server.register("/storeinfo/customerservice", this::customerService);
    }

    /**
     * bookid, gradeid, disid, pressid, ceshuid ("0" = all), p → data [{bookid, title, price,
     * balenum, vip_price, num (bought less returned), backcarnum (in the return cart), backnum 0}];
     * books with nothing left to put in the cart are left out.
     */
    Reply goodsList(Request r) {
        Account a = store.requireSession(r);
        Map<String, Integer> cart = backCart(a.uid);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (String bookid : bought(a.uid).keySet()) {
            Book b = store.books.get(bookid);
            int num = returnable(a.uid, bookid);
            int inCart = cart.containsKey(bookid) ? cart.get(bookid) : 0;
            if (num - inCart <= 0 || !matches(r, "bookid", b.book_id) || !matches(r, "gradeid", b.grade_id)
                    || !matches(r, "disid", b.dis_id) || !matches(r, "pressid", b.bpress_id)
                    || !matches(r, "ceshuid", b.ceshu_id)) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("bookid", bookid);
            row.put("title", b.title);
            row.put("price", money(b.price));
            row.put("balenum", b.balenum);
            row.put("vip_price", money(paidPrice(a.uid, bookid)));
            row.put("num", num);
            row.put("backcarnum", inCart);
            row.put("backnum", 0);
            rows.add(row);
        }
        return page(r, rows, "暂无可退货的商品");
    }

    /** → data {user_owe, results:[{num, bookid, title, price (line), unitprice, discount, vip_price, type, is_iou, allnum}]} */
    Reply cartList(Request r) {
        Account a = store.requireSession(r);
        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Integer> line : backCart(a.uid).entrySet()) {
            Book b = store.books.get(line.getKey());
            BigDecimal unit = paidPrice(a.uid, b.id);
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("num", line.getValue());
            row.put("bookid", b.id);
            row.put("title", b.title);
            row.put("price", unit.multiply(BigDecimal.valueOf(line.getValue())));
            row.put("unitprice", money(unit));
            row.put("discount", String.valueOf(b.discount));
            row.put("vip_price", unit);
            row.put("type", b.type);
            row.put("is_iou", b.is_iou);
            row.put("allnum", returnable(a.uid, b.id));
            results.add(row);
        }
        if (results.isEmpty()) {
            return Reply.fail(Reply.EMPTY, "退货车是空的");
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("user_owe", a.user_owe);
        data.put("results", results);
        return Reply.ok(data);
    }

    /** bookid, num → msg; adds the copies to the return cart, within what may be returned. */
    Reply addToCart(Request r) {
        Account a = store.requireSession(r);
        String bookid = r.require("bookid");
        int num = r.getInt("num", 0);
        if (num <= 0) {
            return Reply.fail(Reply.FAIL, "请填写正确的退货数量");
        }
        Map<String, Integer> cart = backCart(a.uid);
        int inCart = cart.containsKey(bookid) ? cart.get(bookid) : 0;
        if (inCart + num > returnable(a.uid, bookid)) {
            return Reply.fail(Reply.FAIL, "退货数量超过可退数量");
        }
        cart.put(bookid, inCart + num);
        return Reply.ok("已加入退货车", null);
    }

    /** jsonback [{"bookid","num"}] → msg; the list sent becomes the return cart. */
    Reply editCart(Request r) {
        Account a = store.requireSession(r);
        List<Map<String, String>> lines;
        try {
            lines = store.gson.fromJson(r.require("jsonback"), new TypeToken<List<Map<String, String>>>() {}.getType());
        } catch (JsonParseException e) {
            lines = null;
        }
        if (lines == null) {
            return Reply.fail(Reply.FAIL, "参数错误");
        }
        LinkedHashMap<String, Integer> cart = new LinkedHashMap<String, Integer>();
        for (Map<String, String> line : lines) {
            String bookid = line.get("bookid");
            int num = toInt(line.get("num"));
            if (num < 1) {
                return Reply.fail(Reply.FAIL, "退货数量要大于1");
            }
            if (num > returnable(a.uid, bookid)) {
                return Reply.fail(Reply.FAIL, "退货数量不能大于进货数");
            }
            cart.put(bookid, num);
        }
        store.backCarts.put(a.uid, cart);
        return Reply.ok("编辑成功", null);
    }

    /** bookids "12,15," (return-cart books), content (reason) → data: the new backorderid */
    Reply addOrder(Request r) {
        Account a = store.requireSession(r);
        Map<String, Integer> cart = backCart(a.uid);
        ReturnOrder o = new ReturnOrder();
        for (String bookid : r.get("bookids", "").split(",")) {
            bookid = bookid.trim();
            if (bookid.isEmpty() || contains(o, bookid)) {
                continue;
            }
            if (!cart.containsKey(bookid)) {
                return Reply.fail(Reply.FAIL, "退货车中没有该商品");
            }
            ReturnOrder.Item item = new ReturnOrder.Item();
            item.bookid = bookid;
            item.title = store.books.get(bookid).title;
            item.num = cart.get(bookid);
            item.unitprice = paidPrice(a.uid, bookid);
            item.price = item.unitprice.multiply(BigDecimal.valueOf(item.num));
            o.orderinfo.add(item);
        }
        if (o.orderinfo.isEmpty()) {
            return Reply.fail(Reply.FAIL, "请选择退货商品");
        }
        int last = 8000;
        for (ReturnOrder x : store.returnOrders) {
            last = Math.max(last, Integer.parseInt(x.backorderid));
        }
        o.backorderid = String.valueOf(last + 1);
        o.uid = a.uid;
        o.create_time = System.currentTimeMillis() / 1000;
        o.note = r.get("content", "");
        for (ReturnOrder.Item item : o.orderinfo) {
            cart.remove(item.bookid);
        }
        store.returnOrders.add(o);
        log(o, a, "提交退货申请");
        return Reply.ok("退货申请已提交", o.backorderid);
    }

    /** p → data [{backorderid, create_time, type, shoptypenum, shopallnum, allmoney, addressinfo}], newest first */
    Reply orderList(Request r) {
        Account a = store.requireSession(r);
        List<ReturnOrder> mine = new ArrayList<ReturnOrder>();
        for (ReturnOrder o : store.returnOrders) {
            if (o.uid.equals(a.uid)) {
                mine.add(o);
            }
        }
        Collections.sort(mine, new Comparator<ReturnOrder>() {
            @Override
            public int compare(ReturnOrder x, ReturnOrder y) {
                return x.create_time != y.create_time ? Long.compare(y.create_time, x.create_time)
                        : y.backorderid.compareTo(x.backorderid);
            }
        });
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (ReturnOrder o : mine) {
            rows.add(summary(o));
        }
        return page(r, rows, "暂无退货单");
    }

    /** backorderid → data: the summary plus note, logistics, refund split and orderinfo */
    Reply orderInfo(Request r) {
        ReturnOrder o = requireOrder(store.requireSession(r), r);
        Map<String, Object> data = summary(o);
        data.put("note", o.note);
        data.put("logistics", o.logistics);
        data.put("to_iou", money(o.to_iou));
        data.put("user_money", money(o.user_money));
        data.put("carriage", money(o.carriage));
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (ReturnOrder.Item i : o.orderinfo) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("num", String.valueOf(i.num));
            item.put("bookid", i.bookid);
            item.put("title", i.title);
            item.put("price", money(i.price));
            items.add(item);
        }
        data.put("orderinfo", items);
        return Reply.ok(data);
    }

    /** backorderid → msg; the application is withdrawn before the books are sent (type 1 or 2). */
    Reply cancelOrder(Request r) {
        ReturnOrder o = requireOrder(store.requireSession(r), r);
        if (o.type != 1 && o.type != 2) {
            return Reply.fail(Reply.FAIL, "该退货单已不能取消");
        }
        store.returnOrders.remove(o);
        return Reply.ok("退货申请已取消", null);
    }

    /** backorderid, message, companyname, phone, logisticsorderid → msg; type 2 → 3 */
    Reply addLogistics(Request r) {
        Account a = store.requireSession(r);
        ReturnOrder o = requireOrder(a, r);
        ReturnOrder.Logistics l = new ReturnOrder.Logistics();
        l.companyname = r.get("companyname", null);
        l.logisticsorderid = r.get("logisticsorderid", null);
        l.phone = r.get("phone", null);
        l.message = r.get("message", "");
        if (l.companyname == null || l.logisticsorderid == null || l.phone == null) {
            return Reply.fail(Reply.FAIL, "请填写物流公司、运单号和联系电话");
        }
        if (o.type != 2) {
            return Reply.fail(Reply.FAIL, "该退货单当前不能填写物流信息");
        }
        o.logistics = l;
        o.type = 3;
        log(o, a, "已发货：" + l.companyname + " " + l.logisticsorderid);
        return Reply.ok("提交成功", null);
    }

    /** backorderid → data [{backorderid, uid, adminid, create_time, operation, note, username}], newest first */
    Reply orderLog(Request r) {
        ReturnOrder o = requireOrder(store.requireSession(r), r);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (ReturnOrder.Log l : o.logs) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("backorderid", o.backorderid);
            row.put("uid", o.uid);
            row.put("adminid", l.adminid);
            row.put("create_time", time(l.create_time));
            row.put("operation", l.operation);
            row.put("note", l.note);
            row.put("username", l.username);
            rows.add(0, row);
        }
        return Reply.ok(rows);
    }

    /** → data {service_info, service_phone} */
    Reply customerService(Request r) {
        store.requireSession(r);
        return Reply.ok(store.customerService);
    }

    // ---- helpers ----

    private LinkedHashMap<String, Integer> backCart(String uid) {
        LinkedHashMap<String, Integer> cart = store.backCarts.get(uid);
        if (cart == null) {
            cart = new LinkedHashMap<String, Integer>();
            store.backCarts.put(uid, cart);
        }
        return cart;
    }

    /** book id → copies bought in the dealer's completed orders, oldest order first */
    private Map<String, Integer> bought(String uid) {
        Map<String, Integer> bought = new LinkedHashMap<String, Integer>();
        for (Order o : completed(uid)) {
            for (Order.Item i : o.orderinfo) {
                Integer n = bought.get(i.bookid);
                bought.put(i.bookid, (n == null ? 0 : n) + i.num);
            }
        }
        return bought;
    }

    /** The dealer's completed orders, oldest first (orders.json is not in time order). */
    private List<Order> completed(String uid) {
        List<Order> done = new ArrayList<Order>();
        for (Order o : store.orders) {
            if (o.uid.equals(uid) && "4".equals(o.type) && "0".equals(o.status)) {
                done.add(o);
            }
        }
        Collections.sort(done, new Comparator<Order>() {
            @Override
            public int compare(Order x, Order y) {
                return Long.compare(x.create_time, y.create_time);
            }
        });
        return done;
    }

    /** Copies bought less those in return orders that were not refused (type 7). */
    private int returnable(String uid, String bookid) {
        Integer n = bought(uid).get(bookid);
        int num = n == null ? 0 : n;
        for (ReturnOrder o : store.returnOrders) {
            if (o.uid.equals(uid) && o.type != 7) {
                for (ReturnOrder.Item i : o.orderinfo) {
                    if (i.bookid.equals(bookid)) {
                        num -= i.num;
                    }
                }
            }
        }
        return num;
    }

    /** The unit price paid in the latest completed order holding the book. */
    private BigDecimal paidPrice(String uid, String bookid) {
        BigDecimal price = store.books.get(bookid).vip_price;
        for (Order o : completed(uid)) {
            for (Order.Item i : o.orderinfo) {
                if (i.bookid.equals(bookid)) {
                    price = i.unitprice;
                }
            }
        }
        return price;
    }

    private ReturnOrder requireOrder(Account a, Request r) {
        String id = r.require("backorderid");
        for (ReturnOrder o : store.returnOrders) {
            if (o.backorderid.equals(id) && o.uid.equals(a.uid)) {
                return o;
            }
        }
        throw Reply.halt(Reply.FAIL, "退货单不存在");
    }

    private Map<String, Object> summary(ReturnOrder o) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("backorderid", o.backorderid);
        row.put("create_time", time(o.create_time));
        row.put("type", o.type);
        row.put("shoptypenum", String.valueOf(o.orderinfo.size()));
        row.put("shopallnum", String.valueOf(o.pieces()));
        row.put("allmoney", money(o.money()));
        row.put("addressinfo", store.returnAddress);
        return row;
    }

    private void log(ReturnOrder o, Account a, String note) {
        ReturnOrder.Log l = new ReturnOrder.Log();
        l.create_time = System.currentTimeMillis() / 1000;
        l.username = a.name;
        l.operation = String.valueOf(o.type);
        l.note = note;
        o.logs.add(l);
    }

    private static boolean contains(ReturnOrder o, String bookid) {
        for (ReturnOrder.Item i : o.orderinfo) {
            if (i.bookid.equals(bookid)) {
                return true;
            }
        }
        return false;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A filter parameter of "0" or none lets every value through. */
    private static boolean matches(Request r, String name, String value) {
        String want = r.get(name, "0");
        return "0".equals(want) || want.equals(value);
    }

    /** Page p of the rows; none on page 1: code 2 without data, past the end: code 2 with []. */
    private static Reply page(Request r, List<Map<String, Object>> rows, String none) {
        int from = (r.page() - 1) * PAGE;
        if (rows.isEmpty()) {
            return Reply.fail(Reply.EMPTY, none);
        }
        if (from >= rows.size()) {
            return Reply.empty("已经加载全部");
        }
        return Reply.ok(rows.subList(from, Math.min(from + PAGE, rows.size())));
    }

    private static String money(BigDecimal m) {
        return m == null ? null : m.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String time(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(seconds * 1000));
    }
}
