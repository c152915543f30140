/*
 * Robolectric tests of Datos opened from the menu with code "1". They check its page query and its
 * handling of alerts from two WebViews. webView2 loads very.php, whose alert returns the stored
 * record as codigocia,nombre,email,telefono,celular,pais. The tests also check the toasts shown
 * and the Intent Datos starts next.
 */
package com.mivitix.mensajero507client;

import static com.mivitix.mensajero507client.MenuprincipalTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DatosTest {

    @Test
    public void guardaYVerificaAlUsuario() {
        Datos datos = abre(Datos.class, "1");
        WebView webview = datos.findViewById(R.id.webView9);
        assertEquals("file:///android_asset/datos.html" + CONSULTA, shadowOf(webview).getLastLoadedUrl());
        // A prompt text that is not a command must still be cancelled, which alerta asserts.
        alerta(webview, "Escriba su nombre.");

        // Code "3" makes Datos load very.php for this device in webView2.
        alerta(webview, "3");
        WebView very = datos.findViewById(R.id.webView2);
        assertEquals("http://www.courier-app.example/redempresas/movil/very.php?imei=" + IMEI,
                shadowOf(very).getLastLoadedUrl());
        alerta(very, "C02,Ana,ana@nuevo.pa,2000001,60000001,Colombia");
        assertEquals("Bienvenido: Ana", ShadowToast.getTextOfLatestToast());

        // Back starts the menu again, carrying the record received at 171 rather than the one
        // Datos was opened with.
        datos.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent menu = shadowOf(datos).getNextStartedActivity();
        assertEquals(Menuprincipal.class.getName(), menu.getComponent().getClassName());
        tieneUsuario(menu, "C02", "Ana", "ana@nuevo.pa", "2000001", "60000001", "Colombia");
    }

    @Test
    public void sinNombrePideActualizarYSinRegistroNoSaluda() {
        Datos datos = abre(Datos.class, "1");
        alerta(datos.findViewById(R.id.webView9), "3");
        WebView very = datos.findViewById(R.id.webView2);

        // An empty nombre field makes Datos start itself again with the record and ask for an
        // update.
        alerta(very, "C02,,ana@nuevo.pa,2000001,60000001,Colombia");
        Intent otra = shadowOf(datos).getNextStartedActivity();
        assertEquals(Datos.class.getName(), otra.getComponent().getClassName());
        tieneUsuario(otra, "C02", "", "ana@nuevo.pa", "2000001", "60000001", "Colombia");
        assertEquals("Debe Actualizar sus datos.", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // "No Hay" is the reply for a device with no record, and it must produce no toast.
        alerta(very, "No Hay");
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
