/*
 * Carries the five values id, orderid, money, all and is_iou, all as text. The only constructor
 * requires every value, and setters can replace them later. Nothing parses or checks money, so
 * turning it into a number is left to whoever reads it.
 */
package com.galtavex.dealer.model;

public class BuyPaymodel {
   private String id;
   private String orderid;
   private String  money;
   private String  all;
   private String  is_iou;

    public BuyPaymodel(String id, String orderid, String money, String all, String is_iou) {
        this.id = id;
        this.orderid = orderid;
        this.money = money;
        this.all = all;
        this.is_iou = is_iou;
    }

    public String getAll() {
        return all;
    }

    public String getId() {
        return id;
    }

    public String getIs_iou() {
        return is_iou;
    }

    public String getMoney() {
        return money;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setAll(String all) {
        this.all = all;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_iou(String is_iou) {
        this.is_iou = is_iou;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}
