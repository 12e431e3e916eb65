// Stand-in for the app's dealer server (it can't be had): the shared in-memory state.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All state of the server, loaded from the JSON files in the data directory (system property
 * {@code dealer.data}, default {@code stubs/server/data} under the working directory) and then
 * changed in memory only. Every endpoint runs holding this object's lock (DealerServer
 * synchronizes on it), and the public methods here are synchronized too, so code outside an
 * endpoint (tests) may call them safely.
 *
 * <p>To add an area: put its data file in the data directory, add a shape class and a
 * {@code loadXxx()} call to the constructor, and keep its collections as fields here.
 */
public class Store {
    public final File dataDir;
    public final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    // ---- accounts.json ----
    /** uid → account, in file order */
    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** 运费设置 */
    public Freight freight;

    // ---- catalog.json ----
    public Catalog catalog;
    /** book id → book, in file order */
    public final Map<String, Book> books = new LinkedHashMap<String, Book>();

    // ---- orders.json ----
    /** uid → delivery address */
    public final Map<String, Address> addresses = new LinkedHashMap<String, Address>();
    /** uid → cart lines (book id → copies), in the order added */
    public final Map<String, LinkedHashMap<String, Integer>> carts = new HashMap<String, LinkedHashMap<String, Integer>>();
    /** every dealer's orders, newest last */
    public final List<Order> orders = new ArrayList<Order>();

    // ---- wallet.json ----
    /** IOU debts, one per order paid with IOU credit, oldest first */
    public final List<IouDebt> ious = new ArrayList<IouDebt>();
    /** every change of a dealer's balance, oldest first (see {@link #changeBalance}) */
    public final List<BalanceEntry> balanceLog = new ArrayList<BalanceEntry>();

    // ---- scheduling.json ----
    /** 调货: dealers' places, sort options, every dealer's postings */
    public Scheduling scheduling;

    // ---- home.json ----
    /** showcase books, news, photos, catalogue, items and replies, reviews, regions; likes, applications */
    public Home home;

    // ---- returns.json ----
    /** uid → return-cart lines (book id → copies), in the order added */
    public final Map<String, LinkedHashMap<String, Integer>> backCarts = new HashMap<String, LinkedHashMap<String, Integer>>();
    /** every dealer's return orders */
    public final List<ReturnOrder> returnOrders = new ArrayList<ReturnOrder>();
    /** where returns are sent: consignee, phone, pcaaddress */
    public Map<String, String> returnAddress;
    /** 售后服务：service_info, service_phone */
    public Map<String, String> customerService;

    // ---- me.json ----
    /** 我的：店铺、客服、系统消息、意见反馈、新版本（MeApi） */
    public MeData me;

    // ---- runtime only ----
    /** payment requests handed to Alipay / WeChat Pay, oldest first */
    public final List<Payment> payments = new ArrayList<Payment>();
    /** uid → the one live key; a new login replaces it */
    public final Map<String, String> sessions = new HashMap<String, String>();
    /** mobile → the last code sent to it */
    private final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();

    public Store(File dataDir) {
        this.dataDir = dataDir;
        loadAccounts();
        loadCatalog();
        loadOrders();
        loadWallet();
        scheduling = Scheduling.load(this);
        home = load("home.json", Home.class);
        loadReturns();
        me = load("me.json", MeData.class);
    }

    /** The data directory named by {@code dealer.data}, else stubs/server/data. */
    public static File defaultDataDir() {
        return new File(System.getProperty("dealer.data", "stubs/server/data"));
    }

    /** Reads one data file of the data directory into {@code type} with Gson. */
    public <T> T load(String fileName, Class<T> type) {
        File file = new File(dataDir, fileName);
        if (!file.isFile()) {
            throw new IllegalStateException("Data file not found: " + file.getAbsolutePath()
                    + " (run from the project directory or set -Ddealer.data=<dir>)");
        }
        try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return gson.fromJson(in, type);
        } catch (IOException | JsonParseException e) {
            throw new IllegalStateException("Cannot read " + file.getAbsolutePath() + ": " + e, e);
        }
    }

    // ================= accounts =================

    /** Shape of accounts.json */
    static class AccountsFile {
        List<Account> accounts = new ArrayList<Account>();
        Freight freight;
    }

    /** 运费：首重（kg）、首重价格、续重（kg）、续重价格 */
    public static class Freight {
        public double first_mass;
        public double first_mass_feight;
        public double follow_mass;
        public double follow_mass_feight;
    }

    private void loadAccounts() {
        AccountsFile f = load("accounts.json", AccountsFile.class);
        for (Account a : f.accounts) {
            accounts.put(a.uid, a);
        }
        freight = f.freight;
    }

    // ================= catalogue and orders =================

    /** An entry of a filter list: 书系, 年级, 学科, 版本, 册数 */
    public static class Option {
        public String id;
        public String name;
    }

    /** Shape of catalog.json */
    public static class Catalog {
        public List<Option> booknames = new ArrayList<Option>();
        public List<Option> grades = new ArrayList<Option>();
        public List<Option> disciplines = new ArrayList<Option>();
        public List<Option> presses = new ArrayList<Option>();
        public List<Option> volumes = new ArrayList<Option>();
        List<Book> books = new ArrayList<Book>();
    }

    private void loadCatalog() {
        catalog = load("catalog.json", Catalog.class);
        for (Book b : catalog.books) {
            books.put(b.id, b);
        }
    }

    /** Shape of orders.json */
    static class OrdersFile {
        List<Address> addresses = new ArrayList<Address>();
        Map<String, List<Map<String, Object>>> carts = new HashMap<String, List<Map<String, Object>>>();
        List<Order> orders = new ArrayList<Order>();
    }

    private void loadOrders() {
        OrdersFile f = load("orders.json", OrdersFile.class);
        long now = System.currentTimeMillis() / 1000;
        for (Address a : f.addresses) {
            addresses.put(a.uid, a);
        }
        readCarts(f.carts, carts);
        for (Order o : f.orders) {
            if (o.create_time <= 0) {
                o.create_time = now + o.create_time;
            }
            orders.add(o);
        }
    }

    /** Shape of returns.json */
    static class ReturnsFile {
        Map<String, String> address;
        Map<String, String> service;
        Map<String, List<Map<String, Object>>> backcarts = new HashMap<String, List<Map<String, Object>>>();
        List<ReturnOrder> backorders = new ArrayList<ReturnOrder>();
    }

    private void loadReturns() {
        ReturnsFile f = load("returns.json", ReturnsFile.class);
        long now = System.currentTimeMillis() / 1000;
        returnAddress = f.address;
        customerService = f.service;
        readCarts(f.backcarts, backCarts);
        for (ReturnOrder o : f.backorders) {
            if (o.create_time <= 0) {
                o.create_time = now + o.create_time;
            }
            for (ReturnOrder.Log l : o.logs) {
                if (l.create_time <= 0) {
                    l.create_time = now + l.create_time;
                }
            }
            returnOrders.add(o);
        }
    }

    /** uid → [{bookid, num}] of a data file into uid → (book id → copies). */
    private static void readCarts(Map<String, List<Map<String, Object>>> file, Map<String, LinkedHashMap<String, Integer>> into) {
        for (Map.Entry<String, List<Map<String, Object>>> e : file.entrySet()) {
            LinkedHashMap<String, Integer> lines = new LinkedHashMap<String, Integer>();
            for (Map<String, Object> line : e.getValue()) {
                lines.put(String.valueOf(line.get("bookid")), ((Number) line.get("num")).intValue());
            }
            into.put(e.getKey(), lines);
        }
    }

    /** The dealer's cart (created empty on first use). */
    public synchronized LinkedHashMap<String, Integer> cart(String uid) {
        LinkedHashMap<String, Integer> cart = carts.get(uid);
        if (cart == null) {
            cart = new LinkedHashMap<String, Integer>();
            carts.put(uid, cart);
        }
        return cart;
    }

    /** The dealer's order with this id; ends the request with code 1 when there is none. */
    public synchronized Order requireOrder(Account a, String orderid) {
        for (Order o : orders) {
            if (o.orderid.equals(orderid) && o.uid.equals(a.uid)) {
                return o;
            }
        }
        throw Reply.halt(Reply.FAIL, "订单不存在");
    }

    // ================= wallet =================

    /** Shape of wallet.json */
    static class WalletFile {
        List<IouDebt> ious = new ArrayList<IouDebt>();
        List<BalanceEntry> balancelog = new ArrayList<BalanceEntry>();
    }

    private void loadWallet() {
        WalletFile f = load("wallet.json", WalletFile.class);
        long now = System.currentTimeMillis() / 1000;
        for (IouDebt d : f.ious) {
            if (d.create_time <= 0) {
                d.create_time = now + d.create_time;
            }
            d.deadline = d.create_time + d.term_days * 86400L;
            ious.add(d);
        }
        for (BalanceEntry e : f.balancelog) {
            if (e.createtime <= 0) {
                e.createtime = now + e.createtime;
            }
            balanceLog.add(e);
        }
    }

    /** Adds {@code change} (negative: money spent) to the dealer's balance and logs it. */
    public synchronized void changeBalance(Account a, BigDecimal change, String explain) {
        a.balance = a.balance.add(change);
        BalanceEntry e = new BalanceEntry();
        e.uid = a.uid;
        e.explain = explain;
        e.money = change;
        e.createtime = System.currentTimeMillis() / 1000;
        balanceLog.add(e);
    }

    /** The account whose login name or phone is {@code mobile}, or null. */
    public synchronized Account findAccount(String mobile) {
        if (mobile == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (mobile.equals(a.username) || mobile.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    // ================= sessions =================

    /** Starts a session for the account; its previous key (if any) stops working. */
    public synchronized String newSession(Account a) {
        String key = randomHex(16);
        sessions.put(a.uid, key);
        return key;
    }

    /**
     * The account of the request's {@code uid}/{@code key}; ends the request with code 99 when
     * they are not the live session.
     */
    public synchronized Account requireSession(Request r) {
        String uid = r.get("uid");
        String key = r.get("key");
        String live = uid == null ? null : sessions.get(uid);
        if (live == null) {
            throw Reply.halt(Reply.RELOGIN, "登录已失效，请重新登录");
        }
        if (!live.equals(key)) {
            throw Reply.halt(Reply.RELOGIN, "您的帐号已在别处登录");
        }
        return accounts.get(uid);
    }

    // ================= SMS codes =================

    private static class SmsCode {
        final String type;
        final String code;

        SmsCode(String type, String code) {
            this.type = type;
            this.code = code;
        }
    }

    /** Makes a new 6-digit code for the mobile (replacing the last one) and "sends" it to the log. */
    public synchronized String sendCode(String mobile, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, new SmsCode(type, code));
        System.out.println("SMS to " + mobile + ": code " + code);
        return code;
    }

    /** The last code sent to the mobile, or null. */
    public synchronized String lastCode(String mobile) {
        SmsCode c = smsCodes.get(mobile);
        return c == null ? null : c.code;
    }

    /** True when {@code code} is the last code sent to the mobile for this type. */
    public synchronized boolean checkCode(String mobile, String type, String code) {
        SmsCode c = smsCodes.get(mobile);
        return c != null && c.code.equals(code) && c.type.equals(type);
    }

    /** A used code stops working. */
    public synchronized void consumeCode(String mobile) {
        smsCodes.remove(mobile);
    }

    // ================= helpers =================

    public synchronized String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
