/*
 * Base activity for the event-list screens. It fills inflated table rows from Evento data, with
 * field visibility and emphasis driven by the Configuracoes flags and by whether solicitante is
 * Evento.EM_DESLOCAMENTO. Tapping a row fetches that event's detail over HTTP and then opens
 * DetalheAtendimentoView. Subclasses share the protected fields and must set configuracoes before
 * calling popularLinha, because it is read without a null check. onSaveInstanceState and onCreate
 * form a pair: one writes the application object's session fields and a static version string to
 * the Bundle, the other writes them back on recreation.
 */
package br.com.zenlalin.sigmavtr.views;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.zenlalin.sigmavtr.R;
import br.com.zenlalin.sigmavtr.bean.Cliente;
import br.com.zenlalin.sigmavtr.bean.Configuracoes;
import br.com.zenlalin.sigmavtr.bean.Evento;
import br.com.zenlalin.sigmavtr.bean.Response;
import br.com.zenlalin.sigmavtr.controle.MobileFacade;
import br.com.zenlalin.sigmavtr.dao.http.SigmaMobileViaturasDao;
import br.com.zenlalin.sigmavtr.threads.SigmaVtrMobile;
import br.com.zenlalin.sigmavtr.util.Constantes;
import br.com.zenlalin.sigmavtr.util.Progress;
import br.com.zenlalin.sigmavtr.util.UtilNotification;
import br.com.zenlalin.sigmavtr.util.Utils;

import com.android.volley.VolleyError;

/**
 * Its own onCreate only restores state, so subclasses are expected to call super.onCreate and then
 * set their content view and the protected fields.
 */
public class AbstractTabBarControllerView extends AppCompatActivity {

	/**
	 * When equal to Evento.EM_DESLOCAMENTO, popularLinha hides every account and location field
	 * and always keeps the event code. It is also forwarded to the detail screen as the
	 * "solicitante" extra.
	 */
	protected String solicitante;
	/**
	 * Supplies the sort field to highlight and the per-field chk flags (0 means hidden). It is
	 * also forwarded to the detail screen.
	 */
	protected Configuracoes configuracoes;
	/**
	 * Passed unchanged to the detail screen after an event is fetched.
	 */
	protected Cliente cliente;
	/**
	 * Looked up from the activity layout, not the row, on every popularLinha call, so it stays
	 * null until the first row is filled.
	 */
	protected Button btnVerMaps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Check whether we're recreating a previously destroyed instance
		if (savedInstanceState != null) {
			// Restore value of members from saved state
			Log.d("appInstanceState", "Recovering saved data at AbstractTabBarControllerView class");
			((SigmaVtrMobile)this.getApplicationContext()).setClientUrl(savedInstanceState.getString(Constantes.KEY_CLIENT_URL));
			((SigmaVtrMobile)this.getApplicationContext()).setTomcatUser(savedInstanceState.getString(Constantes.KEY_TOMCAT_USER));
			((SigmaVtrMobile)this.getApplicationContext()).setTomcatPwd(savedInstanceState.getString(Constantes.KEY_TOMCAT_PWD));
			((SigmaVtrMobile)this.getApplicationContext()).setLogout(savedInstanceState.getBoolean(Constantes.KEY_LOGOUT));
			((SigmaVtrMobile)this.getApplicationContext()).setCliente((Cliente) savedInstanceState.getSerializable(Constantes.KEY_CLIENT));
			// A missing entry falls back to MainActivity, so the application never holds a null
			// segue activity after a restore.
			Class<?> activityClass = (Class<?>) savedInstanceState.getSerializable(Constantes.KEY_SEGUE_ACTIVITY);
			((SigmaVtrMobile)this.getApplicationContext()).setSegueActivity(activityClass == null ? MainActivity.class : activityClass);
			// The static server version is restored too, because it is saved alongside the other
			// session values.
			Constantes.VERSAO_VIATURAS_MOBILE_SERVER = savedInstanceState.getString(Constantes.KEY_SIGMA_VIATURAS_MOBILE_SERVER);
		}
	}

	/**
	 * Populates and returns the same row it is given. The steps run in order: set texts and base
	 * visibility, highlight the sort field, apply the chk flags, then attach the click handler.
	 * The later steps override visibility set by the earlier ones.
	 */
	protected TableRow popularLinha(final Evento evento, TableRow linha) {
		View vPrioridade = linha.findViewById(R.id.vPrioridade);
		// A null priority leaves the indicator with its layout background. Values 1 to 5 pick a
		// colour, and any other value, such as 0 or 9, falls to white.
		if(evento.getPrioridade() != null){
			int priority;
			switch (evento.getPrioridade()){
				case 1: // BLACK
					priority = R.drawable.circle_priority_black;
					break;
				case 2: // RED
					priority = R.drawable.circle_priority_red;
					break;
				case 3: // GREEN
					priority = R.drawable.circle_priority_green;
					break;
				case 4: // ORANGE
					priority = R.drawable.circle_priority_orange;
					break;
				case 5: // BLUE
					priority = R.drawable.circle_priority_blue;
					break;
				default: // WHITE
					priority = R.drawable.circle_priority_white;
					break;
			}
			vPrioridade.setBackground(getResources().getDrawable(priority));
		}

		TextView lblIdEvento = (TextView) linha.findViewById(R.id.lblIdEvento);
		TextView txtIdEvento = (TextView) linha.findViewById(R.id.txtIdEvento);
		txtIdEvento.setText(evento.getDeEvento());

		TextView lblIdConta = (TextView) linha.findViewById(R.id.lblIdConta);
		// One visibility value covers every account and location field. The event code and the
		// grouped-events count are handled separately.
		int visibility = View.VISIBLE;

		if(Evento.EM_DESLOCAMENTO.equals(solicitante)) {
			visibility = View.GONE;
		}

		lblIdConta.setVisibility(visibility);
		TextView txtIdConta = (TextView) linha.findViewById(R.id.txtIdConta);
		txtIdConta.setText(evento.getIdConta());
		txtIdConta.setVisibility(visibility);

		TextView lblParticao = (TextView) linha.findViewById(R.id.lblParticao);
		lblParticao.setVisibility(visibility);
		TextView txtParticao = (TextView) linha.findViewById(R.id.txtParticao);
		txtParticao.setText(evento.getParticao());
		txtParticao.setVisibility(visibility);

		TextView lblRota = (TextView) linha.findViewById(R.id.lblRota);
		lblRota.setVisibility(visibility);
		TextView txtRota = (TextView) linha.findViewById(R.id.txtRota);
		txtRota.setText(evento.getRota());
		txtRota.setVisibility(visibility);

		TextView txtTotalEventosAgrupados = (TextView) linha.findViewById(R.id.txtTotalEventosAgrupados);
		// Shown only when a count is present. For example, a count of 3 is formatted into the
		// lblTotalEventosAgrupados string resource.
		if (evento.getTotalEventosAgrupados() != null) {
			txtTotalEventosAgrupados.setText(getString(R.string.lblTotalEventosAgrupados, evento.getTotalEventosAgrupados()));
			txtTotalEventosAgrupados.setVisibility(View.VISIBLE);
		} else {
			txtTotalEventosAgrupados.setVisibility(View.GONE);
		}

		TextView lblBairro = (TextView) linha.findViewById(R.id.lblBairro);
		lblBairro.setVisibility(visibility);
		TextView txtBairro = (TextView) linha.findViewById(R.id.txtBairro);
		// Text fields go through Utils.truncateText with a limit of 25. Only city uses 30.
		txtBairro.setText(Utils.truncateText(evento.getBairro(), 25));
		txtBairro.setVisibility(visibility);

		TextView lblRazaoSocial = (TextView) linha.findViewById(R.id.lblRazaoSocial);
		lblRazaoSocial.setVisibility(visibility);
		TextView txtRazaoSocial = (TextView) linha.findViewById(R.id.txtRazaoSocial);
		txtRazaoSocial.setText(Utils.truncateText(evento.getEmpresa(), 25));
		txtRazaoSocial.setVisibility(visibility);

		TextView lblFantasia = (TextView) linha.findViewById(R.id.lblFantasia);
		lblFantasia.setVisibility(visibility);
		TextView txtFantasia = (TextView) linha.findViewById(R.id.txtFantasia);
		txtFantasia.setText(Utils.truncateText(evento.getFantasia(), 25));
		txtFantasia.setVisibility(visibility);

		TextView lblEndereco = (TextView) linha.findViewById(R.id.lblEndereco);
		lblEndereco.setVisibility(visibility);
		TextView txtEndereco = (TextView) linha.findViewById(R.id.txtEndereco);
		txtEndereco.setText(Utils.truncateText(evento.getEndereco(), 25));
		txtEndereco.setVisibility(visibility);

		TextView lblCidade = (TextView) linha.findViewById(R.id.lblCidade);
		lblCidade.setVisibility(visibility);
		TextView txtCidade = (TextView) linha.findViewById(R.id.txtCidade);
		txtCidade.setText(Utils.truncateText(evento.getCidade(), 30));
		txtCidade.setVisibility(visibility);

		TextView lblCachorroNoLocal = (TextView) linha.findViewById(R.id.lblCachorroNoLocal);
		lblCachorroNoLocal.setVisibility(visibility);
		TextView txtCachorroNoLocal = (TextView) linha.findViewById(R.id.txtCachorroNoLocal);
		// The value maps three ways: null gives an empty label, exactly "0" gives the "No" string,
		// and any other value gives "Yes". The same rule is used for the key-on-site field below.
		String label = "";
		if(evento.getCachorroNoLocal() != null){
			label = getString(evento.getCachorroNoLocal().equals("0") ? R.string.btnNao : R.string.btnSim);
		}
		txtCachorroNoLocal.setText(label);
		txtCachorroNoLocal.setVisibility(visibility);

		TextView lblPossuiChaveNoLocal = (TextView) linha.findViewById(R.id.lblPossuiChaveNoLocal);
		lblPossuiChaveNoLocal.setVisibility(visibility);
		TextView txtPossuiChaveNoLocal = (TextView) linha.findViewById(R.id.txtPossuiChaveNoLocal);
		label = "";
		if(evento.getPossuiChaveNoLocal() != null){
			label = getString(evento.getPossuiChaveNoLocal().equals("0") ? R.string.btnNao : R.string.btnSim);
		}
		txtPossuiChaveNoLocal.setText(label);
		txtPossuiChaveNoLocal.setVisibility(visibility);

		TextView lblNumeroChaveiro = (TextView) linha.findViewById(R.id.lblNumeroChaveiro);
		lblNumeroChaveiro.setVisibility(visibility);
		TextView txtNumeroChaveiro = (TextView) linha.findViewById(R.id.txtNumeroChaveiro);
		txtNumeroChaveiro.setText(evento.getNumeroChaveiro());
		txtNumeroChaveiro.setVisibility(visibility);

		// The button belongs to the activity, so each row rewrites the same button and the text
		// set by the last row filled is the one left.
		btnVerMaps = (Button) findViewById(R.id.btnVerMaps);
		//Mudar o texto do botao conforme o tipo de destino do deslocamento
		if (evento.getTipoDestinoDeslocamento() != null && evento.getTipoDestinoDeslocamento().equals(1)) {
			btnVerMaps.setText(R.string.lblLocalizacaoUsuarioMaps);
		}else{
			btnVerMaps.setText(R.string.lblVerRotaMaps);
		}

		// Makes the label and value of the chosen sort field bold, black and larger. A sort value
		// matching none of the five cases leaves every field plain.
		switch (configuracoes.getOrdemListagem()) {
			case Constantes.CONF_LISTAGEM_CODIGO_EVENTO:
				confLabelSelecionado(lblIdEvento);
				confLabelSelecionado(txtIdEvento);
				break;
			case Constantes.CONF_LISTAGEM_CODIGO_CENTRAL:
				confLabelSelecionado(lblIdConta);
				confLabelSelecionado(txtIdConta);
				break;
			case Constantes.CONF_LISTAGEM_CODIGO_PARTICAO:
				confLabelSelecionado(lblParticao);
				confLabelSelecionado(txtParticao);
				break;
			case Constantes.CONF_LISTAGEM_ROTA:
				confLabelSelecionado(lblRota);
				confLabelSelecionado(txtRota);
				break;
			case Constantes.CONF_LISTAGEM_BAIRRO:
				confLabelSelecionado(lblBairro);
				confLabelSelecionado(txtBairro);
				break;
		}

		// The event code is hidden only when its flag is off and the row is not in EM_DESLOCAMENTO
		// mode. In that mode the code and the grouped count always keep their earlier visibility.
		if (configuracoes.getChkCodEvento() == 0 && !Evento.EM_DESLOCAMENTO.equals(solicitante)) {
			lblIdEvento.setVisibility(View.GONE);
			txtIdEvento.setVisibility(View.GONE);
			txtTotalEventosAgrupados.setVisibility(View.GONE);
		}else{
			// Each enabled field re-anchors the priority indicator through addRule(RIGHT_OF),
			// which replaces the previous anchor. The last enabled field in this sequence
			// therefore decides where the indicator sits. For example, with only bairro and cidade
			// enabled, it ends up to the right of txtCidade.
			changeLayoutPrioridade(vPrioridade, txtTotalEventosAgrupados);
		}

		if (configuracoes.getChkCodCentral() == 0) {
			lblIdConta.setVisibility(View.GONE);
			txtIdConta.setVisibility(View.GONE);
		}else{
			changeLayoutPrioridade(vPrioridade, txtIdConta);
		}

		if (configuracoes.getChkParticao() == 0) {
			lblParticao.setVisibility(View.GONE);
			txtParticao.setVisibility(View.GONE);
		}else{
			changeLayoutPrioridade(vPrioridade, txtParticao);
		}

		if (configuracoes.getChkRota() == 0) {
			lblRota.setVisibility(View.GONE);
			txtRota.setVisibility(View.GONE);
		}else{
			changeLayoutPrioridade(vPrioridade, txtRota);
		}

		if (configuracoes.getChkBairro() == 0) {
			lblBairro.setVisibility(View.GONE);
			txtBairro.setVisibility(View.GONE);
		}else{
			changeLayoutPrioridade(vPrioridade, txtBairro);
		}

		if (configuracoes.getChkRazaoSocial() == 0) {
			lblRazaoSocial.setVisibility(View.GONE);
			txtRazaoSocial.setVisibility(View.GONE);
		}else{
			changeLayoutPrioridade(vPrioridade, txtRazaoSocial);
		}

		if (configuracoes.getChkFantasia() == 0) {
			lblFantasia.setVisibility(View.GONE);
			txtFantasia.setVisibility(View.GONE);
		}else{
			changeLayoutPrioridade(vPrioridade, txtFantasia);
		}

		if (configuracoes.getChkEndereco() == 0) {
			lblEndereco.setVisibility(View.GONE);
			txtEndereco.setVisibility(View.GONE);
		}else{
			changeLayoutPrioridade(vPrioridade, txtEndereco);
		}

		if (configuracoes.getChkCidade() == 0) {
			lblCidade.setVisibility(View.GONE);
			txtCidade.setVisibility(View.GONE);
		}else{
			changeLayoutPrioridade(vPrioridade, txtCidade);
		}

		if (configuracoes.getChkCachorroNoLocal() == 0) {
			lblCachorroNoLocal.setVisibility(View.GONE);
			txtCachorroNoLocal.setVisibility(View.GONE);
		}else{
			changeLayoutPrioridade(vPrioridade, txtCachorroNoLocal);
		}

		if (configuracoes.getChkPossuiChaveNoLocal() == 0) {
			lblPossuiChaveNoLocal.setVisibility(View.GONE);
			txtPossuiChaveNoLocal.setVisibility(View.GONE);
		}else{
			changeLayoutPrioridade(vPrioridade, txtPossuiChaveNoLocal);
		}

		if (configuracoes.getChkNumeroDoChaveiro() == 0) {
			lblNumeroChaveiro.setVisibility(View.GONE);
			txtNumeroChaveiro.setVisibility(View.GONE);
		}else{
			changeLayoutPrioridade(vPrioridade, txtNumeroChaveiro);
		}

		// The row id carries the event id, and the click handler reads only that id back through
		// v.getId(). The full Evento is kept in the tag for other code.
		linha.setId(evento.getIdEvento());
		linha.setTag(evento);
		// The handler builds a fresh Evento holding just the id, because the server call needs
		// nothing more.
		linha.setOnClickListener(v -> {
			try {
				//cancelar notificações
				UtilNotification.cancelAllNotifications(this);
				Evento mEvento = new Evento();
				mEvento.setIdEvento(v.getId());
				//chamar webservice que detalha o evento
				getDetalhesEvento(mEvento);
			} catch (Exception e) {
				// Any exception while starting the request is only printed, and the list stays as
				// it is.
				e.printStackTrace();
			}
		});
		return linha;
	}

	/**
	 * Shows the progress dialog and sends a getEvento request for the id. On success it parses the
	 * String reply with MobileFacade and hands it to segueDetalhe, which dismisses the dialog.
	 * Errors go to Utils.treatErrorResponse.
	 */
	private void getDetalhesEvento(final Evento event) {
		Progress.progressShow(this);
		final int idEvento = event.getIdEvento();
		// For an id of 42 the body becomes "idEvento=42&metodo=getEvento&versaoServidor=" followed
		// by Constantes.VERSAO_SERVIDOR.
		new SigmaMobileViaturasDao().request(this, "idEvento="+idEvento+"&metodo=getEvento"+"&versaoServidor=" + Constantes.VERSAO_SERVIDOR, new Response() {
            @Override
            public void success(Object resposta) {
                MobileFacade mobileFacade = new MobileFacade(getApplicationContext());
                // The success payload is cast to String, so the DAO must deliver the raw response
                // text.
                Evento evento = mobileFacade.getEvento((String) resposta);
                segueDetalhe(cliente, evento);
            }

            @Override
            public void error(VolleyError erro) {
                Utils.treatErrorResponse(erro, AbstractTabBarControllerView.this);
            }
        });

	}

	/**
	 * TextView.setTextSize(float) is in scaled pixels, so 16 here means 16sp.
	 */
	protected void confLabelSelecionado(TextView lbl){
		lbl.setTypeface(null, Typeface.BOLD);
		lbl.setTextColor(getResources().getColor(android.R.color.black));
		lbl.setTextSize(16);
	}

	/**
	 * Converts the 50dp left margin to pixels for the current screen. A density of 2.0 gives 100px
	 * and 1.5 gives 75px. The indicator must sit inside a RelativeLayout, or the cast throws
	 * ClassCastException.
	 */
	protected void changeLayoutPrioridade(View vPrioridade, TextView txtTView){
		float dp = 50f; // dp value setmargin value
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vPrioridade.getLayoutParams();
		layoutParams.addRule(RelativeLayout.RIGHT_OF, txtTView.getId());
		layoutParams.setMargins(Math.round(px), 0, 0, 0);
		// The params object is changed in place and set again so the view is laid out anew with
		// the new anchor and margin.
		vPrioridade.setLayoutParams(layoutParams);
	}

	/**
	 * Opens the detail screen with request code 0, carrying solicitante, cliente, the fetched
	 * event and configuracoes as extras. The progress dialog shown by getDetalhesEvento is closed
	 * only after startActivityForResult has been called.
	 */
	private void segueDetalhe(Cliente cliente, Evento event){
		Intent intent = new Intent(this, DetalheAtendimentoView.class);
		intent.putExtra("solicitante", solicitante);
		intent.putExtra("cliente",  cliente);
		intent.putExtra("evento", event);
		intent.putExtra("configuracoes", configuracoes);
		startActivityForResult(intent, 0);
		Progress.progressDismiss();
	}

	/**
	 * Hides the maps button when it has been looked up. Before any popularLinha call it is null
	 * and nothing happens.
	 */
	protected void removeFragment() {
		try {
			if(btnVerMaps != null) {
				btnVerMaps.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// The anonymous class is used only to get this method's name for the log message.
			Log.e(Constantes.ERROR_LOG_TAG, new Object(){}.getClass().getEnclosingMethod().getName(), e);
		}
	}

	/**
	 * Places the events ScrollView above the given container. Passing null sets the ABOVE rule to
	 * 0, which clears it, so the list is no longer held above anything.
	 */
	protected void changeEventsLayout(RelativeLayout container) {
		ScrollView scrView = (ScrollView) findViewById(R.id.scrEvents);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrView.getLayoutParams();
		if (container != null) {
			layoutParams.addRule(RelativeLayout.ABOVE, container.getId());
		} else {
			layoutParams.addRule(RelativeLayout.ABOVE, 0);
		}
		scrView.setLayoutParams(layoutParams);
	}

	/**
	 * Adds a single placeholder row, using the normal event-row layout, when there are no events.
	 * lblIdEvento is reused to show the no-events message.
	 */
	protected void confNenhumEvento(TableLayout tbEventos, LayoutInflater inflater){
		TableRow linha = (TableRow)inflater.inflate(R.layout.lista_eventos, tbEventos, false);

		TextView lblIdEvento = (TextView) linha.findViewById(R.id.lblIdEvento);
		lblIdEvento.setText(getString(R.string.lblMsgNenhumEvento));
		// NORMAL overrides whatever typeface the row layout gives this label, so the message is
		// not shown in bold.
		lblIdEvento.setTypeface(null, Typeface.NORMAL);

		TextView txtIdEvento = (TextView) linha.findViewById(R.id.txtIdEvento);

		TextView lblIdConta = (TextView) linha.findViewById(R.id.lblIdConta);
		TextView txtIdConta = (TextView) linha.findViewById(R.id.txtIdConta);

		TextView lblParticao = (TextView) linha.findViewById(R.id.lblParticao);
		TextView txtParticao = (TextView) linha.findViewById(R.id.txtParticao);

		TextView lblRota = (TextView) linha.findViewById(R.id.lblRota);
		TextView txtRota = (TextView) linha.findViewById(R.id.txtRota);

		TextView lblBairro = (TextView) linha.findViewById(R.id.lblBairro);
		TextView txtBairro = (TextView) linha.findViewById(R.id.txtBairro);

		TextView txtTotalEventosAgrupados = linha.findViewById(R.id.txtTotalEventosAgrupados);

		TextView lblRazaoSocial = (TextView) linha.findViewById(R.id.lblRazaoSocial);
		TextView txtRazaoSocial = (TextView) linha.findViewById(R.id.txtRazaoSocial);

		TextView lblFantasia = (TextView) linha.findViewById(R.id.lblFantasia);
		TextView txtFantasia = (TextView) linha.findViewById(R.id.txtFantasia);

		TextView lblEndereco = (TextView) linha.findViewById(R.id.lblEndereco);
		TextView txtEndereco = (TextView) linha.findViewById(R.id.txtEndereco);

		TextView lblCidade = (TextView) linha.findViewById(R.id.lblCidade);
		TextView txtCidade = (TextView) linha.findViewById(R.id.txtCidade);

		TextView lblCachorroNoLocal = (TextView) linha.findViewById(R.id.lblCachorroNoLocal);
		TextView txtCachorroNoLocal = (TextView) linha.findViewById(R.id.txtCachorroNoLocal);

		TextView lblPossuiChaveNoLocal = (TextView) linha.findViewById(R.id.lblPossuiChaveNoLocal);
		TextView txtPossuiChaveNoLocal = (TextView) linha.findViewById(R.id.txtPossuiChaveNoLocal);

		TextView lblNumeroChaveiro = (TextView) linha.findViewById(R.id.lblNumeroChaveiro);
		TextView txtNumeroChaveiro = (TextView) linha.findViewById(R.id.txtNumeroChaveiro);

		// Every other label and value is set to GONE so only the message remains. The priority
		// indicator is not touched here.
		txtIdEvento.setVisibility(View.GONE);
		lblIdConta.setVisibility(View.GONE);
		txtIdConta.setVisibility(View.GONE);
		lblParticao.setVisibility(View.GONE);
		txtParticao.setVisibility(View.GONE);
		lblRota.setVisibility(View.GONE);
		txtRota.setVisibility(View.GONE);
		lblBairro.setVisibility(View.GONE);
		txtBairro.setVisibility(View.GONE);
		txtTotalEventosAgrupados.setVisibility(View.GONE);
		lblRazaoSocial.setVisibility(View.GONE);
		txtRazaoSocial.setVisibility(View.GONE);
		lblFantasia.setVisibility(View.GONE);
		txtFantasia.setVisibility(View.GONE);
		lblEndereco.setVisibility(View.GONE);
		txtEndereco.setVisibility(View.GONE);
		lblCidade.setVisibility(View.GONE);
		txtCidade.setVisibility(View.GONE);
		lblCachorroNoLocal.setVisibility(View.GONE);
		txtCachorroNoLocal.setVisibility(View.GONE);
		lblPossuiChaveNoLocal.setVisibility(View.GONE);
		txtPossuiChaveNoLocal.setVisibility(View.GONE);
		lblNumeroChaveiro.setVisibility(View.GONE);
		txtNumeroChaveiro.setVisibility(View.GONE);

		// With no events there is nothing to map, so the maps button is hidden before the row is
		// appended.
		removeFragment();
		tbEventos.addView(linha, new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Writes the same keys that onCreate reads back. Any key added or renamed here needs the
	 * matching change in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("appInstanceState", "Saving data at AbstractTabBarControllerView class");
        outState.putString(Constantes.KEY_CLIENT_URL, ((SigmaVtrMobile)this.getApplicationContext()).getClientUrl());
		outState.putString(Constantes.KEY_TOMCAT_USER, ((SigmaVtrMobile)this.getApplicationContext()).getTomcatUser());
		outState.putString(Constantes.KEY_TOMCAT_PWD, ((SigmaVtrMobile)this.getApplicationContext()).getTomcatPwd());
		outState.putBoolean(Constantes.KEY_LOGOUT, ((SigmaVtrMobile)this.getApplicationContext()).isLogout());
		outState.putSerializable(Constantes.KEY_CLIENT, ((SigmaVtrMobile)this.getApplicationContext()).getCliente());
		// A Class object is Serializable, so the segue activity can go into the Bundle as it is.
		outState.putSerializable(Constantes.KEY_SEGUE_ACTIVITY, ((SigmaVtrMobile)this.getApplicationContext()).getSegueActivity());
		outState.putString(Constantes.KEY_SIGMA_VIATURAS_MOBILE_SERVER, Constantes.VERSAO_VIATURAS_MOBILE_SERVER);
		// super is called after the custom keys are written.
		super.onSaveInstanceState(outState);
	}
}
