/*
 * Runs whole message flows against the stub server: a notice sent from one account and read by
 * another, drafts kept and reopened, drafts cleared per start type, and favourites loaded page by
 * page. logIn swaps the access token and mUser, so a test can change identity partway through.
 * Screens load their lists asynchronously, so the tests poll with TestLooper.waitFor on adapter
 * counts or isFinishing rather than asserting at once. Adapter positions start at 1 because the
 * pull-to-refresh header takes position 0.
 */
package com.ralsarex.mobile72.js.activity_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.TestLooper;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.SmsDraftDaoImpl;
import com.ralsarex.mobile72.js.data.model.FavBox;
import com.ralsarex.mobile72.js.data.model.Group;
import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.ralsarex.mobile72.js.data.model.SmsDraft;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class SmsTest {

    /**
     * Used both when typing and when checking the inbox and detail screen, so those checks compare
     * against exactly the text that was sent.
     */
    private static final String NOTICE = "明天上午九点在操场举行升旗仪式，请穿校服。";

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void resetServer() throws Exception {
        StubServer.shared().reset();
        // what logging in clears
        ChmobileApplication.jjhdContactorGroup.clear();
        // These groups are static on the application, so without clearing them a previous test's
        // groups would still show in the picker.
        ChmobileApplication.bgdxContactorGroup.clear();
    }

    @Test
    public void aNoticeToAClassGroupReachesItsParentsInboxOfTheMonthAndIsKeptInFavourites() throws Exception {
        logIn("wanglaoshi", 1);
        // the home "+" menu's 发通知
        WriteSmsActivity write = Robolectric.buildActivity(WriteSmsActivity.class,
                new Intent(ctx, WriteSmsActivity.class).putExtra("send_type", 4)).setup().visible().get();
        // The contacts row starts the group picker for a result; the captured request is used
        // below to deliver the picker's answer back by hand.
        write.findViewById(R.id.rl_contacts).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();

        SelectContactGroupActivity groups = Robolectric.buildActivity(SelectContactGroupActivity.class, pick.intent)
                .setup().visible().get();
        ListAdapter groupRows = ((PullToRefreshListView) groups.findViewById(R.id.pull_to_refresh_list)).getRefreshableView().getAdapter();
        // Groups arrive asynchronously; a count above 1 means at least one group is listed below
        // the header.
        TestLooper.waitFor(() -> groupRows.getCount() > 1);
        // Finding the class group by name, starting after the header, keeps the test independent
        // of the order the server returns groups in.
        int row = 1;
        while (!"一年级(1)班".equals(((Group) groupRows.getItem(row)).groupName)) {
            row++;
        }
        ((CheckBox) groupRows.getView(row, null, null).findViewById(R.id.cb)).setChecked(true);
        groups.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());
        // Delivers the picker's result intent as the answer to the captured request, after which
        // the write screen shows the chosen group's name.
        shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(groups).getResultIntent());
        assertEquals("一年级(1)班", ((TextView) write.findViewById(R.id.contact_name)).getText().toString());

        ((EditText) write.findViewById(R.id.sms_edit)).setText(NOTICE);
        write.findViewById(R.id.titlebtn_send).performClick();
        // The send goes through the stub server asynchronously and the screen finishes afterwards,
        // so waiting here makes sure the notice exists before the other account logs in.
        TestLooper.waitFor(write::isFinishing);

        // From here on, requests run under the receiving account's token.
        logIn("lijiazhang", 3);
        Intent tile = new Intent("com.ralsarex.mobile72.gxchild.action.SmsList").putExtra("query_type", 1);
        // Resolving the implicit action through the package manager checks that the home tile's
        // intent lands on the old list screen.
        assertEquals(SmsActivityOld.class.getName(), ctx.getPackageManager().resolveActivity(tile, 0).activityInfo.name);
        SmsActivityOld boxes = Robolectric.buildActivity(SmsActivityOld.class, tile).setup().visible().get();
        ListView inbox = page(boxes, 0);
        // Row 0 is the header, so a count above 1 means the fetched notice is at row 1.
        TestLooper.waitFor(() -> inbox.getAdapter().getCount() > 1);
        RecvBox received = (RecvBox) inbox.getAdapter().getItem(1);
        assertEquals(NOTICE, received.content);
        assertEquals("王老师", received.sendername);

        inbox.performItemClick(null, 1, 0);
        SmsDetailActivity detail = Robolectric.buildActivity(SmsDetailActivity.class,
                shadowOf(boxes).getNextStartedActivity()).setup().visible().get();
        assertEquals(NOTICE, ((TextView) detail.findViewById(R.id.sms_content)).getText().toString());
        // Favouriting from the detail screen closes it; waiting for that orders the save before
        // the favourites tab is read.
        detail.findViewById(R.id.smsfav_btn).performClick();
        TestLooper.waitFor(detail::isFinishing);

        boxes.findViewById(R.id.favbox_btn).performClick();
        ListView favourites = page(boxes, 2);
        TestLooper.waitFor(() -> favourites.getAdapter().getCount() > 2); // the seed's favourite and the new one
        boolean kept = false;
        // Starts at 1 to skip the header and matches on msg_id, since the favourite is a separate
        // FavBox record with its own id.
        for (int i = 1; i < favourites.getAdapter().getCount(); i++) {
            Object item = favourites.getAdapter().getItem(i);
            kept |= item instanceof FavBox && ((FavBox) item).msg_id == received.msg_id;
        }
        assertTrue(kept);
    }

    @Test
    public void aDraftKeptOnLeavingTheWriteScreenIsListedAndReopens() throws Exception {
        logIn("wanglaoshi", 1);
        SmsActivity hub = Robolectric.buildActivity(SmsActivity.class,
                new Intent(ctx, SmsActivity.class).putExtra("start_type", 1)).setup().visible().get();
        hub.findViewById(R.id.write_sms).performClick();
        // Building from the intent the hub started keeps whatever extras the hub put on it.
        WriteSmsActivity write = Robolectric.buildActivity(WriteSmsActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().visible().get();
        ((EditText) write.findViewById(R.id.sms_edit)).setText("下周三交秋游回执");
        // Leaving with unsent text raises a dialog; its positive button is the choice that keeps
        // the text as a draft.
        write.findViewById(R.id.back).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestLooper.waitFor(write::isFinishing);

        hub.findViewById(R.id.rl_cgx).performClick();
        SmsDraftActivity drafts = Robolectric.buildActivity(SmsDraftActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().visible().get();
        ListView list = ((PullToRefreshListView) drafts.findViewById(R.id.list)).getRefreshableView();
        // Only one draft is expected, so a draft saved twice would make this count 3.
        assertEquals(2, list.getAdapter().getCount()); // the pull header and the draft
        // Clicking the draft row starts the write screen with the SmsDraft under the "draft"
        // extra; building a write screen from that intent checks the text is put back into the
        // editor.
        list.performItemClick(null, 1, 0);
        Intent reopen = shadowOf(drafts).getNextStartedActivity();
        assertEquals("下周三交秋游回执", ((SmsDraft) reopen.getSerializableExtra("draft")).content);
        WriteSmsActivity again = Robolectric.buildActivity(WriteSmsActivity.class, reopen).setup().visible().get();
        assertEquals("下周三交秋游回执", ((EditText) again.findViewById(R.id.sms_edit)).getText().toString());
    }

    @Test
    public void clearingTheDraftsOfOneKindKeepsTheOtherKinds() throws Exception {
        logIn("wanglaoshi", 1);
        SmsDraftDaoImpl store = new SmsDraftDaoImpl(ctx);
        // Stores one draft for start type 1 and one for start type 2 straight through the DAO,
        // both owned by the current account.
        for (int startType = 1; startType <= 2; startType++) {
            SmsDraft draft = new SmsDraft();
            draft.account = ChmobileApplication.mUser.id;
            draft.startType = startType;
            draft.content = "草稿" + startType;
            store.insert(draft);
        }
        SmsDraftActivity notices = Robolectric.buildActivity(SmsDraftActivity.class,
                new Intent(ctx, SmsDraftActivity.class).putExtra("start_type", 1)).setup().visible().get();
        // Clearing on the start-type-1 screen must leave the start-type-2 draft, which the second
        // screen then lists.
        notices.findViewById(R.id.clear).performClick();

        SmsDraftActivity others = Robolectric.buildActivity(SmsDraftActivity.class,
                new Intent(ctx, SmsDraftActivity.class).putExtra("start_type", 2)).setup().visible().get();
        ListView list = ((PullToRefreshListView) others.findViewById(R.id.list)).getRefreshableView();
        assertEquals(2, list.getAdapter().getCount()); // the pull header and the draft
        assertEquals("草稿2", ((SmsDraft) list.getAdapter().getItem(1)).content);
    }

    @Test
    public void loadingMoreFavouritesBringsEachOlderOneOnce() throws Exception {
        logIn("lijiazhang", 3);
        for (int i = 1; i <= 20; i++) { // with the seed's one, 21: three pages of 10
            ChmobileApplication.client.addSMSFav(ctx, 9000 + i, 2, "1001", "王老师", "通知" + i, "2026-11-21 08:00", 0);
        }
        // These extras open the list of favourites, as the FavBox casts below rely on.
        SmsListActivity favourites = Robolectric.buildActivity(SmsListActivity.class, new Intent(ctx, SmsListActivity.class)
                .putExtra("sms_type", 1).putExtra("msg_type", 3)).setup().visible().get();
        ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
        // Trace: with shown 10 the list has 12 rows and row 11 is the footer, whose click loads
        // the next page; with shown 20 it has 22 and row 21 is clicked. rows is a fresh local on
        // each pass because the lambda can only capture an effectively final value, which shown is
        // not.
        for (int shown = 10; shown < 30; shown += 10) {
            int rows = shown + 2; // the pull header and the footer around the favourites
            TestLooper.waitFor(() -> list.getAdapter().getCount() == rows);
            list.performItemClick(null, rows - 1, 0);
        }
        // After the third page all 21 favourites are listed: 21 plus header and footer makes 23.
        TestLooper.waitFor(() -> list.getAdapter().getCount() == 23);
        Set<Long> ids = new HashSet<>();
        // Positions 1 to 21 hold the favourites; if a page repeated a row while the count still
        // reached 23, the set would hold fewer than 21 distinct ids.
        for (int i = 1; i <= 21; i++) {
            ids.add(((FavBox) list.getAdapter().getItem(i)).id);
        }
        assertEquals(21, ids.size());
    }

    /**
     * Requests a token for the name with the shared test password and the given type, then reloads
     * mUser so later screens and DAO rows use that account.
     */
    private void logIn(String name, int type) throws Exception {
        ChmobileApplication.client.getOAuth2AccessToken(ctx, name, "123456", type);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(ctx);
    }

    /** The list of page tab (0 inbox, 1 sent, 2 favourites) of SmsActivityOld, once the pager shows it. */
    private ListView page(SmsActivityOld boxes, int tab) {
        ViewPager pager = boxes.findViewById(R.id.vPager);
        // A one-slot array lets the polling lambda hand back the list, since a lambda cannot
        // assign a local variable.
        ListView[] found = new ListView[1];
        TestLooper.waitFor(() -> {
            // The pager only holds the pages it has created, in no fixed order, so each child's
            // list is checked for a tag equal to the tab index until one appears.
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                ListView list = ((PullToRefreshListView) page.findViewById(R.id.list)).getRefreshableView();
                // Comparing through Integer.valueOf(tab).equals keeps a page whose list has no tag
                // yet from matching, since equals with null is false.
                if (Integer.valueOf(tab).equals(list.getTag())) {
                    found[0] = list;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
