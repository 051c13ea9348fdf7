/*
 * Reads the stored favourite and recent trips once, in onCreate, and either ends at once or shows
 * them as two tabs. The database is opened, both lists are read and it is closed again before any
 * view is built, so the fragments only get the lists through FavoritoFragment.createInstance. The
 * pager adapter is the one declared inside HorarioActivity, and each tab is a FavoritoFragment
 * built from one list.
 */
package buses.galicia.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import buses.galicia.R;
import buses.galicia.database.AdaptadorBD;
import buses.galicia.fragments.FavoritoFragment;
import buses.galicia.otherclass.ItemListFavorito;

import java.util.List;

/**
 * Shows the favourite and the recent trips as two tabs. A tap on one returns it to ParadaActivity;
 * with nothing stored it returns RESULT_OK, which ParadaActivity reads as no data.
 */
public class FavoritoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorito);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        AdaptadorBD bd = new AdaptadorBD(this);
        bd.open();
        List<ItemListFavorito> favoritoList = bd.obtenerListaFavorito();
        List<ItemListFavorito> recienteList = bd.obtenerListaReciente();
        bd.close();

        // The screen ends only when both lists are empty; one non-empty list is enough to show
        // both tabs, even if the other tab is then empty.
        if (favoritoList.isEmpty() && recienteList.isEmpty()) {
            setResult(RESULT_OK);
            finish();
        } else {
            ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
            HorarioActivity.PagerAdapter adapter = new HorarioActivity.PagerAdapter(getSupportFragmentManager());
            adapter.addFragment(FavoritoFragment.createInstance(favoritoList), getResources().
                    getString(R.string.tab_favorito));
            adapter.addFragment(FavoritoFragment.createInstance(recienteList), getResources().
                    getString(R.string.tab_reciente));
            viewPager.setAdapter(adapter);

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            tabLayout.setupWithViewPager(viewPager);
        }
    }
}
