/*
 * Lets the user cancel the attendance of an event: the screen takes a Cliente and an Evento from
 * the launching intent, collects a closing text, and sends it to the server when the menu item is
 * tapped. The reply is split into fields, and its first field picks either a success dialog or a
 * toast. On success, the event held in static fields of DetalheAtendimentoView and
 * OSTabBarControllerView is cleared, and the dialog's OK button opens OSTabBarControllerView. If
 * either extra is missing, the screen goes to login instead.
 */
package br.com.zenlalin.sigmavtr.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import br.com.zenlalin.sigmavtr.R;
import br.com.zenlalin.sigmavtr.bean.Cliente;
import br.com.zenlalin.sigmavtr.bean.Evento;
import br.com.zenlalin.sigmavtr.bean.Response;
import br.com.zenlalin.sigmavtr.controle.ControleActivity;
import br.com.zenlalin.sigmavtr.dao.http.BaseHttpDao;
import br.com.zenlalin.sigmavtr.dao.http.SigmaMobileViaturasDao;
import br.com.zenlalin.sigmavtr.threads.SigmaVtrMobile;
import br.com.zenlalin.sigmavtr.util.Constantes;
import br.com.zenlalin.sigmavtr.util.Progress;
import br.com.zenlalin.sigmavtr.util.UtilNotification;
import br.com.zenlalin.sigmavtr.util.Utils;

import com.android.volley.VolleyError;

import java.net.URLEncoder;

import me.drakeet.support.toast.ToastCompat;

/**
 * Activity de Cancelamento de Atendimento.
 * Este componente é responsável por apresentar a interface de cancelamento de um atendimento.
 *
 */
public class CancelarAtendimentoView extends ControleActivity {

    /**
     * Read from the intent extra "cliente"; supplies the vehicle and user ids for the request and
     * is passed on to OSTabBarControllerView.
     */
    private Cliente cliente;
    /**
     * Read from the intent extra "evento"; carries the event id, the closing text and, after the
     * reply, the split server response.
     */
    private Evento evento;

    /**
     * Field for the observations box, filled in onCreate; cancelarDeslocamento reads the same view
     * through its own lookup.
     */
    private EditText etObservacoes;

    /**
     * Prepared once in onCreate and reused for the success dialog, so its OK action is already
     * attached when the reply arrives.
     */
    private AlertDialog.Builder builder = null;


    /**
     * Este método é responsável por setar a tela e os componentes nela existentes.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancelar_atendimento_view);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setTitle(getString(R.string.lblCancelarDeslocamento));

        // The builder comes from Utils, and its listener is set below before any request can be
        // sent.
        this.builder = Utils.verificarVersaoBuilderDialog(this, builder);

        // Not cancelable, so the success dialog can only be closed through OK, which always runs
        // segueTabBar.
        this.builder.setCancelable(false);
        this.builder.setPositiveButton(android.R.string.ok, (dialogInterface, id) -> {
            segueTabBar();
        });

        CancelarAtendimentoView.this.setTheme(R.style.Theme_sigma_vtr);

        this.etObservacoes = (EditText) findViewById(R.id.etObservacoesCancelamento);

        Intent intent = getIntent();
        this.cliente = (Cliente) intent.getExtras().get("cliente");

        this.evento = (Evento) intent.getExtras().get("evento");

        // Both extras are needed to build the request; if either is null, the user is sent to
        // login rather than left on a screen that cannot submit.
        if (Utils.isAnyObjectNull(this.evento, this.cliente)) {
            segueLogin();
        } else {
            etObservacoes.setText(etObservacoes.getText().toString());
            this.etObservacoes.setError(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SigmaVtrMobile) getApplicationContext()).setSegueActivity(CancelarAtendimentoView.class);
        // Runs on every resume, not only on creation, so the notification builder is set up again
        // each time the screen returns.
        builderCreate();
    }

    /**
     * Configura o Builder de Notificação do aplicativo.
     */
    private void builderCreate() {
        Utils.confBuild(getApplicationContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Tapping the notification dialog's button clears all of the app's notifications.
                UtilNotification.cancelAllNotifications(CancelarAtendimentoView.this);
            }
        });
    }

    /**
     * Configura o menu do aplicativo.
     * @param menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem;
        // Item id 1 is the id that onOptionsItemSelected matches to start the cancellation.
        menuItem = menu.add(0, 1, 0, R.string.btnFinalizar);
        menuItem.setIcon(R.drawable.botao_avancar);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Below API 18, with a condensed title present, the title keeps its plain form; otherwise
        // it is shown in white through a span over the whole text.
        if ((Build.VERSION.SDK_INT < 18) && (menuItem.getTitleCondensed() != null)) {
            menuItem.setTitleCondensed(menuItem.getTitleCondensed().toString());
        } else {
            SpannableString actionBarTitle = new SpannableString(getString(R.string.btnFinalizar));
            int color = Color.parseColor("#FFFFFF");
            actionBarTitle.setSpan(new ForegroundColorSpan(color), 0, actionBarTitle.length(), 0);
            menuItem.setTitle(actionBarTitle);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Configura a cor do título do item do menu.
     * @param menu
     * @return boolean
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Expects at least one item in the menu, and reapplies the white span each time the menu
        // is prepared.
        MenuItem mi = menu.getItem(0);

        int color = Color.parseColor("#FFFFFF");
        CharSequence actionBarTitle = mi.getTitle();
        SpannableString titleText = new SpannableString(actionBarTitle);
        titleText.setSpan(new ForegroundColorSpan(color), 0, actionBarTitle.length(), 0);
        mi.setTitle(titleText);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Este método é responsável por tratar o evento de click do ActionBar.
     * Ao selecionar o item "Finalizar" é acionado o método de responsável pelo cancelamento de atendimento.
     *
     * @param item
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case 1:
                // The progress indicator shown here is dismissed in handleCancelDispatchResponse,
                // because the request below completes asynchronously.
                Progress.progressShow(this);
                this.cancelarDeslocamento(this.cliente, this.evento);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Este método é responsável por definir o texto de fechamento do atendimento e encerrar o atendimento.
     *
     * @param cliente
     * @param evento
     */
    private void cancelarDeslocamento(Cliente cliente, Evento evento) {
        EditText etObservacoes = (EditText)findViewById(R.id.etObservacoesCancelamento);
        String textoFechamento = etObservacoes.getText().toString().trim();
        // The trimmed text is stored on the event, and cancelarAtendimento reads it back from
        // there.
        evento.setTextoFechamento(textoFechamento);

        this.cancelarAtendimento(cliente, evento);
    }

    /**
     * Este método é responsável por seguir para a tela OSTabBarControllerView.
     */
    public void segueTabBar(){
        try {
            Intent it = new Intent(this, OSTabBarControllerView.class);
            it.putExtra("cliente", cliente);
            // Only the client is forwarded; request code 0.
            startActivityForResult(it, 0);
        } catch (Exception ex) {
            // The anonymous class resolves its enclosing method, so the log message is the name
            // "segueTabBar".
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), ex);
        }
    }

    /**
     * Este método é responsável por efetuar a requisição do serviço de cancelamento de atendimento.
     *
     * @param cliente
     * @param evento
     */
    private void cancelarAtendimento(Cliente cliente, Evento evento){
        try {
            // A newline is prepended when text exists, and the trim further down removes it again,
            // so "  abc " is sent as "abc".
            String textoFechamento = evento.getTextoFechamento() != null ? "\n" : "";
            textoFechamento += evento.getTextoFechamento();

            int idEvento = evento.getIdEvento();
            String idViatura = cliente.getCdViatura();
            String idUsuario = cliente.getIdUsuario();
            textoFechamento = textoFechamento.trim();

            // The request body is key=value pairs joined by "&", and "metodo" names the server
            // operation. The typed text is URL-encoded, so "&" or "=" in it stays in the text.
            String params = "metodo=cancelarAtendimento" +
                    "&idEvento=" + idEvento +
                    "&idViatura=" + idViatura +
                    "&idUsuario=" + idUsuario +
                    "&textoViatura=" + URLEncoder.encode(textoFechamento, "ISO-8859-1");

            // The success callback receives the body as a String and splits it on ":x:", so
            // "A:x:B" becomes ["A", "B"].
            new SigmaMobileViaturasDao().request(CancelarAtendimentoView.this, params,
                    new Response() {
                        @Override
                        public void success(Object result) {
                            String[] retorno = ((String) result).split(":x:");
                            evento.setRetorno(retorno);
                            // The fields are kept on the event before being handled, so the event
                            // holds the last server reply.
                            handleCancelDispatchResponse(evento.getRetorno());
                        }

                        @Override
                        public void error(VolleyError volleyError) {
                            // Network and HTTP failures go to Utils instead of the code handler
                            // below.
                            Utils.treatErrorResponse(volleyError, CancelarAtendimentoView.this);
                        }
                    });
        } catch (Exception ex) {
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), ex);
        }
    }

    /**
     * Este método é responsável por tratar a resposta do serviço de cancelamento de Atendimento.
     *
     * @param retorno
     */
    private void handleCancelDispatchResponse(String[] retorno){
        try {
            // Dismissed first, so every branch below, including a caught exception, hides the
            // progress indicator.
            Progress.progressDismiss();

            // O primeiro campo do retorno é o código de resposta do servidor
            if (retorno[0].equals(String.valueOf(Constantes.ATENDIMENTO_CONCLUIDO))) {
                // These static fields are shared with other screens; clearing them means those
                // screens no longer hold this event once the server confirms.
                DetalheAtendimentoView.evento = null;
                OSTabBarControllerView.eventoEmDeslocamento = null;

                Progress.progressDismiss();
                // Closing this dialog with OK navigates to OSTabBarControllerView through the
                // builder's positive button.
                Utils.showDialog(this, this.builder, getString(R.string.tltAtencao), getString(R.string.msgOperacaoRealizada));

            } else if (retorno[0].equals(String.valueOf(Constantes.ERRO_CONEXAO_HTTP))) {
                // The connection-error message is followed by the server URL that BaseHttpDao
                // builds from the application context.
                ToastCompat.makeText(this, getResources().getString(R.string.msgErroConexaoHttp)+BaseHttpDao.getSigmaViaturasMobileServerUrl(getApplicationContext()), Toast.LENGTH_LONG).show();

            } else if (retorno[0].equals(String.valueOf(Constantes.ERRO_DESLOCAMENTO_ENCERRADO_PELO_OPERADOR))) {
                ToastCompat.makeText(this, getResources().getString(R.string.deslocamentoEncerradoDesktop)+BaseHttpDao.getSigmaViaturasMobileServerUrl(getApplicationContext()), Toast.LENGTH_LONG).show();

            } else if (retorno[0].equals(String.valueOf(Constantes.ERRO_EVENTO_FECHADO))) {
                ToastCompat.makeText(this, getResources().getString(R.string.eventoFechadoDesktop)+BaseHttpDao.getSigmaViaturasMobileServerUrl(getApplicationContext()), Toast.LENGTH_LONG).show();

            } else if (retorno[0].equals(String.valueOf(Constantes.ERRO_EVENTO_ALOCADO_A_OUTRA_VIATURA))) {
                ToastCompat.makeText(this, getResources().getString(R.string.eventoAlocadoOutraViaturaDesktop)+BaseHttpDao.getSigmaViaturasMobileServerUrl(getApplicationContext()), Toast.LENGTH_LONG).show();

            } else if (retorno[0].equals(String.valueOf(Constantes.ERRO_EVENTO_BLOQUEADO))) {
                // The second reply field fills the message's placeholder; a reply with only one
                // field throws here, and the catch below logs it with no toast.
                ToastCompat.makeText(this, getResources().getString(R.string.operacaoNaoPermitida, retorno[1]), Toast.LENGTH_LONG).show();

            } else if (retorno[0].equals(String.valueOf(Constantes.ERRO_CAMPO_OBRIGATORIO))) {
                ToastCompat.makeText(this, getResources().getString(R.string.msgCampoObrigatorio), Toast.LENGTH_LONG).show();

            } else {
                // Any code not matched above, including an unknown one, gets this general message.
                ToastCompat.makeText(this, getResources().getString(R.string.msgErroDeslocamentoAndamento), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            // Failures while handling the reply are only logged and nothing is shown to the user.
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), ex);
        }
    }
}
