/*
 * Drives SayActivity's attachment flow against the test server: gallery images, a camera photo, a
 * recorded or picked video with its cover, deleting, failed uploads and publishing. Media answers
 * the MediaStore calls the activity makes, and pick opens the chooser from the grid's last cell.
 * The helpers below choose media, read uploaded bytes back over HTTP, and read the activity's
 * private upload state by reflection. Strings compared with uploads use ISO-8859-1 so every byte
 * survives.
 */
package com.dravevel.android.partbuilding;

import static android.app.Activity.RESULT_OK;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.dravevel.android.partbuilding.base.IApplication;
import com.dravevel.android.partbuilding.http.RequestData;
import com.dravevel.android.partbuilding.ui.SayActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.*;
import java.nio.file.*;
import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

/** SayActivity's attachments, uploaded to the stand-in server and published. */
public class AttachTest extends ServerTestBase {

    /** Stands in for the device's MediaStore. */
    public static class Media extends ContentProvider {
        /**
         * scanned keeps the arg of the latest call, which camera expects to be the capture file's
         * path; video is the path that query returns for a picked gallery video.
         */
        static String scanned, video;
        public boolean onCreate() { return true; }
        /**
         * Answers any method with a content Uri under EXTRA_STREAM and records the arg.
         */
        public Bundle call(String m, String arg, Bundle b) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/1"));
            scanned = arg;
            return out;
        }
        /**
         * Returns one row for any query, with the video path in the requested column.
         */
        public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            c.addRow(List.of(video));
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static Intent pick(SayActivity say, int item, int code) {
        // Registered under the media authority, the one MediaStore URIs use, so the activity's
        // MediaStore calls reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        GridView grid = say.findViewById(R.id.gv_say_photo);
        // Waits until every adapter item has a laid-out child, so the last child is the cell that
        // opens the chooser.
        waitFor(() -> grid.getChildCount() == grid.getCount());
        grid.getChildAt(grid.getCount() - 1).findViewById(R.id.iv_item_photo).performClick();
        // Item indices follow ShowDialog: 0 photo, 1 video, 2 gallery images, 3 gallery video.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        var started = shadowOf(say).getNextStartedActivityForResult();
        // The request code must match the one ShowDialog uses for that item.
        assertEquals(code, started.requestCode);
        return started.intent;
    }

    static void gallery(SayActivity say, String... paths) {
        Intent pick = pick(say, 2, 1002);
        assertEquals("imageselector.MultiImageSelectorActivity", pick.getComponent().getClassName());
        // Returns the chosen paths under select_result, the key the activity reads.
        shadowOf(say).receiveResult(pick, RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<>(List.of(paths))));
    }

    static Intent camera(SayActivity say, int item, int code, String action) throws Exception {
        Intent pick = pick(say, item, code);
        IApplication app = IApplication.getAppContext();
        // Checks the capture action and that the path recorded by Media equals the stored Uri: the
        // image Uri for code 1, the video Uri otherwise.
        assertEquals(List.of(action, (code == 1 ? app.getImageUri() : app.getVideoUri()).getPath()), List.of(pick.getAction(), Media.scanned));
        // Writes known content into the capture file so the upload can be compared, for example
        // camera 3 for a recording.
        Files.writeString(Path.of(Media.scanned), "camera " + code);
        return pick;
    }

    static void video(SayActivity say, Intent pick, String path, Intent data) throws Exception {
        Path thumb = Path.of("/sdcard/myImage/v.jpg");
        // Removes any thumbnail left by an earlier test, so the cover check reads this video's
        // frame.
        Files.deleteIfExists(thumb);
        // Gives the retriever an 8 by 8 frame for this path, so a thumbnail can be written at the
        // path AddVideoAndAudio uses.
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(say).receiveResult(pick, RESULT_OK, data);
        waitFor(() -> urls(say).size() == 1);
        // Checks that the cover URL serves the thumbnail bytes, that the upload serves the video
        // bytes, and that the grid holds two items: the video and the add cell.
        assertEquals(List.of(Files.readString(thumb, ISO_8859_1), Files.readString(Path.of(path)), 2),
                List.of(got(getField(say, "conver")), got(urls(say).get(0)), items(say)));
    }

    static void record(SayActivity say) throws Exception {
        // The data is null because a capture result relies on the Uri stored before launch.
        video(say, camera(say, 1, 3, MediaStore.ACTION_VIDEO_CAPTURE), Media.scanned, null);
    }

    static String file(String text) throws Exception {
        // Uses .mp4 when the text mentions video and .jpg otherwise, and returns the temp file's
        // path.
        return Files.writeString(Files.createTempFile("att", text.contains("video") ? ".mp4" : ".jpg"), text).toString();
    }

    static String got(String url) throws Exception {
        // Downloads the URL's body and keeps one char per byte.
        return new String(new URL(url).openStream().readAllBytes(), ISO_8859_1);
    }

    static List<String> urls(SayActivity say) {
        // Reads the activity's private list of uploaded URLs by reflection, by the field's own
        // name.
        return getField(say, "imgeUrl");
    }

    static int items(SayActivity say) {
        return ((GridView) say.findViewById(R.id.gv_say_photo)).getCount();
    }

    static SayActivity say() {
        return Robolectric.buildActivity(SayActivity.class).setup().get();
    }

    @Test
    public void galleryImagesUploadNinthRefused() throws Exception {
        SayActivity say = say();
        gallery(say, file("a"), file("b"));
        // Three items: two images plus the add cell.
        waitFor(() -> items(say) == 3);
        assertEquals(Set.of("a", "b"), Set.of(got(urls(say).get(0)), got(urls(say).get(1))));
        // Seven more would make nine, over the limit of eight, so the batch is refused whole and
        // neither count changes.
        gallery(say, Collections.nCopies(7, file("c")).toArray(new String[0]));
        assertEquals(List.of("最多上传8个图片或视频", 3, 2), List.of(ShadowToast.getTextOfLatestToast(), items(say), urls(say).size()));
    }

    @Test
    public void cameraPhotoUploads() throws Exception {
        SayActivity say = say();
        shadowOf(say).receiveResult(camera(say, 0, 1, MediaStore.ACTION_IMAGE_CAPTURE), RESULT_OK, null);
        waitFor(() -> urls(say).size() == 1);
        assertEquals(List.of("camera 1", 2), List.of(got(urls(say).get(0)), items(say)));
        // The first grid item is the captured file's path, and a photo sets no cover, so
        // isExitConver stays false.
        assertEquals(List.of(IApplication.getAppContext().getImageUri().getPath(), false),
                List.of(((GridView) say.findViewById(R.id.gv_say_photo)).getAdapter().getItem(0), SayActivity.isExitConver));
    }

    @Test
    public void recordedVideoUploadsWithCover() throws Exception {
        record(say());
    }

    @Test
    public void galleryVideoUploadsWithCover() throws Exception {
        SayActivity say = say();
        Intent pick = pick(say, 3, 10);
        assertEquals(List.of(Intent.ACTION_PICK, EXTERNAL_CONTENT_URI), List.of(pick.getAction(), pick.getData()));
        // Media.video is set to a fresh file first, so the query for the picked content Uri
        // answers with its path.
        video(say, pick, Media.video = file("gallery video"), new Intent().setData(ContentUris.withAppendedId(EXTERNAL_CONTENT_URI, 7)));
    }

    @Test
    public void deleteBadgeDropsItemAndItsUrl() throws Exception {
        SayActivity say = say();
        String second = file("second");
        // 1 << 23 is 8,388,608 bytes.
        gallery(say, file("x".repeat(1 << 23)), second); // the big first file finishes last
        GridView grid = say.findViewById(R.id.gv_say_photo);
        waitFor(() -> grid.getChildCount() == 3);
        grid.getChildAt(0).findViewById(R.id.iv_item_delete).performClick();
        // Right after the delete, the grid holds second and the add cell, and the URL list holds
        // only second's upload.
        assertEquals(List.of(second, 2, 1, "second".length()), List.of(grid.getAdapter().getItem(0), items(say), urls(say).size(), got(urls(say).get(0)).length()));
    }

    @Test
    public void failedUploadsAddNothingAndCloseDialog() throws Exception {
        SayActivity say = say();
        // /missing.jpg does not exist, so its upload fails while a succeeds.
        gallery(say, file("a"), "/missing.jpg");
        waitForToast("上传失败，请稍后再试");
        waitFor(() -> say.pos == 1); // "a" has answered, so the next batch counts alone
        gallery(say, file("c"));
        waitFor(() -> items(say) == 2);
        // Only c's URL is listed, so the earlier failure left no entry behind.
        assertEquals(List.of("c"), List.of(got(urls(say).get(0))));
        server.stop();
        // Replaces the server with one that answers every path with an error body, on the same
        // loopback port.
        HttpServer rejecting = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0);
        rejecting.createContext("/", x -> {
            byte[] b = "{\"error\":\"1\"}".getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        rejecting.start();
        try {
            gallery(say, file("d"));
            // A rejected upload must still close the waiting dialog.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            Intent rec = camera(say, 1, 3, MediaStore.ACTION_VIDEO_CAPTURE);
            ShadowMediaMetadataRetriever.addFrame(Media.scanned, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            shadowOf(say).receiveResult(rec, RESULT_OK, null);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // Neither rejected upload added an item or a URL: still c plus the add cell, and one
            // URL.
            assertEquals(List.of(2, 1), List.of(items(say), urls(say).size()));
        } finally {
            // Stops the replacement so later tests can bind the port again.
            rejecting.stop(0);
        }
    }

    @Test
    public void publishSendsUrlsAndCoverFeedShowsVideo() throws Exception {
        login("admin", "123456");
        SayActivity say = say();
        record(say);
        gallery(say, file("image"));
        waitFor(() -> urls(say).size() == 2);
        ((EditText) say.findViewById(R.id.et_say_content)).setText("video+image");
        say.findViewById(R.id.btn_say).performClick();
        waitForToast("发表成功");
        // Reads back the newest article through RequestData's list request.
        JSONObject post = new JSONObject(call(cb -> RequestData.getArticleList(1, 10, "", cb))).getJSONArray("rows").getJSONObject(0);
        // The post's images field holds the upload URLs joined by commas in order, and cover holds
        // the thumbnail URL.
        assertEquals(List.of("video+image", String.join(",", urls(say)), getField(say, "conver")),
                List.of(post.getString("content"), post.getString("images"), post.getString("cover")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> feed(main).getCount() == 5);
        // A post with a cover shows the video control in its feed row.
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.item_videocontroller).getVisibility());
    }
}
