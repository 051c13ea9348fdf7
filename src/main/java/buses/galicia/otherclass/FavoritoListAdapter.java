/*
 * Binds a list of favourite or recent trips to the rows of a RecyclerView and reports taps on a
 * row to the listener given at construction. Each row shows the origin and destination
 * municipality and stop of one ItemListFavorito. The view holder looks up its four TextViews once,
 * and onBindViewHolder fills them for a given position.
 */
package buses.galicia.otherclass;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import buses.galicia.R;

import java.util.List;

/**
 * Adaptador para adaptar un array de ItemListFavorito para crear una List view de favoritos.
 */
public class FavoritoListAdapter extends RecyclerView.Adapter<FavoritoListAdapter.CustomViewHolder> {

    /**
     * Escuchador de la pulsacion sobre un item.
     */
    public interface OnItemClickListener {
        void onItemClick(ItemListFavorito item);
    }

    private List<ItemListFavorito> items;
    private OnItemClickListener listener;

    /**
     * ViewHolder de tipo favorito.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView municipioOrigen;
        protected TextView paradaOrigen;
        protected TextView municipioDestino;
        protected TextView paradaDestino;

        public CustomViewHolder(View view) {
            super(view);
            municipioOrigen = (TextView) view.findViewById(R.id.favMunicipioOrigen);
            paradaOrigen = (TextView) view.findViewById(R.id.favParadaOrigen);
            municipioDestino = (TextView) view.findViewById(R.id.favMunicipioDestino);
            paradaDestino = (TextView) view.findViewById(R.id.favParadaDestino);
        }
    }

    /**
     * Constructor con la lista de favoritos y su escuchador.
     */
    public FavoritoListAdapter(List<ItemListFavorito> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public FavoritoListAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_favorito_item, parent, false);
        return new CustomViewHolder(view);
    }

    /**
     * Coloca los datos en las vistas del ViewHolder y pasa la pulsacion al escuchador.
     */
    @Override
    public void onBindViewHolder(FavoritoListAdapter.CustomViewHolder holder, int position) {
        // The item is captured as final so the click handler on a recycled row reports the trip
        // bound to that row last. Each bind replaces the row's previous click listener.
        final ItemListFavorito auxFavorito = items.get(position);
        holder.municipioOrigen.setText(auxFavorito.getMunicipioOrigen());
        holder.paradaOrigen.setText(auxFavorito.getParadaOrigen());
        holder.municipioDestino.setText(auxFavorito.getMunicipioDestino());
        holder.paradaDestino.setText(auxFavorito.getParadaDestino());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener from the constructor is called directly, so it must be set before
                // any row can be tapped.
                listener.onItemClick(auxFavorito);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return (null != items ? items.size() : 0);
    }
}
