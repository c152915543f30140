/*
 * Shows a bundled HTML start page, then, two seconds later, loads a remote announcement page in
 * the same WebView. The publi extra from the launching intent is the only value sent to that page.
 * No custom chrome client or script interface is set here, so page alerts get the WebView's
 * default handling.
 */
package com.mivitix.mensajero507client;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class Publicidad extends AppCompatActivity {


    private static String imei = "";
    private static String publi = "";

    private static String theBaseURL = "";

    WebView webview;


    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publicidad);

        // Stored in a static field, so the delayed load uses whatever value the most recent
        // onCreate set.
        publi=getIntent().getStringExtra("publi");

        setTitle("Anuncio Importante");

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Read into imei, but neither URL loaded here includes it.
        imei=tm.getDeviceId();

        webview = findViewById(R.id.webView10);
        webview.setWebChromeClient(new WebChromeClient());

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setSupportMultipleWindows(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.getSettings().setAllowFileAccessFromFileURLs(true);
        webview.getSettings().setAllowUniversalAccessFromFileURLs(true);

        // A local page is shown first, so the WebView has content while the remote page is
        // delayed.
        theBaseURL = "file:///android_asset/inicio.html";
        webview.loadUrl(theBaseURL);


        Inicia();

    }

    public void Inicia() {

        // A Handler created on the main thread runs the Runnable on that thread after 2000 ms,
        // which allows it to touch the WebView. It does not wait for inicio.html to finish
        // loading.
        new Handler().postDelayed(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {

                // The publi value is percent-encoded. If it is null, Uri.encode returns null and
                // the query receives the text null.
                theBaseURL = "http://www.courier-network.example/redempresas/movil/publicidad.php?publi="+Uri.encode(publi);
                webview.loadUrl(theBaseURL);


            }}, 2000);


          }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity at once and ignores the WebView history.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
