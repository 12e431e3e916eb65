/*
 * Holds one news entry as nine String fields, all set at once by its only constructor and read
 * through getters. looknum, thumbnum and create_time are kept as raw text, so any arithmetic or
 * ordering on them needs parsing first. It is not annotated, does not extend BaseResponse and has
 * no no-argument constructor, and no response type here lists it as data. It declares no toString,
 * so logging one prints Object's class-name-and-hash form.
 */
package com.galtavex.dealer.model;

public class HomeNewsModel {

 private String id;
 private String subtitle;
 private String title;
 private String titleimg;
 private String looknum;
 private String thumbnum;
 private String type;
 private String create_time;
 private String url;

    /**
     * Arguments are stored in the order given. All nine are Strings, so swapped arguments compile
     * without any warning.
     */
    public HomeNewsModel(String id, String subtitle, String title, String titleimg, String looknum,
                         String thumbnum, String type,String create_time,String url) {
        this.id = id;
        this.subtitle = subtitle;
        this.title = title;
        this.titleimg = titleimg;
        this.looknum = looknum;
        this.thumbnum = thumbnum;
        this.type = type;
        this.create_time = create_time;
        this.url = url;

    }

    public String getCreate_time() {
        return create_time;
    }

    public String getId() {
        return id;
    }

    public String getLooknum() {
        return looknum;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getThumbnum() {
        return thumbnum;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleimg() {
        return titleimg;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLooknum(String looknum) {
        this.looknum = looknum;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setThumbnum(String thumbnum) {
        this.thumbnum = thumbnum;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleimg(String titleimg) {
        this.titleimg = titleimg;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
