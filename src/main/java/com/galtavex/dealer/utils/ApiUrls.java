/*
 * Holds the server endpoint addresses the app calls, each built during class initialization by
 * joining one base address with a fixed path. The base address comes from the system property
 * dealer.baseUrl, with a built-in default, and is read only once, when the class loads. Every
 * other field is a snapshot taken at that moment, so setting the property or reassigning baseUrl
 * afterwards leaves the derived addresses unchanged. Endpoints are grouped by area: lists, user,
 * show, buy, backcar, scheduling, store info and payment. A closing block gives a second name to
 * some of them for other callers.
 */
package com.galtavex.dealer.utils;

/**
 * 提供给APP的Api接口URL的集合
 */
public class ApiUrls {
    /*
    *********1******************Basic Api******************Basic Api********************
    */

    /**
     * 基地址
     */
    public static String baseUrl = System.getProperty("dealer.baseUrl", "https://store.example");
    /**
     * 课程版本
     */
    public static String bookNameList = baseUrl + "/list/booknamelist";
    /**
     * 年级列表
     */
    public static String gradeList = baseUrl + "/list/gradelist";
    /**
     * 学科列表
     */
    public static String disciplineList = baseUrl + "/list/disciplinelist";
    /**
     * Another /list lookup, built from baseUrl the same way as its neighbours; no alias below
     * points at it.
     */
    public static String measureList = baseUrl + "/list/ceshulist";
    /**
     * 出版社列表
     */
    public static String pressList = baseUrl + "/list/presslist";

    /**
     * 获取智能排课的年级、学科、书版本、开始日期、期数
     */
    public static String schedulingSortList = baseUrl + "/scheduling/getsortlist";

    /**
     * 导航图片
     */
    public static String navImage = baseUrl + "/site/navimg";
    /**
     * Site content endpoints share the /site prefix with navImage, and like every field here they
     * are fixed once the class has loaded.
     */
    public static String orderNotice = baseUrl + "/site/ordernotice";
    public static String articleList = baseUrl + "/site/articlelist";

    /*
    *********2************************Basic Api************************Basic Api********************
    */

    /**
     * 登陆
     */
    public static String login = baseUrl + "/user/login";
    /**
     * 更改密码
     */
    public static String updatePwd = baseUrl + "/user/updatepwd";
    /**
     * 发送短信
     */
    public static String sendCode = baseUrl + "/user/sendcode";
    /**
     * 短信重置密码
     */
    public static String resetPass = baseUrl + "/user/resetpass";
    /**
     * 验证是否可以预先白条
     */
    public static String verify = baseUrl + "/user/verify";

    /*
    *********3***************************Show Api***************************Show Api *******************
    */

    /**
     * 展示专区的书本列表
     */
    public static String showBooksList = baseUrl + "/showbooks/booklist";
    /**
     * 展示信息
     */
    public static String showListInfo = baseUrl + "/showbooks/showlistinfo";
    /**
     * 展示图片
     */
    public static String showPhotoList = baseUrl + "/showbooks/photolist";
    /**
     * 书本列表
     */
    public static String listBooks = baseUrl + "/showbooks/listbooks";
    /**
     * 书本目录信息
     */
    public static String bookCatalog = baseUrl + "/showbooks/bookcatalog";
    /**
     * 赞+1
     */
    public static String addThumbNum = baseUrl + "/showbooks/addthumbnum";
    /**
     * 评论信息
     */
    public static String infoReply = baseUrl + "/showbooks/inforeply";
    /**
     * 评论评论
     */
    public static String replyComment = baseUrl + "/showbooks/replycomment";
    /**
     * 书本评论
     */
    public static String booksReply = baseUrl + "/showbooks/booksreply";
    /**
     * 售卖年龄
     */
    public static String sellAge = baseUrl + "/showbooks/sellage";
    /**
     *  上架书本信息
     */
    public static String showSell = baseUrl + "/showbooks/showsell";

    /*
    *********4****************************Buy Api*******************************Buy Api*******************
     */
    /**
     * 我的地点
     */
    public static String myLocation = baseUrl + "/list/mylocation";
    /**
     * 买书
     */
    public static String buyBookList = baseUrl + "/buy/booklist";
    /**
     * 购物车列表
     */
    public static String shoppingCartList = baseUrl + "/buy/shoppingcartlist";
    /**
     * 添加购物车列表
     */
    public static String addShoppingCart = baseUrl + "/buy/addshoppingcart";
    /**
     * 编辑购物车
     */
    public static String editShoppingCart = baseUrl + "/buy/editshoppingcart";

    /**
     * 新增订单
     */
    public static String addOrder = baseUrl + "/buy/addorder";
    /**
     * A second order-creation path kept beside addOrder; the two differ only in their path, so the
     * field a caller picks decides which server handler runs.
     */
    public static String addOrder2 = baseUrl + "/buy/addorder2";
    /**
     *
     *********4****************************Back Api**********************************
     *
     */

    /**
     * 卖书
     */
    public static String backCarList = baseUrl + "/backcar/backcarlist";
    /**
     * addBackCar is also exposed below as SUBMIT_RETURN, and backCarList as returnGoodsList; those
     * aliases keep the string these fields held at load time.
     */
    public static String addBackCar = baseUrl + "/backcar/addbackcar";
    public static String backList = baseUrl + "/backcar/backlist";
    /**
     * backList2 is the target of the returnCartList alias, while backList has no alias.
     */
    public static String backList2 = baseUrl + "/backcar/backlist2";
    public static String editBackCart = baseUrl + "/backcar/editbackcart";
    public static String addBackCarOrder = baseUrl + "/backcar/addbackcarorder";


    /**
     *
     *********4****************************排课 Api**********************************
     *
     */

    public static String schedulingList = baseUrl + "/scheduling/schedulinglist";
    /**
     * addScheduling, getScheduling and updateScheduling each have two aliases below
     * (addSell/SELL_PUBLISH, getSell/SELL_DETAIL, updateSell/SELL_UPDATE), so one endpoint serves
     * both naming styles.
     */
    public static String addScheduling = baseUrl + "/scheduling/addscheduling";
    public static String getScheduling = baseUrl + "/scheduling/getscheduling";
    public static String updateScheduling = baseUrl + "/scheduling/updatescheduling";


    /**
     *
     *********4****************************我的 Api**********************************
     *
     */

    public static String orderList = baseUrl + "/buy/orderlist";

    /**
     * These account and order-management endpoints mix the /buy, /list, /storeinfo, /user and
     * /scheduling prefixes, so the field name rather than the prefix is what groups them.
     */
    public static String delOrder = baseUrl + "/buy/delorder";
    public static String addressList = baseUrl + "/list/addresslist";
    public static String opinion = baseUrl + "/storeinfo/opinion";
    public static String editStoreInfo = baseUrl + "/storeinfo/editstoreinfo";
    public static String messageList = baseUrl + "/user/messagelist";
    public static String emptyMessageList = baseUrl + "/user/emptymessagelist";
    public static String moneySort = baseUrl + "/storeinfo/getmoneysort";
    public static String userScheduling = baseUrl + "/scheduling/userscheduling";
    public static String delScheduling = baseUrl + "/scheduling/delscheduling";
    /**
     * getOption is re-exported as FILTER_OPTIONS in the alias block.
     */
    public static String getOption = baseUrl + "/list/getoption";
    public static String orderInfo = baseUrl + "/buy/orderinfo";
    public static String updateAddress = baseUrl + "/storeinfo/updateaddress";
    public static String storeInfo = baseUrl + "/storeinfo/getstoreinfo";
    public static String storeInfo2 = baseUrl + "/storeinfo/getstoreinfo2";
    /**
     * The only address here that ends in a slash, so a segment appended to it needs no leading
     * slash of its own.
     */
    public static String customerService = baseUrl + "/storeinfo/customerservice/";
    public static String editOrder = baseUrl + "/buy/editorder";
    public static String orderLogistics = baseUrl + "/buy/orderlogistics";
    public static String userBlance = baseUrl + "/user/userblance";
    public static String userOtherMoney = baseUrl + "/user/userothermoney";
    public static String balancePay = baseUrl + "/buy/balancepay";
    public static String balanceLog = baseUrl + "/user/balancelog";
    public static String userInfo = baseUrl + "/user/getuserinfo";

    /**
     * confirmOrder and confirmNum are plain /buy paths with no alias.
     */
    public static String confirmOrder = baseUrl + "/buy/confirmorder";
    public static String confirmNum = baseUrl + "/buy/confirmnum";


    /**
     * The mixed-case segment getIouorder is sent exactly as written; iouOrder is also re-exported
     * as repaymentList.
     */
    public static String iouOrder = baseUrl + "/buy/getIouorder";
    public static String iouOrder2 = baseUrl + "/buy/getIouorder2";
    public static String iouMessage = baseUrl + "/buy/ioumessage";
    public static String iouPay = baseUrl + "/buy/ioupay";
    public static String refundByBlance = baseUrl + "/user/refundbyblance";
    public static String iouInfo = baseUrl + "/buy/getiouinfo";
    public static String iouInfo2 = baseUrl + "/buy/getiouinfo2";
    /**
     * addAllOrder and addAllOrder2 follow the same numbered-variant pattern as addOrder and
     * addOrder2.
     */
    public static String addAllOrder = baseUrl + "/buy/addallorder";
    public static String addAllOrder2 = baseUrl + "/buy/addallorder2";
    public static String feightInfo = baseUrl + "/user/getfeightinfo";


    /**
     * The two payment endpoints differ only in their first path segment.
     */
    public static String alipayPay = baseUrl + "/alipay/pay";
    public static String wxPayPay = baseUrl + "/wxpay/pay";

    /*
    *********5****************************Class Api*******************************Class Api*******************
    */

    /**
     * 评论列表
     */
    public static final String evaluateList = baseUrl + "/showbooks/evaluatelist";
    /**
     * 图片信息
     */
    public static final String photoList = baseUrl + "/showbooks/photolist";
    /**
     * 展示专区的搜索列表
     */
    public static final String showBookNameList = baseUrl + "/showbooks/booknamelist";
    /**
     * 获取卖家订单列表
     */
    public static final String backOrderList = baseUrl + "/backcar/backorderlist";
    /**
     * 获取卖家订单详情（待确认）
     */
    public static final String backOrderInfo = baseUrl + "/backcar/backorderinfo";
    /**
     * 获取卖家订单详情（非待确认、非已确认）
     */
    public static final String backOrderInfo2 = baseUrl + "/backcar/backorderinfo2";
    /**
     * 添加卖方物流单号
     */
    public static final String addBackLogistics = baseUrl + "/backcar/addbacklogistics";
    /**
     * 卖家订单状态日志
     */
    public static final String backCarOrderLog = baseUrl + "/backcar/backcarorderlog";
    /**
     * 删除订单
     */
    public static final String delBackCarOrder = baseUrl + "/backcar/delbackcarorder";

    /*
     * 其他页面使用的接口别名
     */
    public static String ORDER_LIST_URL = orderList;
    /**
     * Aliases are assigned during class initialization from fields declared above, so each copies
     * the reference current at that moment. Reassigning orderList later leaves ORDER_LIST_URL,
     * ORDER_LIST and RETURN_ORDER_LIST on the old value. Simple-name references to fields declared
     * further down would not compile, which is why this block comes last.
     */
    public static String ORDER_LIST = orderList;
    public static String RETURN_ORDER_LIST = orderList;
    /**
     * repaymentList resolves to the iouOrder path.
     */
    public static String repaymentList = iouOrder;
    public static String SEND_CODE = sendCode;
    /**
     * VERIFY_CODE points at verify (/user/verify), not at a separate code-check path.
     */
    public static String VERIFY_CODE = verify;
    public static String RESET_PASSWORD = resetPass;
    public static String addSell = addScheduling;
    public static String SELL_PUBLISH = addScheduling;
    public static String updateSell = updateScheduling;
    public static String SELL_UPDATE = updateScheduling;
    public static String getSell = getScheduling;
    public static String SELL_DETAIL = getScheduling;
    /**
     * getBook and BOOK_LIST both resolve to bookNameList.
     */
    public static String getBook = bookNameList;
    public static String BOOK_LIST = bookNameList;
    public static String FILTER_OPTIONS = getOption;
    /**
     * returnCartList, returnGoodsList and SUBMIT_RETURN map to the backcar endpoints backList2,
     * backCarList and addBackCar.
     */
    public static String returnCartList = backList2;
    public static String returnGoodsList = backCarList;
    public static String SUBMIT_RETURN = addBackCar;


}
