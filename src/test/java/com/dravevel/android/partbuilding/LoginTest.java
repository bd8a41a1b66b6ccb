package com.dravevel.android.partbuilding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.dravevel.android.partbuilding.common.SpFile;
import com.dravevel.android.partbuilding.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 2: logging in against the stand-in server. */
public class LoginTest extends ServerTestBase {

    @Test
    public void goodPasswordKeepsMemberAndOpensFeed() {
        login("test", "654321");
        assertEquals("2", SpFile.getString("memberid"));
        assertEquals("test", SpFile.getString("username"));
        assertEquals("654321", SpFile.getString("pwd"));
    }

    @Test
    public void wrongPasswordShowsServerMsg() {
        LoginActivity login = fillLogin("admin", "bad");
        waitForToast("用户名或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAndClearButtons() {
        LoginActivity login = fillLogin("", "x");
        assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.iv_del_user).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_del_pwd).getVisibility());
        ((EditText) login.findViewById(R.id.et_login_user)).setText("admin");
        login.findViewById(R.id.iv_del_pwd).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.iv_del_pwd).getVisibility());
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入登录密码！", ShadowToast.getTextOfLatestToast());
    }
}
