/*
 * A main-menu screen that shows a bundled HTML page in a WebView and turns the page's JavaScript
 * alerts into navigation. onCreate copies six user fields from the launching Intent into static
 * fields. It also reads the device ID and loads the page with imei and nombre in its query.
 * MiWebCromeClient1 takes the first comma-separated token of each alert as a menu code. It builds
 * an Intent carrying the six fields plus per-code extras, and starts the chosen screen. Every
 * alert ends cancelled, including on error or an unknown code.
 */
package com.mivitix.mensajero507client;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

public class Menuprincipal extends AppCompatActivity {

    WebView webview;
    /**
     * Static, so these hold the values read by the most recent onCreate and are shared with the
     * inner client without passing the activity's state.
     */
    private static String imei="";
    private static String codigocia="";
    private static String nombre="";
    private static String email="";
    private static String telefono="";
    private static String celular="";
    private static String pais="";
    private static String theBaseURL="";

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menuprincipal);
        // dato turns a missing extra into "", so a launcher start gives six empty fields and every
        // Intent built later carries "" rather than null.
        codigocia = dato("codigocia");
        nombre = dato("nombre");
        email = dato("email");
        telefono = dato("telefono");
        celular = dato("celular");
        pais = dato("pais");
        setTitle("Menú Principal");
        TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        imei = mTelephonyManager.getDeviceId();
        webview = findViewById(R.id.webView1);
        // This plain client is replaced at the end of onCreate; only the last client set receives
        // the page's alerts.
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

        // The activity is exposed to page scripts under the name Menuprincipal only on API 17 and
        // up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) webview.addJavascriptInterface(this, "Menuprincipal");

        // Uri.encode escapes reserved characters; for example, imei 356938035643809 and nombre Ana
        // give menuprincipal.html?imei=356938035643809&nombre=Ana.
        theBaseURL = "file:///android_asset/menuprincipal.html?imei="+Uri.encode(imei)+"&nombre="+Uri.encode(nombre);
        webview.loadUrl(theBaseURL);
        webview.setWebChromeClient(new MiWebCromeClient1());
    }

    // un lanzamiento desde el launcher no trae datos
    private String dato(String nombre) {
        String valor = getIntent().getStringExtra(nombre);
        return valor == null ? "" : valor;
    }

    // la posicion del usuario, tomada como en Mapas
    private void posicion(Intent intent) {
        LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the cached network fix is read, with no update requested; a null fix gives empty
        // Latitud and Longitud instead of failing.
        Location loc = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        intent.putExtra("Latitud", loc == null ? "" : String.valueOf(loc.getLatitude()));
        intent.putExtra("Longitud", loc == null ? "" : String.valueOf(loc.getLongitude()));
    }

    /**
     * Handles alerts as commands and never shows a dialog, since every path cancels the JsResult
     * and returns true.
     */
    final class MiWebCromeClient1 extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            try {

                // For example, "1,Pedro" gives "1"; an empty message gives "" and falls to
                // default; a null message throws and is caught below.
                String Indica = message.split(",")[0];

                Intent intent = new Intent();
                intent.putExtra("codigocia", codigocia);
                intent.putExtra("nombre", nombre);
                intent.putExtra("email", email);
                intent.putExtra("telefono", telefono);
                intent.putExtra("celular", celular);
                intent.putExtra("pais", pais);

                switch (Indica) {
                    case "1":
                        intent.setClass(Menuprincipal.this, Datos.class);
                        // finish only marks the menu to close, so startActivity below still runs;
                        // the menu leaves the back stack and returns only when Datos starts it
                        // again.
                        finish();
                        break;
                    case "2":
                        posicion(intent);
                        intent.setClass(Menuprincipal.this, Red.class);
                        break;
                    case "3":
                        // Empty mnombre and mcodigocia tell the target screen that no particular
                        // messenger is chosen.
                        intent.putExtra("mnombre", "");
                        intent.putExtra("mcodigocia", "");
                        intent.setClass(Menuprincipal.this, Ofertas.class);
                        break;
                    case "4":
                        posicion(intent);
                        intent.putExtra("mnombre", "");
                        intent.putExtra("mcodigocia", "");
                        intent.setClass(Menuprincipal.this, Listado.class);
                        break;
                    case "5":
                        intent.putExtra("mnombre", "");
                        intent.putExtra("mlat", "");
                        intent.putExtra("mlong", "");
                        intent.setClass(Menuprincipal.this, Mapas.class);
                        break;
                    case "6":
                        intent.putExtra("publi", codigocia);
                        intent.setClass(Menuprincipal.this, Publicidad.class);
                        break;
                    default:
                        // Unknown codes start nothing but still release the page.
                        result.cancel();
                        return true;
                }
                startActivity(intent);

            } catch (Exception e) {
                // Any failure, such as from the split or the location service, is shown as a toast
                // and the alert is still cancelled below.
                Toast.makeText(Menuprincipal.this, "Error: "+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            // Cancelling tells the WebView the alert is done, so the page's script continues.
            result.cancel();
            return true;
        }
    }

}
