/*
 * Opens the cart tab with a cart seeded in the server's store under "1" and checks
 * BuyCartFragment: the list, totals, freight, savings and the quantity editor. It also checks
 * OrderUtils.calcFreight directly against the stored tariff. Two tests swap the IOU notice handler
 * for one that fails or blocks, to show the cart survives an error and an answer that arrives
 * after the screen closed.
 */
package com.galtavex.dealer.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.model.BuyCartModel;
import com.galtavex.dealer.ui.MainTabActivity;
import com.galtavex.dealer.utils.OrderUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J19 view the cart and its totals, J20 edit quantities and remove items (BuyCartFragment and its adapters). */
public class CartTest extends CartScreens {

    private static Map<String, Integer> cart(Object... bookAndNum) {
        // Arguments are read in pairs, book id then quantity, and insertion order is kept. An odd
        // count fails at bookAndNum[i + 1].
        Map<String, Integer> lines = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < bookAndNum.length; i += 2) {
            lines.put((String) bookAndNum[i], (Integer) bookAndNum[i + 1]);
        }
        return lines;
    }

    private static MainTabActivity openCart(Object... bookAndNum) throws Exception {
        // The store's cart is filled before the screen opens, so the first cart request already
        // returns it.
        server().store().cart("1").putAll(cart(bookAndNum));
        return openCartTab();
    }

    @Test
    public void cartShowsTheChosenItemsTotalsWithFreight() throws Exception {
        MainTabActivity main = openCart("101", 5, "104", 4);
        View screen = main.getWindow().getDecorView();
        ListView list = (ListView) main.findViewById(R.id.li_main_buy);
        View row = row(list, R.id.iv_main_buy_name, "同步练习 一年级语文 上册");
        // The row shows its line total, 60.0 for 5 copies, and its quantity.
        assertEquals("¥ 60.0", text(row, R.id.tv_main_buy_money));
        assertEquals("x 5", text(row, R.id.tv_main_buy_num));
        // 60 + 32, freight: 1.5 + 1 kg → 3 kg → 10 + (3 - 1) / 2 × 3; savings 5 × 8 + 4 × 8 = 72 of 92
        assertEquals("2)", text(screen, R.id.btn_main_buy_go));
        // 105.0 is the 92 of goods plus the 13.00 freight. The button text is 2) with both lines
        // chosen.
        assertEquals("105.0", text(screen, R.id.tv_main_buy_toalmoney));
        assertEquals("13.00)", text(screen, R.id.tv_main_buy_yunmoney));
        // The text joins the savings 72.00 and the rate 78%, from 72 / 92 = 0.78.
        assertEquals("72.0078%", text(screen, R.id.tv_main_buy_lirun));

        View english = row(list, R.id.iv_main_buy_name, "课时作业 二年级英语 上册");
        // The click unchooses the English line, leaving book 101 alone at 60 and 1.5 kg. 1.5 kg
        // rounds up to 2 kg, so freight is 10 + (2 - 1) / 2 × 3 = 11.50 and the total is 71.5.
        list.performItemClick(english, list.getPositionForView(english), 0);
        assertEquals("1)", text(screen, R.id.btn_main_buy_go));
        assertEquals("71.5", text(screen, R.id.tv_main_buy_toalmoney));
        assertEquals("11.50)", text(screen, R.id.tv_main_buy_yunmoney));

        // The first select-all tap chooses both lines again, giving 105.0. The second tap clears
        // all, leaving an empty button text and only the 10.0 first-weight freight as the total.
        main.findViewById(R.id.tv_main_buy_all).performClick();
        assertEquals("105.0", text(screen, R.id.tv_main_buy_toalmoney));
        main.findViewById(R.id.tv_main_buy_all).performClick();
        assertEquals("", text(screen, R.id.btn_main_buy_go));
        assertEquals("10.0", text(screen, R.id.tv_main_buy_toalmoney));
    }

    @Test
    public void quantitiesAreEditedAndItemsRemoved() throws Exception {
        MainTabActivity main = openCart("101", 5, "104", 4, "102", 5);
        final ListView list = (ListView) main.findViewById(R.id.li_main_buy);
        // All three lines must be loaded before the editor is opened from them.
        waitFor("cart", () -> list.getAdapter().getCount() == 3);
        // 编辑 switches to the editor list li_main_buy3; tapping it again saves the edits.
        tap(main.findViewById(R.id.tv_main_buy_make));
        ListView editor = (ListView) main.findViewById(R.id.li_main_buy3);
        assertEquals(View.VISIBLE, editor.getVisibility());

        View chinese = row(editor, R.id.iv_main_buy_name2, "同步练习 一年级语文 上册");
        // The add button raises 5 to 6 and the line to 72.00, at 12.00 a copy. Typing 7 for the
        // English book gives 56.00, at 8.00.
        chinese.findViewById(R.id.tv_pur_add).performClick();
        assertEquals("6", text(chinese, R.id.et_pur_num2));
        assertEquals("72.00", text(chinese, R.id.tv_main_buy_money2));
        View english = row(editor, R.id.iv_main_buy_name2, "课时作业 二年级英语 上册");
        ((EditText) english.findViewById(R.id.et_pur_num2)).setText("7");
        assertEquals("56.00", text(english, R.id.tv_main_buy_money2));
        row(editor, R.id.iv_main_buy_name2, "同步练习 一年级数学 上册").findViewById(R.id.tv_buy_delt).performClick();
        // The delete toast is awaited before the save tap.
        waitForShownToast("删除");
        tap(main.findViewById(R.id.tv_main_buy_make));

        // The server's cart must become exactly 101×6 and 104×7 with 102 gone; the list then shows
        // again with two lines.
        waitFor("cart saved", () -> cart("101", 6, "104", 7).equals(server().store().cart("1")));
        waitFor("cart reloaded", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
        assertEquals("x 7", text(row(list, R.id.iv_main_buy_name, "课时作业 二年级英语 上册"), R.id.tv_main_buy_num));
    }

    @Test
    public void editorKeepsMinNumCapsTypedQuantitiesAndRefusesZero() throws Exception {
        MainTabActivity main = openCart("103", 10);
        View row = editorRow(main, "同步练习 二年级语文 下册");
        EditText box = (EditText) row.findViewById(R.id.et_pur_num2);

        // The minus button at the minimum of 10 leaves the box at 10 and shows the toast.
        row.findViewById(R.id.tv_pur_dele).performClick();
        waitForShownToast("选购的数量不能低于10本");
        assertEquals("10", box.getText().toString());
        // 150000 is capped to 100000, and the line becomes 1540000.00 at 15.40 a copy.
        box.setText("150000");
        assertEquals("100000", box.getText().toString());
        assertEquals("1540000.00", text(row, R.id.tv_main_buy_money2));
        // Text that is not a number prices the line at 0.00. Saving then shows the title followed
        // by 10 and leaves the server's cart at 10.
        box.setText("x1");
        assertEquals("0.00", text(row, R.id.tv_main_buy_money2));
        tap(main.findViewById(R.id.tv_main_buy_make));
        waitForShownToast("同步练习 二年级语文 下册10");
        assertEquals(cart("103", 10), server().store().cart("1"));
    }

    /** The cart's row of this book, in the editor that 编辑 opens once the row is shown. */
    private static View editorRow(MainTabActivity main, String title) throws Exception {
        // The row found in the cart list is not used; the call only waits for the cart to load
        // before 编辑 is tapped.
        row((ListView) main.findViewById(R.id.li_main_buy), R.id.iv_main_buy_name, title);
        tap(main.findViewById(R.id.tv_main_buy_make));
        return row((ListView) main.findViewById(R.id.li_main_buy3), R.id.iv_main_buy_name2, title);
    }

    private static BuyCartModel.DataBean line(int num, double mass, String chosen) {
        // Only num, mass and mtype are set, the fields calcFreight is checked with here. mtype "1"
        // marks a chosen line and "0" a line left out.
        BuyCartModel.DataBean line = new BuyCartModel.DataBean();
        line.setNum(num);
        line.setMass(mass);
        line.setMtype(chosen);
        return line;
    }

    @Test
    public void freightIsTheFirstWeightPriceAndTheRestProRataOnTheRoundedUpMass() throws Exception {
        storeFreightPrefs();
        // tariff: first 1 kg 10.00, then 3.00 per 2 kg
        assertEquals("10.00", OrderUtils.calcFreight(Arrays.asList(line(2, 0.3, "1")), app()));
        // 1.5 + 1 = 2.5 kg rounds up to 3 kg: 10 + (3 - 1) / 2 × 3 = 13.00.
        assertEquals("13.00", OrderUtils.calcFreight(Arrays.asList(line(5, 0.3, "1"), line(4, 0.25, "1")), app()));
        // Only the chosen 8 × 0.5 = 4 kg count, and the 9 kg of the "0" line are left out: 10 + (4
        // - 1) / 2 × 3 = 14.50.
        assertEquals("14.50", OrderUtils.calcFreight(Arrays.asList(line(8, 0.5, "1"), line(9, 1.0, "0")), app()));
        // With no chosen line, the first-weight 10.00 is still charged.
        assertEquals("10.00", OrderUtils.calcFreight(Arrays.asList(line(9, 1.0, "0")), app()));
    }

    @Test
    public void aBookFreeAtTheVipPriceShowsItsSavingsWithNoRate() throws Exception {
        // The store's VIP price for book 104 is set to 0 before the cart opens.
        server().store().books.get("104").vip_price = BigDecimal.ZERO;
        MainTabActivity main = openCart("104", 4);
        row((ListView) main.findViewById(R.id.li_main_buy), R.id.iv_main_buy_name, "课时作业 二年级英语 上册");
        // savings 4 × 16 on a VIP total of 0
        assertEquals("64.000%", text(main.getWindow().getDecorView(), R.id.tv_main_buy_lirun));
    }

    @Test
    public void aQuantityTooLongForAnIntIsTypedOnWithoutACrash() throws Exception {
        MainTabActivity main = openCart("103", 10);
        View row = editorRow(main, "同步练习 二年级语文 下册");
        EditText box = (EditText) row.findViewById(R.id.et_pur_num2);
        // 12 followed by 13 zeros is 15 digits, beyond int's 10 digits. The editor must take it
        // without crashing, and the final 11 is what gets saved.
        box.setText("12");
        box.getText().append("0000000000000");
        box.setText("11");
        tap(main.findViewById(R.id.tv_main_buy_make));
        waitFor("cart saved", () -> cart("103", 11).equals(server().store().cart("1")));
    }

    @Test
    public void aFailedIouNoticeIsShownAndTheCartStays() throws Exception {
        // The replaced handler throws on every IOU notice request, so the app's request fails.
        server().replace("/buy/ioumessage", r -> {
            throw new RuntimeException("down");
        });
        MainTabActivity main = openCart("101", 5);
        waitForShownToast("网络连接超时");
        // After the failure the cart list is answered a third time, and the cart header and line
        // stay shown.
        waitForAnswers("/buy/shoppingcartlist", 3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.re_buy_head).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ly_main_buy_line).getVisibility());
    }

    @Test
    public void anAnswerAfterTheCartClosedIsDropped() throws Exception {
        // gate holds the IOU handler until the screen is gone, and sent signals that the request
        // has reached the server.
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch sent = new CountDownLatch(1);
        server().replace("/buy/ioumessage", r -> {
            sent.countDown();
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            throw new RuntimeException("down");
        });
        logIn();
        // openCartTab is not used here because it waits for the IOU answer, which the gate holds
        // back.
        ActivityController<MainTabActivity> main = openMainTabs();
        tap(main.get().findViewById(R.id.id_tab_bottom_buy));
        assertTrue(sent.await(10, TimeUnit.SECONDS)); // the request reads the screen before it goes
        // The activity is torn down while the answer is held and then released. The failing answer
        // arrives with no screen, and the test passes if it is taken without a crash.
        main.pause().stop().destroy();
        gate.countDown();
        waitForAnswers("/buy/ioumessage", 1);
    }
}
