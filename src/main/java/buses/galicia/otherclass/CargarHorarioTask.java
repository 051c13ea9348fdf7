/*
 * Fetches the bus timetables for a route in both directions in the background, then opens
 * HorarioActivity with them, while the loading dialog may ask the user to rate the app.
 * onPreExecute shows the dialog. Unless the saved rating state is -1, it also starts a thread that
 * checks ratingBarShow once a second and changes the dialog text once horarioState turns true.
 * doInBackground runs two web requests, outbound and then return, and packs every row into one
 * Bundle by running index. It then joins the polling thread, so the task ends only after the
 * prompt is closed. onPostExecute shows an error toast on failure and starts the next activity on
 * success.
 */
package buses.galicia.otherclass;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import buses.galicia.R;
import buses.galicia.activities.HorarioActivity;
import buses.galicia.activities.ParadaActivity;

import java.util.List;

/**
 * Tarea asíncrona para la consulta web de horarios.
 */
public class CargarHorarioTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Codes stored in toast_message: ERROR_MSG_1 when the return request fails and ERROR_MSG_2
     * when the outbound request fails. The value 0 means no toast is shown.
     */
    private final int ERROR_MSG_1 = -1;
    private final int ERROR_MSG_2 = -2;
    /**
     * Written by the worker once the intent is ready. The polling thread reads it to update the
     * dialog text, and doInBackground returns it as the task result.
     */
    private volatile boolean horarioState = false;
    /**
     * Each realizarPeticionWeb call replaces this list, so the outbound rows have to be copied
     * into the Bundle before the return request runs.
     */
    private List<ItemListHorario> listHorarioCollection;
    private Intent intent;
    private String origen;
    private long parada_origen;
    private String nom_parada_origen;
    private String destino;
    private long parada_destino;
    private String nom_parada_destino;
    private String fecha;
    private int toast_message = 0;
    private ParadaActivity activity;
    private ProgressDialog progress;
    /**
     * Stays null when the saved rating state is -1, and in that case doInBackground has no thread
     * to wait for.
     */
    private Thread ratingThread;
    /**
     * Rating prompt state. 0 shows the prompt, -1 hides it, and 1 is set by closeMarket. Only the
     * -1 from buttonNoValorar is saved to preferences. The other values last for this task only.
     * Volatile because the polling thread reads what the UI thread writes.
     */
    private volatile int ratingBarShow;

    public CargarHorarioTask(ParadaActivity activity, String origen, long parada_origen, String nom_parada_origen, String destino, long parada_destino, String nom_parada_destino, String fecha) {
        this.activity = activity;
        this.origen = origen;
        this.parada_origen = parada_origen;
        this.nom_parada_origen = nom_parada_origen;
        this.destino = destino;
        this.parada_destino = parada_destino;
        this.nom_parada_destino = nom_parada_destino;
        this.fecha = fecha;
    }

    @Override
    protected void onPreExecute() {
        // Reads the saved rating state into ratingBarShow. A missing key gives 0, so the prompt is
        // shown by default.
        SharedPreferences datos_no_volatiles = activity.getSharedPreferences(activity.getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit_datos = datos_no_volatiles.edit();
        //Inicializar el dialog
        ratingBarShow = datos_no_volatiles.getInt(activity.getResources().getString(R.string.rating_bar),0);
        progress = new ProgressDialog(activity);
        progress.show();
        progress.setContentView(R.layout.dialog_cargar_horario);
        progress.setCancelable(true);
        // Cancelling with the back key hides the prompt as "later" does, so the search goes on.
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                hideDialog();
            }
        });
        //Evitar cargar el layout si ya se ha pulsado una opcion
        if (ratingBarShow == -1) {
            // When "never" was saved earlier, the prompt is hidden at once and neither the polling
            // thread nor the button listeners are set up.
            hideDialog();
        } else {
            //Inicializar el thread de la ratingbar dialog
            ratingThread = new Thread() {
                @Override
                public void run() {
                    boolean change = false;
                    try {
                        // The loop runs while the prompt is on screen. hideDialog sets -1 and
                        // closeMarket sets 1, and either value ends the thread, which lets the
                        // join in doInBackground return.
                        while (ratingBarShow==0) {
                            // The body text is swapped only once after the timetable is ready,
                            // because change stops any further UI posts.
                            if (!change) {
                                if (horarioState) {
                                    // A view can only be changed on the UI thread, so the update
                                    // is posted from this background thread with runOnUiThread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((TextView) progress.findViewById(R.id.textLayout)).setText(R.string.dialog_rating_body2);
                                        }
                                    });
                                    change = true;
                                }
                            }
                            // Because the state is checked once a second, the worker may go on
                            // waiting for up to about a second after the prompt is closed.
                            sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            ratingThread.start();

            //Escuchadores de los botones del dialog
            progress.findViewById(R.id.buttonValorar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button and the rating bar both open the store page through launchMarket.
                    launchMarket();
                }
            });

            progress.findViewById(R.id.ratingBar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchMarket();
                }
            });

            progress.findViewById(R.id.buttonMasTarde).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideDialog();
                }
            });

            progress.findViewById(R.id.buttonNoValorar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideDialog();
                    // Only this choice is written to preferences, so later tasks skip the prompt
                    // entirely. "Later" hides the prompt for this task only.
                    edit_datos.putInt(activity.getResources().getString(R.string.rating_bar), -1);
                    edit_datos.commit();
                }
            });
        }
    }

    /**
     * @return true si el proceso ha terminado correctamente, en otro caso false
     */
    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            //Conseguir los horarios de ida
            if (realizarPeticionWeb(origen, parada_origen, destino, parada_destino)) {
                //Crear el bundle con los datos necesarios
                Bundle bundle = new Bundle();
                //Añadir los datos al bundle ida
                int salida_hor = 0;
                for (ItemListHorario fil : listHorarioCollection) {
                    // salida_hor keeps counting across both loops, so return rows come after
                    // outbound rows. With 3 outbound and 2 return rows the keys are "0" to "4",
                    // num_hor_ida is 3 and num_hor_vuelta is 2.
                    bundle.putParcelable(Integer.toString(salida_hor++), fil);
                }
                //Conseguir los horarios de vuelta
                int num_hor_ida = salida_hor;
                // The return trip sends the same request with origin and destination swapped.
                if (realizarPeticionWeb(destino, parada_destino, origen, parada_origen)) {
                    //Añadir los datos al bundle vuelta
                    for (ItemListHorario fil : listHorarioCollection) {
                        bundle.putParcelable(Integer.toString(salida_hor++), fil);
                    }
                    int num_hor_vuelta = salida_hor - num_hor_ida;
                    //Crear intent con el resto de datos
                    intent = new Intent(activity, HorarioActivity.class);
                    intent.putExtra(activity.getResources().getString(R.string.bundle_nom_mun_origen), origen);
                    intent.putExtra(activity.getResources().getString(R.string.bundle_num_par_origen), parada_origen);
                    intent.putExtra(activity.getResources().getString(R.string.bundle_nom_par_origen), nom_parada_origen);
                    intent.putExtra(activity.getResources().getString(R.string.bundle_nom_mun_destino), destino);
                    intent.putExtra(activity.getResources().getString(R.string.bundle_num_par_destino), parada_destino);
                    intent.putExtra(activity.getResources().getString(R.string.bundle_nom_par_destino), nom_parada_destino);
                    intent.putExtra(activity.getResources().getString(R.string.bundle_fecha), fecha);
                    intent.putExtra(activity.getResources().getString(R.string.bundle_num_hor_ida), num_hor_ida);
                    intent.putExtra(activity.getResources().getString(R.string.bundle_num_hor_vuelta), num_hor_vuelta);
                    // Rows go in as extras under their numeric keys next to the two counts, so the
                    // reader can split outbound from return by index.
                    intent.putExtras(bundle);
                    // Becomes true only when both requests succeeded.
                    horarioState = true;
                } else {
                    toast_message = ERROR_MSG_1;
                    horarioState = false;
                }
            } else {
                toast_message = ERROR_MSG_2;
                horarioState = false;
            }

            //Esperar a que se cierre el dialog antes de continuar
            if (ratingThread != null) {
                if (ratingThread.isAlive()) {
                    // Blocks the worker until the rating prompt is closed, so the result and the
                    // next screen both wait for the user. If the worker is interrupted, the task
                    // counts as a failure.
                    ratingThread.join();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            horarioState = false;
        }
        //Resultado de la operacion
        return horarioState;
    }

    /**
     * Builds the request URL from the url_horario prefix, the two stop ids and fecha, then parses
     * the JSON answer into listHorarioCollection. It returns true only when a response came back
     * and parsing threw nothing.
     */
    private boolean realizarPeticionWeb(String municipio_origen, long parada_origen, String municipio_destino, long parada_destino) {
        boolean valido = false;

        try {
            //Consulta de Arriva:
            //{url_horario}{parada_origen}/{parada_final}/{fecha}.json
            String auxArriva = activity.getResources().getString(R.string.url_horario) + parada_origen + "/" + parada_destino + "/" + fecha + ".json";

            String jsonArriva = Utilidades.realizarPeticionWebHtml(auxArriva, activity.getResources().getString(R.string.cod_utf));
            // A null response, or any exception during the request or parsing, leaves valido
            // false.
            if (jsonArriva != null) {
                //Extraer los datos del json
                listHorarioCollection = ParserHTML.parseHorarioJsonArriva(jsonArriva);
                valido = true;
            }
        } catch (Exception e) {
        }

        return valido;
    }

    /**
     * Tries to open the app store link first. If no activity can handle it, it opens the store's
     * web address with the same package name instead.
     */
    private void launchMarket() {
        String appPackageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(activity.getResources().getString(R.string.url_google_play) + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(activity.getResources().getString(R.string.url_browser_google_play) + appPackageName)));
        }
    }

    /**
     * Brings the dialog back and sets state 1, which ends the polling loop so doInBackground can
     * carry on. The layout and preferences are left as they are.
     */
    public void closeMarket() {
        progress.show();
        ratingBarShow = 1;
    }

    /**
     * Hides the rating body, switches the title to the loading text and sets -1, which stops the
     * polling thread.
     */
    private void hideDialog() {
        progress.findViewById(R.id.bodyLayout).setVisibility(View.GONE);
        ((TextView) progress.findViewById(R.id.tittleText)).setText(R.string.progress_horario_tittle);
        ratingBarShow = -1;
    }

    /**
     * Cierra el ProgressDialog y lanza la siguiente Activity dependiendo si hubo error o no.
     */
    @Override
    protected void onPostExecute(Boolean success) {
        progress.dismiss();
        //Mostrar el toast con el resultado
        Toast toast = null;
        // When toast_message is 0 no toast is built, so a successful search shows no message.
        switch (toast_message) {
            case ERROR_MSG_1:
                toast = Toast.makeText(activity, R.string.error_horario1, Toast.LENGTH_LONG);
                break;
            case ERROR_MSG_2:
                toast = Toast.makeText(activity, R.string.error_horario2, Toast.LENGTH_LONG);
                break;
            default:
                break;
        }
        //Situar el texto en el centro
        if (toast != null) {
            TextView v = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
            if (v != null) v.setGravity(Gravity.CENTER);
            toast.show();
        }
        //Lanzar el siguiente intent si se ha generado
        if (success) {
            // intent is only set on the success path of doInBackground, so it is non-null whenever
            // success is true.
            activity.startActivity(intent);
        }
    }
}
