/*
 * doInBackground fetches only urls[0] on a worker thread and, on failure, leaves the failure text
 * in the error field and returns null. onPostExecute then runs on the main thread and reads that
 * field only when the result is null, so the two steps share state through error and the null
 * return.
 */
package com.renterix.turquazapi;

import android.os.AsyncTask;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a url off the main thread and hands the body to the listener back on the main thread. An
 * I/O error, a status that is not 2xx or a JSONException thrown by onSuccess goes to onError.
 */
public class RenterixApi extends AsyncTask<String, Void, String> {

    public interface Listener {
        void onSuccess(String response) throws JSONException;
        void onError(String error);
    }

    private Listener listener;
    private String error;

    public RenterixApi(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            int code = connection.getResponseCode();
            // Any status outside 200 to 299, such as 304 or 404, ends here as text like "HTTP
            // 404", and the body is never read.
            if (code < 200 || code > 299) {
                error = "HTTP " + code;
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1)
                body.write(buffer, 0, read);
            in.close();
            // The bytes are decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } catch (IOException ex) {
            error = ex.toString();
            return null;
        } finally {
            // Runs on every path, including the early return for a bad status.
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String response) {
        if (response == null) {
            listener.onError(error);
            return;
        }
        try {
            listener.onSuccess(response);
        } catch (JSONException ex) {
            listener.onError(ex.toString());
        }
    }
}
