/*
 * Holds a response whose data is a list of cart lines, each a DataBean with numeric quantity and
 * price fields. The @HttpResponse annotation tells xUtils to turn the HTTP body into this type
 * through JsonResponseParser, and the status fields come from BaseResponse. Callers read getData()
 * and walk the DataBean entries. Nothing here computes totals, converts units or checks values, so
 * any such rule must be kept by the caller.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.JsonResponseParser;
import com.galtavex.dealer.network.BaseResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class BuyCartModel extends BaseResponse {

    /**
     * List of cart lines. It stays null until setData is called, so callers must check for null
     * before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Delegates to the list's own toString, which prints each DataBean through its toString below;
     * a null list prints as data=null.
     */
    @Override
    public String toString() {
        return "BuyCartModel{" +
                "data=" + data +
                '}';
    }

    /**
     * One cart line. num and min_num are ints, and price, unitprice, discount, vip_price and mass
     * are doubles, so any of them the parser never sets reads 0 rather than null; unset String
     * fields read null.
     */
    public static class DataBean {
        private int num;
        private String bookid;
        private String title;
        private double price;
        private double unitprice;
        private double discount;
        private double vip_price;
        private String type;
        private String is_iou;
        private int min_num;
        private double mass;
        private String mtype;

        public String getBookid() {
            return bookid;
        }

        public double getDiscount() {
            return discount;
        }

        public String getIs_iou() {
            return is_iou;
        }

        public double getMass() {
            return mass;
        }

        public int getMin_num() {
            return min_num;
        }

        public String getMtype() {
            return mtype;
        }

        public int getNum() {
            return num;
        }

        public double getPrice() {
            return price;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public double getUnitprice() {
            return unitprice;
        }

        public double getVip_price() {
            return vip_price;
        }

        public void setBookid(String bookid) {
            this.bookid = bookid;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
        }

        public void setIs_iou(String is_iou) {
            this.is_iou = is_iou;
        }

        public void setMass(double mass) {
            this.mass = mass;
        }

        public void setMin_num(int min_num) {
            this.min_num = min_num;
        }

        public void setMtype(String mtype) {
            this.mtype = mtype;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUnitprice(double unitprice) {
            this.unitprice = unitprice;
        }

        public void setVip_price(double vip_price) {
            this.vip_price = vip_price;
        }

        /**
         * Strings other than bookid are wrapped in single quotes and numbers are printed bare,
         * e.g. num 2 and price 9.5 give num=2 and price=9.5.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "num=" + num +
                    ", bookid=" + bookid +
                    ", title='" + title + '\'' +
                    ", price=" + price +
                    ", unitprice=" + unitprice +
                    ", discount=" + discount +
                    ", vip_price=" + vip_price +
                    ", type='" + type + '\'' +
                    ", is_iou='" + is_iou + '\'' +
                    ", min_num=" + min_num +
                    ", mass=" + mass +
                    ", mtype='" + mtype + '\'' +
                    '}';
        }
    }
}
