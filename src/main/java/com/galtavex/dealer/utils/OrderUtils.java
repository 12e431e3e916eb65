/*
 * Computes totals and flags for cart, order and repayment screens from lists of model objects.
 * Most methods keep only the rows whose type field (getMtype on cart rows, getType on repayment
 * rows) equals the string "1", then sum, count or join them. Freight also reads four weight and
 * price settings from PrefsHelper through a Context. Money results are rounded to two decimals
 * through DecimalFormat or BigDecimal and returned as a String or a Double. Every method is static
 * and keeps no state; only the join and sum methods for repayment rows accept a null list.
 */
package com.galtavex.dealer.utils;

import android.content.Context;
import android.util.Log;

import com.galtavex.dealer.adapter.OrderListAdapter;
import com.galtavex.dealer.adapter.OrderPayAdapter;
import com.galtavex.dealer.model.BaitiaoOrderidModel;
import com.galtavex.dealer.model.BuyCartModel;
import com.galtavex.dealer.model.RepaymentModel;
import com.galtavex.dealer.session.PrefsHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class OrderUtils {
    /**
     * 购物车中选中的商品是否都不是白条
     */
    public static Boolean isNoIouInCart(List<BuyCartModel.DataBean> data) {
        // Starts true, so an empty list reports no such row. Any row with both is_iou and mtype
        // equal to "1" sets it false, and later rows cannot set it back.
        Boolean isNoIou = true;
        for (int i = 0; i < data.size(); i++) {
            Log.e("data.get(i).getIs_iou()", data.get(i).getIs_iou());
            Log.e("data.get(i).getMtype()", data.get(i).getMtype());
            if ("1".equals(data.get(i).getIs_iou()) && "1".equals(data.get(i).getMtype())) { //购物车中有白条订单
                isNoIou = false;
            }
        }
        return isNoIou;
    }


    /**
     * 获取order中的支付方式:是否存在白条
     *
     * @return: java.lang.String
     */
    public static String getIouPayType(List<OrderListAdapter.OrderInfo2> data, int position) {
        // The result stays "1" unless some item has is_iou "1", in which case it is "3". For
        // example, items with is_iou "0" and "1" give "3". position must be a valid index.
        String iouType = "1";
        int c = data.get(position).items.size();
        for (int j = 0; j < c; j++) {
            // Items are maps read by key; "1".equals matches only the String "1", not an Integer
            // 1.
            if ("1".equals(data.get(position).items.get(j).get("is_iou"))) {
                iouType = "3";
                Log.e("is_iou", "3");
            }
        }
        return iouType;
    }

    /**
     * 计算运费
     *
     * @return: java.lang.String
     */
    public static String calcFreight(List<BuyCartModel.DataBean> data, Context context) {
        String freight = "0.00";
        double totalMass = 0;
        for (int i = 0; i < data.size(); i++) {
            if ("1".equals(data.get(i).getMtype())) {
                // Weight counts only selected rows (mtype "1") and is scaled by quantity: 2 items
                // of 0.6 add 1.2.
                totalMass += data.get(i).getNum() * data.get(i).getMass();
            }
        }
        // A fractional total bills as a whole unit, so 2.3 becomes 3. An empty selection stays at
        // 0.
        totalMass = Math.ceil(totalMass);   //向上取整
        //(总重量 - 首重) / 续重 * 续重价格 + 首重价格

        DecimalFormat myformat = new DecimalFormat("##0.00");
        // All four freight settings are read from PrefsHelper on every call, so a change to them
        // takes effect on the next calculation.
        float firstMass = PrefsHelper.getFirstMass(context);
        float f_firstMass = PrefsHelper.getFirstMassFeight(context);
        float followMass = PrefsHelper.getFollowMass(context);
        float f_followMass = PrefsHelper.getFollowMassFeight(context);
        // For a total of 3, firstMass 1, f_firstMass 10, followMass 1 and f_followMass 5, the cost
        // is (3-1)/1*5+10 = "20.00". A total at or below firstMass, including an empty cart, costs
        // just f_firstMass.
        if (totalMass - firstMass < 0) {
            freight = myformat.format(f_firstMass);
        } else {
            freight = myformat.format((totalMass - firstMass) / followMass * f_followMass + f_firstMass);
        }
        return freight;
    }

    /**
     * 非白条和预先白条不能存在一起
     */
    public static Boolean hasMixedIou(List<BuyCartModel.DataBean> data) {
        // The result is true only when the selected rows include both an is_iou of "2" and an
        // is_iou of "1"; rows with any other is_iou value are ignored.
        Boolean hasTwoIou = false; //非白条和预先白条是否同时存在
        Boolean hasNoIou = false;
        Boolean hasPrIou = false;
        for (int i = 0; i < data.size(); i++) {
            if ("1".equals(data.get(i).getMtype())) {
                if ("2".equals(data.get(i).getIs_iou())) {  //预先白条订单
                    hasPrIou = true;
                } else if ("1".equals(data.get(i).getIs_iou())) { //购物车中有白条订单
                    hasNoIou = true;
                }
            }
        }
        if (hasNoIou && hasPrIou) {
            hasTwoIou = true;
        }
        return hasTwoIou;
    }

    /**
     * 获取order中的支付方式:是否存在白条
     *
     * @return: java.lang.String
     */
    public static String getIouStatus(List<OrderPayAdapter.OrderPayItem> data, int position) {
        // Same rule as getIouPayType, applied to the books maps of one OrderPayItem.
        String iouType = "1";
        int c = data.get(position).books.size();
        for (int j = 0; j < c; j++) {
            String is_iou = (String) data.get(position).books.get(j).get("is_iou");
            if ("1".equals(data.get(position).books.get(j).get("is_iou"))) {
                iouType = "3";
                Log.e("is_iou", "3");
            }
        }
        return iouType;
    }

    /**
     * 拼接orderid
     */
    public static String joinOrderIds(List<RepaymentModel> data) {
        StringBuilder builder = new StringBuilder();
        // A null list returns null. An empty list, or one with no type "1" rows, returns "".
        String result = null;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                if ("1".equals(data.get(i).getType())) {
                    builder.append(data.get(i).getOrderid());
                    builder.append(",");
                }
            }
            if (builder.length() > 0) {
                // Ids 5 and 7 build "5,7,". The last comma becomes a space and trim drops it,
                // giving "5,7". The length check avoids index -1 when nothing was appended.
                builder.setCharAt(builder.length() - 1, ' ');
            }
            result = builder.toString().trim();
        }
        return result;
    }

    /**
     * 拼接orderid
     */
    public static String joinBaitiaoOrderIds(List<BaitiaoOrderidModel.DataBean> data) {
        StringBuilder builder = new StringBuilder();
        // Unlike joinOrderIds, a null list gives "" rather than null, and isActive takes the place
        // of the length check.
        String result = "";
        Boolean isActive = false;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                if ("1".equals(data.get(i).getType())) {
                    builder.append(data.get(i).getOrderid());
                    builder.append(",");
                    isActive = true;
                }
            }

            if (isActive){

                builder.setCharAt(builder.length() - 1, ' ');
                result = builder.toString().trim();
            }
        }
        return result;
    }

    /**
     * 累加欠款金额
     */
    public static Double sumArrears(List<BaitiaoOrderidModel.DataBean> data) {
        Double totalMoney = 0.00D;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                if ("1".equals(data.get(i).getType())) {
                    totalMoney += data.get(i).getArrears();
                }
            }
        }
        // new BigDecimal(double) keeps the exact binary value before rounding HALF_UP to two
        // places. A sum of 0.1 + 0.2 gives 0.30, while 1.005, stored just below itself, gives
        // 1.00. A null list gives 0.0.
        BigDecimal bd = new BigDecimal(totalMoney);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    /**
     * 累加还款总额
     */
    public static Double sumRepaymentMoney(List<RepaymentModel> data) {
        Double totalMoney = 0.00D;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                if ("1".equals(data.get(i).getType())) {
                    // Same filter and rounding as sumArrears, summing getMoney1 instead.
                    totalMoney += data.get(i).getMoney1();
                }
            }
        }
        BigDecimal bd = new BigDecimal(totalMoney);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    /**
     * 统计订单条数
     */
    public static int countItems(List<BuyCartModel.DataBean> data) {
        // Counts selected rows, not quantities: two rows with num 3 and 2 give 2.
        int num = 0;
        for (int i = 0; i < data.size(); i++) {
            if ("1".equals(data.get(i).getMtype())) {
                num++;
            }
        }
        return num;
    }

    /**
     * 统计合计金额
     */
    public static String sumPrice(List<BuyCartModel.DataBean> data) {
        float total = 0;
        for (int i = 0; i < data.size(); i++) {
            if ("1".equals(data.get(i).getMtype())) {
                // Adds getPrice as it stands, with no quantity factor, in float. The "##0.00"
                // format rounds half-even, so an empty selection gives "0.00".
                total += (float) data.get(i).getPrice();
            }
        }
        DecimalFormat myformat = new DecimalFormat("##0.00");
        return myformat.format(total);
    }

    /**
     * 计算节省金额
     *
     * @return: java.lang.String
     */
    public static String sumSavings(List<BuyCartModel.DataBean> data) {
        float savings = 0.0f; //节省总金额
        for (int i = 0; i < data.size(); i++) {
            if ("1".equals(data.get(i).getMtype())) {
                float vipPrice = (float) data.get(i).getVip_price();
                float unitPrice = (float) data.get(i).getUnitprice();
                // Each row adds num × (unitprice − vip_price): 2 × (30 − 25) = 10. A vip_price
                // above unitprice makes the addition negative.
                savings += data.get(i).getNum() * (unitPrice - vipPrice);
            }
        }
        DecimalFormat myformat = new DecimalFormat("##0.00");
        return myformat.format(savings);
    }

    /**
     * 计算折扣率
     *
     * @return: java.lang.String
     */
    public static String calcDiscountRate(List<BuyCartModel.DataBean> data) {
        float savings = 0.0f; //节省总金额
        float vipTotal = 0;
        for (int i = 0; i < data.size(); i++) {
            if ("1".equals(data.get(i).getMtype())) {
                float vipPrice = (float) data.get(i).getVip_price();
                float unitPrice = (float) data.get(i).getUnitprice();
                int goodNum = data.get(i).getNum();
                savings += (unitPrice - vipPrice) * goodNum;
                // vipTotal is the divisor: one row with unit price 30, vip price 25 and num 2
                // gives savings 10 over 50, which is 0.200, so 20.
                vipTotal += goodNum * vipPrice;
            }
        }
        DecimalFormat myformat = new DecimalFormat("##0.000");
        // The rate is savings over the VIP total, kept to three decimals and then scaled to a
        // percentage: savings of 10 on a VIP total of 40 gives 0.250, so 25. The "##0" format
        // rounds half-even, so 12.5 shows as 12. A VIP total of zero gives no rate (0).
        float rate = vipTotal == 0 ? 0 : Float.parseFloat(myformat.format(savings / vipTotal)) * 100;
        DecimalFormat myformat2 = new DecimalFormat("##0");
        float discountRate = rate;
        if (savings == 0) {
            discountRate = 0;
        }
        // The result is a whole number as text, with no percent sign.
        return myformat2.format(discountRate);
    }
}
