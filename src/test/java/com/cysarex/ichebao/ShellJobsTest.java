package com.cysarex.ichebao;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cysarex.ichebao.activity.LoginActivity;
import com.cysarex.ichebao.activity.MainActivity;
import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.service.iche.IchebaoHttpResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShellJobsTest extends AppTestBase {

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static String startedClass(android.app.Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) return next.getComponent().getClassName();
        }
        return null;
    }

    @Test
    public void appStartShowsLoginScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher()).setup().get();
        assertNotNull(IchebaoApplication.getInstance());
        TextView title = activity.findViewById(R.id.bar_title);
        assertEquals(activity.getString(R.string.login_title), title.getText().toString());
        assertFalse(activity.findViewById(R.id.btn_login).isEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void appStartWithStoredLoginOpensMain() {
        IchebaoHttpResult<Void> user = new IchebaoHttpResult<>();
        user.token = "stored";
        user.urls = new IchebaoHttpResult.Url();
        user.urls.mainUrl = backend.url("web") + "main";
        UserData.getInstance().setUserData(user);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher()).create().get();
        assertEquals(MainActivity.class.getName(), startedClass(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginBySmsCode() throws Exception {
        final String mobile = "13800001111";
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher()).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_mobile)).setText(mobile);
        activity.findViewById(R.id.tv_login_send).performClick();
        await(() -> backend.lastCode(mobile) != null);

        ((EditText) activity.findViewById(R.id.et_login_code)).setText("000000".equals(backend.lastCode(mobile)) ? "111111" : "000000");
        activity.findViewById(R.id.btn_login).performClick();
        await(() -> ShadowToast.getLatestToast() != null && !activity.isFinishing()
                && !"验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_login_code)).setText(backend.lastCode(mobile));
        activity.findViewById(R.id.btn_login).performClick();
        await(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), startedClass(activity));
        assertEquals(mobile, UserData.getInstance().getMobile());
        assertTrue(UserData.getInstance().hasCookie());
    }
}
