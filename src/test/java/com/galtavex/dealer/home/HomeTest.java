/*
 * Robolectric tests covering the home tab's paged lists, a showcase book's page and its ten entry
 * buttons, the book's photo gallery with saving and sharing, and an entry's web page. Each test
 * logs in and opens the main tabs, often through openBook, then acts through clicks and direct
 * pull or scroll callbacks. It waits on row counts, toasts, started intents or the test server's
 * answer counts per path. Expected texts and counts come from the test server's data. Some tests
 * change the shared store's page size or replace an endpoint before acting, so request counts are
 * read relative to a value taken first.
 */
package com.galtavex.dealer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.ui.CommonUI.Comment1Activity;
import com.galtavex.dealer.ui.CommonUI.CommentActivity;
import com.galtavex.dealer.ui.HomePage.ApplyOneActivity;
import com.galtavex.dealer.ui.HomePage.BaseListView2Activity;
import com.galtavex.dealer.ui.HomePage.BaseListViewActivity;
import com.galtavex.dealer.ui.HomePage.BookScanActivity;
import com.galtavex.dealer.ui.HomePage.NewBookActivity;
import com.galtavex.dealer.ui.HomePicture.AllPictureActivity;
import com.galtavex.dealer.ui.HomePicture.IconShowActivity;
import com.galtavex.dealer.ui.HomePicture.ImageBrowserActivity;
import com.galtavex.dealer.ui.MainTabActivity;
import com.galtavex.dealer.ui.MainWebActivity;
import com.galtavex.dealer.session.PrefsHelper;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

/** J6-J9: the home tab's lists, a showcase book's page, its photo gallery and its web pages. */
public class HomeTest extends HomeAreaTest {

    static String fetch(String url) throws Exception {
        // The \A delimiter matches only at the start of input, so next returns the whole body as
        // one token; an empty body makes next throw NoSuchElementException.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** The WeChat SDK refuses every request: WeChat is not on the device. */
    private static void waitForWeChatAbsent() throws Exception {
        waitFor("WeChat SDK answer", () -> {
            // The SDK logs its refusal, so finding this message in Robolectric's captured log
            // shows the share reached the SDK call.
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.contains("sendReq failed for wechat app signature check failed")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void homeTabListsEachTypePageByPageUpToTheEnd() throws Exception {
        logIn();
        MainTabActivity main = openMainTabs().get();
        PullToRefreshListView news = homeList(main, "news");
        ListView rows = news.getRefreshableView();
        // The news tab's first page brings 10 rows; the first row's four texts are checked against
        // the server's first book.
        waitForRows(rows, 10);
        View first = row(rows, 0);
        assertEquals("新课标同步练习 一年级语文", text(first, R.id.main_home_subtitle));
        assertEquals("人教版 秋季新版", text(first, R.id.main_home_time));
        assertEquals("秋季新书预订中", text(first, R.id.main_home_title));
        assertEquals("独家代理", text(first, R.id.main_home_agency));

        // A pull-up loads page 2 and its 2 rows make 12; a second pull-up finds no further page,
        // shows the toast and leaves 12 rows.
        pull(news, true);
        waitForRows(rows, 12);
        pull(news, true);
        waitForToast("没有更多了");
        assertEquals(12, dataRows(rows));
        // A pull-down reloads from page 1 and replaces the rows, so the count returns to 10 rather
        // than growing to 22.
        pull(news, false);
        waitForRows(rows, 10);

        int[] tabs = {R.id.tv_home_tab_two, R.id.tv_home_tab_three, R.id.tv_home_tab_four};
        String[] tags = {"active_alt", "active", "active_news"};
        String[] titles = {"寒假作业 三年级", "书店经营分享会", "新学期订货会通知"};
        int[] counts = {2, 1, 1};
        // Each sub-tab is clicked before homeList so its fragment exists; counts[i] - 1 is the
        // last data row, whose subtitle is checked, e.g. row 1 of the 2 in "active_alt".
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            ListView list = homeList(main, tags[i]).getRefreshableView();
            waitForRows(list, counts[i]);
            assertEquals(titles[i], text(row(list, counts[i] - 1), R.id.main_home_subtitle));
        }

        // Row 1 is the second book, so the started page gets sbid "2" and that book's title.
        tapRow(rows, 1);
        Intent book = started(main, NewBookActivity.class);
        assertEquals("2", book.getStringExtra("sbid"));
        assertEquals("新课标同步练习 数学", book.getStringExtra("title"));
    }

    @Test
    public void showcaseBookShowsItsInfoAndItsTenEntries() throws Exception {
        NewBookActivity book = openBook();
        assertEquals("秋季新书预订中", ((TextView) book.findViewById(R.id.tv_new_home_ad)).getText().toString());
        assertEquals("独家代理", ((TextView) book.findViewById(R.id.tv_new_home_style)).getText().toString());
        GridView labels = (GridView) book.findViewById(R.id.gv_new_home_tag);
        assertEquals(3, labels.getAdapter().getCount());
        assertEquals("人教版", text(labels.getAdapter().getView(1, null, labels), R.id.groupItem));
        ViewGroup header = (ViewGroup) book.findViewById(R.id.vpp);
        // The header container's first child is the pager of the book's pictures, 2 in the server
        // data.
        assertEquals(2, ((ViewPager) header.getChildAt(0)).getAdapter().getCount());

        // five rows of two entry buttons; each opens the screen its model names
        ListView buttons = (ListView) book.findViewById(R.id.li_new_home_tag);
        assertEquals(5, buttons.getAdapter().getCount());
        // targets[i][side] is the screen each button opens and booktypes[i][side] the booktype
        // extra it carries; row 0's left button opens the web page with a URL instead, so its
        // empty booktype is never checked.
        Class<?>[][] targets = {
                {MainWebActivity.class, BaseListView2Activity.class},
                {BaseListView2Activity.class, BookScanActivity.class},
                {BaseListView2Activity.class, BaseListView2Activity.class},
                {CommentActivity.class, Comment1Activity.class},
                {BaseListViewActivity.class, BaseListView2Activity.class}};
        String[][] booktypes = {{"", "2"}, {"3", "99"}, {"4", "5"}, {"96", "97"}, {"6", "7"}};
        for (int i = 0; i < 5; i++) {
            View rowView = buttons.getAdapter().getView(i, null, buttons);
            for (int side = 0; side < 2; side++) {
                rowView.findViewById(side == 0 ? R.id.re_new_home_bottom1 : R.id.re_new_home_bottom2).performClick();
                Intent next = started(book, targets[i][side]);
                if (i == 0 && side == 0) {
                    // The URL is built from the base URL, book 1, uid 1 and the stored key, and
                    // fetching it checks the server serves that page's content.
                    assertEquals(server().baseUrl() + "/page/book/1/uid/1/key/" + PrefsHelper.getKey(app()), next.getStringExtra("URL"));
                    assertTrue(fetch(next.getStringExtra("URL")).contains("配合新课标编写"));
                } else {
                    assertEquals(booktypes[i][side], next.getStringExtra("booktype"));
                    assertEquals("1", next.getStringExtra("sbid"));
                }
            }
        }
        // The separate question button opens the apply screen for the same book, sbid "1".
        click(book, R.id.tv_new_home_quest);
        assertEquals("1", started(book, ApplyOneActivity.class).getStringExtra("sbid"));
    }

    @Test
    public void galleryShowsTheGroupsPagesThePhotosAndSavesAndSharesOne() throws Exception {
        NewBookActivity book = openBook();
        ViewPager header = (ViewPager) ((ViewGroup) book.findViewById(R.id.vpp)).getChildAt(0);
        // Clicking the first header picture opens the photo groups screen.
        header.getChildAt(0).performClick();
        IconShowActivity groups = Robolectric.buildActivity(IconShowActivity.class, started(book, IconShowActivity.class)).setup().get();
        ListView groupList = (ListView) groups.findViewById(R.id.lsa_look_lv);
        // The book has 2 photo groups; row 1 is the inner-pages group with 12 photos, of which the
        // preview grid shows 9.
        waitForRows(groupList, 2);
        View inner = row(groupList, 1);
        assertEquals("内页", text(inner, R.id.is_tv));
        assertEquals("12张", text(inner, R.id.is_alls_tv));
        assertEquals(9, ((GridView) inner.findViewById(R.id.item_is_gv)).getAdapter().getCount());

        inner.findViewById(R.id.is_all_tv).performClick();
        Intent all = started(groups, AllPictureActivity.class);
        // The group's type "2" is passed on so the grid lists that group's photos.
        assertEquals("2", all.getStringExtra("type"));
        AllPictureActivity grid = Robolectric.buildActivity(AllPictureActivity.class, all).setup().get();
        PullToRefreshGridView pictures = (PullToRefreshGridView) grid.findViewById(R.id.allpicture_gv);
        GridView photos = pictures.getRefreshableView();
        // The first page brings 10 photos and a pull-up adds the last 2, making 12.
        waitFor("first page", () -> photos.getAdapter().getCount() == 10);
        pull(pictures, true);
        waitFor("second page", () -> photos.getAdapter().getCount() == 12);
        // the browser gets every photo the grid shows, whichever page brought it
        photos.performItemClick(null, 3, 0);
        Intent show = started(grid, ImageBrowserActivity.class);
        assertEquals(12, show.getStringArrayListExtra("photos").size());

        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, show).setup().get();
        assertEquals("4/12", ((TextView) browser.findViewById(R.id.tv_main_top_title)).getText().toString());
        click(browser, R.id.down_iv);
        // The saved file is named for the fourth photo; the toast showing its path marks the end
        // of the save, and bytes 1 to 3 of a PNG signature read "PNG".
        File saved = new File(Environment.getExternalStorageDirectory(), "page4.png");
        waitForToast(saved.toString());
        byte[] png = Files.readAllBytes(saved.toPath());
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));

        click(browser, R.id.share_iv);
        // The share dialog's friends button sends the request that the SDK refuses.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_friends).performClick();
        waitForWeChatAbsent();
    }

    @Test
    public void webPageIsTheServersPageOfTheEntryAndIsShared() throws Exception {
        // Row 4's left button opens the names list of book 1, which has 3 rows.
        Intent names = entry(openBook(), 4, true, BaseListViewActivity.class);
        BaseListViewActivity list = Robolectric.buildActivity(BaseListViewActivity.class, names).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.li_new_home_base_list)).getRefreshableView();
        waitForRows(rows, 3);
        // Row 1 is the name whose id 5002 ends the expected web URL.
        tapRow(rows, 1);
        Intent page = started(list, MainWebActivity.class);
        MainWebActivity web = Robolectric.buildActivity(MainWebActivity.class, page).setup().get();

        String url = server().baseUrl() + "/page/booknames/1/uid/1/key/" + PrefsHelper.getKey(app()) + "/bnid/5002";
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_home_ziliao)).getLastLoadedUrl());
        assertEquals("同步练习 一年级语文 下册", ((TextView) web.findViewById(R.id.tv_main_top_title)).getText().toString());
        assertTrue(fetch(url).contains("<h1>同步练习 一年级语文 下册</h1>"));
        // what the share sends: the book's list of names
        assertTrue(fetch(page.getStringExtra("shareurl") + "/islogin/2").contains("同步练习 一年级语文 单元测试卷"));

        click(web, R.id.ly_main_delt);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_friends).performClick();
        waitForWeChatAbsent();
    }

    @Test
    public void homeListsAskForEachPageOnceAndDropTheirRowsOnRefresh() throws Exception {
        logIn();
        MainTabActivity main = openMainTabs().get();
        int[] tabs = {R.id.tv_home_tab_three, R.id.tv_home_tab_four};
        String[] tags = {"active", "active_news"};
        for (int i = 0; i < tabs.length; i++) {
            // asked is the answers so far plus the one the tab click brings.
            int asked = server().answered("/showbooks/booklist") + 1;
            click(main, tabs[i]);
            PullToRefreshListView list = homeList(main, tags[i]);
            ListView rows = list.getRefreshableView();
            waitForAnswers("/showbooks/booklist", asked);
            waitForRows(rows, 1);
            // a pull-up at the end, and the list comes to rest there: the next page is asked for once
            pull(list, true);
            // The idle scroll state is delivered directly, as the test performs no real scroll;
            // with the pull-up this asks for page 2 once.
            list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitForAnswers("/showbooks/booklist", asked + 1);
            // past the last page, coming to rest at the end asks for nothing more
            list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // A second idle at the end must send nothing, so after waiting the exact count is
            // still asked + 1.
            waitForAnswers("/showbooks/booklist", asked + 1);
            assertEquals(asked + 1, server().answered("/showbooks/booklist"));
            // a pull-down: the list lets go of the rows with their data until page 1 comes again
            pull(list, false);
            // Right after the pull-down, before page 1 answers, the adapter counts only header and
            // footer views.
            assertEquals(rows.getHeaderViewsCount() + rows.getFooterViewsCount(), rows.getCount());
            waitForAnswers("/showbooks/booklist", asked + 2);
            waitForRows(rows, 1);
        }
    }

    @Test
    public void homeListBackOnScreenShowsNoRowTwice() throws Exception {
        logIn();
        ActivityController<MainTabActivity> main = openMainTabs();
        // With page size 1 each page holds one row; it is set before the tab click, so all of
        // "active_alt"'s requests use it.
        server().store().home.pageSize = 1;
        int asked = server().answered("/showbooks/booklist");
        click(main.get(), R.id.tv_home_tab_two);
        PullToRefreshListView list = homeList(main.get(), "active_alt");
        waitForAnswers("/showbooks/booklist", asked + 1);
        pull(list, true);
        waitForAnswers("/showbooks/booklist", asked + 2);
        waitForRows(list.getRefreshableView(), 2);
        // Pausing and resuming makes the list reload, the third answer, and only page 1's single
        // row may remain, not the two old rows plus the new one.
        main.pause().resume();
        waitForAnswers("/showbooks/booklist", asked + 3);
        assertEquals(1, dataRows(list.getRefreshableView()));
    }

    @Test
    public void galleryWhoseFirstPageFailedShowsTheNextAndOpensItsPhotos() throws Exception {
        NewBookActivity book = openBook();
        ((ViewPager) ((ViewGroup) book.findViewById(R.id.vpp)).getChildAt(0)).getChildAt(0).performClick();
        IconShowActivity groups = Robolectric.buildActivity(IconShowActivity.class, started(book, IconShowActivity.class)).setup().get();
        ListView groupList = (ListView) groups.findViewById(R.id.lsa_look_lv);
        waitForRows(groupList, 2);
        row(groupList, 1).findViewById(R.id.is_all_tv).performClick();
        // The endpoint is replaced after the click but before the grid is built, so the grid's
        // first request fails.
        firstPageFails("/showbooks/photolist");
        AllPictureActivity grid = Robolectric.buildActivity(AllPictureActivity.class, started(groups, AllPictureActivity.class)).setup().get();
        // Waiting on the answer count makes the failing request finish before the pull.
        waitForAnswers("/showbooks/photolist", 2);
        PullToRefreshGridView pictures = (PullToRefreshGridView) grid.findViewById(R.id.allpicture_gv);
        GridView photos = pictures.getRefreshableView();
        // a pull-up, and the grid comes to rest at its end: page 2 is asked for once and shown
        pull(pictures, true);
        pictures.onScrollStateChanged(photos, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForAnswers("/showbooks/photolist", 3);
        assertEquals(3, server().answered("/showbooks/photolist"));
        // With page 1 failed, page 2 alone shows its 2 photos, and the browser receives exactly
        // those 2.
        assertEquals(2, photos.getAdapter().getCount());
        photos.performItemClick(null, 1, 0);
        assertEquals(2, started(grid, ImageBrowserActivity.class).getStringArrayListExtra("photos").size());
        // a pull-down: the grid lets go of the photos with their list, as page 1 is asked for again
        pull(pictures, false);
        // The pull-down empties the adapter at once, before page 1 is answered again.
        assertEquals(0, photos.getAdapter().getCount());
        waitForAnswers("/showbooks/photolist", 4);
    }
}
