/*
 * Signs in, resets a forgotten password, changes the password, logs out and recovers from a stale
 * key by driving the real activities under Robolectric, while the test server, reached through
 * server(), does the work behind them. Robolectric never launches a started activity, so each step
 * captures the intent a screen started with waitForStart and builds the next screen from it.
 * Server-side work runs off the main thread, which is why most checks poll with waitFor or
 * waitForToast instead of asserting at once. Results are checked in two places: what PrefsHelper
 * stored on the device and what the server's store now holds.
 */
package com.galtavex.dealer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galtavex.dealer.AppTest;
import com.galtavex.dealer.R;
import com.galtavex.dealer.session.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.Reply;

/** J2-J5 and the code-99 re-login, through the app's own screens against the server. */
public class SignInTest extends AppTest {

    /**
     * Polls until an intent for target has been started and returns it; the anonymous Callable
     * can't assign a local variable, so it writes into the one-slot array.
     */
    private static Intent waitForStart(final Activity from, final Class<?> target) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(target.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity takes the intent off the queue, so an intent for another
                // class is dropped here and is not seen again on a later poll.
                Intent next = shadowOf(from).getNextStartedActivity();
                if (next == null) {
                    // Intents started through the application context are queued on the
                    // application rather than on the activity, so both queues are checked.
                    next = shadowOf(from.getApplication()).getNextStartedActivity();
                }
                if (next != null && target.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    /**
     * Builds a fresh LoginActivity for each attempt, so the fields always start empty; the
     * activity is returned so the caller can check whether it finished.
     */
    private static LoginActivity logInWith(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_phone, user);
        type(login, R.id.et_login_password, password);
        click(login, R.id.btn_login_summit);
        return login;
    }

    @Test
    public void logInStoresTheSessionAndFreightAndOpensTheMainTabs() throws Exception {
        LoginActivity login = logInWith(USER, PASSWORD);
        waitForStart(login, MainTabActivity.class);

        assertEquals("1", PrefsHelper.getId(app()));
        // The stored key must be the session the server holds for uid "1", the key that this login
        // issued.
        assertEquals(server().store().sessions.get("1"), PrefsHelper.getKey(app()));
        assertTrue(PrefsHelper.isLoggedIn(app()));
        assertEquals(10f, PrefsHelper.getFirstMassFeight(app()), 0.001f);
        assertEquals(3f, PrefsHelper.getFollowMassFeight(app()), 0.001f);
        // After opening the main tabs, the login screen closes itself.
        assertTrue(login.isFinishing());
    }

    @Test
    public void logInRefusesEmptyFieldsAndShowsTheServersMessage() throws Exception {
        logInWith("", PASSWORD);
        // An empty field is refused before any request is sent, so the toast can be read at once;
        // the wrong password below needs a server round trip and is waited for.
        assertEquals("您输入的用户名为空", ShadowToast.getTextOfLatestToast());
        logInWith(USER, "");
        assertEquals("您输入的密码为空", ShadowToast.getTextOfLatestToast());
        LoginActivity login = logInWith(USER, "wrong");
        waitForToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        // A refused login stores no key.
        assertEquals("", PrefsHelper.getKey(app()));
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_login_forget);
        // Clicking "forget" starts the next screen synchronously, so its intent is taken at once
        // rather than waited for.
        Intent forgetIntent = shadowOf(login).getNextStartedActivity();
        LoginForgetActivity forget = Robolectric.buildActivity(LoginForgetActivity.class, forgetIntent).setup().get();

        type(forget, R.id.et_login_phone, USER);
        click(forget, R.id.tv_login_yanzhenma);
        waitFor("SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The code is sent asynchronously; the test waits until the server has recorded
                // one for USER.
                return server().lastCode(USER) != null;
            }
        });
        // On this screen the code is typed into the field with id et_login_password.
        type(forget, R.id.et_login_password, server().lastCode(USER));
        click(forget, R.id.tv_login_forget);
        Intent step2 = waitForStart(forget, LoginForgetActivity2.class);

        LoginForgetActivity2 reset = Robolectric.buildActivity(LoginForgetActivity2.class, step2).setup().get();
        type(reset, R.id.et_login_password, "654321");
        click(reset, R.id.btn_login_summit);
        waitFor("reset screen closes", () -> reset.isFinishing());

        // The old password must now be refused, which shows that the reset changed the account.
        logInWith(USER, PASSWORD);
        waitForToast("用户名或密码错误");
        waitForStart(logInWith(USER, "654321"), MainTabActivity.class);
    }

    @Test
    public void wrongSmsCodeDoesNotOpenTheSecondStep() throws Exception {
        // Built without an intent, so this screen does not depend on being opened from the login
        // screen.
        LoginForgetActivity forget = Robolectric.buildActivity(LoginForgetActivity.class).setup().get();
        type(forget, R.id.et_login_phone, USER);
        click(forget, R.id.tv_login_forget);
        // Submitting before any code is typed is refused locally with a toast.
        assertEquals("您输入的 验证码为空", ShadowToast.getTextOfLatestToast());
        click(forget, R.id.tv_login_yanzhenma);
        waitFor("SMS code", () -> server().lastCode(USER) != null);
        // Chooses a code that cannot be the real one: if the server sent "000000", "111111" is
        // typed, otherwise "000000".
        type(forget, R.id.et_login_password, "000000".equals(server().lastCode(USER)) ? "111111" : "000000");
        click(forget, R.id.tv_login_forget);
        waitForToast("验证码错误");
        // null means the second step was never started.
        assertEquals(null, shadowOf(forget).getNextStartedActivity());
    }

    @Test
    public void changePasswordAndLogOut() throws Exception {
        logIn();
        MeShopActivity shop = Robolectric.buildActivity(MeShopActivity.class).setup().get();
        click(shop, R.id.re_me_changepwd);
        Intent changeIntent = waitForStart(shop, ChangePwdActivity.class);
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, changeIntent).setup().get();
        // On this screen et_login_phone holds the old password and et_login_password the new one.
        type(change, R.id.et_login_phone, PASSWORD);
        type(change, R.id.et_login_password, "abcdef");
        click(change, R.id.btn_login_summit);
        waitFor("change screen closes", () -> change.isFinishing());
        assertEquals("abcdef", server().store().findAccount(USER).password);

        click(shop, R.id.tv_me_quit);
        assertNotNull(waitForStart(shop, LoginActivity.class));
        assertFalse(PrefsHelper.isLoggedIn(app()));
        assertEquals("", PrefsHelper.getId(app()));
        assertTrue(shop.isFinishing());
    }

    @Test
    public void aStaleKeyOpensTheLogInOnce() throws Exception {
        logIn();
        // the same dealer logs in on another phone
        server().store().newSession(server().store().findAccount(USER));
        // The key from logIn() is now stale because the session was replaced above, so this
        // request is expected to come back with code 99.
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        type(change, R.id.et_login_phone, PASSWORD);
        type(change, R.id.et_login_password, "abcdef");
        click(change, R.id.btn_login_summit);

        Intent login = waitForStart(change, LoginActivity.class);
        // The "type" extra of "99" tells the login screen why it was opened.
        assertEquals("99", login.getStringExtra("type"));
        assertEquals("您的帐号已经异地登录，请您重新登录！", ShadowToast.getTextOfLatestToast());
        assertTrue(PrefsHelper.isAgainLogin(app()));
        // The password is unchanged, so the stale request was refused rather than applied.
        assertEquals(PASSWORD, server().store().findAccount(USER).password);
    }

    @Test
    public void aResetRefusedWithCode3ShowsTheServersMessage() throws Exception {
        // Every reset now fails with code 3 whatever code is sent, which isolates the screen's
        // handling of that reply.
        server().replace("/user/resetpass", r -> { throw Reply.halt(3, "验证码已过期"); });
        server().store().sendCode(USER, "1"); // asked for earlier
        LoginForgetActivity forget = Robolectric.buildActivity(LoginForgetActivity.class).setup().get();
        type(forget, R.id.et_login_phone, USER);
        // Uses a code stored directly, without pressing the code button, so no countdown runs in
        // this test.
        type(forget, R.id.et_login_password, server().lastCode(USER));
        click(forget, R.id.tv_login_forget);
        LoginForgetActivity2 reset = Robolectric.buildActivity(LoginForgetActivity2.class,
                waitForStart(forget, LoginForgetActivity2.class)).setup().get();
        type(reset, R.id.et_login_password, "654321");
        click(reset, R.id.btn_login_summit);
        waitForToast("验证码已过期");
        assertFalse(reset.isFinishing());
    }

    /** Takes a whole SMS-code countdown (over 60 s) and, in the @After, a second one. */
    @Test
    public void theCodeButtonRunsOneCountdownAtATimeAndANewOneAfterIt() throws Exception {
        LoginForgetActivity forget = Robolectric.buildActivity(LoginForgetActivity.class).setup().get();
        TextView button = (TextView) forget.findViewById(R.id.tv_login_yanzhenma);
        type(forget, R.id.et_login_phone, USER);
        click(forget, R.id.tv_login_yanzhenma);
        // A second click during the countdown must not send again; the assertion below checks that
        // exactly one send was answered.
        click(forget, R.id.tv_login_yanzhenma);
        waitForAnswers("/user/sendcode", 1);
        assertEquals(1, server().answered("/user/sendcode"));

        // The deadline is 75 s, the 60 s countdown plus slack.
        long end = System.currentTimeMillis() + 75000;
        // Loops until the button text is back and no countdown thread is alive, so a lingering
        // thread can't overwrite the text of the next countdown.
        while (!"获取验证码".equals(button.getText().toString()) || countdownThreads() > 0) {
            assertTrue("the countdown did not end", System.currentTimeMillis() < end);
            // Runs queued main-thread work, such as the countdown's text updates, which would
            // otherwise never run under Robolectric's main looper.
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        click(forget, R.id.tv_login_yanzhenma);
        waitForAnswers("/user/sendcode", 2);
        waitFor("a new countdown", () -> "60秒后获取验证码".equals(button.getText().toString()));
    }

    /**
     * Counts the live threads of class LoginForgetActivity.CountdownThread; getAllStackTraces
     * lists only threads that are alive.
     */
    private static int countdownThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            n += t instanceof LoginForgetActivity.CountdownThread ? 1 : 0;
        }
        return n;
    }
}
