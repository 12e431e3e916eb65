// Stand-in for the app's dealer server (it can't be had): the home tab's content (data/home.json).
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shape of data/home.json (Gson; field names are the JSON keys) plus what the endpoints add at run
 * time (likes, agency applications). Image fields hold names; the server serves them under /img/.
 */
public class Home {
    /** rows per page of every list */
    public int pageSize;
    /** 书系 / 资讯 shown in the four home lists (type "1".."4") */
    public List<Showcase> showcase = new ArrayList<Showcase>();
    public List<PhotoGroup> photos = new ArrayList<PhotoGroup>();
    /** 书目 sections of a book (bookCatalog; likes type "1") */
    public List<Entry> catalog = new ArrayList<Entry>();
    public List<BookName> booknames = new ArrayList<BookName>();
    /** 知识 (num "1") and 问答 (num "2") items (listBooks, infoReply; likes type "2") */
    public List<Entry> items = new ArrayList<Entry>();
    /** 留言 on the items, oldest first (replyComment, booksReply; likes type "3") */
    public List<Comment> replies = new ArrayList<Comment>();
    /** 书店评价 (type "1") and 读者评价 (type "2") (evaluateList; likes type "4") */
    public List<Review> reviews = new ArrayList<Review>();
    /** 省 (level 1, parent "1"), 市, 县区, 乡镇 (level 4) */
    public List<Region> regions = new ArrayList<Region>();
    /** uid → the area (level 3) of the dealer's shop */
    public Map<String, String> locations = new LinkedHashMap<String, String>();

    // ---- runtime only ----
    /** "type:id:uid" of every like given: a like counts once per account and item */
    public transient Set<String> likes = new HashSet<String>();
    /** 独家代理权申请 (showSell), in the order received */
    public transient List<Application> applications = new ArrayList<Application>();

    public static class Showcase {
        public String id;
        /** the home list it is shown in: "1".."4" */
        public String type;
        public String title;
        public String subtitle;
        public String adcontent;
        public String agency_type;
        public String count;
        public List<String> label = new ArrayList<String>();
        /** header images; the first is the list's cover */
        public List<String> imglist = new ArrayList<String>();
        /** text of its web page */
        public String intro;
    }

    public static class PhotoGroup {
        public String sbid;
        public String type;
        public String title;
        public List<Photo> images = new ArrayList<Photo>();
    }

    public static class Photo {
        public String img;
        public String subtitle;
    }

    /** What a dealer can like (addThumbNum): its id and like count. */
    public static class Likeable {
        public String id;
        public int thumbnum;
    }

    /** A catalogue section (booktype) or a knowledge item (num) of a book. */
    public static class Entry extends Likeable {
        public String sbid;
        public String booktype;
        public String num;
        public String title;
        public String subtitle;
        public String img;
        public String create_time;
        public String content;
        public int looknum;
    }

    public static class BookName {
        public String id;
        public String sbid;
        public String title;
        public String intro;
    }

    /** A reply (留言) on a knowledge item. */
    public static class Comment extends Likeable {
        public String sblid;
        public String uid;
        public String uname;
        public String logo;
        public String content;
        public String reply_time;
    }

    public static class Review extends Likeable {
        public String sbid;
        public String type;
        public String uid;
        public String create_time;
        public String content;
        public List<String> img = new ArrayList<String>();
    }

    public static class Region {
        public String id;
        public String parent;
        public int level;
        public String name;
    }

    public static class Application {
        public String uid;
        public String sbid;
        public String sbname;
        public String name;
        public String phone;
        public int sales;
        public int max;
        public String words;
        public String provinceid;
        public String cityid;
        public String areaid;
        /** "0" when no town was chosen */
        public String townid;
    }

    /** The rows of page {@code page} (from 1); empty past the end. */
    public <T> List<T> page(List<T> rows, int page) {
        int from = (page - 1) * pageSize;
        if (from >= rows.size()) {
            return Collections.emptyList();
        }
        return rows.subList(from, Math.min(from + pageSize, rows.size()));
    }

    public Showcase showcase(String id) {
        for (Showcase s : showcase) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** The region with this id at this level, or null. */
    public Region region(String id, int level) {
        for (Region g : regions) {
            if (g.id.equals(id) && g.level == level) {
                return g;
            }
        }
        return null;
    }

    /** True when the account has liked the item of this like type ("1".."4"). */
    public boolean liked(String type, String id, Account a) {
        return likes.contains(type + ":" + id + ":" + a.uid);
    }
}
