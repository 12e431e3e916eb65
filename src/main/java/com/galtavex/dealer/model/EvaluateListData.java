/*
 * Holds one list entry with text fields id, uid, create_time and content, two int counters and a
 * list of ImgBean. No constructor is declared, so it is filled through setters. EvaluatelistBean
 * carries a list of these as its data.
 */
package com.galtavex.dealer.model;

import java.util.List;

public class EvaluateListData {

    private String id;
    private String uid;
    private String create_time;
    private String content;
    /**
     * thumbnum and thumb are ints, so they read 0 if never set, unlike the String fields, which
     * read null.
     */
    private int thumbnum;
    private int thumb;
    private List<ImgBean> img;

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getId() {
        return id;
    }

    public List<ImgBean> getImg() {
        return img;
    }

    public int getThumb() {
        return thumb;
    }

    public int getThumbnum() {
        return thumbnum;
    }

    public String getUid() {
        return uid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(List<ImgBean> img) {
        this.img = img;
    }

    public void setThumb(int thumb) {
        this.thumb = thumb;
    }

    public void setThumbnum(int thumbnum) {
        this.thumbnum = thumbnum;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * The int counters are printed inside quotes like the strings, e.g. thumbnum 3 appears as
     * thumbnum='3'. img is printed through the list's toString, or as null.
     */
    @Override
    public String toString() {
        return "EvaluateListData{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", create_time='" + create_time + '\'' +
                ", content='" + content + '\'' +
                ", thumbnum='" + thumbnum + '\'' +
                ", thumb='" + thumb + '\'' +
                ", img=" + img +
                '}';
    }
}
