/*
 * Carries a list of schedule items into a fragment and shows them in a vertical RecyclerView.
 * createInstance stores item i under the key "i" in the argument bundle, and onCreateView reads
 * keys 0 to size-1 back in order. The list order survives, and the fragment can be rebuilt from
 * its arguments alone.
 */
package buses.galicia.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import buses.galicia.R;
import buses.galicia.otherclass.HorarioListAdapter;
import buses.galicia.otherclass.ItemListHorario;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment para mostrar un recyclerList de horarios.
 */
public class HorarioFragment extends Fragment {
    /**
     * Crea una nueva instancia del fragment para mostrar un array de horarios, guardados en el
     * bundle con su indice como clave, igual que FavoritoFragment.
     */
    public static HorarioFragment createInstance(List<ItemListHorario> items) {
        HorarioFragment horarioFragment = new HorarioFragment();
        Bundle bundle = new Bundle();
        for (int i = 0; i < items.size(); i++) {
            bundle.putParcelable(Integer.toString(i), items.get(i));
        }
        horarioFragment.setArguments(bundle);
        return horarioFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_recycler, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<ItemListHorario> itemList = new ArrayList<>();
        Bundle bundle = getArguments();
        // The loop relies on the bundle holding nothing but the item keys, because bundle.size()
        // counts every entry. For three items it reads the keys "0", "1" and "2". An empty list
        // gives an empty bundle and an empty RecyclerView.
        for (int i = 0; i < bundle.size(); i++) {
            itemList.add((ItemListHorario) bundle.getParcelable(Integer.toString(i)));
        }
        recyclerView.setAdapter(new HorarioListAdapter(itemList));
        return recyclerView;
    }
}
