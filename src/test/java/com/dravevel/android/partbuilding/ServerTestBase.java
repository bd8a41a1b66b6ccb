package com.dravevel.android.partbuilding;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dravevel.android.partbuilding.ui.LoginActivity;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.Callback;

import partserver.PartServer;

/** Runs the stand-in server (stubs/server) for each test class; xUtils answers arrive on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    static PartServer server;

    @BeforeClass
    public static void startServer() {
        server = PartServer.start(8089, new File("stubs/server"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Makes one request through RequestData and returns the server's answer. */
    static String call(Consumer<Callback.CommonCallback<String>> request) {
        String[] answer = {null};
        request.accept(new Callback.CommonCallback<String>() {
            public void onSuccess(String result) {
                answer[0] = result;
            }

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
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}
