/*
 * Covers the sub-screens of a showcase book page: the catalogue section, the name list, the
 * knowledge and Q&A tabs with item pages and replies, messages, store and reader reviews, likes,
 * and the agency application. Each test opens NewBookActivity and builds the sub-screen from the
 * intent that entry(...) returns. It then waits on the fake server's per-path answer counts and
 * checks both the rows and the Home store (like counts, applications). The waits count answers
 * exactly because several screens ask for their first page twice, once on create and once on
 * resume, and a later answer would otherwise replace rows after they were checked. Some tests swap
 * a server path for a failing handler, shrink pageSize to force paging, or reset DateUtils'
 * thread-local formats so that time-zone handling can be checked.
 */
package com.galtavex.dealer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.ui.CommonUI.Comment1Activity;
import com.galtavex.dealer.ui.HomePage.ApplyOneActivity;
import com.galtavex.dealer.ui.HomePage.BaseListView2Activity;
import com.galtavex.dealer.ui.HomePage.BaseListViewActivity;
import com.galtavex.dealer.ui.HomePage.BookLiuyanActivity;
import com.galtavex.dealer.ui.HomePage.BookScanActivity;
import com.galtavex.dealer.ui.HomePage.CommentActivity;
import com.galtavex.dealer.ui.HomePage.NewBookActivity;
import com.galtavex.dealer.ui.HomePicture.ImageBrowserActivity;
import com.galtavex.dealer.ui.MainWebActivity;
import com.galtavex.dealer.utils.DateUtils;
import com.galtavex.dealer.utils.PullToRefreshView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import java.util.concurrent.TimeUnit;

import server.Api;
import server.Home;

/** J10-J16: a showcase book's catalogue, names, items and replies, messages, reviews, likes and agency application. */
public class BookContentTest extends HomeAreaTest {

    /**
     * Unwraps the pull-to-refresh view to its inner ListView.
     */
    private static ListView pullList(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /**
     * The fake server's showcase data, which the assertions read after each action.
     */
    private static Home home() {
        return server().store().home;
    }

    /**
     * Searches any list of likeable records by id and throws AssertionError carrying the id, so a
     * missing record fails the test with that id.
     */
    private static Home.Likeable liked(java.util.List<? extends Home.Likeable> all, String id) {
        for (Home.Likeable l : all) {
            if (l.id.equals(id)) {
                return l;
            }
        }
        throw new AssertionError(id);
    }

    @Test
    public void catalogueSectionListsEntriesLikesOneAndOpensTheirPages() throws Exception {
        ActivityController<BaseListView2Activity> screen = Robolectric.buildActivity(BaseListView2Activity.class,
                entry(openBook(), 0, false, BaseListView2Activity.class)).setup();
        // the section asks for its first page twice: in initData and in onResume
        waitForAnswers("/showbooks/bookcatalog", 2);
        // Rows are read only after the second answer, so they come from the later load.
        ListView rows = pullList(screen.get(), R.id.li_new_home_base_list);
        waitForRows(rows, 2);
        View second = row(rows, 1);
        assertEquals("第二单元 拼音", text(second, R.id.main_home_title));
        assertEquals("12", text(second, R.id.main_home_num));
        // The second entry shows 12 and no likes before the tap.
        assertEquals("0", text(second, R.id.main_home_zan));

        second.findViewById(R.id.iv_home_new_zan).performClick();
        waitForToast("点赞成功");
        assertEquals("1", text(second, R.id.main_home_zan));
        // The row and the store both go from 0 to 1 likes for entry 1002.
        assertEquals(1, liked(home().catalog, "1002").thumbnum);
        // back on the screen the page is loaded again: the like is the dealer's now
        screen.pause().resume();
        // Reloading happens after resume, so this polls until the reloaded row shows the like
        // button disabled.
        waitFor("liked row", () -> !row(rows, 1).findViewById(R.id.iv_home_new_zan).isEnabled());
        assertEquals("1", text(row(rows, 1), R.id.main_home_zan));

        tapRow(rows, 0);
        Intent page = started(screen.get(), MainWebActivity.class);
        String url = server().baseUrl() + "/page/catalog/1001";
        // The page URL is the share URL plus /uid/1/key/ and the key stored in preferences; the
        // share URL carries no user part.
        assertEquals(url + "/uid/1/key/" + PrefsHelper.getKey(app()), page.getStringExtra("URL"));
        assertEquals(url, page.getStringExtra("shareurl"));
        assertEquals(1, page.getIntExtra("type", 0));
        // Fetches the page the URL points at to check that the server serves that entry's content.
        assertTrue(HomeTest.fetch(page.getStringExtra("URL")).contains("<h1>第一单元 识字</h1>"));
    }

    @Test
    public void bookNameListShowsTheNamesUpToTheEnd() throws Exception {
        BaseListViewActivity names = Robolectric.buildActivity(BaseListViewActivity.class,
                entry(openBook(), 4, true, BaseListViewActivity.class)).setup().get();
        ListView rows = pullList(names, R.id.li_new_home_base_list);
        waitForRows(rows, 3);
        assertEquals("同步练习 一年级语文 单元测试卷", text(row(rows, 2), R.id.groupItem));
        // A pull-up for the next page finds nothing past the three names.
        pull((PullToRefreshListView) names.findViewById(R.id.li_new_home_base_list), true);
        waitForToast("没有更多了");
        // The refusal keeps the three rows and adds none.
        assertEquals(3, dataRows(rows));
    }

    /** The WebView starts the item's page: CommentActivity then loads the replies. */
    private static void pageStarts(Activity comment) {
        WebView web = (WebView) comment.findViewById(R.id.iv_new_book_shop);
        // Robolectric does not run page loading, so the client's onPageStarted is called by hand
        // with the last loaded URL to trigger the reply load.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
    }

    /** The book's knowledge/Q&A screen from the book page, once its first tab's page has come (asked for twice). */
    private static BookScanActivity openScan() throws Exception {
        BookScanActivity scan = Robolectric.buildActivity(BookScanActivity.class, entry(openBook(), 1, false, BookScanActivity.class)).setup().get();
        // its first tab asks for its first page twice: in onCreateView and in onResume
        waitForAnswers("/showbooks/listbooks", 2);
        return scan;
    }

    private static ListView knowledge(BookScanActivity scan) throws Exception {
        // The knowledge tab's fragment is found by its tag "zhishi" and its list unwrapped.
        ListView knowledge = ((PullToRefreshListView) scan.getFragmentManager().findFragmentByTag("zhishi").getView()
                .findViewById(R.id.li_home_active_list)).getRefreshableView();
        // Polls for both knowledge rows before any row is read.
        waitForRows(knowledge, 2);
        return knowledge;
    }

    @Test
    public void itemsOfBothTabsOpenWithTheirRepliesAndALikeCountsOnce() throws Exception {
        BookScanActivity scan = openScan();
        ListView knowledge = knowledge(scan);
        View first = row(knowledge, 0);
        assertEquals("如何向家长推荐同步练习", text(first, R.id.main_home_title));
        assertEquals("210", text(first, R.id.main_home_time));
        first.findViewById(R.id.re_newbook_zan).performClick();
        waitForToast("点赞成功");
        // The tap raises the row's count to 16, the same value the store then holds for item 2001.
        assertEquals("16", text(first, R.id.main_home_num));
        assertEquals(16, liked(home().items, "2001").thumbnum);

        // Switches to the "wenda" tab; the knowledge tab's views stay in place and are tapped
        // below.
        click(scan, R.id.ly_main_sell_purchase);
        ListView questions = ((PullToRefreshListView) scan.getFragmentManager().findFragmentByTag("wenda").getView()
                .findViewById(R.id.li_home_active_list)).getRefreshableView();
        waitForRows(questions, 1);
        assertEquals("一年级上册答案何时发布？", text(row(questions, 0), R.id.main_home_title));

        tapRow(knowledge, 0);
        Intent item = started(scan, CommentActivity.class);
        // The item page is keyed by the item id passed as sblid.
        assertEquals("2001", item.getStringExtra("sblid"));
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, item).setup().get();
        // The item page loads its info after setup, so this polls until the like count appears.
        waitFor("item info", () -> "16".equals(((TextView) comment.findViewById(R.id.main_home_zan)).getText().toString()));
        assertEquals("210", ((TextView) comment.findViewById(R.id.main_home_num)).getText().toString());
        pageStarts(comment);
        ListView replies = (ListView) comment.findViewById(R.id.li_home_active_list);
        waitForRows(replies, 2);
        // Replies are listed newest first.
        View newest = row(replies, 0);
        assertEquals("学海书社", text(newest, R.id.iv_video_user_name));
        assertEquals("错题本的思路不错。", text(newest, R.id.iv_video_user_content));
        // Clears the earlier like's toast, which has the same text, so the wait needs the reply
        // like's own toast.
        ShadowToast.reset();
        row(replies, 1).findViewById(R.id.li_video_zan).performClick();
        waitForToast("点赞成功");
        // Reply 3001's count in the store confirms that the reply like was sent.
        assertEquals(3, liked(home().replies, "3001").thumbnum);

        // the item page's like is sent on every tap: the item was liked in the list already
        click(comment, R.id.re_home_new_zan);
        waitForToast("您已经赞过了");
        // The refused like leaves the store's count at 16.
        assertEquals(16, liked(home().items, "2001").thumbnum);
    }

    @Test
    public void messageIsRefusedWhenEmptyAndShowsFirstAmongTheReplies() throws Exception {
        BookScanActivity scan = openScan();
        tapRow(knowledge(scan), 1);
        Intent item = started(scan, CommentActivity.class);
        assertEquals("2002", item.getStringExtra("sblid"));
        ActivityController<CommentActivity> screen = Robolectric.buildActivity(CommentActivity.class, item).setup();
        // Waits for the item's info before starting the page, so replies load on a ready screen.
        waitForAnswers("/showbooks/inforeply", 1);
        pageStarts(screen.get());
        ListView replies = (ListView) screen.get().findViewById(R.id.li_home_active_list);
        waitForRows(replies, 1);

        click(screen.get(), R.id.tv_new_home_liuyan);
        Intent write = started(screen.get(), BookLiuyanActivity.class);
        assertEquals("2002", write.getStringExtra("sblid"));
        BookLiuyanActivity message = Robolectric.buildActivity(BookLiuyanActivity.class, write).setup().get();
        click(message, R.id.bt_me_self_summit);
        // An empty message is refused on the device with an immediate toast and no request.
        assertEquals("您的输入为空！", ShadowToast.getTextOfLatestToast());
        type(message, R.id.et_me_text, "  ");
        click(message, R.id.bt_me_self_summit);
        // Spaces pass the local check but the server refuses them, so the toast arrives
        // asynchronously.
        waitForToast("参数错误");
        type(message, R.id.et_me_text, "已订购五十套");
        click(message, R.id.bt_me_self_summit);
        waitForToast("留言成功");
        // A saved message closes the writing screen.
        assertTrue(message.isFinishing());

        // Pausing and resuming reloads the item, and starting the page again reloads its replies.
        screen.pause().resume();
        pageStarts(screen.get());
        ListView again = (ListView) screen.get().findViewById(R.id.li_home_active_list);
        waitForRows(again, 2);
        // The new message comes first among the two replies, under the dealer's own shop name.
        assertEquals("已订购五十套", text(row(again, 0), R.id.iv_video_user_content));
        assertEquals("建国书店", text(row(again, 0), R.id.iv_video_user_name));
    }

    @Test
    public void storeAndReaderReviewsShowTheirPhotos() throws Exception {
        NewBookActivity book = openBook();
        com.galtavex.dealer.ui.CommonUI.CommentActivity store = Robolectric.buildActivity(
                com.galtavex.dealer.ui.CommonUI.CommentActivity.class,
                entry(book, 3, true, com.galtavex.dealer.ui.CommonUI.CommentActivity.class)).setup().get();
        ListView reviews = pullList(store, R.id.comment_pv);
        waitForRows(reviews, 2);
        View first = row(reviews, 0);
        assertEquals("印刷清晰，题量合适，学生反馈好。", text(first, R.id.item_comment_tv));
        // The like count is shown with two leading spaces.
        assertEquals("  5", text(first, R.id.item_comment_good_tv));
        GridView photos = (GridView) first.findViewById(R.id.item_comment_gv);
        assertEquals(6, photos.getAdapter().getCount());
        first.findViewById(R.id.item_comment_all_tv).performClick();
        // The row shows 6 photos until the 'all' control expands it to all 8.
        assertEquals(8, photos.getAdapter().getCount());
        photos.performItemClick(null, 7, 0);
        Intent browser = started(store, ImageBrowserActivity.class);
        assertEquals(8, browser.getStringArrayListExtra("photos").size());
        // Tapping the eighth photo passes all 8 to the browser with index 7 as the one to show.
        assertEquals(7, browser.getIntExtra("position", 0));

        // The same entry index with false opens the reader reviews instead of the store's.
        Comment1Activity readers = Robolectric.buildActivity(Comment1Activity.class, entry(book, 3, false, Comment1Activity.class)).setup().get();
        ListView readerReviews = pullList(readers, R.id.comment1_pv);
        waitForRows(readerReviews, 1);
        assertEquals("孩子很喜欢里面的插图。", text(row(readerReviews, 0), R.id.item_comment_tv));
    }

    @Test
    public void aReviewIsLikedOncePerDealer() throws Exception {
        com.galtavex.dealer.ui.CommonUI.CommentActivity store = Robolectric.buildActivity(
                com.galtavex.dealer.ui.CommonUI.CommentActivity.class,
                entry(openBook(), 3, true, com.galtavex.dealer.ui.CommonUI.CommentActivity.class)).setup().get();
        ListView reviews = pullList(store, R.id.comment_pv);
        waitForRows(reviews, 2);
        View second = row(reviews, 1);
        second.findViewById(R.id.item_comment_good_tv).performClick();
        waitForToast("点赞成功");
        // The first like takes the count from 0 to 1.
        assertEquals("  1", text(second, R.id.item_comment_good_tv));
        second.findViewById(R.id.item_comment_good_tv).performClick();
        waitForToast("您已经赞过了");
        // The second tap is refused, and the store keeps a single like for review 4002.
        assertEquals(1, liked(home().reviews, "4002").thumbnum);
    }

    @Test
    public void withoutAStoredRegionTheProvinceComesFirst() throws Exception {
        // With no stored locations, the application has no region to fill in.
        home().locations.clear();
        ApplyOneActivity apply = openApplication();
        final TextView province = (TextView) apply.findViewById(R.id.tv_sell_province);
        waitFor("no region", () -> "请选择".equals(province.getText().toString()));
        click(apply, R.id.ly_sell_book2);
        // The city row refuses to open before a province is picked.
        assertEquals("请选择省！", ShadowToast.getTextOfLatestToast());
        submitRefused(apply, "请选择省！");
    }

    /** The agency application as the book page's 申请 opens it. */
    private static ApplyOneActivity openApplication() throws Exception {
        NewBookActivity book = openBook();
        click(book, R.id.tv_new_home_quest);
        // Builds the application from the intent the 申请 tap started.
        return Robolectric.buildActivity(ApplyOneActivity.class, started(book, ApplyOneActivity.class)).setup().get();
    }

    /** Opens the region picker of the row and picks the entry with this name. */
    private static void pick(ApplyOneActivity apply, int row, final String name) throws Exception {
        click(apply, row);
        PopupWindow popup = shadowOf(apply.getApplication()).getLatestPopupWindow();
        final GridView grid = (GridView) popup.getContentView().findViewById(R.id.lvGroup);
        waitFor(name, () -> {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // Matches on the label each cell shows and clicks the first match; it polls
                // because the picker's entries load asynchronously.
                if (name.equals(text(grid.getAdapter().getView(i, null, grid), R.id.groupItem))) {
                    grid.performItemClick(null, i, 0);
                    return true;
                }
            }
            return false;
        });
    }

    /** Submits and expects the toast; the screen ignores taps within 500 ms of the last one. */
    private static void submitRefused(ApplyOneActivity apply, String toast) throws Exception {
        // 510 ms passes the 500 ms window with a 10 ms margin, so this tap is not ignored.
        Thread.sleep(510);
        ShadowToast.reset();
        click(apply, R.id.but_returnapliy);
        // After the reset, a tap that showed no toast reads as null, so the assertion also catches
        // a tap that was ignored.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agencyApplicationChecksEachFieldInOrderAndIsStored() throws Exception {
        ApplyOneActivity apply = openApplication();
        final TextView area = (TextView) apply.findViewById(R.id.tv_sell_area);
        // The form starts with the shop's stored region, filled in once its answer arrives.
        waitFor("the shop's region", () -> "朝阳区".equals(area.getText().toString()));
        assertEquals("北京市", ((TextView) apply.findViewById(R.id.tv_sell_province)).getText().toString());

        pick(apply, R.id.ly_sell_book, "河北省");
        // Picking another province clears the lower levels, shown by the area going back to 请选择.
        assertEquals("请选择", area.getText().toString());
        submitRefused(apply, "请选择市！");
        click(apply, R.id.ly_sell_book3);
        // The county row refuses to open while no city is picked.
        assertEquals("请选择市！", ShadowToast.getTextOfLatestToast());
        pick(apply, R.id.ly_sell_book2, "石家庄市");
        submitRefused(apply, "请选择县区！");
        pick(apply, R.id.ly_sell_book3, "长安区");
        pick(apply, R.id.ly_sell_book23, "青园街道");

        int[] fields = {R.id.et_apply_shopname, R.id.et_apply_name, R.id.et_apply_phone, R.id.et_apply_num,
                R.id.et_apply_maxnum, R.id.et_apply_msg};
        String[] values = {"建国书店", "王建国", "13800000001", "200", "500", "希望代理长安区"};
        String[] refusals = {"填写书店名！", "填写姓名！", "填写手机号！", "填写数量！", "填写数量！", "填写留言！"};
        // Each round submits while the next field is still empty and expects that field's refusal,
        // then fills it; so the checks run in field order, and both quantity fields share one
        // message.
        for (int i = 0; i < fields.length; i++) {
            submitRefused(apply, refusals[i]);
            type(apply, fields[i], values[i]);
        }
        // With every field filled, the last submit goes through after the same 510 ms wait.
        Thread.sleep(510);
        click(apply, R.id.but_returnapliy);
        waitForAnswers("/showbooks/showsell", 1);
        assertEquals("申请已提交，我们会尽快与您联系",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.top_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.go_login).performClick();
        assertTrue(apply.isFinishing());

        assertEquals(1, home().applications.size());
        Home.Application stored = home().applications.get(0);
        // The ids come from the street and city picks, and max comes from the maximum-quantity
        // field.
        assertEquals("130102002", stored.townid);
        assertEquals("130100", stored.cityid);
        assertEquals(500, stored.max);
        assertEquals("希望代理长安区", stored.words);
    }

    @Test
    public void reviewsOfYesterdaySayYesterdayInTheDealersTimeZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Switches to GMT+8 and drops the cached formats so DateUtils builds new ones in this
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
        newDateFormats();
        try {
            // just after and just before midnight: one of the two is on another UTC day than here
            String yesterday = new SimpleDateFormat("yyyy-MM-dd ").format(new Date(System.currentTimeMillis() - 86400000L));
            ((Home.Review) liked(home().reviews, "4001")).create_time = yesterday + "00:30:00";
            ((Home.Review) liked(home().reviews, "4002")).create_time = yesterday + "23:30:00";
            // The store reviews are opened after the times are set, so their first load carries
            // the changed times.
            com.galtavex.dealer.ui.CommonUI.CommentActivity store = Robolectric.buildActivity(
                    com.galtavex.dealer.ui.CommonUI.CommentActivity.class,
                    entry(openBook(), 3, true, com.galtavex.dealer.ui.CommonUI.CommentActivity.class)).setup().get();
            ListView reviews = pullList(store, R.id.comment_pv);
            waitForRows(reviews, 2);
            assertEquals("昨天", text(row(reviews, 0), R.id.item_comment_time_tv));
            // Both times fall on yesterday's date in GMT+8, so both rows must say 昨天 whatever UTC
            // day each one lands on.
            assertEquals("昨天", text(row(reviews, 1), R.id.item_comment_time_tv));
        } finally {
            // Restores the zone and drops the GMT+8 formats so later tests on this thread do not
            // inherit them.
            TimeZone.setDefault(zone);
            newDateFormats();
        }
    }

    /** DateUtils keeps a format per thread, made in the default time zone of its first use. */
    private static void newDateFormats() {
        // ThreadLocal.remove clears only the calling thread's format; the next use creates a fresh
        // one.
        ReflectionHelpers.<ThreadLocal<?>>getStaticField(DateUtils.class, "dateTimeFormats").remove();
        ReflectionHelpers.<ThreadLocal<?>>getStaticField(DateUtils.class, "dateFormats").remove();
    }

    @Test
    public void aLikedEntryStaysLikedWhenBoundAgainAndItsViewServesTheNextEntry() throws Exception {
        ActivityController<BaseListView2Activity> screen = Robolectric.buildActivity(BaseListView2Activity.class,
                entry(openBook(), 0, false, BaseListView2Activity.class)).setup();
        waitForAnswers("/showbooks/bookcatalog", 2);
        ListView rows = pullList(screen.get(), R.id.li_new_home_base_list);
        waitForRows(rows, 2);
        View second = row(rows, 1);
        second.findViewById(R.id.iv_home_new_zan).performClick();
        waitForToast("点赞成功");
        View again = row(rows, 1);
        // Fetched again after the like, the row shows the new count and a disabled like button.
        assertEquals("1", text(again, R.id.main_home_zan));
        assertFalse(again.findViewById(R.id.iv_home_new_zan).isEnabled());
        // the list hands the liked row's view to the first entry, which is not liked
        View reused = rows.getAdapter().getView(rows.getHeaderViewsCount(), second, rows);
        // An enabled button shows that binding resets the like state for an entry that is not
        // liked.
        assertTrue(reused.findViewById(R.id.iv_home_new_zan).isEnabled());
    }

    @Test
    public void aLikedItemSendsNoSecondLikeAndALikedReplysViewServesTheNextReply() throws Exception {
        BookScanActivity scan = openScan();
        ListView knowledge = knowledge(scan);
        View first = row(knowledge, 0);
        first.findViewById(R.id.re_newbook_zan).performClick();
        waitForToast("点赞成功");
        // The second tap on an already liked item must send nothing.
        first.findViewById(R.id.re_newbook_zan).performClick();
        waitForAnswers("/showbooks/addthumbnum", 1);
        // Exactly one like request was answered; waiting for 1 first keeps a stray second request
        // from being missed.
        assertEquals(1, server().answered("/showbooks/addthumbnum"));
        // The count stays at 16 after the second tap.
        assertEquals("16", text(row(knowledge, 0), R.id.main_home_num));

        tapRow(knowledge, 0);
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, started(scan, CommentActivity.class)).setup().get();
        waitForAnswers("/showbooks/inforeply", 1);
        pageStarts(comment);
        ListView replies = (ListView) comment.findViewById(R.id.li_home_active_list);
        waitForRows(replies, 2);
        View liked = row(replies, 1);
        ShadowToast.reset();
        liked.findViewById(R.id.li_video_zan).performClick();
        waitForToast("点赞成功");
        View reused = replies.getAdapter().getView(replies.getHeaderViewsCount(), liked, replies);
        // A reused view gets its button enabled again for the next reply, which is not liked.
        assertTrue(reused.findViewById(R.id.li_video_zan).isEnabled());
    }

    @Test
    public void itemWhoseInfoFailedIgnoresTheLikeAndAFooterPullAddsTheNextReplies() throws Exception {
        BookScanActivity scan = openScan();
        tapRow(knowledge(scan), 0);
        Intent item = started(scan, CommentActivity.class);
        // pageSize 1 makes each reply page hold a single reply.
        home().pageSize = 1;
        // Swapping the info path for a throwing handler makes the item's info request fail.
        server().replace("/showbooks/inforeply", r -> { throw new RuntimeException("down"); });
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, item).setup().get();
        waitForAnswers("/showbooks/inforeply", 1);
        // A like on an item whose info failed is dropped; the final assertion shows no like
        // request was answered.
        click(comment, R.id.re_home_new_zan);
        pageStarts(comment);
        ListView replies = (ListView) comment.findViewById(R.id.li_home_active_list);
        waitForRows(replies, 1);
        // Calls the footer refresh directly, as a pull on the footer would.
        comment.onFooterRefresh((PullToRefreshView) comment.findViewById(R.id.main_pull_refresh_view));
        // Runs the main looper's posted work that falls within the next 2 s, so delayed work from
        // the footer refresh executes.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Two reply answers: page 1, then page 2 from the footer.
        waitForAnswers("/showbooks/replycomment", 2);
        waitForRows(replies, 2);
        assertEquals("错题本的思路不错。", text(row(replies, 0), R.id.iv_video_user_content));
        // Page 2's reply is appended after page 1's, with the order kept.
        assertEquals("很实用，已经推荐给家长。", text(row(replies, 1), R.id.iv_video_user_content));
        assertEquals(0, server().answered("/showbooks/addthumbnum"));
    }

    /** Page 1 of the list fails, a pull-up brings page 2; back on the screen the list is page 1's again. */
    private static void nextPageAfterAFailedFirstOneAndBack(ActivityController<?> screen, PullToRefreshListView list,
            String path, Api real, String first) throws Exception {
        // Both first-page requests, from create and from resume, have failed.
        waitForAnswers(path, 2);
        pull(list, true);
        // The pull-up's answer, page 2, fills a single row.
        waitForAnswers(path, 3);
        waitForRows(list.getRefreshableView(), 1);
        // Puts the real handler back so the reload after resume succeeds.
        server().replace(path, real);
        screen.pause().resume();
        // The fourth answer is page 1 again, from onResume.
        waitForAnswers(path, 4);
        // One row, not two: the reload replaces the rows instead of adding page 1 to page 2.
        assertEquals(1, dataRows(list.getRefreshableView()));
        assertEquals(first, text(row(list.getRefreshableView(), 0), R.id.main_home_title));
    }

    @Test
    public void knowledgeAndCatalogueListsTakePage2AfterAFailedPage1AndShowNoRowTwice() throws Exception {
        NewBookActivity book = openBook();
        home().pageSize = 1;
        // Makes the first page of the path fail and keeps the real handler so it can be restored
        // later.
        Api items = firstPageFails("/showbooks/listbooks");
        ActivityController<BookScanActivity> scan = Robolectric.buildActivity(BookScanActivity.class,
                entry(book, 1, false, BookScanActivity.class)).setup();
        nextPageAfterAFailedFirstOneAndBack(scan, (PullToRefreshListView) scan.get().getFragmentManager()
                .findFragmentByTag("zhishi").getView().findViewById(R.id.li_home_active_list),
                "/showbooks/listbooks", items, "如何向家长推荐同步练习");

        Api catalog = firstPageFails("/showbooks/bookcatalog");
        ActivityController<BaseListView2Activity> section = Robolectric.buildActivity(BaseListView2Activity.class,
                entry(book, 0, false, BaseListView2Activity.class)).setup();
        nextPageAfterAFailedFirstOneAndBack(section, (PullToRefreshListView) section.get().findViewById(R.id.li_new_home_base_list),
                "/showbooks/bookcatalog", catalog, "第一单元 识字");
    }

    @Test
    public void nameListClosesItsPullWhenTheRequestFails() throws Exception {
        BaseListViewActivity names = Robolectric.buildActivity(BaseListViewActivity.class,
                entry(openBook(), 4, true, BaseListViewActivity.class)).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) names.findViewById(R.id.li_new_home_base_list);
        // the first page closes a pull as well: wait for that before pulling
        list.setRefreshing(false);
        waitFor("the first page", () -> !list.isRefreshing());
        server().replace("/showbooks/booknamelist", r -> { throw new RuntimeException("down"); });
        // Enters the refreshing state again before the pull that is meant to fail.
        list.setRefreshing(false);
        pull(list, false);
        waitForAnswers("/showbooks/booknamelist", 2);
        // The failed request still ends the pull, and the rows already shown are kept.
        waitFor("the pull closed", () -> !list.isRefreshing());
        assertEquals(3, dataRows(list.getRefreshableView()));
    }

    /** A pull-up, and the list comes to rest at its end: the next page is asked for once. */
    private static void nextReviewPageOnce(Activity screen, int id, int answers) throws Exception {
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(id);
        waitForAnswers("/showbooks/evaluatelist", answers - 1);
        pull(list, true);
        // Reports that the list has come to rest, which a real pull-up also leads to; only one
        // request may result.
        list.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForAnswers("/showbooks/evaluatelist", answers);
        // Checks the exact count after the wait, so a duplicate request would fail here.
        assertEquals(answers, server().answered("/showbooks/evaluatelist"));
    }

    @Test
    public void reviewListsAskForEachPageOnce() throws Exception {
        NewBookActivity book = openBook();
        home().pageSize = 1;
        com.galtavex.dealer.ui.CommonUI.CommentActivity store = Robolectric.buildActivity(
                com.galtavex.dealer.ui.CommonUI.CommentActivity.class,
                entry(book, 3, true, com.galtavex.dealer.ui.CommonUI.CommentActivity.class)).setup().get();
        nextReviewPageOnce(store, R.id.comment_pv, 2);
        // With pageSize 1, the store list holds 2 rows once page 2 has arrived.
        waitForRows(pullList(store, R.id.comment_pv), 2);
        Comment1Activity readers = Robolectric.buildActivity(Comment1Activity.class, entry(book, 3, false, Comment1Activity.class)).setup().get();
        // The reader list's own requests are the 3rd (first page) and 4th (page 2) on the same
        // path.
        nextReviewPageOnce(readers, R.id.comment1_pv, 4);
        // Page 2 adds nothing for readers, so one row remains.
        assertEquals(1, dataRows(pullList(readers, R.id.comment1_pv)));
    }

    @Test
    public void scanScreenKeepsItsTwoTabsWhenRecreated() throws Exception {
        ActivityController<BookScanActivity> scan = Robolectric.buildActivity(BookScanActivity.class,
                entry(openBook(), 1, false, BookScanActivity.class)).setup();
        // The first tab asks twice, once on create and once on resume.
        waitForAnswers("/showbooks/listbooks", 2);
        click(scan.get(), R.id.ly_main_sell_purchase);
        // Opening the second tab adds one request.
        waitForAnswers("/showbooks/listbooks", 3);
        scan.recreate();
        // the restored tabs load again: the first one twice, the second once
        waitForAnswers("/showbooks/listbooks", 6);
        click(scan.get(), R.id.ly_main_sell_sell);
        click(scan.get(), R.id.ly_main_sell_purchase);
        // Switching tabs after the recreate must reuse the two restored fragments instead of
        // adding new ones.
        assertEquals(2, scan.get().getFragmentManager().getFragments().size());
        // With the second tab selected, the "zhishi" tab is hidden, not removed.
        assertTrue(scan.get().getFragmentManager().findFragmentByTag("zhishi").isHidden());
    }
}
