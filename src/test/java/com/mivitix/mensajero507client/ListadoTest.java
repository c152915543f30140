/*
 * Robolectric tests of Listado (menu code "4") and Ofertas (code "3"), each opened through the
 * menu. They check the page URL, the Waze intent built from a messenger's position, and reloading
 * after a send. They also check the confirmation dialog and that each screen finishes.
 */
package com.mivitix.mensajero507client;

import static com.mivitix.mensajero507client.MenuprincipalTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListadoTest {

    @Test
    public void listaLasMensajeriasYLlevaConWaze() {
        Listado listado = abre(Listado.class, "4");
        WebView webview = listado.findViewById(R.id.webView7);
        String pagina = "file:///android_asset/listado.html?imei=" + IMEI + "&codigocia=C01";
        assertEquals(pagina, shadowOf(webview).getLastLoadedUrl());

        // Activity resolution is not checked here, so the waze: intent is recorded even though no
        // app handles it; RedTest.WAZE shows the user at 8.98,-79.52 and Pedro at 8.99,-79.51.
        alerta(webview, "1,Pedro,8.99,-79.51");
        assertEquals(RedTest.WAZE, shadowOf(listado).getNextStartedActivity().getDataString());

        // Loading about:blank first proves that "Enviado" reloads the listing: its URL becomes the
        // last loaded again.
        webview.loadUrl("about:blank");
        alerta(webview, "Enviado");
        assertEquals(pagina, shadowOf(webview).getLastLoadedUrl());

        alerta(webview, "1");
        aceptaElAviso("Su Mensajería fue enviada con éxito.");
        assertTrue(listado.isFinishing());
    }

    @Test
    public void ofertasAbreLaRedYAceptaUnaOferta() {
        Ofertas ofertas = abre(Ofertas.class, "3");
        WebView webview = ofertas.findViewById(R.id.webView8);
        assertEquals("file:///android_asset/ofertas.html" + CONSULTA, shadowOf(webview).getLastLoadedUrl());

        alerta(webview, "3");
        Intent red = shadowOf(ofertas).getNextStartedActivity();
        assertEquals(Red.class.getName(), red.getComponent().getClassName());
        tieneUsuario(red, USUARIO);
        assertTrue(ofertas.isFinishing());

        // A second Ofertas is built from the first one's Intent because the first is already
        // finishing.
        Ofertas otra = Robolectric.buildActivity(Ofertas.class, ofertas.getIntent()).setup().get();
        alerta(otra.findViewById(R.id.webView8), "1");
        aceptaElAviso("Su Mensajería fue procesada con éxito.");
        assertTrue(otra.isFinishing());
    }
}
