/*
 * Start screen that shows its layout and immediately runs CargarDatosTask, passing this activity.
 */
package buses.galicia.activities;

import android.app.Activity;
import android.os.Bundle;

import buses.galicia.R;
import buses.galicia.otherclass.CargarDatosTask;

public class InicioActivity extends Activity{


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio);
        new CargarDatosTask(this).execute();
    }
}
