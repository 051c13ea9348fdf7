package buses.galicia.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdaptadorBDTest {

    /**
     * A new list renames what it keeps, deletes what it leaves out with its stops, and keeps the
     * favourites of the stops that stay.
     */
    @Test
    public void actualizarConservaFavoritosYBorraLoQueFalta() throws Exception {
        AdaptadorBD bd = new AdaptadorBD(RuntimeEnvironment.getApplication()).open();
        bd.actualizarDatosMunicipio(new JSONArray("[{id:1,nom:'Lugo'},{id:2,nom:'Ourense'}]"));
        bd.actualizarDatosParada(new JSONArray("[{id:10,nom:'Estación',idm:1},{id:20,nom:'Centro',idm:2}]"));
        bd.insertarFavorito(10, 10);

        bd.actualizarDatosMunicipio(new JSONArray("[{id:1,nom:'Lugo centro'}]"));
        bd.actualizarDatosParada(new JSONArray("[{id:10,nom:'Estación nova',idm:1}]"));
        assertArrayEquals(new String[]{"Lugo centro"}, bd.obtenerArrayTotalMunicipio());
        assertEquals(0, bd.obtenerParadaPorMunicipio("Ourense").getCount());
        assertTrue(bd.isFavorito(10, 10));
        assertEquals("Estación nova", bd.obtenerListaFavorito().get(0).getParadaOrigen());
        bd.close();
    }
}
