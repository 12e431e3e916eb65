/*
 * Models the body of one order record: identifiers and a note, count and amount strings, an int
 * type, a nested AddressInfo and Logistics, and a list of OrderInfo lines. It is Parcelable so
 * BackOrderInfo can carry it through an Intent. writeToParcel and the Parcel constructor walk the
 * thirteen fields in one shared order, and AddressInfo, Logistics and OrderInfo must each be
 * Parcelable for this to compile and work.
 */
package com.galtavex.dealer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BackOrderInfoData implements Parcelable {

    private String backorderid;
    private String create_time;
    private String note;
    /**
     * shoptypenum, shopallnum and allmoney are strings exactly as received, and so are to_iou,
     * user_money and carriage below. Nothing here parses or checks them.
     */
    private String shoptypenum;
    private String shopallnum;
    private String allmoney;
    /**
     * A primitive int, so it reads 0 when never set. The Parcel and toString carry it as a number,
     * not a string.
     */
    private int type;
    private AddressInfo addressinfo;
    private Logistics logistics;
    private String to_iou;
    private String user_money;
    private String carriage;
    /**
     * May be null. writeTypedList writes a length of -1 for null and createTypedArrayList turns
     * that back into null, so a null list survives a round trip.
     */
    private List<OrderInfo> orderinfo;

    public BackOrderInfoData() {
    }



    public AddressInfo getAddressinfo() {
        return addressinfo;
    }

    public String getAllmoney() {
        return allmoney;
    }

    public String getBackorderid() {
        return backorderid;
    }

    public String getCarriage() {
        return carriage;
    }

    public String getCreate_time() {
        return create_time;
    }

    public Logistics getLogistics() {
        return logistics;
    }

    public String getNote() {
        return note;
    }

    public List<OrderInfo> getOrderinfo() {
        return orderinfo;
    }

    public String getShopallnum() {
        return shopallnum;
    }

    public String getShoptypenum() {
        return shoptypenum;
    }

    public String getTo_iou() {
        return to_iou;
    }

    public int getType() {
        return type;
    }

    public String getUser_money() {
        return user_money;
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

    public void setCarriage(String carriage) {
        this.carriage = carriage;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setLogistics(Logistics logistics) {
        this.logistics = logistics;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOrderinfo(List<OrderInfo> orderinfo) {
        this.orderinfo = orderinfo;
    }

    public void setShopallnum(String shopallnum) {
        this.shopallnum = shopallnum;
    }

    public void setShoptypenum(String shoptypenum) {
        this.shoptypenum = shoptypenum;
    }

    public void setTo_iou(String to_iou) {
        this.to_iou = to_iou;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser_money(String user_money) {
        this.user_money = user_money;
    }

    @Override
    public String toString() {
        return "BackOrderInfoData{" +
                "backorderid='" + backorderid + '\'' +
                ", create_time='" + create_time + '\'' +
                ", orderinfo=" + orderinfo +
                ", note='" + note + '\'' +
                ", shoptypenum='" + shoptypenum + '\'' +
                ", shopallnum='" + shopallnum + '\'' +
                ", allmoney='" + allmoney + '\'' +
                ", type=" + type +
                ", addressinfo=" + addressinfo +
                ", logistics=" + logistics +
                ", to_iou='" + to_iou + '\'' +
                ", user_money='" + user_money + '\'' +
                ", carriage='" + carriage + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order differs from the order of the field declarations, with orderinfo third.
        // The Parcel constructor must read in exactly this order, because Parcel data carries no
        // field names and one mismatch would misread every later field.
        dest.writeString(this.backorderid);
        dest.writeString(this.create_time);
        // Writes each element through its own writeToParcel, which is why OrderInfo has to
        // implement Parcelable.
        dest.writeTypedList(this.orderinfo);
        dest.writeString(this.note);
        dest.writeString(this.shoptypenum);
        dest.writeString(this.shopallnum);
        dest.writeString(this.allmoney);
        dest.writeInt(this.type);
        // Nested objects are written together with their class names. A null addressinfo or
        // logistics is written as a null marker and read back as null.
        dest.writeParcelable(this.addressinfo, flags);
        dest.writeParcelable(this.logistics, flags);
        dest.writeString(this.to_iou);
        dest.writeString(this.user_money);
        dest.writeString(this.carriage);
    }

    protected BackOrderInfoData(Parcel in) {
        this.backorderid = in.readString();
        this.create_time = in.readString();
        // OrderInfo.CREATOR rebuilds each element. The list comes back as a new ArrayList, not the
        // instance that was written.
        this.orderinfo = in.createTypedArrayList(OrderInfo.CREATOR);
        this.note = in.readString();
        this.shoptypenum = in.readString();
        this.shopallnum = in.readString();
        this.allmoney = in.readString();
        this.type = in.readInt();
        // Each class loader resolves the class name that writeParcelable stored for that field.
        this.addressinfo = in.readParcelable(AddressInfo.class.getClassLoader());
        this.logistics = in.readParcelable(Logistics.class.getClassLoader());
        this.to_iou = in.readString();
        this.user_money = in.readString();
        this.carriage = in.readString();
    }

    /**
     * Android requires this exact name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<BackOrderInfoData> CREATOR = new Parcelable.Creator<BackOrderInfoData>() {
        @Override
        public BackOrderInfoData createFromParcel(Parcel source) {
            return new BackOrderInfoData(source);
        }

        @Override
        public BackOrderInfoData[] newArray(int size) {
            return new BackOrderInfoData[size];
        }
    };
}
