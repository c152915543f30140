/*
 * Shows the user's profile page from a bundled HTML asset and turns that page's JavaScript alerts
 * into navigation. onCreate copies six user fields from the launching Intent into static fields,
 * reads the device id, and loads datos.html with all seven values as encoded query parameters.
 * MiWebCromeClient1 acts on one-character alerts from that page: "2" returns to Menuprincipal and
 * "3" calls News. News loads a remote page into a second WebView, and MiWebCromeClient2 parses
 * that page's alerts back into the same static fields. The back key and both clients pass those
 * fields on as Intent extras.
 */
package com.mivitix.mensajero507client;

import android.annotation.TargetApi;
import android.content.Context;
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
import android.webkit.WebViewClient;
import android.widget.Toast;

public class Datos extends AppCompatActivity {

    WebView webview;
    WebView webviewNews;
    /**
     * Static, so values persist across Datos instances in the process; MiWebCromeClient2
     * overwrites them, and the back key and MiWebCromeClient1 read them when building Intents.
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
        setContentView(R.layout.datos);
        // An extra missing from the Intent yields null here, and the toString calls in onKeyDown
        // and MiWebCromeClient1 need these fields to be non-null.
        codigocia = getIntent().getStringExtra("codigocia");
        nombre = getIntent().getStringExtra("nombre");
        email = getIntent().getStringExtra("email");
        telefono = getIntent().getStringExtra("telefono");
        celular = getIntent().getStringExtra("celular");
        pais = getIntent().getStringExtra("pais");
        setTitle("Mis Datos");
        TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        imei = mTelephonyManager.getDeviceId();
        webview = findViewById(R.id.webView9);
        // This client is replaced by MiWebCromeClient1 right after loadUrl, so alerts from
        // datos.html are handled by that class.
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

        // Exposes this activity to the page under the name "Datos" only on API 17 and above; older
        // devices get no bridge object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) webview.addJavascriptInterface(this, "Datos");

        // Uri.encode escapes each value so that characters such as & or spaces cannot break the
        // query string; for example, "A B" becomes "A%20B".
        theBaseURL = "file:///android_asset/datos.html?imei="+Uri.encode(imei)+"&nombre="+Uri.encode(nombre)+"&email="+Uri.encode(email)+"&telefono="+Uri.encode(telefono)+"&celular="+Uri.encode(celular)+"&pais="+Uri.encode(pais)+"&codigocia="+Uri.encode(codigocia);

        webview.loadUrl(theBaseURL);
        webview.setWebChromeClient(new MiWebCromeClient1());

    }

    /**
     * Called from MiWebCromeClient1 when datos.html alerts "3". Loads the remote page with the
     * device id appended without encoding. Its alerts go to MiWebCromeClient2, and the plain
     * WebViewClient keeps link navigation inside this view.
     */
    public void News(){
        webviewNews = findViewById(R.id.webView2);
        webviewNews.getSettings().setJavaScriptEnabled(true);
        webviewNews.loadUrl( "http://www.courier-app.example/redempresas/movil/very.php?imei="+imei );
        webviewNews.setWebViewClient(new WebViewClient());
        webviewNews.setWebChromeClient(new MiWebCromeClient2());
    }

    /**
     * Back starts Menuprincipal with the current six fields and finishes this activity. It returns
     * true so the key is not handled again; other keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {

                Intent intent = new Intent();
                intent.putExtra("codigocia", codigocia.toString());
                intent.putExtra("nombre", nombre.toString());
                intent.putExtra("email", email.toString());
                intent.putExtra("telefono", telefono.toString());
                intent.putExtra("celular", celular.toString());
                intent.putExtra("pais", pais.toString());
                intent.setClass(Datos.this, Menuprincipal.class);
                startActivity(intent);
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
     * Parses a comma-separated alert from the News page into the six user fields by position, from
     * 0 (codigocia) through 5 (pais). The fields are cleared first, so any position the message
     * lacks stays empty. String.split also drops trailing empty items, so "C1,,,,," yields only
     * "C1" and nombre stays empty.
     */
    final class MiWebCromeClient2 extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            try {

                codigocia="";
                nombre="";
                email="";
                telefono="";
                celular="";
                pais="";

                String[] arrayOfertas = message.split(",");

                for (int i = 0; arrayOfertas.length > i; i++) {
                    if(i == 0){ codigocia = arrayOfertas[i];}
                    if(i == 1){ nombre = arrayOfertas[i]; }
                    if(i == 2){ email = arrayOfertas[i]; }
                    if(i == 3){ telefono = arrayOfertas[i]; }
                    if(i == 4){ celular = arrayOfertas[i]; }
                    if(i == 5){ pais = arrayOfertas[i]; }
                }

                // A first field of "No Hay" skips both branches. With a non-empty name, only a
                // greeting toast is shown. With an empty name, Datos is started again with the
                // fields just parsed, so the profile page opens for completion.
                if(!codigocia.equals("No Hay")) {

                    if(!nombre.equals("")) {
                        Toast.makeText(Datos.this,
                                "Bienvenido: " + nombre, Toast.LENGTH_SHORT).show();
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra("codigocia", codigocia.toString());
                        intent.putExtra("nombre", nombre.toString());
                        intent.putExtra("email", email.toString());
                        intent.putExtra("telefono", telefono.toString());
                        intent.putExtra("celular", celular.toString());
                        intent.putExtra("pais", pais.toString());
                        intent.setClass(Datos.this, Datos.class);
                        startActivity(intent);
                        Toast.makeText(Datos.this, "Debe Actualizar sus datos.", Toast.LENGTH_SHORT).show();
                    }

                }
                // cancel dismisses the alert without showing a dialog, and returning true tells
                // the WebView the alert was handled; the catch branch does the same.
                result.cancel();
            } catch (Exception e) {
                Toast.makeText(Datos.this, "Error: "+e.getMessage(), Toast.LENGTH_SHORT).show();
                result.cancel();
            }
            return true;
        }
    }


    /**
     * Handles alerts from datos.html. Only messages shorter than two characters are acted on, so
     * "2" and "3" work as commands and longer text is dismissed unread. split keeps a single
     * character as the first element, and an empty message leaves Indica empty, which matches
     * neither case.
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

                    if(Indica.equals("2")){

                        // Same hand-off as the back key: passes the current fields to
                        // Menuprincipal and closes this screen.
                        Intent intent = new Intent();
                        intent.putExtra("codigocia", codigocia.toString());
                        intent.putExtra("nombre", nombre.toString());
                        intent.putExtra("email", email.toString());
                        intent.putExtra("telefono", telefono.toString());
                        intent.putExtra("celular", celular.toString());
                        intent.putExtra("pais", pais.toString());
                        intent.setClass(Datos.this, Menuprincipal.class);
                        startActivity(intent);
                        finish();

                    }

                    if(Indica.equals("3")){ News();  }

                } catch (Exception e) {
                    Toast.makeText(Datos.this, "Error: "+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            result.cancel();
            return true;
        }
    }

}
