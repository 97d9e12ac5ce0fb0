/*
 * Runs one feedback flow as the parent account. It waits for the hub's first category label, sends
 * a feedback through the sheet dialog, follows the my-feedback button into FeedBackMyListActivity,
 * and checks that the new entry tops the list. The server is reset at the start, so the list
 * begins from the seed's two entries and the count to wait for is 3.
 */
package com.ralsarex.mobile72.js.activity_new;

import static com.ralsarex.mobile72.js.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.FeedBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void aFeedbackSentFromTheHubReachesTheServerAndShowsInMyFeedback() throws Exception {
        StubServer.shared().reset();
        Context ctx = RuntimeEnvironment.getApplication();
        ChmobileApplication.client.getOAuth2AccessToken(ctx, "lijiazhang", "123456", 3);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(ctx);

        FeedBackActivity hub = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        TextView firstClass = hub.findViewById(R.id.clazzTextView1);
        // The first category label appearing is the sign that the hub's data has loaded, so the
        // buttons are used only after it.
        waitFor(() -> "账号与登录".equals(firstClass.getText().toString()));

        hub.findViewById(R.id.feedBackButton).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.messageEditText)).setText("希望能在手机上查看课程表");
        sheet.findViewById(R.id.sendButton).performClick();
        // String.valueOf keeps a null toast text from throwing while the wait polls; the toast
        // only has to start with the success words.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("反馈成功"));

        hub.findViewById(R.id.myFeedBackButton).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        // The component name is checked because Robolectric only records the intent; the list
        // screen is then built from it.
        assertEquals(FeedBackMyListActivity.class.getName(), next.getComponent().getClassName());
        FeedBackMyListActivity mine = Robolectric.buildActivity(FeedBackMyListActivity.class, next).setup().get();
        ListView list = mine.findViewById(R.id.feedBackListView);
        waitFor(() -> list.getAdapter().getCount() == 3); // the seed's two and the new one, newest first
        assertEquals("希望能在手机上查看课程表", ((FeedBack) list.getAdapter().getItem(0)).askTitle);
    }

}
