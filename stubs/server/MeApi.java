// Stand-in for the app's dealer server (it can't be had): the Me tab (/storeinfo/..., messages, update).
package server;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的：店铺统计、店铺名称、店铺图片、系统消息、意见反馈、积分排行、版本更新。
 * Callers: MeFragment, MeShopActivity, MeShopInfoActivity, PicActivity, MeMessageInfoActivity,
 * MeFanActivity, MeHeroActivity, ApkUpdater. Data: Store.me (data/me.json), accounts, orders.
 */
public class MeApi {
    /** 英雄榜每页条数 */
    static final int PAGE_SIZE = 10;

    private final Store store;
    private DealerServer server;

    public MeApi(Store store) {
        this.store = store;
    }

    public void register(DealerServer server) {
        this.server = server;
        server.register("/storeinfo/getstoreinfo2", this::storeInfo2);
        server.register("/storeinfo/editstoreinfo", this::editStoreInfo);
        server.register("/storeinfo/updateavatar", this::updateAvatar);
        server.register("/app/userinfo/updateavatar", this::updateAvatar);
        server.register("/storeinfo/logo", this::logo);
        server.register("/user/messagelist", this::messageList);
        server.register("/user/emptymessagelist", this::emptyMessageList);
        server.register("/storeinfo/opinion", this::opinion);
        server.register("/storeinfo/getmoneysort", this::moneySort);
        server.register("/user/downapk/islogin/2", this::update);
        server.register("/user/downapk/file", this::apk);
    }

    /**
     * uid, key → data: shop, service and account figures, the totals of the dealer's orders
     * (sum_money all open orders, real_money and buynum the paid open ones, refund_rate the share
     * of paid money refunded by closing the order) and the open orders per state; all strings.
     */
    Reply storeInfo2(Request r) {
        Account a = store.requireSession(r);
        MeData.Shop shop = store.me.shop(a.uid);
        BigDecimal sum = BigDecimal.ZERO;
        BigDecimal paid = BigDecimal.ZERO;
        BigDecimal refunded = BigDecimal.ZERO;
        int copies = 0;
        int[] open = new int[5];
        for (Order o : store.orders) {
            if (!o.uid.equals(a.uid)) {
                continue;
            }
            boolean closed = "1".equals(o.status);
            boolean isPaid = !"0".equals(o.paytype);
            if (isPaid) {
                paid = paid.add(o.money);
            }
            if (isPaid && closed) {
                refunded = refunded.add(o.money);
            }
            if (!closed) {
                sum = sum.add(o.money);
                open[Integer.parseInt(o.type)]++;
                copies += isPaid ? o.shopnum : 0;
            }
        }
        BigDecimal rate = paid.signum() == 0 ? BigDecimal.ZERO
                : refunded.multiply(new BigDecimal(100)).divide(paid, 2, RoundingMode.HALF_UP);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("title", a.title);
        data.put("phone", a.phone);
        data.put("integral", String.valueOf(shop.integral));
        data.put("selltatget", shop.selltatget);
        data.put("service_phone", store.me.service.service_phone);
        data.put("balance", money(a.balance));
        data.put("user_owe", money(a.user_owe));
        data.put("area", shop.area);
        data.put("sum_money", money(sum));
        data.put("real_money", money(paid.subtract(refunded)));
        data.put("buynum", String.valueOf(copies));
        data.put("refund_rate", rate.setScale(2) + "%");
        data.put("logo", url(shop.logo));
        data.put("qq", store.me.service.qq);
        data.put("payment", String.valueOf(open[1]));
        data.put("undelivered", String.valueOf(open[2]));
        data.put("receipt", String.valueOf(open[3]));
        data.put("completed", String.valueOf(open[4]));
        return Reply.ok(data);
    }

    /** uid, key, k ("title" ≤ 10 characters, or "phone" ≤ 11), v → msg */
    Reply editStoreInfo(Request r) {
        Account a = store.requireSession(r);
        String k = r.require("k");
        String v = r.require("v");
        if ("title".equals(k) && v.length() <= 10) {
            a.title = v;
        } else if ("phone".equals(k) && v.length() <= 11) {
            a.phone = v;
        } else {
            return Reply.fail(Reply.FAIL, "参数错误");
        }
        return Reply.ok("修改成功", null);
    }

    /** multipart uid, key, file avatar → the shop's logo becomes the file, at a new URL. */
    Reply updateAvatar(Request r) {
        Account a = store.requireSession(r);
        byte[] avatar = r.files.get("avatar");
        if (avatar == null || avatar.length == 0) {
            return Reply.fail(Reply.FAIL, "参数错误");
        }
        store.me.logoFiles.put(a.uid, avatar);
        MeData.Shop shop = store.me.shop(a.uid);
        shop.logo = "/storeinfo/logo?uid=" + a.uid + "&v=" + store.randomHex(4);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("logo", url(shop.logo));
        return Reply.ok("上传成功", data);
    }

    /** uid → the uploaded logo (JPEG) */
    Reply logo(Request r) {
        byte[] logo = store.me.logoFiles.get(r.require("uid"));
        if (logo == null) {
            return Reply.fail(Reply.FAIL, "没有店铺图片");
        }
        return Reply.ok(new Content("image/jpeg", logo));
    }

    /** uid, key → data [{id, title, content, create_time}]; none: code 2 */
    Reply messageList(Request r) {
        Account a = store.requireSession(r);
        List<MeData.Message> messages = store.me.messages.get(a.uid);
        if (messages == null || messages.isEmpty()) {
            return Reply.empty("暂时还没有系统消息");
        }
        return Reply.ok(messages);
    }

    /** uid, key → the dealer's messages are gone; code 2 (the screen shows its empty state) */
    Reply emptyMessageList(Request r) {
        Account a = store.requireSession(r);
        store.me.messages.remove(a.uid);
        return Reply.empty("消息已清空");
    }

    /** uid, key, content → the feedback is kept; msg */
    Reply opinion(Request r) {
        Account a = store.requireSession(r);
        MeData.Opinion o = new MeData.Opinion();
        o.uid = a.uid;
        o.content = r.require("content");
        o.time = System.currentTimeMillis() / 1000;
        store.me.opinions.add(o);
        return Reply.ok("提交成功，感谢您的反馈！", null);
    }

    /**
     * uid, key, p → data {sort_str (the dealer's own rank), moneylist [{id, uid, title, logo, area,
     * allmoney}]}: every shop by points, highest first; past the last page code 2 with an empty list.
     */
    Reply moneySort(Request r) {
        Account a = store.requireSession(r);
        store.me.shop(a.uid);
        List<MeData.Shop> ranking = new ArrayList<MeData.Shop>(store.me.shops);
        Collections.sort(ranking, new Comparator<MeData.Shop>() {
            @Override
            public int compare(MeData.Shop x, MeData.Shop y) {
                return Integer.compare(y.integral, x.integral);
            }
        });
        List<Map<String, String>> page = new ArrayList<Map<String, String>>();
        int from = (r.page() - 1) * PAGE_SIZE;
        for (int i = from; i < ranking.size() && i < from + PAGE_SIZE; i++) {
            MeData.Shop s = ranking.get(i);
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("id", s.uid);
            row.put("uid", s.uid);
            row.put("title", title(s));
            row.put("logo", url(s.logo));
            row.put("area", s.area);
            row.put("allmoney", String.valueOf(s.integral));
            page.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("sort_str", "您的积分排名：第" + (ranking.indexOf(store.me.shop(a.uid)) + 1) + "名");
        data.put("moneylist", page);
        return page.isEmpty() ? new Reply(Reply.EMPTY, "已经加载全部", data) : Reply.ok(data);
    }

    /** → data {version, content, down_url} of the APK offered (no log-in needed) */
    Reply update(Request r) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("version", store.me.update.version);
        data.put("content", store.me.update.content);
        data.put("down_url", url("/user/downapk/file"));
        return Reply.ok(data);
    }

    /** → the APK file named by the update */
    Reply apk(Request r) {
        try {
            return Reply.ok(new Content("application/vnd.android.package-archive",
                    Files.readAllBytes(new File(store.dataDir, store.me.update.apk).toPath())));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the APK " + store.me.update.apk, e);
        }
    }

    /** An account's shop is named by the account (editStoreInfo changes it). */
    private String title(MeData.Shop s) {
        Account a = store.accounts.get(s.uid);
        return a != null ? a.title : s.title;
    }

    /** A path on this server as a full URL; "" stays "". */
    private String url(String path) {
        return path == null || path.isEmpty() ? "" : server.baseUrl() + path;
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
