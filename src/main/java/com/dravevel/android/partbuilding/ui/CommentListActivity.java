/*
 * Shows the comments of one article, identified by the intent extra "id", in a pull-to-refresh
 * list, and lets the user post a new comment with the keyboard's send action. Comments are fetched
 * page by page through RequestData.getCommentList into the list that CommentAdapter displays. A
 * page-1 response clears the list first, and an empty or unparsable page rolls the page counter
 * back. The adapter's callback asks for the next page, pulling down resets to page 1, and a
 * successful post reloads. The title shows the total from each response.
 */
package com.dravevel.android.partbuilding.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevel.android.partbuilding.R;
import com.dravevel.android.partbuilding.adapter.CommentAdapter;
import com.dravevel.android.partbuilding.base.BaseActivity;
import com.dravevel.android.partbuilding.bean.CommentBean;
import com.dravevel.android.partbuilding.bean.CommentEntity;
import com.dravevel.android.partbuilding.common.Common;
import com.dravevel.android.partbuilding.common.JsonUtils;
import com.dravevel.android.partbuilding.common.SpFile;
import com.dravevel.android.partbuilding.http.RequestData;
import com.dravevel.android.partbuilding.view.list.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 评论列表
 */
public class CommentListActivity extends BaseActivity implements PullDownView.OnPullDownListener {

    private PullDownView pullList;
    private EditText et_comment_content;

    private CommentAdapter adapter;
    private ListView listView;
    /**
     * Passed by reference to CommentAdapter, so additions made here appear after
     * notifyDataSetChanged.
     */
    private List<CommentBean> list = new ArrayList<>();
    /**
     * page is the last page requested, starting at 1, and rows is the page size. The callbacks
     * decrement page when a load fails or comes back empty, so the next load-more asks for the
     * same number again.
     */
    private int page = 1, rows = 10;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        initView();
        setPullList();
        getCommentList(page, rows, "", getIntent().getStringExtra("id"));
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void initView() {
        pullList = findViewById(R.id.conment_pull_list);
        et_comment_content = findViewById(R.id.et_comment_content);
        title = findViewById(R.id.tv_include_title);
        findViewById(R.id.iv_include_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        et_comment_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                String content = et_comment_content.getText().toString().trim();
                // 键盘发送键提交评论
                if (i == EditorInfo.IME_ACTION_SEND) {
                    // Blank input after trimming only shows a toast and posts nothing.
                    if (Common.isNotNull(content)) {
                        commentArtcle(getIntent().getStringExtra("id"), content);
                        // Returns false after a send with text, so the send action is not consumed
                        // here. A send with blank text, and any other editor action, reaches the
                        // return true below and is consumed.
                        return false;
                    } else {
                        Common.showToast("请输入内容");
                    }
                }
                return true;
            }
        });
    }


    public void setPullList() {
        // The adapter's onClick advances page and fetches the next block. For example, with page
        // at 1 it requests page 2 with rows 10.
        adapter = new CommentAdapter(this, list, true, new CommentAdapter.onCallBack() {
            @Override
            public void onClick() {
                page++;
                getCommentList(page, rows, "", getIntent().getStringExtra("id"));
            }
        });
        listView = pullList.getListView();
        pullList.setOnPullDownListener(this);
        pullList.setHideFooter();
        listView.setAdapter(adapter);
        pullList.autoRefresh();
    }

    /** 评论文章 */
    private void commentArtcle(String id, String content) {
        // The waiting dialog is closed in onSuccess and in onError.
        showWaittingDialog("请稍后...", this);
        RequestData.commtentArticle(SpFile.getString("memberid"), id, content, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("comentArtcle",result);
                dissmissWaittingDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    // getString throws when state is missing, which lands in the catch and shows
                    // the failure toast.
                    if (json.getString("state").equals("success")) {
                        Common.showToast("评论成功");
                        // Clears the input so the posted text is not sent again by another send
                        // action.
                        et_comment_content.setText("");
                        pullList.autoRefresh();
                        getCommentList(page, rows, "", getIntent().getStringExtra("id"));
                    } else {
                        Common.showToast("评论失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Common.showToast("评论失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dissmissWaittingDialog();
                Common.showToast("评论失败，请稍后再试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** 评论列表 */
    private void getCommentList(int page, int rows, String name, String resourceid) {
        RequestData.getCommentList(page, rows, name, resourceid, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("commentlist", result);
                // Reads the activity field, not the parameter of the same name, so a page-1
                // response clears the list before its rows are appended.
                if (CommentListActivity.this.page == 1) {
                    list.clear();
                }
                // Stops the pull indicator and redraws before parsing, so a cleared list is shown
                // whatever the parse result.
                pullList.RefreshComplete();
                adapter.notifyDataSetChanged();
                CommentEntity entity = JsonUtils.jsonParse2Enity(result, CommentEntity.class);
                if (Common.isNotNull(entity)) {
                    // The title uses getTotal from the response, not the size of list. For
                    // example, it can read 25 while only the first 10 comments are loaded.
                    title.setText(entity.getTotal() + "条回复");
                    if (entity.getRows().size() > 0) {
                        list.addAll(entity.getRows());
                        adapter.notifyDataSetChanged();
                    } else {
                        Common.showToast("暂无更多评论");
                        // Undoes the increment from the adapter callback. For example, an empty
                        // page 3 sets page back to 2, so the next tap requests page 3 again.
                        CommentListActivity.this.page--;
                    }
                } else {
                    Common.showToast("暂无更多评论");
                    CommentListActivity.this.page--;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Common.showToast("网络异常，请稍后再试");
                dissmissWaittingDialog();
                // Also rolls page back on a network error, so a failed page-2 load leaves page at
                // 1 for a retry.
                CommentListActivity.this.page--;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes onSuccess clear the list before adding the first page.
        page = 1;
        getCommentList(page, rows, "", getIntent().getStringExtra("id"));
    }

    /**
     * Left empty; further pages are requested through the adapter's callback instead.
     */
    @Override
    public void onMore() {
    }
}
