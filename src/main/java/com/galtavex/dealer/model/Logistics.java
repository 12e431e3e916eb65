/*
 * Holds four text values for one shipment record (a message, a carrier name, a phone and an order
 * number) and lets them pass between Android components as a Parcelable. writeToParcel writes the
 * fields in a fixed order. The Parcel constructor, reached through CREATOR, reads them back in
 * that same order. The no-argument constructor plus the setters builds an instance by hand.
 */
package com.galtavex.dealer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Logistics implements Parcelable {
    private String message;
    private String companyname;
    private String phone;
    private String logisticsorderid;

    /**
     * Reads in exactly the order writeToParcel writes. Changing one side alone shifts every later
     * field into the wrong slot.
     */
    protected Logistics(Parcel in) {
        message = in.readString();
        companyname = in.readString();
        phone = in.readString();
        logisticsorderid = in.readString();
    }

    public Logistics() {
    }

    public static final Creator<Logistics> CREATOR = new Creator<Logistics>() {
        @Override
        public Logistics createFromParcel(Parcel in) {
            return new Logistics(in);
        }

        @Override
        public Logistics[] newArray(int size) {
            return new Logistics[size];
        }
    };

    public String getCompanyname() {
        return companyname;
    }

    public String getLogisticsorderid() {
        return logisticsorderid;
    }

    public String getMessage() {
        return message;
    }

    public String getPhone() {
        return phone;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public void setLogisticsorderid(String logisticsorderid) {
        this.logisticsorderid = logisticsorderid;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String toString() {
        return "Logistics{" +
                "message='" + message + '\'' +
                ", companyname='" + companyname + '\'' +
                ", phone='" + phone + '\'' +
                ", logisticsorderid='" + logisticsorderid + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used. Each field is written as a nullable string, so null values
     * come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(companyname);
        dest.writeString(phone);
        dest.writeString(logisticsorderid);
    }
}
