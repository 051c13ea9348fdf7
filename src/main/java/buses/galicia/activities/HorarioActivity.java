/*
 * Shows a trip's outbound and return schedules in two swipeable tabs, reading the schedule items
 * and both stops from the launching intent's extras. onCreate first shows a one-time information
 * popup and then calls getHorarioList. If the extras hold no schedule, it shows a warning and
 * finishes; otherwise it fills the headers, builds the pager and sets the favorite button's star
 * from the database. The database adapter is opened and closed around each query: once in
 * onCreate, and again in setFavorite each time the button toggles the stop pair as a favorite.
 */
package buses.galicia.activities;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import buses.galicia.R;
import buses.galicia.database.AdaptadorBD;
import buses.galicia.fragments.HorarioFragment;
import buses.galicia.otherclass.ItemListHorario;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class HorarioActivity extends AppCompatActivity{
    /**
     * Outbound and return schedule lists, filled only by getHorarioList and handed to the two tab
     * fragments; they stay null when the extras carry no schedule.
     */
    List<ItemListHorario> horarioIdaList;
    List<ItemListHorario> horarioVueltaList;
    /**
     * Bundle size that getHorarioList treats as carrying no schedule items; a bundle of exactly
     * this many extras makes it return false.
     */
    private final int NUM_EXTRAS_IN_BUNDLE = 9;
    private String municipio_org;
    private String municipio_dst;
    /**
     * Origin and destination stop numbers, 0 when the extra is absent; together they are the pair
     * checked and toggled as a favorite in the database.
     */
    private long parada_org;
    private long parada_dst;
    private AdaptadorBD bd;
    /**
     * Kept as a field so the popup's button listener can dismiss the dialog that builder.show()
     * returned.
     */
    private AlertDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horario);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.arrivacolor));
        }

        // ad associated with this activity
        AdView mAdView = (AdView) findViewById(R.id.adView1);
        AdRequest adRequest1 = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest1);

        SharedPreferences datos_no_volatiles = this.getSharedPreferences(getResources().
                getString(R.string.shared_preferences), MODE_PRIVATE);
        // Count of how often the popup has run, 0 when the key was never written; the popup
        // appears only while it is 0, so only on the first visit while the preferences persist.
        long act_number= datos_no_volatiles.
                getLong(getResources().getString(R.string.horario_activity),0);
        if (act_number==0){
            SharedPreferences.Editor edit_datos = datos_no_volatiles.edit();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            View auxView = inflater.inflate(R.layout.popup_informacion,null);
            ((TextView)auxView.findViewById(R.id.bodyText)).setText(R.string.popup2_body);
            auxView.findViewById(R.id.buttonEntendido).setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view){
                    dialog.dismiss();
                }
            });
            builder.setView(auxView);
            builder.create();
            dialog = builder.show();
            // The pre-increment stores 1, so later launches read a non-zero value and skip the
            // popup; commit writes it synchronously.
            edit_datos.putLong(getResources().getString(R.string.horario_activity),++act_number);
            edit_datos.commit();

        }

        if (!getHorarioList()){
            Toast toast = Toast.makeText(this, R.string.warning_nodata_horario, Toast.LENGTH_LONG);
            // The ternary guards against getView() returning null, so centering the message is
            // skipped instead of failing.
            TextView v = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
            if( v != null) v.setGravity(Gravity.CENTER);
            toast.show();
            // Finishing here leaves the lists null, and the pager and favorite setup in the other
            // branch never runs.
            finish();
        }else{
            ((TextView)findViewById(R.id.header_org)).setText(municipio_org);
            ((TextView)findViewById(R.id.header_dst)).setText(municipio_dst);
            initViewPagerAndTabs();

            bd=new AdaptadorBD(this);
            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

            // The database is open only for the isFavorito lookup; setFavorite repeats this
            // open-query-close pattern on each tap.
            bd.open();
            if (bd.isFavorito(parada_org, parada_dst)){
                fab.setImageResource(android.R.drawable.btn_star_big_on);
            }else{
                fab.setImageResource(android.R.drawable.btn_star_big_off);
            }
            bd.close();

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    setFavorite(view);
                }
            });
        }
    }


    /**
     * Reads stops and municipality names from the extras into the fields, then returns false when
     * the bundle size equals NUM_EXTRAS_IN_BUNDLE and true after filling both lists. Schedule
     * items are parcelables keyed by consecutive index strings: with num_ida 3 and num_vuelta 2,
     * keys "0" to "2" become outbound items and "3" and "4" become return items.
     */
    public boolean getHorarioList(){
        Bundle extras = getIntent().getExtras();

        parada_org = extras.getLong(getResources().getString(R.string.bundle_num_par_origen), 0);
        parada_dst = extras.getLong(getResources().getString(R.string.bundle_num_par_destino), 0);
        municipio_org = extras.getString(getResources().getString(R.string.bundle_nom_mun_origen));
        municipio_dst = extras.getString(getResources().getString(R.string.bundle_nom_mun_destino));

        if (extras.size() == NUM_EXTRAS_IN_BUNDLE){
            return false;
        }else {
            int num_ida = extras.getInt(getResources().getString(R.string.bundle_num_hor_ida));
            int num_vuelta = extras.getInt(getResources().getString(R.string.bundle_num_hor_vuelta));

            horarioIdaList = new ArrayList<ItemListHorario>();
            horarioVueltaList = new ArrayList<ItemListHorario>();

            int i;
            for (i = 0; i < num_ida; i++) {
                horarioIdaList.add((ItemListHorario) extras.getParcelable(Integer.toString(i)));
            }

            // i carries on from num_ida, so return items are read right after the outbound ones in
            // the same key sequence.
            for (; i < num_ida + num_vuelta; i++) {
                horarioVueltaList.add((ItemListHorario) extras.getParcelable(Integer.toString(i)));
            }
            return true;

        }
    }

    /**
     * Tab order follows insertion order: outbound at position 0, return at position 1. TabLayout
     * takes its titles from getPageTitle.
     */
    private void initViewPagerAndTabs() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());

        adapter.addFragment(HorarioFragment.createInstance(horarioIdaList),getResources().
                getString(R.string.tab_horario_ida));
        adapter.addFragment(HorarioFragment.createInstance(horarioVueltaList),getResources().
                getString(R.string.tab_horario_vuelta));

        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * Toggles the stop pair in the database and mirrors the result. A true return from
     * cambioFavorito shows the filled star with the added message; false shows the empty star with
     * the removed message. The database stays open for the whole toggle and is closed after the
     * snackbar is shown.
     */
    public void setFavorite(View view){
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        Snackbar snack;
        bd.open();
        if (bd.cambioFavorito(parada_org, parada_dst)){
            fab.setImageResource(android.R.drawable.btn_star_big_on);
            snack = Snackbar.make(view, R.string.fav_add, Snackbar.LENGTH_LONG)
                    .setAction("Action", null);
        }
        else{

            fab.setImageResource(android.R.drawable.btn_star_big_off);
            snack = Snackbar.make(view, R.string.fav_remove, Snackbar.LENGTH_LONG)
                    .setAction("Action", null);
        }

        TextView v = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        if( v != null) v.setGravity(Gravity.CENTER);
        snack.show();
        bd.close();
    }


    /**
     * Pager adapter backed by two parallel lists; addFragment keeps each fragment and its title at
     * the same index, which getItem and getPageTitle rely on.
     */
    static class PagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }
    }


}
