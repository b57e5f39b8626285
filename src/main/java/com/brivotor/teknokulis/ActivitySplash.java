/*
 * Splash screen that checks for a network, downloads a remote app configuration and then hands off
 * to the web view screen. onCreate calls init, which either starts the config request or, when
 * offline, shows an alert whose retry button calls init again and whose close button finishes the
 * activity. A response whose meta status is 200 fills the parameter fields from
 * data.Common.AppParameters. startActivity then opens the web view with the Url and Domain values
 * and finishes the splash.
 */
package com.brivotor.teknokulis;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.renterix.turquazapi.RenterixApi;
import com.renterix.turquazapi.RenterixApiController;
import com.renterix.turquazwebview.RenterixWebViewActivity;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends AppCompatActivity {

    private Activity activity;
    private String appID;
    private String version;
    private String force;
    private String url;
    private String domain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is started before the layout and the config request, so crashes in those
        // later startup steps are captured.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);
        // activity must be set before init, because init, retryListener and the request callbacks
        // all use it.
        activity=this;
        init();
    }

    // Shown offline and when the config download fails: retry runs init again, close finishes.
    private final RenterixApiController.AlertListener retryListener = new RenterixApiController.AlertListener(){
        @Override
        public void okey() {
            init();
        }

        @Override
        public void cancel() {
            activity.finish();
        }
    };

    private void init(){
        if(RenterixApiController.isOnline(activity))
            configDownload();
        else
            RenterixApiController.showInternetAlert(activity, "Tekrar Dene", "Kapat", retryListener);
    }

    private void configDownload(){
        RenterixApi renterixApi = new RenterixApi(new RenterixApi.Listener() {
            @Override
            public void onSuccess(String response) throws JSONException {
                try{
                    JSONObject jsonObject=new JSONObject(response);
                    // Only a meta status_code of 200 moves on. Any other code leaves the splash
                    // showing with no next screen; a missing key (caught below) asks to retry.
                    if (jsonObject.getJSONObject("meta").getInt("status_code")==200){
                        JSONObject appParameters=jsonObject.getJSONObject("data").getJSONObject("Common").getJSONObject("AppParameters");
                        appID=appParameters.getString("AppID");
                        version=appParameters.getString("Version");
                        force=appParameters.getString("Force");
                        url=appParameters.getString("Url");
                        domain=appParameters.getString("Domain");
                        // Runs only after all five getString calls succeed; a missing key throws
                        // first and goes to onError instead of opening the web view.
                        startActivity();
                    }
                }catch (Exception ex){ onError(ex.toString()); }
            }

            @Override
            public void onError(String error) {
                RenterixApiController.showInternetAlert(activity, "Tekrar Dene", "Kapat", retryListener);
            }
        });
        // The base comes from URLYENIAPI, which keeps the production new-API base unless some code
        // reassigns it.
        renterixApi.execute(RenterixApiController.URLYENIAPI + "/config/149");
    }

    /**
     * A no-argument overload, separate from Activity.startActivity(Intent). Finishing right after
     * opening removes the splash from the back stack, so back from the web view leaves the app.
     */
    private void startActivity(){
        RenterixWebViewActivity.open(activity, url, domain, "tr.sabah");
        activity.finish();
    }
}
