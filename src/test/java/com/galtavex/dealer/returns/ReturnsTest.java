/*
 * Robolectric tests that drive the dealer's return and after-sales screens end to end against an
 * in-process test server, then check both what each screen shows and what the server's store holds
 * afterwards. Each test logs in and builds its activities with `open` or an `ActivityController`.
 * It waits for HTTP answers, toasts or started activities before asserting, because requests run
 * off the main thread. Tests edit the store directly (the cart map, return orders, replaced
 * handlers) to stage races and refusals, and those edits affect the server immediately. Row
 * lookups rely on the tall screen qualifier so that every list row is laid out at once.
 */
package com.galtavex.dealer.returns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtavex.dealer.AppTest;
import com.galtavex.dealer.R;
import com.galtavex.dealer.model.QueryBean;
import com.galtavex.dealer.ui.SalesReturn.ReturnApplyForActivity;
import com.galtavex.dealer.ui.SalesReturn.ReturnMainActivity;
import com.galtavex.dealer.ui.SalesReturn.ReturnQueryActivity;
import com.galtavex.dealer.ui.SalesReturn.ReturnQueryActivity1;
import com.galtavex.dealer.ui.ShouhouActivity;
import com.galtavex.dealer.ui.afterSales.AfterOrderDetillActivity;
import com.galtavex.dealer.ui.afterSales.AfterSalesActivity;
import com.galtavex.dealer.ui.afterSales.BackOrderApplyActivity;
import com.galtavex.dealer.ui.afterSales.ProgressDetillActivity;
import com.galtavex.dealer.ui.afterSales.QueryProgressActivity;
import com.galtavex.dealer.ui.afterSales.ReturnCartActivity;
import com.galtavex.dealer.ui.afterSales.ReturnGoodsActivity;
import com.galtavex.dealer.ui.afterSales.SubmitApplicationActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import server.Reply;
import server.ReturnOrder;

/**
 * J40-J48 and J67 (returns and after-sales) through the screens against the server. Seed
 * (orders.json, data/returns.json): the dealer's completed orders 9005, 9007 and 9101-9110 hold
 * 70 maths, 30 English and four other books (20, 20, 10, 10); returns 8001-8007 are in statuses
 * 1-7; the return cart holds 2 English books.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class ReturnsTest extends AppTest {

    // ---------------- J40, J41 ----------------

    @Test
    public void returnableGoodsShowWhatIsLeftToReturn() throws Exception {
        // Logging in first is needed because the cart and return lookups below read the store
        // under user id "1".
        logIn();
        AfterSalesActivity after = open(AfterSalesActivity.class, null);
        // Tapping this row starts the returnable goods screen; `waitForStart` takes that intent
        // and `openGoods` builds a fresh activity from it, since Robolectric only records the
        // start.
        click(after, R.id.back_rl);
        ReturnGoodsActivity goods = openGoods(waitForStart(after, ReturnGoodsActivity.class));
        ListView list = goodsList(goods);

        View maths = row(list, R.id.tv_pur_bookname, "一年级数学");
        assertEquals("同步练习 一年级数学 上册 (10册/包)", text(maths, R.id.tv_pur_bookname));
        assertEquals("10.80", text(maths, R.id.tv_pur_discount));
        assertEquals("18.00", text(maths, R.id.tv_pur_discount1));
        // 70 bought, 6 in returns under way or refunded (the refused 8007 does not count)
        assertEquals("64", text(maths, R.id.tv_pur_num1));
        View english = row(list, R.id.tv_pur_bookname, "二年级英语");
        // 30 bought, 4 returned, 2 of the other 26 already in the return cart (200 / 26 truncates to 7)
        assertEquals("2", text(english, R.id.tv_pur_num));
        // The remaining 24 is 26 returnable minus the 2 already in the cart.
        assertEquals("24", text(english, R.id.tv_pur_num1));
        assertEquals("7%", text(english, R.id.tv_pur_num2));
        // Six rows: maths, English and the four other seeded books.
        assertEquals(6, rowCount(list));
        // The counter shows distinct books in the cart, not copies: only the English book is
        // there.
        assertEquals("退货车(1)", text(goods, R.id.tv_return_button_go));

        // The counter also works as a link to the cart screen.
        click(goods, R.id.tv_return_button_go);
        waitForStart(goods, ReturnCartActivity.class);
    }

    @Test
    public void filtersNarrowTheReturnableGoods() throws Exception {
        logIn();
        ReturnGoodsActivity goods = openGoods(null);
        ListView list = goodsList(goods);
        row(list, R.id.tv_pur_bookname, "一年级数学");

        // Picking refilters through a new server request, so the row count is polled rather than
        // asserted at once.
        pick(goods, R.id.Tv_grade, 2); // 全部, 一年级, 二年级, 三年级
        waitFor("second-grade books only", () -> rowCount(list) == 2);
        assertEquals("二年级", text(goods, R.id.Tv_grade));
        row(list, R.id.tv_pur_bookname, "二年级英语");

        // Position 0 clears the grade filter, and the label goes back to its placeholder.
        pick(goods, R.id.Tv_grade, 0);
        waitFor("every book again", () -> rowCount(list) == 6);
        assertEquals("年级", text(goods, R.id.Tv_grade));
    }

    @Test
    public void goodsArePutIntoTheReturnCart() throws Exception {
        logIn();
        final ReturnGoodsActivity goods = openGoods(null);
        final ListView list = goodsList(goods);
        View maths = row(list, R.id.tv_pur_bookname, "一年级数学");
        // `typeIn` fires the field's text watchers synchronously, so the mirrored count and the
        // share are already updated on the next line.
        typeIn(maths, R.id.et_pur_num, "5");
        assertEquals("5", text(maths, R.id.tv_pur_num));
        // The share truncates: 500 / 64 = 7.8, shown as 7%.
        assertEquals("7%", text(maths, R.id.tv_pur_num2)); // 5 of 64
        click(maths, R.id.btn_pur_buy);

        waitForToast("已加入退货车");
        // Book id 102 is the maths book; the live server map now holds 5 copies of it.
        assertEquals(Integer.valueOf(5), backCart().get("102"));
        // A second distinct book in the cart raises the counter from 1 to 2.
        waitFor("cart counter", () -> "退货车(2)".equals(text(goods, R.id.tv_return_button_go)));
        // After the add the list reloads: 64 - 5 = 59 left.
        waitFor("list reloaded", () -> "59".equals(text(row(list, R.id.tv_pur_bookname, "一年级数学"), R.id.tv_pur_num1)));
    }

    @Test
    public void returnCountsStayWithinWhatWasBought() throws Exception {
        logIn();
        ReturnGoodsActivity goods = openGoods(null);
        ListView list = goodsList(goods);
        View maths = row(list, R.id.tv_pur_bookname, "一年级数学");
        // Minus on an empty count is refused with a toast instead of going below 1.
        click(maths, R.id.tv_pur_dele);
        assertEquals("退货数不能小于1册", ShadowToast.getTextOfLatestToast());
        // With no count entered, adding to the cart is refused on the screen and no request is
        // made.
        click(maths, R.id.btn_pur_buy);
        assertEquals("请填写正确的退货数量", ShadowToast.getTextOfLatestToast());
        typeIn(maths, R.id.et_pur_num, "70");
        // Typing 70 is clamped to the 64 that are left.
        assertEquals("64", text(maths, R.id.et_pur_num));
        // Plus at the cap is refused, so the count stays at 64.
        click(maths, R.id.tv_pur_add);
        assertEquals("退货数不能大于进货数", ShadowToast.getTextOfLatestToast());

        // the return cart grew on another phone since the list was loaded: the server refuses
        View english = row(list, R.id.tv_pur_bookname, "二年级英语");
        typeIn(english, R.id.et_pur_num, "24");
        // The server cart is changed behind the screen: 5 in the cart plus the 24 typed is more
        // than the 26 returnable, so the server must refuse.
        backCart().put("104", 5);
        click(english, R.id.btn_pur_buy);
        waitForToast("退货数量超过可退数量");
        // The refused add leaves the server cart unchanged at 5.
        assertEquals(Integer.valueOf(5), backCart().get("104"));
    }

    // ---------------- J42, J43 ----------------

    @Test
    public void returnCartIsReviewedAndEdited() throws Exception {
        logIn();
        // With the seeded 2 English books, the cart now has two rows.
        backCart().put("102", 3);
        ReturnCartActivity cart = open(ReturnCartActivity.class, null);
        final ListView main = (ListView) cart.findViewById(R.id.li_main_buy);
        waitFor("cart rows", () -> rowCount(main) == 2);
        // The cart opens with every row chosen, so both totals count both rows.
        assertEquals("48.40", text(cart, R.id.tv_main_buy_toalmoney)); // 2 x 8.00 + 3 x 10.80
        assertEquals("5", text(cart, R.id.tv_main_buy_num2));
        assertEquals("2", text(cart, R.id.tv_main_buy_num));
        View english = row(main, R.id.iv_main_buy_name, "二年级英语");
        assertEquals("¥ 16.0", text(english, R.id.tv_main_buy_money));
        assertEquals("x 2", text(english, R.id.tv_main_buy_num));
        // An item click toggles the row's choice, so the English row leaves the totals: 48.40 -
        // 16.00 = 32.40, and 1 chosen row.
        main.performItemClick(english, main.getPositionForView(english), 0);
        assertEquals("32.40", text(cart, R.id.tv_main_buy_toalmoney));
        assertEquals("1", text(cart, R.id.tv_main_buy_num));

        // Without this wait the screen's fast-tap guard would drop the click that opens the edit
        // list.
        pastTapGuard();
        click(cart, R.id.tv_main_buy_make);
        ListView edit = (ListView) cart.findViewById(R.id.li_main_buy3);
        View e = row(edit, R.id.iv_main_buy_name2, "二年级英语");
        // The English count starts at 2; 24 taps bring it to 26, the full returnable amount, and
        // 26 x 8.00 = 208.00.
        for (int i = 0; i < 24; i++) {
            click(e, R.id.tv_pur_add);
        }
        assertEquals("26", text(e, R.id.et_pur_num2));
        assertEquals("208.00", text(e, R.id.tv_main_buy_money2));
        // A 25th tap goes past 26 and is refused with a toast.
        click(e, R.id.tv_pur_add);
        assertEquals("退货数量不能大于进货数", ShadowToast.getTextOfLatestToast());
        View m = row(edit, R.id.iv_main_buy_name2, "一年级数学");
        // Maths goes 3 → 2 → 1; the third tap is refused at 1.
        click(m, R.id.tv_pur_dele);
        click(m, R.id.tv_pur_dele);
        click(m, R.id.tv_pur_dele);
        assertEquals("退货数量要大于1", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(m, R.id.et_pur_num2));
        // Deletes the maths row from the edit list; the server only learns of it when the edits
        // are saved.
        click(m, R.id.tv_buy_delt);

        pastTapGuard();
        // A second tap on the same button saves the edits, so the server cart holds only the
        // English book at 26.
        click(cart, R.id.tv_main_buy_make);
        waitForToast("编辑成功！");
        Map<String, Integer> expected = new LinkedHashMap<String, Integer>();
        expected.put("104", 26);
        assertEquals(expected, backCart());
        // The main list reloads from the server, showing one row at 26 x 8.00.
        waitFor("cart reloaded", () -> rowCount(main) == 1 && "208.00".equals(text(cart, R.id.tv_main_buy_toalmoney)));
    }

    @Test
    public void returnApplicationIsMadeForTheChosenBooks() throws Exception {
        logIn();
        backCart().put("102", 3);
        ReturnCartActivity cart = open(ReturnCartActivity.class, null);
        ListView main = (ListView) cart.findViewById(R.id.li_main_buy);
        waitFor("cart rows", () -> rowCount(main) == 2);
        // nothing chosen: the application does not open
        click(cart, R.id.tv_main_buy_all);
        pastTapGuard();
        click(cart, R.id.btn_main_buy_go);
        // `getNextStartedActivity` returning null proves the submit tap with nothing chosen
        // started nothing.
        assertNull(shadowOf(cart).getNextStartedActivity());
        View english = row(main, R.id.iv_main_buy_name, "二年级英语");
        main.performItemClick(english, main.getPositionForView(english), 0);
        pastTapGuard();
        click(cart, R.id.btn_main_buy_go);

        SubmitApplicationActivity submit = open(SubmitApplicationActivity.class, waitForStart(cart, SubmitApplicationActivity.class));
        // Only the English row is chosen: 2 x 8.00 = 16.00, one kind, two copies.
        assertEquals("16.00", text(submit, R.id.tv_return_apply_money));
        assertEquals("1", text(submit, R.id.tv_return_apply_num));
        assertEquals("2", text(submit, R.id.tv_return_apply_num2));
        type(submit, R.id.et_return_apply_content, "学校改用新版");
        pastTapGuard();
        click(submit, R.id.tv_return_apply_button);
        Intent log = waitForStart(submit, ProgressDetillActivity.class);
        // The new return gets id 8008, the next after the seeded 8001-8007, and the log screen
        // opens with that id and type extra 2.
        assertEquals("8008", log.getStringExtra("backorderid"));
        assertEquals(2, log.getIntExtra("type", 0));

        ReturnOrder made = returnOrder("8008");
        // Its status is 1, like the seeded 8001 which the list shows as under review.
        assertEquals(1, made.type);
        assertEquals("学校改用新版", made.note);
        assertEquals(1, made.orderinfo.size());
        assertEquals("104", made.orderinfo.get(0).bookid);
        assertEquals(2, made.orderinfo.get(0).num);
        // `setScale(2)` gives the money two decimals so it compares as text with the screen's
        // value.
        assertEquals("16.00", made.money().setScale(2).toPlainString());
        // the maths books were not chosen and stay in the cart
        assertEquals("{102=3}", backCart().toString());

        ProgressDetillActivity steps = open(ProgressDetillActivity.class, log);
        // The submitting step is listed with the logged-in dealer as its person.
        View step = row((ListView) steps.findViewById(R.id.progress_lv), R.id.text_one_progress_item_tv, "提交退货申请");
        assertEquals("王建国", text(step, R.id.people_one_progress_item_tv));
    }

    // ---------------- J44-J48 ----------------

    @Test
    public void returnApplicationsAreTrackedWithTheirStatus() throws Exception {
        logIn();
        AfterSalesActivity after = open(AfterSalesActivity.class, null);
        click(after, R.id.backquery_rl);
        QueryProgressActivity query = openProgressList(waitForStart(after, QueryProgressActivity.class));
        ListView list = progressList(query);
        // Seven rows means all seeded returns fit on page 1, in ascending id order.
        waitFor("seven returns", () -> rowCount(list) == 7);
        assertEquals("8001", ((QueryBean) item(list, 0)).getBackorderid());
        assertEquals("8007", ((QueryBean) item(list, 6)).getBackorderid());

        View review = row(list, R.id.number_progress_item_tv, "8001");
        assertEquals("审核中", text(review, R.id.stat_progress_item_tv));
        // The time is shown as yyyy-MM-dd HH:mm:ss.
        assertTrue(text(review, R.id.time_progress_item_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("1", text(review, R.id.name_item_queryprogress_tv));
        // 8001 lists one kind and two copies; at the maths price, 2 x 10.80 = 21.60.
        assertEquals("2", text(review, R.id.number_tv));
        assertEquals("21.60", text(review, R.id.money_tv));
        // Under review the ship button is gone and cancel is shown; approved (8002) shows ship
        // instead.
        assertEquals(View.GONE, review.findViewById(R.id.send_tv).getVisibility());
        assertEquals(View.VISIBLE, review.findViewById(R.id.cancel_send_tv).getVisibility());
        View approved = row(list, R.id.number_progress_item_tv, "8002");
        assertEquals("等待客户发货", text(approved, R.id.stat_progress_item_tv));
        assertEquals(View.VISIBLE, approved.findViewById(R.id.send_tv).getVisibility());
        View refunded = row(list, R.id.number_progress_item_tv, "8006");
        assertEquals("已退款", text(refunded, R.id.stat_progress_item_tv));
        assertEquals("29.60", text(refunded, R.id.money_tv));
        // A refunded return keeps the cancel slot's space (INVISIBLE, not GONE) but hides it.
        assertEquals(View.INVISIBLE, refunded.findViewById(R.id.cancel_send_tv).getVisibility());
        assertEquals("审核不通过", text(row(list, R.id.number_progress_item_tv, "8007"), R.id.stat_progress_item_tv));
    }

    @Test
    public void aReturnsDetailShowsItsBooksShipmentAndRefund() throws Exception {
        logIn();
        QueryProgressActivity query = openProgressList(null);
        ListView list = progressList(query);
        pastTapGuard();
        // The detail button starts the detail screen with the return id, and the test builds it
        // from that intent.
        click(row(list, R.id.number_progress_item_tv, "8006"), R.id.detill_tv);
        AfterOrderDetillActivity refunded = open(AfterOrderDetillActivity.class, waitForStart(query, AfterOrderDetillActivity.class));
        assertEquals("8006", text(refunded, R.id.order_after_tv));
        assertEquals("已退款", text(refunded, R.id.order_stat_after_tv));
        assertEquals("北京市 北京市 大兴区 物流园 12 号库", text(refunded, R.id.address_after_tv));
        assertEquals("退货仓 刘师傅", text(refunded, R.id.people_after_tv));
        assertEquals("顺丰速运", text(refunded, R.id.company_after_tv));
        assertEquals("SF1000000006", text(refunded, R.id.waybill_after_tv));
        assertEquals("两册装一箱", text(refunded, R.id.message_after_tv));
        assertEquals(2, rowCount((ListView) refunded.findViewById(R.id.detill_after_lv)));
        assertEquals("退货原因：学期结束剩余", text(refunded, R.id.reason_after_tv));
        assertEquals("29.60", text(refunded, R.id.allmoney_tv));
        assertEquals("3", text(refunded, R.id.numbook_after_tv));
        assertEquals("2", text(refunded, R.id.num_after_tv));
        assertEquals("0.00", text(refunded, R.id.return_baitiao_tv));
        // The refund splits into 24.60 back plus 5.00 carriage, which makes the 29.60 total.
        assertEquals("24.60", text(refunded, R.id.back_money_tv));
        assertEquals("5.00", text(refunded, R.id.return_carriage_tv));

        // under review: nothing shipped, nothing refunded
        pastTapGuard();
        click(row(list, R.id.number_progress_item_tv, "8001"), R.id.detill_tv);
        AfterOrderDetillActivity review = open(AfterOrderDetillActivity.class, waitForStart(query, AfterOrderDetillActivity.class));
        assertEquals("审核中", text(review, R.id.order_stat_after_tv));
        // For a return under review, the shipment, refund and carriage sections are all removed
        // from the layout.
        assertEquals(View.GONE, review.findViewById(R.id.logistics_ll).getVisibility());
        assertEquals(View.GONE, review.findViewById(R.id.return_after_rl).getVisibility());
        assertEquals(View.GONE, review.findViewById(R.id.return_carriage_rl).getVisibility());
    }

    @Test
    public void anApplicationIsCancelledOnlyBeforeTheBooksAreSent() throws Exception {
        logIn();
        QueryProgressActivity query = openProgressList(null);
        ListView list = progressList(query);
        // Cancelling a return under review deletes it on the server and takes its row out of the
        // list.
        click(row(list, R.id.number_progress_item_tv, "8001"), R.id.cancel_send_tv);
        waitFor("row removed", () -> rowCount(list) == 6);
        assertNull(returnOrder("8001"));

        // the back office refused 8002 while the list was open: it can no longer be cancelled
        returnOrder("8002").type = 7;
        click(row(list, R.id.number_progress_item_tv, "8002"), R.id.cancel_send_tv);
        waitForToast("该退货单已不能取消");
        // The refusal keeps the row and the server's status.
        assertEquals(6, rowCount(list));
        assertEquals(7, returnOrder("8002").type);
    }

    @Test
    public void shippingDetailsAreEnteredForAnApprovedReturn() throws Exception {
        logIn();
        QueryProgressActivity query = openProgressList(null);
        // The ship button on an approved return opens the shipping form, pre-filled with the
        // warehouse's return address and contact.
        click(row(progressList(query), R.id.number_progress_item_tv, "8002"), R.id.send_tv);
        BackOrderApplyActivity ship = open(BackOrderApplyActivity.class, waitForStart(query, BackOrderApplyActivity.class));
        assertEquals("北京市 北京市 大兴区 物流园 12 号库", text(ship, R.id.address_after_tv));
        assertEquals("退货仓 刘师傅", text(ship, R.id.people_after_tv));
        assertEquals("010-62000000", text(ship, R.id.tel_after_tv));

        type(ship, R.id.company_after_et, "顺丰速运");
        // With only the company filled in, the screen refuses before any request.
        click(ship, R.id.sure_but_after_tv);
        assertEquals("您的发货信息不全，请补充完整", ShadowToast.getTextOfLatestToast());
        // blanks get past the screen but not the server
        type(ship, R.id.waybill_after_et, "SF2000000002");
        // A lone space counts as filled on the screen, so the request is sent, and the server's
        // refusal leaves status 2.
        type(ship, R.id.phone_after_et, " ");
        click(ship, R.id.sure_but_after_tv);
        waitForToast("请填写物流公司、运单号和联系电话");
        assertEquals(2, returnOrder("8002").type);

        type(ship, R.id.phone_after_et, "13800000001");
        click(ship, R.id.sure_but_after_tv);
        // A full entry moves the return to status 3 and opens its log with type extra 1.
        Intent log = waitForStart(ship, ProgressDetillActivity.class);
        assertEquals("8002", log.getStringExtra("backorderid"));
        assertEquals(1, log.getIntExtra("type", 0));
        ReturnOrder shipped = returnOrder("8002");
        assertEquals(3, shipped.type);
        assertEquals("SF2000000002", shipped.logistics.logisticsorderid);
        assertEquals("13800000001", shipped.logistics.phone);
        // The server appends a log entry whose note joins company and waybill.
        assertEquals("已发货：顺丰速运 SF2000000002", shipped.logs.get(shipped.logs.size() - 1).note);
    }

    @Test
    public void theProgressLogListsEveryStepNewestFirst() throws Exception {
        logIn();
        QueryProgressActivity query = openProgressList(null);
        // The search button opens the progress log for that return.
        click(row(progressList(query), R.id.number_progress_item_tv, "8006"), R.id.search_tv);
        ProgressDetillActivity log = open(ProgressDetillActivity.class, waitForStart(query, ProgressDetillActivity.class));
        ListView steps = (ListView) log.findViewById(R.id.progress_lv);
        // 8006 has six logged steps.
        waitFor("six steps", () -> rowCount(steps) == 6);
        assertEquals("8006", text(log, R.id.order_after_tv));
        String applied = text(log, R.id.time_after_tv);

        // The newest step is laid out with the "one" row views, middle steps with the "other"
        // ones, and the oldest with the "end" ones.
        View newest = row(steps, R.id.text_one_progress_item_tv, "已退款 24.60 元");
        assertEquals("赵敏", text(newest, R.id.people_one_progress_item_tv));
        row(steps, R.id.text_other_progress_item_tv, "仓库已收货");
        View first = row(steps, R.id.text_end_progress_item_tv, "提交退货申请");
        assertEquals("王建国", text(first, R.id.people_end_progress_item_tv));
        // The oldest step's date matches the application time in the header.
        assertEquals(applied, text(first, R.id.date_end_progress_item_tv));
    }

    // ---------------- J67 and the older screens ----------------

    @Test
    public void afterSalesPageShowsTheServiceAndCallsTheHotline() throws Exception {
        logIn();
        ShouhouActivity page = open(ShouhouActivity.class, null);
        // The service text comes from a request, so it is polled.
        waitFor("service text", () -> text(page, R.id.tv_me_shou).startsWith("收货后 30 天内可申请退货"));
        click(page, R.id.tv_me_tell);
        // Robolectric records the dial intent instead of calling; the test checks an ACTION_CALL
        // intent with a tel: URI.
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());
    }

    @Test
    public void olderReturnScreensOpen() throws Exception {
        logIn();
        // Each older screen is only checked for opening and for its title.
        assertEquals("退货申请", text(open(ReturnApplyForActivity.class, null), R.id.tv_main_top_title));
        assertEquals("退货查询", text(open(ReturnQueryActivity.class, null), R.id.tv_main_top_title));
        assertEquals("退货查询", text(open(ReturnQueryActivity1.class, null), R.id.tv_main_top_title));
        // its list is the orders area's /buy/orderlist
        assertEquals("退货主页", text(open(ReturnMainActivity.class, null), R.id.tv_main_top_title));
        // Lets the last screen's pending list request and its UI updates run before the test ends.
        settle();
    }

    // ---------------- helpers ----------------

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // `setup()` drives the activity through create, start, post-create, resume and visible, so
        // its opening requests are already sent.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** QueryProgressActivity asks for page 1 twice when it opens (initData and onResume). */
    private static QueryProgressActivity openProgressList(Intent intent) throws Exception {
        // The two page-1 answers must both land, or a late one could reset the list during the
        // test.
        QueryProgressActivity query = open(QueryProgressActivity.class, intent);
        waitForAnswers("/backcar/backorderlist", 2);
        return query;
    }

    /** ReturnGoodsActivity asks for the goods and for the return cart's count when it opens. */
    private static ReturnGoodsActivity openGoods(Intent intent) throws Exception {
        // Both opening answers are awaited so later list and counter checks see loaded data.
        ReturnGoodsActivity goods = open(ReturnGoodsActivity.class, intent);
        waitForAnswers("/backcar/backcarlist", 1);
        waitForAnswers("/backcar/backlist2", 1);
        return goods;
    }

    /** Runs queued work and a layout pass. */
    private static void settle() {
        // Runs main-looper tasks due within the next 50 ms of shadow time, which covers short
        // delayed posts as well.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** The app ignores a tap within 500 ms (wall clock) of the last one (ViewUtils.isFastClick). */
    private static void pastTapGuard() throws InterruptedException {
        // 510 ms leaves a margin over the 500 ms guard, in real time, since the guard reads the
        // wall clock.
        Thread.sleep(510);
    }

    /**
     * Polls the source activity's started intents until one targets `target`, and returns it.
     */
    private static Intent waitForStart(final Activity from, final Class<?> target) throws Exception {
        // A one-slot array lets the lambda store the match, since captured locals must be
        // effectively final.
        final Intent[] started = new Intent[1];
        waitFor(target.getSimpleName() + " started", () -> {
            // Each call pops the next recorded intent, so intents for other screens seen along the
            // way are consumed and dropped.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && target.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    private static void click(View row, int id) {
        // The click runs synchronously, and idling the main looper then runs whatever it posted,
        // such as toasts or adapter updates.
        row.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets text directly, so text watchers fire but no click or focus change happens.
     */
    private static void typeIn(View row, int id, String text) {
        ((EditText) row.findViewById(id)).setText(text);
    }

    /**
     * Takes a row or any view as the root; throws if `id` is missing or not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The pull-to-refresh wrapper holds the real ListView that rows and adapters are read from.
     */
    private static ListView goodsList(Activity goods) {
        return ((PullToRefreshListView) goods.findViewById(R.id.li_main_purchase)).getRefreshableView();
    }

    private static ListView progressList(Activity query) {
        return ((PullToRefreshListView) query.findViewById(R.id.queryprogress_lv)).getRefreshableView();
    }

    /**
     * Pull-to-refresh adds header and footer views, which wrap the adapter; unwrapping keeps
     * counts and positions to data rows only.
     */
    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * A list whose adapter has not been set yet counts as 0 rows instead of throwing.
     */
    private static int rowCount(ListView list) {
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    /**
     * Position is counted in data rows, because `rows` has removed the header offset.
     */
    private static Object item(ListView list, int position) {
        return rows(list).getItem(position);
    }

    /** The list's row whose text view {@code id} contains {@code text} (the screen is tall enough for all rows). */
    private static View row(final ListView list, final int id, final String text) throws Exception {
        final View[] found = new View[1];
        waitFor("row " + text, () -> {
            // Each poll settles first, so rows bound by a just-arrived answer are laid out before
            // the search.
            settle();
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                View t = list.getChildAt(i).findViewById(id);
                if (t instanceof TextView && ((TextView) t).getText().toString().contains(text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens a filter menu of the returnable goods and picks its entry at {@code position}. */
    private static void pick(Activity goods, int filter, final int position) throws Exception {
        // The filter opens a popup window, and its grid is found through the latest popup
        // Robolectric recorded.
        click(goods, filter);
        final GridView menu = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lvGroup);
        // The menu entries may load after the popup opens, so the pick waits until `position`
        // exists.
        waitFor("filter menu", () -> menu.getAdapter().getCount() > position);
        // A null view is passed, since the screen's item listener reads only the position.
        menu.performItemClick(null, position, 0);
        ShadowLooper.idleMainLooper();
    }

    private static Map<String, Integer> backCart() {
        // The live cart map of user "1" on the server, keyed by book id with copy counts; `put`
        // and `get` here act on the server's state directly.
        return server().store().backCarts.get("1");
    }

    /**
     * Linear search over the store's returns; null when no return has that id, as after a cancel.
     */
    private static ReturnOrder returnOrder(String id) {
        for (ReturnOrder o : server().store().returnOrders) {
            if (o.backorderid.equals(id)) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void returnApplicationSendsTheChosenBooksIdsCommaSeparated() throws Exception {
        logIn();
        // No row is tapped, so both start chosen and both go into the application.
        backCart().put("102", 3);
        ReturnCartActivity cart = open(ReturnCartActivity.class, null);
        ListView main = (ListView) cart.findViewById(R.id.li_main_buy);
        waitFor("cart rows", () -> rowCount(main) == 2);
        pastTapGuard();
        click(cart, R.id.btn_main_buy_go);
        SubmitApplicationActivity submit = open(SubmitApplicationActivity.class, waitForStart(cart, SubmitApplicationActivity.class));
        final String[] sent = new String[1];
        // The handler records the posted `bookids` and then fails the request, so no return is
        // created and the store stays unchanged.
        server().replace("/backcar/addbackcarorder", r -> {
            sent[0] = r.get("bookids");
            throw Reply.halt(Reply.FAIL, "请选择退货商品");
        });
        pastTapGuard();
        click(submit, R.id.tv_return_apply_button);
        waitForAnswers("/backcar/addbackcarorder", 1);
        // The ids are joined with commas in the cart's row order, English first.
        assertEquals("104,102", sent[0]);
    }

    @Test
    public void countsStayPutWhenRowsAreBoundAgainAndZeroIsKept() throws Exception {
        logIn();
        ReturnGoodsActivity goods = openGoods(null);
        ListView list = goodsList(goods);
        typeIn(row(list, R.id.tv_pur_bookname, "一年级数学"), R.id.et_pur_num, "5");
        // pulling up asks for page 2, past the end, and binds the rows again
        PullToRefreshListView ptr = (PullToRefreshListView) goods.findViewById(R.id.li_main_purchase);
        // The refresh listener is a private field of the library's base class, so reflection is
        // used to fire a pull-up as a gesture would.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(ptr)).onPullUpToRefresh(ptr);
        // Page 2 is past the end, but the rows are bound again; the typed 5 must survive, so the
        // share stays 500 / 64 = 7%.
        waitForAnswers("/backcar/backcarlist", 2);
        View maths = row(list, R.id.tv_pur_bookname, "一年级数学");
        assertEquals("7%", text(maths, R.id.tv_pur_num2)); // 5 of 64

        typeIn(maths, R.id.et_pur_num, "12");
        // a number too long for an int, typed on
        ((EditText) maths.findViewById(R.id.et_pur_num)).getText().append("0000000000000");
        typeIn(maths, R.id.et_pur_num, "1");
        // From 1, minus goes to 0 here, unlike the earlier toast on an empty field.
        click(maths, R.id.tv_pur_dele);
        assertEquals("0", text(maths, R.id.et_pur_num));
        click(maths, R.id.btn_pur_buy);
        // A kept 0 is still refused as a count.
        assertEquals("请填写正确的退货数量", ShadowToast.getTextOfLatestToast());
    }

    // ---------------- paging, reloads and the chat link ----------------

    @Test
    public void onlineContactWithoutAChatAppSaysSo() throws Exception {
        logIn();
        // With activity checks on, starting an activity that nothing handles throws, so the chat
        // link has to fall back to its "not installed" toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AfterSalesActivity after = open(AfterSalesActivity.class, null);
        click(after, R.id.link_rl1);
        assertEquals("未安装QQ，无法联系客服", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressListAsksOncePerBottomAndPagesOnFromWhatItShows() throws Exception {
        logIn();
        // 7 seeded plus 13 added gives 20 returns, two full pages of ten.
        addReturns(13, 1000); // 20 returns: two full pages
        ActivityController<QueryProgressActivity> c = Robolectric.buildActivity(QueryProgressActivity.class).setup();
        waitForAnswers("/backcar/backorderlist", 2);
        ListView list = progressList(c.get());
        // two stops at the bottom while page 2 is on its way ask for it once
        atBottom(c.get(), R.id.queryprogress_lv);
        atBottom(c.get(), R.id.queryprogress_lv);
        waitForAnswers("/backcar/backorderlist", 3);
        assertEquals(3, server().answered("/backcar/backorderlist"));
        assertEquals(20, rowCount(list));
        // past the last page twice, then five more returns: the bottom brings page 3
        for (int answers = 4; answers <= 5; answers++) {
            atBottom(c.get(), R.id.queryprogress_lv);
            waitForAnswers("/backcar/backorderlist", answers);
        }
        // Five more returns make page 3 non-empty: 20 + 5 = 25 rows.
        addReturns(5, 500);
        atBottom(c.get(), R.id.queryprogress_lv);
        waitFor("page 3", () -> rowCount(list) == 25);
        // back from another screen page 1 is shown again, and the bottom brings page 2
        c.pause().resume();
        waitFor("page 1", () -> rowCount(list) == 10);
        atBottom(c.get(), R.id.queryprogress_lv);
        waitFor("page 2", () -> rowCount(list) == 20);
    }

    @Test
    public void returnableGoodsReloadFromPageOne() throws Exception {
        logIn();
        // 15 books: page 1 has 10, page 2 has 5.
        goods(15);
        ActivityController<ReturnGoodsActivity> c = Robolectric.buildActivity(ReturnGoodsActivity.class).setup();
        waitForAnswers("/backcar/backcarlist", 1);
        ListView list = goodsList(c.get());
        atBottom(c.get(), R.id.li_main_purchase);
        atBottom(c.get(), R.id.li_main_purchase);
        // The second bottom stop while page 2 is pending makes no extra request, so there are only
        // 2 answers.
        waitForAnswers("/backcar/backcarlist", 2);
        assertEquals(2, server().answered("/backcar/backcarlist"));
        assertEquals(15, rowCount(list));
        // back from another screen, and the return cart's refresh broadcast on page 2
        c.pause().resume();
        waitForAnswers("/backcar/backcarlist", 3);
        assertEquals(10, rowCount(list));
        atBottom(c.get(), R.id.li_main_purchase);
        waitFor("page 2", () -> rowCount(list) == 15);
        // This broadcast action makes the screen reload page 1 (the fifth answer), even though
        // page 2 was showing.
        app().sendBroadcast(new Intent("com.galtavex.return"));
        waitForAnswers("/backcar/backcarlist", 5);
        assertEquals(10, rowCount(list));
    }

    @Test
    public void aReloadedReturnCartCanBeSubmittedAgain() throws Exception {
        logIn();
        ActivityController<ReturnCartActivity> c = Robolectric.buildActivity(ReturnCartActivity.class).setup();
        ReturnCartActivity cart = c.get();
        ListView main = (ListView) cart.findViewById(R.id.li_main_buy);
        // The seeded cart holds only the English book.
        waitFor("cart row", () -> rowCount(main) == 1);
        // Clears the choice, so without the reload a submit would start nothing.
        click(cart, R.id.tv_main_buy_all);
        // back from another screen every row is chosen again
        c.pause().resume();
        // Resume reloads the cart (the second answer), and every row comes back chosen.
        waitForAnswers("/backcar/backlist2", 2);
        assertEquals("1", text(cart, R.id.tv_main_buy_num));
        pastTapGuard();
        click(cart, R.id.btn_main_buy_go);
        waitForStart(cart, SubmitApplicationActivity.class);
    }

    @Test
    public void progressLogRowsKeepTheirLayoutWhenScrolled() throws Exception {
        logIn();
        QueryProgressActivity query = openProgressList(null);
        click(row(progressList(query), R.id.number_progress_item_tv, "8006"), R.id.search_tv);
        Intent intent = waitForStart(query, ProgressDetillActivity.class);
        // A short screen makes the list recycle rows while scrolling, which tests that each row's
        // layout follows its position.
        RuntimeEnvironment.setQualifiers("w360dp-h400dp");
        ListView steps = (ListView) open(ProgressDetillActivity.class, intent).findViewById(R.id.progress_lv);
        waitFor("six steps", () -> rowCount(steps) == 6);
        // Scrolls 60 px at a time, capped at 100 tries, until the last step is laid out.
        for (int i = 0; i < 100 && steps.getLastVisiblePosition() < steps.getCount() - 1; i++) {
            steps.scrollListBy(60);
            settle();
        }
        // The oldest step must still use the end-row layout after recycling.
        row(steps, R.id.text_end_progress_item_tv, "提交退货申请");
    }

    @Test
    public void olderReturnListShowsARefusalAndAsksOncePerBottom() throws Exception {
        logIn();
        ReturnMainActivity main = open(ReturnMainActivity.class, null);
        waitForAnswers("/buy/orderlist", 1);
        // Two stops at the bottom make one request for page 2, so there are only 2 answers.
        atBottom(main, R.id.li_tab2_main_order);
        atBottom(main, R.id.li_tab2_main_order);
        waitForAnswers("/buy/orderlist", 2);
        assertEquals(2, server().answered("/buy/orderlist"));
        // From now on the list request fails with status 3 and a message, which a newly opened
        // screen must show as a toast.
        server().replace("/buy/orderlist", r -> {
            throw Reply.halt(3, "暂停查询");
        });
        open(ReturnMainActivity.class, null);
        waitForToast("暂停查询");
    }

    @Test
    public void aLatePageOfReturnableGoodsBeforeAFilterIsDropped() throws Exception {
        logIn();
        goods(15);
        ReturnGoodsActivity goods = openGoods(null);
        ListView list = goodsList(goods);
        // Ten rows of the 15 come in page 1.
        waitFor("page 1", () -> rowCount(list) == 10);
        click(goods, R.id.Tv_grade);
        GridView menu = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lvGroup);
        // Four grade entries: all plus three grades.
        waitFor("grade menu", () -> menu.getAdapter().getCount() == 4);
        // page 2 has come but is not taken yet when the grade is picked; the server holds the grade's page 1
        atBottom(goods, R.id.li_main_purchase);
        Field http = HttpTask.class.getDeclaredField("HTTP_EXECUTOR");
        http.setAccessible(true);
        // The HTTP executor is private to the xUtils library and is read by reflection to see when
        // request threads are idle.
        ThreadPoolExecutor requests = ((PriorityExecutor) http.get(null)).getThreadPoolExecutor();
        long end = System.currentTimeMillis() + 10000;
        // Waits until the page 2 answer is counted and no request thread is active, so its result
        // is queued for the main thread but not yet taken; gives up after 10 s.
        while ((server().answered("/backcar/backcarlist") < 2 || requests.getActiveCount() > 0) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The store's lock is held over the pick and the check, so, as the comment above says, the
        // grade's page 1 waits on the server meanwhile.
        synchronized (server().store()) {
            menu.performItemClick(null, 1, 0);
            // Idling runs both the queued page 2 result and the pick; zero rows shows the late
            // page was dropped, not added to the filtered list.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, rowCount(list));
        }
        waitForAnswers("/backcar/backcarlist", 3);
        // The grade's page 1 arrives as the third answer; the replaced handler ignores the grade,
        // so it has 10 rows.
        assertEquals(10, rowCount(list));
    }

    /** Adds n returns of the dealer made at the given time (older than the seeded ones). */
    private static void addReturns(int n, long time) {
        // Ids start at 8100 plus the store's size, so with the seven seeded returns the first
        // added one is 8107.
        for (int i = 0; i < n; i++) {
            ReturnOrder o = new ReturnOrder();
            o.backorderid = String.valueOf(8100 + server().store().returnOrders.size());
            o.uid = "1";
            // Times go down by 1 ms per return, each below `time`.
            o.create_time = time - i;
            server().store().returnOrders.add(o);
        }
    }

    /** Returnable goods of n books, ten a page (the seed has six). */
    private static void goods(final int n) {
        // Replaces the goods handler; page p serves indices (p-1)*10 up to min(n, p*10) - 1, so
        // for n = 15, page 2 serves 10-14 and page 3 is empty.
        server().replace("/backcar/backcarlist", r -> {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (int i = (r.page() - 1) * 10; i < Math.min(n, r.page() * 10); i++) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("bookid", String.valueOf(500 + i));
                row.put("title", "练习册 " + i);
                row.put("price", "10.00");
                row.put("vip_price", "8.00");
                row.put("num", 5);
                rows.add(row);
            }
            // A page with no rows is answered as empty with the "all loaded" message instead of an
            // empty ok.
            return rows.isEmpty() ? Reply.empty("已经加载全部") : Reply.ok(rows);
        });
    }

    /** Scrolls the pull-to-refresh list to its last row and lets it come to rest there. */
    private static void atBottom(Activity a, int id) {
        // Casts the view with `id` to a pull-to-refresh list and hands it to the base class's
        // overload.
        atBottom((PullToRefreshListView) a.findViewById(id));
    }
}
