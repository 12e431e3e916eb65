// Stand-in for the app's dealer server (it can't be had): a dealer's delivery address (data/orders.json).
package server;

public class Address {
    public String addressid;
    public String uid;
    public String consignee;
    public String phone;
    public String zipcode = "";
    public String provinceid = "";
    public String cityid = "";
    public String areaid = "";
    /** street address */
    public String address;
    public String status = "1";
    /** region text */
    public String pcaaddress;
}
