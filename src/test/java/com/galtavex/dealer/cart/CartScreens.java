/*
 * Shared set-up for the cart tests. It logs in, stores the freight tariff prefs, opens the main
 * tabs, switches tab, and waits for the cart tab's requests. tap waits out the app's click guard
 * on the real clock, and layOut moves the Robolectric main looper 20 ms ahead. row,
 * waitForShownToast and waitForStart poll through AppTest.waitFor until a list row, a toast or a
 * started activity appears.
 */
package com.galtavex.dealer.cart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtavex.dealer.AppTest;
import com.galtavex.dealer.R;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.ui.MainTabActivity;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.Store;

/** Helpers for the purchase, cart and checkout screens (MainTabActivity tabs 1 and 4, MeAddressActivity). */
abstract class CartScreens extends AppTest {

    /** Logs in (with the freight prefs) and opens the main tabs on the given tab. */
    static MainTabActivity openTab(int tabId) throws Exception {
        // Session and tariff prefs are in place before the activity is created.
        logIn();
        storeFreightPrefs();
        MainTabActivity main = openMainTabs().get();
        tap(main.findViewById(tabId));
        return main;
    }

    /** The cart tab asks for the IOU notice and for the cart (after the badge's own request for it). */
    static MainTabActivity openCartTab() throws Exception {
        MainTabActivity main = openTab(R.id.id_tab_bottom_buy);
        // The cart list is waited for at its second answer, because openMainTabs already took the
        // badge's first and the count runs for the whole test.
        waitForAnswers("/buy/ioumessage", 1);
        waitForAnswers("/buy/shoppingcartlist", 2);
        return main;
    }

    /** The tariff of /user/getfeightinfo, stored as LoginActivity stores it. */
    static void storeFreightPrefs() {
        Store.Freight f = server().store().freight;
        // The tariff values are cast to float, the type the prefs setters are given here.
        PrefsHelper.setFirstMass(app(), (float) f.first_mass);
        PrefsHelper.setFirstMassFeight(app(), (float) f.first_mass_feight);
        PrefsHelper.setFollowMass(app(), (float) f.follow_mass);
        PrefsHelper.setFollowMassFeight(app(), (float) f.follow_mass_feight);
    }

    /** Taps past the app's 500 ms fast-click guard (ViewUtils.isFastClick, wall-clock time). */
    static void tap(View view) throws InterruptedException {
        // 510 ms is just over the 500 ms guard, so even taps back to back are each accepted.
        // Unlike noClickGuard, this waits in real time because the guard reads the wall clock.
        Thread.sleep(510);
        view.performClick();
        layOut();
    }

    /** Runs the main looper a little further, so the screen is measured and laid out. */
    static void layOut() {
        // idleFor moves the paused main looper's clock 20 ms ahead and runs what falls due,
        // including layout passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The shown row of the list whose text view textId starts with text. */
    static View row(final ListView list, final int textId, final String text) throws Exception {
        // The array lets the lambda set the result, and the last matching child wins. A list's
        // children are only its shown rows, so a row scrolled off screen is never found.
        final View[] found = new View[1];
        waitFor("row " + text, () -> {
            // Laying out inside each round lets an adapter change build its new rows before they
            // are searched.
            layOut();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = (TextView) list.getChildAt(i).findViewById(textId);
                if (t != null && t.getText().toString().startsWith(text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void waitForShownToast(final String text) throws Exception {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** The next activity the screen starts, once it is of the given class. */
    static Intent waitForStart(final Activity from, final Class<?> target) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(target.getSimpleName() + " started", () -> {
            // getNextStartedActivity takes the recorded intent off the list, so intents for other
            // classes seen while waiting are used up and lost.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && target.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }
}
