/*
 * Holds three texts, explain, money and createtime, set together by the constructor and
 * replaceable through setters; money and createtime are kept as given, with no parsing of the
 * amount or the time.
 */
package com.galtavex.dealer.model;

public class ConsumeModel {
    private String explain;
    private String money;
    private String createtime;

    public ConsumeModel(String explain, String money, String createtime) {
        this.explain = explain;
        this.money = money;
        this.createtime = createtime;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getExplain() {
        return explain;
    }

    public String getMoney() {
        return money;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
