/*
 * Common base for the app's screens. On creation it runs xUtils view injection to fill the shared
 * title-bar fields, registers with ActivityCollector and records itself as IApplication's current
 * activity. On destruction it unregisters from ActivityCollector. setTitle configures the title
 * bar, and finishActvity closes the screen after hiding the keyboard. One static waiting dialog is
 * shared by all activities through showWaittingDialog and dissmissWaittingDialog.
 */
package com.dravevel.android.partbuilding.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevel.android.partbuilding.R;
import com.dravevel.android.partbuilding.common.ActivityCollector;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BaseActivity extends AppCompatActivity {
    /**
     * Filled by x.view().inject in onCreate, so setTitle can only run after onCreate and expects
     * both ids in the screen's layout.
     */
    @ViewInject(R.id.tv_include_title)
    protected TextView tvTitle;
    @ViewInject(R.id.iv_include_back)
    protected ImageView ivBack;
    /**
     * Static, so one reference is shared by every activity. Each show call first dismisses the
     * dialog it replaces, so dismissal closes the only one showing.
     */
    private static Dialog mWaitingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollector.addActivity(this);
        // Overwritten by each newly created screen and not cleared in onDestroy.
        IApplication.activity = this;
    }

    public void setTitle(boolean isBack, String title) {
        if (isBack) {
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishActvity();
                }
            });
        } else {
            ivBack.setVisibility(View.GONE);
        }
        tvTitle.setText(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    /**
     * 关闭键盘事件
     */
    public void finishActvity() {
        //在关闭Activity之前先关闭键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The decor view's window token identifies which window's keyboard to hide before the
        // activity finishes.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        finish();
    }


    /**
     * 等待框
     *
     * @param content
     */
    public static void showWaittingDialog(String content, Activity activity) {
        dissmissWaittingDialog();
        mWaitingDialog = new Dialog(activity, R.style.progress_dialog);
        mWaitingDialog.setContentView(R.layout.dialog_loading);
        Window window = mWaitingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        Display display = activity.getWindowManager().getDefaultDisplay();
        lp.gravity = Gravity.CENTER;
        // The width is 80% of the display width, so a 1080-pixel display gives 864.
        lp.width = (int) (display.getWidth() * 0.8);
        window.setAttributes(lp);
        // The back key can cancel the dialog, but touches outside it cannot.
        mWaitingDialog.setCanceledOnTouchOutside(false);
        TextView tv = window.findViewById(R.id.dialog_content);
        tv.setText(content);
        mWaitingDialog.setCancelable(true);
        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
        }
    }

    /**
     * 等待框消失
     */
    public static void dissmissWaittingDialog() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }

}
