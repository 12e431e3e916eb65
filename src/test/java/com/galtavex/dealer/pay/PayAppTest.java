/*
 * Holds the shared steps of the payment and IOU tests. Every test starts logged in with the click
 * guard off. The helpers read the dealer's account and orders from the test server's store, read
 * text off screens, and walk from the unpaid orders tab to the cashier and on to the SMS step.
 * They chain: cashierOf() or cashier() gives a loaded PayActivity, smsStep() pays from it,
 * confirmWithCode() finishes the SMS step, and started() picks up each next screen.
 */
package com.galtavex.dealer.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtavex.dealer.AppTest;
import com.galtavex.dealer.R;
import com.galtavex.dealer.ui.MainTab2Activity;
import com.galtavex.dealer.ui.PayActivity;
import com.galtavex.dealer.ui.YuePayActivity;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import server.Account;
import server.Order;

/** Shared steps of the payment and IOU tests: the cashier, the SMS-verified step, started screens. */
public abstract class PayAppTest extends AppTest {

    @Before
    public void loggedInWithoutClickGuard() {
        // Runs before each test, so every screen opens as USER with the click guard turned off.
        logIn();
        noClickGuard();
    }

    protected static Account dealer() {
        // Returns the account the server works on, so tests can set its balance beforehand or read
        // what is owed afterwards.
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
        // A one-element array lets the callable keep the intent it found across polls.
        final Intent[] next = new Intent[1];
        waitFor(target.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes intents from the queue, so screens started before
                // the target are dropped while waiting.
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
        // Draws the row fresh with no recycled view. Positions count any header rows the adapter
        // holds.
        return list.getAdapter().getView(position, null, list);
    }

    /** The orders screen on its 待付款 tab, as the Me tab's 待付款 row opens it. */
    protected static MainTab2Activity unpaidTab() throws Exception {
        return openOrders(R.id.re_me_one);
    }

    /** The cashier that the 付款 of this order's row on the 待付款 tab opens. */
    protected static PayActivity cashierOf(MainTab2Activity orders, String orderid) throws Exception {
        ListView list = shownOrders(orders).getRefreshableView();
        // Unwrapping the header adapter makes positions count only order rows.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            if (orderid.equals(text(row, R.id.tv_tab2_main_orderid))) {
                // Clicks that row's pay button and loads the cashier it starts.
                row.findViewById(R.id.btn_tab2_main_2).performClick();
                return cashier(started(orders, PayActivity.class));
            }
        }
        throw new AssertionError("no unpaid order " + orderid);
    }

    /** The cashier once it has the balance and IOU credit (userothermoney) and the phone (getuserinfo) it asks for. */
    protected static PayActivity cashier(Intent intent) throws Exception {
        // Answer counts are taken before the cashier is built, so the waits below pass only on
        // this cashier's own requests and not on earlier ones.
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
        // Balance and IOU credit lead from the cashier to the SMS screen.
        click(pay, R.id.tv_pay_zhifu);
        return Robolectric.buildActivity(YuePayActivity.class, started(pay, YuePayActivity.class)).setup().get();
    }

    /** Asks for the SMS code, types it once the app has taken the answer, and confirms. */
    protected static void confirmWithCode(YuePayActivity yue) throws Exception {
        // Counting before the click makes the wait pass only on the code sent for this click. The
        // code typed is the server's latest for USER.
        int codes = server().answered("/user/sendcode");
        click(yue, R.id.tv_pay_number);
        waitForAnswers("/user/sendcode", codes + 1);
        type(yue, R.id.et_chong_yanzhengma, server().lastCode(USER));
        click(yue, R.id.tv_pay_yes);
    }
}
