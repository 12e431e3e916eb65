/*
 * Exercises the catalogue tab: listing, filter menus, paging, quantity editing and adding to the
 * cart, all against the fake server. The list helpers unwrap the pull-to-refresh view down to the
 * adapter inside its HeaderViewListAdapter, so counts and items exclude the header and footer
 * rows. listAnswers is state shared by openCatalogue, filter and the paging tests. It counts
 * /buy/booklist answers so that each wait targets the exact answer a step triggered and an earlier
 * answer cannot satisfy it. Library internals (the pull listener and the xUtils HTTP pool) are
 * reached by reflection to trigger a pull-up and to time a race.
 */
package com.galtavex.dealer.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.model.MenuModel;
import com.galtavex.dealer.model.PurchaseModel2;
import com.galtavex.dealer.ui.MainTabActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import server.Book;

/** J17 browse and filter the catalogue, J18 add a book to the cart (PurchaseListFragment, PurchaseAdapter). */
public class PurchaseTest extends CartScreens {

    /**
     * Returns the inner ListView, whose adapter is the header-wrapped one.
     */
    private static ListView bookList(MainTabActivity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.li_main_purchase)).getRefreshableView();
    }

    private static ListAdapter books(ListView list) {
        // The wrapped adapter holds only the books, so a count of 6 means six books and no extra
        // rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static void waitForBooks(final ListView list, final int count) throws Exception {
        // Rows appear only after the answer has been parsed on the main thread, so this polls
        // instead of asserting once.
        waitFor(count + " books", () -> books(list).getCount() == count);
    }

    /** /buy/booklist answers so far: the tab's first page, then one per filter picked */
    private int listAnswers;

    private MainTabActivity openCatalogue() throws Exception {
        MainTabActivity main = openTab(R.id.id_tab_bottom_friend);
        // Resets the counter to 1 for the tab's first page, so every test starts counting from the
        // same point.
        waitForAnswers("/buy/booklist", listAnswers = 1);
        return main;
    }

    /**
     * Opens a filter menu, picks the entry with this title ("" = the blank first entry, no filter)
     * and waits for the list it asks for: answers to earlier picks can't arrive after it.
     */
    private void filter(MainTabActivity main, int labelId, final String title) throws Exception {
        main.findViewById(labelId).performClick();
        final GridView menu = (GridView) shadowOf(main.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lvGroup);
        // A one-element array lets the lambda record the found position.
        final int[] position = {-1};
        waitFor("menu entry " + title, () -> {
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                // Entry 0 matches only the empty title, so a real title is never matched to the
                // blank first entry. If several entries match, the last one found wins.
                if (title.equals(((MenuModel) menu.getAdapter().getItem(i)).getTitle()) && (i > 0 || title.isEmpty())) {
                    position[0] = i;
                }
            }
            return position[0] >= 0;
        });
        // The menu is filled asynchronously, so this polls until the wanted entry exists before
        // tapping it.
        menu.performItemClick(null, position[0], position[0]);
        // Pre-increments so this pick waits for its own answer, not one it has already counted.
        waitForAnswers("/buy/booklist", ++listAnswers);
    }

    @Test
    public void catalogueIsBrowsedFilteredAndPaged() throws Exception {
        MainTabActivity main = openCatalogue();
        ListView list = bookList(main);
        waitForBooks(list, 6);
        View row = row(list, R.id.tv_pur_bookname, "同步练习 一年级语文 上册 (10册/包)");
        // Book 101's row shows its two prices, 12.0 and 20.0, and starts with a quantity of 10.
        assertEquals("12.0", text(row, R.id.tv_pur_discount));
        assertEquals("20.0", text(row, R.id.tv_pur_discount1));
        assertEquals("10", text(row, R.id.et_pur_num));

        filter(main, R.id.Tv_grade, "二年级");
        // The grade filter narrows the six books to two.
        waitForBooks(list, 2);
        assertEquals("二年级", text(main.getWindow().getDecorView(), R.id.Tv_grade));
        filter(main, R.id.tv_subjecton, "上册");
        waitForBooks(list, 1);
        assertEquals("课时作业 二年级英语 上册", ((PurchaseModel2.DataBean) books(list).getItem(0)).getTitle());
        // Clearing the grade keeps the 上册 filter, so four books remain.
        filter(main, R.id.Tv_grade, "");
        waitForBooks(list, 4);
        filter(main, R.id.tv_pressed, "北师大版");
        // No waitForBooks here: filter has already waited for the answer, and this answer holds no
        // books, so the empty marker shows.
        assertEquals(0, books(list).getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.icon_me_buy_no1).getVisibility());
        filter(main, R.id.tv_pressed, "");
        // With the publisher cleared, the subject combines with 上册 and gives two books.
        filter(main, R.id.tv_subject, "语文");
        waitForBooks(list, 2);

        // pulling up asks for page 2, which is past the end
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.li_main_purchase);
        // The refresh listener is a private field, so the pull-up is invoked directly without a
        // touch gesture.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(ptr)).onPullUpToRefresh(ptr);
        waitForShownToast("已经加载全部");
        // The page past the end adds no rows.
        assertEquals(2, books(list).getCount());
    }

    @Test
    public void bookIsAddedToTheCartAndTheBadgeCountsIt() throws Exception {
        MainTabActivity main = openCatalogue();
        final View badge = main.findViewById(R.id.re_me_dian);
        // The badge stays hidden until something is added.
        assertTrue(badge.getVisibility() != View.VISIBLE);
        View row = row(bookList(main), R.id.tv_pur_bookname, "同步练习 一年级语文 上册");
        row.findViewById(R.id.tv_pur_add).performClick();
        // Tapping plus raises 10 to 11 before buying, so the cart should hold 11.
        assertEquals("11", text(row, R.id.et_pur_num));
        row.findViewById(R.id.btn_pur_buy).performClick();
        waitForShownToast("已加入购物车");
        waitFor("badge", () -> badge.getVisibility() == View.VISIBLE);
        // The badge counts distinct books (1), not copies (11).
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.tv_home_num));

        Map<String, Integer> expected = new LinkedHashMap<String, Integer>();
        expected.put("101", 11);
        assertEquals(expected, server().store().cart("1"));
    }

    @Test
    public void quantityBelowMinNumOrNotANumberIsRefused() throws Exception {
        MainTabActivity main = openCatalogue();
        View row = row(bookList(main), R.id.tv_pur_bookname, "同步练习 二年级语文 下册");
        EditText box = (EditText) row.findViewById(R.id.et_pur_num);
        assertEquals("20", box.getText().toString());
        // 9 is below this book's minimum of 10, which its row shows as a default of 20.
        box.setText("9");
        row.findViewById(R.id.btn_pur_buy).performClick();
        waitForShownToast("选购的数量不低于10本");
        box.setText("十");
        row.findViewById(R.id.tv_pur_dele).performClick();
        // Minus leaves a non-number unchanged, while plus on a non-number gives 1, as if it
        // started from 0.
        assertEquals("十", box.getText().toString());
        row.findViewById(R.id.tv_pur_add).performClick();
        assertEquals("1", box.getText().toString());
        box.setText("x");
        // Clears the earlier toast with the same text, so showedToast proves this tap raised its
        // own.
        ShadowToast.reset();
        row.findViewById(R.id.btn_pur_buy).performClick();
        assertTrue(ShadowToast.showedToast("选购的数量不低于10本"));
        // None of the refused buys reached the server's cart.
        assertTrue(server().store().cart("1").isEmpty());
    }

    @Test
    public void rowsScrolledAwayAndBackKeepTheirOwnQuantity() throws Exception {
        MainTabActivity main = openCatalogue();
        ListView list = bookList(main);
        waitForBooks(list, 6);
        row(list, R.id.tv_pur_bookname, "同步练习 一年级语文 上册").findViewById(R.id.tv_pur_add).performClick();
        // Three screens down recycles the first row's view for another entry.
        scroll(list, 1);
        EditText last = (EditText) row(list, R.id.tv_pur_bookname, "课时作业 三年级语文 上册").findViewById(R.id.et_pur_num);
        last.setText("12");
        // a number too long for an int, typed on
        last.getText().append("0000000000000");
        scroll(list, -1);
        View first = row(list, R.id.tv_pur_bookname, "同步练习 一年级语文 上册");
        // The first entry still shows its own 11: quantities follow the entry, not the recycled
        // view, and the overlong number typed into the other row did not change it.
        assertEquals("11", text(first, R.id.et_pur_num));
        first.findViewById(R.id.btn_pur_buy).performClick();
        waitForShownToast("已加入购物车");
        assertEquals(Integer.valueOf(11), server().store().cart("1").get("101"));
    }

    /** Scrolls the list three screens down (1) or up (-1), as a fling does. */
    private static void scroll(ListView list, int direction) {
        for (int i = 0; i < 3; i++) {
            // Lays the list out after each step so rows are bound again before the next scroll.
            list.scrollListBy(direction * list.getHeight());
            layOut();
        }
    }

    /** Ten more books like 101 (first grade), ids 200-209. */
    private static void tenCopiesOf101() {
        for (int i = 0; i < 10; i++) {
            // A Gson round trip copies book 101, so setting the id does not change the original
            // entry.
            Book b = new Gson().fromJson(new Gson().toJson(server().store().books.get("101")), Book.class);
            b.id = String.valueOf(200 + i);
            server().store().books.put(b.id, b);
        }
    }

    @Test
    public void catalogueAsksOncePerBottomAndPagesAFilteredListFromItsStart() throws Exception {
        tenCopiesOf101(); // 16 books, 12 of them for the first grade
        MainTabActivity main = openCatalogue();
        ListView list = bookList(main);
        // The first page holds 10 of the 16 books.
        waitForBooks(list, 10);
        atBottom(main);
        // Reaching the bottom twice must ask only once; the next line expects exactly one more
        // answer.
        atBottom(main);
        waitForAnswers("/buy/booklist", ++listAnswers);
        waitForBooks(list, 16);
        // No extra request was answered after page 2 arrived.
        assertEquals(listAnswers, server().answered("/buy/booklist"));
        filter(main, R.id.Tv_grade, "一年级");
        // The filter restarts paging from page 1: 10 of the 12 first-grade books.
        waitForBooks(list, 10);
        atBottom(main);
        waitForAnswers("/buy/booklist", ++listAnswers);
        // The next bottom adds the remaining 2 books.
        waitForBooks(list, 12);
    }

    @Test
    public void aLatePageOfTheListBeforeAFilterIsDropped() throws Exception {
        tenCopiesOf101(); // 16 books: a second page of 6
        MainTabActivity main = openCatalogue();
        ListView list = bookList(main);
        waitForBooks(list, 10);
        main.findViewById(R.id.Tv_grade).performClick();
        GridView menu = (GridView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup);
        // Waits for the grade menu's 4 entries so the pick can be made at the precise moment
        // below.
        waitFor("grade menu", () -> menu.getAdapter().getCount() == 4);
        // page 2 has come but is not taken yet when the grade is picked; the server holds the grade's page 1
        atBottom(main);
        Field http = HttpTask.class.getDeclaredField("HTTP_EXECUTOR");
        http.setAccessible(true);
        // The xUtils HTTP pool is private; its active count shows when page 2's request has
        // finished on the background thread.
        ThreadPoolExecutor requests = ((PriorityExecutor) http.get(null)).getThreadPoolExecutor();
        long end = System.currentTimeMillis() + 10000;
        // Waits, for at most 10 s, until page 2 has been answered and no request is still running,
        // so its result is waiting for the main looper.
        while ((server().answered("/buy/booklist") < 2 || requests.getActiveCount() > 0) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        synchronized (server().store()) {
            // While this block holds the store's monitor, the pick and the looper idle run with
            // the grade's page 1 still held back, as the comment above says.
            menu.performItemClick(null, 1, 1);
            shadowOf(Looper.getMainLooper()).idle();
            // Idling delivers the stale page 2 along with the pick; an empty list shows that page
            // was dropped and the list cleared for the filter.
            assertEquals(0, books(list).getCount());
        }
        waitForAnswers("/buy/booklist", 3);
        waitForBooks(list, 10);
        // Book 101's title at position 2 shows that the list is the grade's page 1 and holds
        // nothing left over from page 2.
        assertEquals("同步练习 一年级语文 上册", ((PurchaseModel2.DataBean) books(list).getItem(2)).getTitle());
    }

    /** Scrolls the catalogue to its last row and lets it come to rest there. */
    private static void atBottom(MainTabActivity main) {
        // Delegates to the CartScreens helper that takes the pull-to-refresh view.
        atBottom((PullToRefreshListView) main.findViewById(R.id.li_main_purchase));
    }
}
