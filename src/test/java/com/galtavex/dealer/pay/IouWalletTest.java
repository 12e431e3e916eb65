/*
 * Drives the IOU and wallet screens through Robolectric against the test server, and checks both
 * what they show and what the server's store holds afterwards. Each test builds a screen and waits
 * for its network answers with waitFor or waitForAnswers. It clicks through to the next screen
 * with started(), then reads the store's debts, payments and balance log, and the logged-in
 * dealer's account. Some tests swap a server route for one that throws, or edit a seeded debt or
 * the balance in place, to steer what the app's next request gets back. Every total asserted here
 * follows from the three seeded debts and a starting balance of 5000.00.
 */
package com.galtavex.dealer.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.ui.BaitiaoActivity;
import com.galtavex.dealer.ui.ChargeActivity;
import com.galtavex.dealer.ui.ChargeMainActivity;
import com.galtavex.dealer.ui.ConsumeActivity;
import com.galtavex.dealer.ui.PayActivity;
import com.galtavex.dealer.ui.RepaymentActivity;
import com.galtavex.dealer.ui.YuePayActivity;
import com.galtavex.dealer.ui.me.BaitiaoMainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import server.BalanceEntry;
import server.IouDebt;
import server.Payment;
import server.Reply;

/**
 * J33-J39: IOU summary, dues, repayment, IOU orders, balance, recharge, balance log. Seeded debts
 * (wallet.json): 9007 226.00 due in 3 days, 9008 150.00 of 250.00 due in 20 days, 9009 310.00 due
 * in 55 days.
 */
public class IouWalletTest extends PayAppTest {

    /**
     * Builds the IOU summary and returns it only once the debt count has been filled in. That is
     * the sign that the summary's request has been answered, so callers can read any of its
     * fields.
     */
    private static BaitiaoActivity summary() throws Exception {
        final BaitiaoActivity iou = Robolectric.buildActivity(BaitiaoActivity.class).setup().get();
        waitFor("IOU summary", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text(iou, R.id.tv_baitiao_number).isEmpty();
            }
        });
        return iou;
    }

    /** The dues that a row of the IOU summary opens: re_baitiao_money1 (7 days), 2 (this month), 3 (all). */
    private static RepaymentActivity dues(int row) throws Exception {
        BaitiaoActivity iou = summary();
        // Clicking the row makes the summary start RepaymentActivity, and started() takes that
        // intent so the dues screen is built with whatever extras the summary put in.
        click(iou, row);
        return dues(started(iou, RepaymentActivity.class));
    }

    /**
     * Waits until the dues list has at least one row, so it never returns for a range with no
     * dues. The test that needs an empty range builds the screen itself and waits on the
     * /buy/getIouorder answer instead.
     */
    private static RepaymentActivity dues(Intent intent) throws Exception {
        final RepaymentActivity dues = Robolectric.buildActivity(RepaymentActivity.class, intent).setup().get();
        waitFor("dues", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) dues.findViewById(R.id.li_baitiao_repayment)).getAdapter().getCount() > 0;
            }
        });
        return dues;
    }

    /**
     * Returns the store's own entry, so a test can change its deadline to alter what the next load
     * answers. An order id with no debt fails the test at once.
     */
    private static IouDebt debt(String orderid) {
        for (IouDebt d : server().store().ious) {
            if (d.orderid.equals(orderid)) {
                return d;
            }
        }
        throw new AssertionError("no debt " + orderid);
    }

    @Test
    public void iouSummaryShowsWhatIsOwedAndDue() throws Exception {
        BaitiaoActivity iou = summary();
        // 686.00 owed is the sum of the three seeded debts, 226.00 + 150.00 + 310.00, and
        // tv_baitiao_number counts them.
        assertEquals("686.00", text(iou, R.id.tv_text_money));
        assertEquals("3", text(iou, R.id.tv_baitiao_number));
        // The 19314.00 available plus the 686.00 owed comes to 20000.00.
        assertTrue(text(iou, R.id.tv_baitiao_xuzhi).contains("可用19314.00元"));
        // Only 9007, due in 3 days, falls within 7 days, so this row holds one debt.
        assertEquals("226.00", text(iou, R.id.tv_baitiao_money1));
        assertEquals("1", text(iou, R.id.tv_me_num1));
        assertEquals(View.VISIBLE, iou.findViewById(R.id.tv_me_num1).getVisibility());
        // This month adds 9008's remaining 150.00, due in 20 days, giving 226.00 + 150.00 =
        // 376.00. 9009, 55 days out, only counts in the all row.
        assertEquals("376.00", text(iou, R.id.tv_baitiao_money2));
        assertEquals("2", text(iou, R.id.tv_me_num2));
        assertEquals("686.00", text(iou, R.id.tv_baitiao_money3));
        assertEquals("3", text(iou, R.id.tv_me_num3));
    }

    @Test
    public void duesInTheNextSevenDays() throws Exception {
        RepaymentActivity dues = dues(R.id.re_baitiao_money1);
        assertEquals("近7日待还", text(dues, R.id.tv_main_top_title));
        ListView list = (ListView) dues.findViewById(R.id.li_baitiao_repayment);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        // The row shows its amount with one decimal, 226.0元, while the summary shows two.
        assertEquals("226.0元", text(row, R.id.tv_baitiao_money));
        assertEquals("剩余3天", text(row, R.id.tv_baitiao_date));
        assertEquals("同步练习 一年级数学 上册", text(row, R.id.tv_baitiao_content));
    }

    @Test
    public void repayByBalanceWithTheSmsCode() throws Exception {
        RepaymentActivity dues = dues(R.id.re_baitiao_money1);
        click(dues, R.id.tv_baitiao_order_payment);
        Intent cashierIntent = started(dues, PayActivity.class);
        // The pay button passes the ticked order ids, and with only 9007 listed that is the single
        // id.
        assertEquals("9007", cashierIntent.getStringExtra("orderid"));
        PayActivity pay = cashier(cashierIntent);
        assertEquals("确认还款", text(pay, R.id.tv_pay_zhifu));
        // On a repayment the cashier hides its IOU-credit row.
        assertEquals(View.GONE, pay.findViewById(R.id.re_pay_bai).getVisibility());
        YuePayActivity yue = smsStep(pay, R.id.re_pay_yue);
        confirmWithCode(yue);
        // A confirmed repayment returns to the IOU summary.
        started(yue, BaitiaoActivity.class);

        // 9007 has nothing left in arrears. The amount owed drops to 686.00 - 226.00 = 460.00 and
        // the balance to 5000.00 - 226.00 = 4774.00.
        assertEquals(0, debt("9007").arrears().signum());
        assertEquals(new BigDecimal("460.00"), dealer().user_owe);
        assertEquals(new BigDecimal("4774.00"), dealer().balance);
        // The newest balance log entry is the repayment, entered as a negative amount.
        BalanceEntry logged = server().store().balanceLog.get(server().store().balanceLog.size() - 1);
        assertEquals("白条还款（订单9007）", logged.explain);
        assertEquals(new BigDecimal("-226.00"), logged.money);
    }

    @Test
    public void repayByAlipayStaysOwed() throws Exception {
        // The all row ticks all three debts, so the cashier repays 686.0.
        RepaymentActivity dues = dues(R.id.re_baitiao_money3);
        click(dues, R.id.tv_baitiao_order_payment);
        PayActivity pay = cashier(started(dues, PayActivity.class));
        assertEquals("686.0", text(pay, R.id.tv_text_money));
        click(pay, R.id.tv_pay_zhifu);
        // Alipay answers failure in the tests, yet the server has already recorded a payment.
        waitForToast("支付失败");
        Payment p = server().store().payments.get(0);
        assertEquals("repayment", p.type);
        // The three orders go out as one comma-joined id for the full 686.00.
        assertEquals("9007,9008,9009", p.orderid);
        assertEquals(new BigDecimal("686.00"), p.money);
        // The payment never completed, so nothing was taken off what is owed.
        assertEquals(new BigDecimal("686.00"), dealer().user_owe);
    }

    @Test
    public void noOrderChosenNothingToRepay() throws Exception {
        RepaymentActivity dues = dues(R.id.re_baitiao_money1);
        ListView list = (ListView) dues.findViewById(R.id.li_baitiao_repayment);
        row(list, 0).findViewById(R.id.iv_baitiao_type).performClick(); // unticks the only order
        click(dues, R.id.tv_baitiao_order_payment);
        // With no order ticked, the button only toasts and starts no cashier.
        assertEquals("请选择还款订单", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dues).getNextStartedActivity());
    }

    @Test
    public void iouOrdersOutstandingAndTheirRepayment() throws Exception {
        BaitiaoActivity iou = summary();
        click(iou, R.id.re_baitiao_order);
        final BaitiaoMainActivity orders = Robolectric.buildActivity(BaitiaoMainActivity.class,
                started(iou, BaitiaoMainActivity.class)).setup().get();
        final ListView list = (ListView) orders.findViewById(R.id.li_baitiao_order);
        waitFor("IOU orders", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until all three seeded debts are listed.
                return list.getAdapter().getCount() == 3;
            }
        });
        View row = row(list, 1);
        assertEquals("订单号：9008", text(row, R.id.tv_baitiao_order));
        // 9008 is the second row: 250.00 - 150.00 = 100.00 has been repaid, and 100 / 250 = 40%.
        assertEquals("已还：¥100.0元  完成：40%", text(row, R.id.tv_baitiao_content));
        assertEquals("还欠：¥150.0元", text(row, R.id.tv_baitiao_content2));

        // The orders screen's pay button sends every listed order to the cashier, the same 686.0
        // as the all row.
        click(orders, R.id.tv_baitiao_order_payment);
        Intent repay = started(orders, PayActivity.class);
        assertEquals("9007,9008,9009", repay.getStringExtra("orderid"));
        assertEquals("686.0", repay.getStringExtra("money1"));

        // the tab colours are Color.parseColor(""): switching tabs throws
        try {
            click(orders, R.id.re_main_baitiao_over);
            fail("Color.parseColor(\"\") returned");
        } catch (StringIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void balanceIsReadOnEveryResume() throws Exception {
        // The controller is kept so that the same activity can be paused and resumed later.
        ActivityController<ChargeActivity> controller = Robolectric.buildActivity(ChargeActivity.class).setup();
        final ChargeActivity wallet = controller.get();
        waitFor("balance", () -> "5000.00".equals(text(wallet, R.id.tv_pay_money)));
        // Changing the stored balance directly mimics a payment made elsewhere, which the screen
        // can only show after a new request.
        dealer().balance = new BigDecimal("4816.00");
        // The second wait passes only if resuming fetched the balance again.
        controller.pause().resume();
        waitFor("new balance", () -> "4816.00".equals(text(wallet, R.id.tv_pay_money)));
    }

    @Test
    public void rechargeNeedsAnAmountAndAlipayLeavesTheBalance() throws Exception {
        ChargeMainActivity charge = Robolectric.buildActivity(ChargeMainActivity.class).setup().get();
        // A recharge with no amount is refused on the device.
        click(charge, R.id.tv_chong_go);
        assertEquals("充值金额不能为0", ShadowToast.getTextOfLatestToast());

        noClickGuard();
        type(charge, R.id.et_chong_money, "100");
        click(charge, R.id.tv_chong_go);
        // The button stays disabled while the recharge order is being made.
        assertFalse(charge.findViewById(R.id.tv_chong_go).isEnabled());
        waitForToast("支付失败");
        Payment p = server().store().payments.get(0);
        // The recharge is recorded with type cz and the amount as typed, 100 with no decimals. The
        // balance stays at 5000.00 because Alipay fails.
        assertEquals("cz", p.type);
        assertEquals(new BigDecimal("100"), p.money);
        assertEquals(new BigDecimal("5000.00"), dealer().balance);
    }

    @Test
    public void balanceLogNewestFirst() throws Exception {
        final ConsumeActivity log = Robolectric.buildActivity(ConsumeActivity.class).setup().get();
        // The log list sits inside a PullToRefreshListView, so rows are read from its inner
        // ListView.
        final ListView list = ((PullToRefreshListView) log.findViewById(R.id.list_me_consume)).getRefreshableView();
        waitFor("balance log", () -> list.getAdapter().getCount() > 2);
        // Positions are shifted by the header count because the adapter's first rows are
        // pull-to-refresh headers. The first entry after them is the newest.
        View newest = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("订单9003余额支付", text(newest, R.id.tv_me_hero_name));
        assertEquals("-170.00", text(newest, R.id.tv_me_hero_money));
        // The header count + 3 is the fourth entry, the oldest: a recharge of 5834.00.
        View oldest = list.getAdapter().getView(list.getHeaderViewsCount() + 3, null, list);
        assertEquals("余额充值", text(oldest, R.id.tv_me_hero_name));
        assertEquals("5834.00", text(oldest, R.id.tv_me_hero_money));
    }

    @Test
    public void theIouSummarySaysWhenItCannotLoad() throws Exception {
        // Any failure of the summary request, here a thrown exception, is shown as a timeout
        // toast.
        server().replace("/buy/getiouinfo2", r -> { throw new RuntimeException("down"); });
        Robolectric.buildActivity(BaitiaoActivity.class).setup();
        waitForToast("网络连接超时");
    }

    @Test
    public void duesShowTheListAgainWhenALaterLoadFindsSome() throws Exception {
        BaitiaoActivity iou = summary();
        debt("9007").deadline += 30 * 86400L; // nothing due within 7 days for now
        click(iou, R.id.re_baitiao_money1);
        // The screen is kept in a controller for the later resume, and the test waits on the first
        // answer because the list stays empty.
        ActivityController<RepaymentActivity> controller = Robolectric.buildActivity(RepaymentActivity.class, started(iou, RepaymentActivity.class)).setup();
        waitForAnswers("/buy/getIouorder", 1);
        RepaymentActivity dues = controller.get();
        // With nothing due, the screen shows its empty-state image.
        assertEquals(View.VISIBLE, dues.findViewById(R.id.iv_baitiao_img).getVisibility());

        // Restoring 9007's deadline puts it back within 7 days before the screen reloads on
        // resume.
        debt("9007").deadline -= 30 * 86400L;
        controller.pause().resume();
        waitForAnswers("/buy/getIouorder", 2);
        // The second load must bring back the list and the pay button and hide the image, not just
        // fill the adapter.
        assertEquals(1, ((ListView) dues.findViewById(R.id.li_baitiao_repayment)).getAdapter().getCount());
        assertEquals(View.VISIBLE, dues.findViewById(R.id.li_baitiao_repayment).getVisibility());
        assertEquals(View.VISIBLE, dues.findViewById(R.id.tv_baitiao_order_payment).getVisibility());
        assertEquals(View.GONE, dues.findViewById(R.id.iv_baitiao_img).getVisibility());
    }

    @Test
    public void aRefusedRechargeOrderSaysWhyAndCanBeTriedAgain() throws Exception {
        // The recharge route answers with a failure reply that carries a reason, instead of
        // throwing an exception.
        server().replace("/wxpay/pay", r -> { throw Reply.halt(Reply.FAIL, "充值金额有误"); });
        ChargeMainActivity charge = Robolectric.buildActivity(ChargeMainActivity.class).setup().get();
        click(charge, R.id.re_pay_weixin);
        type(charge, R.id.et_chong_money, "100");
        click(charge, R.id.tv_chong_go);
        waitForToast("充值金额有误");
        // The reason is toasted and the button is enabled again for another try.
        assertTrue(charge.findViewById(R.id.tv_chong_go).isEnabled());
    }

    @Test
    public void theRechargeScreenListensOnceForThePaymentResult() throws Exception {
        ActivityController<ChargeMainActivity> charge = Robolectric.buildActivity(ChargeMainActivity.class).setup();
        charge.pause().resume(); // back from the payment app
        // Exactly one receiver for the payment-result action after pause and resume shows that
        // resuming does not register a second one.
        assertEquals(1, shadowOf((Application) app()).getReceiversForIntent(new Intent("com.galtavex.dealer.colsed")).size());
    }
}
