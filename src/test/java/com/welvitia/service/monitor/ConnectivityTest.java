/*
 * Checks that the launcher's page is told when the device's connection is lost and when it comes
 * back. The test builds a real launcher, switches the shadowed network, then polls the last
 * JavaScript the web view evaluated until it holds the matching postMessage call.
 */
package com.welvitia.service.monitor;

import static com.welvitia.testsupport.Device.network;
import static com.welvitia.testsupport.TestSupport.startServers;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.ui.LauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The monitor's checks of the network (every 30 s) reported to the web launcher's page as
 * "network" events.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    @Before
    public void servers() throws Exception {
        startServers();
    }

    @Test
    public void aLostAndARegainedConnectionAreReportedToTheLaunchersPage() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        WebView page = (WebView) launcher.findViewById(R.id.web_view);

        // With no network, the wait allows 35000 ms, long enough for one 30 s check to pass.
        network(null);
        waitFor("the lost connection reported", 35000, () -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript())
                .contains("postMessage({eventType: \"network\", data:{available:false}}"));

        // Switching to wifi must then be reported as available, with wifi as the details.
        network(ConnectivityManager.TYPE_WIFI);
        waitFor("the wifi connection reported", 35000, () -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript())
                .contains("postMessage({eventType: \"network\", data:{available:true, type:\"network\", details:\"wifi\""));
    }
}
