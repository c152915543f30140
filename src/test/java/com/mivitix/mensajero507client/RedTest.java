/*
 * Robolectric tests of Red (menu code "2") and Mensajeria. Red opens Waze at a messenger's
 * position, or the store page for Waze when Waze cannot be resolved. It opens Mensajeria with the
 * messenger's name and code, and finishes on "0". Mensajeria sends a message with a confirmation
 * dialog, or closes on cancel.
 */
package com.mivitix.mensajero507client;

import static com.mivitix.mensajero507client.MenuprincipalTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class RedTest {

    /**
     * ll is the user's position set by conTelefonoYPosicion, q the messenger's from the alert
     * "1,Pedro,8.99,-79.51".
     */
    static final String WAZE = "waze://?ll=8.98,-79.52&q=8.99,-79.51&z=10";

    // una app que toma el esquema dado, como Waze (waze:) o la tienda (market:)
    static void atiende(String esquema) {
        // Registers a fake activity with an ACTION_VIEW filter for the scheme, so Intents with
        // that scheme resolve when activity checking is on.
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        ComponentName componente = new ComponentName("app." + esquema, "app." + esquema + ".Abre");
        pm.addActivityIfNotPresent(componente);
        IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        filtro.addDataScheme(esquema);
        pm.addIntentFilterForActivity(componente, filtro);
    }

    @Test
    public void llevaConWazeOALaTiendaYEnviaUnaMensajeria() {
        Red red = abre(Red.class, "2");
        WebView webview = red.findViewById(R.id.webView6);
        assertEquals("file:///android_asset/red.html" + CONSULTA, shadowOf(webview).getLastLoadedUrl());

        alerta(webview, "1,Pedro,8.99,-79.51");
        assertEquals(WAZE, shadowOf(red).getNextStartedActivity().getDataString());

        // With checking on, the waze: Intent no longer resolves, since no app is registered for
        // it; only market: is, so the same alert now opens the store page.
        shadowOf(red.getApplication()).checkActivities(true);
        atiende("market");
        alerta(webview, "1,Pedro,8.99,-79.51");
        assertEquals("market://details?id=com.waze", shadowOf(red).getNextStartedActivity().getDataString());

        // The alert "2,name,code" opens Mensajeria with mnombre and mcodigocia plus the user's six
        // fields.
        alerta(webview, "2,Pedro,M01");
        Intent intent = shadowOf(red).getNextStartedActivity();
        assertEquals(Mensajeria.class.getName(), intent.getComponent().getClassName());
        assertEquals("Pedro", intent.getStringExtra("mnombre"));
        assertEquals("M01", intent.getStringExtra("mcodigocia"));
        tieneUsuario(intent, USUARIO);

        Mensajeria mensajeria = Robolectric.buildActivity(Mensajeria.class, intent).setup().get();
        WebView pagina = mensajeria.findViewById(R.id.webView5);
        assertEquals("file:///android_asset/mensajeria.html?imei=" + IMEI + "&nombre=Ana&mnombre=Pedro"
                + "&mcodigocia=M01&codigocia=C01", shadowOf(pagina).getLastLoadedUrl());
        alerta(pagina, "1");
        aceptaElAviso("Su Mensajería fue enviada con éxito.");
        assertTrue(mensajeria.isFinishing());

        // Code "0" finishes Red itself.
        alerta(webview, "0");
        assertTrue(red.isFinishing());
    }

    @Test
    public void cancelarCierraLaMensajeria() {
        // Built directly with the user rather than through abre, so no device ID or position is
        // set.
        Mensajeria mensajeria = Robolectric.buildActivity(Mensajeria.class, conUsuario(new Intent())).setup().get();
        alerta(mensajeria.findViewById(R.id.webView5), "2");
        assertTrue(mensajeria.isFinishing());
    }
}
