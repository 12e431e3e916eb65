// Stand-in for the app's dealer server (it can't be had): stock transfer between dealers (/scheduling/..., the 调货 pickers).
package server;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 调货：other dealers' sale listings and purchase requests, the dealer's own postings (publish,
 * edit, delete) and the pickers of the publish form (书系, then the choices narrowing by what is
 * already chosen). Callers: SellListFragment, SellFragment, SellFragment2, SellFragment3,
 * ChangeActivity, ChangeAdapter; /list/booknamelist also PurchaseListFragment, ReturnGoodsActivity.
 */
public class SchedulingApi {
    static final int PAGE_SIZE = 10;
    /** the picker levels in order: 书系, 年级, 学科, 版本, 册数 */
    static final String[] LEVELS = {"book_id", "grade_id", "dis_id", "bpress_id", "ceshu_id"};
    static final String[] OPTIONS = {"", "grade", "dis", "bpress", "ceshu"};

    static final Comparator<Scheduling.Posting> NEWEST_FIRST = new Comparator<Scheduling.Posting>() {
        @Override
        public int compare(Scheduling.Posting x, Scheduling.Posting y) {
            return Long.compare(y.addtime, x.addtime);
        }
    };

    private final Store store;

    public SchedulingApi(Store store) {
        this.store = store;
    }

    public void register(DealerServer server) {
        server.register("/scheduling/schedulinglist", this::list);
        server.register("/scheduling/getsortlist", this::sortList);
        server.register("/list/booknamelist", this::bookNames);
        server.register("/list/getoption", this::option);
        server.register("/scheduling/addscheduling", this::add);
        server.register("/scheduling/getscheduling", this::get);
        server.register("/scheduling/updatescheduling", this::update);
        server.register("/scheduling/userscheduling", this::own);
        server.register("/scheduling/delscheduling", this::delete);
    }

    /**
     * uid, key, type ("0" sale, "1" request), p, book_id, grade_id, dis_id, bpress_id, ceshu_id,
     * sort_id ("0" = none) → other dealers' postings of that type, 10 a page; code 2 past the end.
     */
    Reply list(Request r) {
        final Account a = store.requireSession(r);
        String type = r.require("type");
        List<Scheduling.Posting> found = new ArrayList<Scheduling.Posting>();
        for (Scheduling.Posting p : store.scheduling.postings) {
            if (!p.uid.equals(a.uid) && p.type.equals(type) && matches(store.books.get(p.inventory_id), r, LEVELS.length)) {
                found.add(p);
            }
        }
        Collections.sort(found, NEWEST_FIRST);
        String sort = r.get("sort_id", "0");
        if ("1".equals(sort)) {
            // 距离最近
            Collections.sort(found, new Comparator<Scheduling.Posting>() {
                @Override
                public int compare(Scheduling.Posting x, Scheduling.Posting y) {
                    return Double.compare(km(a.uid, x.uid), km(a.uid, y.uid));
                }
            });
        } else if ("2".equals(sort)) {
            // 单价最低
            Collections.sort(found, new Comparator<Scheduling.Posting>() {
                @Override
                public int compare(Scheduling.Posting x, Scheduling.Posting y) {
                    return new BigDecimal(x.discount).compareTo(new BigDecimal(y.discount));
                }
            });
        } else if ("3".equals(sort)) {
            // 数量最多
            Collections.sort(found, new Comparator<Scheduling.Posting>() {
                @Override
                public int compare(Scheduling.Posting x, Scheduling.Posting y) {
                    return y.num - x.num;
                }
            });
        }
        return page(found, r.page(), a, "没有更多调货信息了");
    }

    /** uid, key → the sort options [{id, name}] */
    Reply sortList(Request r) {
        store.requireSession(r);
        return Reply.ok(store.scheduling.sorts);
    }

    /**
     * uid, key → the book series [{id, "", name}]: the id also under the key "" that
     * PurchaseListFragment reads (the sell screens read "id").
     */
    Reply bookNames(Request r) {
        store.requireSession(r);
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (Store.Option o : store.catalog.booknames) {
            Map<String, String> item = new LinkedHashMap<String, String>();
            item.put("id", o.id);
            item.put("", o.id);
            item.put("name", o.name);
            data.add(item);
        }
        return Reply.ok(data);
    }

    /**
     * uid, key, option (grade | dis | bpress | ceshu), book_id, grade_id, dis_id, bpress_id →
     * [{id, name}]: the choices of that level among the books matching the levels before it.
     */
    Reply option(Request r) {
        store.requireSession(r);
        String option = r.require("option");
        int level = 1;
        while (level < OPTIONS.length && !OPTIONS[level].equals(option)) {
            level++;
        }
        if (level == OPTIONS.length) {
            return Reply.fail(Reply.FAIL, "参数错误");
        }
        Set<String> ids = new LinkedHashSet<String>();
        for (Book b : store.books.values()) {
            if (matches(b, r, level)) {
                ids.add(attr(b, level));
            }
        }
        List<Store.Option> all = level == 1 ? store.catalog.grades : level == 2 ? store.catalog.disciplines
                : level == 3 ? store.catalog.presses : store.catalog.volumes;
        List<Store.Option> data = new ArrayList<Store.Option>();
        for (Store.Option o : all) {
            if (ids.contains(o.id)) {
                data.add(o);
            }
        }
        return Reply.ok(data);
    }

    /** uid, key, book_id, grade_id, dis_id, bpress_id, type, num, discount → msg (the new posting) */
    Reply add(Request r) {
        Account a = store.requireSession(r);
        Scheduling.Posting p = new Scheduling.Posting();
        p.uid = a.uid;
        fill(p, r);
        p.id = nextId();
        p.addtime = System.currentTimeMillis() / 1000;
        store.scheduling.postings.add(p);
        return Reply.ok("发布成功", p.id);
    }

    /** uid, key, id → the dealer's own posting {id, book, grade, dis, bpress, ceshu ({id, name} each), num, discount, type} */
    Reply get(Request r) {
        Scheduling.Posting p = own(store.requireSession(r), r.require("id"));
        Book b = store.books.get(p.inventory_id);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("id", p.id);
        data.put("book", named(store.catalog.booknames, b.book_id));
        data.put("grade", named(store.catalog.grades, b.grade_id));
        data.put("dis", named(store.catalog.disciplines, b.dis_id));
        data.put("bpress", named(store.catalog.presses, b.bpress_id));
        data.put("ceshu", named(store.catalog.volumes, b.ceshu_id));
        data.put("num", String.valueOf(p.num));
        data.put("discount", p.discount);
        data.put("type", p.type);
        return Reply.ok(data);
    }

    /** uid, key, id + the fields of add → msg; only the dealer's own posting */
    Reply update(Request r) {
        Scheduling.Posting p = own(store.requireSession(r), r.require("id"));
        Scheduling.Posting changed = new Scheduling.Posting();
        fill(changed, r);
        p.inventory_id = changed.inventory_id;
        p.type = changed.type;
        p.num = changed.num;
        p.discount = changed.discount;
        return Reply.ok("修改成功", p.id);
    }

    /** uid, key, p → the dealer's own postings, newest first, 10 a page; code 2 when none */
    Reply own(Request r) {
        Account a = store.requireSession(r);
        List<Scheduling.Posting> found = new ArrayList<Scheduling.Posting>();
        for (Scheduling.Posting p : store.scheduling.postings) {
            if (p.uid.equals(a.uid)) {
                found.add(p);
            }
        }
        Collections.sort(found, NEWEST_FIRST);
        return page(found, r.page(), a, "您还没有发布调货信息");
    }

    /** uid, key, id → msg; only the dealer's own posting */
    Reply delete(Request r) {
        Scheduling.Posting p = own(store.requireSession(r), r.require("id"));
        store.scheduling.postings.remove(p);
        return Reply.ok("删除成功", null);
    }

    // ---- helpers ----

    /**
     * Type, book (by the four picked ids, and ceshu_id when sent), num and discount from the
     * request. Refusals answer code 5, whose msg the publish/edit screens toast.
     */
    private void fill(Scheduling.Posting p, Request r) {
        p.type = r.require("type");
        if (!"0".equals(p.type) && !"1".equals(p.type)) {
            throw Reply.halt(Reply.FAIL, "参数错误");
        }
        Book book = null;
        for (Book b : store.books.values()) {
            if (book == null && matches(b, r, LEVELS.length)) {
                book = b;
            }
        }
        for (int i = 0; i < 4; i++) {
            if ("0".equals(r.get(LEVELS[i], "0"))) {
                book = null;
            }
        }
        if (book == null) {
            throw Reply.halt(5, "没有这本书");
        }
        p.inventory_id = book.id;
        int num = r.getInt("num", 0);
        if (num <= 0) {
            throw Reply.halt(5, "数量请填写正整数");
        }
        p.num = num;
        String discount = r.require("discount").trim();
        try {
            if (new BigDecimal(discount).signum() <= 0) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            throw Reply.halt(5, "折扣请填写大于0的数字");
        }
        p.discount = discount;
    }

    /** True when the book has each of the first {@code levels} ids the request names ("0" or absent = any). */
    private static boolean matches(Book b, Request r, int levels) {
        for (int i = 0; i < levels; i++) {
            String want = r.get(LEVELS[i], "0");
            if (!"0".equals(want) && !want.equals(attr(b, i))) {
                return false;
            }
        }
        return true;
    }

    private static String attr(Book b, int level) {
        switch (level) {
            case 0:
                return b.book_id;
            case 1:
                return b.grade_id;
            case 2:
                return b.dis_id;
            case 3:
                return b.bpress_id;
            default:
                return b.ceshu_id;
        }
    }

    private static Store.Option named(List<Store.Option> options, String id) {
        for (Store.Option o : options) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        Store.Option o = new Store.Option();
        o.id = id;
        o.name = "";
        return o;
    }

    private Scheduling.Posting own(Account a, String id) {
        for (Scheduling.Posting p : store.scheduling.postings) {
            if (p.id.equals(id) && p.uid.equals(a.uid)) {
                return p;
            }
        }
        throw Reply.halt(Reply.FAIL, "调货信息不存在");
    }

    private String nextId() {
        int max = 0;
        for (Scheduling.Posting p : store.scheduling.postings) {
            max = Math.max(max, Integer.parseInt(p.id));
        }
        return String.valueOf(max + 1);
    }

    private Reply page(List<Scheduling.Posting> found, int page, Account viewer, String emptyMsg) {
        int from = (page - 1) * PAGE_SIZE;
        if (from >= found.size()) {
            return Reply.empty(emptyMsg);
        }
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (Scheduling.Posting p : found.subList(from, Math.min(found.size(), from + PAGE_SIZE))) {
            data.add(row(p, viewer));
        }
        return Reply.ok(data);
    }

    /** One row of the lists: the posting, its book and its dealer (shop title, phone, place). */
    private Map<String, String> row(Scheduling.Posting p, Account viewer) {
        Book b = store.books.get(p.inventory_id);
        Scheduling.Dealer d = store.scheduling.dealer(p.uid);
        Account owner = store.accounts.get(p.uid);
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("id", p.id);
        row.put("uid", p.uid);
        row.put("inventory_id", p.inventory_id);
        row.put("num", String.valueOf(p.num));
        row.put("discount", p.discount);
        row.put("type", p.type);
        row.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(p.addtime * 1000)));
        row.put("phone", owner != null ? owner.phone : d.phone);
        row.put("book_name", b.title);
        row.put("logo", b.titleimg);
        row.put("areaid", d == null ? "" : d.areaid);
        row.put("title", owner != null ? owner.title : d.title);
        row.put("area", d == null ? "" : d.area);
        double km = km(viewer.uid, p.uid);
        row.put("distance", km < 0 ? "" : String.format("%.1fkm", km));
        row.put("price", b.price.toPlainString());
        row.put("vip_price", b.vip_price.toPlainString());
        return row;
    }

    /** Great-circle distance between two dealers' shops in km, or -1 when a place is unknown. */
    private double km(String uid1, String uid2) {
        Scheduling.Dealer x = store.scheduling.dealer(uid1);
        Scheduling.Dealer y = store.scheduling.dealer(uid2);
        if (x == null || y == null) {
            return -1;
        }
        double dLat = Math.toRadians(y.lat - x.lat);
        double dLng = Math.toRadians(y.lng - x.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(x.lat)) * Math.cos(Math.toRadians(y.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }
}
