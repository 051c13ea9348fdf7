package buses.galicia.otherclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.InputFilter;
import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilidadesTest {

    /** Municipality fields take letters, spaces and commas; any other character drops the whole input. */
    @Test
    public void filtroSoloLetras() {
        InputFilter filtro = Utilidades.getInputFilters()[0];
        assertNull(filtro.filter("Mondoñedo, Padrón", 0, 17, new SpannableString(""), 0, 0));
        assertEquals("", filtro.filter("Lugo 2", 0, 6, new SpannableString(""), 0, 0));
    }
}
