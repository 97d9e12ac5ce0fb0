/*
 * Tests Mobile72Client's OAuth2 login, refresh and user calls against the shared StubServer, run
 * under AppTestRunner with Robolectric's application as the Context. The server is reset before
 * every test, so tokens issued or used up in one test do not carry into the next. Failures are
 * checked through the HTTP status code that the client puts on its ClientException.
 */
package com.telnenix.api.school.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.data.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class Mobile72ClientTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetServer() throws Exception {
        // StubServer.shared() is one instance for all tests, and the refresh test invalidates a
        // refresh token, so each test has to start from a fresh server state.
        StubServer.shared().reset();
    }

    @Test
    public void loginKeepsTheTokenAndGetsTheUser() throws ClientException {
        Mobile72Client client = new Mobile72Client();
        Token token = client.getOAuth2AccessToken(context, "lijiazhang", "123456", 3);
        // The returned token must be the very instance the client now holds.
        assertSame(token, client.getAccessToken());

        User user = client.getUser(context);
        assertEquals(1003, user.id);
        assertEquals(3, user.type);
        assertEquals("一年级(1)班", user.clazz.get(0).name);
    }

    @Test
    public void wrongPasswordIsRefusedWith400() {
        assertStatus(400, () -> new Mobile72Client().getOAuth2AccessToken(context, "lijiazhang", "bad", 3));
    }

    @Test
    public void unknownTokenIsRefusedWith401() {
        // The server never issued this token, so the user call must fail with 401 rather than
        // return a user.
        Mobile72Client client = new Mobile72Client(new Token("unknown", 3600, "unknown"));
        assertStatus(401, () -> client.getUser(context));
    }

    @Test
    public void refreshGrantGivesANewWorkingToken() throws ClientException {
        Mobile72Client client = new Mobile72Client();
        Token first = client.getOAuth2AccessToken(context, "wanglaoshi", "123456", 1);
        Token second = client.refreshOAuth2AccessToken(context, first.getRefreshToken());

        assertNotEquals(first.getToken(), second.getToken());
        assertSame(second, client.getAccessToken());
        assertEquals(1001, new Mobile72Client(second).getUser(context).id);
        // Once a refresh has been done, the first refresh token is no longer accepted and gives
        // 400.
        assertStatus(400, () -> client.refreshOAuth2AccessToken(context, first.getRefreshToken()));
    }

    /**
     * A functional interface of its own is needed because the client calls throw the checked
     * ClientException, which Runnable or Supplier cannot declare.
     */
    private interface ClientCall {
        Object run() throws ClientException;
    }

    private static void assertStatus(int status, ClientCall call) {
        try {
            call.run();
            // fail throws an AssertionError, not a ClientException, so the catch below does not
            // swallow it and the test fails when no error comes.
            fail("expected HTTP " + status);
        } catch (ClientException e) {
            assertEquals(status, e.getStatusCode());
        }
    }
}
