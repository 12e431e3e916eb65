// Stand-in for the app's dealer server (it can't be had): the home tab's lists, showcase pages, photos, web pages and images.
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 首页：资讯/书系列表、书系详情、图片展示，以及 WebView 打开的网页和图片文件。
 * Callers: NewsFragment, HomeActiveAltFragment, HomeActiveFragment, ActiveNewsFragment,
 * NewBookActivity, IconShowActivity, AllPictureActivity, MainWebActivity, HomePage.CommentActivity.
 */
public class HomeApi {
    private final Store store;
    private final Home home;
    private DealerServer server;

    public HomeApi(Store store) {
        this.store = store;
        this.home = store.home;
    }

    public void register(DealerServer server) {
        this.server = server;
        server.register("/showbooks/booklist", this::bookList);
        server.register("/showbooks/showlistinfo", this::showListInfo);
        // showPhotoList (uid, key, sbid) and photoList (… type, all, page) share the path
        server.register("/showbooks/photolist", this::photoList);
        server.registerPrefix("/page/", this::page);
        server.registerPrefix("/img/", this::image);
    }

    /** The web page of a book ("book"), catalogue section ("catalog"), item ("item") or name list ("booknames"). */
    static String pageUrl(DealerServer server, String kind, String id) {
        return server.baseUrl() + "/page/" + kind + "/" + id;
    }

    /** The full-size image; the app asks for thumbnails by replacing "origin" with "320x180". */
    static String imageUrl(DealerServer server, String name) {
        return server.baseUrl() + "/img/origin/" + name + ".png";
    }

    /** uid, key, p, type ("" = "1") → the showcase entries of that home list, a page at a time */
    Reply bookList(Request r) {
        store.requireSession(r);
        String type = r.get("type", "1");
        List<Home.Showcase> rows = new ArrayList<Home.Showcase>();
        for (Home.Showcase s : home.showcase) {
            if (s.type.equals(type)) {
                rows.add(s);
            }
        }
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        int sort = (r.page() - 1) * home.pageSize;
        for (Home.Showcase s : home.page(rows, r.page())) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("id", s.id);
            row.put("subtitle", s.subtitle);
            row.put("title", s.title);
            row.put("type", s.type);
            row.put("sort", String.valueOf(++sort));
            row.put("status", "1");
            row.put("adcontent", s.adcontent);
            row.put("titleimg", imageUrl(server, s.imglist.get(0)));
            row.put("agency_type", s.agency_type);
            row.put("label", String.join(" ", s.label));
            data.add(row);
        }
        return data.isEmpty() ? Reply.empty("没有更多了") : Reply.ok(data);
    }

    /** uid, key, sbid → the showcase book: texts, labels, header images and its web page */
    Reply showListInfo(Request r) {
        store.requireSession(r);
        Home.Showcase s = requireShowcase(r.require("sbid"));
        List<String> images = new ArrayList<String>();
        for (String name : s.imglist) {
            images.add(imageUrl(server, name));
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("id", s.id);
        data.put("title", s.title);
        data.put("adcontent", s.adcontent);
        data.put("agency_type", s.agency_type);
        data.put("count", s.count);
        data.put("url", pageUrl(server, "book", s.id));
        data.put("label", s.label);
        data.put("imglist", images);
        return Reply.ok(data);
    }

    /**
     * uid, key, sbid → the book's photo groups {title, count, type, content:[{img, subtitle}]};
     * with type (and all, page): that group's photos {img, subtitle}, a page at a time.
     */
    Reply photoList(Request r) {
        store.requireSession(r);
        String sbid = requireShowcase(r.require("sbid")).id;
        String type = r.get("type", null);
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (Home.PhotoGroup g : home.photos) {
            if (!g.sbid.equals(sbid) || (type != null && !g.type.equals(type))) {
                continue;
            }
            List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
            for (Home.Photo p : type == null ? g.images : home.page(g.images, r.page())) {
                Map<String, Object> photo = new LinkedHashMap<String, Object>();
                photo.put("img", imageUrl(server, p.img));
                photo.put("subtitle", p.subtitle);
                photos.add(photo);
            }
            if (type != null) {
                return photos.isEmpty() ? Reply.empty("没有更多了") : Reply.ok(photos);
            }
            Map<String, Object> group = new LinkedHashMap<String, Object>();
            group.put("title", g.title);
            group.put("count", String.valueOf(g.images.size()));
            group.put("type", g.type);
            group.put("content", photos);
            data.add(group);
        }
        return type == null ? Reply.ok(data) : Reply.fail(Reply.FAIL, "图片分类不存在");
    }

    /**
     * /page/&lt;kind&gt;/&lt;id&gt; followed by name/value segments the app appends (uid, key, bnid,
     * islogin): a plain HTML page. No session is needed (shared pages carry none).
     */
    Reply page(Request r) {
        String[] parts = r.path.substring("/page/".length()).split("/");
        String kind = parts[0];
        String id = parts.length > 1 ? parts[1] : "";
        Map<String, String> args = new LinkedHashMap<String, String>();
        for (int i = 2; i + 1 < parts.length; i += 2) {
            args.put(parts[i], parts[i + 1]);
        }
        String title = null;
        String text = null;
        if (kind.equals("book")) {
            Home.Showcase s = home.showcase(id);
            if (s != null) {
                title = s.title;
                text = s.intro + " " + String.join(" ", s.label);
            }
        } else if (kind.equals("catalog") || kind.equals("item")) {
            for (Home.Entry e : kind.equals("catalog") ? home.catalog : home.items) {
                if (e.id.equals(id)) {
                    title = e.title;
                    text = e.content != null ? e.content : e.subtitle;
                }
            }
        } else if (kind.equals("booknames") && home.showcase(id) != null) {
            // one name (bnid) or, as shared, all of the book's names
            String bnid = args.get("bnid");
            List<String> names = new ArrayList<String>();
            for (Home.BookName b : home.booknames) {
                if (b.sbid.equals(id) && (bnid == null || b.id.equals(bnid))) {
                    names.add(b.title);
                    text = b.intro;
                }
            }
            if (bnid == null) {
                title = home.showcase(id).title;
                text = String.join("、", names);
            } else if (!names.isEmpty()) {
                title = names.get(0);
            }
        }
        if (title == null) {
            title = "页面不存在";
            text = r.path;
        }
        return Reply.ok(Content.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1><p>" + escape(text) + "</p></body></html>"));
    }

    /** /img/&lt;size&gt;/&lt;name&gt;.png: a small PNG of one colour taken from the name. */
    Reply image(Request r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        boolean thumb = r.path.startsWith("/img/320x180/");
        BufferedImage img = new BufferedImage(thumb ? 32 : 64, thumb ? 18 : 48, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() & 0xffffff).getRGB();
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Reply.ok(new Content("image/png", out.toByteArray()));
    }

    private Home.Showcase requireShowcase(String sbid) {
        Home.Showcase s = home.showcase(sbid);
        if (s == null) {
            throw Reply.halt(Reply.FAIL, "书系不存在");
        }
        return s;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
