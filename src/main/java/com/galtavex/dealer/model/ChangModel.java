/*
 * Holds one record as thirteen String fields, filled by one of two constructors and read through
 * getters. The two constructors differ only by the price parameter, so the argument count decides
 * which one runs and where area is placed. No value is parsed or checked, and num, discount and
 * price stay as text for the caller to convert.
 */
package com.galtavex.dealer.model;

public class ChangModel {
    private String id;
    private   String uid;
    private   String inventory_id;
    private   String num;
    private   String discount;
    private   String type;
    private   String addtime;
    private   String book_name;
    private   String title;
    private   String logo;
    private   String areaid;
    private   String area;
    private   String price;

    /**
     * Twelve-argument form without price, which stays null. Here area is the last argument.
     */
    public ChangModel(String id, String uid, String inventory_id, String num, String discount, String type,
                      String addtime, String book_name, String title, String logo, String areaid, String area) {
        this.id = id;
        this.uid = uid;
        this.inventory_id = inventory_id;
        this.num = num;
        this.discount = discount;
        this.type = type;
        this.addtime = addtime;
        this.book_name = book_name;
        this.title = title;
        this.logo = logo;
        this.areaid = areaid;
        this.area = area;
    }

    /**
     * Thirteen-argument form: price is inserted before area, so area moves from twelfth to
     * thirteenth place. A call written for the twelve-argument form with one extra value appended
     * would store its area in price and the appended value in area. For example, ..., "12",
     * "North", "9.90" stores price "North" and area "9.90". Assigning type before discount here
     * does not change the outcome.
     */
    public ChangModel(String id, String uid, String inventory_id, String num, String discount, String type, String addtime, String book_name, String title,
                      String logo, String areaid,String price, String area) {
        this.id = id;
        this.uid = uid;
        this.inventory_id = inventory_id;
        this.num = num;
        this.type = type;
        this.discount = discount;
        this.addtime = addtime;
        this.book_name = book_name;
        this.title = title;
        this.logo = logo;
        this.areaid = areaid;
        this.price = price;
        this.area = area;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getArea() {
        return area;
    }

    public String getAreaid() {
        return areaid;
    }

    public String getBook_name() {
        return book_name;
    }

    public String getDiscount() {
        return discount;
    }

    public String getId() {
        return id;
    }

    public String getInventory_id() {
        return inventory_id;
    }

    public String getLogo() {
        return logo;
    }

    public String getNum() {
        return num;
    }

    /**
     * Null when the twelve-argument constructor was used and setPrice was not called.
     */
    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInventory_id(String inventory_id) {
        this.inventory_id = inventory_id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
