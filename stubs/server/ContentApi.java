// Stand-in for the app's dealer server (it can't be had): a book's catalogue, names, items, replies, reviews, likes and agency applications.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 书系内容：书目、书名、知识/问答与留言、评价、点赞、代理权申请（地区选择）。
 * Callers: BaseListView2Activity, BaseListViewActivity, NewBookFragment2, NewBookFragment,
 * HomePage.CommentActivity(1), BookLiuyanActivity, CommonUI.CommentActivity, Comment1Activity,
 * network.OrderSubmitter, ApplyOneActivity.
 */
public class ContentApi {
    private final Store store;
    private final Home home;
    private DealerServer server;

    public ContentApi(Store store) {
        this.store = store;
        this.home = store.home;
    }

    public void register(DealerServer server) {
        this.server = server;
        server.register("/showbooks/bookcatalog", this::bookCatalog);
        server.register("/showbooks/booknamelist", this::bookNameList);
        server.register("/showbooks/listbooks", this::listBooks);
        server.register("/showbooks/inforeply", this::infoReply);
        server.register("/showbooks/replycomment", this::replyComment);
        server.register("/showbooks/booksreply", this::booksReply);
        server.register("/showbooks/evaluatelist", this::evaluateList);
        server.register("/showbooks/addthumbnum", this::addThumbNum);
        server.register("/list/mylocation", this::myLocation);
        server.register("/showbooks/sellage", this::sellAge);
        server.register("/showbooks/showsell", this::showSell);
    }

    /** uid, key, sbid, type, booktype, page → the book's catalogue section with the dealer's likes */
    Reply bookCatalog(Request r) {
        Account a = store.requireSession(r);
        String sbid = r.require("sbid");
        String booktype = r.require("booktype");
        List<Home.Entry> rows = new ArrayList<Home.Entry>();
        for (Home.Entry e : home.catalog) {
            if (e.sbid.equals(sbid) && e.booktype.equals(booktype)) {
                rows.add(e);
            }
        }
        return entries(a, rows, r.page(), "1", "catalog");
    }

    /** uid, key, sbid, p → the book's names; each page is url + /uid/../key/../bnid/<id> */
    Reply bookNameList(Request r) {
        store.requireSession(r);
        String sbid = r.require("sbid");
        List<Home.BookName> rows = new ArrayList<Home.BookName>();
        for (Home.BookName b : home.booknames) {
            if (b.sbid.equals(sbid)) {
                rows.add(b);
            }
        }
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (Home.BookName b : home.page(rows, r.page())) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("id", b.id);
            row.put("title", b.title);
            row.put("url", HomeApi.pageUrl(server, "booknames", sbid));
            data.add(row);
        }
        return data.isEmpty() ? Reply.empty("没有更多了") : Reply.ok(data);
    }

    /** uid, key, sbid, num ("1" 知识, "2" 问答), page → the book's items with the dealer's likes */
    Reply listBooks(Request r) {
        Account a = store.requireSession(r);
        String sbid = r.require("sbid");
        String num = r.require("num");
        List<Home.Entry> rows = new ArrayList<Home.Entry>();
        for (Home.Entry e : home.items) {
            if (e.sbid.equals(sbid) && e.num.equals(num)) {
                rows.add(e);
            }
        }
        return entries(a, rows, r.page(), "2", "item");
    }

    private Reply entries(Account a, List<Home.Entry> rows, int page, String likeType, String pageKind) {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (Home.Entry e : home.page(rows, page)) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("id", e.id);
            row.put("title", e.title);
            row.put("titleimg", HomeApi.imageUrl(server, e.img));
            row.put("subtitle", e.subtitle);
            row.put("looknum", String.valueOf(e.looknum));
            row.put("thumb", home.liked(likeType, e.id, a) ? "1" : "2");
            row.put("thumbnum", String.valueOf(e.thumbnum));
            row.put("url", HomeApi.pageUrl(server, pageKind, e.id));
            data.add(row);
        }
        return data.isEmpty() ? Reply.empty("没有更多了") : Reply.ok(data);
    }

    /** uid, key, sblid → the item with its like and look counts */
    Reply infoReply(Request r) {
        Account a = store.requireSession(r);
        Home.Entry e = requireItem(r.require("sblid"));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("id", e.id);
        data.put("sbid", e.sbid);
        data.put("title", e.title);
        data.put("subtitle", e.subtitle);
        data.put("titleimg", HomeApi.imageUrl(server, e.img));
        data.put("content", e.content);
        data.put("create_time", e.create_time);
        data.put("type", e.num);
        data.put("sort", "1");
        data.put("thumbnum", e.thumbnum);
        data.put("thumb", home.liked("2", e.id, a) ? "1" : "2");
        data.put("looknum", String.valueOf(e.looknum));
        data.put("status", "1");
        return Reply.ok(data);
    }

    /** uid, key, sblid, sbid, page → the item's replies, newest first */
    Reply replyComment(Request r) {
        Account a = store.requireSession(r);
        Home.Entry item = requireItem(r.require("sblid"));
        List<Home.Comment> rows = new ArrayList<Home.Comment>();
        for (Home.Comment c : home.replies) {
            if (c.sblid.equals(item.id)) {
                rows.add(0, c);
            }
        }
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (Home.Comment c : home.page(rows, r.page())) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("id", c.id);
            row.put("sbid", item.sbid);
            row.put("sblid", c.sblid);
            row.put("uid", c.uid);
            row.put("replytype", "1");
            row.put("content", c.content);
            row.put("reply_time", c.reply_time);
            row.put("thumbnum", String.valueOf(c.thumbnum));
            row.put("status", "1");
            row.put("uname", c.uname);
            row.put("thumb", home.liked("3", c.id, a) ? "1" : "2");
            row.put("logo", HomeApi.imageUrl(server, c.logo));
            data.add(row);
        }
        return data.isEmpty() ? Reply.empty("暂无留言") : Reply.ok(data);
    }

    /** uid, key, sbid, sblid, content → a new reply on the item under the dealer's shop name */
    Reply booksReply(Request r) {
        Account a = store.requireSession(r);
        Home.Entry item = requireItem(r.require("sblid"));
        String content = r.require("content");
        Home.Comment c = new Home.Comment();
        int last = 3000;
        for (Home.Comment old : home.replies) {
            last = Math.max(last, Integer.parseInt(old.id));
        }
        c.id = String.valueOf(last + 1);
        c.sblid = item.id;
        c.uid = a.uid;
        c.uname = a.title;
        c.logo = "logo" + a.uid;
        c.content = content;
        c.reply_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        home.replies.add(c);
        return Reply.ok("留言成功", null);
    }

    /** uid, key, sbid, type ("1" 书店评价, "2" 读者评价), p → the reviews with their photos */
    Reply evaluateList(Request r) {
        Account a = store.requireSession(r);
        String sbid = r.require("sbid");
        String type = r.require("type");
        List<Home.Review> rows = new ArrayList<Home.Review>();
        for (Home.Review v : home.reviews) {
            if (v.sbid.equals(sbid) && v.type.equals(type)) {
                rows.add(v);
            }
        }
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (Home.Review v : home.page(rows, r.page())) {
            List<Map<String, Object>> img = new ArrayList<Map<String, Object>>();
            for (String name : v.img) {
                Map<String, Object> one = new LinkedHashMap<String, Object>();
                one.put("img", HomeApi.imageUrl(server, name));
                img.add(one);
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("id", v.id);
            row.put("uid", v.uid);
            row.put("create_time", v.create_time);
            row.put("content", v.content);
            row.put("thumbnum", v.thumbnum);
            row.put("thumb", home.liked("4", v.id, a) ? 1 : 2);
            row.put("img", img);
            data.add(row);
        }
        return data.isEmpty() ? Reply.empty("暂无评价") : Reply.ok(data);
    }

    /**
     * uid, key, id, type ("1" catalogue section, "2" item, "3" reply, "4" review) → one like more;
     * a dealer likes each thing once.
     */
    Reply addThumbNum(Request r) {
        Account a = store.requireSession(r);
        String id = r.require("id");
        String type = r.require("type");
        List<? extends Home.Likeable> all = type.equals("1") ? home.catalog : type.equals("2") ? home.items
                : type.equals("3") ? home.replies : type.equals("4") ? home.reviews : null;
        if (all == null) {
            return Reply.fail(Reply.FAIL, "参数错误");
        }
        for (Home.Likeable o : all) {
            if (!o.id.equals(id)) {
                continue;
            }
            if (!home.likes.add(type + ":" + id + ":" + a.uid)) {
                return Reply.fail(Reply.FAIL, "您已经赞过了");
            }
            o.thumbnum++;
            return Reply.ok("点赞成功", null);
        }
        return Reply.fail(Reply.FAIL, "点赞的内容不存在");
    }

    /** uid, key → the province, city and area of the dealer's shop ("0" when none is stored) */
    Reply myLocation(Request r) {
        Account a = store.requireSession(r);
        Home.Region area = home.region(String.valueOf(home.locations.get(a.uid)), 3);
        Home.Region city = area == null ? null : home.region(area.parent, 2);
        Home.Region province = city == null ? null : home.region(city.parent, 1);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("provinceid", province == null ? "0" : province.id);
        data.put("cityid", province == null ? "0" : city.id);
        data.put("areaid", province == null ? "0" : area.id);
        data.put("provinceidname", province == null ? "请选择" : province.name);
        data.put("cityidname", province == null ? "请选择" : city.name);
        data.put("areaidname", province == null ? "请选择" : area.name);
        return Reply.ok(data);
    }

    /**
     * uid, key, cid (parent id; "1" for the provinces), type (level 1 省 .. 4 乡镇) → the regions
     * under the parent, each with its own and its parents' ids and names.
     */
    Reply sellAge(Request r) {
        store.requireSession(r);
        String parent = r.require("cid");
        int level = r.getInt("type", 0);
        String[] keys = {"province", "city", "area", "town"};
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (Home.Region g : home.regions) {
            if (g.level != level || !g.parent.equals(parent)) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            for (Home.Region up = g; up != null; up = home.region(up.parent, up.level - 1)) {
                row.put(keys[up.level - 1], up.name);
                row.put(keys[up.level - 1] + "id", up.id);
            }
            data.add(row);
        }
        return data.isEmpty() ? Reply.empty("没有下级地区") : Reply.ok(data);
    }

    /**
     * uid, key, sbid, sbname, name, phone, sales, max, words, provinceid, cityid, areaid, townid
     * ("0" = none) → the agency application is stored.
     */
    Reply showSell(Request r) {
        Account a = store.requireSession(r);
        Home.Application app = new Home.Application();
        app.uid = a.uid;
        app.sbid = r.require("sbid");
        if (home.showcase(app.sbid) == null) {
            return Reply.fail(Reply.FAIL, "书系不存在");
        }
        app.sbname = r.require("sbname");
        app.name = r.require("name");
        app.phone = r.require("phone");
        app.sales = r.getInt("sales", 0);
        app.max = r.getInt("max", 0);
        app.words = r.require("words");
        if (app.sales <= 0 || app.max <= 0) {
            return Reply.fail(Reply.FAIL, "请填写正确的数量");
        }
        app.provinceid = r.require("provinceid");
        app.cityid = r.require("cityid");
        app.areaid = r.require("areaid");
        app.townid = r.get("townid", "0");
        Home.Region province = home.region(app.provinceid, 1);
        Home.Region city = home.region(app.cityid, 2);
        Home.Region area = home.region(app.areaid, 3);
        Home.Region town = home.region(app.townid, 4);
        if (province == null || city == null || area == null || !city.parent.equals(province.id)
                || !area.parent.equals(city.id)
                || (!app.townid.equals("0") && (town == null || !town.parent.equals(area.id)))) {
            return Reply.fail(Reply.FAIL, "请选择正确的地区");
        }
        home.applications.add(app);
        return Reply.ok("申请已提交，我们会尽快与您联系", null);
    }

    private Home.Entry requireItem(String sblid) {
        for (Home.Entry e : home.items) {
            if (e.id.equals(sblid)) {
                return e;
            }
        }
        throw Reply.halt(Reply.FAIL, "内容不存在");
    }
}
