/*
 * Holds one timetable row as four strings: departure, arrival, travel time and cost. It is
 * Parcelable so rows can be put into a Bundle by index. Rows compare by arrival time parsed as
 * HH:mm, so sorting a list orders it by arrival.
 */
package buses.galicia.otherclass;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Clase para guardar los datos de un item para la ListView de horarios.
 */
public class ItemListHorario implements Parcelable, Comparable<ItemListHorario>{
    private String salida;
    private String llegada;
    private String tiempo;
    private String coste;

    public ItemListHorario(Parcel in) {
        readFromParcel(in);
    }

    /**
     * All four values are kept as given, with no parsing, so display text and the compared arrival
     * time come straight from the caller.
     */
    public ItemListHorario(String salida, String llegada, String tiempo, String coste) {
        this.salida = salida;
        this.llegada = llegada;
        this.tiempo = tiempo;
        this.coste = coste;
    }

    //GETTERS
    public String getSalida() {
        return salida;
    }

    public String getLlegada() {
        return llegada;
    }

    public String getTiempo() {
        return tiempo;
    }

    public String getCoste() {
        return coste;
    }


    //SETTERS
    public void setSalida(String salida) {
        this.salida = salida;
    }

    public void setLlegada(String llegada) {
        this.llegada = llegada;
    }

    public void setTiempo(String tiempo) {
        this.tiempo = tiempo;
    }

    public void setCoste(String coste) {
        this.coste = coste;
    }


    //PARCELABLE
    public static final Parcelable.Creator<ItemListHorario> CREATOR = new Parcelable.Creator<ItemListHorario>() {

        @Override
        public ItemListHorario createFromParcel(Parcel in) {
            return new ItemListHorario(in);
        }

        @Override
        public ItemListHorario[] newArray(int size) {
            return new ItemListHorario[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match readFromParcel exactly, because Parcel fields carry no names.
        out.writeString(this.salida);
        out.writeString(this.llegada);
        out.writeString(this.tiempo);
        out.writeString(this.coste);
    }

    public void readFromParcel(Parcel in) {
        this.salida = in.readString();
        this.llegada = in.readString();
        this.tiempo = in.readString();
        this.coste = in.readString();
    }

    //COMPARABLE
    private static SimpleDateFormat interfaceDateFormat = new SimpleDateFormat("HH:mm");

    /**
     * Parses both arrival times with the shared HH:mm formatter and returns -1, 0 or 1. For
     * example, "08:15" against "09:00" gives -1. If either time fails to parse, the error is
     * logged and the pair counts as equal.
     */
    @Override
    public int compareTo(ItemListHorario o) {
        int value=0;
        try {
            // With only hours and minutes, every time lands on the same base day, so "00:10" sorts
            // before "23:50".
            long propia = interfaceDateFormat.parse(this.llegada).getTime();
            long otra = interfaceDateFormat.parse(o.llegada).getTime();
            if (propia<otra){
                value=-1;
            }else if (propia>otra){
                value=1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return value;
    }
}
