/*
 * Tests RenterixWebViewActivity under Robolectric by opening it through its static open helper and
 * then driving the WebViewClient and the toolbar buttons directly. Links are fed to
 * shouldOverrideUrlLoading. The started intent, the finishing state and the shadow web view's
 * recorded loads, back calls and reload calls then show how each link was handled.
 */
package com.renterix.turquazwebview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class RenterixWebViewActivityTest {

    private static final String URL = "https://site.example/mobil";
    private static final String DOMAIN = "https://site.example";

    /**
     * Opens a throwaway caller with the static helper and rebuilds the screen from the intent it
     * started, so the extras arrive as a real launch would deliver them.
     */
    private static RenterixWebViewActivity open(String otherAppBundle) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RenterixWebViewActivity.open(caller, URL, DOMAIN, otherAppBundle);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(RenterixWebViewActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    /** Follows a link and returns the screen it started, or null; fails if the web view loads it. */
    private static Intent follow(Activity activity, String link) {
        WebView webView = webView(activity);
        // The link is the failure message, so a failure names the link that loaded in the web
        // view.
        assertTrue(link, shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void openLoadsTheUrlWithJavaScriptAndHidesProgressWhenDone() {
        RenterixWebViewActivity activity = open("tr.sabah");
        WebView webView = webView(activity);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        View progressBar = activity.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);
        assertEquals(View.GONE, progressBar.getVisibility());

        // After recreation the activity must still hold exactly one fragment.
        activity = Robolectric.buildActivity(RenterixWebViewActivity.class, activity.getIntent()).setup().recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void toolbarButtons() {
        RenterixWebViewActivity activity = open("tr.sabah");
        ShadowWebView webView = shadowOf(webView(activity));
        // Two history entries make back step within the page instead of closing the screen.
        webView.pushEntryToHistory(URL);
        webView.pushEntryToHistory(DOMAIN + "/haber");
        activity.findViewById(R.id.imageBack).performClick();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Loading another page first makes the home button's reload of the start url observable.
        webView(activity).loadUrl(DOMAIN + "/haber");
        activity.findViewById(R.id.imageHome).performClick();
        assertEquals(URL, webView.getLastLoadedUrl());
        activity.findViewById(R.id.imageRefresh).performClick();
        assertEquals(1, webView.getReloadInvocations());
        activity.findViewById(R.id.imageClose).performClick();
        assertTrue(activity.isFinishing());

        // A fresh screen has no history, so back finishes it.
        RenterixWebViewActivity firstPage = open("tr.sabah");
        firstPage.findViewById(R.id.imageBack).performClick();
        assertTrue(firstPage.isFinishing());
    }

    @Test
    public void closingLinksFinishWhenNoOtherApp() {
        for (String link : new String[]{DOMAIN, DOMAIN + "/", "/", "tmg://close"}) {
            RenterixWebViewActivity activity = open("none");
            assertNull(follow(activity, link));
            assertTrue(link, activity.isFinishing());
        }
    }

    @Test
    public void closingLinkOpensTheOtherAppOrItsStorePage() {
        RenterixWebViewActivity activity = open("tr.sabah");
        // With no activity check, the first attempt is the store's market: link for the bundle.
        assertEquals(Uri.parse("market://details?id=tr.sabah"), follow(activity, "tmg://close").getData());

        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        Uri store = Uri.parse("https://play.google.com/store/apps/details?id=tr.sabah");
        packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), new ResolveInfo());
        // Once unresolvable intents fail and only the https store page resolves, the closing link
        // falls back to that page.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(store, follow(activity, DOMAIN).getData());
        shadowOf(activity.getApplication()).checkActivities(false);

        ComponentName launcher = new ComponentName("tr.sabah", "tr.sabah.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addActivityIfNotPresent(launcher);
        packageManager.addIntentFilterForActivity(launcher, filter);
        // When the bundle's launcher activity is installed, the closing link launches it and the
        // screen stays open.
        assertEquals(launcher, follow(activity, "/").getComponent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void mailLinksOpenMailAndOtherLinksLoadHere() {
        RenterixWebViewActivity activity = open("none");
        Intent mail = follow(activity, "mailto:haber@site.example");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:haber@site.example"), mail.getData());

        WebView webView = webView(activity);
        // A same-site page returns false, so the web view loads it itself and nothing else starts.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, DOMAIN + "/haber"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        shadowOf(activity.getApplication()).checkActivities(true);
        // With no mail app resolvable, the link is still taken over but nothing is started.
        assertNull(follow(activity, "mailto:haber@site.example"));
    }
}
