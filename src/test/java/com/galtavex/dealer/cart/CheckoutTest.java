/*
 * Drives checkout from the cart and delivery-address editing through Robolectric-built screens
 * against the fake server, checking both what each screen shows and what the server's store holds
 * afterwards. Each test seeds or reads the store, opens a screen with the CartScreens helpers, and
 * waits on asynchronous answers. It then takes the intent that screen started and uses it to build
 * the next screen, so the intent extras between screens are checked along the way. openAddress is
 * shared by both tests: the address screen is reached from the cart during checkout and from an
 * unpaid order's details when editing.
 */
package com.galtavex.dealer.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.ui.MainTab2Activity;
import com.galtavex.dealer.ui.MainTabActivity;
import com.galtavex.dealer.ui.MeAddressActivity;
import com.galtavex.dealer.ui.OrderDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.List;

import server.Address;
import server.Order;

/** J21 check out from the cart through the address screen, J22 edit the delivery address (MeAddressActivity). */
public class CheckoutTest extends CartScreens {

    /**
     * Builds the address screen from the intent it was started with and returns it only once the
     * stored address has filled the form.
     */
    private static MeAddressActivity openAddress(Intent intent) throws Exception {
        final MeAddressActivity screen = Robolectric.buildActivity(MeAddressActivity.class, intent).setup().get();
        // The form is filled from a server answer after setup, so this polls on the name field;
        // checking the region line before this would race the answer.
        waitFor("address filled in", () -> "王建国".equals(text(screen.getWindow().getDecorView(), R.id.et_me_order_name)));
        assertEquals("北京市 北京市 海淀区", text(screen.getWindow().getDecorView(), R.id.tv_me_order_address1));
        return screen;
    }

    @Test
    public void checkoutConfirmsTheAddressCreatesTheOrdersAndOpensTheUnpaidTab() throws Exception {
        // Sets book 104's is_iou to "2", so the cart mixes the two kinds of book that the dialog
        // below warns about.
        server().store().books.get("104").is_iou = "2";
        server().store().cart("1").put("101", 5);
        server().store().cart("1").put("104", 4);
        server().store().cart("1").put("103", 10);
        int before = server().store().orders.size();
        MainTabActivity main = openCartTab();
        ListView list = (ListView) main.findViewById(R.id.li_main_buy);
        waitFor("cart", () -> list.getAdapter().getCount() == 3);
        list.performItemClick(null, 2, 0); // 103 is left in the cart
        // The go button ends with the number of selected rows: three in the cart minus the one
        // just tapped gives "2)".
        assertEquals("2)", text(main.getWindow().getDecorView(), R.id.btn_main_buy_go));

        // an IOU book and a pre-IOU book: the dialog with the server's texts must be accepted
        tap(main.findViewById(R.id.btn_main_buy_go));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("白条商品与预先白条商品将分开下单，是否继续？", text(dialog.getWindow().getDecorView(), R.id.top_title));
        assertEquals("取消", text(dialog.getWindow().getDecorView(), R.id.fou_button));
        // go_login is the accepting button; fou_button, checked above, carries the cancel text.
        dialog.findViewById(R.id.go_login).performClick();
        Intent toAddress = waitForStart(main, MeAddressActivity.class);
        // The selected ids are passed joined by commas in cart order; the deselected 103 is
        // absent.
        assertEquals("2", toAddress.getStringExtra("type1"));
        assertEquals("101,104", toAddress.getStringExtra("buyid"));

        MeAddressActivity address = openAddress(toAddress);
        assertEquals("确认地址", text(address.getWindow().getDecorView(), R.id.tv_main_top_title));
        assertEquals("确定并付款", text(address.getWindow().getDecorView(), R.id.tv_me_order_sumitt));
        type(address, R.id.et_me_order_name, "李娜");
        tap(address.findViewById(R.id.tv_me_order_sumitt));
        // Submitting from the confirm screen places the orders, starts the orders tab with type
        // "1" and finishes the address screen.
        Intent orders = waitForStart(address, MainTab2Activity.class);
        assertEquals("1", orders.getStringExtra("type"));
        assertTrue(address.isFinishing());

        // The name typed on the confirm screen is saved to user 1's address as part of the same
        // submit.
        assertEquals("李娜", server().store().addresses.get("1").consignee);
        List<Order> all = server().store().orders;
        // Two orders rather than one: 101 and 104 are split, as the dialog announced.
        assertEquals(before + 2, all.size());
        // the pre-IOU book goes into an order of its own; each pays its own freight
        Order iou = all.get(before);
        Order preIou = all.get(before + 1);
        assertEquals("101", iou.orderinfo.get(0).bookid);
        assertEquals(5, iou.shopnum);
        assertEquals(new BigDecimal("11.50"), iou.freight);
        // 71.50 is 5 copies at 12.00 (60.00) plus the 11.50 freight asserted above.
        assertEquals(new BigDecimal("71.50"), iou.money);
        assertEquals("104", preIou.orderinfo.get(0).bookid);
        assertEquals(new BigDecimal("42.00"), preIou.money);
        assertEquals("1", preIou.type);
        assertEquals("0", preIou.paytype);
        // Ordered books leave the cart and only the deselected 103 remains.
        assertEquals(1, server().store().cart("1").size());
        assertTrue(server().store().cart("1").containsKey("103"));
    }

    @Test
    public void addressOfAnUnpaidOrderIsEdited() throws Exception {
        logIn();
        int before = server().store().orders.size();
        // an unpaid order's details (Me tab → 待付款 → 详情), then its address row
        MainTab2Activity unpaid = openOrders(R.id.re_me_one);
        // Finds order 9001's row in the unpaid list and taps its details button.
        row(shownOrders(unpaid).getRefreshableView(), R.id.tv_tab2_main_orderid, "9001").findViewById(R.id.btn_tab2_main_1).performClick();
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
                waitForStart(unpaid, OrderDetailsActivity.class)).setup().get();
        // Waits for the order's details to be answered so the address row is tapped on a loaded
        // screen.
        waitForAnswers("/buy/orderinfo", 1);
        tap(details.findViewById(R.id.kjh));
        MeAddressActivity screen = openAddress(waitForStart(details, MeAddressActivity.class));
        assertEquals("修改地址", text(screen.getWindow().getDecorView(), R.id.tv_main_top_title));
        assertEquals("保存并使用", text(screen.getWindow().getDecorView(), R.id.tv_me_order_sumitt));

        // the form has no checks of its own; the server refuses a blank field
        type(screen, R.id.et_me_order_phone, "");
        tap(screen.findViewById(R.id.tv_me_order_sumitt));
        waitForShownToast("参数错误");
        // A refused save leaves the screen open, so the dealer can correct the field.
        assertFalse(screen.isFinishing());

        type(screen, R.id.et_me_order_phone, "13900000009");
        type(screen, R.id.et_me_order_address, "学院路 1 号");
        tap(screen.findViewById(R.id.tv_me_order_sumitt));
        waitForShownToast("收货地址已保存");
        assertTrue(screen.isFinishing());
        Address saved = server().store().addresses.get("1");
        assertEquals("13900000009", saved.phone);
        assertEquals("学院路 1 号", saved.address);
        // Editing through this path saves the address but places no order, unlike the checkout
        // submit.
        assertEquals(before, server().store().orders.size());
    }
}
