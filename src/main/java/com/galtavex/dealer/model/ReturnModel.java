/*
 * Holds a float user_owe total alongside a list of ResultsBean line items, and ReturnModelNew
 * carries one of these as its data. Each item stores price and vip_price as floats but unitprice
 * and discount as Strings, so the two kinds of value need different handling.
 */
package com.galtavex.dealer.model;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("ALL")
public class ReturnModel {

	/**
	 * Stored as a float, so the amount carries binary rounding. For example, 0.1f is held as
	 * roughly 0.100000001.
	 */
	private float user_owe;
	private List<ResultsBean> results;

	public List<ResultsBean> getResults() {
		return results;
	}

	public float getUser_owe() {
		return user_owe;
	}

	public void setResults(List<ResultsBean> results) {
		this.results = results;
	}

	public void setUser_owe(float user_owe) {
		this.user_owe = user_owe;
	}

	@Override
	public String toString() {
		return "ReturnModel{" +
				"user_owe=" + user_owe +
				", results=" + results +
				'}';
	}

	/**
	 * Implements Serializable while the outer ReturnModel does not, so a ResultsBean can be
	 * serialized on its own but a whole ReturnModel cannot.
	 */
	public static class ResultsBean implements Serializable {
		/**
		 * Fixed stream version. If it changes, objects serialized under the old value fail to
		 * deserialize with InvalidClassException.
		 */
		private static final long serialVersionUID = 72477146660254L;

		private int num;
		private String bookid;
		private String title;
		private float price;
		private String unitprice;
		private String discount;
		private float vip_price;
		private String type;
		private String Mtype;
		private String is_iou;
		private int allnum;

		public int getAllnum() {
			return allnum;
		}

		public String getBookid() {
			return bookid;
		}

		public String getDiscount() {
			return discount;
		}

		public String getIs_iou() {
			return is_iou;
		}

		public String getMtype() {
			return Mtype;
		}

		public int getNum() {
			return num;
		}

		public float getPrice() {
			return price;
		}

		public String getTitle() {
			return title;
		}

		public String getType() {
			return type;
		}

		public String getUnitprice() {
			return unitprice;
		}

		public float getVip_price() {
			return vip_price;
		}

		public void setAllnum(int allnum) {
			this.allnum = allnum;
		}

		public void setBookid(String bookid) {
			this.bookid = bookid;
		}

		public void setDiscount(String discount) {
			this.discount = discount;
		}

		public void setIs_iou(String is_iou) {
			this.is_iou = is_iou;
		}

		public void setMtype(String Mtype) {
			this.Mtype = Mtype;
		}

		public void setNum(int num) {
			this.num = num;
		}

		public void setPrice(float price) {
			this.price = price;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setUnitprice(String unitprice) {
			this.unitprice = unitprice;
		}

		public void setVip_price(float vip_price) {
			this.vip_price = vip_price;
		}

		@Override
		public String toString() {
			// Wraps even the numeric fields num, vip_price and allnum in quotes, for example
			// num='2', while price is printed bare.
			return "ResultsBean{" +
					"num='" + num + '\'' +
					", bookid='" + bookid + '\'' +
					", title='" + title + '\'' +
					", price=" + price +
					", unitprice='" + unitprice + '\'' +
					", discount='" + discount + '\'' +
					", vip_price='" + vip_price + '\'' +
					", type='" + type + '\'' +
					", Mtype='" + Mtype + '\'' +
					", is_iou='" + is_iou + '\'' +
					", allnum='" + allnum + '\'' +
					'}';
		}
	}
}
