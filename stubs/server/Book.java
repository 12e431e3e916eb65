// Stand-in for the app's dealer server (it can't be had): a book of the catalogue (data/catalog.json).
package server;

import java.math.BigDecimal;

/** Field names are the JSON keys the app reads (buyBookList, shoppingCartList, orders). */
public class Book {
    public String id;
    public String title;
    public String author;
    public String subtitle;
    public String titleimg;
    /** 书系 (series), 年级, 学科, 版本 (press), 册数 */
    public String book_id;
    public String grade_id;
    public String dis_id;
    public String bpress_id;
    public String ceshu_id;
    /** 定价 */
    public BigDecimal price;
    /** 经销商价 */
    public BigDecimal vip_price;
    /** 折扣 = vip_price / price */
    public double discount;
    /** 包装数（默认数量） */
    public int balenum;
    /** 起订量 */
    public int min_num;
    /** 每册重量 kg（运费） */
    public double mass;
    public String type;
    /** "1" 可用白条支付 */
    public String is_iou;
}
