/*
 * Response wrapper for a list of records. Each record has an orderid, three amounts, a ratio, a
 * title, a creation time and a type string. JsonResponseParser fills data, and toString prints
 * every entry. The amounts mix primitive double with one boxed Double, which changes how a missing
 * value shows up.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.JsonResponseParser;
import com.galtavex.dealer.network.BaseResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class BaitiaoOrderidModel extends BaseResponse {


    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BaitiaoOrderidModel{" +
                "data=" + data +
                '}';
    }

    public static class DataBean {

        /**
         * money and arrears are primitive doubles, so they read 0.0 when never set, and a missing
         * value cannot be told apart from a real zero.
         */
        private double money;
        private String orderid;
        /**
         * A boxed Double, so it can be null. getOvermoney may return null, and unboxing that into
         * a double would throw NullPointerException.
         */
        private Double overmoney;
        private double arrears;
        /**
         * ratio is a string, not a number, even though it sits among the amounts. Callers must
         * parse it before any arithmetic.
         */
        private String ratio;
        private String title;
        private String createtime;
        private String type;

        public double getArrears() {
            return arrears;
        }

        public String getCreatetime() {
            return createtime;
        }

        public double getMoney() {
            return money;
        }

        public String getOrderid() {
            return orderid;
        }

        public Double getOvermoney() {
            return overmoney;
        }

        public String getRatio() {
            return ratio;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public void setArrears(double arrears) {
            this.arrears = arrears;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public void setMoney(double money) {
            this.money = money;
        }

        public void setOrderid(String orderid) {
            this.orderid = orderid;
        }

        public void setOvermoney(Double overmoney) {
            this.overmoney = overmoney;
        }

        public void setRatio(String ratio) {
            this.ratio = ratio;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * ratio is printed without quotes even though it is a string, and overmoney prints as null
         * when it is unset.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "money=" + money +
                    ", orderid='" + orderid + '\'' +
                    ", overmoney=" + overmoney +
                    ", arrears=" + arrears +
                    ", ratio=" + ratio +
                    ", title='" + title + '\'' +
                    ", createtime='" + createtime + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }
}
