/*
 * Response wrapper, filled by xUtils through JsonResponseParser as named in the HttpResponse
 * annotation, whose data is a list of DataBean line items. Each item mixes String identifiers and
 * prices with int quantities. Quantities can be compared directly, but prices must be parsed
 * first.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.BaseResponse;
import com.galtavex.dealer.network.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
@SuppressWarnings("ALL")
public class ReturnGoodsModel extends BaseResponse {

    /**
     * Null until setData runs, so a missing list and an empty list are separate cases for callers.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ReturnGoodsModel{" +
                "data=" + data +
                '}';
    }

    /**
     * Static nested class with only the implicit no-argument constructor, so every field starts at
     * null or 0 and is filled through setters.
     */
    public static class DataBean {
        private String bookid;
        private String title;
        /**
         * The prices are strings, unlike the int counts beside them. Compare or add them only
         * after parsing, for example with Double.parseDouble.
         */
        private String price;
        /**
         * int fields default to 0 when unset, so an absent value cannot be told apart from a real
         * zero.
         */
        private int balenum;
        private String vip_price;
        private String jlid;
        private String orderid;
        private int num;
        private int backcarnum;
        private int backnum;

        public int getBackcarnum() {
            return backcarnum;
        }

        public int getBacknum() {
            return backnum;
        }

        public int getBalenum() {
            return balenum;
        }

        public String getBookid() {
            return bookid;
        }

        public String getJlid() {
            return jlid;
        }

        public int getNum() {
            return num;
        }

        public String getOrderid() {
            return orderid;
        }

        public String getPrice() {
            return price;
        }

        public String getTitle() {
            return title;
        }

        public String getVip_price() {
            return vip_price;
        }

        public void setBackcarnum(int backcarnum) {
            this.backcarnum = backcarnum;
        }

        public void setBacknum(int backnum) {
            this.backnum = backnum;
        }

        public void setBalenum(int balenum) {
            this.balenum = balenum;
        }

        public void setBookid(String bookid) {
            this.bookid = bookid;
        }

        public void setJlid(String jlid) {
            this.jlid = jlid;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public void setOrderid(String orderid) {
            this.orderid = orderid;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setVip_price(String vip_price) {
            this.vip_price = vip_price;
        }

        @Override
        public String toString() {
            // Quotes the String fields but prints the int counts bare, for example title='x',
            // num=3, backnum=0.
            return "DataBean{" +
                    "bookid='" + bookid + '\'' +
                    ", title='" + title + '\'' +
                    ", price='" + price + '\'' +
                    ", balenum=" + balenum +
                    ", vip_price='" + vip_price + '\'' +
                    ", jlid='" + jlid + '\'' +
                    ", orderid='" + orderid + '\'' +
                    ", num=" + num +
                    ", backcarnum=" + backcarnum +
                    ", backnum=" + backnum +
                    '}';
        }
    }
}
