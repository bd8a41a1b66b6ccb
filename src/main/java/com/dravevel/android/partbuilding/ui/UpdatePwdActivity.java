/*
 * Changes the user's password. Three text labels switch their password fields between hidden and
 * visible text, and each label's own text serves as the on/off state. The submit button reads the
 * four fields, stops at the first failed check with a toast, and otherwise sends the request. The
 * screen closes only when the server answers with a "state" of "success".
 */
package com.dravevel.android.partbuilding.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevel.android.partbuilding.R;
import com.dravevel.android.partbuilding.base.BaseActivity;
import com.dravevel.android.partbuilding.common.Common;
import com.dravevel.android.partbuilding.common.Utils;
import com.dravevel.android.partbuilding.http.RequestData;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_update_pwd)
public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.et_edit_user)
    private EditText etUser;
    @ViewInject(R.id.et_edit_pwd)
    private EditText etPwd;
    @ViewInject(R.id.et_new_pwd)
    private EditText newPwd;
    @ViewInject(R.id.et_renew_pwd)
    private EditText renewPwd;
    @ViewInject(R.id.tv_pwd)
    private TextView tvPwd;
    @ViewInject(R.id.tv_new_pwd)
    private TextView tvNewPwd;
    @ViewInject(R.id.tv_renew_pwd)
    private TextView tvReNewPwd;
    @ViewInject(R.id.btn_edit_pwd)
    private Button btnPwd;
    /**
     * Trimmed field values, captured each time the submit button is pressed.
     */
    private String user;
    private String pwd;
    private String nPwd;
    private String rePwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(true, "修改密码");
         setClick();
    }

    public void setClick(){
        tvPwd.setOnClickListener(this);
        tvNewPwd.setOnClickListener(this);
        tvReNewPwd.setOnClickListener(this);
        btnPwd.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
      switch (v.getId()){
          case R.id.tv_pwd:
              // The label reads "显示字符" while the field is hidden; a click makes the text visible
              // and changes the label to "隐藏字符", and the next click reverses both.
              if (tvPwd.getText().toString().equals("显示字符")){
                  tvPwd.setText("隐藏字符");
                  etPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
              }else {
                  etPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                  tvPwd.setText("显示字符");
              }
              // Changing the input type can move the cursor, so it is put back after the last
              // character.
              setSelectionEnd(etPwd);
              break;
          case R.id.tv_new_pwd:
              if (tvNewPwd.getText().toString().equals("显示字符")){
                  tvNewPwd.setText("隐藏字符");
                  newPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
              }else {
                  newPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                  tvNewPwd.setText("显示字符");
              }
              setSelectionEnd(newPwd);
              break;
          case R.id.tv_renew_pwd:
              if (tvReNewPwd.getText().toString().equals("显示字符")){
                  tvReNewPwd.setText("隐藏字符");
                  renewPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
              }else {
                  renewPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                  tvReNewPwd.setText("显示字符");
              }
              setSelectionEnd(renewPwd);
              break;
          case R.id.btn_edit_pwd:
              // All four values are trimmed, so spaces around a password are dropped before the
              // checks and the request.
              user = etUser.getText().toString().trim();
              pwd = etPwd.getText().toString().trim();
              nPwd = newPwd.getText().toString().trim();
              rePwd = renewPwd.getText().toString().trim();

              // The checks run in field order, and the first failure shows its toast and stops;
              // for example, an empty user name is reported even when every password field is
              // empty too.
              if (!Utils.isnotNull(user)) {
                  Common.showToast("请输入用户名！");
                  break;
              }
              if(!Utils.isnotNull(pwd)){
                  Common.showToast("请输入登录密码！");
                  break;
              }
              if(!Utils.isnotNull(nPwd)){
                  Common.showToast("请设置新密码！");
                  break;
              }
              if(!Utils.isnotNull(rePwd)){
                  Common.showToast("请确认新密码！");
                  break;
              }
              // For example, new "abc" with confirmation "abd" stops here and sends nothing.
              if(!nPwd.equals(rePwd)){
                  Common.showToast("两次输入新密码不一致！");
                  break;
              }
              // A new password equal to the current one is refused before any request.
              if (nPwd.equals(pwd)){
                  Common.showToast("密码不能和设置密码一致");
                  break;
              }
              // The confirmation is sent too, although it equals the new password by now.
              updatePwd(user, pwd, nPwd, rePwd);
              break;
      }
    }
    private void updatePwd(String user, String pwd, String newPwd, String repPwd) {
        showWaittingDialog("正在修改...",this);
        RequestData.updatePwd(user, pwd,newPwd,repPwd,new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try{
                    // Dismissed first, so the dialog closes even when parsing throws.
                    dissmissWaittingDialog();
                    JSONObject json=new JSONObject(result);
                    // "success" closes the screen, "error" shows the server's own "msg" text, and
                    // any other state shows a generic failure.
                    if (json.getString("state").equals("success")){
                        Common.showToast("修改成功");
                        finish();
                    }else if (json.getString("state").equals("error")){
                        Common.showToast(json.getString("msg"));
                    }else {
                        Common.showToast("修改失败，请稍后再试");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Common.showToast("修改失败，请稍后再试");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Logs the callback flag followed by the exception message.
                Log.e("error", isOnCallback + ex.getMessage());
                Common.showToast("网络异常，请稍后再试");
                dissmissWaittingDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    //光标始终置于尾部
    public static void setSelectionEnd(EditText editText) {
        Editable etable = editText.getText();
        // A selection at index length() puts the cursor after the last character; for empty text
        // it is 0.
        editText.setSelection(etable.length());
    }
}
