/*
 * Lets a user sign in with a user name and password, prefilled from the values SpFile saved after
 * the last successful login. The layout comes from @ContentView and the view fields from
 * @ViewInject. setClick uses those fields after super.onCreate to wire the clear icons, the link
 * to UpdatePwdActivity and the login button. Each clear icon is shown only while its field holds
 * non-blank text. Login trims both fields, checks them and posts them through RequestData.login.
 * On a success state it saves memberid, name and password to SpFile before opening MainActivity.
 */
package com.dravevel.android.partbuilding.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevel.android.partbuilding.MainActivity;
import com.dravevel.android.partbuilding.R;
import com.dravevel.android.partbuilding.base.BaseActivity;
import com.dravevel.android.partbuilding.common.Common;
import com.dravevel.android.partbuilding.common.SpFile;
import com.dravevel.android.partbuilding.common.Utils;
import com.dravevel.android.partbuilding.http.RequestData;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 登陆页面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_del_user)
    private ImageView ivUser; //删除用户名
    @ViewInject(R.id.iv_del_pwd)
    private ImageView ivPwd; //删除密码
    @ViewInject(R.id.tv_edit_pwd)
    private TextView tvPwd; // 修改密码
    @ViewInject(R.id.et_login_user)
    private EditText etUser;
    @ViewInject(R.id.et_login_pwd)
    private EditText etPwd;
    @ViewInject(R.id.btn_login)
    private Button btnLogin;


    /**
     * Hold the last trimmed input, set on each login tap; login receives them as final parameters
     * so the callback can save them.
     */
    private String user;
    private String pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setClick uses the injected view fields, so it runs only after super.onCreate.
        super.onCreate(savedInstanceState);
        setClick();
    }

    public void setClick() {
        // The fields are filled before the watchers below are attached, so the prefilled text does
        // not change the clear icons' initial visibility.
        etUser.setText(SpFile.getString("username"));
        etPwd.setText(SpFile.getString("pwd"));
        ivUser.setOnClickListener(this);
        ivPwd.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvPwd.setOnClickListener(this);

        etUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Checks the whole trimmed text of the field, so input of only spaces hides the
                // icon; for example, "  " gives length 0.
                if (etUser.getText().toString().trim().length() > 0) {
                    ivUser.setVisibility(View.VISIBLE);
                } else {
                    ivUser.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (etPwd.getText().toString().trim().length() > 0) {
                    ivPwd.setVisibility(View.VISIBLE);
                } else {
                    ivPwd.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 删除用户名
            case R.id.iv_del_user:
                // setText("") also fires the watcher, which hides the icon as well; the explicit
                // GONE gives the same result either way.
                etUser.setText("");
                ivUser.setVisibility(View.GONE);
                break;
            // 删除密码
            case R.id.iv_del_pwd:
                etPwd.setText("");
                ivPwd.setVisibility(View.GONE);
                break;
            // 修改密码
            case R.id.tv_edit_pwd:
                Utils.goToOtherClass(this, UpdatePwdActivity.class);
                break;
            // 登陆
            case R.id.btn_login:
                user = etUser.getText().toString().trim();
                pwd = etPwd.getText().toString().trim();

                // Both checks run on the trimmed values, user name first, so blank input stops
                // here with a toast and no request is sent.
                if (!Utils.isnotNull(user)) {
                    Common.showToast("请输入用户名！");
                } else if (!Utils.isnotNull(pwd)) {
                    Common.showToast("请输入登录密码！");
                } else {
                    login(user, pwd);
                }
                break;
        }
    }

    private void login(final String user, final String pwd) {
        showWaittingDialog("登录中...", this);
        RequestData.login(user, pwd, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Dismissed first inside the try, so the waiting dialog closes whether or not
                    // the response parses.
                    dissmissWaittingDialog();
                    JSONObject json = new JSONObject(result);
                    // getString throws for a missing state or memberid, and the catch turns that
                    // into the generic failure toast.
                    if (json.getString("state").equals("success")) {
                        Common.showToast("登录成功");
                        // Saves memberid for later requests such as publishArtcle and
                        // commtentArticle; the name and password saved next prefill this screen on
                        // its next launch.
                        SpFile.putString("memberid", json.getString("memberid"));
                        SpFile.putString("username", user);
                        SpFile.putString("pwd", pwd);
                        Utils.goToOtherClass(LoginActivity.this, MainActivity.class);
                    } else if (json.getString("state").equals("error")) {
                        Common.showToast(json.getString("msg"));
                    } else {
                        Common.showToast("登录失败，请稍后再试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Common.showToast("登录失败，请稍后再试");
                }
                // Runs after either branch or the catch, logging the raw response at error level.
                Log.e("error", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Logs the isOnCallback flag as text, true or false, followed directly by the
                // exception message.
                Log.e("error", isOnCallback + ex.getMessage());
                Common.showToast("网络异常，请稍后再试");
                dissmissWaittingDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e("error", "er");
            }

            // xUtils calls onFinished after success, error or cancel, so this log line appears
            // after every login request.
            @Override
            public void onFinished() {
                Log.e("error", "er");
            }
        });

    }
}
