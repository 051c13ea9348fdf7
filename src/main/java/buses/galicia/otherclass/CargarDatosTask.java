package buses.galicia.otherclass;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import buses.galicia.R;
import buses.galicia.activities.InicioActivity;
import buses.galicia.activities.ParadaActivity;
import buses.galicia.database.AdaptadorBD;

import java.util.Date;

/**
 * Tarea asíncrona que actualiza los datos de la BD.
 */
public class CargarDatosTask extends AsyncTask<String, Void, Boolean> {
    /**
     * 3000 ms, passed to DelayedProgressDialog.show.
     */
    private final int DELAY_MILIS = 3000;
    /**
     * 24 h * 60 min * 60 s * 1000 ms = 86,400,000 ms, the maximum age of the stored timestamps.
     */
    private final int DAY_TO_MILIS = 86400000;
    /**
     * 0 shows the success toast, -1 means the update failed but old data is kept, -2 means the
     * update failed with no usable data.
     */
    private int toast_message = 0;
    private InicioActivity activity;
    private ProgressDialog progress;

    public CargarDatosTask(InicioActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        //Mostrar un dialog con la carga
        progress = DelayedProgressDialog.show(activity, activity.getResources().getString(R.string.progress_tittle), activity.getResources().getString(R.string.progress_body), DELAY_MILIS);
    }

    /**
     * @return true si el proceso ha terminado correctamente, en otro caso false
     */
    @Override
    protected Boolean doInBackground(String... strings) {
        boolean result, actualizada;
        AdaptadorBD bd = new AdaptadorBD(activity);
        bd.open();
        actualizada = AdaptadorBD.isActualizada();
        bd.close();
        SharedPreferences datos_no_volatiles = activity.getSharedPreferences(activity.getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit_datos = datos_no_volatiles.edit();
        FhActualizacionBD fh;
        //Comprobamos si existen datos en las shared preferences
        if (actualizada) {
            // Missing preferences default to the epoch (0), as both values do when the database is
            // not updated. Either way this forces a refresh below.
            fh = new FhActualizacionBD(datos_no_volatiles.getLong(activity.getResources().getString(R.string.fh_municipio), new Date(0).getTime()), datos_no_volatiles.getLong(activity.getResources().getString(R.string.fh_parada), new Date(0).getTime()));
        } else {
            fh = new FhActualizacionBD(new Date(0).getTime(), new Date(0).getTime());
        }
        //Comprobamos si la bd se ha actualizado hace menos de 1 dia
        if (fh.getFh_municipio() > new Date().getTime() - DAY_TO_MILIS && fh.getFh_parada() > new Date().getTime() - DAY_TO_MILIS) {
            result = true;
        } else {
            //Actualizar los bd
            if (!Utilidades.actualizarBDJson(activity, fh)) {
                //Miramos si tenemos datos para continuar
                if (fh.getFh_municipio() != 0 && fh.getFh_parada() != 0) {
                    toast_message = -1;
                    result = true;
                } else {
                    toast_message = -2;
                    result = false;
                }
            } else {
                // Timestamps are saved only after a successful update. commit() writes
                // synchronously, which is acceptable on this background thread.
                edit_datos.putLong(activity.getResources().getString(R.string.fh_municipio), fh.getFh_municipio());
                edit_datos.putLong(activity.getResources().getString(R.string.fh_parada), fh.getFh_parada());
                edit_datos.commit();
                result = true;
            }
        }
        //Esperar a que el ProgressDialog se muestre antes de terminar
        while (!progress.isShowing()){
            SystemClock.sleep(500);
        }

        return result;
    }

    /**
     * Cierra el ProgressDialog y lanza la siguiente Activity dependiendo si hubo error o no.
     */
    @Override
    protected void onPostExecute(Boolean success) {
        progress.dismiss();
        progress.cancel();
        //Mostrar el toast con el resultado
        Toast toast;
        switch (toast_message) {
            case -1:
                toast = Toast.makeText(activity, R.string.error_update, Toast.LENGTH_LONG);
                break;
            case -2:
                toast = Toast.makeText(activity, R.string.error_conect, Toast.LENGTH_LONG);
                break;
            default:
                toast = Toast.makeText(activity, R.string.ok_update, Toast.LENGTH_LONG);
                break;
        }
        //Situar el texto en el centro
        TextView v = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
        if (v != null) v.setGravity(Gravity.CENTER);
        toast.show();
        //Lanzar el siguiente intent si la actualizacion ha ido bien
        if (success) {
            Intent intent = new Intent(activity, ParadaActivity.class);
            activity.startActivity(intent);
        }
        //Cerrar la actividad activa
        activity.finish();
    }
}
