/*
 * Tests the first launch of InicioActivity. With the local server running, it loads the data,
 * stores the update times and opens ParadaActivity. With no server, it shows a connection error
 * and starts nothing. There is no setUp, so each test decides whether to start the server.
 * tearDown always calls pararServidor, which does nothing when the server was never started.
 */
package buses.galicia.activities;

import static buses.galicia.Pruebas.esperar;
import static buses.galicia.Pruebas.texto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import buses.galicia.Pruebas;
import buses.galicia.R;
import buses.galicia.database.AdaptadorBD;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class InicioActivityTest {

    @After
    public void tearDown() {
        Pruebas.pararServidor();
    }

    @Test
    public void primerInicioCargaLosDatosYAbreParada() throws Exception {
        Pruebas.arrancarServidor();
        InicioActivity activity = Robolectric.buildActivity(InicioActivity.class).setup().get();
        // esperar advances the main looper in steps until the activity finishes, giving the
        // loading task time to finish its requests to the server.
        esperar(activity::isFinishing);
        assertEquals(texto(R.string.progress_tittle), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(texto(R.string.ok_update), ShadowToast.getTextOfLatestToast());
        assertEquals(ParadaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        AdaptadorBD bd = new AdaptadorBD(RuntimeEnvironment.getApplication()).open();
        // assertArrayEquals also checks order, so any change in how the names are ordered, or in
        // the server data, breaks this line.
        assertArrayEquals(new String[]{"A Coruña", "Padrón", "Santiago de Compostela", "Lugo", "Mondoñedo", "Ourense"},
                bd.obtenerArrayTotalMunicipio());
        Cursor paradas = bd.obtenerParadaPorMunicipio("A Coruña");
        assertEquals(2, paradas.getCount());
        assertEquals("Estación de autobuses", paradas.getString(1));
        paradas.close();
        bd.close();
        long fecha = new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-01").getTime();
        // Both update times must equal the parsed day at local midnight, because SimpleDateFormat
        // with no zone set parses in the default time zone.
        assertEquals(fecha, Pruebas.preferencias().getLong(texto(R.string.fh_municipio), 0));
        assertEquals(fecha, Pruebas.preferencias().getLong(texto(R.string.fh_parada), 0));
    }

    @Test
    public void primerInicioSinServidorNoSigue() throws Exception {
        InicioActivity activity = Robolectric.buildActivity(InicioActivity.class).setup().get();
        esperar(activity::isFinishing);
        assertEquals(texto(R.string.error_conect), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
