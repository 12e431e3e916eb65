/*
 * Value object for a sale listing whose sixteen fields are all Strings, including numeric-looking
 * ones such as num, discount, distance and price. No no-argument constructor is declared, so an
 * instance can only be built with one of the two explicit constructors. Setters allow later
 * changes, including filling the price fields left empty by the shorter constructor.
 */
package com.galtavex.dealer.model;

@SuppressWarnings("ALL")
public class SellModel {

    /**
     * Every field is text as passed in, and no validation or trimming happens here.
     */
    private String id;
    private String uid;
    private String inventory_id;
    private String num;
    private String discount;
    private String type;
    private String addtime;
    private String phone;
    private String book_name;
    private String logo;
    private String areaid;
    private String title;
    private String area;
    /**
     * Because distance is kept as text, sorting by it needs a numeric parse; plain string order
     * puts "10" before "9".
     */
    private String distance;
    private String price;
    private String vip_price;

    /**
     * The fourteen-argument form leaves price and vip_price null, so getPrice and getVip_price
     * return null for objects built this way.
     */
    public SellModel(String id, String uid, String inventory_id, String num, String discount, String type, String addtime, String phone, String book_name, String logo, String areaid, String title, String area, String distance) {
        this.id = id;
        this.uid = uid;
        this.inventory_id = inventory_id;
        this.num = num;
        this.discount = discount;
        this.type = type;
        this.addtime = addtime;
        this.phone = phone;
        this.book_name = book_name;
        this.logo = logo;
        this.areaid = areaid;
        this.title = title;
        this.area = area;
        this.distance = distance;
    }

    /**
     * Takes the same arguments as the shorter constructor plus price and vip_price. All sixteen
     * parameters are Strings, so swapping two of them still compiles and argument order must be
     * checked by hand.
     */
    public SellModel(String id, String uid, String inventory_id, String num, String discount, String type, String addtime, String phone, String book_name, String logo, String areaid, String title, String area, String distance, String price, String vip_price) {
        this.id = id;
        this.uid = uid;
        this.inventory_id = inventory_id;
        this.num = num;
        this.discount = discount;
        this.type = type;
        this.addtime = addtime;
        this.phone = phone;
        this.book_name = book_name;
        this.logo = logo;
        this.areaid = areaid;
        this.title = title;
        this.area = area;
        this.distance = distance;
        this.price = price;
        this.vip_price = vip_price;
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

    public String getDistance() {
        return distance;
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

    public String getPhone() {
        return phone;
    }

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

    public String getVip_price() {
        return vip_price;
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

    public void setDistance(String distance) {
        this.distance = distance;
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

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Lets an object built with the fourteen-argument constructor receive its price afterwards.
     */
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

    public void setVip_price(String vip_price) {
        this.vip_price = vip_price;
    }
}
