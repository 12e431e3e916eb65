package com.galtavex.dealer;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.TaskExecutor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import java.lang.reflect.Field;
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

    private static DealerServer server;

    protected static DealerServer server() {
        if (server == null) {
            server = DealerServer.start();
            System.setProperty("dealer.baseUrl", server.baseUrl());
        }
        return server;
    }

    @Before
    public void freshServer() {
        server().reset();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a live session of the seeded dealer as LoginActivity does, for jobs behind the log-in. */
    protected static void logIn() {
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
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits until the server replacement has answered {@code path} {@code times} times in this
     * test and the app has taken every answer: no request of the app is running or queued and the
     * main looper has run what they posted. A screen that asks for a page twice on opening (or for
     * several) is acted on only after this, so that no late answer undoes what the test does next.
     */
    protected static void waitForAnswers(final String path, final int times) throws Exception {
        waitFor(times + " answers to " + path, () -> server().answered(path) >= times && requestThreadsIdle());
    }

    /** MainTabActivity's requests on opening: the update check, the cart badge and the home tab's list. */
    protected static void waitForMainTabs() throws Exception {
        waitForAnswers("/user/downapk/islogin/2", 1);
        waitForAnswers("/buy/shoppingcartlist", 1);
        waitForAnswers("/showbooks/booklist", 1);
    }

    /** The app's requests run on xUtils' HTTP pool and on TaskExecutor's pool. */
    private static boolean requestThreadsIdle() throws Exception {
        Field http = HttpTask.class.getDeclaredField("HTTP_EXECUTOR");
        http.setAccessible(true);
        Field tasks = TaskExecutor.class.getDeclaredField("executor");
        tasks.setAccessible(true);
        return idle(((PriorityExecutor) http.get(null)).getThreadPoolExecutor())
                && idle((ThreadPoolExecutor) tasks.get(TaskExecutor.getInstance()));
    }

    private static boolean idle(ThreadPoolExecutor pool) {
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /** Waits for a toast with exactly this text. */
    protected static void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
