/*
 * Immutable record of six strings. Only the image address can be read back, through getImg.
 */
package com.galtavex.dealer.model;

/**
 * 轮播图（RollHeaderView2）的一项。调用方只用到前两个参数：id 和图片地址，
 * 其余四个都传 "0"，原样保存。
 */
public class NavingModel {
    private String id;
    //图片地址
    private String img;
    private String title;
    private String url;
    private String type;
    private String sort;

    /**
     * Values are stored as given, in parameter order, so callers must keep id first and the image
     * address second.
     */
    public NavingModel(String id, String img, String title, String url, String type, String sort) {
        this.id = id;
        this.img = img;
        this.title = title;
        this.url = url;
        this.type = type;
        this.sort = sort;
    }

    public String getImg() {
        return img;
    }
}
