/*
 * Drives ActivitySplash under Robolectric against a local ConfigServer that serves a per-test
 * temporary folder. setUp points the static RenterixApiController.URLYENIAPI at that server, and
 * tearDown restores the saved value and stops the server. Each test writes the config the server
 * should return, launches the splash and lets its download task finish. It then checks which
 * screen was started or which dialog is shown.
 */
package com.brivotor.teknokulis;

import static com.renterix.turquazapi.RenterixApiTest.finishTasks;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.renterix.turquazapi.RenterixApiController;
import com.renterix.turquazwebview.RenterixWebViewActivity;

import configapi.ConfigServer;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    private static final String PARAMETERS = "\"AppID\":\"149\",\"Version\":\"2.0\",\"Force\":\"0\","
            + "\"Url\":\"https://site.example/mobil\",\"Domain\":\"https://site.example\"";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ConfigServer server;
    /**
     * Read when the test instance is created, before setUp swaps the static field, so tearDown can
     * put the original host back for later tests.
     */
    private String productionHost = RenterixApiController.URLYENIAPI;

    @Before
    public void setUp() throws Exception {
        server = new ConfigServer(folder.getRoot().toPath());
        RenterixApiController.URLYENIAPI = server.url();
    }

    @After
    public void tearDown() {
        RenterixApiController.URLYENIAPI = productionHost;
        server.stop();
    }

    /**
     * Wraps the parameters as data.Common.AppParameters beside meta.status_code and stores them as
     * 149.json, which the server returns for GET /config/149; with no file it answers 404.
     */
    private void storeConfig(int statusCode, String parameters) throws Exception {
        String config = "{\"meta\":{\"status_code\":" + statusCode + "},"
                + "\"data\":{\"Common\":{\"AppParameters\":{" + parameters + "}}}}";
        Files.write(folder.getRoot().toPath().resolve("149.json"), config.getBytes("UTF-8"));
    }

    private static Intent launchAndGetNextScreen() throws InterruptedException {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        finishTasks();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // A started screen and a finishing splash must go together: either both happen or neither
        // does.
        assertEquals(next != null, splash.isFinishing());
        return next;
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the offline case is modelled.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static void clickInLatestDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Idling the main looper runs whatever the click posted to the main thread before the test
        // checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlineLaunchOpensTheWebViewWithTheConfig() throws Exception {
        storeConfig(200, PARAMETERS);
        Intent next = launchAndGetNextScreen();
        assertEquals(RenterixWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://site.example/mobil", next.getStringExtra("url"));
        assertEquals("https://site.example", next.getStringExtra("domain"));
        // The bundle name is not in PARAMETERS, so it reaches the intent from somewhere other than
        // the downloaded config.
        assertEquals("tr.sabah", next.getStringExtra("otherAppBundle"));
    }

    @Test
    public void badConfigOrFailedDownloadKeepsTheSplash() throws Exception {
        // Three failures: with no stored file the server answers 404 and an alert appears; then a
        // meta status_code of 500; then AppParameters without the Domain key because it is renamed
        // to Other.
        assertNull(launchAndGetNextScreen());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        storeConfig(500, PARAMETERS);
        assertNull(launchAndGetNextScreen());
        storeConfig(200, PARAMETERS.replace("\"Domain\"", "\"Other\""));
        assertNull(launchAndGetNextScreen());
    }

    @Test
    public void offlineLaunchAsksToRetryOrClose() throws Exception {
        storeConfig(200, PARAMETERS);
        setOnline(false);
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Uyarı", shadowOf(dialog).getTitle().toString());
        assertEquals("Tekrar Dene", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Kapat", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        clickInLatestDialog(AlertDialog.BUTTON_POSITIVE);
        // Retrying while still offline replaces the dialog with a new one instead of starting a
        // download.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        setOnline(true);
        clickInLatestDialog(AlertDialog.BUTTON_POSITIVE);
        finishTasks();
        assertNotNull(shadowOf(splash).getNextStartedActivity());

        setOnline(false);
        ActivitySplash closing = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Kapat, the negative button, finishes the splash.
        clickInLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(closing.isFinishing());
    }
}
