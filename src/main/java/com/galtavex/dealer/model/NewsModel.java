/*
 * Holds one news entry (id, title image, title, time and a number), all as strings.
 */
package com.galtavex.dealer.model;

public class NewsModel {
    private String id;
    //标题图片
    private String titleimg;
    private String title;
    //时间
    private String time;
    private String num;

    /**
     * The only constructor, so every instance needs all five values. Because all are strings,
     * swapping two arguments still compiles, so keep the order id, titleimg, title, time, num.
     */
    public NewsModel(String id, String titleimg, String title, String time, String num) {
        this.id = id;
        this.titleimg = titleimg;
        this.title = title;
        this.time = time;
        this.num = num;
    }

    public String getId() {
        return id;
    }

    public String getNum() {
        return num;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleimg() {
        return titleimg;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleimg(String titleimg) {
        this.titleimg = titleimg;
    }
}
