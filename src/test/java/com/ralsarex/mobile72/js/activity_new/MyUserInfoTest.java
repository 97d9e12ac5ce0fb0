/*
 * Drives the user-info screen, the home screen's settings tab and the class chooser under
 * Robolectric, after logging in the account of type 1 against a freshly reset stub server. Where
 * the UI sends a change, the test checks the screen and then asks the server through
 * ChmobileApplication.client for the stored value. BaseActivity.classIndex is static and survives
 * between tests. The no-month-and-day profile test puts it back to 0 in a finally block, and the
 * class-change test sets it to 0 itself before choosing.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.os.Looper;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;
import static com.ralsarex.mobile72.js.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** My info (sex shown and changed on the server), sharing the app, opening my number and changing the current class. */
@RunWith(AppTestRunner.class)
public class MyUserInfoTest {

    /**
     * The Robolectric application, passed as the Context to every client call.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        StubServer.shared().reset();
        ChmobileApplication.client.getOAuth2AccessToken(app, "wanglaoshi", "123456", 1);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(app);
    }

    @Test
    public void theSexChosenIsStoredOnTheServer() throws Exception {
        MyUserInfoActivity info = Robolectric.buildActivity(MyUserInfoActivity.class).setup().visible().get();
        TextView sex = info.findViewById(R.id.sexTextView);
        // The sex label is filled from the server in the background, so the test waits for its
        // value before reading the name.
        waitFor(() -> "女".equals(sex.getText().toString()));
        assertEquals("王老师", ((TextView) info.findViewById(R.id.nameTextView)).getText().toString());

        info.findViewById(R.id.sexLayout).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the third entry of the dialog's list: position 2, with 2 as the id.
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        waitFor(() -> "保密".equals(sex.getText().toString()));
        // Reads the value back from the server to show the choice was sent and not just displayed.
        assertEquals("保密", ChmobileApplication.client.getLoggedUserInfo(app).sex);
    }

    @Test
    public void aProfileWithNoClassAndNoMonthAndDayOfBirthIsShown() throws Exception {
        // Stores a birthday with a year and an empty month-and-day part before the screen loads
        // it.
        ChmobileApplication.client.changeBirthday(app, "1986", "");
        BaseActivity.classIndex = -1; // as the home screen sets it for a user with no class
        try {
            MyUserInfoActivity info = Robolectric.buildActivity(MyUserInfoActivity.class).setup().visible().get();
            TextView sex = info.findViewById(R.id.sexTextView);
            // The assertion is only that the screen loads to the point of showing the sex, with no
            // class and a partial birthday.
            waitFor(() -> "女".equals(sex.getText().toString()));
        } finally {
            BaseActivity.classIndex = 0;
        }
    }

    @Test
    public void sharingTheAppBySmsCarriesTheServersShareText() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().visible().get();
        home.findViewById(R.id.fl_menu_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed two-second wall-clock wait, since the background load is not driven by the main
        // looper that was just idled.
        long loaded = System.currentTimeMillis() + 2000; // the share text arrives in the background
        waitFor(() -> System.currentTimeMillis() > loaded);
        home.findViewById(R.id.shareLayout).performClick();
        // The share dialog's SMS button starts the intent checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.smsButton).performClick();

        Intent sms = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The data string is smsto: with no number, so no recipient is filled in; the text goes in
        // sms_body.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("家校互动"));
    }

    @Test
    public void theOpenNumberToggleIsKeptOnTheServer() throws Exception {
        ImageView toggle = settingsTab().findViewById(R.id.setTelImageView);
        toggle.performClick();
        // After the click the icon's resource must turn into v2_on, which the shadow records from
        // the drawable's creation.
        waitFor(() -> shadowOf(toggle.getDrawable()).getCreatedFromResId() == R.drawable.v2_on);
        assertEquals(0, ChmobileApplication.client.getNumState(app).result); // 0: open

        // A second home activity reads the state afresh, so seeing v2_on again shows it came from
        // the server.
        ImageView reopened = settingsTab().findViewById(R.id.setTelImageView);
        waitFor(() -> shadowOf(reopened.getDrawable()).getCreatedFromResId() == R.drawable.v2_on);
    }

    /** The settings tab, once its tasks have loaded (the user's nickname is the last). */
    private HomeTabActivity settingsTab() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().visible().get();
        home.findViewById(R.id.fl_menu_4).performClick();
        TextView nickname = home.findViewById(R.id.nicknameTextView);
        // The nickname is the last value to load, so once it shows the toggle's state has loaded
        // too.
        waitFor(() -> "王老师".equals(nickname.getText().toString()));
        return home;
    }

    @Test
    public void choosingAnotherClassMakesItTheCurrentOne() {
        BaseActivity.classIndex = 0;
        ChangeClazzActivity change = Robolectric.buildActivity(ChangeClazzActivity.class,
                new Intent(app, ChangeClazzActivity.class).putExtra(ChangeClazzActivity.INTENT_PARAM_USER,
                        ChmobileApplication.mUser)).setup().visible().get();
        ListView classes = change.findViewById(R.id.listView);
        // The user has two classes; clicking position 1 makes index 1 the current class in the
        // static classIndex.
        assertEquals(2, classes.getAdapter().getCount());
        classes.performItemClick(classes.getChildAt(1), 1, 1);
        assertEquals(1, BaseActivity.classIndex);
    }
}
