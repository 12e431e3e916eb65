/*
 * Robolectric tests that drive the Me tab of MainTabActivity and the screens it starts against the
 * in-process test server, checking both what the views show and what the server's store holds
 * afterwards. Every test logs in first through AppTest, and most then open the Me tab and wait
 * until its dashboard shows the account's title before clicking anything. The activity a click
 * starts is read off its shadow and built separately with Robolectric, so each screen runs alone
 * rather than through a real back stack. Tests steer replies by editing server().store() data or
 * replacing routes, and they wait for toasts, answer counts or view states because replies arrive
 * asynchronously.
 */
package com.galtavex.dealer.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.galtavex.dealer.AppTest;
import com.galtavex.dealer.R;
import com.galtavex.dealer.base.MyReceiver;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.ui.MainTabActivity;
import com.galtavex.dealer.ui.MeFanActivity;
import com.galtavex.dealer.ui.MeHeroActivity;
import com.galtavex.dealer.ui.MeMessageInfoActivity;
import com.galtavex.dealer.ui.MeShopActivity;
import com.galtavex.dealer.ui.MeShopInfoActivity;
import com.galtavex.dealer.ui.PicActivity;
import com.galtavex.dealer.utils.ImageConstants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import server.Account;
import server.MeData;
import server.Order;

/** J56-J66: the Me tab and the screens it opens, against the server's MeApi. */
public class MeTabTest extends AppTest {

    /**
     * Controller of the Me tab opened by meTab(). j56 keeps it to pause and resume the same
     * screen, and j59 reassigns it when it opens a second one.
     */
    private ActivityController<MainTabActivity> main;

    /**
     * Every test runs as the logged-in USER account, whose store records dealer() and me() read.
     */
    @Before
    public void logInFirst() {
        logIn();
    }

    /**
     * The server's account record for the logged-in USER. Tests read its title, and j58 checks
     * that the rename landed there.
     */
    private Account dealer() {
        return server().store().findAccount(USER);
    }

    /**
     * The server's Me data, holding logo files, messages, opinions and the update offer. Changing
     * it before a screen loads changes what that screen receives.
     */
    private MeData me() {
        return server().store().me;
    }

    /**
     * A wrong cast, or a null for an id the activity lacks, fails the test with an exception
     * rather than an assertion message.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** MainTabActivity on its Me tab, once the dashboard has been filled from storeInfo2. */
    private MainTabActivity meTab() throws Exception {
        main = openMeTab();
        final MainTabActivity tabs = main.get();
        // The shop-name view only equals the account title once the dashboard reply has been
        // applied. That makes it the signal that the other figures are filled too.
        waitFor("dashboard", () -> dealer().title.equals(text(tabs, R.id.tv_home_name)));
        return tabs;
    }

    /** Clicks the view and returns the activity it starts (asserting its class). */
    private static Intent clickAndGetStarted(Activity from, int id, Class<?> target) {
        // getNextStartedActivity consumes the recorded intent, so each click is checked once. If
        // the click started nothing, next is null and the test fails on getComponent.
        click(from, id);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the screen's own loading
        // has begun before this returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static ListAdapter adapterOf(ListView list) {
        // PullToRefreshListView adds its own header and footer views, so its ListView wraps the
        // data adapter in a HeaderViewListAdapter. Unwrapping gives positions and counts of data
        // rows only.
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String rowText(ListAdapter adapter, int position, ViewGroup parent, int id) {
        // Asks the adapter for a fresh row view, with no recycled view, and reads one TextView in
        // it. It sees the data at that position whether or not the row is on screen.
        return ((TextView) adapter.getView(position, null, parent).findViewById(id)).getText().toString();
    }

    private static View byText(View view, String text) {
        // Depth-first search in which a matching TextView wins before any children are looked at.
        // contentEquals compares characters, so a styled Spannable text still matches a plain
        // String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The loop condition doubles as the ViewGroup check, so a leaf that does not match yields
        // null. The first match in child order is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = byText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Fetches a URL's whole body with plain java.net, outside the app, to check what the test
     * server really serves.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop. Each chunk of up to
            // 4096 bytes is appended in order.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void j56DashboardShowsTheFiguresComputedFromOrdersAndAccount() throws Exception {
        MainTabActivity tabs = meTab();
        // Points, stock, phone, balance and IOU debt come from the account record. The balance is
        // shown with a currency sign and suffix, and user_owe keeps two decimals.
        assertEquals("1280", text(tabs, R.id.tv_home_core));
        assertEquals("50000", text(tabs, R.id.tv_me_num));
        assertEquals("400-800-1234", text(tabs, R.id.tv_me_number));
        assertEquals("¥5000.00元", text(tabs, R.id.tv_me_money));
        assertEquals("686.00", text(tabs, R.id.tv_me_baitiao)); // accounts.json user_owe (IOU debts of 9007-9009)
        assertEquals("北京市 海淀区", text(tabs, R.id.tv_home_address));
        // open orders 9001-9005 (1182.00), 9007-9009 (786.00), 9101-9110 (1343.00); paid ones all but
        // 9001/9002 (80 + 75 + 100 copies); 9006 closed unpaid
        assertEquals("¥3311.00", text(tabs, R.id.sum_money_tv));
        // Real money counts only paid orders. 3311.00 minus the two unpaid orders, 9001 at 184.00
        // and 9002 at 164.00, gives 2963.00.
        assertEquals("¥2963.00", text(tabs, R.id.real_money_tv));
        assertEquals("255", text(tabs, R.id.buynum_tv));
        assertEquals("0.00%", text(tabs, R.id.refund_rate_tv));
        // The three counts are orders waiting for payment, for shipping and for receipt. They
        // match the unpaid (9001, 9002), to-ship (9003, 9009) and to-receive (9004, 9008) tabs
        // checked in OrdersTest.
        assertEquals("2", text(tabs, R.id.tv_me_num1));
        assertEquals("2", text(tabs, R.id.tv_me_num2));
        assertEquals("2", text(tabs, R.id.tv_me_num3));
        // The service QQ number and the dealer's phone are also set by this load, one in a static
        // field and one in preferences.
        assertEquals("800012345", ImageConstants.serviceQq);
        assertEquals("13800000001", PrefsHelper.getOnePhone(app()));

        // 9004 (250.00, paid) is refunded by closing it, 9008 is received, 9001 gets paid; the next
        // resume shows it
        for (Order o : server().store().orders) {
            if (o.orderid.equals("9004")) {
                // Status "1" marks an order closed, as the cancel test in OrdersTest also shows. A
                // closed order that was paid counts as refunded in the figures below.
                o.status = "1";
            } else if (o.orderid.equals("9008")) {
                // Type "4" is a completed order, which takes 9008 out of the to-receive count.
                o.type = "4";
            } else if (o.orderid.equals("9001")) {
                // Type "2" moves 9001 from unpaid to waiting for shipment, which is why the
                // to-ship count goes from 2 to 3. Paying it also adds its 184.00 to the paid
                // total.
                o.type = "2";
                o.paytype = "1";
            }
        }
        // Pausing and resuming the same controller makes the tab load its figures again, without
        // building a new activity.
        main.pause().resume();
        // The to-receive count dropping to 0, with 9004 closed and 9008 completed, is the sign
        // that the second reply has been applied.
        waitFor("new figures", () -> "0".equals(text(tabs, R.id.tv_me_num3)));
        assertEquals("1", text(tabs, R.id.tv_me_num1));
        assertEquals("3", text(tabs, R.id.tv_me_num2));
        // A zero count hides its badge container instead of showing 0. INVISIBLE keeps the badge's
        // layout space.
        assertEquals(View.INVISIBLE, tabs.findViewById(R.id.re_me_num3).getVisibility());
        // paid 2963.00 + 184.00, of which 250.00 refunded: 25000 / 3147 = 7.944
        assertEquals("¥2897.00", text(tabs, R.id.real_money_tv));
        // The rate is rounded to two decimals, so 7.944 shows as 7.94. With no refunds on the
        // first load it read 0.00.
        assertEquals("7.94%", text(tabs, R.id.refund_rate_tv));
    }

    @Test
    public void j57ShopProfileShowsPointsAndPhone() throws Exception {
        MainTabActivity tabs = meTab();
        // The dashboard hands its points to the shop screen as the string extra "integral", and
        // MeShopActivity shows them from the intent it is opened with.
        Intent intent = clickAndGetStarted(tabs, R.id.re_me_shop, MeShopActivity.class);
        assertEquals("1280", intent.getStringExtra("integral"));
        MeShopActivity shop = open(MeShopActivity.class, intent);
        assertEquals("店铺信息", text(shop, R.id.tv_main_top_title));
        assertEquals("1280", text(shop, R.id.tv_main_me_jifen));
        assertEquals("13800000001", text(shop, R.id.tv_me_number));
    }

    @Test
    public void j58RenameTheShopRefusingEmptyAndLongNames() throws Exception {
        // Opened with a null intent, so the rename path does not depend on extras from the
        // dashboard.
        MeShopActivity shop = open(MeShopActivity.class, null);
        MeShopInfoActivity edit = open(MeShopInfoActivity.class,
                clickAndGetStarted(shop, R.id.re_me_shopname, MeShopInfoActivity.class));
        assertEquals("修改店铺名称", text(edit, R.id.tv_main_top_title));
        // The submit button starts out non-clickable, yet click() still reaches its listener,
        // which must refuse the empty input with a toast.
        assertFalse(edit.findViewById(R.id.bt_me_self_summit).isClickable());
        click(edit, R.id.bt_me_self_summit);
        assertEquals("您的输入为空！", ShadowToast.getTextOfLatestToast());
        // This 12-character name is refused before any request is sent, while the 7-character name
        // below passes.
        type(edit, R.id.et_me_text, "建国书店连锁总店第一分店");
        click(edit, R.id.bt_me_self_summit);
        assertEquals("请输入正确的店铺名称！", ShadowToast.getTextOfLatestToast());

        type(edit, R.id.et_me_text, "建国书店二号店");
        click(edit, R.id.bt_me_self_summit);
        // On success the screen finishes itself, and the server's account title holds the new name
        // for later dashboard loads.
        waitForToast("修改成功");
        assertTrue(edit.isFinishing());
        assertEquals("建国书店二号店", dealer().title);
    }

    @Test
    public void j59UploadALogoFromTheGallery() throws Exception {
        MeShopActivity shop = open(MeShopActivity.class, null);
        // The shop row of MeShopActivity opens PicActivity, the logo picker.
        PicActivity pic = open(PicActivity.class, clickAndGetStarted(shop, R.id.re_me_shop, PicActivity.class));
        // The gallery choice is found by its label among the picker's views and clicked directly.
        byText(pic.findViewById(android.R.id.content), "从相册选择").performClick();
        Intent pick = shadowOf(pic).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // receiveResult delivers the gallery result to onActivityResult, which must then start the
        // crop on that same Uri.
        shadowOf(pic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = shadowOf(pic).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());
        Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        // The crop returns its image as a Bitmap in the "data" extra. A blank 250×250 bitmap is
        // enough for the byte comparison below.
        shadowOf(pic).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertEquals("确定上传", text(pic, R.id.bt_me_up));
        assertSame(cropped, ((BitmapDrawable) ((ImageView) pic.findViewById(R.id.iv_me_avatar)).getDrawable()).getBitmap());
        waitForAnswers("/app/userinfo/updateavatar", 1); // the automatic upload after the crop
        waitForToast("头像上传成功!");
        assertTrue(pic.isFinishing());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Compressing the same bitmap again as JPEG at quality 100 reproduces the uploaded bytes,
        // so the server's stored file can be compared byte for byte.
        cropped.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        assertArrayEquals(jpeg.toByteArray(), me().logoFiles.get("1"));
        // Emptying the stored files makes the next check prove that the button uploaded again,
        // rather than finding the first upload.
        me().logoFiles.clear();

        // Resetting toasts makes waitForToast wait for a new success message instead of matching
        // the one already shown.
        ShadowToast.reset();
        click(pic, R.id.bt_me_up);
        waitForToast("头像上传成功!");
        assertArrayEquals(jpeg.toByteArray(), me().logoFiles.get("1"));

        // the dashboard gets the new logo's URL, which the server serves
        MainTabActivity tabs = meTab();
        String logo = clickAndGetStarted(tabs, R.id.re_me_shop, MeShopActivity.class).getStringExtra("logo");
        // The logo URL points at the test server's /storeinfo/logo path, and the same string is
        // saved as the avatar preference.
        assertTrue(logo, logo.startsWith(server().baseUrl() + "/storeinfo/logo"));
        assertEquals(logo, PrefsHelper.getAvatar(app()));
        assertArrayEquals(jpeg.toByteArray(), get(logo));
    }

    @Test
    public void j60MessagesOpenFromThePushNotification() throws Exception {
        // Simulates the JPush notification-opened broadcast. The receiver starts the message list
        // from the application context, so the intent is recorded on the Application's shadow.
        new MyReceiver().onReceive(app(), new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
        Intent started = shadowOf((android.app.Application) app()).getNextStartedActivity();
        assertEquals(MeMessageInfoActivity.class.getName(), started.getComponent().getClassName());
        final MeMessageInfoActivity messages = open(MeMessageInfoActivity.class, started);
        final ListView list = (ListView) messages.findViewById(R.id.list_me_message);
        // The list starts empty and fills when the message request answers, with the two messages
        // in the server data.
        waitFor("messages", () -> list.getAdapter().getCount() == 2);
        assertEquals("春季教辅征订开始", rowText(list.getAdapter(), 0, list, R.id.tv_me_message));
        assertEquals("2024-02-20 09:00", rowText(list.getAdapter(), 0, list, R.id.tv_me_time));
        assertEquals("自3月1日起，每进货1元积1分。", rowText(list.getAdapter(), 1, list, R.id.tv_me_content));
    }

    @Test
    public void j61ClearAllMessages() throws Exception {
        MainTabActivity tabs = meTab();
        final MeMessageInfoActivity messages = open(MeMessageInfoActivity.class,
                clickAndGetStarted(tabs, R.id.re_me_msg, MeMessageInfoActivity.class));
        final ListView list = (ListView) messages.findViewById(R.id.list_me_message);
        waitFor("messages", () -> list.getAdapter().getCount() == 2);
        // ly_main_delt clears all messages, after which the screen switches its title to the
        // empty-state text.
        click(messages, R.id.ly_main_delt);
        waitFor("empty state", () -> "暂时还没有系统消息".equals(text(messages, R.id.tv_main_title)));
        assertEquals(0, list.getAdapter().getCount());
        // The server keeps no entry under key "1" afterwards, so the deletion reached the server
        // and not only the list.
        assertNull(me().messages.get("1"));
    }

    @Test
    public void j62SendFeedbackRefusingEmptyText() throws Exception {
        MainTabActivity tabs = meTab();
        MeFanActivity feedback = open(MeFanActivity.class, clickAndGetStarted(tabs, R.id.re_me_retell, MeFanActivity.class));
        // Empty feedback is refused locally with a toast. opinions holding a single entry after
        // the valid submit shows the empty attempt sent nothing.
        click(feedback, R.id.bt_me_self_summit);
        assertEquals("您的输入为空！", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_me_text, "希望增加物流提醒");
        click(feedback, R.id.bt_me_self_summit);
        waitForToast("提交成功，感谢您的反馈！");
        assertTrue(feedback.isFinishing());
        assertEquals(1, me().opinions.size());
        assertEquals("希望增加物流提醒", me().opinions.get(0).content);
    }

    @Test
    public void j63PointsRanking() throws Exception {
        MainTabActivity tabs = meTab();
        final MeHeroActivity hero = open(MeHeroActivity.class, clickAndGetStarted(tabs, R.id.re_me_hero, MeHeroActivity.class));
        // getRefreshableView is the ListView inside the pull-to-refresh wrapper, and its adapter
        // is wrapped, hence adapterOf.
        final ListView list = ((PullToRefreshListView) hero.findViewById(R.id.list_me_hero)).getRefreshableView();
        waitFor("ranking", () -> adapterOf(list).getCount() == 5);
        // The user's own rank is a separate text above the list. Row 2 (zero-based) is the user's
        // shop, matching third place.
        assertEquals("您的积分排名：第3名", text(hero, R.id.tv_me_me));
        ListAdapter rows = adapterOf(list);
        assertEquals("新华书店东城店", rowText(rows, 0, list, R.id.tv_me_hero_name));
        assertEquals("积分：3560", rowText(rows, 0, list, R.id.tv_me_hero_money));
        assertEquals("建国书店", rowText(rows, 2, list, R.id.tv_me_hero_name));
        assertEquals("北京市 海淀区", rowText(rows, 2, list, R.id.tv_me_hero_address));
        // tv_me_hero_num shows the 1-based rank, so the fifth row shows 5.
        assertEquals("5", rowText(rows, 4, list, R.id.tv_me_hero_num));
    }

    @Test
    public void j64ANewerVersionIsOfferedAndDownloaded() throws Exception {
        // MainTabActivity checks on start too: its dialog comes first
        MainTabActivity tabs = meTab();
        // MainTabActivity checks for an update on start, so that dialog is awaited and dismissed
        // first. Otherwise the later wait could match it.
        waitFor("start-up update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(me().update.content, shadowOf(first).getMessage().toString());
        first.dismiss();

        click(tabs, R.id.re_me_version);
        // Waiting for a dialog other than first tells the version row's own check apart from the
        // start-up one.
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != first);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(me().update.content, shadowOf(offer).getMessage().toString());
        // The download needs mounted external storage, and it writes Test.apk in the storage root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final File apk = new File(Environment.getExternalStorageDirectory(), "Test.apk");
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts the download behind a ProgressDialog. Its dismissal marks the
        // end of the download, whether it succeeded or failed.
        waitFor("download starts", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("download", () -> !progress.isShowing());
        // me().update.apk names a file under the store's data directory. The saved file must equal
        // it byte for byte.
        byte[] served = Files.readAllBytes(new File(server().store().dataDir, me().update.apk).toPath());
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        // the stand-in package is not signed like the app, so no installer is started
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void j64TheSameVersionSaysNone() throws Exception {
        // With the server offering version "1.0" there is nothing newer to offer. A null latest
        // alert dialog shows that neither the start-up check nor the row's check opened one.
        me().update.version = "1.0";
        MainTabActivity tabs = meTab();
        click(tabs, R.id.re_me_version);
        waitForToast("当前最新版本");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void j65ContactServiceByPhoneAndQq() throws Exception {
        MainTabActivity tabs = meTab();
        click(tabs, R.id.re_me_service);
        // The service row dials at once with ACTION_CALL, using the phone number shown on the
        // dashboard.
        Intent call = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());
        click(tabs, R.id.re_me_kefu);
        Intent qq = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        // Customer service opens an ACTION_VIEW intent with the mqqwpa scheme.
        // j65CustomerServiceWithoutQqSaysSo covers the case where nothing handles it.
        assertEquals("mqqwpa", qq.getData().getScheme());
    }

    @Test
    public void j66ShareTheAppWithoutWeChat() throws Exception {
        MainTabActivity tabs = meTab();
        click(tabs, R.id.re_me_share);
        // The share dialog is the latest dialog shown, and tapping its friends button closes it
        // before the share request is sent.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.btn_share_friends).performClick();
        assertFalse(share.isShowing());
        // the SDK finds no WeChat (no signed com.tencent.mm) and refuses the request
        boolean refused = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            // With |= the loop scans every entry for the tag, and any matching message sets
            // refused.
            refused |= item.msg.equals("sendReq failed for wechat app signature check failed");
        }
        assertTrue(refused);
    }

    @Test
    public void j64AFailedDownloadClosesTheProgressAndSaysSo() throws Exception {
        // Only the start-up update dialog is needed here, so the main tabs open without waiting
        // for the Me tab's dashboard.
        main = openMainTabs();
        waitFor("start-up update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the storage can't take the download: a folder has the file's name
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Test.apk").mkdirs());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("download starts", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The failure shows a toast and must also dismiss the progress dialog; otherwise the
        // dialog would stay showing.
        waitForToast("下载失败");
        assertFalse(progress.isShowing());
    }

    @Test
    public void j59ACancelledCropLeavesTheUploadUnarmed() throws Exception {
        MeShopActivity shop = open(MeShopActivity.class, null);
        PicActivity pic = open(PicActivity.class, clickAndGetStarted(shop, R.id.re_me_shop, PicActivity.class));
        byText(pic.findViewById(android.R.id.content), "从相册选择").performClick();
        Intent pick = shadowOf(pic).getNextStartedActivityForResult().intent;
        shadowOf(pic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Cancelling the crop returns a null data intent. The button keeps its plain label,
        // meaning no image is armed for upload.
        shadowOf(pic).receiveResult(shadowOf(pic).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("上传", text(pic, R.id.bt_me_up));
        // With nothing armed, the button just finishes the screen.
        click(pic, R.id.bt_me_up);
        assertTrue(pic.isFinishing());
    }

    @Test
    public void j63PullingDownEmptiesTheRankingAndAFailedReloadEndsTheRefresh() throws Exception {
        MainTabActivity tabs = meTab();
        MeHeroActivity hero = open(MeHeroActivity.class, clickAndGetStarted(tabs, R.id.re_me_hero, MeHeroActivity.class));
        final PullToRefreshListView pull = (PullToRefreshListView) hero.findViewById(R.id.list_me_hero);
        ListView list = pull.getRefreshableView();
        // Waits for the first page so that the pull below is a reload, not a race with the initial
        // load.
        waitForAnswers("/storeinfo/getmoneysort", 1);
        pullDown(pull);
        // The pull empties the rows at once, and the ListView's count must already agree with its
        // adapter's, or its next layout throws.
        assertEquals(list.getAdapter().getCount(), list.getCount());
        // The pull makes exactly one more ranking request, and when that answers the refresh
        // spinner must stop.
        waitForAnswers("/storeinfo/getmoneysort", 2);
        waitFor("refresh ends", () -> !pull.isRefreshing());

        // Every ranking request now throws on the server. The third request fails, and the spinner
        // must still be stopped.
        server().replace("/storeinfo/getmoneysort", r -> { throw new RuntimeException("down"); });
        pullDown(pull);
        waitForAnswers("/storeinfo/getmoneysort", 3);
        assertFalse(pull.isRefreshing());
    }

    /** What the list does when a pull from its top is let go: it shows the refresh, then tells the screen. */
    private static void pullDown(PullToRefreshListView pull) {
        // setRefreshing(false) puts the view into its refreshing state without the scroll
        // animation.
        pull.setRefreshing(false);
        // The refresh listener is private to the library, so it is read by reflection and called
        // the way the view calls it when a pull is released.
        ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<ListView>>getField(pull, "mOnRefreshListener2").onPullDownToRefresh(pull);
    }

    @Test
    public void j63ScrollingToTheEndAsksForTheNextPageOnce() throws Exception {
        MainTabActivity tabs = meTab();
        MeHeroActivity hero = open(MeHeroActivity.class, clickAndGetStarted(tabs, R.id.re_me_hero, MeHeroActivity.class));
        PullToRefreshListView pull = (PullToRefreshListView) hero.findViewById(R.id.list_me_hero);
        ListView list = pull.getRefreshableView();
        waitForAnswers("/storeinfo/getmoneysort", 1);
        // Scrolling by the list's own height reaches the last row, as the next assertion checks.
        list.scrollListBy(list.getHeight()); // the user scrolls to the end
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        // An idle scroll state while the last row is visible is what asks for the next page.
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // page 2 still on its way
        waitForAnswers("/storeinfo/getmoneysort", 2);
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // page 2 was empty
        waitForAnswers("/storeinfo/getmoneysort", 2); // and nothing more is running
        // Exactly two requests were made, for page 1 and page 2. Neither the repeated idle nor the
        // idle after an empty page asked again.
        assertEquals(2, server().answered("/storeinfo/getmoneysort"));
    }

    @Test
    public void j65CustomerServiceWithoutQqSaysSo() throws Exception {
        MainTabActivity tabs = meTab();
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, as
        // on a phone without a QQ client. The finally block turns it off again so later steps are
        // unaffected.
        shadowOf((Application) app()).checkActivities(true);
        try {
            click(tabs, R.id.re_me_kefu);
        } finally {
            shadowOf((Application) app()).checkActivities(false);
        }
        // The screen turns the failed start into this toast instead of crashing.
        assertEquals("未安装QQ，无法联系客服", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedMainTabsLeaveNoChatListenerBehind() throws Exception {
        // The singleton's own list object is read by reflection, so its size after open and
        // destroy is seen in the same object.
        List<?> listeners = ReflectionHelpers.getField(EMChatManager.getInstance(), "connectionListeners");
        int before = listeners.size();
        // Running the lifecycle through destroy must remove any connection listener the tabs
        // registered, leaving the count as it was.
        openMainTabs().pause().stop().destroy();
        assertEquals(before, listeners.size());
    }
}
