/*
 * Base activity that styles the action bar and carries app-wide session state across activity
 * recreation. The client URL, server credentials, logout flag, client, next activity, image path
 * and a static server version live in the SigmaVtrMobile application object, in this class and in
 * Constantes. onSaveInstanceState writes them into the Bundle, and onCreate reads them back under
 * the same keys. On every resume all notifications are cancelled, and segueLogin sends the user
 * back to MainActivity.
 */
package br.com.zenlalin.sigmavtr.controle;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.zenlalin.sigmavtr.R;
import br.com.zenlalin.sigmavtr.bean.Cliente;
import br.com.zenlalin.sigmavtr.threads.SigmaVtrMobile;
import br.com.zenlalin.sigmavtr.util.Constantes;
import br.com.zenlalin.sigmavtr.util.Progress;
import br.com.zenlalin.sigmavtr.util.UtilNotification;
import br.com.zenlalin.sigmavtr.util.Utils;
import br.com.zenlalin.sigmavtr.views.MainActivity;

import me.drakeet.support.toast.ToastCompat;

public class ControleActivity extends AppCompatActivity {

    /**
     * Image file path kept for subclasses; it survives recreation because it is saved under
     * KEY_IMG_FILE and restored in onCreate.
     */
    public String imagePath;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setTheme(R.style.ThemeOverlay_AppCompat_Light);
        getSupportActionBar().setTitle(R.string.title);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF2E2E2E));
        getSupportActionBar().setDisplayUseLogoEnabled(false);

        // savedState is non-null only when the activity is being recreated, and each value read
        // here must match a key written in onSaveInstanceState.
        if (savedState != null) {
            Log.d("appInstanceState", "Recovering saved data at ControleActivity class");
            ((SigmaVtrMobile) getApplicationContext()).setClientUrl(savedState.getString(Constantes.KEY_CLIENT_URL));
            ((SigmaVtrMobile) getApplicationContext()).setTomcatUser(savedState.getString(Constantes.KEY_TOMCAT_USER));
            ((SigmaVtrMobile) getApplicationContext()).setTomcatPwd(savedState.getString(Constantes.KEY_TOMCAT_PWD));
            ((SigmaVtrMobile) getApplicationContext()).setLogout(savedState.getBoolean(Constantes.KEY_LOGOUT));
            ((SigmaVtrMobile) getApplicationContext()).setCliente((Cliente) savedState.getSerializable(Constantes.KEY_CLIENT));
            // A missing next-activity class falls back to MainActivity.
            Class<?> segueActivity = (Class<?>) savedState.getSerializable(Constantes.KEY_SEGUE_ACTIVITY);
            ((SigmaVtrMobile) getApplicationContext())
                    .setSegueActivity(segueActivity == null ? MainActivity.class : segueActivity);
            imagePath = savedState.getString(Constantes.KEY_IMG_FILE);
            // Restores a static field, so the value is visible to every class that reads
            // Constantes, not only this activity.
            Constantes.VERSAO_VIATURAS_MOBILE_SERVER = savedState.getString(Constantes.KEY_SIGMA_VIATURAS_MOBILE_SERVER);
        }
    }


    /**
     * Shows the connection-error toast, opens MainActivity with the first-login flag, finishes
     * this activity and dismisses the shared progress dialog. Any exception is only logged.
     */
    protected void segueLogin() {
        try {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("pimeiroLogin", Utils.PRIMEIRO_LOGIN);
            ToastCompat.makeText(this, getResources().getString(R.string.errConexao), Toast.LENGTH_LONG).show();
            startActivity(intent);
            this.finish();
            Progress.progressDismiss();
        } catch (Exception e) {
            // The empty anonymous class is a way to get the enclosing method's name, "segueLogin",
            // as the log message.
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {
            }.getClass().getEnclosingMethod().getName(), e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //Cancela TODAS as notificacoes
        UtilNotification.cancelAllNotifications(getApplicationContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("appInstanceState", "Saving data at ControleActivity class");
        // Each value written here is read back in onCreate under the same key. Adding a new piece
        // of session state needs both sides.
        outState.putString(Constantes.KEY_CLIENT_URL, ((SigmaVtrMobile) getApplicationContext()).getClientUrl());
        outState.putString(Constantes.KEY_TOMCAT_USER, ((SigmaVtrMobile) getApplicationContext()).getTomcatUser());
        outState.putString(Constantes.KEY_TOMCAT_PWD, ((SigmaVtrMobile) getApplicationContext()).getTomcatPwd());
        outState.putBoolean(Constantes.KEY_LOGOUT, ((SigmaVtrMobile) getApplicationContext()).isLogout());
        outState.putSerializable(Constantes.KEY_CLIENT, ((SigmaVtrMobile) getApplicationContext()).getCliente());
        outState.putSerializable(Constantes.KEY_SEGUE_ACTIVITY, ((SigmaVtrMobile) getApplicationContext()).getSegueActivity());
        outState.putString(Constantes.KEY_IMG_FILE, imagePath);
        outState.putString(Constantes.KEY_SIGMA_VIATURAS_MOBILE_SERVER, Constantes.VERSAO_VIATURAS_MOBILE_SERVER);
        super.onSaveInstanceState(outState);
    }

}
