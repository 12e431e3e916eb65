// Stand-in for the app's dealer server (it can't be had): the Me tab's data (data/me.json).
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shape of me.json (Gson; field names are the JSON keys), changed in memory by MeApi. */
public class MeData {
    /** 客服：电话、QQ、说明 */
    public Service service;
    /** every dealer's shop, the ranking's entries too */
    public List<Shop> shops = new ArrayList<Shop>();
    /** uid → 系统消息 */
    public Map<String, List<Message>> messages = new HashMap<String, List<Message>>();
    /** 收到的意见反馈 */
    public List<Opinion> opinions = new ArrayList<Opinion>();
    /** 提供的新版本 */
    public Update update;
    /** uid → the uploaded logo's bytes (runtime only) */
    public transient Map<String, byte[]> logoFiles = new HashMap<String, byte[]>();

    public static class Service {
        public String service_phone;
        public String qq;
        public String service_info;
    }

    public static class Shop {
        public String uid;
        /** only for shops without an account; an account's shop is named by Account.title */
        public String title;
        /** 积分 */
        public int integral;
        /** 销售目标 */
        public String selltatget = "0";
        public String area = "";
        /** "" or a path on this server (MeApi makes it a full URL) */
        public String logo = "";
    }

    public static class Message {
        public String id;
        public String title;
        public String content;
        public String create_time;
    }

    public static class Opinion {
        public String uid;
        public String content;
        /** epoch seconds */
        public long time;
    }

    public static class Update {
        /** versionName of the APK offered */
        public String version;
        public String content;
        /** file name of the APK in the data directory */
        public String apk;
    }

    /** The dealer's shop (created empty on first use). */
    public Shop shop(String uid) {
        for (Shop s : shops) {
            if (s.uid.equals(uid)) {
                return s;
            }
        }
        Shop s = new Shop();
        s.uid = uid;
        shops.add(s);
        return s;
    }
}
