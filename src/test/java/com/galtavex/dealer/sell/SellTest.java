/*
 * Drives the sell tab of MainTabActivity, SellMainActivity and ChangeActivity under Robolectric
 * against the test server reached through AppTest, and checks both what the screens show and what
 * the server's scheduling store holds afterwards. Most tests log in, open a screen, wait for its
 * list request to be answered, then read rows by inflating adapter views and tap popup-menu
 * entries by their titles through the shared helpers. Tests that change server behaviour swap a
 * route's handler with server().replace before the screen sends that request. After a publish, the
 * new posting is read at the index equal to the store size taken just before, so each publish must
 * append exactly one entry.
 */
package com.galtavex.dealer.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.galtavex.dealer.AppTest;
import com.galtavex.dealer.R;
import com.galtavex.dealer.ui.ChangeActivity;
import com.galtavex.dealer.ui.MainTabActivity;
import com.galtavex.dealer.ui.SellMainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Book;
import server.Reply;
import server.Scheduling;

/** J49-J55: 调货 through the sell tab, SellMainActivity and ChangeActivity against the server. */
public class SellTest extends AppTest {

    /** MainTabActivity on its sell tab (SellTabFragment opens the sale listings). */
    private static MainTabActivity sellTab() throws Exception {
        logIn();
        MainTabActivity main = openMainTabs().get();
        click(main, R.id.id_tab_bottom_contact);
        // Blocks until the listings request has been answered once, so a test starts only after
        // the tab's first load reached the server.
        waitForAnswers("/scheduling/schedulinglist", 1);
        return main;
    }

    /** The rows adapter of a list fragment's pull-to-refresh list, once it holds {@code count} rows. */
    private static Adapter rows(final Fragment f, final int count) throws Exception {
        // The pull-to-refresh widget wraps the real ListView; getRefreshableView returns that
        // inner list, whose adapter holds the rows.
        final ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.li_main_sell)).getRefreshableView();
        // Rows arrive asynchronously, so the count is polled. The adapter is unwrapped on every
        // poll because the list may wrap it once header or footer views are added.
        waitFor(count + " rows", () -> unwrap(list.getAdapter()).getCount() == count);
        return unwrap(list.getAdapter());
    }

    /**
     * A ListView with header or footer views reports a HeaderViewListAdapter whose count includes
     * those views. Returning the wrapped adapter makes counts and positions refer to data rows
     * only: three listings plus a footer count as 3, not 4.
     */
    private static Adapter unwrap(Adapter a) {
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Reads a TextView inside a row by id. An id that is missing from the row fails with a
     * NullPointerException, and one that is not a TextView fails with a ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list of the open popup menu, once filled. */
    private static ListView popupMenu() throws Exception {
        // Robolectric records the most recently shown PopupWindow on the application, so this
        // always reads whichever popup opened last.
        PopupWindow popup = shadowOf((Application) app()).getLatestPopupWindow();
        final ListView list = (ListView) popup.getContentView().findViewById(R.id.lvGroup);
        // Menu entries come from a server answer, so the helper keeps waiting until the adapter
        // holds at least one entry.
        waitFor("menu", () -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** The titles of the open popup menu. */
    private static String menu() throws Exception {
        ListView list = popupMenu();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Joins titles with commas and no leading separator, so two entries give "A,B".
            sb.append(i == 0 ? "" : ",").append(text(list.getAdapter().getView(i, null, list), R.id.groupItem));
        }
        return sb.toString();
    }

    /** Taps the entry of the open popup menu with this title. */
    private static void pick(String title) throws Exception {
        ListView list = popupMenu();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each entry is inflated fresh with no convertView, so its text reflects the adapter's
            // data at this moment.
            View item = list.getAdapter().getView(i, null, list);
            if (title.equals(text(item, R.id.groupItem))) {
                // The position is passed as both position and id, and this runs the list's
                // item-click listener as a real tap would.
                list.performItemClick(item, i, i);
                return;
            }
        }
        // A missing title fails the test here instead of leaving the menu open unnoticed.
        throw new AssertionError("no menu entry " + title);
    }

    private static Scheduling.Posting posting(String id) {
        // Linear scan by id over the live store. It returns null once a posting is gone, which the
        // delete tests rely on.
        for (Scheduling.Posting p : server().store().scheduling.postings) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    private static List<Scheduling.Posting> postings() {
        // Returns the store's list itself, so a size read before publishing and get(before)
        // afterwards address the newly appended posting.
        return server().store().scheduling.postings;
    }

    /** Publish taps closer than 500 ms apart are dropped by ViewUtils.isFastDoubleClick. */
    private static void publish(Activity a) throws Exception {
        // The sleep comes before the tap, so every publish, including the first, falls outside the
        // window from any earlier tap on the same button.
        Thread.sleep(600);
        click(a, R.id.btn_sell_fabu);
    }

    @Test
    public void saleListingsOfOtherDealersSortAndCallTheSeller() throws Exception {
        MainTabActivity main = sellTab();
        // "zhishi" is the tag of the listings fragment on the sell tab.
        Fragment listings = main.getFragmentManager().findFragmentByTag("zhishi");
        Adapter rows = rows(listings, 3);
        // A throwaway parent lets getView inflate rows with layout params without attaching them
        // to the screen.
        ListView parent = new ListView(main);
        View first = rows.getView(0, null, parent);
        assertEquals("课时作业 二年级英语 上册", text(first, R.id.tv_main_sell_book));
        assertEquals("津门书社", text(first, R.id.tv_main_sell_name));
        assertEquals("拍卖单价：0.35", text(first, R.id.tv_main_sell_vip));
        assertEquals("万向会员价：8.00", text(first, R.id.tv_main_sell_wan));
        assertEquals("定价：16.00", text(first, R.id.tv_main_sell_discount));
        assertEquals("天津市 和平区", text(first, R.id.tv_main_sell_address));
        // The distance depends on the device's location, so only the unit suffix is checked.
        assertTrue(text(first, R.id.tv_main_sell_address2).endsWith("km"));

        // The call button starts an ACTION_CALL intent for the seller's number; Robolectric
        // captures it instead of dialling.
        first.findViewById(R.id.btn_main_sell_tell).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000002", call.getDataString());

        click(main, R.id.tv_order);
        assertEquals("全部,距离最近,单价最低,数量最多", menu());
        pick("数量最多");
        // Both the count and the first row are checked, because the old three rows stay in the
        // adapter until the sorted reply replaces them; a count check alone would pass at once.
        waitFor("sorted", () -> rows.getCount() == 3
                && "数量：200".equals(text(rows.getView(0, null, parent), R.id.tv_main_sell_num)));
        // With the quantity sort, the smallest quantity ends up last.
        assertEquals("数量：50", text(rows.getView(2, null, parent), R.id.tv_main_sell_num));
        // The sort header takes the picked title as its label.
        assertEquals("数量最多", text(listings.getView(), R.id.tv_order));
    }

    @Test
    public void purchaseRequestsFilteredBySeries() throws Exception {
        MainTabActivity main = sellTab();
        // Switches to the purchase-requests fragment, tagged "wenda".
        click(main, R.id.tv_main_sell_purchase);
        Fragment requests = main.getFragmentManager().findFragmentByTag("wenda");
        Adapter rows = rows(requests, 2);
        ListView parent = new ListView(main);
        assertEquals("求购单价：0.55", text(rows.getView(0, null, parent), R.id.tv_main_sell_vip));

        // Tv_bookname opens the series filter; picking a series reloads the list with only that
        // series.
        requests.getView().findViewById(R.id.Tv_bookname).performClick();
        pick("课时作业");
        // Waits for the count to drop from 2 to 1 rather than reading at once.
        rows(requests, 1);
        View row = rows.getView(0, null, parent);
        assertEquals("课时作业 三年级数学 下册", text(row, R.id.tv_main_sell_book));
        assertEquals("燕赵图书", text(row, R.id.tv_main_sell_name));
        assertEquals("求购单价：0.60", text(row, R.id.tv_main_sell_vip));
    }

    @Test
    public void publishSaleListingWithNarrowingPickers() throws Exception {
        MainTabActivity main = sellTab();
        click(main, R.id.btn_main_sell_me);
        // The button only starts SellMainActivity, so the captured intent is built into the
        // activity and taken through setup to resume.
        Intent open = shadowOf(main).getNextStartedActivity();
        SellMainActivity sell = Robolectric.buildActivity(SellMainActivity.class, open).setup().get();

        click(sell, R.id.ly_sell_book);
        // Each picker offers only the options that fit the earlier picks, as the shrinking menu
        // texts below show.
        assertEquals("同步练习,课时作业", menu());
        pick("同步练习");
        click(sell, R.id.ly_sell_grade);
        assertEquals("一年级,二年级", menu());
        pick("一年级");
        click(sell, R.id.ly_sell_subject);
        assertEquals("语文,数学", menu());
        pick("数学");
        click(sell, R.id.ly_sell_pressed);
        assertEquals("人教版", menu());
        pick("人教版");
        click(sell, R.id.ly_sell_subjecton);
        assertEquals("上册", menu());
        pick("上册");
        type(sell, R.id.et_sell_num, "30");
        type(sell, R.id.et_sell_dis, "0.5");
        // Captured before publishing so the new posting can be found at this index.
        int before = postings().size();
        publish(sell);

        waitForToast("发布成功！");
        // A successful publish finishes the screen.
        assertTrue(sell.isFinishing());
        Scheduling.Posting p = postings().get(before);
        assertEquals("1", p.uid);
        // inventory_id is the single book matching all five picks; type "0" marks a sale listing,
        // and the purchase form below sends "1".
        assertEquals("102", p.inventory_id);
        assertEquals("0", p.type);
        assertEquals(30, p.num);
        assertEquals("0.5", p.discount);
    }

    @Test
    public void publishPurchaseRequestRefusesPickersOutOfOrderAndEmptyFields() throws Exception {
        MainTabActivity main = sellTab();
        click(main, R.id.btn_main_sell_me);
        SellMainActivity sell = Robolectric.buildActivity(SellMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        click(sell, R.id.ly_main_sell_purchase);
        // Ids are looked up inside the "wenda" fragment's view, because both forms use the same
        // ids and an activity-wide lookup could resolve to the other form.
        View form = sell.getFragmentManager().findFragmentByTag("wenda").getView();

        // Opening a picker before the one it depends on shows a prompt toast and opens no menu.
        form.findViewById(R.id.ly_sell_grade).performClick();
        assertEquals("请选择书系！", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.ly_sell_book).performClick();
        pick("课时作业");
        form.findViewById(R.id.ly_sell_pressed).performClick();
        assertEquals("请选择年级！", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.ly_sell_grade).performClick();
        pick("三年级");
        form.findViewById(R.id.ly_sell_subject).performClick();
        pick("语文");
        form.findViewById(R.id.ly_sell_pressed).performClick();
        pick("人教版");
        form.findViewById(R.id.ly_sell_subjecton).performClick();
        pick("上册");

        int before = postings().size();
        // publish() clicks through the activity, so the wait before tapping this form's own button
        // is done by hand.
        Thread.sleep(600);
        form.findViewById(R.id.btn_sell_fabu).performClick();
        // Validation runs in a fixed order: quantity first, then discount present, then discount
        // numeric.
        assertEquals("填写数量！", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.et_sell_num)).setText("15");
        Thread.sleep(600);
        form.findViewById(R.id.btn_sell_fabu).performClick();
        assertEquals("填写折扣！", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.et_sell_dis)).setText("abc");
        Thread.sleep(600);
        form.findViewById(R.id.btn_sell_fabu).performClick();
        // A non-numeric discount is refused like an empty one, and this refusal is awaited instead
        // of read at once.
        waitForToast("折扣请填写大于0的数字");
        // None of the three refusals reached the store.
        assertEquals(before, postings().size());

        ((TextView) form.findViewById(R.id.et_sell_dis)).setText("0.65");
        Thread.sleep(600);
        form.findViewById(R.id.btn_sell_fabu).performClick();
        waitForToast("发布成功！");
        Scheduling.Posting p = postings().get(before);
        // These picks resolve to book 106, and type "1" marks a purchase request.
        assertEquals("106", p.inventory_id);
        assertEquals("1", p.type);
        assertEquals(15, p.num);
        assertEquals("0.65", p.discount);
    }

    @Test
    public void myPostingsListsOnlyMine() throws Exception {
        logIn();
        // ChangeActivity lists only the logged-in user's postings; two of them are in the store.
        ChangeActivity change = Robolectric.buildActivity(ChangeActivity.class).setup().get();
        final ListView list = (ListView) change.findViewById(R.id.list_me_changge);
        waitFor("my postings", () -> list.getAdapter().getCount() == 2);
        View request = list.getAdapter().getView(0, null, list);
        assertEquals("课时作业 二年级英语 上册", text(request, R.id.tv_main_sell_book));
        // Rows on this screen use shorter price labels than the sell tab does.
        assertEquals("求购价：0.30", text(request, R.id.tv_main_sell_vip));
        assertEquals("数量：100", text(request, R.id.tv_main_sell_num));
        assertEquals("建国书店", text(request, R.id.tv_main_sell_name));
        // The second row is the user's sale listing.
        assertEquals("拍卖价：0.50", text(list.getAdapter().getView(1, null, list), R.id.tv_main_sell_vip));
    }

    @Test
    public void editMyListingReloadsItAndSavesTheNewBook() throws Exception {
        logIn();
        ChangeActivity change = Robolectric.buildActivity(ChangeActivity.class).setup().get();
        final ListView list = (ListView) change.findViewById(R.id.list_me_changge);
        waitFor("my postings", () -> list.getAdapter().getCount() == 2);
        // Edits the second row, posting 506.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_main_sell_change).performClick();
        Intent open = shadowOf(change).getNextStartedActivity();
        // The screen to open gets the posting id and a type extra; the saved posting keeps type
        // "0" below, so this extra is not copied into the posting's type.
        assertEquals("506", open.getStringExtra("id"));
        assertEquals("1", open.getStringExtra("type"));

        final SellMainActivity sell = Robolectric.buildActivity(SellMainActivity.class, open).setup().get();
        // The detail arrives asynchronously; once the discount field is filled, the other fields
        // checked next are already set.
        waitFor("detail", () -> "0.50".equals(((TextView) sell.findViewById(R.id.et_sell_dis)).getText().toString()));
        assertEquals("课时作业", text(sell.getWindow().getDecorView(), R.id.tv_sell_book));
        assertEquals("三年级", text(sell.getWindow().getDecorView(), R.id.tv_sell_grade));
        assertEquals("语文", text(sell.getWindow().getDecorView(), R.id.tv_sell_subject));
        assertEquals("40", ((TextView) sell.findViewById(R.id.et_sell_num)).getText().toString());

        // Series and grade stay as loaded, and only the later pickers change; the new picks
        // resolve to book 105.
        click(sell, R.id.ly_sell_subject);
        pick("数学");
        click(sell, R.id.ly_sell_pressed);
        pick("北师大版");
        click(sell, R.id.ly_sell_subjecton);
        pick("下册");
        type(sell, R.id.et_sell_num, "60");
        int before = postings().size();
        publish(sell);

        waitForToast("修改成功！");
        Scheduling.Posting p = posting("506");
        assertEquals("105", p.inventory_id);
        assertEquals(60, p.num);
        assertEquals("0", p.type);
        // An edit updates posting 506 in place, so the store size is unchanged.
        assertEquals(before, postings().size());
    }

    @Test
    public void deleteMyPostingAfterTheConfirmDialog() throws Exception {
        logIn();
        ChangeActivity change = Robolectric.buildActivity(ChangeActivity.class).setup().get();
        final ListView list = (ListView) change.findViewById(R.id.list_me_changge);
        waitFor("my postings", () -> list.getAdapter().getCount() == 2);

        // The first row is posting 507, as the checks after the confirmation show.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_main_sell_delte).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("删除调货信息", text(dialog.getWindow().getDecorView(), R.id.top_title));
        // fou_button dismisses the dialog without a request, so both the list and the store keep
        // the posting.
        dialog.findViewById(R.id.fou_button).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(posting("507") != null);

        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_main_sell_delte).performClick();
        // go_login is the confirming button of this dialog; it sends the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.go_login).performClick();
        waitForToast("删除成功");
        // Only the deleted row leaves the list; posting 506 stays in the store.
        assertEquals(1, list.getAdapter().getCount());
        assertNull(posting("507"));
        assertFalse(posting("506") == null);
    }

    @Test
    public void aRefusedDeleteStillRedrawsTheList() throws Exception {
        // Every delete is refused with code 1 from the start of this test.
        server().replace("/scheduling/delscheduling", r -> { throw Reply.halt(1, "删除失败"); });
        logIn();
        ChangeActivity change = Robolectric.buildActivity(ChangeActivity.class).setup().get();
        final ListView list = (ListView) change.findViewById(R.id.list_me_changge);
        waitFor("my postings", () -> list.getAdapter().getCount() == 2);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_main_sell_delte).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.go_login).performClick();
        waitForToast("删除失败");
        // the next layout pass of the list
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        // A list creates child views only during layout, so this forced measure and layout at the
        // current size produces what it would draw next.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // The child count after that pass is asserted to be one.
        assertEquals(1, list.getChildCount());
    }

    /** A second book like {@code id} but of volume 下册, so only the chosen volume tells them apart. */
    private static void twinBook(String id, String twinId) {
        // Locks the store while the server may read it from its own thread.
        synchronized (server().store()) {
            // A Gson round trip makes a deep copy, so changing the twin leaves the original book
            // untouched.
            Book twin = server().store().gson.fromJson(server().store().gson.toJson(server().store().books.get(id)), Book.class);
            twin.id = twinId;
            // The twin differs from the original only in id and ceshu_id, so every pick except the
            // volume matches both books.
            twin.ceshu_id = "2";
            server().store().books.put(twinId, twin);
        }
    }

    /** Closes the open popup menu, once filled, without tapping an entry. */
    private static void closeMenu() throws Exception {
        // Waits for the menu to fill first, so the close acts on the popup that is actually
        // showing.
        popupMenu();
        // tv_pop closes the popup without choosing anything.
        shadowOf((Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pop).performClick();
    }

    /** Waits until the server has answered, leaving the answer unread by the screens (the main looper doesn't run). */
    private static void answeredMeanwhile(String path, int times) throws Exception {
        // A 10-second deadline. The loop polls the server's answer count every 20 ms on the test
        // thread without running the main looper, so no screen handles the reply yet.
        long end = System.currentTimeMillis() + 10000;
        while (server().answered(path) < times) {
            assertTrue("no answer to " + path, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void publishSaleListingNeedsAPickedVolumeAndSendsIt() throws Exception {
        // Book 107 is a twin of 102 with the other volume.
        twinBook("102", "107");
        MainTabActivity main = sellTab();
        click(main, R.id.btn_main_sell_me);
        SellMainActivity sell = Robolectric.buildActivity(SellMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String[] picks = {"同步练习", "一年级", "数学", "人教版"};
        int[] rows = {R.id.ly_sell_book, R.id.ly_sell_grade, R.id.ly_sell_subject, R.id.ly_sell_pressed};
        for (int i = 0; i < picks.length; i++) {
            click(sell, rows[i]);
            pick(picks[i]);
        }
        type(sell, R.id.et_sell_num, "30");
        type(sell, R.id.et_sell_dis, "0.5");
        // Opening and closing the volume picker leaves no volume chosen, so publishing is refused.
        click(sell, R.id.ly_sell_subjecton);
        closeMenu();
        int before = postings().size();
        publish(sell);
        assertEquals("请选择册数！", ShadowToast.getTextOfLatestToast());

        click(sell, R.id.ly_sell_subjecton);
        // With the twin present, the volume picker now offers both volumes.
        assertEquals("上册,下册", menu());
        pick("下册");
        publish(sell);
        waitForToast("发布成功！");
        assertEquals(before + 1, postings().size());
        // Picking the second volume selects the twin 107, not 102.
        assertEquals("107", postings().get(before).inventory_id);
    }

    @Test
    public void publishPurchaseRequestKeepsNoChoiceFromAClosedPicker() throws Exception {
        // Book 107 is a twin of 106 with the other volume.
        twinBook("106", "107");
        MainTabActivity main = sellTab();
        click(main, R.id.btn_main_sell_me);
        SellMainActivity sell = Robolectric.buildActivity(SellMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        click(sell, R.id.ly_main_sell_purchase);
        View form = sell.getFragmentManager().findFragmentByTag("wenda").getView();
        String[] picks = {"课时作业", "三年级", "语文", "人教版"};
        int[] rows = {R.id.ly_sell_book, R.id.ly_sell_grade, R.id.ly_sell_subject, R.id.ly_sell_pressed};
        for (int i = 0; i < picks.length; i++) {
            form.findViewById(rows[i]).performClick();
            pick(picks[i]);
        }
        ((TextView) form.findViewById(R.id.et_sell_num)).setText("15");
        ((TextView) form.findViewById(R.id.et_sell_dis)).setText("0.65");
        int before = postings().size();
        form.findViewById(R.id.ly_sell_subjecton).performClick();
        closeMenu();
        noClickGuard();
        form.findViewById(R.id.btn_sell_fabu).performClick();
        assertEquals("请选择册数！", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.ly_sell_subjecton).performClick();
        pick("下册");
        // Reopening an earlier picker and closing it resets the volume to its prompt, so a volume
        // chosen earlier is no longer sent.
        form.findViewById(R.id.ly_sell_pressed).performClick();
        closeMenu();
        assertEquals("请您选择", text(form, R.id.tv_sell_subjecton));
        noClickGuard();
        form.findViewById(R.id.btn_sell_fabu).performClick();
        assertEquals("请选择册数！", ShadowToast.getTextOfLatestToast());
        // Both refusals left the store untouched.
        assertEquals(before, postings().size());

        form.findViewById(R.id.ly_sell_subjecton).performClick();
        pick("下册");
        noClickGuard();
        form.findViewById(R.id.btn_sell_fabu).performClick();
        waitForToast("发布成功！");
        assertEquals("107", postings().get(before).inventory_id);
    }

    @Test
    public void editScreenShowsServerRefusalsAndFailures() throws Exception {
        logIn();
        // Every detail request is refused with code 3 before the edit screen opens.
        server().replace("/scheduling/getscheduling", r -> {
            throw Reply.halt(3, "调货信息已下架");
        });
        ChangeActivity change = Robolectric.buildActivity(ChangeActivity.class).setup().get();
        final ListView list = (ListView) change.findViewById(R.id.list_me_changge);
        waitFor("my postings", () -> list.getAdapter().getCount() == 2);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_main_sell_change).performClick();
        SellMainActivity sell = Robolectric.buildActivity(SellMainActivity.class, shadowOf(change).getNextStartedActivity()).setup().get();
        // Waits for two answers on the detail route before reading the refusal toast.
        waitForAnswers("/scheduling/getscheduling", 2);
        assertEquals("调货信息已下架", ShadowToast.getTextOfLatestToast());
        // A refusal of the detail shows its message but keeps the edit screen open.
        assertFalse(sell.isFinishing());

        // Throwing, instead of halting with a reply, makes the series list fail outright.
        server().replace("/list/booknamelist", r -> {
            throw new RuntimeException("down");
        });
        for (String tab : new String[] {"wenda", "zhishi"}) {
            // Resetting before each tab makes each wait see that tab's toast, not the previous
            // one.
            ShadowToast.reset();
            sell.getFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.ly_sell_book).performClick();
            // Both forms report the failure with the same timeout toast.
            waitForToast("网络连接超时");
        }
    }

    @Test
    public void repliesAfterLeavingTheSellScreensAreDropped() throws Exception {
        MainTabActivity main = sellTab();
        click(main, R.id.btn_main_sell_me);
        SellMainActivity sell = Robolectric.buildActivity(SellMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        server().replace("/list/booknamelist", r -> {
            throw Reply.halt(Reply.RELOGIN, "请重新登录");
        });
        // A baseline count, so the wait below targets the answer caused by this tap.
        int books = server().answered("/list/booknamelist");
        sell.findViewById(R.id.ly_sell_book).performClick();
        // The reply is answered but not yet handled, so it is still pending when the screen is
        // left.
        answeredMeanwhile("/list/booknamelist", books + 1);
        leave(sell);
        // The pending reply is then delivered after the screen is gone; the test passes if
        // handling it breaks nothing.
        waitForAnswers("/list/booknamelist", books + 1);

        server().replace("/scheduling/schedulinglist", r -> {
            throw Reply.halt(Reply.RELOGIN, "请重新登录");
        });
        int lists = server().answered("/scheduling/schedulinglist");
        // Repeats the same check for a list reload on the main tabs.
        click(main, R.id.tv_order);
        pick("数量最多");
        answeredMeanwhile("/scheduling/schedulinglist", lists + 1);
        leave(main);
        waitForAnswers("/scheduling/schedulinglist", lists + 1);
    }

    private static ListView list(Fragment f) {
        return ((PullToRefreshListView) f.getView().findViewById(R.id.li_main_sell)).getRefreshableView();
    }

    /** Scrolls the fragment's list to its last row (the pull-up footer after it can't be selected) and lets it rest there. */
    private static void scrollToEnd(Fragment f) {
        ListView list = list(f);
        // getCount includes the pull-up footer at count-1, so count-2 is the last row that can be
        // selected.
        list.setSelection(list.getCount() - 2);
        // Measure and layout make the selection take effect, so the visible positions the scroll
        // listener reads are current.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        ((AbsListView.OnScrollListener) f.getView().findViewById(R.id.li_main_sell)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Two pages, then a sort picked (the user scrolls on before its rows come), then two pages again. */
    private static void pagesAfterAFilter(Fragment f, int total) throws Exception {
        // Pages hold 10 rows, so the first load shows 10 and scrolling to the end loads the rest.
        rows(f, 10);
        scrollToEnd(f);
        rows(f, total);
        f.getView().findViewById(R.id.tv_order).performClick();
        pick("数量最多");
        // Scrolls while the sorted reply is still pending.
        list(f).scrollListBy(list(f).getHeight());
        // The sort restarts from a first page of 10 rows, and the second page after it must still
        // load.
        rows(f, 10);
        scrollToEnd(f);
        rows(f, total);
    }

    @Test
    public void listingsPickedAfterPagingLoadTheirSecondPage() throws Exception {
        // Locked because the server thread reads the store while it is changed.
        synchronized (server().store()) {
            for (int i = 0; i < 20; i++) {
                Scheduling.Posting p = new Scheduling.Posting();
                p.id = String.valueOf(600 + i);
                p.uid = "2";
                p.inventory_id = "101";
                // Alternating types add 10 sale listings and 10 purchase requests by user 2.
                p.type = String.valueOf(i % 2);
                p.num = 10 + i;
                p.discount = "0.50";
                postings().add(p);
            }
        }
        MainTabActivity main = sellTab();
        // 3 existing listings plus 10 new ones give 13.
        pagesAfterAFilter(main.getFragmentManager().findFragmentByTag("zhishi"), 13);
        click(main, R.id.tv_main_sell_purchase);
        // 2 existing requests plus 10 new ones give 12.
        pagesAfterAFilter(main.getFragmentManager().findFragmentByTag("wenda"), 12);
    }

    @Test
    public void recreatedSellScreensSwitchTheirOwnTabs() throws Exception {
        MainTabActivity main = sellTab();
        click(main, R.id.btn_main_sell_me);
        ActivityController<SellMainActivity> sell = Robolectric.buildActivity(SellMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        click(sell.get(), R.id.ly_main_sell_purchase);
        // Destroys and rebuilds the activity, and its FragmentManager restores both fragments.
        sell.recreate();
        click(sell.get(), R.id.ly_main_sell_sell);
        FragmentManager fm = sell.get().getFragmentManager();
        // Exactly two fragments remain, so the recreated screen did not add duplicates while
        // switching tabs.
        assertEquals(2, fm.getFragments().size());
        assertTrue(fm.findFragmentByTag("wenda").isHidden());
        assertFalse(fm.findFragmentByTag("zhishi").isHidden());
    }

    @Test
    public void listingsShowFailedMenusAndRefusedLists() throws Exception {
        MainTabActivity main = sellTab();
        // Sort menus fail outright, while list loads are refused with FAIL.
        server().replace("/scheduling/getsortlist", r -> {
            throw new RuntimeException("down");
        });
        server().replace("/scheduling/schedulinglist", r -> {
            throw Reply.halt(Reply.FAIL, "参数错误");
        });
        // Opening the purchase tab loads its list, and the refusal message is shown.
        click(main, R.id.tv_main_sell_purchase);
        waitForToast("参数错误");
        for (String tag : new String[] {"zhishi", "wenda"}) {
            ShadowToast.reset();
            main.getFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.tv_order).performClick();
            waitForToast("网络连接超时");
        }
        ShadowToast.reset();
        // The series filter still works, and the list reload it triggers shows the refusal again.
        click(main, R.id.Tv_bookname);
        pick("课时作业");
        waitForToast("参数错误");
    }

    @Test
    public void myPostingsShowTheRowsBeforeOneWithoutADiscount() throws Exception {
        logIn();
        // Changes the store directly, with no request, so the next load of this user's postings
        // sees it.
        posting("506").discount = null; // the older one, listed second
        ChangeActivity change = Robolectric.buildActivity(ChangeActivity.class).setup().get();
        waitForAnswers("/scheduling/userscheduling", 1);
        ListView list = (ListView) change.findViewById(R.id.list_me_changge);
        // Only the row before the posting without a discount is listed.
        assertEquals(1, list.getCount());
    }

    @Test
    public void theSellTabOpensAfterTheCartShowedThePurchaseTab() throws Exception {
        logIn();
        MainTabActivity main = openMainTabs().get();
        // This broadcast makes the main tabs load the cart's book list before the sell tab is
        // opened.
        app().sendBroadcast(new Intent("com.galtavex.buy009"));
        waitForAnswers("/buy/booklist", 1);
        click(main, R.id.id_tab_bottom_contact);
        waitForAnswers("/scheduling/schedulinglist", 1);
        // The listings still load their three rows after that.
        rows(main.getFragmentManager().findFragmentByTag("zhishi"), 3);
    }
}
