/*
 * Seeds the local inbox and sent-box tables for one logged-in account through the DAOs, then
 * drives the two search screens over that data. The setup logs in against the stub server first,
 * because every seeded row takes its accountId from the resulting mUser. One test checks the hub
 * search, which lists matches from both boxes and opens the detail screen for an inbox row. The
 * other checks the older single-box search, which filters by box tag and query type as text is
 * typed.
 */
package com.ralsarex.mobile72.js.activity_new;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.RecvBoxDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.SendBoxDaoImpl;
import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.ralsarex.mobile72.js.data.model.SendBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class SmsSearchActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void storeMessages() throws Exception {
        // Reset the stub server before asking for a token, so each test starts from the server's
        // seed; mUser must be set before recvBox() reads its id.
        StubServer.shared().reset();
        ChmobileApplication.client.getOAuth2AccessToken(ctx, "lijiazhang", "123456", 3);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(ctx);
        RecvBoxDaoImpl recv = new RecvBoxDaoImpl(ctx);
        recv.insert(recvBox(11, 1, "明天上午春游，请带好水壶"));
        recv.insert(recvBox(12, 1, "下周一数学单元测验"));
        // This row contains the keyword too, so the hub test's expected count of 2 (row 11 and
        // sent row 21) holds only because this query type is left out.
        recv.insert(recvBox(13, 2, "春游名单已上报")); // another query type
        SendBox sent = new SendBox();
        sent.msg_id = 21;
        sent.accountId = ChmobileApplication.mUser.id;
        sent.query_type = 1;
        sent.receiver = "王老师";
        sent.content = "收到，春游一定准时";
        sent.timestamp = "2026-11-02 09:00";
        new SendBoxDaoImpl(ctx).insert(sent);
    }

    @Test
    public void searchFromTheSmsHubFindsTheKeywordInAllBoxesAndOpensTheInboxRow() {
        Intent intent = new Intent(ctx, SmsSearchActivity.class).putExtra("start_type", 1).putExtra("keyword", "春游");
        SmsSearchActivity search = Robolectric.buildActivity(SmsSearchActivity.class, intent).setup().visible().get();
        ListView list = search.findViewById(R.id.list);
        // Three seeded rows contain the keyword; the expected order is the inbox match at position
        // 0, then the sent match at position 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("明天上午春游，请带好水壶", ((SmsSearchActivity.MsgBoxBean) list.getAdapter().getItem(0)).content);
        assertEquals("王老师", ((SmsSearchActivity.MsgBoxBean) list.getAdapter().getItem(1)).name);

        // Position 0 is the inbox row, so the detail intent should carry msg_type 1 and the
        // RecvBox itself as a serializable extra.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(SmsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("msg_type", 0));
        assertEquals(11, ((RecvBox) detail.getSerializableExtra("sms_detail")).msg_id);
    }

    @Test
    public void searchOfTheOldInboxFindsItsRowsByTypedText() {
        // Box tag 0 with query type 1 limits the search to the query-type-1 inbox rows (11 and
        // 12); of those, only row 12 contains the typed text.
        Intent intent = new Intent(ctx, SmsSearchOldActivity.class).putExtra("smsbox_tag", 0).putExtra("query_type", 1);
        SmsSearchOldActivity search = Robolectric.buildActivity(SmsSearchOldActivity.class, intent).setup().visible().get();
        ((EditText) search.findViewById(R.id.smssearch_edit)).setText("测验");
        ListView list = search.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(12, ((RecvBox) list.getAdapter().getItem(0)).msg_id);
    }

    /**
     * Builds an inbox row owned by the logged-in user with a fixed sender, so it may only be
     * called after mUser is set.
     */
    private RecvBox recvBox(long msgId, int queryType, String content) {
        RecvBox r = new RecvBox();
        r.msg_id = msgId;
        r.accountId = ChmobileApplication.mUser.id;
        r.query_type = queryType;
        r.sendername = "王老师";
        r.senderid = "1001";
        r.content = content;
        r.timestamp = "2026-11-02 08:00";
        return r;
    }
}
