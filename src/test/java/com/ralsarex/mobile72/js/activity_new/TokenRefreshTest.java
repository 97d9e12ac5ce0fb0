/*
 * Checks that the shared API client swaps its login token for a new one and writes it to the
 * "token" file in the app's files directory. Each test logs in on a freshly reset stub server and
 * keeps that first token for comparison. The first test starts a screen with the static
 * BaseActivity.getTokenTime at zero. The second keeps that time current and instead passes an
 * error reply to a screen that is bound to a real RefreshTokenService.
 */
package com.ralsarex.mobile72.js.activity_new;

import static com.ralsarex.mobile72.js.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.services.RefreshTokenService;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Token;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The token is kept fresh: when a screen starts, and by the service after an expired-token reply. */
@RunWith(AppTestRunner.class)
public class TokenRefreshTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The token from the login in logIn; each test passes only once the client or the saved file
     * holds a different one.
     */
    private Token first;

    @Before
    public void logIn() throws Exception {
        // The server is reset before logging in, so the login and refresh run against the server's
        // starting data.
        StubServer.shared().reset();
        first = ChmobileApplication.client.getOAuth2AccessToken(app, "wanglaoshi", "123456", 1);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(app);
    }

    @Test
    public void aScreenStartingAfterTheIntervalRefreshesAndSavesTheToken() throws ClientException {
        // A last-fetch time of zero makes the refresh interval look long past, so starting the
        // screen triggers a refresh.
        BaseActivity.getTokenTime = 0;
        Robolectric.buildActivity(VersionInfoActivity.class).setup();
        // The refresh finishes off the test thread, so the test waits until the saved file holds a
        // token other than the first.
        waitFor(() -> {
            Token saved = FileUtil.loadToken(app.getFilesDir() + "/token");
            return saved != null && !first.getToken().equals(saved.getToken());
        });

        Token fresh = ChmobileApplication.client.getAccessToken();
        assertNotEquals(first.getToken(), fresh.getToken());
        assertEquals(fresh.getToken(), FileUtil.loadToken(app.getFilesDir() + "/token").getToken());
        // The new token still fetches user 1001, so it belongs to the same login.
        assertEquals(1001, ChmobileApplication.client.getUser(app).id);
    }

    @Test
    public void anExpiredTokenReplyMakesTheServiceRefreshIt() {
        // A last-fetch time of now keeps the screen from refreshing when it starts, so any new
        // token comes from the service.
        BaseActivity.getTokenTime = System.currentTimeMillis();
        VersionInfoActivity screen = Robolectric.buildActivity(VersionInfoActivity.class).setup().get();
        // Robolectric hands this binder, taken from a service instance created here, to any bind
        // request for RefreshTokenService, so the screen's bind reaches a real service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RefreshTokenService.class),
                Robolectric.buildService(RefreshTokenService.class).create().get().onBind(null));

        // An exception with message "expired" and code 400 is the expired-token reply that the
        // screen passes on through doError.
        screen.doError(new ClientException("expired", 400));
        // Two separate waits: first the client's token changes, then the file on disk catches up
        // with it.
        waitFor(() -> !first.getToken().equals(ChmobileApplication.client.getAccessToken().getToken()));
        waitFor(() -> ChmobileApplication.client.getAccessToken().getToken()
                .equals(FileUtil.loadToken(app.getFilesDir() + "/token").getToken()));
    }
}
