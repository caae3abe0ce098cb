/*
 * Robolectric tests of the account screens against an AccountServer created for each test on port
 * 0, whose chosen port becomes the base address. One test walks registration through its refusal
 * tips, a duplicate account, wrong and right logins, a stopped server and the agreement link. The
 * other checks the login entry screen's agree toggle, its policy pages and its login and register
 * navigation. Saved preferences are cleared after each successful save so later steps start logged
 * out.
 */
package com.batch.compression.media;

import static com.batch.compression.media.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.batch.compression.media.activity.FeedbackActivity;
import com.batch.compression.media.activity.PrivacyActivity;
import com.batch.compression.media.loginAndVip.ui.LoginActivity;
import com.batch.compression.media.loginAndVip.ui.LoginMiddleActivity;
import com.batch.compression.media.loginAndVip.ui.RegisterActivity;
import com.batch.compression.media.loginAndVip.ui.VipActivity;
import com.batch.compression.media.util.PasswordHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import accountserver.AccountServer;
import m.f.i.r;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private AccountServer server;

    @Before
    public void startServer() throws Exception {
        server = new AccountServer(0);
        System.setProperty(r.BASE_URL, "http://localhost:" + server.getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Fills the form and clicks the button; when the form is sent, waits for the server's answer. */
    private static <T extends Activity> T submit(Class<T> type, int button, boolean agree, boolean sent, String... fields) throws Exception {
        // Every form gets isBuy true, so a saved non-VIP user is expected to lead on to
        // VipActivity.
        T activity = start(type, new Intent().putExtra("isBuy", true));
        // Fields fill these ids in order, so two values fill account and password and leave the
        // confirm field alone.
        int[] ids = {R.id.etAccount, R.id.etPassword, R.id.etPassword1};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(fields[i]);
        }
        if (agree) {
            activity.findViewById(R.id.agreeLayout).performClick();
        }
        activity.findViewById(button).performClick();
        // Read right after the click so the wait below watches the dialog of this submit.
        Dialog loading = ShadowDialog.getLatestDialog();
        if (sent) {
            waitFor(() -> !loading.isShowing());
        }
        return activity;
    }

    private static String tip() {
        // Text of the newest dialog, which after a finished call is the tip shown by the callback.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void assertSavedAndVipOpened(Activity activity, String password) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
        // The stored JSON must contain the hashed password, not the typed one.
        assertTrue(saved.getString("user", "").contains(PasswordHelper.encrypt(password)));
        // Cleared with commit so the next step starts without a saved user.
        saved.edit().clear().commit();
        assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerChecksTheFormThenLoginNeedsTheRightPassword() throws Exception {
        // Each row is account, password, confirm and the expected tip. Only rows with i < 5 tick
        // the agreement, so the last row, otherwise valid, is refused for the missing tick.
        String[][] refused = {{"", "secret1", "secret1", ""}, {"acct", "secret1", "secret1", "账号的长度不能少于6个字符"},
                {"account1", "", "", ""}, {"account1", "abc", "abc", "密码的长度不能少于6个字符"},
                {"account1", "secret1", "secret2", ""}, {"account1", "secret1", "secret1", ""}};
        for (int i = 0; i < refused.length; i++) {
            int shown = ShadowDialog.getShownDialogs().size();
            String[] f = refused[i];
            // Each refusal must keep the screen open and add exactly one dialog.
            assertFalse(submit(RegisterActivity.class, R.id.register, i < 5, false, f[0], f[1], f[2]).isFinishing());
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
            assertEquals(f[3], tip());
        }

        // The first valid registration saves the user and, with isBuy set, opens VipActivity.
        assertSavedAndVipOpened(submit(RegisterActivity.class, R.id.register, true, true, "account1", "secret1", "secret1"), "secret1");
        assertFalse(submit(RegisterActivity.class, R.id.register, true, true, "account1", "secret1", "secret1").isFinishing());
        // A wrong password keeps the screen open and shows the server's message.
        assertFalse(submit(LoginActivity.class, R.id.login, false, true, "account1", "wrong1").isFinishing());
        assertEquals("账号或密码错误", tip());
        assertSavedAndVipOpened(submit(LoginActivity.class, R.id.login, false, true, "account1", "secret1"), "secret1");
        // With the server stopped, registration must not finish the screen.
        server.stop();
        assertFalse(submit(RegisterActivity.class, R.id.register, true, true, "account2", "secret1", "secret1").isFinishing());
        RegisterActivity form = start(RegisterActivity.class, new Intent());
        // The agreement link must open type 1 and leave the agree mark unselected.
        form.findViewById(R.id.userAgreement).performClick();
        assertEquals(1, shadowOf(form).getNextStartedActivity().getIntExtra("type", -1));
        assertFalse(form.findViewById(R.id.agree).isSelected());
    }

    @Test
    public void loginEntryTogglesAgreeAndOpensItsScreens() throws Exception {
        // LoginMiddleActivity is started from another screen so its intent can be captured and
        // then built.
        FeedbackActivity host = start(FeedbackActivity.class, new Intent());
        LoginMiddleActivity.start(host, false);
        LoginMiddleActivity entry = Robolectric.buildActivity(LoginMiddleActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The wechat button is expected INVISIBLE when started with false.
        assertEquals(View.INVISIBLE, entry.findViewById(R.id.wechat).getVisibility());
        ImageView agree = entry.findViewById(R.id.agree);
        entry.findViewById(R.id.agreeLayout).performClick();
        assertTrue(agree.isSelected());
        // Sampling the drawable's top-left pixel checks that each tap swaps the icon bitmap.
        assertEquals(0xFF4CAF50, ((BitmapDrawable) agree.getDrawable()).getBitmap().getPixel(0, 0));
        entry.findViewById(R.id.agreeLayout).performClick();
        assertEquals(0xFFBDBDBD, ((BitmapDrawable) agree.getDrawable()).getBitmap().getPixel(0, 0));

        // Type 0 is the privacy link and 1 the agreement; each page is built from the captured
        // intent and must load text starting with its title.
        for (int type = 0; type < 2; type++) {
            entry.findViewById(type == 0 ? R.id.privacyPolicy : R.id.userAgreement).performClick();
            Intent intent = shadowOf(entry).getNextStartedActivity();
            assertEquals(type, intent.getIntExtra("type", -1));
            TextView content = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get().findViewById(R.id.tv_privacy_content);
            waitFor(() -> content.length() > 0);
            assertTrue(content.getText().toString().startsWith(type == 0 ? "隐私政策" : "用户协议"));
        }
        entry.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        entry.findViewById(R.id.register).performClick();
        ShadowActivity.IntentForResult register = shadowOf(entry).getNextStartedActivityForResult();
        // Register is started for result with request code 100, and an OK result must finish the
        // entry screen.
        assertEquals(100, register.requestCode);
        shadowOf(entry).receiveResult(register.intent, Activity.RESULT_OK, null);
        assertTrue(entry.isFinishing());
    }
}
