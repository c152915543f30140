/*
 * Robolectric tests of Mapas (menu code "5") and Publicidad (code "6") that advance the main
 * looper's clock to check timed work. Mapas shows a position in a Waze live map and sends the
 * user's position to gps.php on a delay. The tests also check that it keeps one location listener,
 * stops both when destroyed, and asks to enable GPS without a position. Publicidad shows a local
 * page first and the advert page two seconds later.
 */
package com.mivitix.mensajero507client;

import static com.mivitix.mensajero507client.MenuprincipalTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapasTest {

    /**
     * The latitude is appended after this, then "&lon=" and the longitude, e.g.
     * lat=8.98&lon=-79.52.
     */
    static final String MAPA = "https://www.waze.com/es-419/livemap?zoom=15&lat=";

    @Test
    public void muestraLaPosicionYLaEnviaCada10s() {
        Mapas mapas = abre(Mapas.class, "5");
        assertEquals(MAPA + "8.98&lon=-79.52", shadowOf((WebView) mapas.findViewById(R.id.webView3)).getLastLoadedUrl());
        assertEquals("Latitud: 8.98 Longitud: -79.52", ShadowToast.getTextOfLatestToast());

        // Advancing the clock 11 seconds runs every delayed task due by then, so the first send,
        // due after about 10 seconds, has happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("http://www.courier-app.example/redempresas/movil/gps.php?imei=" + IMEI + "&lat=8.98&lon=-79.52",
                shadowOf((WebView) mapas.findViewById(R.id.webView4)).getLastLoadedUrl());
        assertEquals(1, localizacion().getLocationUpdateListeners().size());
    }

    @Test
    public void alSalirDejaDeBuscarYDeEnviarLaPosicion() {
        // Called directly because this test builds Mapas without going through abre.
        conTelefonoYPosicion();
        ActivityController<Mapas> mapas = Robolectric.buildActivity(Mapas.class, new Intent().putExtra("mnombre", "")
                .putExtra("mlat", "").putExtra("mlong", "")).setup();
        WebView gps = mapas.get().findViewById(R.id.webView4);
        // Destroying before the clock moves shows the pending send is dropped: webView4 never
        // loads a URL and the location listener is removed.
        mapas.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadowOf(gps).getLastLoadedUrl());
        assertEquals(0, localizacion().getLocationUpdateListeners().size());
    }

    @Test
    public void sinPosicionPideActivarElGps() {
        // No device ID or position is set in this test, so Mapas has no location and shows the GPS
        // dialog.
        Mapas mapas = Robolectric.buildActivity(Mapas.class, new Intent().putExtra("mnombre", "")
                .putExtra("mlat", "").putExtra("mlong", "").putExtra("nombre", "Ana")).setup().get();
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Su GPS parece estar deshabilitado, ¿quieres activarlo?", shadowOf(dialogo).getMessage().toString());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's click work is posted to the main looper, so idling is needed before the
        // settings Intent appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(mapas).getNextStartedActivity().getAction());
    }

    @Test
    public void muestraElMapaDeUnMensajero() {
        // Non-empty mnombre, mlat and mlong make Mapas show that messenger instead of the user,
        // and set the title from mnombre.
        Mapas mapas = Robolectric.buildActivity(Mapas.class, new Intent().putExtra("mnombre", "Pedro")
                .putExtra("mlat", "8.99").putExtra("mlong", "-79.51")).setup().get();
        assertEquals("Mensajero: Pedro", mapas.getTitle().toString());
        assertEquals(MAPA + "8.99&lon=-79.51", shadowOf((WebView) mapas.findViewById(R.id.webView3)).getLastLoadedUrl());
    }

    @Test
    public void publicidadCargaYLuegoMuestraElAnuncio() {
        Publicidad publicidad = abre(Publicidad.class, "6");
        WebView webview = publicidad.findViewById(R.id.webView10);
        assertEquals("file:///android_asset/inicio.html", shadowOf(webview).getLastLoadedUrl());
        // After two seconds the local inicio.html is replaced by publicidad.php with publi set to
        // the user's codigocia, C01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("http://www.courier-network.example/redempresas/movil/publicidad.php?publi=C01",
                shadowOf(webview).getLastLoadedUrl());
    }
}
