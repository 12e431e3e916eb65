/*
 * Carries one query result record as plain fields with getters and setters, and QueryProgressBean
 * holds a list of these in its data field. The counts and the amount (shoptypenum, shopallnum,
 * allmoney) are strings, so callers must parse them before doing arithmetic. The type field is an
 * int, so it reads 0 if it is never set.
 */
package com.galtavex.dealer.model;

@SuppressWarnings("ALL")
public class QueryBean {

    private String backorderid;
    private String create_time;
    private int type;
    private String shoptypenum;
    private String shopallnum;
    private String allmoney;
    /**
     * This is a nested object reference that stays null until setAddressinfo is called, and
     * toString then prints it as the text null.
     */
    private AddressInfo addressinfo;

    public AddressInfo getAddressinfo() {
        return addressinfo;
    }

    public String getAllmoney() {
        return allmoney;
    }

    public String getBackorderid() {
        return backorderid;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getShopallnum() {
        return shopallnum;
    }

    public String getShoptypenum() {
        return shoptypenum;
    }

    public int getType() {
        return type;
    }

    public void setAddressinfo(AddressInfo addressinfo) {
        this.addressinfo = addressinfo;
    }

    public void setAllmoney(String allmoney) {
        this.allmoney = allmoney;
    }

    public void setBackorderid(String backorderid) {
        this.backorderid = backorderid;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setShopallnum(String shopallnum) {
        this.shopallnum = shopallnum;
    }

    public void setShoptypenum(String shoptypenum) {
        this.shoptypenum = shoptypenum;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Renders addressinfo through its own toString. Null String fields print as 'null' inside
        // quotes instead of throwing, so a missing value stays visible in logs.
        return "QueryBean{" +
                "backorderid='" + backorderid + '\'' +
                ", create_time='" + create_time + '\'' +
                ", type=" + type +
                ", shoptypenum='" + shoptypenum + '\'' +
                ", shopallnum='" + shopallnum + '\'' +
                ", allmoney='" + allmoney + '\'' +
                ", addressinfo=" + addressinfo +
                '}';
    }
}
