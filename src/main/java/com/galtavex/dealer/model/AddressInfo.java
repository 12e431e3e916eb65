/*
 * Carries a recipient's name, phone and address text as one Parcelable value, so it can travel in
 * a Bundle or Intent or nested inside another Parcelable. BackOrderInfoData embeds it that way,
 * and its three strings are always written and read back in one fixed order.
 */
package com.galtavex.dealer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressInfo implements Parcelable {

    private String consignee;
    private String phone;
    private String pcaaddress;

    public AddressInfo() {
    }

    public String getConsignee() {
        return consignee;
    }

    public String getPcaaddress() {
        return pcaaddress;
    }

    public String getPhone() {
        return phone;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public void setPcaaddress(String pcaaddress) {
        this.pcaaddress = pcaaddress;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String toString() {
        return "AddressInfo{" +
                "consignee='" + consignee + '\'' +
                ", phone='" + phone + '\'' +
                ", pcaaddress='" + pcaaddress + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.consignee);
        dest.writeString(this.phone);
        dest.writeString(this.pcaaddress);
    }

    protected AddressInfo(Parcel in) {
        this.consignee = in.readString();
        this.phone = in.readString();
        this.pcaaddress = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances. newArray only
     * allocates an empty array.
     */
    public static final Creator<AddressInfo> CREATOR = new Creator<AddressInfo>() {
        @Override
        public AddressInfo createFromParcel(Parcel source) {
            return new AddressInfo(source);
        }

        @Override
        public AddressInfo[] newArray(int size) {
            return new AddressInfo[size];
        }
    };
}
