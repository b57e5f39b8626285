/*
 * Runs the app once against a ConfigServer serving the configs kept in stubs/config and prints
 * where it ends up. If no next screen was started it reports the splash; otherwise it builds the
 * web view screen from the splash's intent and prints its loaded url, domain and other-app bundle.
 */
package com.brivotor.teknokulis;

import static com.renterix.turquazapi.RenterixApiTest.finishTasks;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.renterix.turquazapi.RenterixApiController;
import com.renterix.turquazwebview.RenterixWebViewActivity;
import com.renterix.turquazwebview.R;

import configapi.ConfigServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README), which the test suite does not run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ConfigServer server = new ConfigServer(Paths.get("stubs/config"));
        RenterixApiController.URLYENIAPI = server.url();
        try {
            ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
            finishTasks();
            Intent next = shadowOf(splash).getNextStartedActivity();
            // A null intent means the splash stayed open, for instance because the config download
            // failed or was rejected.
            if (next == null) {
                System.out.println("Screen: ActivitySplash");
                return;
            }
            // Building the screen from the splash's own intent passes on exactly the extras the
            // splash chose.
            RenterixWebViewActivity screen = Robolectric.buildActivity(RenterixWebViewActivity.class, next).setup().get();
            WebView webView = screen.findViewById(R.id.webview);
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            System.out.println("Web view loaded: " + shadowOf(webView).getLastLoadedUrl());
            System.out.println("Domain: " + screen.getIntent().getStringExtra("domain"));
            System.out.println("Other app bundle: " + screen.getIntent().getStringExtra("otherAppBundle"));
        } finally {
            // Stops the server on both the early return and a failure.
            server.stop();
        }
    }
}
