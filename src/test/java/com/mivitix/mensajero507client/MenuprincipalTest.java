/*
 * Shared Robolectric fixtures, imported statically by the other screen tests, plus a test of the
 * menu itself. The helpers set a fake device ID and a last known network position, and replay a
 * page alert through the WebView's current chrome client. Others put and check the six user
 * fields, accept the latest dialog, and open any screen by starting the menu with the user and
 * sending its code.
 */
package com.mivitix.mensajero507client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MenuprincipalTest {

    static final String IMEI = "356938035643809";
    static final String[] CAMPOS = {"codigocia", "nombre", "email", "telefono", "celular", "pais"};
    static final String[] USUARIO = {"C01", "Ana", "ana@correo.pa", "2000000", "60000000", "Panama"};
    // la consulta con que Datos, Red y Ofertas cargan su pagina
    static final String CONSULTA = "?imei=" + IMEI + "&nombre=Ana&email=ana%40correo.pa&telefono=2000000"
            + "&celular=60000000&pais=Panama&codigocia=C01";

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Must run before an activity is built, since onCreate reads the device ID and screens read
     * the cached network fix.
     */
    static void conTelefonoYPosicion() {
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        Location loc = new Location(LocationManager.NETWORK_PROVIDER);
        loc.setLatitude(8.98);
        loc.setLongitude(-79.52);
        localizacion().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, loc);
    }

    static ShadowLocationManager localizacion() {
        return shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
    }

    // lo que hace la pagina: un alert que el WebChromeClient de la pantalla recibe y responde
    static void alerta(WebView webview, String mensaje) {
        // The receiver does nothing; only whether the result was cancelled is checked.
        JsResult respuesta = new JsResult(r -> { });
        // Uses whichever chrome client is set last on the WebView, which for the menu is
        // MiWebCromeClient1.
        shadowOf(webview).getWebChromeClient().onJsAlert(webview, "", mensaje, respuesta);
        assertTrue("la pagina queda esperando el alert " + mensaje, shadowOf(respuesta).wasCancelled());
    }

    static Intent conUsuario(Intent intent) {
        for (int i = 0; i < CAMPOS.length; i++) intent.putExtra(CAMPOS[i], USUARIO[i]);
        return intent;
    }

    /**
     * valores needs at least six entries in CAMPOS order; fewer throws
     * ArrayIndexOutOfBoundsException, and passing USUARIO fills the varargs directly.
     */
    static void tieneUsuario(Intent intent, String... valores) {
        for (int i = 0; i < CAMPOS.length; i++) assertEquals(CAMPOS[i], valores[i], intent.getStringExtra(CAMPOS[i]));
    }

    // el dialogo de la pantalla: su texto y su boton Aceptar
    static void aceptaElAviso(String texto) {
        AlertDialog aviso = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(texto, shadowOf(aviso).getMessage().toString());
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click handling posted to the main looper, so finish and similar effects
        // happen before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // el menu con los datos del usuario abre una pantalla con su alerta, y la pantalla arranca
    static <T extends Activity> T abre(Class<T> pantalla, String codigo) {
        // Order matters: the phone and position must exist before the menu is built. The target is
        // then built from the very Intent the menu started, so it receives the menu's extras.
        conTelefonoYPosicion();
        Menuprincipal menu = Robolectric.buildActivity(Menuprincipal.class,
                conUsuario(new Intent(app(), Menuprincipal.class))).setup().get();
        alerta(menu.findViewById(R.id.webView1), codigo);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(pantalla, intent).setup().get();
    }

    @Test
    public void arrancaDesdeElLauncherYAbreLasPantallas() {
        conTelefonoYPosicion();
        // The launcher Intent has no extras, so the menu's fields are "" and the loaded URL ends
        // with "nombre=".
        Intent lanza = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(Menuprincipal.class.getName(), lanza.getComponent().getClassName());
        Menuprincipal menu = Robolectric.buildActivity(Menuprincipal.class, lanza).setup().get();
        WebView webview = menu.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/menuprincipal.html?imei=" + IMEI + "&nombre=",
                shadowOf(webview).getLastLoadedUrl());

        alerta(webview, "2");
        Intent red = shadowOf(menu).getNextStartedActivity();
        assertEquals(Red.class.getName(), red.getComponent().getClassName());
        assertEquals("8.98", red.getStringExtra("Latitud"));
        assertEquals("-79.52", red.getStringExtra("Longitud"));

        // getNextStartedActivity removes each Intent it returns, so after taking Red's at 429 this
        // one is the Datos Intent, with all six fields empty.
        alerta(webview, "1");
        Intent datos = shadowOf(menu).getNextStartedActivity();
        assertEquals(Datos.class.getName(), datos.getComponent().getClassName());
        assertTrue(menu.isFinishing());
        tieneUsuario(datos, "", "", "", "", "", "");
    }
}
