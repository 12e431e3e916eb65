// Stand-in for the Easemob chat SDK (no registry serves it): keeps the app key, connects nowhere.
package com.easemob.chat;

public class EMChat {
    private static final EMChat INSTANCE = new EMChat();
    private String appkey;

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }
}
