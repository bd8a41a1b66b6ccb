/*
 * Builds and shows a centered confirmation dialog from the dialog_notice layout, with a message
 * and two buttons, and reports only the confirming tap to the caller. The constructor stores the
 * message and activity in static fields and then calls showNoticeDialog, which reads them back.
 * All instances therefore share one dialog reference and one set of views, and the newest
 * construction replaces the older ones. The cancel button only dismisses the dialog; the confirm
 * button dismisses it and then calls onOKClick.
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
import android.widget.TextView;

import com.dravevel.android.partbuilding.R;
import com.dravevel.android.partbuilding.common.Common;

public class NoticeDialog {
    private static String content;
    private static String left;
    private static String right;
    private static TextView text;
    private static TextView cancle;
    private static TextView sure;
    private static Dialog mDialog;
    private static Activity activity;

    /**
     * Assigns the static fields before showing, because showNoticeDialog reads content and
     * activity rather than taking them as arguments.
     */
    public NoticeDialog(String content, Activity activity, onHttpCallBack callBack) {
        this.content = content;
        this.activity = activity;
        showNoticeDialog(callBack);
    }

    // 显示提示框
    public static void showNoticeDialog(onHttpCallBack callBack) {
        mDialog = new Dialog(activity, R.style.progress_dialog);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_notice, null);
        text = view.findViewById(R.id.dialog_notice_content);
        cancle = view.findViewById(R.id.dialog_notice_cancle);
        sure = view.findViewById(R.id.dialog_notice_sure);
        text.setText(content);
        // Each button keeps the label set in the layout unless the matching left or right value
        // passes Common.isNotNull.
        if (Common.isNotNull(left)){
            cancle.setText(left);
        }
        if (Common.isNotNull(right)){
            sure.setText(right);
        }
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before calling back, so the dialog is already closing when the
                // caller's handler runs.
                mDialog.dismiss();
                callBack.onOKClick();
            }
        });
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager m = activity.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        lp.gravity = Gravity.CENTER;
        // The width is 80% of the display width in pixels, for example (int)(1080 * 0.8) = 864 on
        // a 1080-pixel screen; the height stays as the window attributes had it.
        lp.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(lp);
        // Outside taps are ignored, but the back key still cancels, which closes the dialog
        // without calling onOKClick.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(true);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * Receives only the confirm tap; cancel and back are not reported.
     */
    public interface onHttpCallBack {
        void onOKClick();
    }

}
