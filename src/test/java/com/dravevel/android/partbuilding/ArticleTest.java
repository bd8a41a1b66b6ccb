/*
 * Server-backed tests of the article detail screen and the comment list. They check what each
 * screen shows, how many comments appear, who may delete, paging, and sending a comment. Login,
 * publishing, requests and waits come from ServerTestBase, and the state built on the server
 * carries across steps within each test.
 */
package com.dravevel.android.partbuilding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dravevel.android.partbuilding.common.SpFile;
import com.dravevel.android.partbuilding.http.RequestData;
import com.dravevel.android.partbuilding.ui.ArtcleInfoActivity;
import com.dravevel.android.partbuilding.ui.CommentListActivity;
import com.dravevel.android.partbuilding.view.list.PullDownView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A post's detail screen and its comment list. */
public class ArticleTest extends ServerTestBase {

    /**
     * Posts count comments on article 1, numbered from 1, as the stored member id, and each must
     * answer success.
     */
    static void comment(int count) {
        for (int i = 1; i <= count; i++) {
            String content = "comment " + i;
            // content is a fresh local on each pass, so the lambda captures that pass's text.
            assertTrue(call(cb -> RequestData.commtentArticle(SpFile.getString("memberid"), "1", content, cb)).contains("success"));
        }
    }

    @Test
    public void detailShowsPostAndCommentsAndOnlyAuthorDeletes() {
        login("admin", "123456");
        publish("admin's post");
        // Four comments, one more than the detail screen shows.
        comment(4);
        // Opens the screen as a user who is not the post's author.
        login("test", "654321");
        ArtcleInfoActivity info = Robolectric.buildActivity(ArtcleInfoActivity.class, new Intent().putExtra("id", "1")).setup().get();
        ListView comments = info.findViewById(R.id.lv_info_comment);
        // Waits for both fetches: three comment rows and the post's text.
        waitFor(() -> comments.getAdapter().getCount() == 3 && text(info.getWindow().getDecorView(), R.id.tv_info_content).equals("admin's post"));
        // The list is newest first, so the last comment posted is at the top.
        assertEquals("comment 4", text(comments.getAdapter().getView(0, null, comments), R.id.item_comment_content));
        info.findViewById(R.id.tv_info_more).performClick();
        assertEquals("1", shadowOf(info).getNextStartedActivity().getStringExtra("id"));

        info.findViewById(R.id.tv_info_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notice_sure).performClick();
        // A non-author's delete is refused by the server and the screen stays open.
        waitForToast("只能删除自己的文章");
        assertFalse(info.isFinishing());
        // The same screen, now used as the author, deletes and finishes.
        login("admin", "123456");
        info.findViewById(R.id.tv_info_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notice_sure).performClick();
        waitForToast("删除成功");
        assertTrue(info.isFinishing());
    }

    @Test
    public void commentListPagesAndSends() {
        login("admin", "123456");
        publish("post");
        CommentListActivity empty = Robolectric.buildActivity(CommentListActivity.class, new Intent().putExtra("id", "1")).setup().get();
        // With no comments, the screen toasts that none remain and shows a zero count.
        waitForToast("暂无更多评论");
        assertEquals("0条回复", text(empty.getWindow().getDecorView(), R.id.tv_include_title));
        comment(12);
        CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class, new Intent().putExtra("id", "1")).setup().get();
        ListView rows = ((PullDownView) list.findViewById(R.id.conment_pull_list)).getListView();
        // 13 counts PullDownView's header and footer, the ten comments of the first page, and the
        // row at position 11 that holds the load-more control.
        waitFor(() -> rows.getAdapter().getCount() == 13);
        assertEquals("12条回复", text(list.getWindow().getDecorView(), R.id.tv_include_title));
        // Tapping it loads page two; 14 is the header, footer and all twelve comments, with
        // comment 1, the oldest, at position 12.
        rows.getAdapter().getView(11, null, rows).findViewById(R.id.ll_more_comment).performClick();
        waitFor(() -> rows.getAdapter().getCount() == 14);
        assertEquals("comment 1", text(rows.getAdapter().getView(12, null, rows), R.id.item_comment_content));

        EditText input = list.findViewById(R.id.et_comment_content);
        // Sending an empty box only toasts, and the toast is read at once without waiting.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        input.setText("我来说两句");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitForToast("评论成功");
        // A sent comment raises the reply count in the title.
        waitFor(() -> text(list.getWindow().getDecorView(), R.id.tv_include_title).equals("13条回复"));
    }
}
