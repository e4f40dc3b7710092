/*
 * Renders a list that mixes three kinds of SigmaVtr rows, chosen by each item's getType: a
 * detailed event card, child-event rows and a title row for the child events. getView inflates the
 * layout for a row type once, caches its views in a ViewHolder stored as the view's tag, and then
 * fills them from an Evento or an EventoFilho on every call. For event cards, four things decide
 * which sections appear: the destination type, whether there is an image,
 * Utils.checkViaturasMobileServerVersion and the client's permission to see passwords. A maps
 * button, wired only for destination type 1, opens the event's coordinates in an external app once
 * the device has a location.
 */
package br.com.zenlalin.sigmavtr.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenlalin.sigmavtr.R;
import br.com.zenlalin.sigmavtr.bean.Evento;
import br.com.zenlalin.sigmavtr.bean.EventoFilho;
import br.com.zenlalin.sigmavtr.bean.SigmaVtr;
import br.com.zenlalin.sigmavtr.controle.ControleCoordenadas;
import br.com.zenlalin.sigmavtr.threads.SigmaVtrMobile;
import br.com.zenlalin.sigmavtr.util.Constantes;
import br.com.zenlalin.sigmavtr.util.Utils;

import java.util.List;
import java.util.Locale;

import me.drakeet.support.toast.ToastCompat;

/**
 * For event rows the context must be a SigmaVtrMobile, because getView and the maps listener cast
 * it to reach getCliente.
 */
public class DetalheAtendimentoAdapter extends ArrayAdapter<SigmaVtr> {

    /**
     * Used to inflate layouts, look up strings, show toasts and start the maps activity.
     */
    private Context context = null;

    /**
     * getView and getItemViewType index this list directly by the position the ListView passes in.
     */
    private List<SigmaVtr> items = null;

    public DetalheAtendimentoAdapter(Context context, int resource, List<SigmaVtr> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }

    /**
     * Android requires view types to run from 0 to getViewTypeCount() - 1, so getType must stay
     * below 6. The ListView then recycles only views of the same type, which keeps the ViewHolder
     * taken from a tag matched to its layout.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        SigmaVtr item = items.get(position);
        int type = getItemViewType(position);

        ViewHolder viewHolder = null;

        // Inflating and binding share one try. Any exception, such as a failed cast of the item or
        // the context, is logged, and the view is returned in whatever state it had reached.
        try {
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                viewHolder = new ViewHolder();
                // Event card: each view the card binds is looked up here, once per newly inflated
                // view, and is not looked up again.
                if (type == SigmaVtr.ID_TYPE_EVENTO) {
                    convertView = vi.inflate(R.layout.custom_row_detalhe_atendimento_view, null);
                    viewHolder.textEvento = (TextView) convertView.findViewById(R.id.txtIdEvento);
                    viewHolder.textAuxiliar = (TextView) convertView.findViewById(R.id.txtAuxiliar);
                    viewHolder.rlAuxiliar = (RelativeLayout) convertView.findViewById(R.id.rlAuxiliar);
                    viewHolder.textDescricao = (TextView) convertView.findViewById(R.id.txtDescricao);
                    viewHolder.textDtRecepcao = (TextView) convertView.findViewById(R.id.txtDtRecepcao);
                    viewHolder.textDtDeslocamento = (TextView) convertView.findViewById(R.id.txtDtDeslocamento);
                    viewHolder.textCentral = (TextView) convertView.findViewById(R.id.txtCentral);
                    viewHolder.layoutPwd = (LinearLayout) convertView.findViewById(R.id.layoutPwd);
                    viewHolder.layoutPwdQuestion = (RelativeLayout) convertView.findViewById(R.id.layoutPwdQuestion);
                    viewHolder.txtPasswordQuestion = (TextView) convertView.findViewById(R.id.txtPasswordQuestion);
                    viewHolder.layoutMatchingPasswordAnswer = (RelativeLayout) convertView.findViewById(R.id.layoutMatchingPasswordAnswer);
                    viewHolder.txtMatchingPasswordAnswer = (TextView) convertView.findViewById(R.id.txtMatchingPasswordAnswer);
                    viewHolder.layoutCoercionPassword = (RelativeLayout) convertView.findViewById(R.id.layoutCoercionPassword);
                    viewHolder.txtCoercionPassword = (TextView) convertView.findViewById(R.id.txtCoercionPassword);

                    //INICIO - CLIENTE
                    viewHolder.razaoSocial = (TextView) convertView.findViewById(R.id.textRazaoSocial);
                    viewHolder.fantasia = (TextView) convertView.findViewById(R.id.textFantasia);
                    //FIM - CLIENTE

                    //INICIO - ENDERECO
                    viewHolder.rlEndereco = (RelativeLayout) convertView.findViewById(R.id.rlEndereco);
                    viewHolder.txtEndereco = (TextView) convertView.findViewById(R.id.textEndereco);
                    viewHolder.rlBairro = (RelativeLayout) convertView.findViewById(R.id.rlBairro);
                    viewHolder.txtBairro = (TextView) convertView.findViewById(R.id.textBairro);
                    viewHolder.rlCidade = (RelativeLayout) convertView.findViewById(R.id.rlCidade);
                    viewHolder.txtCidade = (TextView) convertView.findViewById(R.id.textCidade);
                    viewHolder.rlEstado = (RelativeLayout) convertView.findViewById(R.id.rlEstado);
                    viewHolder.txtEstado = (TextView) convertView.findViewById(R.id.textEstado);
                    viewHolder.rlCachorroNoLocal = (RelativeLayout) convertView.findViewById(R.id.rlCachorroNoLocal);
                    viewHolder.txtCachorroNoLocal = (TextView) convertView.findViewById(R.id.txtCachorroNoLocal);
                    viewHolder.rlPossuiChaveNoLocal = (RelativeLayout) convertView.findViewById(R.id.rlPossuiChaveNoLocal);
                    viewHolder.txtPossuiChaveNoLocal = (TextView) convertView.findViewById(R.id.txtPossuiChaveNoLocal);
                    viewHolder.rlNumeroChaveiro = (RelativeLayout) convertView.findViewById(R.id.rlNumeroChaveiro);
                    viewHolder.txtNumeroChaveiro = (TextView) convertView.findViewById(R.id.txtNumeroChaveiro);
                    viewHolder.rlModoFerias = (RelativeLayout) convertView.findViewById(R.id.rlModoFerias);
                    viewHolder.txtModoFerias = (TextView) convertView.findViewById(R.id.txtModoFerias);
                    viewHolder.rlArmaNoLocal = (RelativeLayout) convertView.findViewById(R.id.rlArmaNoLocal);
                    viewHolder.txtArmaNoLocal = (TextView) convertView.findViewById(R.id.txtArmaNoLocal);
                    // Anotacoes Temporarias local
                    viewHolder.rlAnotacaoTemporaria = (RelativeLayout) convertView.findViewById(R.id.rlAnotacoesTemp);
                    viewHolder.txtAnotacaoTemporaria = (TextView) convertView.findViewById(R.id.textAnotacoesTemp);
                    // Anotacoes Temporarias providencia
                    viewHolder.rlAnotacaoTemporariaProvidencia = (RelativeLayout) convertView.findViewById(R.id.rlAnotacoesTempProvidencias);
                    viewHolder.txtAnotacaoTemporariaProvidencia = (TextView) convertView.findViewById(R.id.textAnotacoesTempProvidencias);

                    viewHolder.rlSinistros = (RelativeLayout) convertView.findViewById(R.id.rlSinistros);
                    viewHolder.txtSinistros = (TextView) convertView.findViewById(R.id.textSinistros);

                    viewHolder.rlReferencia = (RelativeLayout) convertView.findViewById(R.id.rlReferencia);
                    viewHolder.txtReferencia = (TextView) convertView.findViewById(R.id.textReferencia);
                    viewHolder.rlObservacaoLocal = (RelativeLayout) convertView.findViewById(R.id.rlObservacaoLocal);
                    viewHolder.txtObservacaoLocal = (TextView) convertView.findViewById(R.id.textObservacaoLocal);
                    //FIM - ENDERECO

                    viewHolder.rlNomePessoa = (RelativeLayout) convertView.findViewById(R.id.rlNomePessoa);
                    viewHolder.nomePessoa = (TextView) convertView.findViewById(R.id.textNomePessoa);
                    viewHolder.textTituloImagem = (TextView) convertView.findViewById(R.id.textTituloImagem);
                    viewHolder.ivImagemUsuarioMs = (ImageView) convertView.findViewById(R.id.ivUsuarioMs);
                    viewHolder.rlTituloImagem = (RelativeLayout) convertView.findViewById(R.id.rlTituloImagem);
                    viewHolder.rlImagemUsuarioMs = (RelativeLayout) convertView.findViewById(R.id.rlImagemUsuarioMs);
                    viewHolder.rlVerMaps = (RelativeLayout) convertView.findViewById(R.id.rlVerMaps);
                    viewHolder.btnVerMaps = (Button) convertView.findViewById(R.id.btnVerMaps);
                    viewHolder.textLogEvento = (TextView) convertView.findViewById(R.id.textLogEvento);
                } else if (type == SigmaVtr.ID_TYPE_EVENTO_FILHO) {
                    // Child-event rows use the same row layout as EventoFilhoAdapter, and only
                    // these four holder fields are filled.
                    convertView = vi.inflate(R.layout.custom_row_eventos_filhos, null);
                    viewHolder.nmNumber = (TextView) convertView.findViewById(R.id.nmNumber);
                    viewHolder.nmProblem = (TextView) convertView.findViewById(R.id.nmProblem);
                    viewHolder.nmOpening = (TextView) convertView.findViewById(R.id.nmOpening);
                    viewHolder.chkIsClosed = (CheckBox) convertView.findViewById(R.id.chkIsClosed);
                } else if (type == SigmaVtr.ID_TYPE_TITLE_EVENTO_FILHO) {
                    // The title row binds nothing, so its holder stays empty but is still stored
                    // as the tag.
                    convertView = vi.inflate(R.layout.custom_row_title_eventos_filhos, null);
                }

                // The tag carries the holder, so a recycled row goes straight to binding without
                // calling findViewById.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Binding runs for new and recycled views alike, so every field must be set here to
            // overwrite whatever the previous item left in a reused row.
            if (type == SigmaVtr.ID_TYPE_EVENTO) {
                Evento evento = ((Evento) item);
                viewHolder.textEvento.setText(evento.getDeEvento());

                // TextUtils.isEmpty treats null and "" alike, so either one hides the auxiliary
                // row.
                if (TextUtils.isEmpty(evento.getAuxiliar())) {
                    viewHolder.rlAuxiliar.setVisibility(View.GONE);
                } else {
                    viewHolder.rlAuxiliar.setVisibility(View.VISIBLE);
                    viewHolder.textAuxiliar.setText(evento.getAuxiliar());
                }

                viewHolder.textDescricao.setText(evento.getDescricao());
                // Dates here use the one-argument formatarData, unlike child rows, which pick a
                // pattern by locale.
                viewHolder.textDtRecepcao.setText(Utils.formatarData(evento.getDtRecepcao()));
                viewHolder.textDtDeslocamento.setText(Utils.formatarData(evento.getDtDeslocamento()));
                viewHolder.textCentral.setText(evento.getCentral());

                //CLIENTE
                viewHolder.razaoSocial.setText(evento.getEmpresa());
                viewHolder.fantasia.setText(evento.getFantasia());

                // The null check comes before equals so a missing destination type takes the else
                // branch. A value of 1 hides the address rows and shows the maps button and the
                // person name; any other value, or null, does the reverse.
                if (evento.getTipoDestinoDeslocamento() != null && evento.getTipoDestinoDeslocamento().equals(1)) {
                    setAddressVisibility(viewHolder, View.GONE);
                    viewHolder.rlVerMaps.setVisibility(View.VISIBLE);
                    viewHolder.rlNomePessoa.setVisibility(View.VISIBLE);
                    // The click listener is attached only in this branch; in the other branch the
                    // maps row is hidden instead.
                    addClickListenerAbrirMapas(viewHolder, evento);
                } else {
                    setAddressVisibility(viewHolder, View.VISIBLE);
                    viewHolder.rlVerMaps.setVisibility(View.GONE);
                    viewHolder.rlNomePessoa.setVisibility(View.GONE);
                }

                //ENDEREÇO
                viewHolder.nomePessoa.setText(evento.getNomePessoa());
                viewHolder.txtEndereco.setText(evento.getEndereco());
                viewHolder.txtBairro.setText(evento.getBairro());
                viewHolder.txtCidade.setText(evento.getCidade());
                viewHolder.txtEstado.setText(evento.getEstado());
                viewHolder.txtReferencia.setText(evento.getReferenciaLocal());
                viewHolder.txtObservacaoLocal.setText(evento.getObservacaoLocal());
                // Maps the flag to a label: "0" gives btnNao, any other non-null value (for
                // example "1") gives btnSim, and null gives an empty text. The next line follows
                // the same rule.
                viewHolder.txtCachorroNoLocal.setText(evento.getCachorroNoLocal() != null ? evento.getCachorroNoLocal().equals("0") ? context.getString(R.string.btnNao) : context.getString(R.string.btnSim) : "");
                viewHolder.txtPossuiChaveNoLocal.setText(evento.getPossuiChaveNoLocal() != null ? evento.getPossuiChaveNoLocal().equals("0") ? context.getString(R.string.btnNao) : context.getString(R.string.btnSim) : "");
                // A null or empty keychain number is shown as "-".
                viewHolder.txtNumeroChaveiro.setText(evento.getNumeroChaveiro() != null && !evento.getNumeroChaveiro().isEmpty() ? evento.getNumeroChaveiro() : "-");
                // These flags are Booleans: true gives btnSim, false gives btnNao and null gives
                // an empty text.
                viewHolder.txtModoFerias.setText(evento.getModoFerias() != null ? evento.getModoFerias() ? context.getString(R.string.btnSim) : context.getString(R.string.btnNao) : "");
                viewHolder.txtArmaNoLocal.setText(evento.getArmaNoLocal() != null ? evento.getArmaNoLocal() ? context.getString(R.string.btnSim) : context.getString(R.string.btnNao) : "");
                viewHolder.textLogEvento.setText(evento.getLogEvento());
                viewHolder.txtAnotacaoTemporaria.setText(evento.getAnotacaoTemporaria());
                viewHolder.txtAnotacaoTemporariaProvidencia.setText(evento.getAnotacaoTemporariaProvidencia());
                viewHolder.txtSinistros.setText(evento.getSinistros());

                // The title is hidden first. The setAddressVisibility(VISIBLE) call below can show
                // it again when the version check for its threshold passes.
                viewHolder.textTituloImagem.setVisibility(View.GONE);
                // There are three cases. With an image flag and a decoded bitmap, the picture is
                // shown. With the flag and a name but no bitmap, the picture row is hidden and a
                // toast is raised. Otherwise the title and picture rows are hidden. These calls
                // come after the destination branch, so an event with an image shows the address
                // rows again even when its destination type is 1.
                if (evento.possuiImagem() && evento.getDecodedImageByteArray() != null) {
                    setAddressVisibility(viewHolder, View.VISIBLE);
                    viewHolder.textTituloImagem.setText(evento.getNomePessoa());
                    viewHolder.ivImagemUsuarioMs.setImageBitmap(evento.getDecodedImageByteArray());
                } else if (!TextUtils.isEmpty(evento.getNomePessoa()) && evento.possuiImagem()) {
                    setAddressVisibility(viewHolder, View.VISIBLE);
                    viewHolder.textTituloImagem.setText(evento.getNomePessoa());
                    viewHolder.rlImagemUsuarioMs.setVisibility(View.GONE);

                    // The toast is raised on every bind of such a row, so scrolling it back into
                    // view shows it again.
                    ToastCompat.makeText(context, context.getString(R.string.msgErrorInvalidImage), Toast.LENGTH_LONG).show();
                } else {
                    viewHolder.rlTituloImagem.setVisibility(View.GONE);
                    viewHolder.rlImagemUsuarioMs.setVisibility(View.GONE);
                }


                // The permission comes from the client held by the SigmaVtrMobile context. This
                // branch sets only the three password texts and leaves the visibility of their
                // containers unchanged.
                if (((SigmaVtrMobile) context).getCliente().isPermiteVisualizarSenhaCliente()) {

                    viewHolder.txtPasswordQuestion.setText(evento.getSenhaPergunta());
                    viewHolder.txtMatchingPasswordAnswer.setText(evento.getSenhaRespostaCorreta());
                    viewHolder.txtCoercionPassword.setText(evento.getSenhaRespostaCoacao());
                }
                else {
                    viewHolder.layoutPwd.setVisibility(View.GONE);
                    viewHolder.layoutPwdQuestion.setVisibility(View.GONE);
                    viewHolder.layoutMatchingPasswordAnswer.setVisibility(View.GONE);
                    viewHolder.layoutCoercionPassword.setVisibility(View.GONE);
                }

            } else if (type == SigmaVtr.ID_TYPE_EVENTO_FILHO) {
                EventoFilho eventoFilho = ((EventoFilho) item);
                viewHolder.nmNumber.setText(eventoFilho.getCodigoEvento());
                viewHolder.nmProblem.setText(eventoFilho.getDescricao());

                // isClosed is a nullable Boolean. It is unboxed only after the null check, and
                // null hides the checkbox.
                if (eventoFilho.isClosed() != null) {
                    viewHolder.chkIsClosed.setChecked(eventoFilho.isClosed());
                    viewHolder.chkIsClosed.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.chkIsClosed.setVisibility(View.GONE);
                }

                // getDisplayLanguage gives the language name as shown in the default locale, and
                // that name is compared with the Constantes values. Any language matching neither
                // the English nor the Spanish constant falls back to the Portuguese pattern.
                if (Constantes.LANGUAGE_ENGLISH.equals(Locale.getDefault().getDisplayLanguage())) {
                    viewHolder.nmOpening.setText(Utils.formatarData(eventoFilho.getDtRecepcao(), Constantes.PATTERN_ENGLISH));
                } else if (Constantes.LANGUAGE_ESPANHOL.equals(Locale.getDefault().getDisplayLanguage())) {
                    viewHolder.nmOpening.setText(Utils.formatarData(eventoFilho.getDtRecepcao(), Constantes.PATTERN_ESPANHOL));
                } else {
                    viewHolder.nmOpening.setText(Utils.formatarData(eventoFilho.getDtRecepcao(), Constantes.PATTERN_PORTUGUES));
                }
            }
        } catch (Exception e) {
            // The anonymous class's enclosing method supplies the log message, so the entry reads
            // "getView" together with the stack trace.
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {
            }.getClass().getEnclosingMethod().getName(), e);
        }

        return convertView;
    }

    /**
     * setOnClickListener replaces any listener set by an earlier bind. The lambda captures this
     * evento, so a click always uses the event the row was bound to when the listener was set.
     */
    private void addClickListenerAbrirMapas(final ViewHolder viewHolder, final Evento evento) {
        viewHolder.btnVerMaps.setOnClickListener(v -> {
            // A latitude or longitude equal to the string "99" gets the same client-coordinate
            // error as a missing one. isEventWithLocation then rejects null and empty values.
            if (!String.valueOf(99).equals(evento.getLatitude()) && !String.valueOf(99).equals(evento.getLongitude())) {
                if (isEventWithLocation(evento)) {

                    // A new ControleCoordenadas is built on each click from the SigmaVtrMobile
                    // context. The device location only decides whether to proceed; the URI uses
                    // the event's own coordinates.
                    final ControleCoordenadas controleCoordenadas = new ControleCoordenadas(context, ((SigmaVtrMobile) context).getCliente());

                    if (controleCoordenadas.getLocation() != null) {
                        try {
                            // For example, latitude "-23.5" and longitude "-46.6" give
                            // "geo:-23.5,-46.6?q=-23.5,-46.6". The q part repeats the point so a
                            // marker is placed there.
                            String uri = String.format("geo:%s,%s?q=%s,%s", evento.getLatitude(), evento.getLongitude(), evento.getLatitude(), evento.getLongitude());
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context
                            // is not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // When no installed app handles the URI, nothing starts and the
                            // not-found message is shown, as when startActivity fails.
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(intent);
                            } else {
                                ToastCompat.makeText(context, context.getString(R.string.msgMapsNotFoundOnDevice), Toast.LENGTH_LONG).show();
                            }
                        } catch (ActivityNotFoundException e) {
                            ToastCompat.makeText(context, context.getString(R.string.msgMapsNotFoundOnDevice), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        ToastCompat.makeText(context, context.getString(R.string.msgErroGpsCoordenadasNaoEncontradas), Toast.LENGTH_LONG).show();
                    }
                } else {
                    ToastCompat.makeText(context, context.getString(R.string.msgErroCoordenadaCliente), Toast.LENGTH_LONG).show();
                }
            } else ToastCompat.makeText(context, context.getString(R.string.msgErroCoordenadaCliente), Toast.LENGTH_LONG).show();
        });
    }

    /**
     * Returns true only when both coordinates are non-null and non-empty. equalsIgnoreCase("")
     * acts as an emptiness test, so a blank string such as " " still passes.
     */
    private boolean isEventWithLocation(Evento evento) {
        return evento.getLatitude() != null && !evento.getLatitude().equalsIgnoreCase("") &&
                evento.getLongitude() != null && !evento.getLongitude().equalsIgnoreCase("");
    }

    /**
     * Applies one visibility to each address-related text and its container. Rows from the
     * vacation flag onward go through hideAccordingToVersion, so they stay GONE whenever their
     * check fails, even when VISIBLE is requested. Hiding gives GONE either way.
     */
    private void setAddressVisibility(ViewHolder viewHolder, int visibility) {
        viewHolder.txtEndereco.setVisibility(visibility);
        viewHolder.rlEndereco.setVisibility(visibility);
        viewHolder.txtBairro.setVisibility(visibility);
        viewHolder.rlBairro.setVisibility(visibility);
        viewHolder.txtCidade.setVisibility(visibility);
        viewHolder.rlCidade.setVisibility(visibility);
        viewHolder.txtEstado.setVisibility(visibility);
        viewHolder.rlEstado.setVisibility(visibility);
        viewHolder.txtReferencia.setVisibility(visibility);
        viewHolder.rlReferencia.setVisibility(visibility);
        viewHolder.txtPossuiChaveNoLocal.setVisibility(visibility);
        viewHolder.rlPossuiChaveNoLocal.setVisibility(visibility);
        viewHolder.txtNumeroChaveiro.setVisibility(visibility);
        viewHolder.rlNumeroChaveiro.setVisibility(visibility);
        viewHolder.txtCachorroNoLocal.setVisibility(visibility);
        viewHolder.rlCachorroNoLocal.setVisibility(visibility);
        // Each pair of related rows is passed the same threshold literal, so a text and its
        // container always share a state.
        viewHolder.txtModoFerias.setVisibility(hideAccordingToVersion(visibility, 9570));
        viewHolder.rlModoFerias.setVisibility(hideAccordingToVersion(visibility, 9570));
        viewHolder.txtArmaNoLocal.setVisibility(hideAccordingToVersion(visibility, 9570));
        viewHolder.rlArmaNoLocal.setVisibility(hideAccordingToVersion(visibility, 9570));
        viewHolder.rlAnotacaoTemporaria.setVisibility(hideAccordingToVersion(visibility, 99230));
        viewHolder.rlAnotacaoTemporariaProvidencia.setVisibility(hideAccordingToVersion(visibility, 99230));
        viewHolder.rlSinistros.setVisibility(hideAccordingToVersion(visibility, 99230));
        viewHolder.rlObservacaoLocal.setVisibility(hideAccordingToVersion(visibility, 99300));
        // The image views are part of this set, which is why showing the address rows can also
        // show the picture rows.
        viewHolder.ivImagemUsuarioMs.setVisibility(hideAccordingToVersion(visibility, 99380));
        viewHolder.textTituloImagem.setVisibility(hideAccordingToVersion(visibility, 99380));
        viewHolder.rlTituloImagem.setVisibility(hideAccordingToVersion(visibility, 99380));
        viewHolder.rlImagemUsuarioMs.setVisibility(hideAccordingToVersion(visibility, 99380));
    }

    /**
     * Returns the requested visibility only when Utils.checkViaturasMobileServerVersion accepts
     * the threshold, and GONE otherwise. For example, (VISIBLE, 9570) with a failing check gives
     * GONE.
     */
    private int hideAccordingToVersion(int originalVisibility, int serverMobileVersion) {
        if (Utils.checkViaturasMobileServerVersion(serverMobileVersion))
            return originalVisibility;

        return View.GONE;
    }

    /**
     * This must be greater than every value getType can return, or the ListView's recycling
     * breaks.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Caches the child views of one inflated row. Only the fields of the layout inflated for that
     * row's type are non-null.
     */
    private class ViewHolder {
        TextView textEvento;
        TextView textAuxiliar;
        TextView textDescricao;
        TextView textDtRecepcao;
        TextView textDtDeslocamento;
        TextView textCentral;

        LinearLayout layoutPwd;
        RelativeLayout layoutPwdQuestion;
        TextView txtPasswordQuestion;
        RelativeLayout layoutMatchingPasswordAnswer;
        TextView txtMatchingPasswordAnswer;
        RelativeLayout layoutCoercionPassword;
        TextView txtCoercionPassword;

        RelativeLayout rlAuxiliar;
        TextView razaoSocial;
        TextView fantasia;

        // infos endereço
        RelativeLayout rlEndereco;
        TextView txtEndereco;
        RelativeLayout rlBairro;
        TextView txtBairro;
        RelativeLayout rlCidade;
        TextView txtCidade;
        RelativeLayout rlEstado;
        TextView txtEstado;
        RelativeLayout rlCachorroNoLocal;
        TextView txtCachorroNoLocal;
        RelativeLayout rlPossuiChaveNoLocal;
        TextView txtPossuiChaveNoLocal;
        RelativeLayout rlNumeroChaveiro;
        TextView txtNumeroChaveiro;

        RelativeLayout rlModoFerias;
        TextView txtModoFerias;
        RelativeLayout rlArmaNoLocal;
        TextView txtArmaNoLocal;

        RelativeLayout rlAnotacaoTemporaria;
        TextView txtAnotacaoTemporaria;
        RelativeLayout rlAnotacaoTemporariaProvidencia;
        TextView txtAnotacaoTemporariaProvidencia;
        RelativeLayout rlSinistros;
        TextView txtSinistros;

        RelativeLayout rlReferencia;
        TextView txtReferencia;
        RelativeLayout rlObservacaoLocal;
        TextView txtObservacaoLocal;
        //---End infos endereço

        RelativeLayout rlNomePessoa;
        TextView nomePessoa;
        RelativeLayout rlTituloImagem;
        TextView textTituloImagem;
        RelativeLayout rlImagemUsuarioMs;
        ImageView ivImagemUsuarioMs;

        RelativeLayout rlVerMaps;
        Button btnVerMaps;

        TextView textLogEvento;

        TextView nmNumber;
        TextView nmProblem;
        TextView nmOpening;
        CheckBox chkIsClosed;
    }
}
