/*
 * Lets the user pick which fields appear in a listing and how the listing is ordered, saves that
 * choice on the server, then opens the main tab screen with the vehicle's current dispatch.
 * onCreate fills the check boxes and radio buttons from the Configuracoes passed in the intent,
 * and atualizarConfiguracoes reads them back into a new object. The save button chains three
 * requests: salvarConfiguracaoListagem, then getConfiguracaoListagem to reload conf, then
 * getDeslocamentoEmExecucao, whose first event is handed on with cliente and conf. Back skips
 * saving and asks for confirmation when the form differs from its starting values or a server
 * error was seen.
 */
package br.com.zenlalin.sigmavtr.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import br.com.zenlalin.sigmavtr.R;
import br.com.zenlalin.sigmavtr.bean.Cliente;
import br.com.zenlalin.sigmavtr.bean.Configuracoes;
import br.com.zenlalin.sigmavtr.bean.Evento;
import br.com.zenlalin.sigmavtr.bean.Response;
import br.com.zenlalin.sigmavtr.controle.ControleActivity;
import br.com.zenlalin.sigmavtr.controle.MobileFacade;
import br.com.zenlalin.sigmavtr.dao.http.BaseHttpDao;
import br.com.zenlalin.sigmavtr.dao.http.SigmaMobileViaturasDao;
import br.com.zenlalin.sigmavtr.threads.SigmaVtrMobile;
import br.com.zenlalin.sigmavtr.util.Constantes;
import br.com.zenlalin.sigmavtr.util.Progress;
import br.com.zenlalin.sigmavtr.util.Utils;

import com.android.volley.VolleyError;

import java.util.List;

import me.drakeet.support.toast.ToastCompat;

public class ConfiguracaoView extends ControleActivity
{
	/**
	 * Logged-in client from the intent; supplies idUsuario for the configuration requests and the
	 * vehicle id for the dispatch lookup.
	 */
	protected Cliente cliente;
	/**
	 * Current configuration; set from the intent in onCreate and replaced by the server's copy
	 * once a save has been reloaded.
	 */
	private Configuracoes conf;
	/**
	 * Same object as conf at creation; it is not reassigned after a save, so back always compares
	 * against the values the screen opened with.
	 */
	private Configuracoes confInicial;
	/**
	 * First event returned by the last dispatch lookup, or null when none was found.
	 */
	private Evento evento;
	/**
	 * Set when a configuration reload fails or the dispatch lookup reports a server error. It
	 * forces the back confirmation and makes its "yes" go straight to the main screen without a
	 * new lookup.
	 */
	private boolean erroServidor;
	/**
	 * Kept across dialogs and passed back into Utils.verificarVersaoBuilderDialog, which returns
	 * the builder to use.
	 */
	private AlertDialog.Builder builder;

	/**
	 * Fetches the stored listing configuration for this user; called only after a successful save,
	 * so the reloaded copy replaces conf before navigation.
	 */
	private void loadConfigurations (){
		StringBuffer params = new StringBuffer ();
		params
				.append ("metodo=").append ("getConfiguracaoListagem")
				.append ("&idUsuario=").append (cliente.getIdUsuario ())
				.append ("&versaoServidor=").append (Constantes.VERSAO_SERVIDOR);

		new SigmaMobileViaturasDao ()
				.request (this,
				          params.toString (), new Response ()
				          {
					          @Override
					          public void success (Object response){
						          // The response is assumed to be a String; the cast fails
						          // otherwise.
						          handleLoadConfigurationsResponse ((String) response);
					          }

					          @Override
					          public void error (VolleyError volleyError){
						          Utils.treatErrorResponse (volleyError, ConfiguracaoView.this);
						          erroServidor = true;
					          }
				          });
	}

	/**
	 * Parses the server's configuration into conf, clears the error flag and continues the save
	 * chain with the dispatch lookup, which ends on the main screen.
	 */
	private void handleLoadConfigurationsResponse (String response){
		conf = new MobileFacade (getApplicationContext ()).popularConfiguracoes (response);
		erroServidor = false;
		ToastCompat.makeText (this, getString (R.string.msgConfArmazenada), Toast.LENGTH_LONG).show ();
		loadEventsOnDispatch ();
	}


	@Override
	public void onCreate (Bundle savedInstanceState){
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_configuracao);
		setTheme (R.style.Theme_sigma_vtr);


		Intent intent = getIntent ();
		// Both extras are read before any view is touched; a missing one sends the user to login
		// and stops, so the rest of the screen may assume non-null conf and cliente.
		conf = (Configuracoes) intent.getExtras ().get ("configuracoes");
		cliente = (Cliente) intent.getExtras ().get ("cliente");

		if (Utils.isAnyObjectNull (conf, cliente)){
			segueLogin ();
			return;
		}

		confInicial = conf;

		CheckBox chkCodEvento = (CheckBox) findViewById (R.id.chkCodEvento);
		// Flags are stored as ints, and only the value 1 counts as checked; any other value leaves
		// the box clear.
		chkCodEvento.setChecked (conf.getChkCodEvento () == 1);

		CheckBox chkCodCentral = (CheckBox) findViewById (R.id.chkCodCentral);
		chkCodCentral.setChecked (conf.getChkCodCentral () == 1);

		CheckBox chkParticao = (CheckBox) findViewById (R.id.chkParticao);
		chkParticao.setChecked (conf.getChkParticao () == 1);

		CheckBox chkRota = (CheckBox) findViewById (R.id.chkRota);
		chkRota.setChecked (conf.getChkRota () == 1);

		CheckBox chkBairro = (CheckBox) findViewById (R.id.chkBairro);
		chkBairro.setChecked (conf.getChkBairro () == 1);

		CheckBox chkRazaoSocial = (CheckBox) findViewById (R.id.chkRazaoSocial);
		chkRazaoSocial.setChecked (conf.getChkRazaoSocial () == 1);

		CheckBox chkFantasia = (CheckBox) findViewById (R.id.chkFantasia);
		chkFantasia.setChecked (conf.getChkFantasia () == 1);

		CheckBox chkEndereco = (CheckBox) findViewById (R.id.chkEndereco);
		chkEndereco.setChecked (conf.getChkEndereco () == 1);

		CheckBox chkCidade = (CheckBox) findViewById (R.id.chkCidade);
		chkCidade.setChecked (conf.getChkCidade () == 1);

		CheckBox chkCachorroNoLocal = (CheckBox) findViewById (R.id.chkCachorroNoLocal);
		chkCachorroNoLocal.setChecked (conf.getChkCachorroNoLocal () == 1);

		CheckBox chkPossuiChaveNoLocal = (CheckBox) findViewById (R.id.chkPossuiChaveNoLocal);
		chkPossuiChaveNoLocal.setChecked (conf.getChkPossuiChaveNoLocal () == 1);

		CheckBox chkNumeroChaveiro = (CheckBox) findViewById (R.id.chkNumeroChaveiro);
		chkNumeroChaveiro.setChecked (conf.getChkNumeroDoChaveiro () == 1);

		RadioButton radioCodEvento = (RadioButton) findViewById (R.id.radioCodEvento);
		RadioButton radioCodCentral = (RadioButton) findViewById (R.id.radioCodCentral);
		RadioButton radioRota = (RadioButton) findViewById (R.id.radioRota);
		RadioButton radioBairro = (RadioButton) findViewById (R.id.radiobairro);
		RadioButton radioDtRecebimento = (RadioButton) findViewById (R.id.radioDtRecebimento);
		RadioButton radioDeslocamento = (RadioButton) findViewById (R.id.radioDtDeslocamento);
		RadioButton radioPrioridade = (RadioButton) findViewById (R.id.radioPrioridade);

		// Exactly one listing-order button ends up checked in every case; an unknown order value
		// falls back to event code. atualizarConfiguracoes depends on one button in the group
		// being checked.
		switch (conf.getOrdemListagem ()){
			case Constantes.CONF_LISTAGEM_CODIGO_EVENTO:
				radioCodEvento.setChecked (true);
				radioCodCentral.setChecked (false);
				radioRota.setChecked (false);
				radioBairro.setChecked (false);
				radioDtRecebimento.setChecked (false);
				radioDeslocamento.setChecked (false);
				radioPrioridade.setChecked (false);
				break;

			case Constantes.CONF_LISTAGEM_CODIGO_CENTRAL:
				radioCodEvento.setChecked (false);
				radioCodCentral.setChecked (true);
				radioRota.setChecked (false);
				radioBairro.setChecked (false);
				radioDtRecebimento.setChecked (false);
				radioDeslocamento.setChecked (false);
				radioPrioridade.setChecked (false);
				break;

			case Constantes.CONF_LISTAGEM_ROTA:
				radioCodEvento.setChecked (false);
				radioCodCentral.setChecked (false);
				radioRota.setChecked (true);
				radioBairro.setChecked (false);
				radioDtRecebimento.setChecked (false);
				radioDeslocamento.setChecked (false);
				radioPrioridade.setChecked (false);
				break;

			case Constantes.CONF_LISTAGEM_BAIRRO:
				radioCodEvento.setChecked (false);
				radioCodCentral.setChecked (false);
				radioRota.setChecked (false);
				radioBairro.setChecked (true);
				radioDtRecebimento.setChecked (false);
				radioDeslocamento.setChecked (false);
				radioPrioridade.setChecked (false);
				break;

			case Constantes.CONF_LISTAGEM_PRIORIDADE:
				radioCodEvento.setChecked (false);
				radioCodCentral.setChecked (false);
				radioRota.setChecked (false);
				radioBairro.setChecked (false);
				radioDtRecebimento.setChecked (false);
				radioDeslocamento.setChecked (false);
				radioPrioridade.setChecked (true);
				break;

			case Constantes.CONF_LISTAGEM_DATA_RECEBIMENTO:
				radioCodEvento.setChecked (false);
				radioCodCentral.setChecked (false);
				radioRota.setChecked (false);
				radioBairro.setChecked (false);
				radioDtRecebimento.setChecked (true);
				radioDeslocamento.setChecked (false);
				radioPrioridade.setChecked (false);
				break;

			case Constantes.CONF_LISTAGEM_DATA_DESLOCAMENTO:
				radioCodEvento.setChecked (false);
				radioCodCentral.setChecked (false);
				radioRota.setChecked (false);
				radioBairro.setChecked (false);
				radioDtRecebimento.setChecked (false);
				radioDeslocamento.setChecked (true);
				radioPrioridade.setChecked (false);
				break;

			default:
				radioCodEvento.setChecked (true);
				radioCodCentral.setChecked (false);
				radioRota.setChecked (false);
				radioBairro.setChecked (false);
				radioDtRecebimento.setChecked (false);
				radioDeslocamento.setChecked (false);
				radioPrioridade.setChecked (false);
				break;
		}

		RadioButton radioAsc = (RadioButton) findViewById (R.id.radioAsc);
		RadioButton radioDesc = (RadioButton) findViewById (R.id.radioDesc);

		// Sort direction 0 means ascending; any other value, such as 1 or -1, shows descending.
		if (conf.getTipoOrdenacao () == 0){
			radioAsc.setChecked (true);
			radioDesc.setChecked (false);
		}
		else{
			radioAsc.setChecked (false);
			radioDesc.setChecked (true);
		}
	}


	@Override
	public void onResume (){
		super.onResume ();
		((SigmaVtrMobile) getApplicationContext ()).setSegueActivity (ConfiguracaoView.class);
	}

	@Override
	public void onBackPressed (){
		boolean mostrarDialog = false;
		// Rebuilds the settings from the form; null means none of the first five fields is
		// checked, which counts as a change.
		Configuracoes c = atualizarConfiguracoes ();

		if (null != confInicial){
			// Only the first five check boxes, the listing order and the sort direction are
			// compared, so toggling only the later boxes, such as city or address, does not by
			// itself raise the dialog.
			if (c == null ||
					c.getChkBairro () != confInicial.getChkBairro () ||
					c.getChkCodCentral () != confInicial.getChkCodCentral () ||
					c.getChkCodEvento () != confInicial.getChkCodEvento () ||
					c.getChkParticao () != confInicial.getChkParticao () ||
					c.getChkRota () != confInicial.getChkRota () ||
					c.getOrdemListagem () != confInicial.getOrdemListagem () ||
					c.getTipoOrdenacao () != confInicial.getTipoOrdenacao ()){
				mostrarDialog = true;
			}
		}

		if (erroServidor){
			mostrarDialog = true;
		}

		if (mostrarDialog){

			builder = Utils.verificarVersaoBuilderDialog (this, builder);
			builder.setIcon (android.R.drawable.ic_dialog_alert)
			       .setTitle (getString (R.string.tltAtencao))
			       .setMessage (getString (R.string.msgSairConfiguracao))
			       .setPositiveButton (getString (R.string.btnSim),
			                           new DialogInterface.OnClickListener ()
			                           {
				                           public void onClick (DialogInterface dialog, int which){
					                           // With no earlier server error, "yes" discards the
					                           // unsaved edits and looks up the dispatch; otherwise
					                           // it goes straight to the main screen with a null
					                           // configuration.
					                           if (!erroServidor){
						                           Progress.progressShow (ConfiguracaoView.this);
						                           loadEventsOnDispatch ();
					                           }
					                           else{
						                           Progress.progressDismiss ();
						                           segueTelaPrincipal (cliente, evento, null);
					                           }
				                           }
			                           })
			       .setNegativeButton (getString (R.string.btnNao), null)
			       .show ();
		}
		else{
			// Nothing changed and no error was seen, so the dispatch lookup runs and its success
			// opens the main screen.
			loadEventsOnDispatch ();
		}
	}

	/**
	 * Shows the progress dialog and asks the server for the dispatch in execution for this
	 * vehicle; on error the shared error handler is called and erroServidor is left unchanged.
	 */
	private void loadEventsOnDispatch (){
		Progress.progressShow (ConfiguracaoView.this);
		String idViatura = cliente.getCdViatura ();

		new SigmaMobileViaturasDao ()
				.request (ConfiguracaoView.this,
				          "metodo=getDeslocamentoEmExecucao" +
						          "&idViatura=" + idViatura +
						          "&versaoServidor=" + Constantes.VERSAO_SERVIDOR, new Response ()
				          {
					          @Override
					          public void success (Object response){
						          handleGetEventsOnDispatchResponse ((String) response);
					          }

					          @Override
					          public void error (VolleyError volleyError){
						          Utils.treatErrorResponse (volleyError, ConfiguracaoView.this);
					          }
				          });
	}

	/**
	 * Decides between opening the main screen and staying here with an error toast.
	 */
	private void handleGetEventsOnDispatchResponse (String response){
		erroServidor = false;
		List<Evento> lista = new MobileFacade (getApplicationContext ()).getDeslocamentoEmExecucao (response);

		// Only the first event is used. A null or empty list leaves no event, so an earlier
		// lookup's event does not stay.
		if (null != lista && lista.size () > 0){
			evento = lista.get (0);
		}
		else{
			evento = null;
		}

		// Navigation goes ahead when no event exists or the first event carries no error flag;
		// only a flagged event keeps the user on this screen, with the server URL shown in the
		// message.
		if (null == evento || !evento.isErroServidor ()){
			segueTelaPrincipal (cliente, evento, conf);
		}
		else{
			erroServidor = true;
			Progress.progressDismiss ();
			ToastCompat.makeText (ConfiguracaoView.this,
			                      getString (R.string.msgErroServidorConfiguracao) + BaseHttpDao.getSigmaViaturasMobileServerUrl (getApplicationContext ()),
			                      Toast.LENGTH_LONG).show ();
		}
	}


	@Override
	public boolean onCreateOptionsMenu (Menu menu){
		// Item id 6 is the one onOptionsItemSelected checks for; the two must stay equal.
		menu.add (0, 6, 0, R.string.btnIniciar)
		    .setIcon (R.drawable.ic_action_save)
		    .setShowAsAction (MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item){
		switch (item.getItemId ()){
			case 6:
				// Without a connection the save is not tried; returning true still marks the click
				// as handled.
				if (!Utils.conexaoInternet (this)){
					ToastCompat.makeText (this, getString (R.string.errConexao), Toast.LENGTH_LONG).show ();
					return true;
				}

				Configuracoes c = atualizarConfiguracoes ();
				// Null from atualizarConfiguracoes means validation failed; the dialog only
				// informs, and its OK listener does nothing.
				if (c == null){
					builder = Utils.verificarVersaoBuilderDialog (this, builder);
					builder.setIcon (android.R.drawable.ic_dialog_alert)
					       .setTitle (getString (R.string.tltFechar))
					       .setMessage (getString (R.string.msgValidacao))
					       .setPositiveButton (getString (android.R.string.ok),
					                           new DialogInterface.OnClickListener ()
					                           {
						                           public void onClick (DialogInterface dialog, int which){
						                           }
					                           })
					       .show ();
				}
				else{
					saveConfigurations (c);
				}

				return true;

			default:
				return super.onOptionsItemSelected (item);
		}
	}

	/**
	 * Sends the form's settings to the server; on success the configuration is reloaded rather
	 * than taken from the response.
	 */
	private void saveConfigurations (Configuracoes c){
		Progress.progressShow (this);
		StringBuilder campos = new StringBuilder ();
		// Each flag is 0 or 1, so the twelve values join into a twelve-character string in this
		// fixed order; for example, event code, central code and neighbourhood checked gives
		// "110010000000". The server reads positions, so the order must not change.
		campos.append (c.getChkCodEvento ())
		      .append (c.getChkCodCentral ())
		      .append (c.getChkParticao ())
		      .append (c.getChkRota ())
		      .append (c.getChkBairro ())
		      .append (c.getChkRazaoSocial ())
		      .append (c.getChkFantasia ())
		      .append (c.getChkEndereco ())
		      .append (c.getChkCidade ())
		      .append (c.getChkCachorroNoLocal ())
		      .append (c.getChkPossuiChaveNoLocal ())
		      .append (c.getChkNumeroDoChaveiro ());

		StringBuilder params = new StringBuilder ();
		params.append ("metodo=").append ("salvarConfiguracaoListagem")
		      .append ("&campos=").append (campos)
		      .append ("&ord=").append (c.getOrdemListagem ())
		      .append ("&tipo=").append (c.getTipoOrdenacao ())
		      .append ("&idUsuario=").append (cliente.getIdUsuario ());

		new SigmaMobileViaturasDao ()
				.request (this,
				          params.toString (), new Response ()
				          {
					          @Override
					          public void success (Object response){
						          // The save response body is ignored; loadConfigurations keeps
						          // the progress flow going towards the main screen.
						          loadConfigurations ();
					          }

					          @Override
					          public void error (VolleyError volleyError){
						          Utils.treatErrorResponse (volleyError, ConfiguracaoView.this);
					          }
				          });
	}

	/**
	 * Builds a fresh Configuracoes from the current widgets without touching conf; every flag
	 * becomes 1 or 0.
	 */
	private Configuracoes atualizarConfiguracoes (){
		Configuracoes config = new Configuracoes ();

		CheckBox chkCodEvento = (CheckBox) findViewById (R.id.chkCodEvento);
		config.setChkCodEvento (chkCodEvento.isChecked ()
		                        ? 1
		                        : 0);

		CheckBox chkCodCentral = (CheckBox) findViewById (R.id.chkCodCentral);
		config.setChkCodCentral (chkCodCentral.isChecked ()
		                         ? 1
		                         : 0);

		CheckBox chkParticao = (CheckBox) findViewById (R.id.chkParticao);
		config.setChkParticao (chkParticao.isChecked ()
		                       ? 1
		                       : 0);

		CheckBox chkRota = (CheckBox) findViewById (R.id.chkRota);
		config.setChkRota (chkRota.isChecked ()
		                   ? 1
		                   : 0);

		CheckBox chkBairro = (CheckBox) findViewById (R.id.chkBairro);
		config.setChkBairro (chkBairro.isChecked ()
		                     ? 1
		                     : 0);

		CheckBox chkRazaoSocial = (CheckBox) findViewById (R.id.chkRazaoSocial);
		config.setChkRazaoSocial (chkRazaoSocial.isChecked ()
		                          ? 1
		                          : 0);

		CheckBox chkFantasia = (CheckBox) findViewById (R.id.chkFantasia);
		config.setChkFantasia (chkFantasia.isChecked ()
		                       ? 1
		                       : 0);

		CheckBox chkEndereco = (CheckBox) findViewById (R.id.chkEndereco);
		config.setChkEndereco (chkEndereco.isChecked ()
		                       ? 1
		                       : 0);

		CheckBox chkCidade = (CheckBox) findViewById (R.id.chkCidade);
		config.setChkCidade (chkCidade.isChecked ()
		                     ? 1
		                     : 0);

		CheckBox chkCachorroNoLocal = (CheckBox) findViewById (R.id.chkCachorroNoLocal);
		config.setChkCachorroNoLocal (chkCachorroNoLocal.isChecked ()
		                              ? 1
		                              : 0);

		CheckBox chkPossuiChaveNoLocal = (CheckBox) findViewById (R.id.chkPossuiChaveNoLocal);
		config.setChkPossuiChaveNoLocal (chkPossuiChaveNoLocal.isChecked ()
		                                 ? 1
		                                 : 0);

		CheckBox chkNumeroChaveiro = (CheckBox) findViewById (R.id.chkNumeroChaveiro);
		config.setChkNumeroDoChaveiro (chkNumeroChaveiro.isChecked ()
		                               ? 1
		                               : 0);

		RadioGroup radioGroup = (RadioGroup) findViewById (R.id.radioGroupLista);
		// Each radio button's tag must be a String holding an integer, since it is parsed with
		// Integer.valueOf; that integer becomes the stored order or direction.
		RadioButton ordemListagem = (RadioButton) findViewById (radioGroup.getCheckedRadioButtonId ());
		config.setOrdemListagem (Integer.valueOf ((String) ordemListagem.getTag ()));

		radioGroup = (RadioGroup) findViewById (R.id.radioGroupTipoOrdenacao);
		RadioButton tipoOrdenacao = (RadioButton) findViewById (radioGroup.getCheckedRadioButtonId ());
		config.setTipoOrdenacao (Integer.valueOf ((String) tipoOrdenacao.getTag ()));

		// At least one of the first five fields must be selected
		if (!chkCodEvento.isChecked () &&
				!chkCodCentral.isChecked () &&
				!chkParticao.isChecked () &&
				!chkRota.isChecked () &&
				!chkBairro.isChecked ()){
			config = null;
		}
		return config;
	}

	/**
	 * Opens the main tab screen with the given client, event and configuration, any of which may
	 * be null, then closes the progress dialog opened by the lookup.
	 */
	private void segueTelaPrincipal (Cliente cliente, Evento evento, Configuracoes conf){
		Intent intent = new Intent (this, OSTabBarControllerView.class);
		intent.putExtra ("cliente", cliente);
		intent.putExtra ("evento", evento);
		intent.putExtra ("configuracoes", conf);
		startActivityForResult (intent, 0);
		Progress.progressDismiss ();
	}
}
