/*
 * Search screen where the user picks an origin and a destination municipality in autocomplete
 * fields, a stop for each in spinners filled from the database, and a departure date. It then
 * launches CargarHorarioTask with those values. The favorite image opens FavoritoActivity for a
 * result, and onActivityResult either shows a warning or fills both municipalities and selects the
 * matching stops. On creation it also loads a banner, shows a one-time information popup and loads
 * an interstitial that is shown as soon as it arrives. The database adapter is opened and closed
 * around each group of queries, and actualizarParada replaces it with a new instance.
 */
package buses.galicia.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import buses.galicia.R;
import buses.galicia.database.AdaptadorBD;
import buses.galicia.otherclass.CargarHorarioTask;
import buses.galicia.otherclass.Utilidades;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ParadaActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Day-month-year pattern with zero-padded fields; the date label uses it, and the label text
     * is passed unchanged to CargarHorarioTask.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
    private LinearLayout editFechaClick;
    private TextView fecha;
    private DatePickerDialog fechaPickerDialog;
    private ImageView favoriteImage;
    private AdaptadorBD bd;
    private AlertDialog dialog;
    /**
     * The most recently launched schedule task, checked again in onResume.
     */
    private CargarHorarioTask cargaHorario;
    private InterstitialAd interstitialAd;
    /**
     * Request code for FavoritoActivity; onActivityResult also treats a result code equal to this
     * value (1) as a chosen favorite.
     */
    public static final int PROCESAR_FAVORITO = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parada);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.arrivacolor));
        }

        // ad associated with this activity
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        SharedPreferences datos_no_volatiles = this.getSharedPreferences(getResources().
                getString(R.string.shared_preferences), MODE_PRIVATE);
        // Same first-visit gate as the schedule screen, but under its own preference key, so each
        // screen shows its popup once.
        long act_number = datos_no_volatiles.
                getLong(getResources().getString(R.string.parada_activity), 0);
        if (act_number == 0) {
            SharedPreferences.Editor edit_datos = datos_no_volatiles.edit();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            View auxView = inflater.inflate(R.layout.popup_informacion, null);
            ((TextView) auxView.findViewById(R.id.bodyText)).setText(R.string.popup1_body);
            auxView.findViewById(R.id.buttonEntendido).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            builder.setView(auxView);
            builder.create();
            dialog = builder.show();
            edit_datos.putLong(getResources().getString(R.string.parada_activity), ++act_number);
            edit_datos.commit();

        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                procesarPeticion(view);

            }
        });

        // One municipality list, loaded while the database is open, backs both autocomplete fields
        // through the same adapter.
        bd = new AdaptadorBD(this);
        bd.open();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, bd.obtenerArrayTotalMunicipio());
        AutoCompleteTextView textViewOrigen = (AutoCompleteTextView) findViewById(R.id.origen);
        textViewOrigen.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        textViewOrigen.setAdapter(adapter);
        textViewOrigen.setFilters(Utilidades.getInputFilters());
        // Choosing a suggestion refills the matching stop spinner; typing text without choosing a
        // suggestion leaves the spinner as it was.
        textViewOrigen.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                actualizarParada(findViewById(R.id.origen));
            }
        });

        AutoCompleteTextView textViewDestino = (AutoCompleteTextView) findViewById(R.id.destino);
        textViewDestino.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        textViewDestino.setAdapter(adapter);
        textViewDestino.setFilters(Utilidades.getInputFilters());
        textViewDestino.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                actualizarParada(findViewById(R.id.destino));
            }
        });
        bd.close();

        Calendar newCalendar = Calendar.getInstance();

        editFechaClick = (LinearLayout) findViewById(R.id.editFecha);
        editFechaClick.setOnClickListener(this);

        fecha = (TextView) findViewById(R.id.fechaSalida);
        // The label starts at today's date, and the picker below opens on the same day.
        fecha.setText(sdf.format(newCalendar.getTime()));
        fechaPickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so monthOfYear is passed in
                // unchanged.
                newDate.set(year, monthOfYear, dayOfMonth);
                fecha.setText(sdf.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        favoriteImage = (ImageView) findViewById(R.id.favorite_image);
        favoriteImage.setOnClickListener(this);

        // interstitial ad view associated with this activity
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_pagina_parada));
        AdRequest adRequestInter = new AdRequest.Builder()
                .build();
        // The interstitial is shown from onAdLoaded, so it appears as soon as its load completes.
        interstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded(){
                interstitialAd.show();
            }

        });
        interstitialAd.loadAd(adRequestInter);
    }

    /**
     * Runs the search only when both spinners have a selection; otherwise it shows a centered
     * error toast. The selected item ids serve as stop numbers: they are recorded as a recent
     * search, used to look up the stop names, and passed with the municipality texts and the date
     * label to a new CargarHorarioTask.
     */
    public void procesarPeticion(View view) {

        long paradaorigen;
        long paradadestino;
        EditText origen = (EditText) findViewById(R.id.origen);
        Spinner parada_origen = (Spinner) findViewById(R.id.paradaOrigen);
        EditText destino = (EditText) findViewById(R.id.destino);
        Spinner parada_destino = (Spinner) findViewById(R.id.paradaDestino);

        if (parada_origen.getSelectedItem() != null && parada_destino.getSelectedItem() != null) {
            bd.open();
            // Cursor-backed spinners report the row's _id column as the item id, and that id is
            // what serves as the stop number here.
            paradaorigen = parada_origen.getSelectedItemId();
            paradadestino = parada_destino.getSelectedItemId();
            bd.insertarReciente(paradaorigen, paradadestino);

            cargaHorario = new CargarHorarioTask(this, origen.getText().toString(),
                    paradaorigen, bd.obtenerNombreParada(paradaorigen),
                    destino.getText().toString(), paradadestino,
                    bd.obtenerNombreParada(paradadestino), fecha.getText().toString());
            cargaHorario.execute();
            bd.close();

        } else {
            Toast toast = Toast.makeText(this, R.string.error_parada, Toast.LENGTH_LONG);
            TextView v = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
            if (v != null) v.setGravity(Gravity.CENTER);
            toast.show();

        }
    }

    /**
     * Refills either the origin or the destination stop spinner, chosen by the id of the view
     * passed in, with the stops of the municipality currently typed in the matching field. Each
     * row shows the nom_parada column, and the row id becomes the stop number that
     * procesarPeticion reads.
     */
    public void actualizarParada(View view) {
        Spinner parada;
        AutoCompleteTextView municipio;

        if (view.getId() == R.id.origen) {
            parada = (Spinner) findViewById(R.id.paradaOrigen);
            municipio = (AutoCompleteTextView) findViewById(R.id.origen);
        } else {
            parada = (Spinner) findViewById(R.id.paradaDestino);
            municipio = (AutoCompleteTextView) findViewById(R.id.destino);
        }

        String[] from = new String[]{"nom_parada"};
        int[] to = new int[]{android.R.id.text1};
        // Replaces the shared bd field with a new adapter, which later calls such as
        // procesarPeticion then open and close.
        bd = new AdaptadorBD(this);
        bd.open();
        SimpleCursorAdapter cAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item,
                bd.obtenerParadaPorMunicipio(municipio.getText().toString()), from, to, SimpleCursorAdapter.FLAG_AUTO_REQUERY);
        bd.close();

        cAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // changeCursor(null) closes the cursor of the adapter that is being replaced.
        if (parada.getAdapter() != null) ((SimpleCursorAdapter) parada.getAdapter()).changeCursor(null);
        parada.setAdapter(cAdapter);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        // Only PROCESAR_FAVORITO requests are handled; any other request code falls through to the
        // empty default.
        switch (requestCode){

            case PROCESAR_FAVORITO:
                // RESULT_OK from the favorites screen shows the no-data warning toast.
                if(resultCode == RESULT_OK){
                    Toast toast = Toast.makeText(this, R.string.warning_nodata_favorito, Toast.LENGTH_LONG);
                    TextView v = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
                    if (v != null) v.setGravity(Gravity.CENTER);
                    toast.show();

                }
                // Fills the origin and then the destination: it sets the municipality text,
                // rebuilds that spinner through actualizarParada, then selects the position whose
                // id equals the returned stop number. If no position matches, the spinner keeps
                // the selection the new adapter gave it. Focusability of both fields is off during
                // this and is restored at the end.
                if (resultCode == PROCESAR_FAVORITO){
                    changeFocus(false);

                    EditText municipio = (EditText) findViewById(R.id.origen);
                    municipio.setText(data.getStringExtra(getResources().getString(R.string.bundle_nom_mun_origen)));
                    actualizarParada(findViewById(R.id.origen));
                    Spinner parada_origen = (Spinner) findViewById(R.id.paradaOrigen);
                    Long num_par_org = data.getLongExtra(getResources().getString(R.string.bundle_num_par_origen), 0);
                    for (int i  = 0 ; i < parada_origen.getCount(); i++){
                        // The Long is unboxed against the primitive id, so this compares values,
                        // not references.
                        if(num_par_org == parada_origen.getItemIdAtPosition(i)){
                            parada_origen.setSelection(i);
                            break;
                        }
                    }

                    municipio = (EditText) findViewById(R.id.destino);
                    municipio.setText(data.getStringExtra(getResources().getString(R.string.bundle_nom_mun_destino)));
                    actualizarParada(findViewById(R.id.destino));
                    Spinner parada_destino = (Spinner) findViewById(R.id.paradaDestino);
                    Long num_par_dst = data.getLongExtra(getResources().getString(R.string.bundle_num_par_destino), 0);
                    for (int i  = 0 ; i < parada_destino.getCount(); i++){
                        if(num_par_dst == parada_destino.getItemIdAtPosition(i)){
                            parada_destino.setSelection(i);
                            break;
                        }
                    }
                    changeFocus(true);
                }
                break;

            default:

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // If the schedule task is still running when the screen resumes, closeMarket is called on
        // it.
        if (cargaHorario != null && (cargaHorario.getStatus() == AsyncTask.Status.RUNNING)){
            cargaHorario.closeMarket();
        }
    }

    /**
     * Sets both focusable flags on the origin and destination fields together, so the two fields
     * are always toggled as a pair.
     */
    public void changeFocus(boolean focus){
        ((EditText) findViewById(R.id.origen)).setFocusable(focus);
        ((EditText) findViewById(R.id.origen)).setFocusableInTouchMode(focus);
        ((EditText) findViewById(R.id.destino)).setFocusable(focus);
        ((EditText) findViewById(R.id.destino)).setFocusableInTouchMode(focus);
    }

    @Override
    public void onClick(View view) {
        // The activity is the click listener for both the date row and the favorite image, and the
        // two are told apart by view identity.
        if (view == editFechaClick) {
            fechaPickerDialog.show();
        }else if(view == favoriteImage){
            Intent intent = new Intent(this, FavoritoActivity.class);
            startActivityForResult(intent, PROCESAR_FAVORITO);
        }
    }
}
