/*
 * Shows a bundled HTML messaging page in a WebView and lets the page drive the screen through
 * short JavaScript alerts. onCreate copies the launching intent's extras into static fields, then
 * loads a file URL whose query carries the device ID, the user name, the courier name and code,
 * and the company code. The custom chrome client reads each alert's text as a command: it either
 * shows a success dialog that closes the screen or closes the screen directly.
 */
package com.mivitix.mensajero507client;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class Mensajeria extends AppCompatActivity {
    /**
     * Static fields, so every instance of this activity shares them and each onCreate overwrites
     * them from the new intent.
     */
    private static String imei = "";
    private static String codigocia = "";
    private static String nombre  = "";
    private static String email  = "";
    private static String telefono = "";
    private static String celular = "";
    private static String pais = "";
    private static String theBaseURL = "";
    private static String mnombre = "";
    private static String mcodigocia = "";

    WebView webview;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mensajeria);

        // getStringExtra returns null for a missing key, and Uri.encode hands null back, so the
        // URL below would then carry the text null.
        codigocia=getIntent().getStringExtra("codigocia");
        nombre=getIntent().getStringExtra("nombre");
        email=getIntent().getStringExtra("email");
        telefono=getIntent().getStringExtra("telefono");
        celular=getIntent().getStringExtra("celular");
        pais=getIntent().getStringExtra("pais");
        mnombre=getIntent().getStringExtra("mnombre");
        mcodigocia=getIntent().getStringExtra("mcodigocia");

        setTitle("Enviar Mensajería");

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        imei=tm.getDeviceId();

        webview = findViewById(R.id.webView5);
        // This plain client is only temporary: MiWebCromeClient1 replaces it after loadUrl, and
        // alerts go to whichever client is set when they fire.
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
        // accesibilidad javascript
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) webview.addJavascriptInterface(this, "android");

        // Each value is percent-encoded, so spaces, commas or ampersands in a name cannot split
        // the query string.
        theBaseURL = "file:///android_asset/mensajeria.html?imei="+Uri.encode(imei)+"&nombre="+Uri.encode(nombre)+"&mnombre="+Uri.encode(mnombre)+"&mcodigocia="+Uri.encode(mcodigocia)+"&codigocia="+Uri.encode(codigocia);
        webview.loadUrl(theBaseURL);
        webview.setWebChromeClient(new MiWebCromeClient1());
    }

    /**
     * The dialog cannot be cancelled, so the only way out is Aceptar, which finishes this
     * activity.
     */
    private void Aviso() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Su Mensajería fue enviada con éxito.")
                .setCancelable(false)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and consumes the key, so it never steps back through the
        // WebView's page history.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    // webchome para alerta
    final class MiWebCromeClient1 extends WebChromeClient {
            /**
             * Returning true tells the WebView the alert was handled, so the page never shows a
             * native alert dialog.
             */
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            // Only texts of zero or one character are commands. Longer texts are dismissed without
            // any effect.
            if(message.length() < 2) {

                String Indica = "";
                // The loop keeps only element 0, so Indica becomes the first comma field, or stays
                // empty if split returns nothing, as for the text ",". For the message 1, Indica
                // is 1.
                String[] arrayOfertas1 = message.split(",");
                for (int e = 0; e < arrayOfertas1.length ; e++) {
                    if (e == 0) {
                        Indica = arrayOfertas1[e];
                    }
                }
                // 1 shows the success dialog, 2 closes the screen without it, and any other
                // character does nothing.
                if (Indica.equals("1")) {
                    Aviso();
                }
                if (Indica.equals("2")) {
                    finish();
                }
                // Cancelling completes the JsResult so that the page's alert() call returns. Every
                // branch must do this.
                result.cancel();

            } else {

                result.cancel();

            }

          return true;


        }
    }

}
