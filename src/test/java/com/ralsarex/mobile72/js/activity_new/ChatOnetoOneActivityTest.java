/*
 * Tests one-to-one chat between the parent account and user 1001 against StubServer. It covers
 * opening a chat from that user's profile and loading its history. It also covers sending a text
 * that the server stores, and receiving pushed messages over XMPP either into the open chat or as
 * a notification. The last case is the chat service started with no user logged in. A real XMPP
 * server process is started at most once per JVM on a free port, and its address is published
 * through system properties. Every test starts logged in as the parent, and the server is reset
 * after each.
 */
package com.ralsarex.mobile72.js.activity_new;

import static com.ralsarex.mobile72.js.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.PushMsgImpl;
import com.ralsarex.mobile72.js.data.dao.impl.V2ClusterDaoImpl;
import com.ralsarex.mobile72.js.data.model.MsgBean;
import com.ralsarex.mobile72.js.data.model.V2Message;
import com.ralsarex.mobile72.js.im.app.V2ChatView;
import com.ralsarex.mobile72.js.services.IMChatService;
import com.telnenix.api.school.android.Mobile72Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class ChatOnetoOneActivityTest {

    /**
     * The teacher's user id, used as the chat buddy and as the push row's session id.
     */
    private static final long WANGLAOSHI = 1001;

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void logInAsParent() throws Exception {
        ChmobileApplication.client.getOAuth2AccessToken(context, "lijiazhang", "123456", 3);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(context);
    }

    @After
    public void restoreServer() throws IOException {
        StubServer.shared().reset();
    }

    @Test
    public void chatFromTheTeachersProfileOpensTheirSessionWithItsHistory() throws Exception {
        Intent intent = openChatFromProfile();
        assertEquals(ChatOnetoOneActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(WANGLAOSHI, intent.getLongExtra("buddy_id", 0));
        // The session's task id is "1" in the intent, and the same id must already be in the local
        // cluster table.
        assertEquals("1", intent.getStringExtra("task_id"));
        assertEquals("1", new V2ClusterDaoImpl(context).getV2ClusterByContackerid(WANGLAOSHI).taskId);

        // visible() attaches the window, so the history ListView lays out the child rows that
        // shownTexts reads.
        ChatOnetoOneActivity chat = Robolectric.buildActivity(ChatOnetoOneActivity.class, intent).setup().visible().get();
        V2ChatView view = (V2ChatView) chat.findViewById(R.id.chatViewOnetoOne);
        // The model list fills before the rows render, hence one wait for the four messages and
        // another for their text.
        waitFor(() -> view.chatMessagelist.size() == 4);
        waitFor(() -> shownTexts(chat).contains("这是小明今天手工课的作品，做得很认真。"));
        assertTrue(shownTexts(chat).contains("好的王老师，谢谢提醒！(#呵呵)"));
    }

    @Test
    public void aSentTextIsStoredByTheServerAndShown() throws Exception {
        ChatOnetoOneActivity chat = Robolectric.buildActivity(ChatOnetoOneActivity.class, openChatFromProfile())
                .setup().visible().get();
        V2ChatView view = (V2ChatView) chat.findViewById(R.id.chatViewOnetoOne);
        waitFor(() -> view.chatMessagelist.size() == 4);

        ((EditText) chat.findViewById(R.id.edtInput)).setText("收到，明天准时到校");
        chat.findViewById(R.id.btnSend).performClick();
        // The sent message is added to the list at once, before the server replies.
        assertEquals(5, view.chatMessagelist.size());
        // Waits until the new message's sendFlag becomes 0 before reading the server's copy.
        waitFor(() -> view.chatMessagelist.get(4).sendFlag == 0);

        // Reads the session's history back from the server through the shared client. The fifth
        // entry is the new one, from user 1003, the logged-in parent.
        List<V2Message> stored = ChmobileApplication.client.getHistoryMessage(context, "1", 1, 20);
        assertEquals(5, stored.size());
        assertEquals("1003", stored.get(4).fromUserId);
        assertEquals("收到，明天准时到校", V2ChatView.getContentWrapper(stored.get(4).sendContents).content);
        waitFor(() -> shownTexts(chat).contains("收到，明天准时到校"));
    }

    @Test
    public void theTeachersMessagesArePushedOverXmppToTheOpenChatOrANotification() throws Exception {
        startXmppServer();
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // HomeTabActivity starts IMChatService, but Robolectric only records that. The test builds
        // the service from the recorded intent and runs create plus one start command.
        Robolectric.buildService(IMChatService.class, shadowOf(home).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> IMChatService.isConnected);
        // A separate client logged in as the teacher sends the pushes without touching the app's
        // shared client.
        Mobile72Client teacher = new Mobile72Client();
        teacher.getOAuth2AccessToken(context, "wanglaoshi", "123456", 1);

        ActivityController<ChatOnetoOneActivity> open = Robolectric.buildActivity(ChatOnetoOneActivity.class, openChatFromProfile());
        ChatOnetoOneActivity chat = open.setup().visible().get();
        waitFor(() -> ((V2ChatView) chat.findViewById(R.id.chatViewOnetoOne)).chatMessagelist.size() == 4);
        // The body is a JSON object with name and content, the form the chat view unwraps for
        // display.
        teacher.sendMessage(context, "1", "1003", 1, "{\"name\":\"王老师\",\"content\":\"明天春游，记得带水\"}", null, null);
        waitFor(() -> shownTexts(chat).contains("明天春游，记得带水"));
        // While the chat is open, the push row takes the new text and stays at zero unread.
        assertEquals("明天春游，记得带水", pushRow().content);
        assertEquals(0, pushRow().unReadNum);

        // Once the chat screen is destroyed, the next push has no open chat to show in, so it
        // raises notification 51 instead.
        open.pause().stop().destroy();
        teacher.sendMessage(context, "1", "1003", 1, "{\"name\":\"王老师\",\"content\":\"下午三点放学\"}", null, null);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted from background work, so the test polls for id 51.
        waitFor(() -> shadowOf(notifications).getNotification(51) != null);
        Notification notification = shadowOf(notifications).getNotification(51);
        // getSavedIntent exposes the intent inside the notification's PendingIntent, which is
        // checked to reopen this chat.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatOnetoOneActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(WANGLAOSHI, opens.getLongExtra("buddy_id", 0));
        assertEquals(1, pushRow().unReadNum);
    }

    @Test
    public void theChatServiceStartedWithNoUserLoggedInWaitsForOne() throws Exception {
        // The service reads the XMPP server's address once, for the tests after it too.
        startXmppServer();
        // Clearing the user and the connection flag leaves this service start as the only thing
        // that could connect.
        ChmobileApplication.mUser = null;
        IMChatService.isConnected = false;
        Robolectric.buildService(IMChatService.class).create().startCommand(0, 1);
        // Its login task ran before this marker; idling then delivers the task's result.
        AtomicBoolean ran = new AtomicBoolean();
        // SERIAL_EXECUTOR runs its tasks one at a time, in order. This marker therefore runs only
        // after the login task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> ran.set(true));
        waitFor(ran::get);
        // idle() then runs the result callback that the finished task posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(IMChatService.isConnected);
    }

    /** A private prosody from stubs/xmpp on a free port, that the app and the stand-in server use. */
    private static synchronized void startXmppServer() throws Exception {
        // The port property doubles as the flag showing that an earlier test in this JVM already
        // started the server; synchronized keeps two tests from starting one at once.
        if (System.getProperty("mobile72.xmpp.port") != null) {
            return;
        }
        int port;
        // Port 0 lets the OS pick a free port. The socket is closed at once so the XMPP server can
        // bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ProcessBuilder start = new ProcessBuilder("stubs/xmpp/start.sh").redirectErrorStream(true)
                .redirectOutput(new File("target/prosody.log"));
        start.environment().put("XMPP_PORT", String.valueOf(port));
        // Each start gets an empty temporary data directory.
        start.environment().put("XMPP_DATA", Files.createTempDirectory("xmpp").toString());
        Process prosody = start.start();
        // The shutdown hook kills the server process when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(prosody::destroy));
        long deadline = System.currentTimeMillis() + 20000;
        // Polls every 100 ms until the port accepts a connection. It fails after 20 s, or at once
        // if the process has exited.
        while (true) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException notYet) {
                if (!prosody.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new AssertionError("prosody did not start, see target/prosody.log");
                }
                Thread.sleep(100);
            }
        }
        System.setProperty("mobile72.xmpp.host", "127.0.0.1");
        System.setProperty("mobile72.xmpp.port", String.valueOf(port));
    }

    private MsgBean pushRow() {
        // The pushed-message row for session 1001 and user 1003. get(0) throws if no such row
        // exists.
        return new PushMsgImpl(context).find(null, "session_id=1001 and user_id=1003", null, null, null, null, null).get(0);
    }

    /** The profile of the teacher, its "在线聊天", and the chat it starts. */
    private Intent openChatFromProfile() throws InterruptedException {
        ContacksUserInfoActivity profile = Robolectric.buildActivity(ContacksUserInfoActivity.class,
                new Intent().putExtra(ContacksUserInfoActivity.INTENT_PARAM_ID, WANGLAOSHI)).setup().visible().get();
        profile.findViewById(R.id.zxltTextView).performClick();
        Intent[] started = new Intent[1];
        // The chat intent can start after asynchronous work, so the test polls. The one-element
        // array lets the lambda keep the intent, since a lambda cannot assign a local variable.
        waitFor(() -> (started[0] = shadowOf(profile).getNextStartedActivity()) != null);
        return started[0];
    }

    private static List<String> shownTexts(ChatOnetoOneActivity chat) {
        ListView history = (ListView) chat.findViewById(R.id.history);
        List<String> texts = new ArrayList<String>();
        // Only laid-out children are scanned, so rows scrolled out of view are not counted.
        for (int i = 0; i < history.getChildCount(); i++) {
            TextView text = (TextView) history.getChildAt(i).findViewById(R.id.message_text);
            // Hidden text views are skipped.
            if (text.getVisibility() == TextView.VISIBLE) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

}
