package buses.galicia.otherclass;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import buses.galicia.R;

import java.util.List;

/**
 * Adaptador para adaptar un array de ItemListHorario para crear una List view de horarios.
 */
public class HorarioListAdapter extends RecyclerView.Adapter<HorarioListAdapter.CustomViewHolder> {
    /**
     * May be null, in which case getItemCount reports 0.
     */
    private List<ItemListHorario> items;

    /**
     * ViewHolder de tipo horario.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView salida;
        protected TextView llegada;
        protected TextView tiempo;
        protected TextView coste;

        public CustomViewHolder(View view) {
            super(view);
            salida = (TextView) view.findViewById(R.id.horarioSalida);
            llegada = (TextView) view.findViewById(R.id.horarioLlegada);
            tiempo = (TextView) view.findViewById(R.id.tiempoViaje);
            coste = (TextView) view.findViewById(R.id.costeViaje);
        }
    }

    /**
     * Constructor con la lista de horarios.
     */
    public HorarioListAdapter(List<ItemListHorario> items) {
        this.items = items;
    }

    /**
     * Crea un nuevo ViewHolder a partir de un list_horario_item.
     *
     * @return new ViewHolder
     */
    @Override
    public HorarioListAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout_* attributes of the item root, so the
        // RecyclerView applies its default layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_horario_item, null);
        return new CustomViewHolder(view);
    }

    /**
     * Coloca los datos en las vistas del ViewHolder.
     */
    @Override
    public void onBindViewHolder(HorarioListAdapter.CustomViewHolder holder, int position) {
        // position is always below getItemCount, so a null list is never indexed here.
        ItemListHorario auxHorario = items.get(position);
        // The strings are shown exactly as received, with no formatting.
        holder.salida.setText(auxHorario.getSalida());
        holder.llegada.setText(auxHorario.getLlegada());
        holder.tiempo.setText(auxHorario.getTiempo());
        holder.coste.setText(auxHorario.getCoste());
    }

    /**
     * @return Cantidad de elementos del array
     */
    @Override
    public int getItemCount() {
        return (null != items ? items.size() : 0);
    }
}
