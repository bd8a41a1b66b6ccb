/*
 * Shows a full-width input dialog pinned to the bottom of the screen, where the user types comment
 * text and taps a push button. The constructor stores the activity and callback in static fields,
 * and showPushDialog then builds the dialog from them. All instances therefore share one dialog,
 * and the latest construction replaces the earlier references. Text that is blank after trimming
 * shows a toast and keeps the dialog open; any other text closes the dialog and is passed to
 * onClick.
 */
package com.dravevel.android.partbuilding.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.dravevel.android.partbuilding.R;
import com.dravevel.android.partbuilding.common.Common;

public class PublicArtcleDialog {

    private static Dialog mDialog;
    private static Activity activity;
    private static Button btnPush;
    private static EditText etContent;
    private static onHttpCallBack callBack;

    public PublicArtcleDialog( Activity activity, onHttpCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
        showPushDialog();
    }

    // 显示输入评论的底部弹框
    public static void showPushDialog() {
        mDialog = new Dialog(activity, R.style.progress_dialog);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_push_artcle, null);
        etContent = view.findViewById(R.id.et_push_content);
        btnPush = view.findViewById(R.id.btn_push);
        btnPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trim is used only for the emptiness test; the callback below receives the
                // untrimmed text, so leading and trailing spaces reach the caller.
                String content = etContent.getText().toString().trim();
                if (Common.isNotNull(content)){
                    mDialog.dismiss();
                    callBack.onClick(etContent.getText().toString());
                }else {
                    Common.showToast("请输入评论内容");
                }
            }
        });
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager m = activity.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        lp.gravity = Gravity.BOTTOM;
        // Takes the full display width in pixels; Gravity.BOTTOM above places the window along the
        // lower edge of the screen.
        lp.width = d.getWidth(); // 宽度设置为屏幕宽度
        dialogWindow.setAttributes(lp);
        // Unlike NoticeDialog, an outside tap or the back key closes this dialog, and no callback
        // is made in that case.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public interface onHttpCallBack {
        void onClick(String content);
    }
    
}
