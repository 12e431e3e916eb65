/*
 * Parcelable holder for one order line's count, book id, title and price as strings, the same four
 * values that OrderModel's shorter constructor takes. The fields cross component boundaries
 * through writeToParcel and the Parcel constructor, which must keep the same order.
 */
package com.galtavex.dealer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderInfo implements Parcelable {
    private String num;
    private String bookid;
    private String title;
    private String price;

    /**
     * The order num, bookid, title, price matches writeToParcel. Since all four are strings,
     * reading them out of order would swap values without any error.
     */
    protected OrderInfo(Parcel in) {
        num = in.readString();
        bookid = in.readString();
        title = in.readString();
        price = in.readString();
    }

    public OrderInfo() {
    }

    /**
     * Android looks up this static field by name to rebuild instances. newArray only allocates,
     * leaving each slot null.
     */
    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };

    public String getBookid() {
        return bookid;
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

    public void setBookid(String bookid) {
        this.bookid = bookid;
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

    @Override
    public String toString() {
        return "OrderInfo{" +
                "num='" + num + '\'' +
                ", bookid='" + bookid + '\'' +
                ", title='" + title + '\'' +
                ", price='" + price + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(num);
        dest.writeString(bookid);
        dest.writeString(title);
        dest.writeString(price);
    }
}
