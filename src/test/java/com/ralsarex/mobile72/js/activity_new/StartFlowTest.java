/*
 * Walks the start-up screens against the stub server, building each activity with Robolectric and
 * following the intent it starts. Screen changes often come after network calls, so next() polls
 * until an intent has been recorded. State is shared between screens through ChmobileApplication's
 * client and mUser, the "user", "token" and "start_pic" files in the files directory, and shared
 * preferences. Several tests check both the screen reached and this saved state, so a flow that
 * reaches the right screen but skips saving still fails.
 */
package com.ralsarex.mobile72.js.activity_new;

import static com.ralsarex.mobile72.js.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.AccountDaoImpl;
import com.ralsarex.mobile72.js.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import stubserver.StubServer;

/** The start: splash, login, password reset, guide, update check and logout, as a user goes through them. */
@RunWith(AppTestRunner.class)
public class StartFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetServer() throws Exception {
        // Every test starts from the stub server's seed accounts and with no pending version
        // published.
        StubServer.shared().reset();
    }

    @Test
    public void withNobodyLoggedInTheSplashGoesToLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With no mUser set, the splash starts the login screen and finishes itself.
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void afterAnUpdateTheSplashShowsTheVersionOnceThenGoesHome() throws Exception {
        ChmobileApplication.client.getOAuth2AccessToken(app, "wanglaoshi", "123456", 1);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(app);
        String versionInfo = VersionInfoActivity.class.getName();
        // Two splash launches in one test: the first shows the version screen and the second goes
        // home, so the second result depends on the first launch having run.
        assertEquals(versionInfo, next(Robolectric.buildActivity(SplashActivity.class).setup().get()).getComponent().getClassName());
        assertEquals(HomeTabActivity.class.getName(), next(Robolectric.buildActivity(SplashActivity.class).setup().get()).getComponent().getClassName());
    }

    @Test
    public void aParentLogsInAndReachesHomeWithTheUserSaved() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The parent button chooses the account kind before the credentials are sent.
        login.findViewById(R.id.jiazhang).performClick();
        Intent home = logIn(login, "lijiazhang", "123456");

        assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1003, ChmobileApplication.mUser.id);
        // A successful login saves the user to a file and adds an account row keyed by the user
        // id; the start picture is fetched later in the background, which is why its file is
        // polled for.
        assertTrue(new File(app.getFilesDir(), "user").exists());
        assertTrue(new AccountDaoImpl(app).isExist("select * from account where userid = ?", new String[] {"1003"}));
        waitFor(() -> new File(app.getFilesDir(), "start_pic").exists());

        // A new login screen fills in the username saved by the previous login.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("lijiazhang", ((EditText) again.findViewById(R.id.input_username)).getText().toString());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty the refusal toast is already showing right after the click,
        // before anything has been sent.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.username_cant_null), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.input_username)).setText("lijiazhang");
        ((EditText) login.findViewById(R.id.input_password)).setText("654321");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password is refused only after the server answers, so the toast is polled for;
        // no screen opens and mUser stays null.
        waitFor(() -> login.getString(R.string.auth_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(ChmobileApplication.mUser);
    }

    @Test
    public void aStudentIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText("lixiaoming");
        ((EditText) login.findViewById(R.id.input_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // This account's login ends with a toast refusing student users; as with a wrong password,
        // nothing is started and no user is kept.
        waitFor(() -> "学生用户无权限登录客户端！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(ChmobileApplication.mUser);
    }

    @Test
    public void aResetPasswordLogsInWithTheNewPassword() throws Exception {
        FindPasswordActivity step1 = Robolectric.buildActivity(FindPasswordActivity.class,
                new Intent(app, FindPasswordActivity.class).putExtra("step", 1)).setup().get();
        step1.findViewById(R.id.jiazhang).performClick();
        ((EditText) step1.findViewById(R.id.tele_num)).setText("13900000003");
        // The resend button asks the stub server to send a code; the server records the message by
        // phone number, and keeping only its digits gives the code to type.
        step1.findViewById(R.id.send_again).performClick();
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        String code = StubServer.shared().sms.get("13900000003").replaceAll("\\D", "");
        ((EditText) step1.findViewById(R.id.check_num)).setText(code);
        step1.findViewById(R.id.next).performClick();

        // The second step is built from the intent the first step started, so it gets whatever
        // extras step one set.
        FindPasswordActivity step2 = Robolectric.buildActivity(FindPasswordActivity.class, next(step1)).setup().get();
        ((EditText) step2.findViewById(R.id.new_pwd)).setText("abc12345");
        ((EditText) step2.findViewById(R.id.new_pwd_again)).setText("abc12345");
        step2.findViewById(R.id.finish).performClick();

        assertEquals(GuideActivity.class.getName(), next(step2).getComponent().getClassName());
        assertEquals(1003, ChmobileApplication.mUser.id);
        // Requesting a token with the new password checks that the reset reached the server,
        // beyond the local login to the guide.
        ChmobileApplication.client.getOAuth2AccessToken(app, "lijiazhang", "abc12345", 3);

        // The 60 s resend countdown outlives the test: let its ticks land nowhere.
        Field countdown = FindPasswordActivity.class.getDeclaredField("handler");
        // The field is private, hence the reflection; a plain Handler ignores any message sent to
        // it, so later ticks posted through this field do nothing.
        countdown.setAccessible(true);
        countdown.set(step1, new Handler(Looper.getMainLooper()));
    }

    @Test
    public void thePagesOfTheGuideEndInHome() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().visible().get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.view_pager);
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.llayout);
        // Idling the main looper lets the page-change listener run; the dot for the current page
        // is then disabled and the others stay enabled.
        pages.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dots.getChildAt(4).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());

        // The start button on the last page goes home and records 1 under "guide_flow" in the
        // preferences file of the same name.
        pages.findViewById(R.id.startBtn).performClick();
        assertEquals(HomeTabActivity.class.getName(), next(guide).getComponent().getClassName());
        assertEquals(1, app.getSharedPreferences("guide_flow", 0).getInt("guide_flow", 0));
    }

    @Test
    public void aPendingUpdateShowsItsDialogAtLogin() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Waits one second of wall-clock time to give the background update check a chance to
        // finish, so the absence of a dialog is meaningful.
        long checked = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > checked);
        assertNull(ShadowDialog.getLatestDialog());

        // After a version is published on the server, the next login screen's check finds it and
        // shows the update dialog.
        StubServer.shared().publishVersion(2, false);
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("发现新版本,您需要更新吗?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void loggingOutFromSettingsForgetsTheUserAndGoesToLogin() throws Exception {
        ChmobileApplication.client.getOAuth2AccessToken(app, "lijiazhang", "123456", 3);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(app);
        // Saving the user and token files first lets the test see logout delete them.
        FileUtil.saveUser(ChmobileApplication.mUser, app.getFilesDir() + "/user");
        FileUtil.saveToken(ChmobileApplication.client.getAccessToken(), app.getFilesDir() + "/token");
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().visible().get();
        // The fourth menu tab opens the settings page; idling the looper attaches it so exitButton
        // can be found.
        home.findViewById(R.id.fl_menu_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.exitButton).performClick();
        // button1 is the confirm button of the logout dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();

        Intent login = next(home);
        // The intent is resolved through the package manager, which finds the login screen whether
        // the intent is explicit or implicit.
        assertEquals(LoginActivity.class.getName(), app.getPackageManager().resolveActivity(login, 0).activityInfo.name);
        assertNull(ChmobileApplication.mUser);
        assertFalse(new File(app.getFilesDir(), "user").exists());
        assertFalse(new File(app.getFilesDir(), "token").exists());
        assertTrue(home.isFinishing());
    }

    /** Types the name and password, taps login and returns the screen it opens. */
    private static Intent logIn(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.input_username)).setText(name);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return next(login);
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity removes each intent it returns, so repeated calls to next() on
        // one activity walk through the screens it started in order; the array lets the lambda
        // store the intent it found.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

}
