/*
 * Immutable pair that keeps the request value apart from the display text.
 */
package com.galtavex.dealer.model;

/**
 * 筛选弹出菜单（PopMenuAdapter）的一项：id 用作请求参数，title 显示。
 */
public class MenuModel {
    private String id;
    private String title;

    public MenuModel(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
