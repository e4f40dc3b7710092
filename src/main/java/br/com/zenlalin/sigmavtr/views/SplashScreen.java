/*
 * Starts MainActivity as soon as it is created, passing the first-login flag from Utils. When a
 * new intent reaches it, it opens the segue activity recorded on the SigmaVtrMobile application
 * object; screens such as VTRContatosView set that in onResume, and after a logout it is reset to
 * MainActivity.
 */
package br.com.zenlalin.sigmavtr.views;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import br.com.zenlalin.sigmavtr.threads.SigmaVtrMobile;
import br.com.zenlalin.sigmavtr.util.Constantes;
import br.com.zenlalin.sigmavtr.util.Utils;

public class SplashScreen extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent i = new Intent(SplashScreen.this, MainActivity.class);
        i.putExtra("pimeiroLogin", Utils.PRIMEIRO_LOGIN);
        startActivity(i);
    }

    // Quando o app se encontra ATIVO e recebe uma notificação.
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("On New intent", "Splash Screen");
        try {
            // Each cast here requires the application context to be a SigmaVtrMobile, otherwise a
            // ClassCastException is thrown.
            if (((SigmaVtrMobile) getApplicationContext()).isLogout()) {
                ((SigmaVtrMobile) getApplicationContext()).setSegueActivity(MainActivity.class);
            }

            Intent segueIntent = new Intent(getApplicationContext(), ((SigmaVtrMobile) getApplicationContext()).getSegueActivity());
            // CLEAR_TOP with SINGLE_TOP reuses a running instance of the target and drops the
            // activities above it instead of stacking a new copy.
            segueIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            segueIntent.putExtra("cliente", ((SigmaVtrMobile) getApplicationContext()).getCliente());
            segueIntent.putExtra("comeNotification", Boolean.TRUE);

            PendingIntent.getActivity(getApplicationContext(), 0, segueIntent, PendingIntent.FLAG_CANCEL_CURRENT).send();
        } catch (PendingIntent.CanceledException e) {
            // The anonymous class exists only so getEnclosingMethod can supply onNewIntent as the
            // log message.
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {
            }.getClass().getEnclosingMethod().getName(), e);
        }
    }
}
