/*
 * Tests the update prompt MainActivity shows on start. With the server's version set to 2.0, the
 * dialog must show the server's info, and its confirm button must start UpdateService with the
 * download path. The service's download must then reach an install intent whose file matches the
 * served apk byte for byte. With the default settings no dialog may appear. Dialogs are taken from
 * Robolectric's record of the latest alert dialog and compared by identity with the one seen
 * before.
 */
package com.dravevel.android.partbuilding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.webkit.WebView;

import com.dravevel.android.partbuilding.service.UpdateService;

import java.nio.file.*;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import partserver.PartServer;

/** The version check at MainActivity's start. */
public class UpdateTest extends ServerTestBase {

    /**
     * Starts a MainActivity and waits up to 2 s for an alert dialog other than before. If none
     * appears, the result is still before, or null when nothing was ever shown; the 2 s cut-off
     * ends the wait well inside waitFor's 15 s limit.
     */
    static AlertDialog dialogAtStart(AlertDialog before) {
        Robolectric.buildActivity(MainActivity.class).setup();
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before || System.currentTimeMillis() > end);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionOfferedAndDownloaded() throws Exception {
        Path dir = Files.createTempDirectory("version");
        // The restarted server keeps the default users and update.apk but reports version 2.0, so
        // any other version the app sends gets IsUpdate 1.
        for (String f : List.of("users.properties", "update.apk")) Files.copy(Path.of("stubs/server", f), dir.resolve(f));
        Files.writeString(dir.resolve("version.properties"), "version=2.0\ninfo=<b>2.0</b>\nfile=update.apk");
        // Stopping first frees port 8089 for the new server, and the after-test hook then stops
        // the new one.
        server.stop();
        server = PartServer.start(8089, dir.toFile());
        AlertDialog dialog = dialogAtStart(null);
        assertEquals("<b>2.0</b>", shadowOf((WebView) dialog.findViewById(R.id.z_system_dialog_tv_dialog_description)).getLastLoadDataWithBaseURL().data);
        dialog.findViewById(R.id.z_system_dialog_btn_dialog_sure).performClick();
        Application app = RuntimeEnvironment.getApplication();
        var services = shadowOf(app).getAllStartedServices();
        Intent start = services.get(services.size() - 1);
        assertEquals(List.of(false, UpdateService.class.getName(), app.getString(R.string.app_name), "http://127.0.0.1:8089/files/update.apk"),
                List.of(dialog.isShowing(), start.getComponent().getClassName(), start.getStringExtra("app_name"), start.getStringExtra("updatepath")));
        // Robolectric only records started services, so the test runs UpdateService itself with
        // the recorded intent.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        Intent[] install = {null};
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(List.of(Intent.ACTION_VIEW, "application/vnd.android.package-archive"), List.of(install[0].getAction(), install[0].getType()));
        // The downloaded file named by the install intent must hold the same bytes as the served
        // update.apk.
        assertArrayEquals(Files.readAllBytes(dir.resolve("update.apk")), Files.readAllBytes(Path.of(install[0].getData().getPath())));
        // A second start is offered the update again; cancelling must close the dialog and start
        // no further service.
        AlertDialog again = dialogAtStart(dialog);
        int started = shadowOf(app).getAllStartedServices().size();
        again.findViewById(R.id.z_system_dialog_btn_dialog_cancel).performClick();
        assertEquals(List.of(false, started), List.of(again.isShowing(), shadowOf(app).getAllStartedServices().size()));
    }

    @Test
    public void noDialogWhenVersionsMatch() {
        // Passes only if the default version.properties holds the version the app sends, since
        // only then does the server answer IsUpdate 0.
        assertNull(dialogAtStart(null));
    }
}
