/*
 * Runs ParserHTML's two timetable readers under Robolectric on hand-built HTML tables and a JSON
 * body of numbered trips, checking which rows are kept and how times, durations and prices come
 * out.
 */
package buses.galicia.otherclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParserHTMLTest {
    /**
     * The parser is expected to need this exact header text, tabs and commented-out column
     * included; sinCabeceraNoHayFilas shows that a table without it yields no rows.
     */
    private static final String CABECERA = "<table><tr><th>Salida</th><!--<th>Mapa</th>-->\n\t\t\t\t\t</tr>\n\t\t\t\t\t";

    private static String fila(String salida, String llegada, String tiempo, String coste) {
        // Cost carries the HTML euro entity and duration has no unit, so the asserts expect the
        // parser to turn them into "6,50 €" and "1:00 h".
        return "<tr class='par'  ><td>" + salida + "</td><td>" + llegada + "</td><td>" + tiempo + "</td><td>" + coste
                + " &euro;</td><td class='exp_nom'>Línea</td></tr>\n";
    }

    /** Rows after the header and before the end of the table; a row with a space in a cell is skipped. */
    @Test
    public void leeLasFilasDeLaTabla() {
        // Of these four rows, the 09:00 row drops for the space in "10 30" and the 20:00 row for
        // following </table>, which leaves the 07:00 and 13:00 rows.
        String html = CABECERA + fila("07:00", "08:00", "1:00", "6,50") + fila("09:00", "10 30", "1:30", "7,80")
                + fila("13:00", "13:45", "0:45", "7,80") + "</table>" + fila("20:00", "21:00", "1:00", "6,50");
        List<ItemListHorario> filas = new ArrayList<>(ParserHTML.parseHorarioArriva(html));
        assertEquals(2, filas.size());
        assertEquals("07:00", filas.get(0).getSalida());
        assertEquals("08:00", filas.get(0).getLlegada());
        assertEquals("1:00 h", filas.get(0).getTiempo());
        assertEquals("6,50 €", filas.get(0).getCoste());
        assertEquals("13:45", filas.get(1).getLlegada());
    }

    @Test
    public void sinCabeceraNoHayFilas() {
        assertTrue(ParserHTML.parseHorarioArriva("<table>" + fila("07:00", "08:00", "1:00", "6,50") + "</table>").isEmpty());
    }

    /** A gap in the keys of "ida" ends the parse with the rows read before it, still sorted by arrival. */
    @Test
    public void jsonConHuecoDevuelveLoLeido() {
        // Key "1" arrives at 09:30, before key "0" at 10:05, so it comes first, and 07:00 to 09:30
        // gives "2:30 h". Key "3" would sort first on its 06:30 arrival, so its absence shows the
        // missing "2" stopped the parse.
        String json = "{\"expediciones\":{\"ida\":{"
                + "\"0\":{\"fecha_desde\":\"\",\"fecha_hasta\":\"\",\"hora_salida\":\"2026-12-16T09:00:00+0100\",\"hora_llegada\":\"2026-12-16T10:05:00+0100\",\"tarifa_basica\":1250},"
                + "\"1\":{\"fecha_desde\":\"\",\"fecha_hasta\":\"\",\"hora_salida\":\"2026-12-16T07:00:00+0100\",\"hora_llegada\":\"2026-12-16T09:30:00+0100\",\"tarifa_basica\":900},"
                + "\"3\":{\"fecha_desde\":\"\",\"fecha_hasta\":\"\",\"hora_salida\":\"2026-12-16T06:00:00+0100\",\"hora_llegada\":\"2026-12-16T06:30:00+0100\",\"tarifa_basica\":300}}}}";
        List<ItemListHorario> filas = ParserHTML.parseHorarioJsonArriva(json);
        assertEquals(2, filas.size());
        assertEquals("07:00", filas.get(0).getSalida());
        assertEquals("2:30 h", filas.get(0).getTiempo());
        // Key "0" has a tarifa_basica of 1250, which is expected as 12.50, that is divided by 100
        // and written with a dot.
        assertEquals("12.50 €", filas.get(1).getCoste());
    }
}
