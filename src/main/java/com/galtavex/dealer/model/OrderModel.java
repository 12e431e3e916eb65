/*
 * Holds one order line: count, book id, title and price, plus optional unit price, discount and
 * type, all as strings.
 */
package com.galtavex.dealer.model;

public class OrderModel{
    private String num;
    private String bookid;
    private String title;
    /**
     * price and unitprice are separate values, and nothing here derives one from the other or from
     * num and discount.
     */
    private String price;
    private String unitprice;
    //折扣
    private String discount;
    private String type;

    /**
     * Leaves unitprice, discount and type null, so their getters return null for objects built
     * this way.
     */
    public OrderModel(String num, String bookid, String title, String price) {
        this.num = num;
        this.bookid = bookid;
        this.title = title;
        this.price = price;
    }

    /**
     * Adds the three optional values after the first four, which keep the same order as in the
     * short constructor.
     */
    public OrderModel(String num, String bookid, String title, String price, String unitprice, String discount, String type) {
        this.num = num;
        this.bookid = bookid;
        this.title = title;
        this.price = price;
        this.unitprice = unitprice;
        this.discount = discount;
        this.type = type;
    }

    public String getBookid() {
        return bookid;
    }

    public String getDiscount() {
        return discount;
    }

    public String getNum() {
        return num;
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

    public String getUnitprice() {
        return unitprice;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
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

    public void setUnitprice(String unitprice) {
        this.unitprice = unitprice;
    }

}
