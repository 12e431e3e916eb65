/*
 * Wraps one BackOrderInfoData as the data of a parsed response and makes the whole thing
 * Parcelable, so it can be passed between screens. Only data is written to the Parcel, so any
 * state that BaseResponse holds is not carried across.
 */
package com.galtavex.dealer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtavex.dealer.network.JsonResponseParser;
import com.galtavex.dealer.network.BaseResponse;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class BackOrderInfo extends BaseResponse implements Parcelable {

    private BackOrderInfoData data;

    public BackOrderInfo() {
    }

    public BackOrderInfoData getData() {
        return data;
    }

    public void setData(BackOrderInfoData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BackOrderInfo{" +
                "data=" + data +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the object's class name before its content, and it writes a null
        // marker if data is null.
        dest.writeParcelable(this.data, flags);
    }

    protected BackOrderInfo(Parcel in) {
        // The class loader lets the Parcel resolve the recorded class name. A null marker gives
        // back null.
        this.data = in.readParcelable(BackOrderInfoData.class.getClassLoader());
    }

    public static final Parcelable.Creator<BackOrderInfo> CREATOR = new Parcelable.Creator<BackOrderInfo>() {
        @Override
        public BackOrderInfo createFromParcel(Parcel source) {
            return new BackOrderInfo(source);
        }

        @Override
        public BackOrderInfo[] newArray(int size) {
            return new BackOrderInfo[size];
        }
    };
}
