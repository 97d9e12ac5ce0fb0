/*
 * Checks the home tab screen for the account that logs in with type 3, against a stub server reset
 * before each test. Clicking the bottom menu switches tabs: the contacts tab shows the class list
 * or the friend groups, and the growing-up tab shows the child's records. The back key is sent
 * straight to onKeyDown. Robolectric's ShadowProcess is then asked whether the process was killed,
 * and the main looper's clock is advanced to let the hint expire.
 */
package com.ralsarex.mobile72.js.activity_new;

import static com.ralsarex.mobile72.js.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Dynamic;
import com.ralsarex.mobile72.js.data.model.V2Group;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;
import com.ralsarex.mobile72.js.widget.PullToRefreshQEListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class HomeTabActivityTest {

    /**
     * The Robolectric application, used as the Context for the client's login calls.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void logInAsParent() throws Exception {
        // Here the server is reset before the login, so the token and user come from seeded data.
        StubServer.shared().reset();
        ChmobileApplication.client.getOAuth2AccessToken(context, "lijiazhang", "123456", 3);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(context);
    }

    @Test
    public void parentSeesClassMembersFriendGroupsAndTheChildsRecords() throws Exception {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // The first tab starts checked.
        assertTrue(((ToggleButton) home.findViewById(R.id.tb_1)).isChecked());

        // contacts tab: the class with its members (position 0 is the pull header)
        home.findViewById(R.id.fl_menu_2).performClick();
        assertTrue(((ToggleButton) home.findViewById(R.id.tb_2)).isChecked());
        assertFalse(((ToggleButton) home.findViewById(R.id.tb_1)).isChecked());
        ListView classes = ((PullToRefreshListView) home.findViewById(R.id.classListView)).getRefreshableView();
        // Two rows: the pull header at position 0 and the user's one class at position 1.
        waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 2);
        V2Group clazz = (V2Group) classes.getAdapter().getItem(1);
        assertEquals("一年级(1)班", clazz.groupName);
        assertEquals(3, clazz.GetUserCount()); // the teachers and the other parent; no pupils, not me

        // the friend-group view: the groups with friends in them
        ((RadioGroup) home.findViewById(R.id.typeRadioGroup)).check(R.id.yxt_address);
        PullToRefreshQEListView groups = (PullToRefreshQEListView) home.findViewById(R.id.groupExpandableListView);
        assertEquals(View.VISIBLE, groups.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.classListView).getVisibility());
        // Counts groups only; the members inside each group are not checked.
        assertEquals(2, groups.getRefreshableView().getExpandableListAdapter().getGroupCount());

        // growing-up tab: the child's records, newest first
        home.findViewById(R.id.fl_menu_3).performClick();
        ListView records = (ListView) home.findViewById(R.id.svList);
        // Waits for the three records of the seeded data.
        waitFor(() -> records.getAdapter().getCount() == 3);
        assertEquals("小明", ((TextView) home.findViewById(R.id.tvGrowingUserName)).getText().toString());
        // Position 0 holds the newest record; its two comments are counted below.
        Dynamic newest = (Dynamic) records.getAdapter().getItem(0);
        assertEquals("今天小明第一次自己系好了鞋带，进步很大！", newest.description);
        assertEquals(2, newest.comments.comment.size());
    }

    @Test
    public void backQuitsOnlyWhenPressedAgainWithinThreeSecondsOfTheHint() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // Each press only shows the hint. Idling four seconds then lets the three-second window
        // lapse, so the next press counts as a first press again, three times over.
        for (int hint = 0; hint < 3; hint++) {
            back(home);
            assertFalse(ShadowProcess.wasKilled(Process.myPid()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        }
        // Two presses with no idling between them are within the window, so the second one kills
        // the process.
        back(home);
        back(home);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static void back(HomeTabActivity home) {
        // Calls the handler directly with a down event, bypassing key dispatch.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

}
