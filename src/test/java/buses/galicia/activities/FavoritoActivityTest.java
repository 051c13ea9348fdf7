/*
 * Robolectric tests of the favourite flow: marking a found trip as favourite from the schedule
 * screen, picking a stored favourite to fill the search, and the warning when nothing is stored.
 * setUp starts the local HTTP server through Pruebas and loads municipalities and stops before
 * each test. tearDown stops the server so the next test can bind the same port again. The tests
 * drive real activities and pass Intents and results between them by hand through the shadow of
 * the starting activity.
 */
package buses.galicia.activities;

import static buses.galicia.Pruebas.buscar;
import static buses.galicia.Pruebas.elegir;
import static buses.galicia.Pruebas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import buses.galicia.Pruebas;
import buses.galicia.R;
import buses.galicia.database.AdaptadorBD;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritoActivityTest {

    @Before
    public void setUp() throws Exception {
        Pruebas.arrancarServidor();
        Pruebas.cargarDatos();
    }

    @After
    public void tearDown() {
        Pruebas.pararServidor();
    }

    @Test
    public void estrellaAnadeYQuitaFavorito() throws Exception {
        ParadaActivity parada = Robolectric.buildActivity(ParadaActivity.class).setup().get();
        elegir(parada, R.id.origen, "Santiago de Compostela", 2002);
        elegir(parada, R.id.destino, "Padrón", 3001);
        buscar(parada);
        // The schedule screen is built from the intent ParadaActivity started after the search, so
        // it receives the same trip, 2002 to 3001.
        HorarioActivity horario = Robolectric.buildActivity(HorarioActivity.class, shadowOf(parada).getNextStartedActivity()).setup().get();
        FloatingActionButton fab = horario.findViewById(R.id.fab);
        AdaptadorBD bd = new AdaptadorBD(RuntimeEnvironment.getApplication());

        fab.performClick();
        // Idling the main looper applies the snackbar and icon change posted by the click before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(texto(R.string.fav_add), ((TextView) horario.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(fab.getDrawable()).getCreatedFromResId());
        assertTrue(bd.open().isFavorito(2002, 3001));
        bd.close();

        // A second press on the same FAB toggles the trip back, so the snackbar text, the star
        // drawable and the database row all switch to the removed state.
        fab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(texto(R.string.fav_remove), ((TextView) horario.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals(android.R.drawable.btn_star_big_off, shadowOf(fab.getDrawable()).getCreatedFromResId());
        assertFalse(bd.open().isFavorito(2002, 3001));
        bd.close();
    }

    @Test
    public void favoritoRellenaLaBusqueda() throws Exception {
        // One favourite and one recent trip are inserted straight into the database so
        // FavoritoActivity has content for both tabs.
        AdaptadorBD bd = new AdaptadorBD(RuntimeEnvironment.getApplication()).open();
        bd.insertarFavorito(1001, 4001);
        bd.insertarReciente(2001, 3001);
        bd.close();
        ParadaActivity parada = Robolectric.buildActivity(ParadaActivity.class).setup().get();
        parada.findViewById(R.id.favorite_image).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(parada).getNextStartedActivityForResult();
        assertEquals(ParadaActivity.PROCESAR_FAVORITO, pedido.requestCode);

        FavoritoActivity favorito = Robolectric.buildActivity(FavoritoActivity.class, pedido.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager viewPager = favorito.findViewById(R.id.viewPager);
        assertEquals(texto(R.string.tab_favorito), viewPager.getAdapter().getPageTitle(0));
        assertEquals(texto(R.string.tab_reciente), viewPager.getAdapter().getPageTitle(1));
        // The test takes fragment 1 as the recent tab and fragment 0 as the favourite tab,
        // matching the order in which FavoritoActivity adds them.
        RecyclerView recientes = (RecyclerView) favorito.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals("Santiago de Compostela", ((TextView) recientes.getChildAt(0).findViewById(R.id.favMunicipioOrigen)).getText().toString());
        RecyclerView favoritos = (RecyclerView) favorito.getSupportFragmentManager().getFragments().get(0).getView();
        favoritos.getChildAt(0).performClick();
        assertTrue(favorito.isFinishing());
        // A tapped favourite returns code 1, which differs from RESULT_OK (-1); the empty case
        // returns RESULT_OK to mean no data.
        assertEquals(1, shadowOf(favorito).getResultCode());

        // receiveResult hands the result back to ParadaActivity, which must then fill both fields
        // and select stops 1001 and 4001 from the favourite.
        shadowOf(parada).receiveResult(pedido.intent, shadowOf(favorito).getResultCode(), shadowOf(favorito).getResultIntent());
        assertEquals("A Coruña", ((EditText) parada.findViewById(R.id.origen)).getText().toString());
        assertEquals("Lugo", ((EditText) parada.findViewById(R.id.destino)).getText().toString());
        assertEquals(1001, ((Spinner) parada.findViewById(R.id.paradaOrigen)).getSelectedItemId());
        assertEquals(4001, ((Spinner) parada.findViewById(R.id.paradaDestino)).getSelectedItemId());
    }

    @Test
    public void sinFavoritosAvisa() throws Exception {
        ParadaActivity parada = Robolectric.buildActivity(ParadaActivity.class).setup().get();
        parada.findViewById(R.id.favorite_image).performClick();
        // With an empty database nothing is stored, so FavoritoActivity finishes inside onCreate
        // with RESULT_OK and ParadaActivity answers with a toast.
        Intent pedido = shadowOf(parada).getNextStartedActivity();
        FavoritoActivity favorito = Robolectric.buildActivity(FavoritoActivity.class, pedido).setup().get();
        assertTrue(favorito.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(favorito).getResultCode());

        shadowOf(parada).receiveResult(pedido, shadowOf(favorito).getResultCode(), shadowOf(favorito).getResultIntent());
        assertEquals(texto(R.string.warning_nodata_favorito), ShadowToast.getTextOfLatestToast());
    }
}
