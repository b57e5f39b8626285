/*
 * Tests RenterixApi against a ConfigServer on a temporary folder and against a closed port. It
 * also provides finishTasks, which the activity tests use to wait for downloads.
 */
package com.renterix.turquazapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import configapi.ConfigServer;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenterixApiTest {

    /** Waits for the AsyncTasks started so far, then runs what they posted to the main thread. */
    public static void finishTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its jobs one at a time in submission order, so this countdown runs
        // only after every task queued before it has finished its background step.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // onPostExecute is posted to the main looper, so the listeners run only when it idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a GET and returns what reached the listener: "success:" or "error:" and its text. */
    private static String get(String url, boolean throwing) throws InterruptedException {
        // A one-element array lets the anonymous listener store the result, since captured locals
        // must be effectively final.
        String[] result = {null};
        new RenterixApi(new RenterixApi.Listener() {
            @Override
            public void onSuccess(String response) throws JSONException {
                result[0] = "success:" + response;
                // The success text is written first, then the exception makes RenterixApi call
                // onError, which overwrites it with the exception text.
                if (throwing)
                    throw new JSONException("bad json");
            }

            @Override
            public void onError(String error) {
                result[0] = "error:" + error;
            }
        }).execute(url);
        finishTasks();
        return result[0];
    }

    @Test
    public void successAndFailuresReachTheirCallback() throws Exception {
        Path folder = Files.createTempDirectory("config");
        Files.write(folder.resolve("7.json"), "{\"meta\":{}}".getBytes("UTF-8"));
        ConfigServer server = new ConfigServer(folder);
        int closedPort;
        // Binding to port 0 picks a free port, and closing the socket leaves nothing listening
        // there, so the request fails with an IOException.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            assertEquals("success:{\"meta\":{}}", get(server.url() + "/config/7", false));
            assertEquals("error:HTTP 404", get(server.url() + "/config/8", false));
            assertTrue(get(server.url() + "/config/7", true).contains("bad json"));
            assertTrue(get("http://127.0.0.1:" + closedPort + "/config/7", false).startsWith("error:"));
        } finally {
            server.stop();
        }
    }
}
