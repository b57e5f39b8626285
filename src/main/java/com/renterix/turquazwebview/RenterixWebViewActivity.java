/*
 * Full-screen web view screen with back, home, refresh and close buttons. open packs the url,
 * domain and otherAppBundle into the intent extras. onCreate reads them and passes them as
 * arguments to the fragment, which builds the WebView and its client. MyWebViewClient watches
 * navigation: a URL equal to the domain, its root or the close scheme ends the screen, either by
 * finishing or by launching another app given by package name. mailto links go to an email
 * handler.
 */
package com.renterix.turquazwebview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class RenterixWebViewActivity extends AppCompatActivity {

    private String url="";
    private String domain="";
    private String otherAppBundle="";

    /**
     * This is the expected way to start the screen, since onCreate reads these three extras and
     * needs getExtras to be non-null.
     */
    public static void open(Activity activity, String url, String domain, String otherAppBundle) {
        Intent intent = new Intent(activity, RenterixWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("domain", domain);
        intent.putExtra("otherAppBundle", otherAppBundle);
        activity.startActivity(intent);
    }

    /**
     * Only calls super, so the system back key finishes the activity; only the on-screen back
     * button steps through WebView history.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renterix_web_view);

        // otherAppBundle must not be null, because MyWebViewClient calls equals on it when an exit
        // URL is hit.
        url = getIntent().getExtras().getString("url");
        domain = getIntent().getExtras().getString("domain");
        otherAppBundle = getIntent().getExtras().getString("otherAppBundle");


        // On a recreate the fragment manager restores the fragment with its arguments.
        if (savedInstanceState == null) {
            Fragment fragment=new RenterixWebViewActivityFragment();
            Bundle bundle=new Bundle();
            bundle.putString("url",url);
            bundle.putString("domain",domain);
            bundle.putString("otherAppBundle",otherAppBundle);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.frameLayoutContain,fragment).commit();
        }
    }

    /**
     * Keeps its own copies of url, domain and otherAppBundle read from its arguments. url is kept
     * so the home button can reload the start page.
     */
    public static class RenterixWebViewActivityFragment extends Fragment implements View.OnClickListener {

        private Activity activity;
        private String otherAppBundle;
        private String url;
        private String domain;
        private WebView webView;
        private ImageView imageBack,imageHome,imageRefresh,imageClose;
        private ProgressBar progressBar;
        private MyWebViewClient myWebViewClient;

        public RenterixWebViewActivityFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_renterix_web_view, container, false);
            activity=getActivity();

            url = getArguments().getString("url");
            domain = getArguments().getString("domain");
            otherAppBundle = getArguments().getString("otherAppBundle");

            imageBack=view.findViewById(R.id.imageBack);
            imageBack.setOnClickListener(this);

            imageHome=view.findViewById(R.id.imageHome);
            imageHome.setOnClickListener(this);

            imageRefresh=view.findViewById(R.id.imageRefresh);
            imageRefresh.setOnClickListener(this);

            imageClose=view.findViewById(R.id.imageClose);
            imageClose.setOnClickListener(this);

            progressBar=view.findViewById(R.id.progressBar);

            // The client gets the hosting activity so it can finish it or launch other apps from
            // navigation callbacks.
            myWebViewClient=new MyWebViewClient(activity,progressBar,domain,otherAppBundle);

            webView = view.findViewById(R.id.webview);
            webView.setWebViewClient(myWebViewClient);
            // JavaScript is enabled before loadUrl, so the first page already runs with scripts
            // on.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);

            return view;
        }

        /**
         * Steps back in page history while there is any; on the first page it closes the screen
         * instead.
         */
        private void goBack(){
            if (webView.canGoBack())
                webView.goBack();
            else
                activity.finish();
        }

        /**
         * Loads the start URL again, replacing the current page; it does not clear the back
         * history.
         */
        private void homeClick(){
            webView.loadUrl(url);
        }

        private void refreshClick(){
            webView.reload();
        }

        private void close(){
            activity.finish();
        }

        @Override
        public void onClick(View view) {
            int id=view.getId();
            if (id == R.id.imageBack) {
                goBack();
            } else if (id == R.id.imageHome) {
                homeClick();
            } else if (id == R.id.imageRefresh) {
                refreshClick();
            } else if (id == R.id.imageClose) {
                close();
            }
        }
    }

    private static class MyWebViewClient extends WebViewClient{

        private ProgressBar progressBar;
        private String domain;
        private String otherAppBundle;
        private Activity activity;

        public MyWebViewClient(Activity activity, ProgressBar progressBar, String domain, String otherAppBundle) {
            this.progressBar=progressBar;
            this.domain=domain;
            this.activity=activity;
            this.otherAppBundle=otherAppBundle;
        }

        /**
         * Handles only exit URLs and mailto links, returning true so the WebView doesn't load
         * them; every other URL returns false and loads in place.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean response=false;
            Log.d("<*>DK","shouldOverrideUrlLoading :"+url);
            // Exact string matches: with domain D, both D and D followed by a slash exit, but D
            // plus any path doesn't.
            if (url.equals(domain)||url.equals(domain+"/")||url.equals("/")||url.equals("tmg://close")){
                // The literal value "none" means just close this screen; any other value is
                // treated as a package to open.
                if (otherAppBundle.equals("none"))
                    activity.finish();
                else
                    startOtherApp(activity,otherAppBundle);
                response=true;
            } else if (url.contains("mailto:")){
                // ACTION_SENDTO with the mailto URI hands the address to an email app; if none is
                // installed the exception is swallowed and nothing happens.
                Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                response=true;
            }
            return response;
        }

        private boolean isOnline(Context context) {
            ConnectivityManager cm =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the progress bar once a page finishes loading; nothing in this class shows it
            // again.
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Opens the package's launch intent when the app is installed. Otherwise it tries the
         * store app through the market scheme, then the store's web page if no store app handles
         * that.
         */
        private void startOtherApp(Activity activity, String otherAppBundle){
            Intent intent=activity.getPackageManager().getLaunchIntentForPackage(otherAppBundle);
            if (intent != null) {
                activity.startActivity(intent);
            } else {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + otherAppBundle)));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + otherAppBundle)));
                }
            }
        }
    }

    private interface WebStatusListener {
        void errorLoadingUrl(String url, String desc);
    }
}
