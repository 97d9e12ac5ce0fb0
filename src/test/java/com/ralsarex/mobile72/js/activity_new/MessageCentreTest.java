/*
 * Checks the message centre as the parent account against the shared StubServer, which is reset
 * before each test. The reading test walks from the category list to the message list to the
 * detail, and compares the server's unread count before and after. The push tests send a broadcast
 * with the JPush received-message action, which results in a notification under id 68; the
 * notification's content intent then builds the detail screen. One test switches a kind off in the
 * settings list first and expects no notification.
 */
package com.ralsarex.mobile72.js.activity_new;

import static com.ralsarex.mobile72.js.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.app.ChmobileApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

/** The message centre: categories, a category's messages, reading one, pushed messages and their switches. */
@RunWith(AppTestRunner.class)
public class MessageCentreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        StubServer.shared().reset();
        ChmobileApplication.client.getOAuth2AccessToken(app, "lijiazhang", "123456", 3);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(app);
    }

    @Test
    public void readingAMessageOfACategoryMarksItRead() throws Exception {
        // The count is read before any screen opens, so the final wait expects exactly one fewer.
        int unread = ChmobileApplication.client.getMsgNotReadXxzx(app).unread_count;
        XxzxMainActivity centre = Robolectric.buildActivity(XxzxMainActivity.class).setup().visible().get();
        ListView categories = centre.findViewById(R.id.list);
        waitFor(() -> categories.getAdapter().getCount() > 0);
        // Opens the first category; its started intent builds the message list.
        categories.performItemClick(categories.getChildAt(0), 0, 0);

        Intent listIntent = shadowOf(centre).getNextStartedActivity();
        XxzxMsgListActivity messages = Robolectric.buildActivity(XxzxMsgListActivity.class, listIntent).setup().visible().get();
        ListView list = messages.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        XxzxDetailActivity detail = Robolectric.buildActivity(XxzxDetailActivity.class,
                shadowOf(messages).getNextStartedActivity()).setup().visible().get();
        String title = ((TextView) detail.findViewById(R.id.title)).getText().toString();
        // The detail's title must equal the clicked row's title, showing that the detail opened
        // that message.
        assertEquals(((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString(), title);
        // Marking as read is polled because it lands after the detail is shown; any exception
        // becomes an AssertionError because the lambda cannot throw checked ones.
        waitFor(() -> {
            try {
                return ChmobileApplication.client.getMsgNotReadXxzx(app).unread_count == unread - 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aPushedMessageBecomesANotificationThatOpensIt() {
        push();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The broadcast's handling is not complete when sendBroadcast returns, so the test polls
        // for the notification.
        waitFor(() -> shadowOf(manager).getNotification(68) != null);
        Notification notification = shadowOf(manager).getNotification(68);

        // getSavedIntent gives the intent wrapped in the PendingIntent, so the detail is built
        // just as a tap on the notification would open it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        XxzxDetailActivity detail = Robolectric.buildActivity(XxzxDetailActivity.class, open).setup().visible().get();
        TextView title = detail.findViewById(R.id.title);
        waitFor(() -> "家长会通知".equals(title.getText().toString()));
        assertEquals("2026-11-27 09:00:00", ((TextView) detail.findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void theNotificationOfASecondPushedMessageOpensThatMessage() {
        // Both pushes post under the same id 68, so the second replaces the first, and its intent
        // must carry 7002 rather than 7001.
        push();
        push("{\"message_id\":7002,\"message_title\":\"亲子运动会报名\",\"message_type\":2}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getNotification(68) != null);
        Intent open = shadowOf(shadowOf(manager).getNotification(68).contentIntent).getSavedIntent();
        assertEquals(7002, open.getLongExtra("message_id", 0));
    }

    @Test
    public void noNotificationOnceItsKindIsSwitchedOff() throws Exception {
        XxzxSettingActivity settings = Robolectric.buildActivity(XxzxSettingActivity.class).setup().visible().get();
        // The toggle in the first settings row is expected to cover the kind of message that
        // push() sends.
        ToggleButton activities = ((ListView) settings.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.tb);
        activities.performClick();
        push();
        // Idling the main looper runs the broadcast's handling, so a missing notification means it
        // was suppressed rather than not yet posted.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(68));
    }

    /**
     * The default push: message 7001 with message_type 1.
     */
    private void push() {
        push("{\"message_id\":7001,\"message_title\":\"家长会通知\",\"message_type\":1}");
    }

    private void push(String message) {
        // The category and package limit the broadcast to this app, and the JSON rides in JPush's
        // message extra.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, message));
    }
}
