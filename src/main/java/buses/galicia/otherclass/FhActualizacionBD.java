/*
 * Holds two update times in milliseconds since the epoch, one for municipalities and one for
 * stops. Each can be formatted as a yyyy-MM-dd date in the default time zone. A value of 0 formats
 * as the epoch day.
 */
package buses.galicia.otherclass;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FhActualizacionBD {
    private Long fh_municipio;
    private Long fh_parada;

    public FhActualizacionBD(Long fh_municipio, Long fh_parada) {
        this.fh_municipio = fh_municipio;
        this.fh_parada = fh_parada;
    }

    public Long getFh_municipio() {
        return fh_municipio;
    }

    public Long getFh_parada() {
        return fh_parada;
    }

    public void setFh_municipio(Long fh_municipio) {
        this.fh_municipio = fh_municipio;
    }

    public void setFh_parada(Long fh_parada) {
        this.fh_parada = fh_parada;
    }

    public String getFh_municipio_String(){
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(this.fh_municipio));
    }

    public String getFh_parada_String(){
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(this.fh_parada));
    }
}
