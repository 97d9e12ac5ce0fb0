/*
 * Runs the app centre end to end as the parent account. The list is filled from the stub server.
 * Tapping an app stores it through AppDaoImpl and starts YyDetailActivity with the stored row's
 * id. On a mounted SD card, the detail's download button fetches the package and starts an install
 * intent. The test then reads the downloaded file back through the path in that intent.
 */
package com.ralsarex.mobile72.js.activity_new;

import static com.ralsarex.mobile72.js.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.AppDaoImpl;
import com.ralsarex.mobile72.js.data.model.AppDetail;
import com.ralsarex.mobile72.js.data.model.OuterAppDetail;
import com.ralsarex.mobile72.js.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class YyzxActivityNewTest {

    @Test
    public void listsTheServersAppsAndAChosenOneIsStoredAndOpened() throws Exception {
        // The server is reset first because the test downloads from it and stores an app locally.
        StubServer.shared().reset();
        Context ctx = RuntimeEnvironment.getApplication();
        ChmobileApplication.client.getOAuth2AccessToken(ctx, "lijiazhang", "123456", 3);
        ChmobileApplication.mUser = ChmobileApplication.client.getUser(ctx);

        YyzxActivityNew centre = Robolectric.buildActivity(YyzxActivityNew.class).setup().get();
        ListView list = centre.findViewById(R.id.suggestListView);
        waitFor(() -> list.getAdapter().getCount() == 4); // the seed's Android apps
        // Position 1 of the list holds the app named 成语接龙.
        assertEquals("成语接龙", ((OuterAppDetail) list.getAdapter().getItem(1)).applicationName);

        // The click passes a null view; the screen is expected to use only the position and id.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        List<AppDetail> stored = new AppDaoImpl(ctx).find();
        // Exactly one local row is stored, carrying the server's app id 2 and its package name.
        assertEquals(1, stored.size());
        assertEquals(2, stored.get(0).outAppId);
        assertEquals("com.example.chengyu", stored.get(0).packageName);
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(YyDetailActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default makes a missing id extra fail the comparison.
        assertEquals(stored.get(0).get_id(), next.getLongExtra("id", -1));

        YyDetailActivity detail = Robolectric.buildActivity(YyDetailActivity.class, next).setup().get();
        TextView name = detail.findViewById(R.id.name);
        // The name is awaited as the sign that the detail screen has loaded the stored app.
        waitFor(() -> "成语接龙".equals(name.getText().toString()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // an SD card
        FileUtil.getBasePath(); // its 72ch folder, made when the app starts (each test gets a fresh card)
        detail.findViewById(R.id.download).performClick(); // 下载安装
        Intent[] install = new Intent[1];
        // The assignment inside the lambda keeps the started intent once it appears; the array
        // makes that possible from a lambda.
        waitFor(() -> (install[0] = shadowOf(detail).getNextStartedActivity()) != null);
        // The download hands the package to the installer by its package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file at the intent's path holds the stub server's body, which begins with
        // "Placeholder".
        assertTrue(new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()),
                StandardCharsets.UTF_8).startsWith("Placeholder"));
    }

}
