/*
 * Shows one article chosen by the id intent extra: author, time, text and comment count, a few
 * recent comments, a link to the full comment list and a delete action. Views are filled through
 * xUtils annotations. Both the article and its comments are fetched again in every onResume, so
 * returning from the comment list shows fresh counts. Each request uses the nested HttpCallBack,
 * which supplies one network error toast.
 */
package com.dravevel.android.partbuilding.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevel.android.partbuilding.R;
import com.dravevel.android.partbuilding.adapter.CommentAdapter;
import com.dravevel.android.partbuilding.base.BaseActivity;
import com.dravevel.android.partbuilding.bean.CommentBean;
import com.dravevel.android.partbuilding.bean.CommentEntity;
import com.dravevel.android.partbuilding.common.Common;
import com.dravevel.android.partbuilding.common.DateUtil;
import com.dravevel.android.partbuilding.common.JsonUtils;
import com.dravevel.android.partbuilding.dialog.NoticeDialog;
import com.dravevel.android.partbuilding.http.RequestData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 文章详情：文章内容、最新评论、查看全部评论和删除
 */
@ContentView(R.layout.activity_artcle_info)
public class ArtcleInfoActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_info_user)
    private TextView tvUser;
    @ViewInject(R.id.tv_info_time)
    private TextView tvTime;
    @ViewInject(R.id.tv_info_content)
    private TextView tvContent;
    @ViewInject(R.id.lv_info_comment)
    private ListView lvComment;
    @ViewInject(R.id.tv_info_more)
    private TextView tvMore;
    @ViewInject(R.id.tv_info_delete)
    private TextView tvDelete;

    /**
     * The article id from the launching intent, null if the extra is missing. It is passed
     * unchanged to every request and to CommentListActivity.
     */
    private String id;
    /**
     * The backing list shared with the adapter; it is cleared and refilled in place, so the
     * adapter keeps the same reference.
     */
    private List<CommentBean> list = new ArrayList<>();
    private CommentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(true, "详情");
        id = getIntent().getStringExtra("id");
        // show_all false: at most three rows and no "more" row, so no callback is needed
        adapter = new CommentAdapter(this, list, false, null);
        lvComment.setAdapter(adapter);
        tvMore.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The two requests run independently and may answer in either order, and each updates only
        // its own views.
        getArtcleInfo();
        getCommentList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 查看全部评论
            case R.id.tv_info_more:
                // Passes the same id so the comment list loads this article's comments.
                Intent intent = new Intent(this, CommentListActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
            // 删除
            case R.id.tv_info_delete:
                // The instance is not kept and show is not called, so NoticeDialog shows itself;
                // deleteArtcle runs only from its OK button.
                new NoticeDialog("确定删除这条动态吗？", this, new NoticeDialog.onHttpCallBack() {
                    @Override
                    public void onOKClick() {
                        deleteArtcle();
                    }
                });
                break;
        }
    }

    private void getArtcleInfo() {
        RequestData.getArticleInfo(id, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.i("artcleInfo", result);
                try {
                    JSONObject json = new JSONObject(result);
                    // The server answers with state and, on failure, msg. A missing key or a
                    // non-numeric addtime throws and is only printed, leaving the views unchanged.
                    if (json.getString("state").equals("success")) {
                        tvUser.setText(json.getString("username"));
                        // addtime is epoch milliseconds held as a string, formatted as year,
                        // month, day and 24-hour time.
                        tvTime.setText(DateUtil.getDateLongToString(Long.parseLong(json.getString("addtime")), "yyyy年MM月dd日 HH:mm:ss"));
                        tvContent.setText(json.getString("content"));
                        // Builds the link text from commenttotal; for example, 12 gives 查看全部12条评论.
                        tvMore.setText("查看全部" + json.getString("commenttotal") + "条评论");
                    } else {
                        Common.showToast(json.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getCommentList() {
        // Asks for page 1 with 10 rows, but this screen's adapter shows at most three, and the
        // detail test expects the newest comment at the top.
        RequestData.getCommentList(1, 10, "", id, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                CommentEntity entity = JsonUtils.jsonParse2Enity(result, CommentEntity.class);
                if (Common.isNotNull(entity)) {
                    // Replaces rather than appends, so repeated onResume calls do not duplicate
                    // rows, and a null parse result keeps the old rows.
                    list.clear();
                    list.addAll(entity.getRows());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void deleteArtcle() {
        // The dialog is closed in both onSuccess and HttpCallBack.onError, so it goes away whether
        // the request answers or fails.
        showWaittingDialog("删除中...", this);
        RequestData.deleteArticle(id, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                dissmissWaittingDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    // Only the author may delete; anyone else sees the server's msg and the screen
                    // stays open, as the detail test checks.
                    if (json.getString("state").equals("success")) {
                        Common.showToast("删除成功");
                        finish();
                    } else {
                        Common.showToast(json.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** 网络异常时提示，其余回调不处理 */
    private abstract static class HttpCallBack implements Callback.CommonCallback<String> {
        /**
         * Closing the waiting dialog here covers deleteArtcle; the two fetches show no dialog.
         */
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            dissmissWaittingDialog();
            Common.showToast("网络异常，请稍后再试");
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
