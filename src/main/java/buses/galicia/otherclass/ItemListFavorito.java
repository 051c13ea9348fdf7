/*
 * Holds one favourite route: the municipality name, stop id and stop name for both origin and
 * destination. It is Parcelable, so a route can travel inside Bundles and Intents. writeToParcel
 * and readFromParcel must keep the same six-field order. The stop ids travel as strings and are
 * parsed back with Long.valueOf. CREATOR builds new instances through the Parcel constructor.
 */
package buses.galicia.otherclass;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Clase para guardar los datos de un item para la ListView de favoritos.
 */
public class ItemListFavorito implements Parcelable {
    private String municipioOrigen;
    /**
     * Stop ids are boxed Longs, so readFromParcel can leave them null when the parcel holds a null
     * string.
     */
    private Long idParadaOrigen;
    private String paradaOrigen;
    private String municipioDestino;
    private Long idParadaDestino;
    private String paradaDestino;

    /**
     * Constructor mediante Parcel.
     *
     * @param in Parcel
     */
    public ItemListFavorito(Parcel in) {
        // Delegates to readFromParcel, so fields are read in the same order writeToParcel writes
        // them.
        readFromParcel(in);
    }

    /**
     *
     * @param municipioOrigen Municipio del origen
     * @param idParadaOrigen ID de la mismo
     * @param paradaOrigen Nombre de la parada de origen
     * @param municipioDestino Municipio del destino
     * @param idParadaDestino ID del mismo
     * @param paradaDestino Nombre de la parada de destino
     */
    public ItemListFavorito(String municipioOrigen, Long idParadaOrigen, String paradaOrigen, String municipioDestino, Long idParadaDestino, String paradaDestino) {
        this.municipioOrigen = municipioOrigen;
        this.idParadaOrigen = idParadaOrigen;
        this.paradaOrigen = paradaOrigen;

        this.municipioDestino = municipioDestino;
        this.idParadaDestino = idParadaDestino;
        this.paradaDestino = paradaDestino;
    }

    //GETTERS
    public String getMunicipioOrigen() {
        return municipioOrigen;
    }

    public Long getIdParadaOrigen() {
        return idParadaOrigen;
    }

    public String getParadaOrigen() {
        return paradaOrigen;
    }

    public String getMunicipioDestino() {
        return municipioDestino;
    }

    public Long getIdParadaDestino() {
        return idParadaDestino;
    }

    public String getParadaDestino() {
        return paradaDestino;
    }
    //SETTERS

    public void setMunicipioOrigen(String municipioOrigen) {
        this.municipioOrigen = municipioOrigen;
    }

    public void setIdParadaOrigen(Long idParadaOrigen) {
        this.idParadaOrigen = idParadaOrigen;
    }

    public void setParadaOrigen(String paradaOrigen) {
        this.paradaOrigen = paradaOrigen;
    }

    public void setMunicipioDestino(String municipioDestino) {
        this.municipioDestino = municipioDestino;
    }

    public void setIdParadaDestino(Long idParadaDestino) {
        this.idParadaDestino = idParadaDestino;
    }

    public void setParadaDestino(String paradaDestino) {
        this.paradaDestino = paradaDestino;
    }

    //PARCELABLE
    public static final Parcelable.Creator<ItemListFavorito> CREATOR = new Parcelable.Creator<ItemListFavorito>() {

        @Override
        public ItemListFavorito createFromParcel(Parcel in) {
            // Called by the platform when it rebuilds an item from a Bundle, for example in
            // FavoritoFragment.createItemList.
            return new ItemListFavorito(in);
        }

        @Override
        public ItemListFavorito[] newArray(int size) {
            return new ItemListFavorito[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.getMunicipioOrigen());
        // The id travels as decimal text, so 1234 is written as "1234" and read back with
        // Long.valueOf.
        out.writeString(Long.toString(this.getIdParadaOrigen()));
        out.writeString(this.getParadaOrigen());
        out.writeString(this.getMunicipioDestino());
        out.writeString(Long.toString(this.getIdParadaDestino()));
        out.writeString(this.getParadaDestino());
    }

    public void readFromParcel(Parcel in) {
        this.municipioOrigen = in.readString();
        String idOrigen = in.readString();
        // A null string becomes a null id. Any other text is parsed as a decimal number, and
        // non-numeric text would throw NumberFormatException.
        this.idParadaOrigen = idOrigen != null ? Long.valueOf(idOrigen) : null;
        this.paradaOrigen = in.readString();
        this.municipioDestino = in.readString();
        String idDestino = in.readString();
        // Reads the destination id the same way as the origin id, keeping its place fifth in the
        // order.
        this.idParadaDestino = idDestino != null ? Long.valueOf(idDestino) : null;
        this.paradaDestino = in.readString();
    }
}
