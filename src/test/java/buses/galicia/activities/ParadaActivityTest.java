/*
 * Robolectric tests of the search screen: a full search and its schedule screen, missing stops, a
 * day with no trips, a server that is down, the rating prompt shown during a search, and the
 * one-time warning popups. Before each test the local server is started and the database is loaded
 * through Pruebas, and after it the server is stopped. Searches go through elegir, which types a
 * municipality and selects a stop by id. buscar then presses the FAB and waits for the progress
 * dialog to close.
 */
package buses.galicia.activities;

import static buses.galicia.Pruebas.buscar;
import static buses.galicia.Pruebas.elegir;
import static buses.galicia.Pruebas.esperar;
import static buses.galicia.Pruebas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParadaActivityTest {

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
    public void buscaYMuestraUnHorario() throws Exception {
        ParadaActivity activity = Robolectric.buildActivity(ParadaActivity.class).setup().get();
        // The server data holds six municipalities, and the origin field's adapter offers all of
        // them before anything is typed.
        assertEquals(6, ((AutoCompleteTextView) activity.findViewById(R.id.origen)).getAdapter().getCount());
        elegir(activity, R.id.origen, "A Coruña", 1001);
        elegir(activity, R.id.destino, "Santiago de Compostela", 2001);
        buscar(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The trip counts travel as int extras keyed by string resources. The trip 1001 to 2001
        // expects 7 outward and 6 return trips, and the same counts must reach the two tabs below.
        assertEquals(7, intent.getIntExtra(texto(R.string.bundle_num_hor_ida), 0));
        assertEquals(6, intent.getIntExtra(texto(R.string.bundle_num_hor_vuelta), 0));
        AdaptadorBD bd = new AdaptadorBD(RuntimeEnvironment.getApplication()).open();
        // A successful search also records the trip as recent.
        assertTrue(bd.isReciente(1001, 2001));
        bd.close();

        HorarioActivity horario = Robolectric.buildActivity(HorarioActivity.class, intent).setup().get();
        // Idling lets the pager create its fragments and the RecyclerViews lay out their rows
        // before getChildAt is used.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A Coruña", ((TextView) horario.findViewById(R.id.header_org)).getText().toString());
        assertEquals("Santiago de Compostela", ((TextView) horario.findViewById(R.id.header_dst)).getText().toString());
        ViewPager viewPager = horario.findViewById(R.id.viewPager);
        assertEquals(texto(R.string.tab_horario_ida), viewPager.getAdapter().getPageTitle(0));
        assertEquals(texto(R.string.tab_horario_vuelta), viewPager.getAdapter().getPageTitle(1));
        RecyclerView ida = (RecyclerView) horario.getSupportFragmentManager().getFragments().get(0).getView();
        RecyclerView vuelta = (RecyclerView) horario.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals(7, ida.getAdapter().getItemCount());
        assertEquals(6, vuelta.getAdapter().getItemCount());
        // fila joins a row's departure, arrival, travel time and cost with spaces, so each
        // expected string covers all four fields.
        assertEquals("07:10 08:00 0:50 h 6.50 €", fila(ida, 0));
        assertEquals("08:00 08:45 0:45 h 7.80 €", fila(ida, 1));
        assertEquals("09:40 10:30 0:50 h 6.50 €", fila(ida, 2));
    }

    @Test
    public void sinParadaAvisa() throws Exception {
        ParadaActivity activity = Robolectric.buildActivity(ParadaActivity.class).setup().get();
        activity.findViewById(R.id.fab).performClick();
        assertEquals(texto(R.string.error_parada), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sinViajesEseDiaCierraElHorario() throws Exception {
        ParadaActivity activity = Robolectric.buildActivity(ParadaActivity.class).setup().get();
        elegir(activity, R.id.origen, "A Coruña", 1001);
        elegir(activity, R.id.destino, "Santiago de Compostela", 2001);
        activity.findViewById(R.id.editFecha).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 0 is the first month of the year, and the
        // field must show it as 01 in day-month-year order.
        picker.updateDate(2030, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15-01-2030", ((TextView) activity.findViewById(R.id.fechaSalida)).getText().toString());
        buscar(activity);

        HorarioActivity horario = Robolectric.buildActivity(HorarioActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The search itself succeeds but finds no trips that day, so HorarioActivity is the one
        // that warns and then finishes right after it is created.
        assertEquals(texto(R.string.warning_nodata_horario), ShadowToast.getTextOfLatestToast());
        assertTrue(horario.isFinishing());
    }

    @Test
    public void sinServicioAvisaYNoSigue() throws Exception {
        ParadaActivity activity = Robolectric.buildActivity(ParadaActivity.class).setup().get();
        elegir(activity, R.id.origen, "A Coruña", 1001);
        elegir(activity, R.id.destino, "Lugo", 4001);
        // The server is stopped only after the stops are chosen, so only the schedule request
        // fails and the toast shows the schedule error.
        Pruebas.pararServidor();
        buscar(activity);
        assertEquals(texto(R.string.error_horario2), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * "Rate" opens the market and the search ends on coming back; the back key lets it end too;
     * "never" is stored and hides the prompt.
     */
    @Test
    public void valoracion() throws Exception {
        // The controller is kept so the activity can be paused and resumed later, as happens when
        // returning from the market.
        ActivityController<ParadaActivity> controller = Robolectric.buildActivity(ParadaActivity.class).setup();
        ParadaActivity activity = controller.get();
        elegir(activity, R.id.origen, "Lugo", 4001);
        elegir(activity, R.id.destino, "Mondoñedo", 5001);

        activity.findViewById(R.id.fab).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        TextView cuerpo = progress.findViewById(R.id.textLayout);
        // The progress dialog carries the rating prompt, so the test waits until its body text
        // reaches dialog_rating_body2 before pressing a button.
        esperar(() -> texto(R.string.dialog_rating_body2).equals(cuerpo.getText().toString()));
        progress.findViewById(R.id.buttonValorar).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(texto(R.string.url_google_play) + "buses.galicia", market.getDataString());
        // Pausing and resuming acts as the return from the market. Only then does the dialog close
        // and the schedule screen open.
        controller.pause().resume();
        esperar(() -> !progress.isShowing());
        assertEquals(HorarioActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.fab).performClick();
        // Cancelling the dialog, as the back key does, still lets the search finish and start
        // HorarioActivity.
        ShadowDialog.getLatestDialog().cancel();
        esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HorarioActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.fab).performClick();
        Dialog progress2 = ShadowDialog.getLatestDialog();
        progress2.findViewById(R.id.buttonNoValorar).performClick();
        esperar(() -> !progress2.isShowing());
        // Pressing "never" stores -1 under the rating_bar key, which the next search reads to hide
        // the prompt body.
        assertEquals(-1, Pruebas.preferencias().getInt(texto(R.string.rating_bar), 0));
        assertEquals(HorarioActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.fab).performClick();
        Dialog progress3 = ShadowDialog.getLatestDialog();
        // With the prompt turned off, the dialog shows only its progress title, and the search
        // completes with no button pressed.
        assertEquals(View.GONE, progress3.findViewById(R.id.bodyLayout).getVisibility());
        assertEquals(texto(R.string.progress_horario_tittle), ((TextView) progress3.findViewById(R.id.tittleText)).getText().toString());
        esperar(() -> !progress3.isShowing());
        assertEquals(HorarioActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void avisosUnaSolaVez() throws Exception {
        Robolectric.buildActivity(ParadaActivity.class).setup();
        Dialog aviso = ShadowDialog.getLatestDialog();
        assertEquals(texto(R.string.popup1_body), ((TextView) aviso.findViewById(R.id.bodyText)).getText().toString());
        aviso.findViewById(R.id.buttonEntendido).performClick();
        assertFalse(aviso.isShowing());
        ParadaActivity activity = Robolectric.buildActivity(ParadaActivity.class).setup().get();
        // The second ParadaActivity shows no new dialog, since the latest one is still the first
        // warning. This proves the "understood" press was remembered.
        assertSame(aviso, ShadowDialog.getLatestDialog());

        elegir(activity, R.id.origen, "A Coruña", 1001);
        elegir(activity, R.id.destino, "Padrón", 3001);
        buscar(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(HorarioActivity.class, intent).setup();
        Dialog aviso2 = ShadowDialog.getLatestDialog();
        assertEquals(texto(R.string.popup2_body), ((TextView) aviso2.findViewById(R.id.bodyText)).getText().toString());
        Robolectric.buildActivity(HorarioActivity.class, intent).setup();
        // Building the schedule screen again from the same intent shows no new popup, because its
        // warning was also stored as seen.
        assertSame(aviso2, ShadowDialog.getLatestDialog());
    }

    /**
     * Reads the four text fields of the row at the given child position. Rows not laid out on
     * screen are not children, so only visible positions can be read.
     */
    private static String fila(RecyclerView lista, int posicion) {
        View fila = lista.getChildAt(posicion);
        return ((TextView) fila.findViewById(R.id.horarioSalida)).getText() + " " + ((TextView) fila.findViewById(R.id.horarioLlegada)).getText()
                + " " + ((TextView) fila.findViewById(R.id.tiempoViaje)).getText() + " " + ((TextView) fila.findViewById(R.id.costeViaje)).getText();
    }
}
