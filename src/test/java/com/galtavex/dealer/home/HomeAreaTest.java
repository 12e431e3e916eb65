/*
 * Helpers shared by the home-area Robolectric tests: they find a home sub-tab's pull-to-refresh
 * list through the main tab activity's content fragment, drive rows, taps and pull gestures, and
 * poll with waitFor until the app reacts. started is the hub: every navigation helper clicks, then
 * polls the activity and then the application for the next started intent of the expected class,
 * and callers build the next activity from that intent. openBook chains login, the main tabs, the
 * "news" list and started into a ready book page. firstPageFails swaps one server endpoint while
 * keeping its real handler for later pages.
 */
package com.galtavex.dealer.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtavex.dealer.AppTest;
import com.galtavex.dealer.R;
import com.galtavex.dealer.ui.HomePage.NewBookActivity;
import com.galtavex.dealer.ui.MainTabActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.Api;
import server.DealerServer;
import server.Reply;

/** What the home and book-content tests share: started screens, list rows and pull gestures. */
abstract class HomeAreaTest extends AppTest {

    /** The list of the home tab's sub-tab with this fragment tag ("news", "active_alt", …). */
    static PullToRefreshListView homeList(MainTabActivity main, String tag) {
        // The home fragment sits in the id_content container and its sub-tabs are child fragments
        // found by tag, so the tab must have been shown and its view inflated, or the lookup and
        // getView return null and this line throws.
        Fragment home = main.getFragmentManager().findFragmentById(R.id.id_content);
        return (PullToRefreshListView) home.getChildFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.li_home_active_list);
    }

    /** The showcase page of book 1, as the home tab's first row opens it, once its info has come. */
    static NewBookActivity openBook() throws Exception {
        logIn();
        MainTabActivity main = openMainTabs().get();
        ListView rows = homeList(main, "news").getRefreshableView();
        // The news list's first page holds 10 rows, so waiting for all of them means the adapter
        // is filled before row 0 is tapped.
        waitForRows(rows, 10);
        tapRow(rows, 0);
        // setup drives create, start and resume on the started intent, so the page sends its info
        // request.
        final NewBookActivity book = Robolectric.buildActivity(NewBookActivity.class, started(main, NewBookActivity.class)).setup().get();
        // Waiting for this exact text in the view shows that the book info request has answered
        // and been bound.
        waitFor("book info", () -> "128".equals(((TextView) book.findViewById(R.id.tv_new_home_num)).getText().toString()));
        return book;
    }

    /** What the book page's entry button in grid row {@code row} (0-4), left or right, starts. */
    static Intent entry(NewBookActivity book, int row, boolean left, Class<?> target) throws Exception {
        ListView buttons = (ListView) book.findViewById(R.id.li_new_home_tag);
        // getView binds a fresh row view with its click listeners, so the click works with no
        // layout pass; row must be below the adapter's count of 5.
        View rowView = buttons.getAdapter().getView(row, null, buttons);
        rowView.findViewById(left ? R.id.re_new_home_bottom1 : R.id.re_new_home_bottom2).performClick();
        return started(book, target);
    }

    /** The next screen the activity (or the app) starts; it must be of the target class. */
    static Intent started(final Activity from, final Class<?> target) throws Exception {
        // A one-element array lets the anonymous Callable hand the matching intent back, since the
        // local it captures must be final.
        final Intent[] next = new Intent[1];
        waitFor(target.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each getNextStartedActivity call takes the intent off the queue; the activity's
                // own queue is checked first, then the application's, which holds starts made
                // through an application context.
                Intent i = shadowOf(from).getNextStartedActivity();
                if (i == null) {
                    i = shadowOf(from.getApplication()).getNextStartedActivity();
                }
                // Only the component's full class name is compared; an intent of another class is
                // consumed and dropped, and once next[0] is set it stays set.
                if (i != null && target.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                }
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Waits until the list shows this many data rows (header and footer views not counted). */
    static void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dataRows(list) == rows;
            }
        });
    }

    /**
     * Headers and footers count in the wrapped adapter, so they are subtracted: with one header,
     * one footer and 12 data rows the adapter reports 14 and this returns 12. A list with no
     * adapter yet counts as 0, so waiting can start before binding.
     */
    static int dataRows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Data row i as the adapter binds it (its listeners bound too). */
    static View row(ListView list, int i) {
        // The adapter puts header views first, so data row i sits at the header count plus i.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A tap on data row i (list positions count the header views). */
    static void tapRow(ListView list, int i) {
        // A null view and id 0 are passed; the position alone selects the row.
        list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
    }

    /** What releasing a pull does: the list's pull-down or pull-up callback. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void pull(PullToRefreshBase view, boolean up) throws Exception {
        // The library keeps the two-way listener in a private field, so reflection reads it and
        // calls the callback directly instead of simulating a drag; the list must have been given
        // an OnRefreshListener2.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) f.get(view);
        // up selects the pull-up callback, which the tests use to load the next page; otherwise
        // the pull-down callback reloads from page 1.
        if (up) {
            listener.onPullUpToRefresh(view);
        } else {
            listener.onPullDownToRefresh(view);
        }
    }

    /**
     * From now on page 1 of this path fails (code 3, no data); the server answers its other pages
     * as before. Returns the server's own endpoint, to put back with server().replace.
     */
    static Api firstPageFails(final String path) {
        // The throwaway DealerServer shares the live server's store, and its register override
        // keeps only the handler passed for path, so real[0] holds that path's real endpoint
        // without touching the live server's routes.
        final Api[] real = new Api[1];
        new DealerServer(server().store()) {
            @Override
            public void register(String p, Api api) {
                if (p.equals(path)) {
                    real[0] = api;
                }
            }

            @Override
            public String baseUrl() {
                return server().baseUrl();
            }
        };
        // Page 1 now halts with code 3 and the message; every other page goes to the captured
        // handler and gets the same data as before.
        server().replace(path, r -> {
            if (r.page() == 1) {
                throw Reply.halt(3, "稍后再试");
            }
            return real[0].handle(r);
        });
        return real[0];
    }
}
