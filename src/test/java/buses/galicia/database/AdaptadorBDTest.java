/*
 * Tests how AdaptadorBD replaces municipalities and stops from JSON arrays and how it upgrades an
 * older database file. Each test opens the adapter on the Robolectric application's database,
 * feeds it JSON with the keys id, nom and idm, and checks the result through the adapter's own
 * queries.
 */
package buses.galicia.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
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
        // The JSON uses unquoted keys and single quotes, which the org.json parser accepts.
        bd.actualizarDatosMunicipio(new JSONArray("[{id:1,nom:'Lugo'},{id:2,nom:'Ourense'}]"));
        bd.actualizarDatosParada(new JSONArray("[{id:10,nom:'Estación',idm:1},{id:20,nom:'Centro',idm:2}]"));
        bd.insertarFavorito(10, 10);

        // The second lists keep only municipality 1 and stop 10, under new names. Ourense and stop
        // 20 are left out, so they must be removed.
        bd.actualizarDatosMunicipio(new JSONArray("[{id:1,nom:'Lugo centro'}]"));
        bd.actualizarDatosParada(new JSONArray("[{id:10,nom:'Estación nova',idm:1}]"));
        assertArrayEquals(new String[]{"Lugo centro"}, bd.obtenerArrayTotalMunicipio());
        Cursor ourense = bd.obtenerParadaPorMunicipio("Ourense");
        assertEquals(0, ourense.getCount());
        ourense.close();
        // The favourite 10 to 10 survives because stop 10 stays, and its entry shows the new stop
        // name, so the favourite list takes its names from the current stops.
        assertTrue(bd.isFavorito(10, 10));
        assertEquals("Estación nova", bd.obtenerListaFavorito().get(0).getParadaOrigen());
        bd.close();
    }

    /** A list longer than SQLite's limit of bound variables still replaces the stops. */
    @Test
    public void actualizarUnaListaMuyLarga() throws Exception {
        AdaptadorBD bd = new AdaptadorBD(RuntimeEnvironment.getApplication()).open();
        bd.actualizarDatosMunicipio(new JSONArray("[{id:1,nom:'Lugo'}]"));
        JSONArray paradas = new JSONArray();
        // 33000 stops go beyond the bound-variable limit named in the test's description. The
        // one-stop list that follows must still leave exactly one stop for Lugo.
        for (int i = 0; i < 33000; i++) {
            paradas.put(new JSONObject().put("id", i).put("nom", "Parada " + i).put("idm", 1));
        }
        bd.actualizarDatosParada(paradas);
        bd.actualizarDatosParada(new JSONArray("[{id:7,nom:'Estación',idm:1}]"));
        Cursor lugo = bd.obtenerParadaPorMunicipio("Lugo");
        assertEquals(1, lugo.getCount());
        lugo.close();
        assertEquals("Estación", bd.obtenerNombreParada(7));
        bd.close();
    }

    /** A database of version 6, which had no recent trips, is brought up to date with its favourites. */
    @Test
    public void actualizarDesdeLaVersion6() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdaptadorBD bd = new AdaptadorBD(app).open();
        bd.actualizarDatosMunicipio(new JSONArray("[{id:1,nom:'Lugo'}]"));
        bd.actualizarDatosParada(new JSONArray("[{id:10,nom:'Estación',idm:1},{id:20,nom:'Centro',idm:1}]"));
        bd.insertarFavorito(10, 20);
        bd.close();
        // The file is reopened with plain SQLiteDatabase under the name arrivagalicia, its
        // RECIENTE table is dropped and its version set to 6, so the next AdaptadorBD open must
        // run its upgrade.
        SQLiteDatabase v6 = SQLiteDatabase.openDatabase(app.getDatabasePath("arrivagalicia").getPath(), null, 0);
        v6.execSQL("DROP TABLE RECIENTE");
        v6.setVersion(6);
        v6.close();

        bd = new AdaptadorBD(app).open();
        // This insert succeeds only if the upgrade recreated the recent table, and the favourite
        // saved before the downgrade must still be there.
        bd.insertarReciente(20, 10);
        assertEquals("Centro", bd.obtenerListaReciente().get(0).getParadaOrigen());
        assertTrue(bd.isFavorito(10, 20));
        bd.close();
    }
}
