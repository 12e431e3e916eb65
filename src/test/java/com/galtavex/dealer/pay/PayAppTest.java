package com.galtavex.dealer.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtavex.dealer.AppTest;
import com.galtavex.dealer.R;
import com.galtavex.dealer.ui.PayActivity;
import com.galtavex.dealer.ui.YuePayActivity;
import com.galtavex.dealer.utils.ViewUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import server.Account;
import server.Order;

/** Shared steps of the payment and IOU tests: the cashier, the SMS-verified step, started screens. */
public abstract class PayAppTest extends AppTest {

    @Before
    public void loggedInWithoutClickGuard() {
        logIn();
        noClickGuard();
    }

    /** The app's double-tap guards (ViewUtils) keep the time of the last tap in a static field. */
    protected static void noClickGuard() {
        ReflectionHelpers.setStaticField(ViewUtils.class, "lastClickTime", 0L);
    }

    protected static Account dealer() {
        return server().store().findAccount(USER);
    }

    protected static Order order(String id) {
        return server().store().requireOrder(dealer(), id);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The next screen the activity starts (waits for it). */
    protected static Intent started(final Activity from, final Class<?> target) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(target.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent = shadowOf(from).getNextStartedActivity();
                if (intent != null && target.getName().equals(intent.getComponent().getClassName())) {
                    next[0] = intent;
                }
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Row {@code position} of a list as its adapter draws it. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The extras an order row's "付款" sends for one order. */
    protected static Intent oneOrder(String id, String isIou) {
        Order o = order(id);
        Bundle b = new Bundle();
        b.putString("orderid", id);
        b.putString("money", o.money.setScale(2).toPlainString());
        b.putString("create_time", String.valueOf(o.create_time));
        b.putString("IS_IOU", isIou);
        return new Intent(app(), PayActivity.class).putExtras(b);
    }

    /** The cashier once it has the balance and IOU credit (userothermoney) and the phone (getuserinfo) it asks for. */
    protected static PayActivity cashier(Intent intent) throws Exception {
        int balances = server().answered("/user/userothermoney");
        int phones = server().answered("/user/getuserinfo");
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        waitForAnswers("/user/userothermoney", balances + 1);
        waitForAnswers("/user/getuserinfo", phones + 1);
        return pay;
    }

    /** Picks a method on the cashier, pays, and opens the SMS step it starts. */
    protected static YuePayActivity smsStep(PayActivity pay, int method) throws Exception {
        click(pay, method);
        click(pay, R.id.tv_pay_zhifu);
        return Robolectric.buildActivity(YuePayActivity.class, started(pay, YuePayActivity.class)).setup().get();
    }

    /** Asks for the SMS code, types it and confirms. */
    protected static void confirmWithCode(YuePayActivity yue) throws Exception {
        click(yue, R.id.tv_pay_number);
        waitFor("SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server().lastCode(USER) != null;
            }
        });
        type(yue, R.id.et_chong_yanzhengma, server().lastCode(USER));
        click(yue, R.id.tv_pay_yes);
    }
}
