/*
 * Robolectric tests that drive the chat screens against a shared stub server and, in one test,
 * against a local socket. Each test logs in one or two accounts through connect, which stores the
 * token and user and starts a ChatService whose controller joins the services list in start order.
 * A test then registers one service's binder for the ChatService component, so activities that
 * bind to it get that binder, and drives an activity. It then polls the content providers or
 * adapters with waitFor until the expected rows or counts appear. After each test, disconnect
 * destroys the started services and resets the stub server.
 */
package com.ralsarex.mobile72.js.im.app;

import static com.ralsarex.mobile72.js.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.gxchild.data.provider.GroupsContentProvider;
import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.chatbean.SendMsg;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.im.common.Ws;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.telnenix.api.school.android.Token;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/** The chat over WebSocket: a teacher and a parent each connected through ChatService. */
@RunWith(AppTestRunner.class)
public class WebSocketChatTest {

    /**
     * Message body typed in the first test; count binds it to the single placeholder of any
     * selection that contains a question mark.
     */
    private static final String TEXT = "王老师，小明今天有点咳嗽，麻烦您多留意。";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by connect and the reconnect test; in the first two tests index 0 is the teacher's
     * service and index 1 the parent's.
     */
    private final List<ServiceController<ChatService>> services = new ArrayList<ServiceController<ChatService>>();

    @After
    public void disconnect() throws Exception {
        for (ServiceController<ChatService> service : services) {
            // Runs after failing tests too, so no service started by one test keeps running into
            // the next.
            service.destroy();
        }
        StubServer.shared().reset();
    }

    @Test
    public void aTextTheParentSendsIsStoredOnTheTeachersSideAndListedInThreads() throws Exception {
        // The first two tests also reset at their start, so whatever an earlier test left on the
        // stub server does not count.
        StubServer.shared().reset();
        User teacher = connect("wanglaoshi", 1);
        connect("lijiazhang", 3);
        // Activities that bind to ChatService now get the parent's binder, so the text typed below
        // goes out through the parent's connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                services.get(1).get().onBind(null));

        // Opens the chat with buddy 1001 as type 1, while the group tab starts chats with type 2.
        Intent intent = new Intent(app, NewChatActivity.class).putExtra("buddy_id", 1001L).putExtra("type", 1);
        NewChatActivity chat = Robolectric.buildActivity(NewChatActivity.class, intent).setup().get();
        // Runs work the activity posted during setup before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("王芳", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
        ((EditText) chat.findViewById(R.id.edtInput)).setText(TEXT);
        chat.findViewById(R.id.btnSend).performClick();

        // The message must land in the teacher's store: owner 1001, sender 1003, marked inbound,
        // with TEXT as body.
        waitFor(() -> count(Ws.MessageTable.CONTENT_URI, "user_id = 1001 AND sender_id = 1003 AND is_inbound = 1 AND body = ?") == 1);

        // Set before ThreadsList is built, so the list is read for the teacher rather than the
        // last logged-in parent.
        ChmobileApplication.mUser = teacher;
        ThreadsList threads = Robolectric.buildActivity(ThreadsList.class).setup().visible().get();
        ListView list = (ListView) threads.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // A null convertView makes the adapter build a fresh row for position 0, the newest
        // thread.
        ThreadListItem newest = (ThreadListItem) list.getAdapter().getView(0, null, list);
        assertEquals("李强", ((TextView) newest.findViewById(R.id.buddy_name)).getText().toString());
        assertEquals(TEXT, ((TextView) newest.findViewById(R.id.msg_text)).getText().toString());

        // a long press offers to delete the thread
        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Picking the first dialog item removes the thread, taking the count from 2 to 1.
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void anOpenChatShowsAMessageThatArrivesAndAPictureSentAndThreadsFollow() throws Exception {
        StubServer.shared().reset();
        connect("wanglaoshi", 1);
        connect("lijiazhang", 3);
        // The teacher's binder is wrapped in the AIDL interface so the test can call send
        // directly, while activities keep the parent's binder.
        IChatService teacher = IChatService.Stub.asInterface(services.get(0).get().onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                services.get(1).get().onBind(null));
        // Waits for one message from 1001 in the parent's store, so the open chat's history starts
        // at one item.
        waitFor(() -> count(Ws.MessageTable.CONTENT_URI, "user_id = 1003 AND sender_id = 1001") == 1);

        Intent intent = new Intent(app, NewChatActivity.class).putExtra("buddy_id", 1001L).putExtra("type", 1);
        NewChatActivity chat = Robolectric.buildActivity(NewChatActivity.class, intent).setup().get();
        ThreadsList threads = Robolectric.buildActivity(ThreadsList.class).setup().get();
        ListView history = (ListView) chat.findViewById(R.id.history);
        ListView list = (ListView) threads.findViewById(R.id.list);
        waitFor(() -> history.getAdapter().getCount() == 1);

        String reply = "好的，我会留意小明的情况。";
        // The reply must show both as the second history item and as the newest thread's last
        // text.
        teacher.send(SendMsg.createTextMsg(1003, reply));
        waitFor(() -> history.getAdapter().getCount() == 2);
        waitFor(() -> reply.equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.msg_text)).getText().toString()));

        File picture = new File(app.getCacheDir(), "picture.jpg");
        // Writes a real 8 by 8 JPEG so the photo send has a readable file.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
                new FileOutputStream(picture));
        ((ChatView) chat.findViewById(R.id.chatView)).sendPhoto(picture.getPath());
        waitFor(() -> history.getAdapter().getCount() == 3);
        // The picture is stored on the teacher's side as a type 2 row from 1003.
        waitFor(() -> count(Ws.MessageTable.CONTENT_URI, "user_id = 1001 AND sender_id = 1003 AND type = 2") == 1);

        // a picture removed before it uploads is reported
        picture.delete();
        ((ChatView) chat.findViewById(R.id.chatView)).sendPhoto(picture.getPath());
        waitFor(() -> "上传图片失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aChatServerThatDropsEachConnectionIsTriedAgainOnlyAfterAPause() throws Exception {
        // Port 0 picks a free port; binding to loopback keeps the socket local.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        AtomicInteger tries = new AtomicInteger();
        new Thread(() -> {
            try {
                while (true) {
                    // Each connection is closed as soon as it is accepted and counted;
                    // server.close in the finally block makes accept throw and ends the thread.
                    server.accept().close();
                    tries.incrementAndGet();
                }
            } catch (IOException e) {
                // closed at the end of the test
            }
        }).start();
        // Kept to restore the chat address after the test.
        String chat = System.getProperty("mobile72.chat");
        System.setProperty("mobile72.chat", "ws://127.0.0.1:" + server.getLocalPort() + "/im");
        try {
            // Logs in without saving token or user files, unlike connect.
            ChmobileApplication.client.getOAuth2AccessToken(app, "lijiazhang", "123456", 3);
            ChmobileApplication.mUser = ChmobileApplication.client.getUser(app);
            services.add(Robolectric.buildService(ChatService.class).create());
            waitFor(() -> tries.get() == 1);
            long later = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > later); // the looper's clock moves under a second
            // A full second of wall time with still one try shows the service did not reconnect at
            // once.
            assertEquals(1, tries.get());
            // Moving the main looper's clock on five seconds lets the scheduled retry run, so a
            // second try follows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            waitFor(() -> tries.get() == 2);
        } finally {
            System.setProperty("mobile72.chat", chat);
            server.close();
        }
    }

    @Test
    public void theGroupTabShowsTheClassGroupsAndATappedGroupOpensItsChat() throws Exception {
        connect("lijiazhang", 3);
        ThreadsList threads = Robolectric.buildActivity(ThreadsList.class).setup().visible().get();
        // Switching to the group tab shows the group list and hides the single-chat view.
        threads.findViewById(R.id.btnGroupChat).performClick();
        ListView groups = (ListView) threads.findViewById(R.id.groupList);
        assertTrue(groups.isShown());
        assertFalse(threads.findViewById(R.id.singleChat).isShown());
        assertEquals("一年级(1)班", ((TextView) groups.getAdapter().getView(0, null, groups)
                .findViewById(R.id.buddy_name)).getText().toString());

        // Tapping row 0 starts a chat whose buddy_id is the group's id 11 and whose type is 2.
        groups.performItemClick(null, 0, 0);
        Intent chat = shadowOf(threads).getNextStartedActivity();
        assertEquals(11, chat.getLongExtra("buddy_id", -1));
        assertEquals(2, chat.getIntExtra("type", 0));
    }

    /** Logs in as the app does (token and user saved in files/), then connects a ChatService. */
    private User connect(String username, int type) throws Exception {
        // Same password for every test account; type selects the kind of account.
        Token token = ChmobileApplication.client.getOAuth2AccessToken(app, username, "123456", type);
        User user = ChmobileApplication.mUser = ChmobileApplication.client.getUser(app);
        FileUtil.saveToken(token, app.getFilesDir() + "/token");
        FileUtil.saveUser(user, app.getFilesDir() + "/user");
        // Creating the service starts its connection for the user just set in mUser.
        services.add(Robolectric.buildService(ChatService.class).create());
        // The friends frame (the login accepted) writes the user's class groups.
        waitFor(() -> count(ContentUris.withAppendedId(GroupsContentProvider.ACCOUNTID_FIELD_CONTENT_URI, user.id),
                "groupType = 3") > 0);
        return user;
    }

    private int count(Uri uri, String selection) {
        // Selections without a question mark pass null arguments, so one helper serves both kinds
        // of query.
        String[] args = selection.contains("?") ? new String[] { TEXT } : null;
        Cursor c = app.getContentResolver().query(uri, null, selection, args, null);
        int n = c.getCount();
        // Closed before returning, since waitFor calls this repeatedly while polling.
        c.close();
        return n;
    }
}
