/*
 * Runs the app's entry screen. When the activity is recreated from saved state, it copies session
 * values back onto the SigmaVtrMobile application object. It then sets up notification channels,
 * permissions and the GPS prompt, and shows a registration or login form depending on which fields
 * the stored Cliente already has. Logging in is a chain of asynchronous HTTP calls, each started
 * from the previous success callback: device validation, user authentication, running dispatch,
 * list configuration and pending events. Server replies are ':x:'-separated strings, and the first
 * field picks the branch in handleZenlalinOsMobileServerResponse. The fields cliente, evento and
 * conf fill up along the chain and go to OSTabBarControllerView at its end.
 */
package br.com.zenlalin.sigmavtr.views;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.zenlalin.sigmavtr.FCMIntentService;
import br.com.zenlalin.sigmavtr.R;
import br.com.zenlalin.sigmavtr.bean.Cliente;
import br.com.zenlalin.sigmavtr.bean.Configuracoes;
import br.com.zenlalin.sigmavtr.bean.Dto;
import br.com.zenlalin.sigmavtr.bean.Evento;
import br.com.zenlalin.sigmavtr.bean.Response;
import br.com.zenlalin.sigmavtr.controle.ControleCliente;
import br.com.zenlalin.sigmavtr.controle.MobileFacade;
import br.com.zenlalin.sigmavtr.dao.UrlDao;
import br.com.zenlalin.sigmavtr.dao.http.BaseHttpDao;
import br.com.zenlalin.sigmavtr.dao.http.ZenlalinOsMobileServerDao;
import br.com.zenlalin.sigmavtr.dao.http.SigmaMobileViaturasDao;
import br.com.zenlalin.sigmavtr.threads.SigmaVtrMobile;
import br.com.zenlalin.sigmavtr.util.Constantes;
import br.com.zenlalin.sigmavtr.util.NotificationChannelRegistration;
import br.com.zenlalin.sigmavtr.util.Progress;
import br.com.zenlalin.sigmavtr.util.UtilNotification;
import br.com.zenlalin.sigmavtr.util.Utils;
import br.com.zenlalin.sigmavtr.util.Validator;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

public class MainActivity extends AppCompatActivity {

    /**
     * Estes parâmetros foram definidos pela requisição:
     * autenticarUsuario.
     */
    public static final int LOGIN_SUCCESSFULLY_VALIDATE = 1;
    /**
     * These codes are matched against the second ':x:' field of a user-authentication reply in
     * tratarRespostaAutenticacaoCliente, and any value outside 1 to 6 is reported as a wrong
     * password.
     */
    public static final int RESPONSE_USER_DISABLED = 2;
    public static final int LOGIN_OUT_OF_DUTY = 3;
    public static final int NO_DUTY_OPENED = 4;
    public static final int USER_NOT_IN_THE_DUTY = 5;
    public static final int NO_PATROL_CAR = 6;

    /**
     * Shared dialog builder returned by Utils.verificarVersaoBuilderDialog. validateLogin makes it
     * non-cancelable with an OK button before the login chain starts, and the response handlers
     * show their messages through it.
     */
    private AlertDialog.Builder builder;
    /**
     * Created in onCreate. controlarCamposCadastro, createCliente and handleSuccessfullyLogon use
     * this field, while the other methods create their own ControleCliente.
     */
    private ControleCliente controle;
    /**
     * Static, so it outlives the activity. It is set to true on every validateLogin call and never
     * reset in this class.
     */
    public static boolean primeiroLogin;
    /**
     * First running dispatch found by handleGetEventsOnDispatchResponse. It stays null when the
     * server reports none on a fresh activity.
     */
    private Evento evento = null;
    /**
     * Listing configuration parsed in handleLoadConfigurationsResponse. It is used to parse the
     * pending events and is passed on to the next screen.
     */
    private Configuracoes conf = null;

    //FirebaseAnalytics
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Registered in onCreate and unregistered in onDestroy and in the exit path of onBackPressed,
     * so these calls must stay paired if either moves.
     */
    private BroadcastReceiver mHandleMessageReceiver;

    /**
     * Logged-in Cliente, set by handleSuccessfullyLogon and read by every later step of the chain.
     * A local variable of the same name in onCreate shadows it.
     */
    private Cliente cliente;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to Utils first and then to the superclass.
        // Utils.requestPermissions in onCreate is what leads to this callback.
        Utils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the activity is being recreated. The values written by
        // onSaveInstanceState are copied back onto the application object under the same
        // Constantes keys, so both methods must keep the same key set.
        if(savedInstanceState != null){
            Log.d("appInstanceState", "Recovering saved data at MainActivity class");
            ((SigmaVtrMobile) getApplicationContext()).setClientUrl(savedInstanceState.getString(Constantes.KEY_CLIENT_URL));
            ((SigmaVtrMobile) getApplicationContext()).setTomcatUser(savedInstanceState.getString(Constantes.KEY_TOMCAT_USER));
            ((SigmaVtrMobile) getApplicationContext()).setTomcatPwd(savedInstanceState.getString(Constantes.KEY_TOMCAT_PWD));
            ((SigmaVtrMobile) getApplicationContext()).setLogout(savedInstanceState.getBoolean(Constantes.KEY_LOGOUT));
            ((SigmaVtrMobile) getApplicationContext()).setCliente((Cliente) savedInstanceState.getSerializable(Constantes.KEY_CLIENT));
            // A missing saved segue activity falls back to MainActivity.class, so the application
            // object never receives null here.
            Class<?> segueActivity = (Class<?>) savedInstanceState.getSerializable(Constantes.KEY_SEGUE_ACTIVITY);
            ((SigmaVtrMobile) getApplicationContext()).setSegueActivity(segueActivity == null ? MainActivity.class : segueActivity);
            // This static is restored as well because handleSuccessfullyLogon sets it from the
            // server reply and onSaveInstanceState saves it. A saved null stays null.
            Constantes.VERSAO_VIATURAS_MOBILE_SERVER = savedInstanceState.getString(Constantes.KEY_SIGMA_VIATURAS_MOBILE_SERVER);
        }

        // The three notification channels are created on every onCreate, ahead of the login flow.
        NotificationChannelRegistration.createNewDispatchNotificationChannel(getBaseContext());
        NotificationChannelRegistration.createCancelDispatchNotificationChannel(getBaseContext());
        NotificationChannelRegistration.createEventClosedNotificationChannel(getBaseContext());

        //Inicializando logs do Crashlytcs
        Fabric.with(this, new Crashlytics());

        // Instancie o FirebaseAnalytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // requestWindowFeature has to run before setContentView, or Android rejects it. The
        // support action bar is hidden separately.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();

        // The permission request is asynchronous. Setup continues below without waiting, and the
        // answer arrives in onRequestPermissionsResult.
        if (Utils.needRequestAnyPermission(this)) {
            Utils.requestPermissions(this);
        }

        try {
            Intent intent = getIntent();
            // An extra backTabBar equal to 1 only suppresses the GPS prompt here. onNewIntent
            // reads the same extra to clear the password.
            int tabBar = 0;
            // An intent without extras counts as one without "backTabBar".
            if(intent.getExtras() != null && intent.getExtras().get("backTabBar") != null){
                tabBar = intent.getExtras().getInt("backTabBar");
            }
            mHandleMessageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                }
            };
            registerReceiver(mHandleMessageReceiver, new IntentFilter());

            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // With the GPS provider off, the user is prompted to enable it, unless backTabBar was
            // 1.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (tabBar != 1) {
                    Utils.createGpsDisabledAlert(this, getString(R.string.msgHabilitarGPS));
                }
            }

            controle = new ControleCliente(this);
            Cliente cliente = controle.select();
            // select returns null when nothing is stored yet. A first run then stores a Cliente
            // from a random digit string such as "-1203448817", which can be negative because
            // nextInt spans all int values. requestDeviceValidation later sends this digit to the
            // server.
            if(cliente == null) {
                String digitoUsuario = String.valueOf(new SecureRandom().nextInt());
                cliente = controle.insertDigitoUsuario(digitoUsuario);
            }

            // Picks the login or registration layout from the stored celular and login, as
            // described in configurarTela.
            configurarTela(cliente);
            ImageView alterarURL = (ImageView) findViewById(R.id.alterarURL);
            // The URL icon starts hidden. Its click handler is still attached and only fires if
            // the icon is made visible.
            alterarURL.setVisibility(View.GONE);
            alterarURL.setOnClickListener(this::showUrlDialogIfRunning);
        } catch (Exception e){
            // The anonymous Object's enclosing method supplies the current method's name as the
            // log message, and the same idiom is used in every catch below.
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
        }
    }

    private void showUrlDialogIfRunning(View view) {
        // Showing a dialog for an activity that is finishing can fail, so the click is ignored in
        // that case.
        if (this.isFinishing()) {
            return;
        }
        urlDialog().show();
    }

    /**
     * Builds a non-cancelable dialog with one URL field. Its OK handler is attached in the show
     * listener, so the dialog stays open while validation fails.
     */
    private AlertDialog urlDialog() {
        LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = li.inflate(R.layout.custom_url_dialog, null);
        final EditText editUrl = view.findViewById(R.id.EditText_url);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setView(view);
        alertBuilder.setCancelable(false);
        // A null listener here only creates the button. A listener given to setPositiveButton
        // would dismiss the dialog even when the field is empty, so the real handler is installed
        // once the dialog is shown.
        alertBuilder.setPositiveButton(android.R.string.ok, null);
        alertBuilder.setTitle("Change URL");
        AlertDialog alert = alertBuilder.create();
        alert.setCancelable(false);
        alert.setOnShowListener((dialog) -> alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener((view1) -> {
            // Only a value that passes Validator.validateNotNull is saved and closes the dialog.
            // Otherwise the dialog stays open.
            if (Validator.validateNotNull(editUrl, "Campo Obrigatório")) {
                saveDefaultDevURL(editUrl.getText().toString());
                alert.dismiss();
            }
        }));
        String urlDb = new UrlDao(this).getUrl();
        // Building the dialog also loads the stored URL into Constantes.URL_ZENLALIN, even if OK is
        // never pressed. A null from UrlDao keeps the current value.
        Constantes.URL_ZENLALIN = urlDb == null ? Constantes.URL_ZENLALIN : urlDb;
        // The field is pre-filled with the current URL, whether it came from UrlDao or was already
        // in memory.
        editUrl.setText(Constantes.URL_ZENLALIN);
        return alert;
    }

    /**
     * Sets the in-memory URL first and then persists it through UrlDao, so the static and the
     * stored value agree afterwards.
     */
    private void saveDefaultDevURL(String url) {
        Constantes.URL_ZENLALIN = url;
        new UrlDao(this).salvar(Constantes.URL_ZENLALIN);
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is never called, so Back only opens this exit confirmation. If the
        // builder comes back null, Back does nothing.
        builder = Utils.verificarVersaoBuilderDialog(this, builder);

        if (builder != null) { try {
            if (!isFinishing()) {
                builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(
                    getString(R.string.tltFechar)).setMessage(getString(R.string.msgFechar)).setPositiveButton(
                    getString(R.string.btnSim), (dialog, which) -> {
                        try {
                            // Confirming exit tears everything down in order. It unregisters the
                            // receiver, logging any error, finishes this activity, finishes the
                            // affinity stack on API 16+, removes the task from recents on API 22+,
                            // then kills the process.
                            unregisterReceiver(mHandleMessageReceiver);
                        } catch (Exception e) {
                            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
                        }
                        finish();
                        if (Build.VERSION.SDK_INT >= 16) {
                            finishAffinity();
                        }
                        if (Build.VERSION.SDK_INT >= 22) {
                            finishAndRemoveTask();
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }).setNegativeButton(getString(R.string.btnNao), null).show();
            }
        } catch (Exception e) {
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
        }
    }
    }

    /**
     * Chooses among three cases. If both celular and login are non-empty, it shows the login
     * screen. If only celular is set, it shows registration with the phone locked and starts
     * validateLogin at once. If celular is missing, it shows an empty registration form. A null
     * cliente throws at getCelular and is only logged.
     */
    private void configurarTela(Cliente cliente) {

        try {
            if (null != cliente.getCelular() && !"".equals(cliente.getCelular())) {
                if (null != cliente.getLogin() && !"".equals(cliente.getLogin())) {
                    // configurar tela de Login
                    confTelaLogin();
                } else {
                    // configura tela de cadastro
                    confTelaCadastro(cliente);
                    // Runs right after confTelaCadastro has cleared the password field, so
                    // validateLogin reads that cleared field.
                    validateLogin();
                }
            } else {
                // configura tela de senha - para cadastro
                confTelaCadastro(null);
            }
        } catch (Exception e) {
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
        }
    }

    /**
     * Starts the login chain: it requires a password, shows the progress indicator and posts the
     * device check. primeiroLogin becomes true even when the password check fails.
     */
    private void validateLogin() {
        try {
            primeiroLogin = true;
            EditText editSenha = (EditText) findViewById(R.id.editSenha);
            if (Validator.validateNotNull(editSenha, getString(R.string.msgSenhaObrigatoria))) {
                Progress.progressShow(this);

                // Validação do celular e senha
                String celular = ((EditText) findViewById(R.id.editTelefone)).getText().toString();
                // inicializando o dialog para validação da senha

                builder = Utils.verificarVersaoBuilderDialog(this, builder);
                // The shared builder is made non-cancelable with a no-op OK button before any
                // request. The Utils.showDialog calls in the response handlers reuse it.
                builder.setCancelable(false);

                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // do nothing
                });

                // The typed phone is passed, and requestDeviceValidation uses the stored celular
                // instead when this text is empty.
                this.requestDeviceValidation(celular);
            }
        } catch (Exception e) {
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
            // Any exception while preparing the request shows the generic request-error dialog
            // through the same builder.
            Utils.showDialog(MainActivity.this, builder, getString(R.string.tltAtencao), getString(R.string.msgErroRequisicao));
        }
    }

    /**
     * Builds a key=value&... string from the stored digit, app version name, SDK string,
     * manufacturer-device model and notification token. The reply goes to
     * handleZenlalinOsMobileServerResponse. A missing stored Cliente throws at getDigito and is
     * only logged.
     */
    private void requestDeviceValidation(String celular) {
        ControleCliente controle = new ControleCliente(this);
        try {
            Cliente cliente = controle.select();
            String digito = cliente.getDigito();
            String telefone = (celular == null || "".equals(celular) ? cliente.getCelular() : celular);
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String versao = packageInfo.versionName;
            String sistemaOperacional = Build.VERSION.SDK;
            String modeloCelular = Build.MANUFACTURER + "-" + Build.DEVICE;
            StringBuffer dados = new StringBuffer();
            dados.append("celular=").append(telefone);
            dados.append("&digito=").append(digito);
            dados.append("&modulo=").append(Constantes.MODULO);
            dados.append("&versao=").append(versao);
            dados.append("&sistemaOperacional=").append(sistemaOperacional);
            dados.append("&modeloCelular=").append(modeloCelular);

            dados.append("&token=").append(FCMIntentService.getNotificationToken());
            dados.append("&firebase=").append("true");

            new ZenlalinOsMobileServerDao().request(this, dados.toString(), new Response() {
                @Override
                public void success(Object response) {
                    // The body is cast to String. A null body is mapped to ERRO_CONEXAO_HTTP by
                    // the dispatcher.
                    handleZenlalinOsMobileServerResponse((String) response);
                }

                @Override
                public void error(VolleyError error) {
                    Utils.treatErrorResponse(error, MainActivity.this);
                }
            });

        } catch (Exception e) {
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
        }
    }

    /**
     * Switches the form to login mode. controlarCamposCadastro hides the phone fields and
     * pre-fills and locks the login, Save becomes Login running validateLogin, and Clear becomes
     * Cancel.
     */
    private void confTelaLogin() {

        try {
            controlarCamposCadastro(View.GONE);
            Button btLimpar = (Button) findViewById(R.id.limpar);
            btLimpar.setVisibility(View.VISIBLE);
            Button salvar = (Button) findViewById(R.id.salvar);
            salvar.setText(getString(R.string.btnLogin));
            salvar.setOnClickListener(v -> validateLogin());

            btLimpar.setText(getString(R.string.btnCancelar));
            // After confirmation, Cancel blanks login and password in the stored Cliente and
            // returns to registration with the stored phone locked. The celular is kept, so a
            // later configurarTela takes the celular-only branch.
            btLimpar.setOnClickListener(v -> {

                try {
                    // inicializando o dialog
                    builder = Utils.verificarVersaoBuilderDialog(this, builder);

                    builder.setIcon(android.R.drawable.ic_delete).setTitle(
                        getString(R.string.tltAtencao)).setMessage(getString(R.string.msgLimparCampos)).
                        setPositiveButton(getString(R.string.btnSim), (dialog, which) -> {
                            try {
                                ControleCliente controle = new ControleCliente(this);
                                Cliente cliente = controle.select();
                                cliente.setSenha("");
                                cliente.setLogin("");
                                controle.update(cliente);
                                confTelaCadastro(cliente);
                            } catch (Exception e) {
                                Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
                            }
                        }).setNegativeButton(getString(R.string.btnNao), null).show();
                } catch (Exception e) {
                    Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);

                }

            });

        } catch (Exception e) {
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
            ToastCompat.makeText(this, getString(R.string.msgErroRequisicao), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows or hides only the phone label and field. The login field is filled from the stored
     * Cliente and disabled whenever its login is non-null, even an empty string.
     */
    private void controlarCamposCadastro(int visible) {
        try {
            EditText editTelefone = (EditText) findViewById(R.id.editTelefone);
            EditText editLogin = (EditText) findViewById(R.id.editLogin);
            TextView textTelefone = (TextView) findViewById(R.id.textTelefone);
            EditText editSenha = (EditText) findViewById(R.id.editSenha);

            editTelefone.setVisibility(visible);
            textTelefone.setVisibility(visible);
            Cliente cliente = controle.select();
            if (cliente != null && cliente.getLogin() != null) {
                editLogin.setText(cliente.getLogin());
                editLogin.setEnabled(false);
                editSenha.requestFocus();
            }
        } catch (Exception e) {
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
        }
    }

    private void confTelaCadastro(Cliente cliente) {
        try {
            Button salvar = (Button) findViewById(R.id.salvar);
            Button btLimpar = (Button) findViewById(R.id.limpar);
            btLimpar.setVisibility(View.GONE);
            controlarCamposCadastro(View.VISIBLE);
            salvar.setText(getString(R.string.btnSalvar));
            EditText editLogin = (EditText) findViewById(R.id.editLogin);
            EditText editTelefone = (EditText) findViewById(R.id.editTelefone);
            EditText editSenha = (EditText) findViewById(R.id.editSenha);

            // Must come after controlarCamposCadastro, which may have disabled the login field,
            // because registration needs it editable.
            editLogin.setEnabled(true);

            // With a stored phone, the form is reset for a new login: password and login are
            // cleared, the phone is shown and locked, and focus moves to login.
            if (null != cliente && null != cliente.getCelular()) {
                editLogin.setText("1");
                editSenha.setText("");
                editLogin.setText("");
                editTelefone.setText(cliente.getCelular());
                editTelefone.setEnabled(false);
                editLogin.requestFocus();
            }

            // This listener replaces the Login handler that confTelaLogin attached to the same
            // button.
            salvar = (Button) findViewById(R.id.salvar);
            salvar.setText(getString(R.string.btnSalvar));
            // Save requires phone, login and password. With a stored phone, it writes login and
            // password to the stored Cliente, and a positive update result rebuilds the screen,
            // now in login mode, and starts login. Without a stored phone, nothing is saved here
            // and validateLogin runs at once. handleSuccessfullyLogon later builds the Cliente
            // from the form through createCliente and updates it.
            salvar.setOnClickListener(v -> {
                Cliente cliente1 = null;

                EditText editTelefone1 = (EditText) findViewById(R.id.editTelefone);
                EditText editSenha1 = (EditText) findViewById(R.id.editSenha);
                EditText editLogin1 = (EditText) findViewById(R.id.editLogin);
                if (Validator.validateNotNull(editTelefone1, getString(R.string.msgCampoObrigatorio))
                    && Validator.validateNotNull(editLogin1, getString(R.string.msgCampoObrigatorio))
                    && Validator.validateNotNull(editSenha1, getString(R.string.msgCampoObrigatorio))) {
                    ControleCliente controle = new ControleCliente(this);
                    long ret = 0;
                    cliente1 = controle.select();
                    if (null != cliente1.getCelular() && !"".equals(cliente1.getCelular())) {
                        cliente1.setLogin(editLogin1.getText().toString());
                        cliente1.setSenha(editSenha1.getText().toString());
                        ret = controle.update(cliente1);
                    } else {
                        validateLogin();
                        ret = 0;
                    }
                    if (ret > 0) {
                        configurarTela(controle.select());
                        validateLogin();
                    }
                }
            });

        } catch (Exception e) {
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
            ToastCompat.makeText(this, getString(R.string.msgErroRequisicao), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Trata a resposta do servidor OS Mobile
     */
    private void handleZenlalinOsMobileServerResponse(String response) {
        // The raw reply is also kept as the msgRet extra of the intent that getIntent returns.
        getIntent().putExtra("msgRet", response);
        try {
            // The code is the text before the first ':x:'. X09 and X07 map to
            // AUTENTICACAO_ZENLALIN, a null reply becomes ERRO_CONEXAO_HTTP, and any other prefix
            // is parsed as an int. For example, "X07:x:X07:x:..." selects the authentication
            // branch. A reply without ':x:' makes substring(0, -1) throw, a non-numeric prefix
            // makes parseInt throw, and both end in the catch below.
            int iRet = response == null ? Constantes.ERRO_CONEXAO_HTTP : (response.substring(0, response.indexOf(":x:")).equals("X09") || response.substring(0, response.indexOf(":x:")).equals("X07") ? Constantes.AUTENTICACAO_ZENLALIN : Integer.parseInt(response.substring(0, response.indexOf(":x:"))));
            switch (iRet) {
                case Constantes.AUTENTICACAO_ZENLALIN:
                    handleZenlalinOsMobileServerAuthenticationResponse(response);
                    break;
                // These codes end handling with no UI change, and the progress indicator is left
                // as it is.
                case Constantes.CANCELAR_ATENDIMENTO:
                case Constantes.SUCESSO:
                case Constantes.FRASES_FECHAMENTO_EVENTO:
                case Constantes.NO_LOCAL:
                case Constantes.ATENDIMENTO_CONCLUIDO:
                case Constantes.NAO_HA_DESLOCAMENTO_EM_EXECUCAO:
                case Constantes.ATUALIZAR_COORDENADAS:
                    break;
                case Constantes.VERSION_UPDATE_NEEDED:
                    Progress.progressDismiss();
                    ToastCompat.makeText(this, getString(R.string.msgVersao), Toast.LENGTH_LONG).show();
                    break;
                case Constantes.ERRO_COMUNICACAO:
                    Progress.progressDismiss();
                    // The message shows the reply minus its first five characters.
                    ToastCompat.makeText(this, getString(R.string.msgErroES, response.substring(5)), Toast.LENGTH_LONG).show();
                    break;
                case Constantes.CONEXAO_CANCELADA:
                    Progress.progressDismiss();
                    ToastCompat.makeText(this, getString(R.string.msgErrTempoLimite), Toast.LENGTH_LONG).show();
                    break;
                case Constantes.ERRO_CONEXAO_HTTP_DESAUTORIZADA:
                    Progress.progressDismiss();
                    ToastCompat.makeText(this, getString(R.string.msgErroConexaoDesautorizada), Toast.LENGTH_LONG).show();
                    break;
                case Constantes.ERRO_CODIFICACAO_NAO_SUPORTADA:
                    Progress.progressDismiss();
                    ToastCompat.makeText(this, getString(R.string.msgErroIso, response.substring(5)), Toast.LENGTH_LONG).show();
                    break;
                case Constantes.ERRO_CONEXAO_HTTP:
                    Progress.progressDismiss();
                    // For a non-null reply, the text after the first ':x:' is appended to the
                    // message, while the null case appends nothing.
                    String msgErr = response != null ? response.substring(response.indexOf(":x:") + 3) : "";
                    ToastCompat.makeText(this, getString(R.string.msgErroConexaoHttp) + msgErr, Toast.LENGTH_LONG).show();
                    break;
                case Constantes.ERRO_BANCO_DE_DADOS:
                    Progress.progressDismiss();
                    ToastCompat.makeText(this, getString(R.string.msgErroBD), Toast.LENGTH_LONG).show();
                    break;
                case Constantes.AUTENTICACAO_CLIENTE:
                    // The second field of this reply is decoded by
                    // tratarRespostaAutenticacaoCliente.
                    tratarRespostaAutenticacaoCliente(response);
                    break;
                case Constantes.ERRO_EVENTO_BLOQUEADO:
                case Constantes.ERRO_DESLOCAMENTO_ENCERRADO_PELO_OPERADOR:
                case Constantes.ERRO_EVENTO_FECHADO:
                case Constantes.ERRO_EVENTO_ALOCADO_A_OUTRA_VIATURA:
                case Constantes.ERRO_DESLOCAMENTO_EM_ANDAMENTO:
                case Constantes.LISTA_EVENTOS_PENDENTES:
                case Constantes.KEEP_ALIVE:
                case Constantes.DETALHES_EVENTO:
                case Constantes.GET_CONFIGURACAO_LISTAGEM:
                case Constantes.SALVAR_CONFIGURACAO_LISTAGEM:
                case Constantes.INICIAR_DESLOCAMENTO:
                case Constantes.GET_DESLOCAMENTO_EM_EXECUCAO:
                    break;
                // Any code not listed, including a number matching none of the constants, gets the
                // generic request-error toast.
                default:
                    Progress.progressDismiss();
                    ToastCompat.makeText(this, getString(R.string.msgErroRequisicao), Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (Exception e) {
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
            // Parsing failures close the progress indicator and show the connection-error toast.
            Progress.progressDismiss();
            ToastCompat.makeText(this, getString(R.string.errConexao), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Trata a resposta de autenticação do servidor OS Mobile
     */
    private void handleZenlalinOsMobileServerAuthenticationResponse(String response) throws UnsupportedEncodingException {
        // A reply that contains the text "null" anywhere is dropped without closing the progress
        // indicator or showing anything.
        if(!response.contains("null")) {
            // msgRet is the second field. For example, "X09:x:X09:x:rest" gives dados "X09:x:rest"
            // and msgRet "X09". If dados has no further ':x:', substring throws and the
            // dispatcher's catch shows the connection error.
            String dados = response.substring(response.indexOf(":x:") + 3);
            String msgRet = dados.substring(0, dados.indexOf(":x:"));
            if (msgRet.equals("X09") || msgRet.equals("X07")) {
                Progress.progressDismiss();
                if (msgRet.equals("X07")) {
                    Utils.showDialog(MainActivity.this, builder, getString(R.string.tltAtencao), getString(R.string.msgNumeroJaUsado) + msgRet);
                } else {
                    Utils.showDialog(MainActivity.this, builder, getString(R.string.tltAtencao), getString(R.string.msgNaoHabilitado, msgRet));
                }
            } else {
                // For any other second field, the password typed now is set on the Cliente, which
                // is built from the form when no phone is stored. applyLoginInformations then
                // returns the reply that ehUltimaVersao checks.
                ControleCliente controle = new ControleCliente(this);
                Cliente cliente = controle.select();
                if (null == cliente.getCelular() || "".equals(cliente.getCelular())) {
                    cliente = createCliente();
                }
                EditText editSenha = (EditText) findViewById(R.id.editSenha);
                cliente.setSenha(editSenha.getText().toString());
                response = new MobileFacade(getApplicationContext()).applyLoginInformations(response, cliente);
                // An outdated version is reported by feeding VERSION_UPDATE_NEEDED + ":x:" back
                // into the dispatcher. The dispatcher parses its numeric prefix, closes the
                // progress indicator and shows msgVersao.
                if (new MobileFacade(getApplicationContext()).ehUltimaVersao(response)) {
                    // Validação da senha
                    autenticacaoSigma(cliente);
                } else {
                    // Versão do app desatualizada
                    handleZenlalinOsMobileServerResponse(Constantes.VERSION_UPDATE_NEEDED + ":x:");
                }
            }
        }
    }

    /**
     * Sends metodo autenticarUsuario with the credentials to the viaturas server. Login and
     * password are URL-encoded as ISO-8859-1, a charset every Java platform must support, while
     * the phone is appended as it is.
     */
    public void autenticacaoSigma(Cliente cliente) throws UnsupportedEncodingException {

        StringBuffer pUrl = new StringBuffer();
        pUrl.append("login=").append(URLEncoder.encode(cliente.getLogin(), "ISO-8859-1")).append("&");
        pUrl.append("senha=").append(URLEncoder.encode(cliente.getSenha(), "ISO-8859-1")).append("&");
        pUrl.append("metodo=").append("autenticarUsuario").append("&");
        pUrl.append("telefone=").append(cliente.getCelular());
        pUrl.append("&versaoServidor=").append(Constantes.VERSAO_SERVIDOR);

        new SigmaMobileViaturasDao().request(this, pUrl.toString(), new Response() {
            @Override
            public void success(Object response) {
                // The server URL and ":x:" are appended before dispatching. For example, a reply
                // of code, 1, car V and user U, each followed by ":x:", plus URL u becomes
                // code:x:1:x:V:x:U:x:u:x:, and handleSuccessfullyLogon passes u to
                // parseAndSetClientUrl.
                handleZenlalinOsMobileServerResponse(response + BaseHttpDao.getSigmaViaturasMobileServerUrl(MainActivity.this.getApplicationContext()) + ":x:");
            }

            @Override
            public void error(VolleyError error) {
                Utils.treatErrorResponse(error, MainActivity.this);
            }
        });
    }

    /**
     * Builds a new Cliente from the phone, login and password fields and copies over only the id
     * of the record that the controle field selects.
     */
    private Cliente createCliente() {
        Cliente cliente;
        EditText editTelefone = (EditText) findViewById(R.id.editTelefone);
        EditText editSenha = (EditText) findViewById(R.id.editSenha);
        EditText editLogin = (EditText) findViewById(R.id.editLogin);
        cliente = new Cliente();
        cliente.setId(controle.select().getId());
        cliente.setSenha(editSenha.getText().toString());
        cliente.setCelular(editTelefone.getText().toString());
        cliente.setLogin(editLogin.getText().toString());
        return cliente;
    }

    //tratar as mensagens na resposta da autenticação do usuario
    public void tratarRespostaAutenticacaoCliente(String response) {
        try {
            // dados drops the code field, and its next field is the result. For example,
            // "code:x:3:x:..." gives ret 3, LOGIN_OUT_OF_DUTY. A non-numeric field or a missing
            // ':x:' throws and is only logged, with no dialog.
            String dados = response.substring(response.indexOf(":x:") + 3);
            int ret = Integer.valueOf(dados.substring(0, dados.indexOf(":x:")));

            // CLIENTE
            ControleCliente controle = new ControleCliente(this);
            // This stored Cliente is passed on, and handleSuccessfullyLogon replaces it with one
            // built from the form when it has no phone.
            Cliente cliente = controle.select();

            switch (ret) {
                case LOGIN_SUCCESSFULLY_VALIDATE:
                    handleSuccessfullyLogon(dados, cliente);
                    break;
                case RESPONSE_USER_DISABLED:
                    Utils.showDialog(MainActivity.this, builder, getString(R.string.tltAtencao), getString(R.string.msgUsuarioDesativado));
                    break;
                case LOGIN_OUT_OF_DUTY:
                    Utils.showDialog(MainActivity.this, builder, getString(R.string.tltAtencao), getString(R.string.msgUsuarioForaExpediente));
                    break;
                case NO_DUTY_OPENED:
                    Utils.showDialog(MainActivity.this, builder, getString(R.string.tltAtencao), getString(R.string.msgNenhumPlantao));
                    break;
                case USER_NOT_IN_THE_DUTY:
                    Utils.showDialog(MainActivity.this, builder, getString(R.string.tltAtencao), getString(R.string.msgUsuarioForaPlantao));
                    break;
                case NO_PATROL_CAR:
                    // NENHUMA VIATURA ASSOCIADA OU SEM VIATURA
                    Utils.showDialog(MainActivity.this, builder, getString(R.string.tltAtencao), getString(R.string.msgNenhumaViaturaAssociada));
                    break;
                // Every other value, including 0, is reported as a wrong password.
                default:
                    Utils.showDialog(MainActivity.this, builder, getString(R.string.tltAtencao), getString(R.string.msgSenhaIncorreta));
                    break;
            }
        } catch (Exception e) {
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
        }
    }

    private void handleSuccessfullyLogon(String dados, Cliente cliente) {
        // PEGANDO OS DADOS DA VIATURA
        dados = dados.substring(dados.indexOf(":x:") + 3);

        // After the result field is dropped, campos starts with the car id and the user id. For
        // example, "1:x:V:x:U:x:u:x:" leaves "V:x:U:x:u:x:", and split returns [V, U, u] because
        // String.split drops trailing empty strings. Fewer than two fields makes campos[1] throw,
        // which the caller's catch logs.
        String[] campos = dados.split(":x:");

        if (null == cliente.getCelular() || "".equals(cliente.getCelular())) {
            cliente = createCliente();
        }

        cliente.setCdViatura(campos[0]);

        cliente.setIdUsuario(campos[1]);

        //atualizacao coordenadas
        if (campos.length > 3) {
            // Which field is read as the URL depends on length: 3 uses campos[2], and 4 uses
            // campos[3].
            cliente.setPodeAtualizarCoordenadas(Boolean.parseBoolean(campos[2]));
            //fim atualizacao coordenadas
            if (campos.length > 4) {
                cliente.setPodeFecharEvento(Boolean.parseBoolean(campos[3]));
                BaseHttpDao.parseAndSetClientUrl(getApplicationContext(), campos[4]);
                // Each deeper branch calls parseAndSetClientUrl again with a later index, so the
                // last call wins. Length 5 or 6 uses campos[4], 7 uses campos[6], 8 uses
                // campos[7], 9 uses campos[8], and 10 or more uses campos[9].
                if (campos.length > 6) {
                    cliente.setPermiteInserirOs(Boolean.parseBoolean(campos[4]));
                    cliente.setPermiteVisualizarContatos(Boolean.parseBoolean(campos[5]));
                    BaseHttpDao.parseAndSetClientUrl(getApplicationContext(), campos[6]);

                    //seta a possibilidade do usuario poder ou nao visualizar a senha nas os's de atendimento
                    if (campos.length > 7) {
                        cliente.setPermiteVisualizarSenhaCliente(Boolean.parseBoolean(campos[6]));
                        BaseHttpDao.parseAndSetClientUrl(getApplicationContext(), campos[7]);

                        if (campos.length > 8) {
                            Constantes.VERSAO_VIATURAS_MOBILE_SERVER = campos[7];
                            BaseHttpDao.parseAndSetClientUrl(getApplicationContext(), campos[8]);

                            if (campos.length > 9) {
                                cliente.setPodeGerarEventoManual(Boolean.parseBoolean(campos[8]));
                                BaseHttpDao.parseAndSetClientUrl(getApplicationContext(), campos[9]);
                            }
                        } else {
                            // With exactly eight fields the version is cleared, so
                            // onSaveInstanceState saves null. With fewer than eight, this static
                            // is left untouched.
                            Constantes.VERSAO_VIATURAS_MOBILE_SERVER = null;
                        }
                    } //fim
                }
            } else {
                BaseHttpDao.parseAndSetClientUrl(getApplicationContext(), campos[3]);
            }
        } else {
            BaseHttpDao.parseAndSetClientUrl(getApplicationContext(), campos[2]);
        }

        // this.cliente must be set before loadEventsOnDispatch, which reads the car id from it.
        // The later steps read the user id from it as well.
        this.cliente = cliente;

        // Persists the ids and flags through the controle field created in onCreate.
        controle.update(cliente);

        loadEventsOnDispatch();
    }

    //recupera no servidor os deslocamentos em execução da viatura
    private void loadEventsOnDispatch() {

        // The indicator is shown again here, and segueTelaPrincipal closes it after launching the
        // next screen.
        Progress.progressShow(this);

        String idViatura = cliente.getCdViatura();
        StringBuffer pUrl = new StringBuffer();
        pUrl.append("metodo=").append("getDeslocamentoEmExecucao").append("&idViatura=").append(idViatura);
        pUrl.append("&versaoServidor=").append(Constantes.VERSAO_SERVIDOR);

        new SigmaMobileViaturasDao().request(this, pUrl.toString(), new Response() {
            @Override
            public void success(Object response) {
                handleGetEventsOnDispatchResponse((String) response);
            }

            @Override
            public void error(VolleyError error) {
                Utils.treatErrorResponse(error, MainActivity.this);
            }
        });
    }

    private void handleGetEventsOnDispatchResponse(String response) {
        List<Evento> listaEvento = new MobileFacade(getApplicationContext()).getDeslocamentoEmExecucao(response);
        // Only the first running dispatch is kept. With none, evento keeps its earlier value, and
        // the chain continues either way.
        if (null != listaEvento && listaEvento.size() > 0) {
            this.evento = listaEvento.get(0);
        }

        loadConfigurations();
    }

    private void loadConfigurations() {
        StringBuffer dados = new StringBuffer();
        dados.append("metodo=").append("getConfiguracaoListagem").append("&");
        dados.append("idUsuario=").append(cliente.getIdUsuario()).append("&");
        dados.append("versaoServidor=").append(Constantes.VERSAO_SERVIDOR);

        new SigmaMobileViaturasDao().request(this, dados.toString(), new Response() {
            @Override
            public void success(Object response) {
                handleLoadConfigurationsResponse((String) response);
            }

            @Override
            public void error(VolleyError error) {
                Utils.treatErrorResponse(error, MainActivity.this);
            }
        });
    }

    private void handleLoadConfigurationsResponse(String response) {
        try {
            // conf must be set before listPendingEvents, because handlePendingEventsResponse
            // passes it to mostrarListaEventos and to the next screen. A failure here is logged
            // and ends the chain.
            conf = new MobileFacade(getApplicationContext()).popularConfiguracoes(response);
            listPendingEvents(cliente);
        } catch (Exception e) {
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
        }
    }

    private void listPendingEvents(Cliente cliente) {

        StringBuffer pUrl = new StringBuffer();
        // Uses the car and user ids that handleSuccessfullyLogon stored. From
        // handleLoadConfigurationsResponse, the parameter is this.cliente itself.
        pUrl.append("idViatura=").append(cliente.getCdViatura()).append("&");
        pUrl.append("idUsuario=").append(cliente.getIdUsuario()).append("&");
        pUrl.append("metodo=").append("getEventosPendentes").append("&");
        pUrl.append("versaoServidor=").append(Constantes.VERSAO_SERVIDOR);

        new SigmaMobileViaturasDao().request(this, pUrl.toString(), new Response() {
            @Override
            public void success(Object response) {
                handlePendingEventsResponse((String) response);
            }

            @Override
            public void error(VolleyError error) {
                Utils.treatErrorResponse(error, MainActivity.this);
            }
        });
    }

    private void handlePendingEventsResponse(String response) {
        try {
            List<Evento> eventos = new MobileFacade(getApplicationContext()).mostrarListaEventos(response, conf);
            segueTelaPrincipal(cliente, this.evento, conf, eventos);
        } catch (Exception e) {
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
        }
    }

    private void segueTelaPrincipal(Cliente cliente, Evento evento, Configuracoes conf, List<Evento> eventos) {
        try {
            // This is the last step of the chain. It passes cliente, the running evento, which may
            // be null, conf and the pending events wrapped in a Dto to OSTabBarControllerView,
            // launches it with request code 0 and then closes the progress indicator.
            Intent intent = new Intent(this, OSTabBarControllerView.class);
            intent.putExtra("cliente", cliente);
            intent.putExtra("evento", evento);
            intent.putExtra("configuracoes", conf);
            intent.putExtra("dto", new Dto(eventos));
            startActivityForResult(intent, 0);
            Progress.progressDismiss();
        } catch (Exception e) {
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d("On New intent", "MAIN");
        // setIntent is not called here, so getIntent keeps returning the launch intent, and the
        // dispatcher's msgRet extra lands there. Only backTabBar equal to 1 has an effect: it
        // clears and focuses the password for a new login.
        int tabBar = 0;
        // Intents delivered here may also come without extras.
        if (intent.getExtras() != null && intent.getExtras().get("backTabBar") != null) {
            tabBar = intent.getExtras().getInt("backTabBar");
        }
        // limpa a senha ao voltar da tab bar
        if (tabBar == 1) {
            EditText editSenha = (EditText) findViewById(R.id.editSenha);
            editSenha.setText("");
            editSenha.requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mHandleMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume cancels all of the app's notifications through UtilNotification.
        UtilNotification.cancelAllNotifications(this.getApplicationContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        Log.d("appInstanceState", "Saving data at MainActivity class");
        // Saves the same application-object values and the static version that onCreate restores,
        // and the keys must match those reads.
        outState.putString(Constantes.KEY_CLIENT_URL, ((SigmaVtrMobile) getApplicationContext()).getClientUrl());
        outState.putString(Constantes.KEY_TOMCAT_USER, ((SigmaVtrMobile) getApplicationContext()).getTomcatUser());
        outState.putString(Constantes.KEY_TOMCAT_PWD, ((SigmaVtrMobile) getApplicationContext()).getTomcatPwd());
        outState.putBoolean(Constantes.KEY_LOGOUT, ((SigmaVtrMobile) getApplicationContext()).isLogout());
        outState.putSerializable(Constantes.KEY_CLIENT, ((SigmaVtrMobile) getApplicationContext()).getCliente());
        outState.putSerializable(Constantes.KEY_SEGUE_ACTIVITY, ((SigmaVtrMobile) getApplicationContext()).getSegueActivity());
        outState.putString(Constantes.KEY_SIGMA_VIATURAS_MOBILE_SERVER, Constantes.VERSAO_VIATURAS_MOBILE_SERVER);

        super.onSaveInstanceState(outState);
    }
}
