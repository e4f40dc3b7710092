/*
 * Shows and dismisses one app-wide loading dialog, held in a static field shared by every screen.
 * progressShow creates the dialog only when none is held, so a second call is ignored until
 * progressDismiss clears the field. In the bar mode, callers advance it with incrementProgressBy,
 * which needs a prior progressShow. progressDismiss always resets the field, even when the dismiss
 * itself throws.
 */
package br.com.zenlalin.sigmavtr.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import br.com.zenlalin.sigmavtr.R;

/**
 * Componentes com caixa de processamento ('Loading')
 */
public class Progress {

    /**
     * Null means that no dialog is held. It is set by progressShow and cleared only by
     * progressDismiss.
     */
    private static ProgressDialog progressDialog;

    /**
     * texto may be null, and then the default processing label is shown. With progressData true,
     * the dialog shows a horizontal bar from 0 to 100 instead of a spinner.
     */
    public static void progressShow(Context context, String texto, boolean progressData) {
        if (progressDialog != null) {
            // An existing dialog is kept as it is, so a new texto does not replace its message.
            return;
        }

        progressDialog = new ProgressDialog(context);

        try {
            if(texto != null) {
                progressDialog.setMessage(texto);
            } else {
                progressDialog.setMessage(context.getString(R.string.lblProcessando));
            }

            // The dialog can't be closed with Back or an outside touch. The cancel button below
            // dismisses it, but leaves the field set until progressDismiss runs.
            progressDialog.setCancelable(false);

            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            // Starting at 0 with a maximum of 100 makes the increments work as percentages.
            if (progressData) {
                progressDialog.setProgress(0);
                progressDialog.setMax(100);
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            }


            // The context must be an Activity. Any other type fails this cast, which is caught and
            // logged below, while the new dialog stays in the field without being shown.
            if (!((Activity) context).isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            // The anonymous class gives the name of the enclosing method, so the log entry is
            // labelled progressShow.
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {
            }.getClass().getEnclosingMethod().getName(), e);
        }
    }

    public static void progressShow(Context context){
        progressShow(context, null, false);
    }

    /**
     * Throws NullPointerException if no dialog is held. At 40, a call with 25 moves the bar to 65.
     */
    public static void incrementProgressBy(int diff) {
        progressDialog.incrementProgressBy(diff);
    }

    public static void progressDismiss() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            // A dialog of a finished screen can't be dismissed; it is dropped all the same.
            progressDialog = null;
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {
            }.getClass().getEnclosingMethod().getName(), e);
        }
    }
}
