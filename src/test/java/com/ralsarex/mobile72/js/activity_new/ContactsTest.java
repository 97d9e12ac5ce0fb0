/*
 * Drives the contacts screens through Robolectric against the shared StubServer, logged in as the
 * parent account before each test. Each test builds an activity from an intent and waits with
 * waitFor until the server's data reaches the views. It then clicks through dialogs and builds the
 * next screen from the intent Robolectric records, or reads the activity's result. The helpers
 * read view text, find a group or member row by its content rather than by a fixed position, and
 * ask the server directly whether a friendship exists, so assertions cover the server's state as
 * well as the screen.
 */
package com.ralsarex.mobile72.js.activity_new;

import static com.ralsarex.mobile72.js.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.V2ContacksDaoImpl;
import com.ralsarex.mobile72.js.data.model.Group;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.model.V2Contacks;
import com.ralsarex.mobile72.js.db.UserTable;
import com.telnenix.api.school.android.ClientException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import stubserver.StubServer;

/** The contacts jobs of a parent: the teacher's profile, friends, finding users, @-picking. */
@RunWith(AppTestRunner.class)
public class ContactsTest {

    /**
     * Seed user ids: the parent who logs in, and the teacher whose profile most tests open.
     */
    private static final long PARENT = 1003;
    private static final long WANGLAOSHI = 1001;

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reset comes first so that changes made by an earlier test, such as a deleted friend or a
     * sent request, are gone. The token is then taken with login type 3, and the fetched user is
     * stored in the static mUser, which the activities read.
     */
    @Before
    public void logInAsParent() throws Exception {
        StubServer.shared().reset();
        ChmobileApplication.client.getOAuth2AccessToken(context, "lijiazhang", "123456", 3);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(context);
    }

    @Test
    public void theTeachersProfileAndItsDetails() {
        // openProfile has already waited for the nickname, so the other fields are loaded when
        // these checks run.
        ContacksUserInfoActivity profile = openProfile(WANGLAOSHI);
        assertEquals("老师", text(profile, R.id.typeTextView));
        assertEquals("城南实验小学 一年级(1)班", text(profile, R.id.schoolTextView));
        assertEquals("13900000001", text(profile, R.id.telTextView));
        assertEquals("1986-03-12", text(profile, R.id.birthdayTextView));

        profile.findViewById(R.id.menuButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.moreButton).performClick();
        // Robolectric only records the started intent, so the detail screen is built from it by
        // hand.
        Intent more = shadowOf(profile).getNextStartedActivity();
        ContacksUserInfoDetailActivity detail = Robolectric.buildActivity(ContacksUserInfoDetailActivity.class, more)
                .setup().get();
        assertEquals("wangfang@cnsy.example", text(detail, R.id.emailTextView));
        assertEquals("江苏南京秦淮区", text(detail, R.id.currentAddressTextView));
        assertEquals("一年级(1)班班主任，教语文。", text(detail, R.id.detailTextView));
    }

    @Test
    public void aProfileWithAHiddenEmptyPhoneNumberShowsNoNumber() throws Exception {
        // 小红妈妈 gave no number (the stand-in's rows are Gson objects of the app's class loader)
        Object mother = StubServer.class.getMethod("byId", String.class, long.class).invoke(StubServer.shared(), "users", 1011L);
        // byId returns the row the server serves, so addProperty changes the profile the app will
        // load until the value is set back.
        Method setField = mother.getClass().getMethod("addProperty", String.class, String.class);
        setField.invoke(mother, "dn", "");
        // The finally puts the number back even when an assertion fails, so the shared server's
        // row is what the other tests expect.
        try {
            ContacksUserInfoActivity profile = Robolectric.buildActivity(ContacksUserInfoActivity.class,
                    new Intent().putExtra(ContacksUserInfoActivity.INTENT_PARAM_ID, 1011L)).setup().visible().get();
            // A non-empty nickname is the sign that the profile has loaded, so the empty phone
            // field is only checked after it.
            waitFor(() -> text(profile, R.id.nicknameTextView).length() > 0);
            assertEquals("小红妈妈", text(profile, R.id.nicknameTextView));
            assertEquals("", text(profile, R.id.telTextView));
        } finally {
            setField.invoke(mother, "dn", "13900000011");
        }
    }

    @Test
    public void deletingTheFriendOnTheProfileAndAddingHimAgainFoundByName() {
        ContacksUserInfoActivity profile = openProfile(WANGLAOSHI);
        profile.findViewById(R.id.menuButton).performClick();
        // Choosing delete opens a second dialog, and its button1 sends the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteFriendButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        // The profile finishing is the sign that the deletion came back, so the toast and the
        // server check follow it.
        waitFor(profile::isFinishing);
        assertEquals("删除好友成功", ShadowToast.getTextOfLatestToast());
        assertFalse(isFriend(WANGLAOSHI));

        ContacksAddFriendActivity add = Robolectric.buildActivity(ContacksAddFriendActivity.class).setup().visible().get();
        EditText search = (EditText) add.findViewById(R.id.searchEditText);
        search.setText("王老师");
        // Fires the keyboard's search action, which is what starts the lookup here.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView users = (ListView) add.findViewById(R.id.userListView);
        // Exactly one row must match the name; a different count never satisfies the wait.
        waitFor(() -> users.getChildCount() == 1);
        View row = users.getChildAt(0);
        assertEquals("王老师", ((TextView) row.findViewById(R.id.nicknameTextView)).getText().toString());
        assertEquals("教师", ((TextView) row.findViewById(R.id.typeTextView)).getText().toString());
        assertEquals("加为好友", ((Button) row.findViewById(R.id.addFriendButton)).getText().toString());

        // The add button opens the request dialog, and send posts the request with the typed
        // message. The test waits for the server to report the friendship and then for the success
        // toast.
        row.findViewById(R.id.addFriendButton).performClick();
        Dialog request = ShadowDialog.getLatestDialog();
        ((EditText) request.findViewById(R.id.messageEditText)).setText("我是小明爸爸");
        request.findViewById(R.id.sendButton).performClick();
        waitFor(() -> isFriend(WANGLAOSHI));
        waitFor(() -> "已添加王老师为好友".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTeacherInHisSecondClassOpensTheGrowingUpOfAParentOfTheFirst() throws Exception {
        // Switches the account to the teacher (login type 1) and sets classIndex to 1, the
        // teacher's second class, so the parent of the first class is opened from another class.
        ChmobileApplication.client.getOAuth2AccessToken(context, "wanglaoshi", "123456", 1);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(context);
        BaseActivity.classIndex = 1;
        try {
            ContacksUserInfoActivity profile = Robolectric.buildActivity(ContacksUserInfoActivity.class,
                    new Intent().putExtra(ContacksUserInfoActivity.INTENT_PARAM_ID, PARENT)).setup().visible().get();
            waitFor(() -> text(profile, R.id.nicknameTextView).length() > 0);
            profile.findViewById(R.id.areaLayout).performClick();
            // The default 0 makes a missing extra fail rather than pass.
            assertEquals(PARENT, shadowOf(profile).getNextStartedActivity().getLongExtra(GrowingUpActivity.INTENT_PARAM_ID, 0));
        } finally {
            // classIndex is static, so it is set back to 0 even on failure, and other tests start
            // with the first class.
            BaseActivity.classIndex = 0;
        }
    }

    @Test
    public void theLocalSearchFindsAContactSavedByTheContactsTab() {
        // Building HomeTabActivity fills the local contacts table. The DAO is polled until the
        // parent's contacts include the name, and only then is the search screen opened, because
        // it reads that table.
        Robolectric.buildActivity(HomeTabActivity.class).setup();
        waitFor(() -> !new V2ContacksDaoImpl(context).Search(PARENT, "王小红").isEmpty());

        ContacksSearchFriendActivity search = Robolectric.buildActivity(ContacksSearchFriendActivity.class,
                new Intent().putExtra(ContacksSearchFriendActivity.INTENT_PARAM_SEARCH_TEXT, "王小红")).setup().visible().get();
        ListView found = (ListView) search.findViewById(R.id.searchListView);
        waitFor(() -> found.getChildCount() == 1);
        // The adapter's items are V2Contacks rows; the single match must be contact 1012.
        V2Contacks contact = (V2Contacks) found.getAdapter().getItem(0);
        assertEquals(1012, contact.id);
        assertEquals("学生", ((TextView) found.getChildAt(0).findViewById(R.id.typeTextView)).getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.searchEmptyTextView).getVisibility());

        // Clicking the row starts the next screen with the contact's id under the "ID" extra.
        found.performItemClick(found.getChildAt(0), 0, found.getAdapter().getItemId(0));
        assertEquals(1012, shadowOf(search).getNextStartedActivity().getLongExtra("ID", 0));
    }

    @Test
    public void aFriendPickedForAnAtComesBackToTheCaller() {
        // chooseAtIds is static and shared. Clearing it first keeps a pick from another test out
        // of the final size check of 1.
        ChmobileApplication.chooseAtIds.clear();
        // The action picks the @-choosing mode; the class is set so that the intent names the
        // activity directly.
        Intent forAt = new Intent("com.ralsarex.mobile72.gxchild.contacts.forat").setClass(context, FriendgroupActivity.class);
        FriendgroupActivity groups = Robolectric.buildActivity(FriendgroupActivity.class, forAt).setup().visible().get();
        ListView groupList = (ListView) groups.findViewById(R.id.list);
        waitFor(() -> groupList.getAdapter().getCount() == 1); // the parent's class
        // After btnfriend, the same list holds groups, and the teachers' group is found by name
        // because its position is not fixed.
        groups.findViewById(R.id.btnfriend).performClick();
        int teachers = positionOf(groupList, "老师");
        groupList.performItemClick(null, teachers, groupList.getAdapter().getItemId(teachers));

        // The group screen starts the member screen for a result. That recorded intent builds
        // FriendActivity, and its result is later handed back with receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(groups).getNextStartedActivityForResult();
        FriendActivity friends = Robolectric.buildActivity(FriendActivity.class, pick.intent).setup().visible().get();
        assertEquals("老师", text(friends, R.id.title));
        ListView members = (ListView) friends.findViewById(R.id.list);
        // The teachers' group has two members; the teacher's row is found through the cursor
        // rather than assumed.
        assertEquals(2, members.getAdapter().getCount());
        int wang = memberPosition(members, WANGLAOSHI);
        members.performItemClick(null, wang, members.getAdapter().getItemId(wang));
        // Clicking the teacher's row stores his id with his display name in chooseAtIds; OK then
        // returns RESULT_OK.
        assertEquals("王芳", ChmobileApplication.chooseAtIds.get(WANGLAOSHI));
        friends.findViewById(R.id.titlebtn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(friends).getResultCode());

        // Handing the member screen's result back makes the group screen finish with RESULT_OK
        // too, and the map still holds only the one pick.
        shadowOf(groups).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(friends).getResultIntent());
        assertTrue(groups.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());
        assertEquals(1, ChmobileApplication.chooseAtIds.size());
    }

    @Test
    public void theChatPickerReturnsTheChosenMember() {
        // The chat action must resolve to FriendgroupActivity through the manifest before the
        // screen is built with it.
        Intent choose = new Intent("com.ralsarex.mobile72.gxchild.contacts.chat");
        assertEquals(FriendgroupActivity.class.getName(),
                context.getPackageManager().resolveActivity(choose, 0).activityInfo.name);
        FriendgroupActivity groups = Robolectric.buildActivity(FriendgroupActivity.class,
                choose.setClass(context, FriendgroupActivity.class)).setup().visible().get();
        ListView groupList = (ListView) groups.findViewById(R.id.list);
        waitFor(() -> groupList.getAdapter().getCount() == 1);
        groups.findViewById(R.id.btnfriend).performClick();
        int teachers = positionOf(groupList, "老师");
        groupList.performItemClick(null, teachers, groupList.getAdapter().getItemId(teachers));

        ShadowActivity.IntentForResult pick = shadowOf(groups).getNextStartedActivityForResult();
        FriendActivity friends = Robolectric.buildActivity(FriendActivity.class, pick.intent).setup().visible().get();
        ListView members = (ListView) friends.findViewById(R.id.list);
        int wang = memberPosition(members, WANGLAOSHI);
        // In chat mode, one click on a member ends the picker at once with OK and the member's id;
        // no OK button is pressed.
        members.performItemClick(null, wang, members.getAdapter().getItemId(wang));
        assertEquals(Activity.RESULT_OK, shadowOf(friends).getResultCode());
        // The default -1 makes a missing extra fail rather than match.
        assertEquals(WANGLAOSHI, shadowOf(friends).getResultIntent().getLongExtra("id", -1));
    }

    /**
     * Builds the profile for the id and waits until the nickname is non-empty, since the server
     * data arrives after setup. The nickname assertion means this helper only suits the teacher's
     * id.
     */
    private static ContacksUserInfoActivity openProfile(long id) {
        ContacksUserInfoActivity profile = Robolectric.buildActivity(ContacksUserInfoActivity.class,
                new Intent().putExtra(ContacksUserInfoActivity.INTENT_PARAM_ID, id)).setup().visible().get();
        waitFor(() -> text(profile, R.id.nicknameTextView).length() > 0);
        assertEquals("王老师", text(profile, R.id.nicknameTextView));
        return profile;
    }

    /**
     * Reads a view's text as a String; an id that is not a TextView fails with a
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the server has the user as the logged-in user's friend. */
    private boolean isFriend(long userId) {
        try {
            return ChmobileApplication.client.getUserAllInfo(context, userId).is_friend;
        } catch (ClientException e) {
            // A client failure becomes an unchecked AssertionError, so this can be called inside
            // waitFor lambdas.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first position whose Group item has the given groupName; if no group matches, it
     * throws an AssertionError so the test fails with the missing name.
     */
    private static int positionOf(ListView groups, String name) {
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            if (name.equals(((Group) groups.getAdapter().getItem(i)).groupName)) {
                return i;
            }
        }
        throw new AssertionError("no group " + name);
    }

    /**
     * The member list is backed by a CursorAdapter, so each position is read by moving its cursor
     * and parsing the row with UserTable.parseCursor. Returns the first position whose user id
     * matches, else throws an AssertionError.
     */
    private static int memberPosition(ListView members, long userId) {
        Cursor cursor = ((CursorAdapter) members.getAdapter()).getCursor();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            User user = UserTable.parseCursor(cursor);
            if (user.id == userId) {
                return i;
            }
        }
        throw new AssertionError("no member " + userId);
    }
}
