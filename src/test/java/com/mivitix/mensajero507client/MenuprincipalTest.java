package com.mivitix.mensajero507client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuprincipalTest {

    static void alerta(WebView webview, String mensaje) {
        shadowOf(webview).getWebChromeClient().onJsAlert(webview, "", mensaje, new JsResult(r -> { }));
    }

    @Test
    public void arrancaDesdeElLauncherYAbreLasPantallas() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        Location loc = new Location(LocationManager.NETWORK_PROVIDER);
        loc.setLatitude(8.98);
        loc.setLongitude(-79.52);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, loc);

        Intent lanza = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Menuprincipal.class.getName(), lanza.getComponent().getClassName());
        Menuprincipal menu = Robolectric.buildActivity(Menuprincipal.class, lanza).setup().get();
        WebView webview = menu.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/menuprincipal.html?imei=356938035643809&nombre=",
                shadowOf(webview).getLastLoadedUrl());

        alerta(webview, "2");
        Intent red = shadowOf(menu).getNextStartedActivity();
        assertEquals(Red.class.getName(), red.getComponent().getClassName());
        assertEquals("8.98", red.getStringExtra("Latitud"));
        assertEquals("-79.52", red.getStringExtra("Longitud"));

        alerta(webview, "1");
        Intent datos = shadowOf(menu).getNextStartedActivity();
        assertEquals(Datos.class.getName(), datos.getComponent().getClassName());
        assertTrue(menu.isFinishing());
        for (String extra : new String[]{"codigocia", "nombre", "email", "telefono", "celular", "pais"}) {
            assertEquals("", datos.getStringExtra(extra));
        }
    }
}
