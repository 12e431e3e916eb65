// Stand-in for the app's dealer server (it can't be had): one dealer account (data/accounts.json).
package server;

import java.math.BigDecimal;

/**
 * A dealer account as read from data/accounts.json (Gson; field names are the JSON keys).
 * Later areas add the fields they need here and in the data file.
 */
public class Account {
    public String uid;
    /** 登录名（手机号） */
    public String username;
    public String password;
    public String name;
    /** 短信验证码发往的手机号 */
    public String phone;
    /** 店铺名称 */
    public String title;
    /** 余额 */
    public BigDecimal balance;
    /** 白条额度 */
    public BigDecimal iou_limit;
    /** 白条已用（欠款） */
    public BigDecimal user_owe;

    /** 可用白条额度 = 额度 - 欠款 */
    public BigDecimal iouAvailable() {
        return iou_limit.subtract(user_owe);
    }
}
