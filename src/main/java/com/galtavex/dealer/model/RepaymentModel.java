/*
 * Value object for a repayment row, built through one of two constructors that differ only in the
 * Java type of the money argument.
 */
package com.galtavex.dealer.model;

public class RepaymentModel {
    /**
     * money and money1 hold the same amount in two forms, and each constructor fills exactly one
     * of them.
     */
    private String  orderid, date, book, type, money;
    private Double money1;

    /**
     * Stores the amount in money1 and leaves money null, so code using this form must read
     * getMoney1.
     */
    public RepaymentModel(String orderid, Double money, String date, String book, String type) {
        this.orderid = orderid;
        this.money1 = money;
        this.date = date;
        this.book = book;
        this.type = type;
    }

    /**
     * Stores the amount as text and leaves money1 null. Unboxing getMoney1 into a double would
     * then throw NullPointerException.
     */
    public RepaymentModel(String orderid, String money, String date, String book, String type) {
        this.orderid = orderid;
        this.money = money;
        this.date = date;
        this.book = book;
        this.type = type;
    }

    public String getBook() {
        return book;
    }

    public String getDate() {
        return date;
    }

    public String getMoney() {
        return money;
    }

    public Double getMoney1() {
        return money1;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getType() {
        return type;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setMoney1(Double money1) {
        this.money1 = money1;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setType(String type) {
        this.type = type;
    }
}
