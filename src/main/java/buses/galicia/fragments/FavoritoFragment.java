/*
 * Shows a list of favourite routes in a RecyclerView and hands the tapped one back to the calling
 * activity as its result. createInstance stores each item in the arguments Bundle under its
 * position as a string key. createItemList reads the items back in that order when the view is
 * built. Tapping a row puts the origin and destination municipality, stop id and stop name into an
 * Intent, sets it as the result with ParadaActivity.PROCESAR_FAVORITO and finishes the host
 * activity.
 */
package buses.galicia.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import buses.galicia.R;
import buses.galicia.activities.ParadaActivity;
import buses.galicia.otherclass.FavoritoListAdapter;
import buses.galicia.otherclass.ItemListFavorito;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment para mostrar un recyclerList de favoritos.
 */
public class FavoritoFragment extends Fragment {
    /**
     * Crea una nueva instancia del fragment para mostrar un array de items.
     *
     * @param items array de items para crear la lista
     * @return FavoritoFragment
     */
    public static FavoritoFragment createInstance(List<ItemListFavorito> items) {
        FavoritoFragment favoritoFragment = new FavoritoFragment();
        Bundle bundle = new Bundle();
        //Añadir los items al bundle
        for (int i = 0; i < items.size(); i++) {
            // Keys are the positions written as strings, so a list of three items is stored under
            // "0", "1" and "2", which createItemList rebuilds in the same order.
            bundle.putParcelable(Integer.toString(i), items.get(i));
        }
        favoritoFragment.setArguments(bundle);
        return favoritoFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cast to RecyclerView, so R.layout.fragment_recycler must have a
        // RecyclerView as its root element.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_recycler, container, false);
        setupRecyclerView(recyclerView);
        return recyclerView;
    }

    /**
     * Initializes the RecyclerView.
     *
     * @param recyclerView View that needs to be initialized.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        FavoritoListAdapter adapter = new FavoritoListAdapter(createItemList(), new FavoritoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ItemListFavorito item) {
                // The extra keys come from string resources, so the activity reading this result
                // must look them up with the same resource ids.
                Intent favResult = new Intent(getActivity(), ParadaActivity.class);
                favResult.putExtra(getResources().getString(R.string.bundle_nom_mun_origen), item.getMunicipioOrigen());
                favResult.putExtra(getResources().getString(R.string.bundle_num_par_origen), item.getIdParadaOrigen());
                favResult.putExtra(getResources().getString(R.string.bundle_nom_par_origen), item.getParadaOrigen());
                favResult.putExtra(getResources().getString(R.string.bundle_nom_mun_destino), item.getMunicipioDestino());
                favResult.putExtra(getResources().getString(R.string.bundle_num_par_destino), item.getIdParadaDestino());
                favResult.putExtra(getResources().getString(R.string.bundle_nom_par_destino), item.getParadaDestino());

                // The PROCESAR_FAVORITO result code lets the caller tell this result apart from
                // others, and finishing right after returns control with the chosen route already
                // filled in.
                getActivity().setResult(ParadaActivity.PROCESAR_FAVORITO, favResult);
                getActivity().finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Crea un array de items a partir del bundle que introdujimos.
     *
     * @return List<ItemListFavorito> Lista de items.
     */
    private List<ItemListFavorito> createItemList() {
        Bundle bundle = getArguments();
        List<ItemListFavorito> itemList = null;
        if (bundle != null) {
            itemList = new ArrayList<>();
            // bundle.size() is used as the item count, which is correct only while the arguments
            // hold nothing but the indexed items. An empty list gives an empty Bundle and so an
            // empty list, while a fragment with no arguments at all hands null to the adapter.
            for (int i = 0; i < bundle.size(); i++) {
                itemList.add((ItemListFavorito) bundle.getParcelable(Integer.toString(i)));
            }
        }

        return itemList;
    }
}
