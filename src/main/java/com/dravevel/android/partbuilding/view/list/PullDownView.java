/*
 * Builds its own ListView with a text header and a click-to-load footer. A downward drag of more
 * than 60dp that starts and ends with the first row visible marks the header as refreshing and
 * calls onRefresh. Tapping the visible footer marks it as loading and calls onMore. The caller
 * must end each one with RefreshComplete or notifyDidMore, since further refreshes or loads are
 * ignored until then.
 */
package com.dravevel.android.partbuilding.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** 下拉刷新、点击底部加载更多的列表 */
public class PullDownView extends LinearLayout {
    private ListView listView;
    private TextView header, footer;
    private OnPullDownListener listener;
    /**
     * Flags that block repeat callbacks while a refresh or a load is in progress.
     */
    private boolean refreshing, loading;
    /**
     * The Y position of ACTION_DOWN when the list was at its top, or -1 when the gesture began
     * elsewhere and so cannot trigger a refresh.
     */
    private float downY = -1;

    public interface OnPullDownListener {
        void onRefresh();

        void onMore();
    }

    public PullDownView(Context context) {
        this(context, null);
    }

    public PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = newText("下拉刷新");
        footer = newText("加载更多");
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hidden footer, a load already running, or no listener means the tap does
                // nothing.
                if (listener != null && !loading && footer.getVisibility() == VISIBLE) {
                    loading = true;
                    footer.setText("正在加载...");
                    listener.onMore();
                }
            }
        });
        // 底部包一层，隐藏文字后不占高度
        LinearLayout footerBox = new LinearLayout(context);
        footerBox.addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listView = new ListView(context);
        // Passing false makes the header and footer unselectable. The ListView wraps the caller's
        // adapter with them, so adapter positions start one later than the caller's own rows.
        listView.addHeaderView(header, null, false);
        listView.addFooterView(footerBox, null, false);
        addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private TextView newText(String text) {
        TextView tv = new TextView(getContext());
        // Gives 10dp of vertical padding; at density 2 that is 20 pixels.
        int p = (int) (10 * getResources().getDisplayMetrics().density);
        tv.setPadding(0, p, 0, p);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        return tv;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only a touch that begins with the list at its top can start a refresh.
            downY = listView.getFirstVisiblePosition() == 0 ? ev.getY() : -1;
        } else if (ev.getAction() == MotionEvent.ACTION_UP && downY >= 0 && !refreshing && listener != null
                && listView.getFirstVisiblePosition() == 0
                && ev.getY() - downY > 60 * getResources().getDisplayMetrics().density) {
            // Sets the refreshing state before calling out, so a second pull during onRefresh is
            // ignored. The drag must exceed 60dp, which is 120 pixels at density 2.
            autoRefresh();
            listener.onRefresh();
        }
        // The gesture is always passed on, so the list scrolls and takes clicks as usual.
        return super.dispatchTouchEvent(ev);
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        this.listener = listener;
    }

    public ListView getListView() {
        return listView;
    }

    /** 只显示刷新状态，不回调onRefresh */
    public void autoRefresh() {
        refreshing = true;
        header.setText("正在刷新...");
    }

    public void RefreshComplete() {
        refreshing = false;
        header.setText("下拉刷新");
    }

    public void notifyDidMore() {
        loading = false;
        footer.setText("加载更多");
    }

    public void setShowFooter() {
        footer.setVisibility(VISIBLE);
    }

    public void setHideFooter() {
        footer.setVisibility(GONE);
    }
}
