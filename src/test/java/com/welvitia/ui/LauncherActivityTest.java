package com.welvitia.ui;

import static com.welvitia.testsupport.LauncherFixtures.bridge;
import static com.welvitia.testsupport.LauncherFixtures.lastMessage;
import static com.welvitia.testsupport.LauncherFixtures.page;
import static com.welvitia.testsupport.LauncherFixtures.startLauncher;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.testsupport.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The web launcher and what it posts to its page (J2, J13/J15 from the page, permissions). */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
    }

    @Test
    public void theLauncherShowsItsPlugInPageAndForwardsTheBackKeyAndDeepLinks() throws Exception {
        LauncherActivity launcher = startLauncher(
                new Intent(Intent.ACTION_VIEW, Uri.parse("ene://reader?ean=9781234567897&page=3")));

        String url = shadowOf(page(launcher)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/dist/index.html") && new File(Uri.parse(url).getPath()).isFile());
        assertSame(bridge(), shadowOf(page(launcher)).getJavascriptInterface("JSInterface"));
        View loading = launcher.findViewById(R.id.loading_view);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertNull("the deep link waits for the page", lastMessage(launcher));

        bridge().notifyEvent("frontLoaded", "true");

        waitFor("the loading view hidden", () -> loading.getVisibility() == View.GONE);
        JSONObject link = new JSONObject(lastMessage(launcher));
        assertEquals("urlScheme", link.getString("eventType"));
        assertEquals("reader", link.getString("route"));
        assertEquals("9781234567897", link.getJSONObject("query").getString("ean"));
        assertEquals("3", link.getJSONObject("query").getString("page"));

        launcher.onBackPressed();
        assertEquals("{'eventType': 'goBack'}", lastMessage(launcher));
        assertTrue(!launcher.isFinishing());
    }
}
