// Stand-in for the app's dealer server (it can't be had): stock transfer between dealers (data/scheduling.json).
package server;

import java.util.ArrayList;
import java.util.List;

/**
 * Shape of scheduling.json: the dealers' shop places, the sort options of the 调货 lists and every
 * dealer's postings (sale listings and purchase requests). Field names are the JSON keys.
 */
public class Scheduling {
    /** 排序 (schedulingSortList); "0" (no choice) is newest first */
    public List<Store.Option> sorts = new ArrayList<Store.Option>();
    public List<Dealer> dealers = new ArrayList<Dealer>();
    /** every dealer's postings; new ones are added last */
    public List<Posting> postings = new ArrayList<Posting>();

    /**
     * A dealer's shop place. A dealer who is also an account (accounts.json) takes shop title and
     * phone from the account; the others carry them here.
     */
    public static class Dealer {
        public String uid;
        public String title;
        public String phone;
        /** region text and its code */
        public String area;
        public String areaid;
        public double lat;
        public double lng;
    }

    /** A sale listing (type "0") or a purchase request (type "1") of one catalogue book. */
    public static class Posting {
        public String id;
        public String uid;
        /** the book's id (Store.books) */
        public String inventory_id;
        public String type;
        public int num;
        /** the dealer's unit price / discount as typed */
        public String discount;
        /** epoch seconds; in the file, zero or less means seconds before the load */
        public long addtime;
    }

    /** Loads scheduling.json of the store's data directory. */
    static Scheduling load(Store store) {
        Scheduling s = store.load("scheduling.json", Scheduling.class);
        long now = System.currentTimeMillis() / 1000;
        for (Posting p : s.postings) {
            if (p.addtime <= 0) {
                p.addtime = now + p.addtime;
            }
        }
        return s;
    }

    /** The dealer's place, or null. */
    public Dealer dealer(String uid) {
        for (Dealer d : dealers) {
            if (d.uid.equals(uid)) {
                return d;
            }
        }
        return null;
    }
}
