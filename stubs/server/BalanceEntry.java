// Stand-in for the app's dealer server (it can't be had): one change of a dealer's balance (data/wallet.json).
package server;

import java.math.BigDecimal;

/** 余额明细的一条。Field names are the keys of data/wallet.json. */
public class BalanceEntry {
    public String uid;
    /** 说明 */
    public String explain;
    /** 变动金额：收入为正，支出为负 */
    public BigDecimal money;
    /** epoch seconds (0 or less in the data file: seconds back from the server's start) */
    public long createtime;
}
