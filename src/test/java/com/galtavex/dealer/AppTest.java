/*
 * Base class for Robolectric tests that run the app's screens against an in-process DealerServer.
 * server() starts that server once per JVM and points the dealer.* system properties at it, and
 * the @Before resets it before every test. The @After tears down open activities through
 * Instrumentation and then polls until the request pools, the app's threads and the main looper
 * stay idle. In between, helpers log in the seeded account and open the main, Me and order
 * screens. They wait by idling the main looper in a loop until a condition or a count of server
 * answers holds, because requests finish on pool threads.
 */
package com.galtavex.dealer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.ui.MainTab2Activity;
import com.galtavex.dealer.ui.MainTabActivity;
import com.galtavex.dealer.utils.TaskExecutor;
import com.galtavex.dealer.utils.ViewUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import server.Account;
import server.DealerServer;

/**
 * Base of the tests that drive the app's screens against the server replacement (stubs/server).
 * The server starts before the app first reads ApiUrls, and every test begins on its data files.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The seeded dealer of stubs/server/data/accounts.json */
    protected static final String USER = "13800000001";
    protected static final String PASSWORD = "123456";

    /**
     * Shared by every test in the JVM and created lazily by server().
     */
    private static DealerServer server;

    protected static DealerServer server() {
        // Only the first call starts the server and sets the three URL properties, all to the same
        // base URL; every later call returns that same instance. freshServer calls this before
        // each test body, so the properties are set before any test touches the app.
        if (server == null) {
            server = DealerServer.start();
            System.setProperty("dealer.baseUrl", server.baseUrl());
            System.setProperty("dealer.updateUrl", server.baseUrl());
            System.setProperty("dealer.avatarUrl", server.baseUrl());
        }
        return server;
    }

    @Before
    public void freshServer() {
        // As a superclass @Before this runs before any @Before of a subclass, so subclass set-up
        // already sees the reset server.
        server().reset();
    }

    /**
     * Ends the test only when nothing that it started is left: Robolectric clears the main looper
     * after each test, but an answer posted after that ran in the next test's set-up. The screens
     * it opened are closed as a user leaving them closes them, which is how the app stops the
     * countdowns of the order details and the SMS-code step; then the main looper runs until no
     * request, AsyncTask, image fetch or thread of the app is running and nothing is queued, twice
     * in a row. The password-reset countdown stops only after its 60 one-second ticks.
     */
    @After
    public void nothingLeftRunning() throws Exception {
        // Fails after 10 seconds if a request is still running or queued. Answers posted in the
        // meantime run on the main looper while their screens are still open.
        waitFor("the app's requests", AppTest::requestThreadsIdle);
        ActivityLifecycleMonitor screens = ActivityLifecycleMonitorRegistry.getInstance();
        Instrumentation user = InstrumentationRegistry.getInstrumentation();
        // Activities are moved on one step per pass: pause, then stop, then destroy. Each later
        // pass calls getActivitiesInStage afresh, so an activity moved on by one pass is found by
        // the next.
        for (Activity activity : screens.getActivitiesInStage(Stage.RESUMED)) {
            user.callActivityOnPause(activity);
        }
        for (Stage stage : new Stage[] {Stage.PAUSED, Stage.STARTED, Stage.RESTARTED}) {
            for (Activity activity : screens.getActivitiesInStage(stage)) {
                user.callActivityOnStop(activity);
            }
        }
        for (Stage stage : new Stage[] {Stage.STOPPED, Stage.CREATED}) {
            for (Activity activity : screens.getActivitiesInStage(stage)) {
                user.callActivityOnDestroy(activity);
            }
        }
        // Overall bound of 90 seconds. A running countdown, such as the password reset's 60 ticks,
        // keeps the main looper busy for about a minute.
        long end = System.currentTimeMillis() + 90000;
        // quiet counts idle rounds in a row, 50 ms apart, and any busy round sets it back to 0.
        // For example, idle, busy, idle, idle ends on the fourth round.
        for (int quiet = 0; quiet < 2; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            String busy = busyThreads();
            // Idle needs three things: no app thread at work, both request pools empty, and
            // nothing due on the main looper.
            boolean idle = busy.isEmpty() && requestThreadsIdle() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            // Failure comes only on a busy round past the deadline, so an idle round after the
            // deadline still counts toward the two.
            if (!idle && System.currentTimeMillis() > end) {
                fail("still running after the test: " + busy);
            }
        }
    }

    /**
     * Threads at work for the app: its own code (its pools' tasks, AsyncTasks, its threads),
     * xUtils' requests and the image fetches. An idle pool thread waits in getTask.
     */
    private static String busyThreads() {
        StringBuilder busy = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            boolean working = false;
            // Frames run from the top of the stack. Meeting ThreadPoolExecutor.getTask means the
            // thread is a pool worker waiting for a task, so it is not counted even if lower
            // frames belong to the app. Otherwise any frame from the listed packages marks the
            // thread as working.
            for (StackTraceElement frame : thread.getValue()) {
                String c = frame.getClassName();
                if (c.equals(ThreadPoolExecutor.class.getName()) && frame.getMethodName().equals("getTask")) {
                    working = false;
                    break;
                }
                working |= c.startsWith("com.galtavex.") || c.startsWith("org.xutils.") || c.startsWith("android.os.AsyncTask")
                        || c.startsWith("com.squareup.picasso.BitmapHunter") || c.startsWith("com.facebook.");
            }
            // The thread running this check is left out, since its own stack holds the test's
            // com.galtavex frames.
            if (working && thread.getKey() != Thread.currentThread()) {
                busy.append(thread.getKey().getName()).append(' ');
            }
        }
        // Empty when nothing is at work; otherwise the busy thread names separated by spaces,
        // shown in the failure message.
        return busy.toString();
    }

    /** The user leaves the screen as the back key does (and as the @After closes it), with nothing run in between. */
    protected static void leave(Activity a) {
        Instrumentation user = InstrumentationRegistry.getInstrumentation();
        user.callActivityOnPause(a);
        user.callActivityOnStop(a);
        user.callActivityOnDestroy(a);
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a live session of the seeded dealer as LoginActivity does, for jobs behind the log-in. */
    protected static void logIn() {
        // The session key is one the server's store has just issued for this account, so the prefs
        // and the server hold the same session. login() is called after the id, key, name and
        // phone are stored.
        Account account = server().store().findAccount(USER);
        String key = server().store().newSession(account);
        PrefsHelper.setId(app(), account.uid);
        PrefsHelper.setKey(app(), key);
        PrefsHelper.setName(app(), account.name);
        PrefsHelper.setMePhone(app(), account.phone);
        PrefsHelper.login(app());
    }

    /** Runs the main looper until the condition holds: the app's requests run on other threads. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Each round checks first, then idles the main looper and sleeps 20 ms so pool threads can
        // finish and post their results. The 10-second limit runs from the call.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more idle after the condition holds runs anything posted between the last check and
        // the return.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits until the server replacement has answered {@code path} {@code times} times in this
     * test and the app has taken every answer: no request of the app is running or queued and the
     * main looper has run what they posted. A screen that asks for a page twice on opening (or for
     * several) is acted on only after this, so that no late answer undoes what the test does next.
     */
    protected static void waitForAnswers(final String path, final int times) throws Exception {
        // The count is a total for the test, not a delta, so callers pass a count read before the
        // action plus one. Also requiring idle pools keeps a second copy of the same request from
        // landing after the wait.
        waitFor(times + " answers to " + path, () -> server().answered(path) >= times && requestThreadsIdle());
    }

    /** MainTabActivity as it opens after log-in, once the update check, the cart badge and the home tab's list have come. */
    protected static ActivityController<MainTabActivity> openMainTabs() throws Exception {
        String[] paths = {"/user/downapk/islogin/2", "/buy/shoppingcartlist", "/showbooks/booklist"};
        // Counts are read before the activity is built, so each wait is for one new answer. For
        // example, if the cart list had already been answered twice, the wait is for a third
        // answer.
        int[] before = new int[paths.length];
        for (int i = 0; i < paths.length; i++) {
            before[i] = server().answered(paths[i]);
        }
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        for (int i = 0; i < paths.length; i++) {
            // Each wait also needs both pools idle, so when the loop ends all three answers have
            // been taken.
            waitForAnswers(paths[i], before[i] + 1);
        }
        return main;
    }

    /** The main tabs on the Me tab, once its dashboard (storeInfo2) has come. */
    protected static ActivityController<MainTabActivity> openMeTab() throws Exception {
        ActivityController<MainTabActivity> main = openMainTabs();
        int dashboards = server().answered("/storeinfo/getstoreinfo2");
        // Clears the double-tap guard so the tab click is not dropped as too soon after an earlier
        // tap.
        noClickGuard();
        click(main.get(), R.id.id_tab_bottom_setting);
        waitForAnswers("/storeinfo/getstoreinfo2", dashboards + 1);
        return main;
    }

    /** The orders screen as a Me tab row opens it (re_me_all, re_me_one … re_me_four), once its tab's orders have come. */
    protected static MainTab2Activity openOrders(int meRow) throws Exception {
        MainTabActivity tabs = openMeTab().get();
        click(tabs, meRow);
        // The click only records the intent; Robolectric does not create the started activity. The
        // orders screen is therefore built here from that intent, after the orderlist count is
        // read.
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        int lists = server().answered("/buy/orderlist");
        MainTab2Activity orders = Robolectric.buildActivity(MainTab2Activity.class, intent).setup().get();
        waitForAnswers("/buy/orderlist", lists + 1);
        return orders;
    }

    /** The list of the orders screen's tab shown (the activity's other fragment, the lifecycle one, has no view). */
    protected static PullToRefreshListView shownOrders(MainTab2Activity a) {
        // The first fragment that is not hidden and has a view is taken as the shown tab. The view
        // check skips the view-less lifecycle fragment.
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null) {
                return (PullToRefreshListView) f.getView().findViewById(R.id.li_tab2_main_order);
            }
        }
        throw new AssertionError("no tab shown");
    }

    /** Scrolls a pull-to-refresh list to its last row and lets it come to rest there (a screen then loads its next page). */
    protected static void atBottom(PullToRefreshListView ptr) {
        ListView lv = ptr.getRefreshableView();
        // Scrolls one list height at a time, at most 100 times, until the last item is visible.
        // The idle state is then delivered by calling the list's own scroll listener directly.
        for (int i = 0; i < 100 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
            lv.scrollListBy(lv.getHeight());
        }
        ((AbsListView.OnScrollListener) ptr).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The app's double-tap guards (ViewUtils) keep the time of the last tap in a static field. */
    protected static void noClickGuard() {
        // 0 makes the next tap look long after the last one, whatever the wall clock says.
        ReflectionHelpers.setStaticField(ViewUtils.class, "lastClickTime", 0L);
    }

    /** The app's requests run on xUtils' HTTP pool and on TaskExecutor's pool. */
    private static boolean requestThreadsIdle() throws Exception {
        // Both pools are private fields read by reflection. xUtils' HTTP_EXECUTOR is static and
        // wraps a ThreadPoolExecutor, and TaskExecutor's executor is read off its singleton.
        Field http = HttpTask.class.getDeclaredField("HTTP_EXECUTOR");
        http.setAccessible(true);
        Field tasks = TaskExecutor.class.getDeclaredField("executor");
        tasks.setAccessible(true);
        return idle(((PriorityExecutor) http.get(null)).getThreadPoolExecutor())
                && idle((ThreadPoolExecutor) tasks.get(TaskExecutor.getInstance()));
    }

    private static boolean idle(ThreadPoolExecutor pool) {
        // getActiveCount covers a task that is running, and the queue covers one still waiting to
        // start.
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /** Waits for a toast with exactly this text. */
    protected static void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so a later toast hides an earlier match.
                // CartScreens.waitForShownToast checks every toast shown instead.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick runs the listener at once, and the idle that follows runs what it posted.
        // Quick repeated clicks need noClickGuard or CartScreens.tap.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
