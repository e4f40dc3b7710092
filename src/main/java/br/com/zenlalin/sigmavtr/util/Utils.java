package br.com.zenlalin.sigmavtr.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.zenlalin.sigmavtr.R;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.drakeet.support.toast.ToastCompat;

/**
 * Helpers of the screens: dialogs, permissions, dates, connection and location.
 */
public class Utils {

    public static final boolean PRIMEIRO_LOGIN = true;

    private static final int REQUEST_CODE_PERMISSOES = 1;
    private static final int DOIS_MINUTOS = 1000 * 60 * 2;

    /**
     * Whether the vehicles server's version (Constantes.VERSAO_VIATURAS_MOBILE_SERVER, digits only)
     * is equal to or greater than the given one. With no known version, false.
     */
    public static boolean checkViaturasMobileServerVersion(int versao) {
        if (Constantes.VERSAO_VIATURAS_MOBILE_SERVER == null) {
            return false;
        }
        try {
            String versaoServidor = Constantes.VERSAO_VIATURAS_MOBILE_SERVER.replaceAll("\\D", "");
            return Integer.parseInt(versaoServidor) >= versao;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean conexaoInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isServiceLocationEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * A builder with the OK button bound to the listener, not cancelable.
     */
    public static AlertDialog.Builder confBuild(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, listener);
        return builder;
    }

    /**
     * Returns the given builder when it was created on this activity; otherwise, a new builder
     * on it.
     */
    public static AlertDialog.Builder verificarVersaoBuilderDialog(Activity activity, AlertDialog.Builder builder) {
        if (builder != null && isBuilderDaActivity(builder, activity)) {
            return builder;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        }
        return new AlertDialog.Builder(activity);
    }

    private static boolean isBuilderDaActivity(AlertDialog.Builder builder, Activity activity) {
        Context context = builder.getContext();
        while (context != activity && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity;
    }

    /**
     * Closes the progress dialog in course and shows the message on the activity.
     */
    public static void showDialog(Activity activity, AlertDialog.Builder builder, String titulo, String mensagem) {
        Progress.progressDismiss();
        AlertDialog.Builder dialog = verificarVersaoBuilderDialog(activity, builder);
        if (dialog != builder) {
            dialog.setPositiveButton(android.R.string.ok, null);
        }
        if (!activity.isFinishing()) {
            dialog.setTitle(titulo).setMessage(mensagem).show();
        }
    }

    public static void createGpsDisabledAlert(final Activity activity, String mensagem) {
        if (activity.isFinishing()) {
            return;
        }
        verificarVersaoBuilderDialog(activity, null)
                .setTitle(activity.getString(R.string.tltAtencao))
                .setMessage(mensagem)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.btnSim), (dialog, which) ->
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(activity.getString(R.string.btnNao), (dialog, which) -> dialog.cancel())
                .show();
    }

    /**
     * Closes the progress dialog and shows the message of the request's kind of failure.
     */
    public static void treatErrorResponse(VolleyError error, Activity activity) {
        Progress.progressDismiss();
        Log.e(Constantes.ERROR_LOG_TAG, "treatErrorResponse", error);

        int mensagem;
        if (error instanceof TimeoutError) {
            mensagem = R.string.msgErrTempoLimite;
        } else if (error instanceof NetworkError) {
            mensagem = R.string.errConexao;
        } else if (error instanceof AuthFailureError) {
            mensagem = R.string.msgErroConexaoDesautorizada;
        } else if (error instanceof ParseError) {
            mensagem = R.string.msgErroRequisicao;
        } else {
            // ServerError, or the error response that SimpleStringRequest turns into a VolleyError
            mensagem = R.string.msgErroConexaoHttp;
        }

        if (!activity.isFinishing()) {
            ToastCompat.makeText(activity, activity.getString(mensagem), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The runtime permissions the app uses on this Android version.
     */
    private static List<String> getPermissoes() {
        List<String> permissoes = new ArrayList<>();
        permissoes.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissoes.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissoes.add(Manifest.permission.CAMERA);
        permissoes.add(Manifest.permission.READ_PHONE_STATE);
        // From Android 11 on, the write permission no longer applies
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            permissoes.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissoes.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        return permissoes;
    }

    public static boolean needPermission(Context context, String permissao) {
        return ContextCompat.checkSelfPermission(context, permissao) != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean needRequestAnyPermission(Context context) {
        for (String permissao : getPermissoes()) {
            if (needPermission(context, permissao)) {
                return true;
            }
        }
        return false;
    }

    public static void requestPermission(Activity activity, String permissao) {
        ActivityCompat.requestPermissions(activity, new String[]{permissao}, REQUEST_CODE_PERMISSOES);
    }

    /**
     * Asks at once for the permissions not granted yet.
     */
    public static void requestPermissions(Activity activity) {
        List<String> pendentes = new ArrayList<>();
        for (String permissao : getPermissoes()) {
            if (needPermission(activity, permissao)) {
                pendentes.add(permissao);
            }
        }
        if (!pendentes.isEmpty()) {
            ActivityCompat.requestPermissions(activity, pendentes.toArray(new String[0]), REQUEST_CODE_PERMISSOES);
        }
    }

    /**
     * True when every permission asked for was granted; if any was denied, warns.
     */
    public static boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_PERMISSOES || grantResults.length == 0) {
            return false;
        }
        for (int resultado : grantResults) {
            if (resultado != PackageManager.PERMISSION_GRANTED) {
                ToastCompat.makeText(activity, activity.getString(R.string.msgErroPermissao), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the new location is better than the current one: a much newer one wins, a much older
     * one loses; in between, accuracy counts, and the newer one wins if it is not less accurate, or
     * if it is only slightly less accurate and from the same provider.
     */
    public static boolean isBetterLocation(Location nova, Location atual) {
        if (nova == null) {
            return false;
        }
        if (atual == null) {
            return true;
        }

        long diferencaTempo = nova.getTime() - atual.getTime();
        if (diferencaTempo > DOIS_MINUTOS) {
            return true;
        }
        if (diferencaTempo < -DOIS_MINUTOS) {
            return false;
        }
        boolean maisNova = diferencaTempo > 0;

        int diferencaPrecisao = (int) (nova.getAccuracy() - atual.getAccuracy());
        boolean maisPrecisa = diferencaPrecisao < 0;
        boolean menosPrecisa = diferencaPrecisao > 0;
        boolean muitoMenosPrecisa = diferencaPrecisao > 200;
        boolean mesmoProvedor = nova.getProvider() == null
                ? atual.getProvider() == null
                : nova.getProvider().equals(atual.getProvider());

        if (maisPrecisa) {
            return true;
        }
        if (maisNova && !menosPrecisa) {
            return true;
        }
        return maisNova && !muitoMenosPrecisa && mesmoProvedor;
    }

    /**
     * A server date (Constantes.PATTERN_BD) in the pattern of the device's language.
     */
    public static String formatarData(String data) {
        String idioma = Locale.getDefault().getDisplayLanguage();
        if (Constantes.LANGUAGE_ENGLISH.equals(idioma)) {
            return formatarData(data, Constantes.PATTERN_ENGLISH);
        } else if (Constantes.LANGUAGE_ESPANHOL.equals(idioma)) {
            return formatarData(data, Constantes.PATTERN_ESPANHOL);
        }
        return formatarData(data, Constantes.PATTERN_PORTUGUES);
    }

    /**
     * A server date (Constantes.PATTERN_BD) in the given pattern; a text outside that pattern
     * comes back as it was.
     */
    public static String formatarData(String data, String padrao) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat(Constantes.PATTERN_BD, Locale.getDefault()).parse(data));
            return formatarData(calendar, padrao);
        } catch (Exception e) {
            return data;
        }
    }

    public static String formatarData(Calendar data, String padrao) {
        return new SimpleDateFormat(padrao, Locale.getDefault()).format(data.getTime());
    }

    /**
     * The text in the Constantes.PATTERN_BD pattern (dd/MM/yyyy HH:mm); null if it is not in it.
     */
    public static Calendar stringToCalendar(String data) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat(Constantes.PATTERN_BD, Locale.getDefault()).parse(data));
            return calendar;
        } catch (Exception e) {
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
            return null;
        }
    }

    public static String truncateText(String texto, int tamanho) {
        if (texto != null && texto.length() > tamanho) {
            return texto.substring(0, tamanho) + "...";
        }
        return texto;
    }

    public static boolean isLongNumber(String texto) {
        try {
            Long.parseLong(texto);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isAnyObjectNull(Object... objetos) {
        for (Object objeto : objetos) {
            if (objeto == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Valid Base64 text whose content is ISO-8859-1 text, as the requests' data
     * (SimpleStringRequest.getBody). Plain text responses ("11:x:...", JSON, "null") give false.
     */
    public static boolean isValidBase64(String texto) {
        if (texto == null) {
            return false;
        }
        String limpo = texto.replaceAll("\\s", "");
        if (limpo.isEmpty() || limpo.length() % 4 != 0 || !limpo.matches("[A-Za-z0-9+/]+={0,2}")) {
            return false;
        }
        try {
            for (byte b : Base64.decode(limpo, 0)) {
                int c = b & 0xFF;
                // control characters do not appear in text
                if ((c < 0x20 && c != '\t' && c != '\n' && c != '\r') || (c >= 0x7F && c < 0xA0)) {
                    return false;
                }
            }
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
