/*
 * Robolectric checks of start-up: the launcher activity is the login screen with the saved user
 * name filled in, ErrorLog guards the main thread, and NetService is started. NetService toasts
 * when the network is lost, and each main screen inflates the views it needs. The screen test
 * gives every activity the id extra 1, so the article and comment screens have an article to load.
 */
package com.dravevel.android.partbuilding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravevel.android.partbuilding.common.ErrorLog;
import com.dravevel.android.partbuilding.common.SpFile;
import com.dravevel.android.partbuilding.service.NetService;
import com.dravevel.android.partbuilding.ui.ArtcleInfoActivity;
import com.dravevel.android.partbuilding.ui.CommentListActivity;
import com.dravevel.android.partbuilding.ui.LoginActivity;
import com.dravevel.android.partbuilding.ui.SayActivity;
import com.dravevel.android.partbuilding.ui.UpdatePwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as a launcher would (README's start command) and opens each screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsSavedUser() throws Exception {
        // Saved before launch so the login screen finds it; this relies on SpFile already being
        // initialized.
        SpFile.putString("username", "admin");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dravevel.android.partbuilding");
        // Resolves the launcher class from the package's launch intent instead of naming it, so
        // the manifest's launcher entry is what gets tested.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Prints every non-empty text on screen to the test output, for reading only.
        printTexts(activity.getWindow().getDecorView());
        assertEquals(LoginActivity.class, cls);
        assertEquals("admin", ((TextView) activity.findViewById(R.id.et_login_user)).getText().toString());
        // The main thread's own handler, not only the default one, must be an ErrorLog.
        assertTrue(Thread.currentThread().getUncaughtExceptionHandler() instanceof ErrorLog);
        // The first service started during launch must be NetService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NetService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void netServiceTellsWhenNetworkIsLost() {
        Robolectric.buildService(NetService.class).create();
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, NetService treats the next broadcast as a disconnect.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the queued broadcast delivery on the main looper before the toast is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络连接已断开，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachScreenOpensWithItsViews() {
        // Each row pairs a screen with the view ids its layout must contain.
        Object[][] screens = {
                {LoginActivity.class, new int[]{R.id.et_login_user, R.id.et_login_pwd, R.id.btn_login, R.id.tv_edit_pwd}},
                {UpdatePwdActivity.class, new int[]{R.id.et_edit_user, R.id.et_renew_pwd, R.id.tv_pwd, R.id.btn_edit_pwd}},
                {MainActivity.class, new int[]{R.id.pull_list, R.id.btn_say}},
                {SayActivity.class, new int[]{R.id.et_say_content, R.id.gv_say_photo, R.id.btn_say}},
                {CommentListActivity.class, new int[]{R.id.conment_pull_list, R.id.et_comment_content, R.id.tv_include_title}},
                {ArtcleInfoActivity.class, new int[]{R.id.tv_info_content, R.id.lv_info_comment, R.id.tv_info_delete}},
        };
        for (Object[] screen : screens) {
            Intent intent = new Intent().putExtra("id", "1");
            Activity activity = Robolectric.buildActivity(((Class<?>) screen[0]).asSubclass(Activity.class), intent).setup().get();
            for (int id : (int[]) screen[1]) {
                assertNotNull(screen[0] + " lacks a view", activity.findViewById(id));
            }
        }
    }

    /**
     * Walks the view tree depth first, printing TextView content and then descending into every
     * child of each ViewGroup.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
