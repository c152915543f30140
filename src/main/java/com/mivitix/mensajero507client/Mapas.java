/*
 * Shows a Waze live map, either at coordinates passed in the Intent or at the device's own
 * network-provider location. In the second case it also keeps reporting that location to a server.
 * onCreate loads inicio.html first; then, when mlat is empty, it asks comenzarLocalizacion for a
 * position. On success it loads the map and starts the GPSSAVE loop; otherwise it starts the GPS
 * loop. Both loops run on the shared Handler: GPS retries every 30 s until a position arrives and
 * then hands over to GPSSAVE, which sends the current coordinates every 10 s until onDestroy
 * clears the Handler.
 */
package com.mivitix.mensajero507client;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Timer;

public class Mapas extends AppCompatActivity {

    private LocationManager locManager;
    private LocationListener locListener;
    WebView webview;
    WebView webviewGps;
    private Timer timer;
    /**
     * Created on the main thread, so the runnables it posts run there and may touch the WebViews
     * and show toasts.
     */
    private Handler handler = new Handler();
    /**
     * Last dialog built by buildAlertMessageNoGps, kept so that a repeated failure does not stack
     * a second dialog while one is showing.
     */
    private AlertDialog alert;

    private String Latitud;
    private String Longitud;
    private String Precision;

    /**
     * 0 when the last location read succeeded and 1 when it returned null; onCreate and both loops
     * check it right after each comenzarLocalizacion call.
     */
    private int sinPosicion = 0;

    private static String imei="";
    private static String codigocia="";
    private static String nombre="";
    private static String email="";
    private static String telefono="";
    private static String celular="";
    private static String pais="";
    private static String theBaseURL="";
    private static String mnombre="";
    private static String mlat="";
    private static String mlong="";

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapas);

        codigocia = getIntent().getStringExtra("codigocia");
        nombre = getIntent().getStringExtra("nombre");
        email = getIntent().getStringExtra("email");
        telefono = getIntent().getStringExtra("telefono");
        celular = getIntent().getStringExtra("celular");
        pais = getIntent().getStringExtra("pais");
        mnombre = getIntent().getStringExtra("mnombre");
        mlat = getIntent().getStringExtra("mlat");
        mlong = getIntent().getStringExtra("mlong");

        // mnombre and mlat must be present in the Intent, since equals is called on them. A
        // non-empty mnombre titles the screen with that name; otherwise the user's own nombre is
        // used.
        if(!mnombre.equals("")) {
            setTitle("Mensajero: " + mnombre);
        }else{
            setTitle("Usuario: " + nombre);
        }

        TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        imei = mTelephonyManager.getDeviceId();

        webview = findViewById(R.id.webView3);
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) webview.addJavascriptInterface(this, "Mapas");

        // Bundled page loaded first, so the view shows content while the position is read;
        // cargarMapa later replaces it.
        theBaseURL = "file:///android_asset/inicio.html";
        webview.loadUrl(theBaseURL);

        // An empty mlat selects own-location mode. Otherwise the passed mlat and mlong are shown
        // once, and no loop or location listener is started.
        if(mlat.equals("")){

            comenzarLocalizacion();
            // comenzarLocalizacion sets sinPosicion synchronously from the last known location, so
            // this check sees the result of that call. For example, a last fix of 9.0,-79.4 gives
            // a map URL ending in lat=9.0&lon=-79.4.
            if (sinPosicion == 0) {
                theBaseURL = "https://www.waze.com/es-419/livemap?zoom=15&lat=" + Latitud + "&lon=" + Longitud;
                cargarMapa(theBaseURL);
                Toast.makeText(Mapas.this,
                        "Latitud: " + Latitud + " Longitud: " + Longitud, Toast.LENGTH_SHORT).show();
                GPSSAVE();
            } else {
                GPS();
            }

        }else{

            theBaseURL = "https://www.waze.com/es-419/livemap?zoom=15&lat=" + mlat + "&lon=" + mlong;
            cargarMapa(theBaseURL);

        }

    }

    /**
     * Retry loop for a first position: every 30000 ms it checks connectivity and reads the
     * location again. On success it loads the map, starts GPSSAVE and stops rescheduling itself.
     * When offline, with no position, or on any exception, it posts itself again.
     */
    public void GPS() {

        handler.postDelayed(new Runnable() {

            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                try{

                    if(isOnline()) {
                        comenzarLocalizacion();
                        if (sinPosicion == 0) {
                            theBaseURL = "https://www.waze.com/es-419/livemap?zoom=15&lat=" + Latitud + "&lon=" + Longitud;
                            cargarMapa(theBaseURL);
                            Toast.makeText(Mapas.this,
                                    "Latitud: " + Latitud + " Longitud: " + Longitud, Toast.LENGTH_SHORT).show();
                            GPSSAVE();
                        } else {
                            GPS();
                        }
                    }else{
                        GPS();
                    }

                }catch (Exception e){
                    GPS();
                }
            }
        }, 30000);

    }

    /**
     * Reporting loop: every 10000 ms, when online and a position is available, it loads the server
     * URL with the device id and current coordinates into webView4. It posts itself again on every
     * path, including failure, so it runs until onDestroy removes the Handler's callbacks.
     */
    public void GPSSAVE() {

        handler.postDelayed(new Runnable() {

            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                try{

                    if(isOnline()) {
                        comenzarLocalizacion();
                        if (sinPosicion == 0) {
                            webviewGps = findViewById(R.id.webView4);
                            webviewGps.getSettings().setJavaScriptEnabled(true);
                            webviewGps.loadUrl("http://www.courier-app.example/redempresas/movil/gps.php?imei="+imei+"&lat="+Latitud+"&lon="+Longitud);
                            webviewGps.setWebViewClient(new WebViewClient());

                            GPSSAVE();

                        } else {
                            GPSSAVE();
                        }
                    }else{
                        GPSSAVE();
                    }

                }catch (Exception e){
                    GPSSAVE();
                }
            }
        }, 10000);

    }

    /**
     * True when an active network exists and is connected or connecting; with no active network it
     * returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Removes the "Mapas" bridge before loading the web map, so the page fetched from the network
     * does not get the object added in onCreate.
     */
    private void cargarMapa(String url) {
        webview.removeJavascriptInterface("Mapas");
        webview.loadUrl(url);
    }

    /**
     * Unregisters any earlier listener before registering a new one, so repeated calls from the
     * loops leave only one listener active. The last known network location is applied
     * immediately, and the listener then keeps Latitud and Longitud current between loop ticks.
     */
    private void comenzarLocalizacion()
    {
        locManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        if (locListener != null) locManager.removeUpdates(locListener);
        Location loc = locManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
        mostrarPosicion(loc);
        locListener = new LocationListener(){
            @Override
            public void onLocationChanged(Location location) {
                mostrarPosicion(location);
            }
            @Override
            public void onProviderDisabled(String provider){
            }
            @Override
            public void onProviderEnabled(String provider){
            }
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras){
                Log.i("", "Provider Status: " + status);
            }
        };
        // The minimum interval is 30 ms and the minimum distance is 0, so every update the
        // provider delivers is passed to mostrarPosicion.
        locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30, 0, locListener);
    }

    /**
     * A null location, such as when there is no last known fix, sets sinPosicion to 1 and asks the
     * user to enable location. A non-null one stores latitude, longitude and accuracy as strings
     * and clears the flag.
     */
    private void mostrarPosicion(Location loc) {
        if(loc != null){
            try {
                Latitud = String.valueOf(loc.getLatitude());
                Longitud = String.valueOf(loc.getLongitude());
                Precision = String.valueOf(loc.getAccuracy());
                sinPosicion = 0;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        else
        {
            sinPosicion = 1;
            buildAlertMessageNoGps();
        }
    }

    private void buildAlertMessageNoGps() {
        // Skips building a new dialog while the previous one is still showing, since the GPS loop
        // can reach this method every 30 s.
        if (alert != null && alert.isShowing()) return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Su GPS parece estar deshabilitado, ¿quieres activarlo?")
                .setCancelable(false)
                .setPositiveButton("Si Activar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Opens the system location settings; the button click also closes the
                        // dialog, and a later GPS tick reads the position once one is available.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No Cerrar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        alert = builder.create();
        alert.show();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable, which ends both the GPS and GPSSAVE loops;
        // without it they would keep running and touching views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        // locListener is non-null only after comenzarLocalizacion has set locManager, so
        // locManager is available whenever this call runs.
        if (locListener != null) locManager.removeUpdates(locListener);
        super.onDestroy();
    }

    /**
     * Back just finishes; onDestroy then stops the loops and location updates.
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
}
