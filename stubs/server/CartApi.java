// Stand-in for the app's dealer server (it can't be had): catalogue, cart, address and checkout (/list/..., /buy/...).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 采购：筛选菜单（年级、学科、册次、版本）、图书列表、购物车、收货地址、购物车下单。
 * Callers: PurchaseListFragment, PurchaseAdapter, BuyCartFragment, MainTabActivity (badge),
 * MeAddressActivity. The shared catalogue, carts, addresses and orders are in the Store.
 */
public class CartApi {
    /** 每页图书数 */
    static final int PAGE_SIZE = 10;

    private final Store store;
    /** data/cart.json: the texts of the mixed-IOU confirm dialog */
    private final CartFile file;

    static class CartFile {
        Map<String, String> iou_message;
    }

    public CartApi(Store store) {
        this.store = store;
        this.file = store.load("cart.json", CartFile.class);
    }

    public void register(DealerServer server) {
        // /list/booknamelist (书系) is SchedulingApi's, in the same form
        server.register("/list/gradelist", menu(store.catalog.grades));
        server.register("/list/disciplinelist", menu(store.catalog.disciplines));
        server.register("/list/ceshulist", menu(store.catalog.volumes));
        server.register("/list/presslist", menu(store.catalog.presses));
        server.register("/buy/booklist", this::bookList);
        server.register("/buy/addshoppingcart", this::addToCart);
        server.register("/buy/shoppingcartlist", this::cartList);
        server.register("/buy/editshoppingcart", this::editCart);
        server.register("/buy/ioumessage", this::iouMessage);
        server.register("/list/addresslist", this::addressList);
        server.register("/storeinfo/updateaddress", this::updateAddress);
        server.register("/buy/addallorder2", this::addAllOrder2);
    }

    /**
     * uid, key → data [{id, "", name}]: the id is sent under "id" and under the blank key that
     * PurchaseListFragment reads.
     */
    private Api menu(final List<Store.Option> options) {
        return new Api() {
            @Override
            public Reply handle(Request r) {
                store.requireSession(r);
                List<Map<String, String>> data = new ArrayList<Map<String, String>>();
                for (Store.Option o : options) {
                    Map<String, String> item = new LinkedHashMap<String, String>();
                    item.put("id", o.id);
                    item.put("", o.id);
                    item.put("name", o.name);
                    data.add(item);
                }
                return Reply.ok(data);
            }
        };
    }

    /**
     * uid, key, bookid, gradeid, disid, pressid, ceshuid ("" or "0": any), p → data [book + num
     * (copies in the cart), allnum (copies in the dealer's open orders)]; nothing found: code 2
     * with data null; a page past the end: code 2 with [].
     */
    Reply bookList(Request r) {
        Account a = store.requireSession(r);
        List<Book> found = new ArrayList<Book>();
        for (Book b : store.books.values()) {
            if (matches(r, "bookid", b.book_id) && matches(r, "gradeid", b.grade_id) && matches(r, "disid", b.dis_id)
                    && matches(r, "pressid", b.bpress_id) && matches(r, "ceshuid", b.ceshu_id)) {
                found.add(b);
            }
        }
        if (found.isEmpty()) {
            return Reply.fail(Reply.EMPTY, "暂无图书");
        }
        int from = (r.page() - 1) * PAGE_SIZE;
        if (from >= found.size()) {
            return Reply.empty("已经加载全部");
        }
        Map<String, Integer> cart = store.cart(a.uid);
        JsonArray data = new JsonArray();
        for (Book b : found.subList(from, Math.min(from + PAGE_SIZE, found.size()))) {
            JsonObject item = store.gson.toJsonTree(b).getAsJsonObject();
            item.addProperty("num", cart.containsKey(b.id) ? cart.get(b.id) : 0);
            item.addProperty("allnum", orderedCopies(a, b.id));
            data.add(item);
        }
        return Reply.ok(data);
    }

    private static boolean matches(Request r, String param, String value) {
        String wanted = r.get(param, "0");
        return "0".equals(wanted) || wanted.equals(value);
    }

    private int orderedCopies(Account a, String bookid) {
        int n = 0;
        for (Order o : store.orders) {
            if (o.uid.equals(a.uid) && "0".equals(o.status)) {
                for (Order.Item i : o.orderinfo) {
                    if (bookid.equals(i.bookid)) {
                        n += i.num;
                    }
                }
            }
        }
        return n;
    }

    /** uid, key, bid, num (at least the book's min_num) → msg; the copies are added to the cart line. */
    Reply addToCart(Request r) {
        Account a = store.requireSession(r);
        Book b = requireBook(r.require("bid"));
        int num = requireNum(b, r.require("num"));
        Map<String, Integer> cart = store.cart(a.uid);
        Integer had = cart.get(b.id);
        cart.put(b.id, had == null ? num : had + num);
        return Reply.ok("已加入购物车", null);
    }

    /** uid, key → data [{num, bookid, title, price (line), unitprice, discount, vip_price, ...}]; empty: code 2, data null. */
    Reply cartList(Request r) {
        Account a = store.requireSession(r);
        Map<String, Integer> cart = store.cart(a.uid);
        if (cart.isEmpty()) {
            return Reply.fail(Reply.EMPTY, "购物车是空的");
        }
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Integer> line : cart.entrySet()) {
            Book b = store.books.get(line.getKey());
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("num", line.getValue());
            item.put("bookid", b.id);
            item.put("title", b.title);
            item.put("price", b.vip_price.multiply(BigDecimal.valueOf(line.getValue())));
            item.put("unitprice", b.price);
            item.put("discount", b.discount);
            item.put("vip_price", b.vip_price);
            item.put("type", b.type);
            item.put("is_iou", b.is_iou);
            item.put("min_num", b.min_num);
            item.put("mass", b.mass);
            data.add(item);
        }
        return Reply.ok(data);
    }

    /** uid, key, jsonbuy [{"bookid","num"}, ...] → msg; the list becomes the whole cart. */
    Reply editCart(Request r) {
        Account a = store.requireSession(r);
        JsonArray lines;
        try {
            lines = JsonParser.parseString(r.require("jsonbuy")).getAsJsonArray();
        } catch (RuntimeException e) {
            return Reply.fail(Reply.FAIL, "参数错误");
        }
        LinkedHashMap<String, Integer> edited = new LinkedHashMap<String, Integer>();
        for (JsonElement e : lines) {
            JsonObject line = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            if (!line.has("bookid") || !line.has("num")) {
                return Reply.fail(Reply.FAIL, "参数错误");
            }
            Book b = requireBook(line.get("bookid").getAsString());
            edited.put(b.id, requireNum(b, line.get("num").getAsString()));
        }
        Map<String, Integer> cart = store.cart(a.uid);
        cart.clear();
        cart.putAll(edited);
        return Reply.ok("购物车已保存", null);
    }

    /** uid, key → data {forbid, confirm, cancel} */
    Reply iouMessage(Request r) {
        store.requireSession(r);
        return Reply.ok(file.iou_message);
    }

    /** uid, key → data [address]; none yet: code 2. */
    Reply addressList(Request r) {
        Account a = store.requireSession(r);
        Address address = store.addresses.get(a.uid);
        if (address == null) {
            return Reply.fail(Reply.EMPTY, "暂无收货地址");
        }
        List<Address> data = new ArrayList<Address>();
        data.add(address);
        return Reply.ok(data);
    }

    /** uid, key, consignee, address, phone → msg; the dealer's one address is changed (or made). */
    Reply updateAddress(Request r) {
        Account a = store.requireSession(r);
        String consignee = r.require("consignee");
        String street = r.require("address");
        String phone = r.require("phone");
        Address address = store.addresses.get(a.uid);
        if (address == null) {
            address = new Address();
            address.addressid = String.valueOf(store.addresses.size() + 1);
            address.uid = a.uid;
            address.pcaaddress = "";
            store.addresses.put(a.uid, address);
        }
        address.consignee = consignee;
        address.address = street;
        address.phone = phone;
        return Reply.ok("收货地址已保存", null);
    }

    /**
     * uid, key, buyid "bookid,bookid" (cart lines) → data: the new order ids "9007[,9008]".
     * Unpaid orders at the server's prices (vip_price × num, freight as OrderUtils.calcFreight);
     * pre-IOU books (is_iou "2") go into an order of their own. The lines leave the cart.
     */
    Reply addAllOrder2(Request r) {
        Account a = store.requireSession(r);
        Map<String, Integer> cart = store.cart(a.uid);
        Address address = store.addresses.get(a.uid);
        if (address == null) {
            return Reply.fail(Reply.FAIL, "请先填写收货地址");
        }
        Map<Boolean, List<String>> groups = new LinkedHashMap<Boolean, List<String>>();
        for (String id : r.require("buyid").split(",")) {
            id = id.trim();
            if (!cart.containsKey(id)) {
                return Reply.fail(Reply.FAIL, "购物车中没有该商品");
            }
            Boolean preIou = "2".equals(store.books.get(id).is_iou);
            if (!groups.containsKey(preIou)) {
                groups.put(preIou, new ArrayList<String>());
            }
            if (!groups.get(preIou).contains(id)) {
                groups.get(preIou).add(id);
            }
        }
        StringBuilder ids = new StringBuilder();
        for (List<String> bookids : groups.values()) {
            Order o = newOrder(a, address, cart, bookids);
            store.orders.add(o);
            ids.append(ids.length() == 0 ? "" : ",").append(o.orderid);
        }
        for (List<String> bookids : groups.values()) {
            for (String id : bookids) {
                cart.remove(id);
            }
        }
        return Reply.ok("下单成功", ids.toString());
    }

    private Order newOrder(Account a, Address address, Map<String, Integer> cart, List<String> bookids) {
        Order o = new Order();
        o.orderid = String.valueOf(nextOrderId());
        o.uid = a.uid;
        o.address_id = address.addressid;
        o.create_time = System.currentTimeMillis() / 1000;
        o.type = "1";
        BigDecimal books = BigDecimal.ZERO;
        double mass = 0;
        for (String id : bookids) {
            Book b = store.books.get(id);
            Order.Item i = new Order.Item();
            i.bookid = b.id;
            i.title = b.title;
            i.num = cart.get(id);
            i.unitprice = b.vip_price;
            i.price = b.vip_price.multiply(BigDecimal.valueOf(i.num));
            i.discount = b.discount;
            i.type = b.type;
            i.is_iou = b.is_iou;
            o.orderinfo.add(i);
            o.shopnum += i.num;
            books = books.add(i.price);
            mass += i.num * b.mass;
        }
        o.freight = freight(mass);
        o.money = books.add(o.freight);
        return o;
    }

    /** As OrderUtils.calcFreight: mass rounded up; first weight flat, the rest pro rata. */
    BigDecimal freight(double mass) {
        Store.Freight f = store.freight;
        double total = Math.ceil(mass);
        double freight = total - f.first_mass < 0 ? f.first_mass_feight
                : (total - f.first_mass) / f.follow_mass * f.follow_mass_feight + f.first_mass_feight;
        return BigDecimal.valueOf(freight).setScale(2, RoundingMode.HALF_EVEN);
    }

    private long nextOrderId() {
        long max = 9000;
        for (Order o : store.orders) {
            try {
                max = Math.max(max, Long.parseLong(o.orderid));
            } catch (NumberFormatException e) {
                // ids that are not numbers are skipped
            }
        }
        return max + 1;
    }

    private Book requireBook(String id) {
        Book b = store.books.get(id);
        if (b == null) {
            throw Reply.halt(Reply.FAIL, "图书不存在");
        }
        return b;
    }

    /** A whole number of copies, at least the book's min_num (else code 1). */
    private static int requireNum(Book b, String text) {
        int num;
        try {
            num = Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw Reply.halt(Reply.FAIL, "参数错误");
        }
        if (num < b.min_num) {
            throw Reply.halt(Reply.FAIL, "选购的数量不低于" + b.min_num + "本");
        }
        return num;
    }
}
