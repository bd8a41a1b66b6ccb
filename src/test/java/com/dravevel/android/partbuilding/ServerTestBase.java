/*
 * Shared setup and helpers for the app tests. Each test gets its own PartServer on port 8089,
 * loaded from stubs/server, so posts and sessions start empty and only the configured members
 * exist. Robolectric runs the main looper only when told, so every helper that waits goes through
 * waitFor, which advances that looper in small steps until a condition holds. The helpers build on
 * each other: login uses fillLogin and waitForToast, publish uses call, and row and pull use feed.
 */
package com.dravevel.android.partbuilding;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevel.android.partbuilding.http.RequestData;
import com.dravevel.android.partbuilding.ui.LoginActivity;
import com.dravevel.android.partbuilding.view.list.PullDownView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.Callback;

import partserver.PartServer;

/** Runs a fresh stand-in server (stubs/server) for each test; xUtils answers arrive on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    PartServer server;

    @Before
    public void startServer() {
        // The port is fixed, and UpdateTest expects 8089 in the download path the server builds
        // from it.
        server = PartServer.start(8089, settingsDir());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A relative path, resolved against the working directory. PartServer's constructor reads
     * users.properties and version.properties from it, and start throws if either is missing.
     */
    File settingsDir() {
        return new File("stubs/server");
    }

    /**
     * The condition is checked before each 10 ms step of the main looper, so a condition already
     * true returns at once; after 15 s of wall-clock time the assert fails with timed out.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Only the latest toast is compared, so if that text is already the latest toast the wait ends
     * immediately.
     */
    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Makes one request through RequestData and returns the server's answer. */
    static String call(Consumer<Callback.CommonCallback<String>> request) {
        // A one-element array holds the answer because the anonymous callback can only reach
        // effectively final locals; null means not answered yet.
        String[] answer = {null};
        request.accept(new Callback.CommonCallback<String>() {
            public void onSuccess(String result) {
                answer[0] = result;
            }

            // Errors become a non-null string so the wait still ends; a cancelled request leaves
            // null and so ends in the timeout.
            public void onError(Throwable ex, boolean isOnCallback) {
                answer[0] = "error: " + ex;
            }

            public void onCancelled(CancelledException cex) {
            }

            public void onFinished() {
            }
        });
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /**
     * Submits the form without waiting, so callers either read a synchronous toast directly or
     * wait for the server's.
     */
    static LoginActivity fillLogin(String user, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_user)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs in through the login screen and opens the feed it starts. */
    static MainActivity login(String user, String pwd) {
        LoginActivity login = fillLogin(user, pwd);
        waitForToast("登录成功");
        // The feed screen is built from the intent the login screen started, since Robolectric
        // records started activities without launching them.
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Publishes a post as the logged-in member through RequestData. */
    static void publish(String content) {
        // The server's success answer is {"state":"success"}, so the contains check passes only
        // for that.
        assertTrue(call(cb -> RequestData.publishArtcle(null, content, "", cb)).contains("success"));
    }

    static ListView feed(MainActivity main) {
        return ((PullDownView) main.findViewById(R.id.pull_list)).getListView();
    }

    /** The feed's row for post n (the list's header is at 0, the top banner at 1). */
    static View row(MainActivity main, int n) {
        return feed(main).getAdapter().getView(n + 2, null, feed(main));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Pulls the feed down and waits until it shows this many posts. */
    static void pull(MainActivity main, int posts) {
        View pullList = main.findViewById(R.id.pull_list);
        // A down at y 10 and an up at y 900, with no move events in between, make the pull. The
        // wait then expects the posts plus 4 entries: the header, the banner and two entries after
        // the posts.
        pullList.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pullList.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 900, 0));
        waitFor(() -> feed(main).getAdapter().getCount() == posts + 4);
    }
}
