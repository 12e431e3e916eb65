/*
 * Holds a response that lists addresses. The xUtils HTTP layer hands the body to
 * JsonResponseParser, which fills data with one DataBean per entry. Each DataBean carries
 * addressid, uid, provinceid, cityid and areaid next to the free-text address, the combined
 * pcaaddress string, the contact fields and a status string. Unlike AddressInfo it is not
 * Parcelable, so it cannot be put into an Intent as it is.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.JsonResponseParser;
import com.galtavex.dealer.network.BaseResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Names the parser that xUtils uses to turn the raw response into an instance of this class.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class AddressModel extends BaseResponse {

    /**
     * Null until the parser or setData fills it, so callers should check it before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String addressid;
        private String uid;
        private String consignee;
        private String phone;
        /**
         * Typed as Object rather than String, so whatever JSON value arrives is kept as it is;
         * callers must check its runtime type before using it.
         */
        private Object zipcode;
        private String provinceid;
        private String cityid;
        private String areaid;
        private String address;
        /**
         * Kept as the raw string from the response; nothing here interprets it.
         */
        private String status;
        private String pcaaddress;

        public String getAddress() {
            return address;
        }

        public String getAddressid() {
            return addressid;
        }

        public String getAreaid() {
            return areaid;
        }

        public String getCityid() {
            return cityid;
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

        public String getProvinceid() {
            return provinceid;
        }

        public String getStatus() {
            return status;
        }

        public String getUid() {
            return uid;
        }

        public Object getZipcode() {
            return zipcode;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setAddressid(String addressid) {
            this.addressid = addressid;
        }

        public void setAreaid(String areaid) {
            this.areaid = areaid;
        }

        public void setCityid(String cityid) {
            this.cityid = cityid;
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

        public void setProvinceid(String provinceid) {
            this.provinceid = provinceid;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setZipcode(Object zipcode) {
            this.zipcode = zipcode;
        }
    }
}
