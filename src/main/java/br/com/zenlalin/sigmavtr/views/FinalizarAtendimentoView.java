/*
 * Lets the user close an attended event by writing closing notes and, when the event asks for one,
 * picking an alarm reason, then sends both to the server. onCreate takes cliente and evento from
 * the Intent extras and lists the event's phrases; tapping a phrase appends it to the notes. When
 * the event asks for alarm reasons, onCreate fetches them into a spinner headed by a placeholder
 * with id -1. Menu item 1 runs finalizarAtendimento and then concluirAtendimento, which sends a
 * concluirAtendimento request. handleFinalizarAtendimentoResponse reads the code before ":x:" in
 * the reply; on success it shows the non-cancelable dialog whose OK opens OSTabBarControllerView.
 * Several reply codes also clear OSTabBarControllerView's static eventoEmDeslocamento.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenlalin.sigmavtr.R;
import br.com.zenlalin.sigmavtr.bean.Cliente;
import br.com.zenlalin.sigmavtr.bean.Evento;
import br.com.zenlalin.sigmavtr.bean.Frase;
import br.com.zenlalin.sigmavtr.bean.MotivoAlarme;
import br.com.zenlalin.sigmavtr.bean.Response;
import br.com.zenlalin.sigmavtr.controle.ControleActivity;
import br.com.zenlalin.sigmavtr.controle.MobileFacade;
import br.com.zenlalin.sigmavtr.dao.http.BaseHttpDao;
import br.com.zenlalin.sigmavtr.dao.http.SigmaMobileViaturasDao;
import br.com.zenlalin.sigmavtr.threads.SigmaVtrMobile;
import br.com.zenlalin.sigmavtr.util.Constantes;
import br.com.zenlalin.sigmavtr.util.Progress;
import br.com.zenlalin.sigmavtr.util.UtilNotification;
import br.com.zenlalin.sigmavtr.util.Utils;
import br.com.zenlalin.sigmavtr.util.Validator;

import com.android.volley.VolleyError;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

public class FinalizarAtendimentoView extends ControleActivity {

    /**
     * Read from the Intent extras in onCreate; cliente goes to the tab bar intent and the close
     * request, and this same evento object receives the chosen reason and closing text before the
     * request is built.
     */
    private Cliente cliente;
    private Evento evento;
    private ListView m_listview;
    /**
     * Configured once in onCreate; handleFinalizarAtendimentoResponse shows it only on success,
     * and its OK button calls segueTabBar.
     */
    private AlertDialog.Builder builder = null;
    private EditText etObservacoes;
    /**
     * Hidden with its label when the event asks for no alarm reasons; its selected item decides
     * both the idMotivoAlarme sent and which error branch a reply falls into.
     */
    private Spinner spnMotivoAlarme;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.finalizar_atendimento_view);
        // Keeps the keyboard hidden when the screen opens, even though the notes field is an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        getSupportActionBar().setTitle(getString(R.string.lblConcluirAtendimento));

        // The dialog is set up here, before the extras are checked, so the success path only has
        // to show it; being not cancelable, it can only be left through OK, which opens the tab
        // bar.
        builder = Utils.verificarVersaoBuilderDialog(this, builder);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok,
                ((dialog, which) -> {
                    segueTabBar();
                }));
        setTheme(R.style.Theme_sigma_vtr);

        etObservacoes = (EditText) findViewById(R.id.editTextObservacoes);
        m_listview = (ListView) findViewById(R.id.listview);
        Intent it = getIntent();
        cliente = (Cliente) it.getExtras().get("cliente");
        evento = (Evento) it.getExtras().get("evento");

        // Without both extras nothing below can work, so the screen hands off to login and returns
        // before any list, listener or request is set up.
        if (Utils.isAnyObjectNull(evento, cliente)) {

            segueLogin();
            return;
        }
        List<Frase> frases = evento.getFrases();

        m_listview.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_listview));
        m_listview.setSelector(getResources().getDrawable(R.drawable.custom_listview));
        ArrayAdapter<Frase> adapter = new ArrayAdapter<Frase>(this,
                android.R.layout.simple_list_item_1,
                frases);
        m_listview.setAdapter(adapter);
        m_listview.setCacheColorHint(Color.TRANSPARENT);

        // Each tap appends the phrase between spaces, so notes "A" plus phrase "B" become "A B ";
        // the cursor then moves to the end and any error shown on the field is cleared.
        m_listview.setOnItemClickListener((parent, itemView, position, id) -> {

            Frase fraseItem = (Frase) m_listview.getItemAtPosition(position);
            etObservacoes.setText(etObservacoes.getText().toString()
                    + " " + fraseItem.getDeFrase() + " ");

            etObservacoes.setSelection(etObservacoes.getText().length());
            etObservacoes.setError(null);
        });
        TextView tvMotivoAlarme = (TextView) findViewById(R.id.tvMotivoAlarme);
        spnMotivoAlarme = (Spinner) findViewById(R.id.spnMotivoAlarme);
        // The progress indicator shown here is dismissed in handleGetMotivoAlarmeResponse once the
        // list reply arrives.
        if (evento.isShowAlarmMotives()) {

            Progress.progressShow(this);
            getListMotivoAlarme();
        } else {

            spnMotivoAlarme.setVisibility(View.GONE);

            tvMotivoAlarme.setVisibility(View.GONE);
        }
    }

    /**
     * Sends metodo=getMotivosAlarme with the server version; the success reply is a String parsed
     * in handleGetMotivoAlarmeResponse, and failures go to Utils.treatErrorResponse.
     */
    private void getListMotivoAlarme() {
        StringBuffer parametros = new StringBuffer();
        parametros.append("metodo=").append("getMotivosAlarme");
        parametros.append("&versaoServidor=").append(Constantes.VERSAO_SERVIDOR);

        new SigmaMobileViaturasDao().request(this, parametros.toString(), new Response() {
            @Override
            public void success(Object resposta) {
                handleGetMotivoAlarmeResponse((String) resposta);
            }

            @Override
            public void error(VolleyError volleyError) {
                Utils.treatErrorResponse(volleyError, FinalizarAtendimentoView.this);
            }
        });
    }

    private void handleGetMotivoAlarmeResponse(String response) {

        // Dismisses the indicator that onCreate showed before requesting this list.
        Progress.progressDismiss();
        // The placeholder takes index 0, so real reasons start at index 1; its id -1 is what
        // handleFinalizarAtendimentoResponse later tests to tell that no real reason was picked.
        List<MotivoAlarme> listMotivoAlarmeTotal = new ArrayList<>();
        // Insere o String Selecione como primeiro elemento do spinner
        listMotivoAlarmeTotal.add(new MotivoAlarme(-1,
                ("\n" + getString(R.string.txtSelect) + "\n")));

        listMotivoAlarmeTotal.addAll(new MobileFacade(getApplicationContext()).getMotivosAlarme(response));

        ArrayAdapter<MotivoAlarme> adapter = new ArrayAdapter<MotivoAlarme>(this,
                android.R.layout.simple_spinner_dropdown_item, listMotivoAlarmeTotal);
        spnMotivoAlarme.setAdapter(adapter);
        spnMotivoAlarme.setSelection(-1);

        // Verifica se ja existe um motivo alarme setado ao evento
        if (evento.getMotivoAlarme() != null) {

            // Compares ids with equals over every item, placeholder included; the loop does not
            // stop at a match, so with repeated ids the last match stays selected, and with no
            // match the earlier selection stays.
            for (int i = 0; i < spnMotivoAlarme.getCount(); i++) {

                MotivoAlarme currentItem = ((MotivoAlarme) spnMotivoAlarme
                        .getItemAtPosition(i));

                if (currentItem.getIdMotivo().equals(
                        evento.getMotivoAlarme().getIdMotivo())) {

                    spnMotivoAlarme.setSelection(i);
                }
            }
        }
        m_listview.setCacheColorHint(Color.TRANSPARENT);
    }

    /**
     * Runs on every resume: registers this class with the application object and passes
     * Utils.confBuild a listener that calls UtilNotification.cancelAllNotifications for this
     * activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Atribui a activity atual para que possa ser tratada a resposta.
        ((SigmaVtrMobile) getApplicationContext())
                .setSegueActivity(FinalizarAtendimentoView.class);

        builderCreate();
    }

    private void builderCreate() {

        Utils.confBuild(getApplicationContext(), new DialogInterface.OnClickListener()

        {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                UtilNotification
                        .cancelAllNotifications(FinalizarAtendimentoView.this);
            }
        });

    }

    /**
     * Called from the success dialog's OK; it passes only cliente to OSTabBarControllerView and
     * starts it for a result with request code 0.
     */
    public void segueTabBar() {

        try {
            Intent it = new Intent(this, OSTabBarControllerView.class);

            it.putExtra("cliente", cliente);
            this.startActivityForResult(it, 0);

        } catch (Exception e) {

            // The anonymous Object's enclosing method supplies this method's name as the log
            // message.
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
        }
    }

    // Inicializando menu personalizado.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Id 1 is the id onOptionsItemSelected acts on, and onPrepareOptionsMenu reaches this item
        // as index 0.
        MenuItem mOpcao1 = menu.add(Menu.NONE, 1, Menu.NONE,
                R.string.btnFinalizar);
        mOpcao1.setIcon(R.drawable.botao_avancar);
        mOpcao1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        /**
         * Para ver se devo armar na apl cao a cor branca de
         * forma forçada.
         */
        if (Build.VERSION.SDK_INT < 18 && mOpcao1.getTitleCondensed() != null) {
            // Reached below API 18 when a condensed title exists; the condensed title is set back
            // to its own String form and gets no color span.
            mOpcao1.setTitleCondensed(mOpcao1.getTitleCondensed()
                    .toString());
        } else {
            // On API 18 and above, or with no condensed title, the title gets a white
            // ForegroundColorSpan from index 0 to its end.
            SpannableString s = new SpannableString(
                    getString(R.string.btnFinalizar));
            s.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0,
                    s.length(), 0);
            mOpcao1.setTitle(s);
        }

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Colocando cor do texto do item do Menu.
     *
     * {@inheritDoc}
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Item 0 is the one added in onCreateOptionsMenu; the white span is applied again each
        // time the menu is prepared.
        MenuItem mMenuItem = menu.getItem(0);
        CharSequence title = mMenuItem.getTitle();
        SpannableString s = new SpannableString(title);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0,
                title.length(), 0);
        mMenuItem.setTitle(s);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Define as açoes dos itens do Menu.
     *
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 1:
                // Without the reason spinner the notes are required, so the request starts only
                // when Validator.validateNotNull accepts the field; with the spinner, empty notes
                // pass here and the reason is checked in finalizarAtendimento and in the reply
                // handler.
                if (!evento.isShowAlarmMotives()) {

                    if (Validator.validateNotNull(etObservacoes,
                            getString(R.string.msgCampoObrigatorio))) {

                        Progress.progressShow(FinalizarAtendimentoView.this);
                        finalizarAtendimento(cliente, evento);
                    }
                } else {

                    Progress.progressShow(FinalizarAtendimentoView.this);
                    finalizarAtendimento(cliente, evento);
                }
                // Returns true even when validation stops the request, so the click counts as
                // handled either way.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Metodo utilizado para finalizar um evento.<BR>
     * Realiza a validação das observações, caso não esteja informado devera apresentar mensagem de
     * Alerta.
     */
    private void finalizarAtendimento(Cliente cliente, Evento evento) {

        // A hidden spinner never got an adapter, so this is null then and the event's reason is
        // set to null; the reason is stored before validation, even if the request is then
        // refused.
        MotivoAlarme selectedMotivo = (MotivoAlarme) spnMotivoAlarme.getSelectedItem();
        evento.setMotivoAlarme(selectedMotivo);

        EditText editText = (EditText) findViewById(R.id.editTextObservacoes);
        // With the spinner shown, the placeholder is a non-null item, so this branch is not taken
        // even with empty text; a shown spinner whose list has not arrived takes it. Local code
        // 81 matches no branch and ends in the final else.
        if (selectedMotivo == null && (evento.isShowAlarmMotives() || editText.getText().toString().trim().equals(""))) {
            // The local error string goes through the same handler as a server reply, so the
            // progress indicator shown by the menu handler is dismissed there too.
            handleFinalizarAtendimentoResponse(Constantes.ERRO_CAMPO_OBRIGATORIO + ":x:");

        } else {
            // Only the trimmed notes are stored; concluirAtendimento later joins them with the
            // event's selected closing text.
            evento.setTextoFechamento(editText.getText().toString().trim());
            concluirAtendimento(cliente, evento);
        }
    }

    /**
     * Concluir Atendimento do Evento para a persistencia no Banco.
     *
     * @param cliente Enviado para resgatar o código do cliente, da viatura e usuario.
     * @param evento  Enviado para resgatar o código do atendimento.
     */
    private void concluirAtendimento(Cliente cliente, Evento evento) {
        try {

            StringBuffer parametros = null;

            // The selected closing text and the notes are joined by a newline: "A" and "B" give
            // "A\nB", while no selected text gives just "B"; the result is trimmed and URL-encoded
            // as ISO-8859-1.
            String textoViatura = evento.getTextoFechamentoSelecionado();

            if (textoViatura != null) {

                textoViatura += evento.getTextoFechamento() != null ? "\n" : "";
            } else {

                textoViatura = "";
            }

            textoViatura += evento.getTextoFechamento();

            parametros = new StringBuffer("metodo=concluirAtendimento");
            parametros.append("&idEvento=").append(evento.getIdEvento());
            parametros.append("&idViatura=").append(cliente.getCdViatura());
            parametros.append("&idUsuario=").append(cliente.getIdUsuario());
            parametros.append("&textoViatura=").append(URLEncoder.encode(textoViatura.trim(), "ISO-8859-1"));
            parametros.append("&versaoServidor=").append(Constantes.VERSAO_SERVIDOR);
            // The reason is non-null whenever this branch runs, because finalizarAtendimento stops
            // when the spinner is shown but nothing is selected; with the placeholder selected,
            // the id sent is -1.
            if (evento.isShowAlarmMotives()) {
                parametros.append("&idMotivoAlarme=").append(
                        evento.getMotivoAlarme().getIdMotivo());
            }

            new SigmaMobileViaturasDao().request(this, parametros.toString(), new Response() {
                @Override
                public void success(Object resposta) {
                    handleFinalizarAtendimentoResponse((String) resposta);
                }

                @Override
                public void error(VolleyError volleyError) {
                    Utils.treatErrorResponse(volleyError, FinalizarAtendimentoView.this);
                }
            });
        } catch (Exception e) {

            // URLEncoder.encode can throw UnsupportedEncodingException; any exception here is only
            // logged, no request is sent, and nothing in this catch dismisses the progress
            // indicator.
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
        }
    }

    /**
     * Tratar a resposta metodo Finalizar Atendimento.
     */
    private void handleFinalizarAtendimentoResponse(String resposta) {

        // Replies take the form "<code>:x:<detail>"; only the text before the first separator
        // picks a branch, and the detail is read only for the blocked-event message.
        String[] response = resposta.split(":x:");

        // Computed before branching: true only when the spinner has a selected item with a
        // non-null id, so a hidden spinner can never reach the -1 branch.
        boolean isMotivoAlarme = spnMotivoAlarme != null && spnMotivoAlarme.getSelectedItem() != null &&
                ((MotivoAlarme) spnMotivoAlarme.getSelectedItem()).getIdMotivo() != null;

        // Success clears the static event in transit on OSTabBarControllerView and shows the
        // dialog built in onCreate, whose OK opens the tab bar.
        if (response[0].equals(String.valueOf(Constantes.ATENDIMENTO_CONCLUIDO))) {

            OSTabBarControllerView.eventoEmDeslocamento = null;

            Progress.progressDismiss();

            Utils.showDialog(FinalizarAtendimentoView.this, builder,
                    getString(R.string.tltAtencao),
                    getString(R.string.msgOperacaoRealizada));

        } else if (response[0].equals(String.valueOf(Constantes.ERRO_DESLOCAMENTO_ENCERRADO_PELO_OPERADOR))) {

            // This code and the next two clear the static event in transit, then show their
            // message followed by the server URL from BaseHttpDao.
            OSTabBarControllerView.eventoEmDeslocamento = null;

            Progress.progressDismiss();

            ToastCompat.makeText(this, getResources().getString(
                    R.string.deslocamentoEncerradoDesktop)
                    + BaseHttpDao
                    .getSigmaViaturasMobileServerUrl(getApplicationContext()),
                    Toast.LENGTH_LONG).show();

        } else if (response[0].equals(String.valueOf(Constantes.ERRO_EVENTO_FECHADO))) {

            OSTabBarControllerView.eventoEmDeslocamento = null;

            Progress.progressDismiss();

            ToastCompat.makeText(this, getResources().getString(
                    R.string.eventoFechadoDesktop)
                    + BaseHttpDao
                    .getSigmaViaturasMobileServerUrl(getApplicationContext()),
                    Toast.LENGTH_LONG).show();

        } else if (response[0].equals(String.valueOf(Constantes.ERRO_EVENTO_ALOCADO_A_OUTRA_VIATURA))) {

            OSTabBarControllerView.eventoEmDeslocamento = null;
            Progress.progressDismiss();

            ToastCompat.makeText(this, getResources().getString(
                    R.string.eventoAlocadoOutraViaturaDesktop)
                    + BaseHttpDao
                    .getSigmaViaturasMobileServerUrl(getApplicationContext()),
                    Toast.LENGTH_LONG).show();

        } else if (response[0].equals(String.valueOf(Constantes.ERRO_EVENTO_BLOQUEADO))) {

            // Unlike the three codes above, a blocked event leaves eventoEmDeslocamento set;
            // response[1] fills the format argument of the message.
            Progress.progressDismiss();

            ToastCompat.makeText(this,
                    getResources().getString(R.string.operacaoNaoPermitida, response[1]),
                    Toast.LENGTH_LONG).show();
        } else if (response[0].equals(String.valueOf(Constantes.ERRO_NAO_PERMITIDO_FECHAR_EVENTO_DESLOCAMENTO))) {

            Progress.progressDismiss();

            ToastCompat.makeText(this,
                    getResources().getString(R.string.msgNotAllowedCloseEvent),
                    Toast.LENGTH_LONG).show();
        } else if (isMotivoAlarme &&
                ((MotivoAlarme) spnMotivoAlarme.getSelectedItem()).getIdMotivo().intValue() == -1) {

            // Reached only when no server code matched and the placeholder, id -1, was selected,
            // so the reply is reported as missing required fields.
            Progress.progressDismiss();

            ToastCompat.makeText(this,
                    getResources().getString(R.string.msgCamposObrigatorios),
                    Toast.LENGTH_LONG).show();
        } else {

            // Every branch, this one included, dismisses the progress indicator shown before the
            // request.
            Progress.progressDismiss();
            ToastCompat.makeText(this, getResources()
                    .getString(R.string.errConexao), Toast.LENGTH_LONG)
                    .show();
        }
    }
}
