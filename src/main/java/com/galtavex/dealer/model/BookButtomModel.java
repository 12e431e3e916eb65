/*
 * Immutable except for url, which can be filled in after the button list is built.
 */
package com.galtavex.dealer.model;

/**
 * 新书页底部按钮（HomeButtonAdapter）的一项。id 作为 booktype 传给下一页，
 * sbid 是书的 id，url 只有第一个按钮用到（打开网页，加载详情后由 setUrl 设置）。
 */
public class BookButtomModel {
    private String id;
    private String sbid;
    private String title;
    private String url;

    public BookButtomModel(String id, String sbid, String title, String url) {
        this.id = id;
        this.sbid = sbid;
        this.title = title;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getSbid() {
        return sbid;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The only mutator; id, sbid and title stay fixed after construction.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
