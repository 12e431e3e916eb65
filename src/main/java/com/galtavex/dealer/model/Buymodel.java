/*
 * Holds one purchase line in text form, built through one of five constructors that each fill a
 * different subset of fields. Unlike BuyCartModel.DataBean, which keeps num, price, discount and
 * similar fields as numbers, every field here except mass is a String. A caller building one from
 * a cart line must therefore turn numbers into text, and back again when reading. Fields the
 * chosen constructor leaves out stay null, and mass stays 0.0.
 */
package com.galtavex.dealer.model;

public class Buymodel {

    private String num;
    private     String bookid;
    private     String title;
    private     String price;
    private     String unitprice;
    private     String discount;
    private     String type;
    private     String mtype;
    private     String vip_price;
    private     String is_iou;
    private     String min_num;
    /**
     * The only numeric field. It is 0.0 unless setMass or the twelve-argument constructor ending
     * in a double provides it.
     */
    private     double mass;
    /**
     * Set only by the twelve-argument constructor that ends in mtype, or by setNum2.
     */
    private     String num2;
    private     String allnum;

    public String getBookid() {
        return bookid;
    }

    public String getDiscount() {
        return discount;
    }

    public String getIs_iou() {
        return is_iou;
    }

    public double getMass() {
        return mass;
    }

    public String getMin_num() {
        return min_num;
    }

    public String getMtype() {
        return mtype;
    }

    public String getNum() {
        return num;
    }

    public String getNum2() {
        return num2;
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

    public String getVip_price() {
        return vip_price;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setIs_iou(String is_iou) {
        this.is_iou = is_iou;
    }

    public void setMass(double mass) {
        this.mass = mass;
    }

    public void setMin_num(String min_num) {
        this.min_num = min_num;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setNum2(String num2) {
        this.num2 = num2;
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

    public void setVip_price(String vip_price) {
        this.vip_price = vip_price;
    }

    /**
     * Nine-argument form: is_iou, min_num, num2 and allnum stay null, and mass stays 0.0.
     */
    public Buymodel(String num, String bookid, String title, String price, String unitprice, String discount,
                    String type, String mtype, String vip_price) {
        this.num = num;
        this.bookid = bookid;
        this.title = title;
        this.price = price;
        this.unitprice = unitprice;
        this.discount = discount;
        this.type = type;
        this.mtype = mtype;
        this.vip_price = vip_price;
    }

    /**
     * Same order as the nine-argument form plus is_iou. Assigning price before title here has no
     * effect on the result.
     */
    public Buymodel(String num, String bookid, String title, String price, String unitprice, String discount,
                    String type, String mtype, String vip_price, String is_iou) {
        this.num = num;
        this.bookid = bookid;
        this.price = price;
        this.title = title;
        this.unitprice = unitprice;
        this.discount = discount;
        this.type = type;
        this.mtype = mtype;
        this.vip_price = vip_price;
        this.is_iou = is_iou;
    }

    /**
     * Adds min_num after is_iou; num2, allnum and mass stay unset.
     */
    public Buymodel(String num, String bookid, String title, String price, String unitprice, String discount,
                    String type, String mtype, String vip_price, String is_iou, String min_num) {
        this.num = num;
        this.bookid = bookid;
        this.title = title;
        this.price = price;
        this.unitprice = unitprice;
        this.discount = discount;
        this.type = type;
        this.mtype = mtype;
        this.vip_price = vip_price;
        this.is_iou = is_iou;
        this.min_num = min_num;
    }

    /**
     * The only constructor that sets mass. It is told apart from the other twelve-argument
     * constructor by its last parameter, which is a double here and a String there.
     */
    public Buymodel(String num, String bookid, String title, String price, String unitprice, String discount, String type, String mtype, String vip_price, String is_iou, String min_num, double mass) {
        this.num = num;
        this.bookid = bookid;
        this.title = title;
        this.price = price;
        this.unitprice = unitprice;
        this.discount = discount;
        this.type = type;
        this.mtype = mtype;
        this.vip_price = vip_price;
        this.is_iou = is_iou;
        this.min_num = min_num;
        this.mass = mass;
    }

    /**
     * Argument order differs from the other constructors: vip_price comes eighth, right after
     * type, and mtype moves to the end after allnum and num2. Because all twelve parameters are
     * Strings, passing values in the order of the other constructors compiles but stores them in
     * the wrong fields; for example, an mtype given eighth lands in vip_price. min_num stays null
     * and mass stays 0.0.
     */
    public Buymodel(String num, String bookid, String title, String price, String unitprice, String discount,
                    String type, String vip_price,String is_iou,String allnum,String num2,String mtype) {
        this.num = num;
        this.bookid = bookid;
        this.title = title;
        this.price = price;
        this.unitprice = unitprice;
        this.discount = discount;
        this.type = type;
        this.vip_price = vip_price;
        this.num2 = num2;
        this.is_iou = is_iou;
        this.allnum = allnum;
        this.mtype = mtype;
    }
}
