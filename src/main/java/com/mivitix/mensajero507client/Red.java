/*
 * Shows a bundled HTML courier-network page in a WebView and turns its JavaScript alerts into
 * actions. onCreate reads the user's details and the device position from the intent, stores the
 * details in static fields, and loads a file URL with them. Alert text is split on commas. Code 1
 * opens a navigation deep link from the device position to a courier's coordinates. Code 2 opens
 * Mensajeria for a chosen courier, passing the user's details and that courier's name and code.
 * Any message under two characters closes the screen.
 */
package com.mivitix.mensajero507client;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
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

public class Red extends AppCompatActivity {


    /**
     * These statics are shared across instances. The mnombre, mcodigocia, mlat and mlong fields
     * are filled from alert text, and lanza1 reads them.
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
    private static String mlat = "";
    private static String mlong = "";

    /**
     * Instance fields rather than statics. They hold the device position used as the route's start
     * point.
     */
    private String Latitud;
    private String Longitud;
    WebView webview;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red);

        codigocia=getIntent().getStringExtra("codigocia");
        nombre=getIntent().getStringExtra("nombre");
        email=getIntent().getStringExtra("email");
        telefono=getIntent().getStringExtra("telefono");
        celular=getIntent().getStringExtra("celular");
        pais=getIntent().getStringExtra("pais");
        // If the intent lacks these keys the values are null, and string concatenation in the deep
        // link turns them into the text null.
        Latitud=getIntent().getStringExtra("Latitud");
        Longitud=getIntent().getStringExtra("Longitud");

        setTitle("Red de Mensajeros");

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        imei=tm.getDeviceId();

        webview = findViewById(R.id.webView6);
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

        theBaseURL = "file:///android_asset/red.html?imei="+Uri.encode(imei)+"&nombre="+Uri.encode(nombre)+"&email="+Uri.encode(email)+"&telefono="+Uri.encode(telefono)+"&celular="+Uri.encode(celular)+"&pais="+Uri.encode(pais)+"&codigocia="+Uri.encode(codigocia);
        webview.loadUrl(theBaseURL);
        // Replaces the plain client set earlier, so alerts reach the parsing logic below.
        webview.setWebChromeClient(new MiWebCromeClient1());
    }


    /**
     * Does not finish Red, so closing Mensajeria returns here. The name and code come from the
     * last code-2 alert.
     */
    private void lanza1() {

        Intent i = new Intent();
        i.putExtra("codigocia", codigocia.toString());
        i.putExtra("nombre", nombre.toString());
        i.putExtra("email", email.toString());
        i.putExtra("telefono", telefono.toString());
        i.putExtra("celular", celular.toString());
        i.putExtra("pais", pais.toString());
        i.putExtra("mnombre", mnombre.toString());
        i.putExtra("mcodigocia", mcodigocia.toString());

        i.setClass(Red.this, Mensajeria.class);
        startActivity(i);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity instead of going back in the WebView history.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    // webchome para alerta


    final class MiWebCromeClient1 extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            // Messages of zero or one character close the screen, whatever their content.
            if(message.length() < 2) {

                finish();

                result.cancel();

            } else {

                // Parsing and launching run inside the try block. Any exception becomes a short
                // toast, and result.cancel below still runs.
                try{



                    String Indica = "";
                    // Only element 0 is kept, so Indica is the first comma field.
                    String[] arrayOfertas1 = message.split(",");
                    for (int e = 0; e < arrayOfertas1.length; e++) {
                        if (e == 0) {
                            Indica = arrayOfertas1[e];
                        }
                    }
                    // Expects 1,name,lat,long. For 1,Base,9.0,-79.5: mnombre is Base, mlat is 9.0,
                    // mlong is -79.5. Missing fields stay empty because of the resets above.
                    if (Indica.equals("1")) {
                        mnombre = "";
                        mlat = "";
                        mlong = "";
                        String[] arrayOfertas = message.split(",");
                        for (int i = 0; i < arrayOfertas.length; i++) {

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

                        // An empty name, for example 1,,9,-79, means no link is launched.
                        if (!mnombre.equals("")) {

                            try {
                                // The link uses Latitud,Longitud as the ll part and the courier's
                                // coordinates as the q part, with zoom 10.
                                String urll = "waze://?ll="+Latitud+","+Longitud+"&q="+mlat+","+mlong+"&z=10";
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urll));
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                                startActivity(intent);
                            }

                        }


                    }
                    // Expects 2,name,code. For 2,Base,77, mnombre is Base and mcodigocia is 77,
                    // which are then passed to Mensajeria.
                    if (Indica.equals("2")) {
                        mnombre = "";
                        mcodigocia = "";
                        String[] arrayOfertas = message.split(",");
                        for (int i = 0; i < arrayOfertas.length; i++) {

                            if (i == 1) {
                                mnombre = arrayOfertas[i];
                            }
                            if (i == 2) {
                                mcodigocia = arrayOfertas[i];
                            }

                        }

                        if (!mnombre.equals("")) {

                            lanza1();

                        }


                    }


                } catch (Exception e)
                {
                    Toast.makeText(Red.this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                // This runs after both parsing and error handling, so the page's alert() call
                // always returns.
                result.cancel();



            }
            // Returning true stops the WebView from showing its own alert dialog.
            return true;

        }
    }

}
