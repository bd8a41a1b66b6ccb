/*
 * Drives the feed screen of a logged-in MainActivity against a fresh server per test. Posts are
 * created through RequestData and the list is refreshed with a pull gesture. Each test then taps a
 * row's content, comment, praise or share control, or the 我要说 button, and checks the toasts,
 * started activities and counts that come back. Rows are read straight from the list adapter with
 * the base class's row and text helpers, so every check sees the adapter's current data. Each test
 * logs in first because the feed screen is built from the intent the login screen starts.
 */
package com.dravevel.android.partbuilding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dravevel.android.partbuilding.base.IApplication;
import com.dravevel.android.partbuilding.http.RequestData;
import com.dravevel.android.partbuilding.ui.ArtcleInfoActivity;
import com.dravevel.android.partbuilding.ui.SayActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The feed and what its rows and its 我要说 button do. */
public class FeedTest extends ServerTestBase {

    @Test
    public void feedPagesAndOpensPost() {
        MainActivity main = login("admin", "123456");
        // On its fresh state the server numbers posts 1 to 11 in publishing order and lists the
        // newest first, so the ten-post first page holds post 11 down to post 2.
        for (int i = 1; i <= 11; i++) {
            publish("post " + i);
        }
        // With ten posts the adapter holds 14 entries: the header and banner at 0 and 1, the posts
        // at 2 to 11, and two more after them.
        pull(main, 10);
        assertEquals("post 11", text(row(main, 0), R.id.tv_item_content));
        ListView list = feed(main);
        // Entry 13 is the last of those 14 and its first child is the load-more footer, which must
        // be visible while post 1 is still unloaded.
        View footer = ((ViewGroup) list.getAdapter().getView(13, null, list)).getChildAt(0);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // Clicking the footer fetches the next page; 15 entries means the one remaining post, post
        // 1, was appended at row 10, and the footer must then hide because nothing is left.
        footer.performClick();
        waitFor(() -> list.getAdapter().getCount() == 15);
        assertEquals("post 1", text(row(main, 10), R.id.tv_item_content));
        assertEquals(View.GONE, footer.getVisibility());
        // List position 3 is row 1 after the two leading entries, which is post 10, so the started
        // detail screen must carry id 10.
        list.performItemClick(null, 3, 3);
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(ArtcleInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("10", info.getStringExtra("id"));
        // With the server down, a pull must raise the network toast and leave the feed at 4
        // entries, that is with no post rows at all.
        server.stop();
        pull(main, 0);
        waitForToast("网络异常，请稍后再试");
    }

    @Test
    public void commentFromFeedRaisesCount() {
        MainActivity main = login("admin", "123456");
        publish("news");
        pull(main, 1);
        // Tapping the comment count opens a dialog; the empty-content toast is read without
        // waiting, so that check has to happen synchronously on the click.
        row(main, 0).findViewById(R.id.tv_item_comment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_push).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_push_content)).setText("好文章");
        // The test waits for row 0's count to read 1 without pulling again, so after 评论成功 the feed
        // has to reload by itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_push).performClick();
        waitForToast("评论成功");
        waitFor(() -> feed(main).getAdapter().getCount() == 5 && text(row(main, 0), R.id.tv_item_comment).equals("1"));
    }

    @Test
    public void praiseCountsOncePerMember() {
        MainActivity main = login("admin", "123456");
        publish("news");
        pull(main, 1);
        // No pull follows the praise either: the list must refresh to a count of 1, and its left
        // compound drawable must come from praise_pre.
        row(main, 0).findViewById(R.id.tv_item_praise).performClick();
        waitFor(() -> feed(main).getAdapter().getCount() == 5 && text(row(main, 0), R.id.tv_item_praise).equals("1"));
        Drawable icon = ((android.widget.TextView) row(main, 0).findViewById(R.id.tv_item_praise)).getCompoundDrawables()[0];
        assertEquals(R.mipmap.praise_pre, shadowOf(icon).getCreatedFromResId());
        // A second tap by the same member must end in this toast; the server's per-post set of
        // praisers also refuses a repeat with the same message.
        row(main, 0).findViewById(R.id.tv_item_praise).performClick();
        waitForToast("您已经点过赞了");
    }

    @Test
    public void shareGoesToWeChatAndShareArticleCounts() {
        MainActivity main = login("admin", "123456");
        // 250 digits, 0123456789 repeated, which is longer than the 200 characters the share title
        // keeps.
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 250; i++) {
            longText.append(i % 10);
        }
        publish(longText.toString());
        pull(main, 1);
        // With no package named com.tencent.mm installed, the share is refused synchronously with
        // the install hint.
        row(main, 0).findViewById(R.id.tv_item_share).performClick();
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.nonLocalizedLabel = "微信";
        // Registers an app under WeChat's package name with Robolectric's package manager, so the
        // second share tap no longer meets the install hint.
        shadowOf(main.getPackageManager()).installPackage(weChat);
        List<BaseReq> sent = new ArrayList<>();
        // The proxy replaces the app-wide WeChat API object: every call, whatever the method,
        // appends its first argument to sent and returns the add result, so sent.get(0) is the
        // first request the app hands to it.
        IApplication.getAppContext().api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> sent.add((BaseReq) args[0]));
        // Publishing again without a pull leaves row 0 on the long post; the later wait for 6
        // entries shows that sharing makes the feed reload and pick up this second post.
        publish("second");
        row(main, 0).findViewById(R.id.tv_item_share).performClick();
        // The request must target the timeline scene, carry a thumbnail and use the first 200
        // characters of the post as its title.
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(longText.substring(0, 200), req.message.title);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(req.message.thumbData.length > 0);
        waitFor(() -> feed(main).getAdapter().getCount() == 6);

        // Calling shareArticle directly on post 1 raises its forwordNum on the server. After the
        // pull the long post sits at row 1 under the newer one, and its count of 1 shows that the
        // WeChat share above did not count on the server.
        assertTrue(call(cb -> RequestData.shareArticle("1", cb)).contains("success"));
        pull(main, 2);
        assertEquals("1", text(row(main, 1), R.id.tv_item_share));
    }

    @Test
    public void sayPublishesAndFeedShowsItFirst() {
        // The author check at the end expects test, the member logged in here, rather than admin.
        MainActivity main = login("test", "654321");
        publish("older");
        // The 我要说 button only starts SayActivity; the test builds that screen itself from the
        // recorded intent.
        main.findViewById(R.id.btn_say).performClick();
        SayActivity say = Robolectric.buildActivity(SayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // An empty post is refused synchronously with a toast.
        say.findViewById(R.id.btn_say).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) say.findViewById(R.id.et_say_content)).setText("我的新动态");
        say.findViewById(R.id.btn_say).performClick();
        waitForToast("发表成功");
        // After 发表成功 the screen finishes, and the pull shows the new post above older because the
        // server lists newest first.
        assertTrue(say.isFinishing());
        pull(main, 2);
        assertEquals("我的新动态", text(row(main, 0), R.id.tv_item_content));
        assertEquals("test", text(row(main, 0), R.id.tv_item_user));
    }
}
