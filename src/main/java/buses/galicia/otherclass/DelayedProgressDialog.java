package buses.galicia.otherclass;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * ProgressDialog que solo se muestra cuando ha pasado un retardo, en el hilo principal.
 */
public class DelayedProgressDialog extends ProgressDialog {

    public DelayedProgressDialog(Context context) {
        super(context);
    }

    /**
     * Crea el dialog con su titulo y mensaje y lo muestra pasados delay ms.
     */
    public static DelayedProgressDialog show(Context context, CharSequence title, CharSequence message, long delay) {
        final DelayedProgressDialog dialog = new DelayedProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        }, delay);
        return dialog;
    }
}
