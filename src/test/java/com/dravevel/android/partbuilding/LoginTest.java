/*
 * Checks the login screen and the password-change screen against a fresh server per test. It
 * covers a successful login, the server's refusal message, the screen's own checks on empty fields
 * with their clear buttons, and a password change after which only the new password works. The
 * server keeps passwords in memory only, so a change affects just the test that made it.
 */
package com.dravevel.android.partbuilding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.dravevel.android.partbuilding.common.SpFile;
import com.dravevel.android.partbuilding.ui.LoginActivity;
import com.dravevel.android.partbuilding.ui.UpdatePwdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Logging in and changing the password against the stand-in server. */
public class LoginTest extends ServerTestBase {

    @Test
    public void goodPasswordKeepsMemberAndOpensFeed() {
        // Member ids are the position in the server's users.properties plus one, so test must be
        // its second entry; after login SpFile has to hold the id and both credentials.
        login("test", "654321");
        assertEquals("2", SpFile.getString("memberid"));
        assertEquals("test", SpFile.getString("username"));
        assertEquals("654321", SpFile.getString("pwd"));
    }

    @Test
    public void wrongPasswordShowsServerMsg() {
        // The server answers a wrong password with this msg; the toast must show it, and no
        // activity may be started.
        LoginActivity login = fillLogin("admin", "bad");
        waitForToast("用户名或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAndClearButtons() {
        // An empty user name is refused without waiting for the server. The user field's clear
        // button stays hidden while that field is empty, and the password's shows because it holds
        // x.
        LoginActivity login = fillLogin("", "x");
        assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.iv_del_user).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_del_pwd).getVisibility());
        ((EditText) login.findViewById(R.id.et_login_user)).setText("admin");
        // Clearing the password hides its button, so the next login fails on the password instead
        // of the user name.
        login.findViewById(R.id.iv_del_pwd).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.iv_del_pwd).getVisibility());
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入登录密码！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordThenOnlyNewOneLogsIn() {
        // tv_edit_pwd starts UpdatePwdActivity, which is built here from the recorded intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_edit_pwd).performClick();
        UpdatePwdActivity edit = Robolectric.buildActivity(UpdatePwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        EditText pwd = edit.findViewById(R.id.et_edit_pwd);
        // Tapping tv_pwd switches the old-password field to visible text and relabels itself 隐藏字符;
        // text() needs a view to search, hence the window's decor view.
        edit.findViewById(R.id.tv_pwd).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        assertEquals("隐藏字符", text(edit.getWindow().getDecorView(), R.id.tv_pwd));
        // Each try is the old password, the new one, the repeat and the expected toast: a new
        // password equal to the old one, two different new ones, then a wrong old password. The
        // first two messages are not among those the server's /updatePwd sends, so they come from
        // the screen; the third matches the server's.
        String[][] tries = {{"123456", "123456", "123456", "密码不能和设置密码一致"},
                {"111111", "abc123", "abc124", "两次输入新密码不一致！"}, {"111111", "abc123", "abc123", "原密码错误"}};
        for (String[] t : tries) {
            ((EditText) edit.findViewById(R.id.et_edit_user)).setText("admin");
            pwd.setText(t[0]);
            ((EditText) edit.findViewById(R.id.et_new_pwd)).setText(t[1]);
            ((EditText) edit.findViewById(R.id.et_renew_pwd)).setText(t[2]);
            edit.findViewById(R.id.btn_edit_pwd).performClick();
            waitForToast(t[3]);
        }
        // Only the old password changes; the other fields still hold admin, abc123 and abc123 from
        // the last try, so this request is valid.
        pwd.setText("123456");
        edit.findViewById(R.id.btn_edit_pwd).performClick();
        waitForToast("修改成功");
        assertTrue(edit.isFinishing());
        // After the change 123456 is refused and abc123 logs in.
        fillLogin("admin", "123456");
        waitForToast("用户名或密码错误");
        login("admin", "abc123");
    }
}
