/*
 * Response type whose data is a list of DataBean rows with titles, authors, text ids, prices,
 * counts and mass. Every numeric value in a row is a primitive, so an unset one reads as zero
 * rather than null. The annotation names JsonResponseParser for xUtils, and callers read rows
 * through getData.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.JsonResponseParser;
import com.galtavex.dealer.network.BaseResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class PurchaseModel2 extends BaseResponse{
    /**
     * Null until set. getData hands back the stored list itself, so edits by a caller change this
     * object's data.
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
        return "PurchaseModel2{" +
                "data=" + data +
                '}';
    }

    /**
     * Static nested row type with twenty fields and only the implicit no-argument constructor, so
     * rows are filled through setters.
     */
    public static class DataBean {
        private String id;
        private String title;
        private String author;
        /**
         * Declared as Object, so a value of any type can sit here. Readers must check its runtime
         * type before casting, and toString prints it unquoted through its own toString.
         */
        private Object subtitle;
        private String titleimg;
        /**
         * The id-like fields from book_id to ceshu_id are strings, so comparing them is a text
         * comparison in which 10 sorts before 9.
         */
        private String book_id;
        private String grade_id;
        private String dis_id;
        private String bpress_id;
        private String ceshu_id;
        /**
         * discount, price, vip_price and mass are doubles that default to 0.0. A price of 0.0
         * cannot be told apart from one that was never set.
         */
        private double discount;
        private double price;
        private String type;
        /**
         * The int fields default to 0. Their setters accept any int, including negatives, and
         * nothing here relates min_num, num, allnum or num2 to each other.
         */
        private int balenum;
        /**
         * vip_price is stored independently of price and discount, and nothing here computes one
         * from the others.
         */
        private double vip_price;
        private int min_num;
        private double mass;
        private int num;
        private int allnum;
        private int num2;

        public int getAllnum() {
            return allnum;
        }

        public String getAuthor() {
            return author;
        }

        public int getBalenum() {
            return balenum;
        }

        public String getBook_id() {
            return book_id;
        }

        public String getBpress_id() {
            return bpress_id;
        }

        public String getCeshu_id() {
            return ceshu_id;
        }

        public String getDis_id() {
            return dis_id;
        }

        public double getDiscount() {
            return discount;
        }

        public String getGrade_id() {
            return grade_id;
        }

        public String getId() {
            return id;
        }

        public double getMass() {
            return mass;
        }

        public int getMin_num() {
            return min_num;
        }

        public int getNum() {
            return num;
        }

        public int getNum2() {
            return num2;
        }

        public double getPrice() {
            return price;
        }

        /**
         * Returns the stored Object as is, which may be null or of any type.
         */
        public Object getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        public String getTitleimg() {
            return titleimg;
        }

        public String getType() {
            return type;
        }

        public double getVip_price() {
            return vip_price;
        }

        public void setAllnum(int allnum) {
            this.allnum = allnum;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setBalenum(int balenum) {
            this.balenum = balenum;
        }

        public void setBook_id(String book_id) {
            this.book_id = book_id;
        }

        public void setBpress_id(String bpress_id) {
            this.bpress_id = bpress_id;
        }

        public void setCeshu_id(String ceshu_id) {
            this.ceshu_id = ceshu_id;
        }

        public void setDis_id(String dis_id) {
            this.dis_id = dis_id;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
        }

        public void setGrade_id(String grade_id) {
            this.grade_id = grade_id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMass(double mass) {
            this.mass = mass;
        }

        public void setMin_num(int min_num) {
            this.min_num = min_num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public void setNum2(int num2) {
            this.num2 = num2;
        }

        /**
         * Stores the value as given, with no rounding or range check.
         */
        public void setPrice(double price) {
            this.price = price;
        }

        public void setSubtitle(Object subtitle) {
            this.subtitle = subtitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleimg(String titleimg) {
            this.titleimg = titleimg;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setVip_price(double vip_price) {
            this.vip_price = vip_price;
        }

        @Override
        public String toString() {
            // String fields print quoted and numbers unquoted, so a null string shows as 'null'
            // while an unset number shows as 0 or 0.0.
            return "DataBean{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", author='" + author + '\'' +
                    ", subtitle=" + subtitle +
                    ", titleimg='" + titleimg + '\'' +
                    ", book_id='" + book_id + '\'' +
                    ", grade_id='" + grade_id + '\'' +
                    ", dis_id='" + dis_id + '\'' +
                    ", bpress_id='" + bpress_id + '\'' +
                    ", ceshu_id='" + ceshu_id + '\'' +
                    ", discount=" + discount +
                    ", price=" + price +
                    ", type='" + type + '\'' +
                    ", balenum=" + balenum +
                    ", vip_price=" + vip_price +
                    ", min_num=" + min_num +
                    ", mass=" + mass +
                    ", num=" + num +
                    ", allnum=" + allnum +
                    ", num2=" + num2 +
                    '}';
        }
    }
}
