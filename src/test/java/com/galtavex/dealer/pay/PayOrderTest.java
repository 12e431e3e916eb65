/*
 * Pays the seeded unpaid orders from the 待付款 tab through the cashier, and checks both the screen
 * and the server's store. Balance and IOU credit go through the SMS step and change the order and
 * the dealer's account. Alipay and WeChat Pay only record a payment, since both fail in the tests.
 * Failures are forced by swapping server routes or by editing the stored balance or order. Order
 * 9001 costs 184, and the dealer starts with a balance of 5000.00 and owes 686.00.
 */
package com.galtavex.dealer.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galtavex.dealer.R;
import com.galtavex.dealer.ui.MainTab2Activity;
import com.galtavex.dealer.ui.PayActivity;
import com.galtavex.dealer.ui.YuePayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import server.BalanceEntry;
import server.IouDebt;
import server.Order;
import server.Payment;

/** J28-J32: the cashier, balance and IOU payment with the SMS code, Alipay and WeChat Pay. */
public class PayOrderTest extends PayAppTest {

    @Test
    public void cashierShowsTheAmountAndDisablesTheMethodsThatCannotPay() throws Exception {
        // Lowering the balance below 9001's 184 disables the balance option.
        dealer().balance = new BigDecimal("100.00");
        MainTab2Activity orders = unpaidTab();
        PayActivity pay = cashierOf(orders, "9001");
        // The single-order cashier shows the amount without decimals.
        assertEquals("184", text(pay, R.id.tv_text_money));
        assertEquals("当前余额¥100.00", text(pay, R.id.tv_pay_yue));
        assertEquals("可用额度¥19314.00", text(pay, R.id.tv_pay_baitiao));
        assertFalse(pay.findViewById(R.id.re_pay_yue).isEnabled());
        // IOU credit does not cover 9001's books (is_iou "1")
        assertFalse(pay.findViewById(R.id.re_pay_bai).isEnabled());
        click(pay, R.id.re_pay_yue);
        assertEquals("请使用其他方式支付", ShadowToast.getTextOfLatestToast());

        // the tab's pay bar pays every chosen order at once; all are chosen when the tab opens
        click(orders, R.id.btn_main_buy_go);
        PayActivity batch = cashier(started(orders, PayActivity.class));
        assertEquals("9001,9002", batch.getIntent().getStringExtra("orderid"));
        // 348.0 covers both orders, so 9002 comes to 348 - 184 = 164.
        assertEquals("348.0", text(batch, R.id.tv_text_money));
        // IOU credit stays off for a batch that includes 9001.
        assertFalse(batch.findViewById(R.id.re_pay_bai).isEnabled());
    }

    @Test
    public void payByBalanceWithTheSmsCode() throws Exception {
        YuePayActivity yue = smsStep(cashierOf(unpaidTab(), "9001"), R.id.re_pay_yue);
        // The SMS step shows the phone the code goes to, which is USER.
        assertEquals(USER, text(yue, R.id.tv_pay_phone));
        confirmWithCode(yue);
        // A successful payment opens the orders screen with type 2.
        assertEquals("2", started(yue, MainTab2Activity.class).getStringExtra("type"));

        assertEquals("2", order("9001").type);
        assertEquals("1", order("9001").paytype);
        // 5000.00 - 184 = 4816.00 is left. The log's -184.0 keeps the order's one decimal.
        assertEquals(new BigDecimal("4816.00"), dealer().balance);
        BalanceEntry logged = server().store().balanceLog.get(server().store().balanceLog.size() - 1);
        assertEquals("订单9001余额支付", logged.explain);
        assertEquals(new BigDecimal("-184.0"), logged.money);
    }

    @Test
    public void anEmptyOrWrongCodeIsRefused() throws Exception {
        YuePayActivity yue = smsStep(cashierOf(unpaidTab(), "9001"), R.id.re_pay_yue);
        // An empty code is refused on the device.
        click(yue, R.id.tv_pay_yes);
        assertEquals("请您输入验证码！", ShadowToast.getTextOfLatestToast());

        click(yue, R.id.tv_pay_number);
        waitForToast("验证码已发送");
        // Types a code that surely differs from the one the server sent.
        type(yue, R.id.et_chong_yanzhengma, "000000".equals(server().lastCode(USER)) ? "111111" : "000000");
        click(yue, R.id.tv_pay_yes);
        waitForToast("验证码错误");
        // A wrong code leaves the confirm button usable and pays nothing.
        assertTrue(yue.findViewById(R.id.tv_pay_yes).isEnabled());
        assertEquals("1", order("9001").type);
        assertEquals(new BigDecimal("5000.00"), dealer().balance);
    }

    @Test
    public void theServerRefusesABalanceThatRanShort() throws Exception {
        YuePayActivity yue = smsStep(cashierOf(unpaidTab(), "9001"), R.id.re_pay_yue);
        dealer().balance = new BigDecimal("100.00"); // spent elsewhere meanwhile
        confirmWithCode(yue);
        // The server checks the balance again at confirmation and changes nothing.
        waitForToast("余额不足");
        assertEquals("1", order("9001").type);
        assertEquals(new BigDecimal("100.00"), dealer().balance);
    }

    @Test
    public void payByIouCreditWithTheSmsCode() throws Exception {
        // IOU credit covers an order none of whose books has is_iou "1"
        for (Order.Item line : order("9001").orderinfo) {
            line.is_iou = "0";
        }
        YuePayActivity yue = smsStep(cashierOf(unpaidTab(), "9001"), R.id.re_pay_bai);
        confirmWithCode(yue);
        started(yue, MainTab2Activity.class);

        assertEquals("2", order("9001").type);
        assertEquals("2", order("9001").paytype);
        // The dealer now owes 686.00 + 184 = 870.00, and the balance is untouched.
        assertEquals(new BigDecimal("870.00"), dealer().user_owe);
        assertEquals(new BigDecimal("5000.00"), dealer().balance);
        IouDebt debt = server().store().ious.get(server().store().ious.size() - 1);
        assertEquals("9001", debt.orderid);
        // The new debt falls due 30 days after it was created, counted in seconds.
        assertEquals(30 * 86400L, debt.deadline - debt.create_time);
    }

    @Test
    public void alipayAnswersUnpaidAndTheOrderStaysUnpaid() throws Exception {
        PayActivity pay = cashierOf(unpaidTab(), "9001");
        click(pay, R.id.tv_pay_zhifu); // Alipay is the default
        waitForToast("支付失败");
        Payment p = server().store().payments.get(0);
        assertEquals("alipay", p.channel);
        assertEquals("pay", p.type);
        // The payment carries the order's amount as 184.0.
        assertEquals(new BigDecimal("184.0"), p.money);
        assertEquals("1", order("9001").type);
    }

    @Test
    public void anOrderOlderThanHalfAnHourIsClosed() throws Exception {
        PayActivity pay = cashierOf(unpaidTab(), "9002");
        click(pay, R.id.tv_pay_zhifu);
        // 9002 is refused on the device: no payment is recorded and the pay button is disabled.
        assertEquals("订单已关闭", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.findViewById(R.id.tv_pay_zhifu).isEnabled());
        assertTrue(server().store().payments.isEmpty());
    }

    @Test
    public void weChatPayFindsNoWeChatAndTheOrderStaysUnpaid() throws Exception {
        PayActivity pay = cashierOf(unpaidTab(), "9001");
        click(pay, R.id.re_pay_weixin);
        click(pay, R.id.tv_pay_zhifu);
        // The order request succeeds and then opening WeChat fails, so both toasts appear.
        waitForToast("正常调起支付");
        assertTrue(ShadowToast.showedToast("您没有使用微信"));
        Payment p = server().store().payments.get(0);
        assertEquals("wxpay", p.channel);
        assertEquals("9001", p.orderid);
        assertEquals("1", order("9001").type);
    }

    @Test
    public void theBalanceOptionBeforeTheBalanceCameAsksForAnotherMethod() throws Exception {
        // With the balance request failing, the balance option refuses just as it does when the
        // balance is too low.
        server().replace("/user/userothermoney", r -> { throw new RuntimeException("down"); });
        PayActivity pay = cashierOf(unpaidTab(), "9001");
        click(pay, R.id.re_pay_yue);
        assertEquals("请使用其他方式支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaymentResultReachesTheCashierOnceAfterItWasLeftAndResumed() throws Exception {
        PayActivity pay = cashierOf(unpaidTab(), "9001");
        Instrumentation user = InstrumentationRegistry.getInstrumentation();
        user.callActivityOnPause(pay); // the user went to the payment app and came back
        user.callActivityOnResume(pay);
        // After pause and resume, the payment-result broadcast must start the orders screen
        // exactly once. A second start would show a duplicate receiver.
        app().sendBroadcast(new Intent("com.galtavex.dealer.colsed"));
        started(pay, MainTab2Activity.class);
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void aFailedBalancePaymentCanBeConfirmedAgain() throws Exception {
        YuePayActivity yue = smsStep(cashierOf(unpaidTab(), "9001"), R.id.re_pay_yue);
        // The route is swapped after the SMS step has opened, so only the confirmation fails.
        server().replace("/buy/balancepay", r -> { throw new RuntimeException("down"); });
        confirmWithCode(yue);
        waitForToast("网络连接超时");
        // After the failure the confirm button is enabled again and the order stays unpaid.
        assertTrue(yue.findViewById(R.id.tv_pay_yes).isEnabled());
        assertEquals("1", order("9001").type);
    }
}
