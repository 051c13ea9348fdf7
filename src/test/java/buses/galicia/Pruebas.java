package buses.galicia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import buses.galicia.activities.ParadaActivity;
import buses.galicia.otherclass.FhActualizacionBD;
import buses.galicia.otherclass.Utilidades;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.Servidor;

/**
 * Helpers of the tests: the stand-in server of stubs/ in this process, the waits, and the search.
 */
public class Pruebas {
    private static HttpServer servidor;

    public static void arrancarServidor() throws Exception {
        servidor = Servidor.start(8765, Path.of("stubs/server/datos.txt"));
    }

    public static void pararServidor() {
        if (servidor != null) servidor.stop(0);
        servidor = null;
    }

    public static String texto(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static SharedPreferences preferencias() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(texto(R.string.shared_preferences), 0);
    }

    /** Loads municipalities and stops from the server, as CargarDatosTask does. */
    public static void cargarDatos() {
        assertTrue(Utilidades.actualizarBDJson(RuntimeEnvironment.getApplication(), new FhActualizacionBD(0L, 0L)));
    }

    /** Runs the main looper, half a second of its clock at a time, until the condition holds. */
    public static void esperar(BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 400 && !condicion.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertTrue(condicion.getAsBoolean());
    }

    /** Types a municipality, picks it from the suggestions and selects the stop. */
    public static void elegir(ParadaActivity activity, int campo, String municipio, long parada) {
        AutoCompleteTextView texto = activity.findViewById(campo);
        texto.setText(municipio);
        texto.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Spinner spinner = activity.findViewById(campo == R.id.origen ? R.id.paradaOrigen : R.id.paradaDestino);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemIdAtPosition(i) == parada) spinner.setSelection(i);
        }
    }

    /** Presses the search FAB and waits for CargarHorarioTask to end; answers "later" when asked to rate. */
    public static void buscar(ParadaActivity activity) throws InterruptedException {
        activity.findViewById(R.id.fab).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        if (progress.findViewById(R.id.bodyLayout).getVisibility() == View.VISIBLE) {
            progress.findViewById(R.id.buttonMasTarde).performClick();
        }
        esperar(() -> !progress.isShowing());
    }
}
