/*
 * Shows the user's list page from listado.html and reacts to that page's JavaScript alerts.
 * onCreate copies from the launching Intent the user fields, a name, a company code and the
 * device's Latitud and Longitud. It then reads the device id and loads the page with the id and
 * codigocia as encoded parameters. MiWebCromeClient1 splits each alert on commas. One-character
 * commands show a confirmation dialog or close the screen. Longer messages reload the list or open
 * Waze with a URL built from the device position and coordinates sent by the page.
 */
package com.mivitix.mensajero507client;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

public class Listado extends AppCompatActivity {

    WebView webview;
    /**
     * Static, so values persist across Listado instances in the process and are reused when the
     * page asks for a reload.
     */
    private static String imei="";
    private static String codigocia="";
    private static String nombre="";
    private static String email="";
    private static String telefono="";
    private static String celular="";
    private static String pais="";
    private static String theBaseURL="";

    private static String mnombre="";
    private static String mcodigocia="";
    private static String mlat="";
    private static String mlong="";
    /**
     * Filled from the Intent and placed into the Waze URL as received, so a missing extra appears
     * there as the text "null" through string concatenation.
     */
    private String Latitud;
    private String Longitud;

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listado);
        codigocia = getIntent().getStringExtra("codigocia");
        nombre = getIntent().getStringExtra("nombre");
        email = getIntent().getStringExtra("email");
        telefono = getIntent().getStringExtra("telefono");
        celular = getIntent().getStringExtra("celular");
        pais = getIntent().getStringExtra("pais");

        mnombre = getIntent().getStringExtra("mnombre");
        mcodigocia = getIntent().getStringExtra("mcodigocia");
        Latitud = getIntent().getStringExtra("Latitud");
        Longitud = getIntent().getStringExtra("Longitud");

        setTitle("Mis Mensajerías");
        TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        imei = mTelephonyManager.getDeviceId();

        webview = findViewById(R.id.webView7);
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

        // Exposes this activity to the page as "Listado" only on API 17 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) webview.addJavascriptInterface(this, "Listado");

        theBaseURL = "file:///android_asset/listado.html?imei="+Uri.encode(imei)+"&codigocia="+Uri.encode(codigocia);
        webview.loadUrl(theBaseURL);
        webview.setWebChromeClient(new MiWebCromeClient1());

    }

    /**
     * Confirmation shown when the page alerts "1". Because it is not cancelable, back and outside
     * taps do not dismiss it, and its only button finishes the activity.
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

    /**
     * Back simply finishes, returning to the previous activity in the task, whereas Datos starts
     * Menuprincipal.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                finish();
                ret = true;
                break;
            }
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    /**
     * Splits alerts by length. Messages under two characters are single commands: "1" shows Aviso
     * and "2" closes the screen. Longer messages are handled by their first comma-separated field,
     * so a bare "1" and a "1,..." record take different paths.
     */
    final class MiWebCromeClient1 extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            if(message.length() < 2){

                try {

                    String Indica="";
                    String[] arrayOfertas1 = message.split(",");
                    for (int e = 0; arrayOfertas1.length > e; e++) {
                        if(e == 0){ Indica = arrayOfertas1[e]; }
                    }

                    if(Indica.equals("1")){ Aviso(); }
                    if(Indica.equals("2")){ finish();  }

                } catch (Exception e) {
                    Toast.makeText(Listado.this, "Error: "+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                result.cancel();

            }else {

                try {

                    String Indica = "";
                    String[] arrayOfertas1 = message.split(",");
                    for (int e = 0; arrayOfertas1.length > e; e++) {
                        if (e == 0) {
                            Indica = arrayOfertas1[e];
                        }
                    }

                    // An "Enviado" first field rebuilds the same URL as onCreate and reloads the
                    // list.
                    if (Indica.equals("Enviado")) {
                        theBaseURL = "file:///android_asset/listado.html?imei="+Uri.encode(imei)+"&codigocia="+Uri.encode(codigocia);
                        webview.loadUrl(theBaseURL);
                    }

                    // A record such as "1,X,8.9,-79.5" sets mnombre to "X", mlat to "8.9" and
                    // mlong to "-79.5". Positions missing from the message keep the empty values
                    // set just below, and an empty name skips the launch.
                    if (Indica.equals("1")) {

                        mnombre = "";
                        mlat = "";
                        mlong = "";

                        String[] arrayOfertas = message.split(",");

                        for (int i = 0; arrayOfertas.length > i; i++) {
                            if (i == 1) {
                                mnombre = arrayOfertas[i];
                            }
                            if (i == 2) {
                                mlat = arrayOfertas[i];
                            }
                            if (i == 3) {
                                mlong = arrayOfertas[i];
                            }
                        }

                        if (!mnombre.equals("")) {
                            try {
                                String urll = "waze://?ll=" + Latitud + "," + Longitud + "&q=" + mlat + "," + mlong + "&z=10";
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urll));
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                                startActivity(intent);
                            }
                        }
                    }

                } catch (Exception e) {
                    Toast.makeText(Listado.this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Both branches cancel the alert so no dialog appears, and returning true marks it
                // handled.
                result.cancel();

            }
            return true;
        }
    }

}
