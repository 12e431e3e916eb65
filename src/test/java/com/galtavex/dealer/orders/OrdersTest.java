/*
 * Robolectric tests of the order screens, run against the test server's order store: the order
 * tabs of MainTab2Activity, the order details and the waybill screen. Helpers read the shown tab's
 * list through AppTest's shownOrders and unwrap the pull-to-refresh header adapter to reach order
 * rows. They join order ids so a tab's contents compare as one string, e.g. "9001,9002". Several
 * tests swap the /buy/orderlist route for a failing, empty or blocked handler and restore the
 * original from the server's route map, or call the pull-to-refresh listener directly by
 * reflection. Because replies arrive asynchronously, each check first waits for a toast, an answer
 * count or a view state.
 */
package com.galtavex.dealer.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import com.galtavex.dealer.AppTest;
import com.galtavex.dealer.R;
import com.galtavex.dealer.ui.MainTab2Activity;
import com.galtavex.dealer.ui.MainTabActivity;
import com.galtavex.dealer.ui.MeorderwuliuActivity;
import com.galtavex.dealer.ui.OrderDetailsActivity;
import com.galtavex.dealer.ui.PayActivity;
import com.galtavex.dealer.utils.HttpUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Semaphore;

import server.Api;
import server.Order;
import server.Reply;

/** J23-J27: the order tabs of MainTab2Activity, OrderDetailsActivity and MeorderwuliuActivity against the server. */
public class OrdersTest extends AppTest {

    /**
     * Every test starts logged in as AppTest's user.
     */
    @Before
    public void loggedIn() {
        logIn();
    }


    private static BaseAdapter rows(MainTab2Activity a) {
        // The header adapter is unwrapped, so positions and counts cover order rows only, without
        // the pull-to-refresh header and footer.
        return (BaseAdapter) ((HeaderViewListAdapter) shownOrders(a).getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private static View row(MainTab2Activity a, int i) {
        // Builds a fresh row view for position i rather than a recycled one, so rows off screen
        // can be read too.
        return rows(a).getView(i, null, shownOrders(a).getRefreshableView());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The order ids the shown tab lists, e.g. "9001,9002". */
    private static String ids(MainTab2Activity a) {
        // Joins the tab's order ids in list order, and an empty tab gives the empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows(a).getCount(); i++) {
            sb.append(i > 0 ? "," : "").append(text(row(a, i), R.id.tv_tab2_main_orderid));
        }
        return sb.toString();
    }

    private static void waitForIds(final MainTab2Activity a, final String ids) throws Exception {
        // Polls until the ids match exactly, which also waits out a reload that briefly empties
        // the list.
        waitFor("orders " + ids, () -> ids(a).equals(ids));
    }

    /** Scrolls the shown list to its last row and lets it come to rest (loads the next page). */
    private static void scrollToEnd(MainTab2Activity a) {
        atBottom(shownOrders(a));
    }

    private static Order order(String id) {
        // Searches the live store, so changes made here reach the next reply and changes made
        // through the app are seen here. An unknown id fails the test.
        for (Order o : server().store().orders) {
            if (o.orderid.equals(id)) {
                return o;
            }
        }
        throw new AssertionError("no order " + id);
    }

    private static Intent started(Activity from, Class<?> target) {
        // Consumes the next started intent and fails if it is for another screen. A null intent
        // throws instead.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void eachStateTabListsItsOpenOrdersNewestFirst() throws Exception {
        // openOrders opens the orders screen on the tab for the given dashboard row. re_me_all
        // lists every order, ten to a page.
        MainTab2Activity a = openOrders(R.id.re_me_all);
        waitFor("page 1 of all orders", () -> rows(a).getCount() == 10);
        // Newest first, so the order follows create times rather than ids: 9006 and 9004 sit
        // between 9003 and 9009.
        assertTrue(ids(a).startsWith("9001,9002,9003,9006,9004,9009,9005,9008,9101"));
        click(a, R.id.tv_main_tab_two);
        // the closed 9006 is not payable any more
        waitForIds(a, "9001,9002");
        click(a, R.id.tv_main_tab_three);
        waitForIds(a, "9003,9009");
        click(a, R.id.tv_main_tab_four);
        waitForIds(a, "9004,9008");
        click(a, R.id.tv_main_tab_five);
        // The done tab holds more than one page, so only the start of its first ten is checked.
        waitFor("done orders", () -> rows(a).getCount() == 10);
        assertTrue(ids(a).startsWith("9005,9101,9102"));
    }

    @Test
    public void rowsShowTheStateOfTheirTypeUnlessClosed() throws Exception {
        MainTab2Activity a = openOrders(R.id.re_me_all);
        waitFor("page 1 of all orders", () -> rows(a).getCount() == 10);
        // These are the expected label and button texts for the first seven rows. Row 3 is the
        // closed 9006, whose label ignores its type and which shows no buttons.
        String[] labels = {"待付款", "待付款", "待发货", "已关闭", "待收货", "待发货", "已完成"};
        String[] buttons = {"付款取消", "付款取消", "客服", "", "查看物流确认收货", "客服", ""};
        for (int i = 0; i < labels.length; i++) {
            View row = row(a, i);
            assertEquals(labels[i], text(row, R.id.tv_tab2_main_orderdet));
            String shown = "";
            for (int id : new int[] {R.id.btn_tab2_main_2, R.id.btn_tab2_main_3}) {
                // Only visible buttons count, and their texts are joined without spaces, so an
                // empty string means neither button is shown.
                shown += row.findViewById(id).getVisibility() == View.VISIBLE ? text(row, id) : "";
            }
            assertEquals(buttons[i], shown);
        }
        View first = row(a, 0);
        // create_time is in seconds, so multiplying by 1000 gives milliseconds for Date.
        // Formatting uses the default time zone, as the row does.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(order("9001").create_time * 1000));
        assertEquals(time, text(first, R.id.order_time));
        assertEquals("(含运费10)", text(first, R.id.tv_tab2_main_myun));
        // The total of 184 includes the freight of 10 shown beside it.
        assertEquals("184", text(first, R.id.tv_tab2_main_money));
        assertEquals("共计15件商品", text(first, R.id.tv_tab2_main_total));
        ListView items = (ListView) first.findViewById(R.id.li_tab2_main_order2);
        View item = items.getAdapter().getView(1, null, items);
        assertEquals("同步练习 一年级数学 上册 ¥ 54 X 5", text(item, R.id.tv_tab2_main_name) + " "
                + text(item, R.id.tv_tab2_main_orderdet) + " " + text(item, R.id.tv_tab2_main_num));

        // the closed order's details say so too
        row(a, 3).findViewById(R.id.btn_tab2_main_1).performClick();
        Intent intent = started(a, OrderDetailsActivity.class);
        // A closed order's details are opened with type1 "999" rather than a value from its type.
        assertEquals("999", intent.getStringExtra("type1"));
        ActivityController<OrderDetailsActivity> details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup();
        OrderDetailsActivity d = details.get();
        waitFor("details", () -> "订单号：9006".equals(text(d.getWindow().getDecorView(), R.id.tv_me_order_id)));
        assertEquals("已关闭", text(d.getWindow().getDecorView(), R.id.tv_me_order_stu));
        assertEquals("订单已关闭", text(d.getWindow().getDecorView(), R.id.tv_me_order_btn));
        details.pause();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilAllAreLoaded() throws Exception {
        // re_me_four opens the done tab, which holds 12 orders: a full first page of 10 and a
        // second page of 2.
        MainTab2Activity a = openOrders(R.id.re_me_four);
        waitFor("page 1", () -> rows(a).getCount() == 10);
        scrollToEnd(a);
        waitFor("page 2", () -> rows(a).getCount() == 12);
        // 9110 is the last done order, at position 11.
        assertEquals("9110", text(row(a, 11), R.id.tv_tab2_main_orderid));
        scrollToEnd(a);
        // A third scroll finds nothing more and says so with a toast, and the list keeps its 12
        // rows.
        waitForToast("已经加载全部");
        assertEquals(12, rows(a).getCount());
    }

    @Test
    public void detailsShowTheOrderAndKeepTheNoteWhenPaying() throws Exception {
        MainTab2Activity a = openOrders(R.id.re_me_one);
        waitForIds(a, "9001,9002");
        row(a, 0).findViewById(R.id.btn_tab2_main_1).performClick();
        Intent intent = started(a, OrderDetailsActivity.class);
        // An unpaid order's details open with type1 "1".
        assertEquals("1", intent.getStringExtra("type1"));
        ActivityController<OrderDetailsActivity> details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup();
        OrderDetailsActivity d = details.get();
        View v = d.getWindow().getDecorView();
        waitFor("details", () -> "订单号：9001".equals(text(v, R.id.tv_me_order_id)));
        assertEquals("待付款", text(v, R.id.tv_me_order_stu));
        assertEquals("收货人：王建国 13800000001 北京市 北京市 海淀区文化路 8 号", text(v, R.id.tv_me_order_name) + " "
                + text(v, R.id.tv_me_order_phone) + " " + text(v, R.id.tv_me_order_address));
        assertEquals("10元 共15件商品 ¥184", text(v, R.id.tv_me_order_yun) + " "
                + text(v, R.id.tv_tab2_main_total) + " " + text(v, R.id.tv_tab2_main_money));
        assertEquals(2, ((ListView) d.findViewById(R.id.li_me_order_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_me_order_time).getVisibility());
        assertEquals("去支付", text(v, R.id.tv_me_order_btn));

        // The note typed on the details screen is saved to the order when the pay button is
        // tapped.
        type(d, R.id.et_me_order_msg, "周五前送到");
        Thread.sleep(500); // the button ignores a tap within 500 ms of the last one (any screen's)
        click(d, R.id.tv_me_order_btn);
        waitForToast("留言已保存");
        // The note reached the server's order record, and PayActivity receives the order's id and
        // amount as string extras.
        assertEquals("周五前送到", order("9001").note);
        Intent pay = started(d, PayActivity.class);
        assertEquals("9001", pay.getStringExtra("orderid"));
        assertEquals("184", pay.getStringExtra("money"));
        details.pause();
    }

    @Test
    public void cancellingAnUnpaidOrderAsksFirst() throws Exception {
        MainTab2Activity a = openOrders(R.id.re_me_one);
        waitForIds(a, "9001,9002");
        // On an unpaid row, btn_tab2_main_3 is the cancel button, and it asks for confirmation in
        // a dialog.
        View cancel = row(a, 0).findViewById(R.id.btn_tab2_main_3);
        assertEquals("取消", ((TextView) cancel).getText().toString());
        cancel.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定取消订单", text(dialog.getWindow().getDecorView(), R.id.top_title));
        // fou_button declines, so the dialog closes and the order keeps status "0".
        dialog.findViewById(R.id.fou_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("0", order("9001").status);

        cancel.performClick();
        // go_login confirms. The order's status becomes "1" and the unpaid tab reloads without it.
        ShadowDialog.getLatestDialog().findViewById(R.id.go_login).performClick();
        waitForToast("订单已取消");
        waitForIds(a, "9002");
        assertEquals("1", order("9001").status);
    }

    @Test
    public void confirmingReceiptCompletesTheOrder() throws Exception {
        // re_me_three opens the to-receive tab.
        MainTab2Activity a = openOrders(R.id.re_me_three);
        waitForIds(a, "9004,9008");
        View confirm = row(a, 0).findViewById(R.id.btn_tab2_main_3);
        assertEquals("确认收货", ((TextView) confirm).getText().toString());
        confirm.performClick();
        waitForToast("已确认收货");
        assertEquals("4", order("9004").type);
        // the tab reloads without it
        waitForIds(a, "9008");
        click(a, R.id.tv_main_tab_five);
        waitFor("done orders", () -> rows(a).getCount() == 10);
        // In the done tab 9004 now comes first, ahead of 9005, because lists run newest first.
        assertTrue(ids(a).startsWith("9004,9005"));
    }

    @Test
    public void aShippedOrderShowsItsWaybillAndCallsTheCarrier() throws Exception {
        MainTab2Activity a = openOrders(R.id.re_me_three);
        waitForIds(a, "9004,9008");
        // On a shipped row, btn_tab2_main_2 opens the waybill screen for that order.
        row(a, 0).findViewById(R.id.btn_tab2_main_2).performClick();
        Intent intent = started(a, MeorderwuliuActivity.class);
        MeorderwuliuActivity w = Robolectric.buildActivity(MeorderwuliuActivity.class, intent).setup().get();
        View v = w.getWindow().getDecorView();
        waitFor("waybill", () -> "运单编号：SF1234567890".equals(text(v, R.id.tv_me_order_id)));
        assertEquals("承运公司：顺丰速运", text(v, R.id.tv_me_order_stu));
        assertEquals("95338", text(v, R.id.tv_me_order_time2));
        // Tapping the carrier's phone number dials it with ACTION_CALL.
        click(w, R.id.tv_me_order_time2);
        Intent call = shadowOf(w).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:95338", call.getDataString());
    }

    @Test
    public void detailsCarryTheTappedOrdersIouFlag() throws Exception {
        // 9001's books are on IOU ("3"), 9002's are not ("1"); no pay button was tapped
        MainTab2Activity a = openOrders(R.id.re_me_all);
        waitFor("page 1 of all orders", () -> rows(a).getCount() == 10);
        // Row 1 is 9002 in both the all-orders tab and the unpaid tab, so both extras must carry
        // its flag "1" and not 9001's "3".
        row(a, 1).findViewById(R.id.btn_tab2_main_1).performClick();
        assertEquals("1", started(a, OrderDetailsActivity.class).getStringExtra("IS_IOU"));
        click(a, R.id.tv_main_tab_two);
        waitForIds(a, "9001,9002");
        row(a, 1).findViewById(R.id.btn_tab2_main_1).performClick();
        assertEquals("1", started(a, OrderDetailsActivity.class).getStringExtra("IS_IOU"));
    }

    @Test
    public void refusedReceiptAndMissingChatAppAreToldToTheUser() throws Exception {
        // Reply.halt(1, msg) makes the route refuse with code 1 and that message, and the toast
        // shows the server's message as given.
        server().replace("/buy/confirmorder", r -> { throw Reply.halt(1, "订单状态已变更"); });
        MainTab2Activity a = openOrders(R.id.re_me_three);
        waitForIds(a, "9004,9008");
        row(a, 0).findViewById(R.id.btn_tab2_main_3).performClick();
        waitForToast("订单状态已变更");
        // no app takes the chat link
        shadowOf(a.getApplication()).checkActivities(true);
        click(a, R.id.tv_main_tab_three);
        waitForIds(a, "9003,9009");
        // On a to-ship row, btn_tab2_main_2 opens the customer-service chat, and the failed start
        // becomes a toast.
        row(a, 0).findViewById(R.id.btn_tab2_main_2).performClick();
        assertEquals("未安装QQ，无法联系客服", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecreatedOrdersScreenShowsOneTab() throws Exception {
        // The orders screen is opened from the Me tab's unpaid row, to get the real intent it is
        // started with.
        MainTabActivity tabs = openMeTab().get();
        click(tabs, R.id.re_me_one);
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        // Counting answers before the build lets the wait below see exactly this screen's first
        // list request.
        int lists = server().answered("/buy/orderlist");
        ActivityController<MainTab2Activity> orders = Robolectric.buildActivity(MainTab2Activity.class, intent).setup();
        waitForAnswers("/buy/orderlist", lists + 1);
        // recreate() destroys and rebuilds the activity. Of the restored fragments, only the
        // current tab may be shown.
        orders.recreate();
        waitForAnswers("/buy/orderlist", lists + 2);
        int shown = 0;
        for (Fragment f : orders.get().getFragmentManager().getFragments()) {
            // A fragment counts as shown when it is not hidden and has a view.
            shown += !f.isHidden() && f.getView() != null ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    private static final String LIST = "/buy/orderlist";
    /** The tabs of OrderFirstTabFragment, OrderTypeListFragment, OrderType3Fragment and OrderType4Fragment */
    private static final int[] TABS = {R.id.tv_main_tab_one, R.id.tv_main_tab_three, R.id.tv_main_tab_four, R.id.tv_main_tab_five};

    /** Shows the tab (a tab already made reloads on its broadcast) once its one request is answered. */
    private static void show(MainTab2Activity a, int tab) throws Exception {
        // The count is taken before the click, so an earlier request's answer is not mistaken for
        // this tab's.
        int n = server().answered(LIST);
        click(a, tab);
        waitForAnswers(LIST, n + 1);
    }

    /** Pulls the shown list down (or up) and lets go: the view then refreshes and calls its listener. */
    private static void pull(MainTab2Activity a, boolean down) {
        PullToRefreshListView p = shownOrders(a);
        // setRefreshing(false) enters the refreshing state. The listener field is private to the
        // library, so reflection fetches it to make the call the view makes on release.
        p.setRefreshing(false);
        PullToRefreshBase.OnRefreshListener2<ListView> l = ReflectionHelpers.getField(p, "mOnRefreshListener2");
        if (down) {
            l.onPullDownToRefresh(p);
        } else {
            l.onPullUpToRefresh(p);
        }
    }

    /** The server's own order list, to put back after a replacement. */
    private static Api orderList() {
        // routes is the server's private map keyed by path, and its current entry for LIST is the
        // handler to put back later.
        Map<String, Api> routes = ReflectionHelpers.getField(server(), "routes");
        return routes.get(LIST);
    }

    /** How many rows the shown list's view counts and its adapter holds: apart, the view throws on its next scroll or layout. */
    private static String counts(MainTab2Activity a) {
        ListView lv = shownOrders(a).getRefreshableView();
        return lv.getCount() + " " + lv.getAdapter().getCount();
    }

    @Test
    public void aRefusedPullDownSaysSoClosesTheSpinnerAndEmptiesTheList() throws Exception {
        MainTab2Activity a = openOrders(R.id.re_me_all);
        Api list = orderList();
        // For each tab: put back the real list, show the tab, then make the next list request fail
        // with code 1.
        for (int tab : TABS) {
            server().replace(LIST, list);
            show(a, tab);
            server().replace(LIST, r -> { throw Reply.halt(1, "参数错误"); });
            // Resetting toasts keeps an earlier tab's message from satisfying the wait.
            ShadowToast.reset();
            pull(a, true);
            // Right after the pull, both counts are 2. The order rows are already gone, and the
            // view's count agrees with its adapter's.
            assertEquals("2 2", counts(a));
            waitForToast("参数错误");
            waitFor("the spinner to close", () -> !shownOrders(a).isRefreshing());
        }
    }

    @Test
    public void comingBackToATabEmptiesItsListUntilTheReloadComes() throws Exception {
        MainTab2Activity a = openOrders(R.id.re_me_all);
        // Every tab is made once first, so the loop below comes back to tabs that already exist.
        for (int i = 1; i < TABS.length; i++) {
            show(a, TABS[i]);
        }
        Api list = orderList();
        Semaphore held = new Semaphore(0);
        // Each request blocks on the semaphore, which starts with no permits, until a permit is
        // released. That way the counts are read while the reload is still pending.
        server().replace(LIST, r -> { held.acquireUninterruptibly(); return list.handle(r); });
        for (int tab : TABS) {
            int n = server().answered(LIST);
            click(a, tab);
            // Read before the release, so this shows the state during the reload, not after it.
            String reloading = counts(a);
            held.release();
            waitForAnswers(LIST, n + 1);
            assertEquals("2 2", reloading);
        }
    }

    @Test
    public void scrollingToTheEndAndPullingUpAskForTheNextPageOnce() throws Exception {
        MainTab2Activity a = openOrders(R.id.re_me_all);
        for (int tab : TABS) {
            // On each tab, reaching the end, pulling up and reaching the end again must together
            // ask for the next page only once.
            show(a, tab);
            int n = server().answered(LIST);
            scrollToEnd(a);
            pull(a, false);
            scrollToEnd(a);
            waitForAnswers(LIST, n + 1);
            assertEquals(n + 1, server().answered(LIST));
        }
        // The last tab shown is the done tab, whose two pages make 12 rows.
        assertEquals(12, rows(a).getCount());
    }

    @Test
    public void aPageThatFailsToComeSaysSoAndIsAskedForAgain() throws Exception {
        MainTab2Activity a = openOrders(R.id.re_me_all);
        Api list = orderList();
        for (int tab : TABS) {
            server().replace(LIST, list);
            show(a, tab);
            // Every list request now throws on the server, which the app reports as a connection
            // timeout.
            server().replace(LIST, r -> { throw new RuntimeException("down"); });
            ShadowToast.reset();
            scrollToEnd(a);
            waitForToast("网络连接超时");
        }
        server().replace(LIST, list);
        // With the route restored, the same page is asked for again and arrives, so a failed page
        // is not counted as loaded.
        scrollToEnd(a);
        waitFor("page 2 of the done orders", () -> rows(a).getCount() == 12);
    }

    @Test
    public void repliesThatComeAfterLeavingTheOrdersAreDropped() throws Exception {
        MainTab2Activity a = openOrders(R.id.re_me_all);
        for (int i = 1; i < TABS.length; i++) {
            show(a, TABS[i]);
        }
        Semaphore held = new Semaphore(0);
        // Each request waits for a permit and then refuses with code 99, so every reply comes only
        // after the screen has been left.
        server().replace(LIST, r -> { held.acquireUninterruptibly(); throw Reply.halt(99, "请重新登录"); });
        int n = server().answered(LIST);
        for (int tab : TABS) {
            click(a, tab);
        }
        // each tab's request reads the screen before it goes: leave only once all of them are in HttpUtil
        waitFor("the tabs' requests sent", () -> Thread.getAllStackTraces().values().stream()
                .filter(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().equals(HttpUtil.class.getName()))).count() == TABS.length);
        leave(a);
        // Releasing one permit per tab lets all four held requests answer.
        held.release(TABS.length);
        // Waits until all four are answered, so their handling runs within this test.
        waitForAnswers(LIST, n + TABS.length);
    }

    @Test
    public void ordersOpenedAgainWithNoneLeftShowTheEmptyImage() throws Exception {
        MainTab2Activity a = openOrders(R.id.re_me_all);
        for (int i = 1; i < TABS.length; i++) {
            show(a, TABS[i]);
        }
        leave(a);
        // Every list request now answers empty.
        server().replace(LIST, r -> Reply.empty("暂无订单"));
        int n = server().answered(LIST);
        // A new screen built from the same intent loads its first tab on start.
        MainTab2Activity again = Robolectric.buildActivity(MainTab2Activity.class, a.getIntent()).setup().get();
        waitForAnswers(LIST, n + 1);
        for (int tab : TABS) {
            // The first tab was loaded on start, and the others load when shown.
            if (tab != TABS[0]) {
                show(again, tab);
            }
            // An empty tab hides its list entirely (GONE) and shows the empty image instead.
            assertEquals(View.GONE, shownOrders(again).getVisibility());
        }
    }

    @Test
    public void detailsThatFailToLoadSaySoAndEmptyTheList() throws Exception {
        MainTab2Activity a = openOrders(R.id.re_me_one);
        waitForIds(a, "9001,9002");
        row(a, 0).findViewById(R.id.btn_tab2_main_1).performClick();
        ActivityController<OrderDetailsActivity> details = Robolectric.buildActivity(OrderDetailsActivity.class, started(a, OrderDetailsActivity.class)).setup();
        ListView items = (ListView) details.get().findViewById(R.id.li_me_order_list);
        // Waits for the first load of the two items, so the failing reload below starts from a
        // filled list.
        waitFor("the items", () -> items.getAdapter().getCount() == 2);
        server().replace("/buy/orderinfo", r -> { throw new RuntimeException("down"); });
        // The resume reloads the details. With /buy/orderinfo throwing, the items are emptied at
        // once and a timeout toast follows.
        details.pause().resume();
        assertEquals(0, items.getCount());
        waitForToast("网络连接超时");
        details.pause();
    }

    @Test
    public void aQuickPauseAndResumeLeavesOneCountdown() throws Exception {
        MainTab2Activity a = openOrders(R.id.re_me_one);
        waitForIds(a, "9001,9002");
        row(a, 0).findViewById(R.id.btn_tab2_main_1).performClick();
        ActivityController<OrderDetailsActivity> details = Robolectric.buildActivity(OrderDetailsActivity.class, started(a, OrderDetailsActivity.class)).setup();
        // Waits for the first details load so that the pause and resume come after it.
        waitForAnswers("/buy/orderinfo", 1);
        details.pause().resume();
        waitForAnswers("/buy/orderinfo", 2);
        // Counts live CountdownThread instances across the JVM. After the pause and resume exactly
        // one must remain, not the paused one beside a new one.
        waitFor("one countdown", () -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof OrderDetailsActivity.CountdownThread).count() == 1);
        details.pause();
    }

    @Test
    public void unpaidOrdersPayBarComesBackAfterAnEmptyReload() throws Exception {
        MainTab2Activity a = openOrders(R.id.re_me_one);
        waitForIds(a, "9001,9002");
        // The pay bar sits in the tab's layout two levels above the list.
        View bar = ((View) shownOrders(a).getParent().getParent()).findViewById(R.id.ly_main_buy_line);
        // both were paid on another phone, then one is unpaid again
        order("9001").type = "2";
        order("9002").type = "2";
        int lists = server().answered("/buy/orderlist");
        // This broadcast action makes the unpaid tab reload.
        app().sendBroadcast(new Intent("com.galtavex.order001"));
        waitForAnswers("/buy/orderlist", lists + 1);
        // An empty reload hides the pay bar.
        assertEquals(View.GONE, bar.getVisibility());
        order("9001").type = "1";
        app().sendBroadcast(new Intent("com.galtavex.order001"));
        waitForIds(a, "9001");
        // After a reload that holds one unpaid order, the bar shows again.
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void scrollingToTheEndAndPullingUpLoadTheNextUnpaidPageOnce() throws Exception {
        for (int i = 0; i < 10; i++) { // 12 unpaid orders: a second page of 2
            // A Gson round trip copies 9001 into a new Order, so changing the copy's id and time
            // leaves 9001 itself unchanged.
            Order o = new Gson().fromJson(new Gson().toJson(order("9001")), Order.class);
            o.orderid = String.valueOf(9500 + i);
            // The copies get times from 1000 down to 991, so they sort after 9001 and 9002 and
            // 9509 comes last.
            o.create_time = 1000 - i;
            server().store().orders.add(o);
        }
        MainTab2Activity a = openOrders(R.id.re_me_one);
        waitFor("page 1", () -> rows(a).getCount() == 10);
        int lists = server().answered("/buy/orderlist");
        scrollToEnd(a);
        PullToRefreshListView ptr = shownOrders(a);
        // The listener field is declared on PullToRefreshBase, so it is looked up there and opened
        // with setAccessible.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(ptr)).onPullUpToRefresh(ptr);
        waitForAnswers("/buy/orderlist", lists + 1);
        // Scrolling to the end and pulling up together asked for page 2 only once, and its two
        // rows end with 9509 at position 11.
        assertEquals(lists + 1, server().answered("/buy/orderlist"));
        assertEquals("9509", text(row(a, 11), R.id.tv_tab2_main_orderid));
    }
}
