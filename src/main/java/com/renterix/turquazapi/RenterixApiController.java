/*
 * Static helpers for API base addresses per environment, a connectivity check and a network alert
 * that blocks until the user answers. get combines an ApiHost with the current apiType to pick one
 * of six bases. URLMOBILEAPI and URLYENIAPI are assigned production bases when the class loads and
 * do not follow later changes to apiType. showInternetAlert reports the user's choice through
 * AlertListener, which callers use to retry or give up.
 */
package com.renterix.turquazapi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

public class RenterixApiController {

    /**
     * Url
     */
    private static final String MOBILEAPI="https://mobileapi.mediagroup.example";
    private static final String MOBILEAPI_QA ="http://mobileapi-qa.mediagroup-dev.example";
    private static final String MOBILEAPI_TEST ="http://mobileapi-test.mediagroup-dev.example";
    private static final String YENIAPI="https://api.mediagroup.example";
    private static final String YENIAPI_QA="http://api-qa.mediagroup-dev.example";
    private static final String YENIAPI_TEST="http://api-test.mediagroup-dev.example";


    /**
     * Api Url Type
     */
    public static ApiType apiType=ApiType.NORMAL;

    public static String URLMOBILEAPI= MOBILEAPI;

    public static String URLYENIAPI= YENIAPI;

    /**
     * okey is called from the positive button and cancel from the negative one.
     */
    public interface AlertListener{
        void okey();
        void cancel();
    }

    /**
     * Tests each host and type pair in turn; for example MOBILEAPI with apiType QA returns
     * MOBILEAPI_QA. A null host or type matches no pair and falls through to the production
     * new-API base.
     */
    public static String get(ApiHost apiHost){
        if (apiHost == ApiHost.NEWAPI&&apiType==ApiType.NORMAL)
            return YENIAPI;
        else if(apiHost == ApiHost.NEWAPI && apiType==ApiType.QA)
            return YENIAPI_QA;
        else if (apiHost == ApiHost.NEWAPI&&apiType==ApiType.TEST)
            return YENIAPI_TEST;

        else if (apiHost == ApiHost.MOBILEAPI&&apiType==ApiType.NORMAL)
            return MOBILEAPI;
        else if(apiHost == ApiHost.MOBILEAPI && apiType==ApiType.QA)
            return MOBILEAPI_QA;
        else if (apiHost == ApiHost.MOBILEAPI&&apiType==ApiType.TEST)
            return MOBILEAPI_TEST;
        else
            return YENIAPI;
    }

    public enum ApiHost{
        MOBILEAPI,
        NEWAPI
    }

    public enum ApiType{
        NORMAL,
        QA,
        TEST
    }

    /* Check for the internet connection */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online, so a request may start before the
        // link is usable.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static void showInternetAlert(Context context, String okTitle, String iptalTitle, final AlertListener listener){
        AlertDialog.Builder alertbox;
        // API 21 and up use the Material alert dialog theme; older versions use the builder's
        // default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertbox = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertbox = new AlertDialog.Builder(context);
        }
        // Back presses and outside taps can't dismiss it, so the user must pick a button and the
        // listener always gets exactly one call per dialog.
        alertbox.setCancelable(false);
        alertbox.setTitle("Uyarı");
        alertbox.setMessage("Lütfen internet bağlantınızı kontrol ediniz.");
        alertbox.setPositiveButton(okTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.d("<*>DK","showInternetAlert OK");
                listener.okey();
            }
        });
        alertbox.setNegativeButton(iptalTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.d("<*>DK","showInternetAlert CANCEL");
                listener.cancel();
            }
        });
        alertbox.setIcon(android.R.drawable.ic_dialog_alert);
        alertbox.show();
    }
}
