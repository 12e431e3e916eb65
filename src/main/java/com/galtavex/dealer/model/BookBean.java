/*
 * Read-only holder whose id, title and url are filled in by field reflection.
 */
package com.galtavex.dealer.model;

/**
 * 书名列表（showBookNameList）的一项，由 Gson 填充。
 */
public class BookBean {
    private String id;
    private String title;
    private String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
