/*
 * Holds one order's header values as twelve strings: ids, creation time, line info, freight, note,
 * item count, money, type, pay type and status. The two constructors differ only in whether status
 * is given. After construction each field can be changed through its setter, and there is no
 * no-argument constructor.
 */
package com.galtavex.dealer.model;

public class OrderMainModel {
    private String orderid;
    private String uid;
    private String address_id;
    private String create_time;
    /**
     * orderinfo is a single string, not a list, so any per-line structure inside it is up to
     * whoever builds or reads it.
     */
    private String orderinfo;
    private String freight;
    private String note;
    private String shopnum;
    /**
     * money and freight are strings and no total is computed here, so they must be parsed before
     * any arithmetic.
     */
    private String money;
    private String type;
    private String paytype;
    /**
     * The only field the shorter constructor does not set.
     */
    private String status;


    /**
     * Leaves status null, so getStatus returns null until setStatus is called.
     */
    public OrderMainModel(String orderid, String uid, String address_id, String create_time, String orderinfo, String freight, String note, String shopnum, String money, String type, String paytype) {
        this.orderid = orderid;
        this.uid = uid;
        this.address_id = address_id;
        this.create_time = create_time;
        this.orderinfo = orderinfo;
        this.freight = freight;
        this.note = note;
        this.shopnum = shopnum;
        this.money = money;
        this.type = type;
        this.paytype = paytype;
    }

    /**
     * Same as the eleven-argument form, with status appended last. All parameters are strings, so
     * misordered arguments still compile and land in the wrong fields.
     */
    public OrderMainModel(String orderid, String uid, String address_id, String create_time, String orderinfo, String freight, String note, String shopnum, String money, String type, String paytype, String status) {
        this.orderid = orderid;
        this.uid = uid;
        this.address_id = address_id;
        this.create_time = create_time;
        this.orderinfo = orderinfo;
        this.freight = freight;
        this.note = note;
        this.shopnum = shopnum;
        this.money = money;
        this.type = type;
        this.paytype = paytype;
        this.status = status;
    }

    public String getAddress_id() {
        return address_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getFreight() {
        return freight;
    }

    public String getMoney() {
        return money;
    }

    public String getNote() {
        return note;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getOrderinfo() {
        return orderinfo;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getShopnum() {
        return shopnum;
    }

    /**
     * May return null for objects built with the eleven-argument constructor.
     */
    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setOrderinfo(String orderinfo) {
        this.orderinfo = orderinfo;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public void setShopnum(String shopnum) {
        this.shopnum = shopnum;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
