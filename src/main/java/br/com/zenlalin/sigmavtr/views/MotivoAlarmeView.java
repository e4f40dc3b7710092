/*
 * Lets the user pick one alarm reason for an event and send it to the server. onCreate reads
 * cliente and evento from the Intent extras and, when both exist, requests the reason list. The
 * reply fills a single-choice list with the event's current reason checked. The OK menu item sends
 * a definirMotivoAlarme request with the checked reason. An accepted reply stores that reason in
 * DetalheAtendimentoView's static event, then shows a non-cancelable dialog whose OK closes this
 * screen.
 */
package br.com.zenlalin.sigmavtr.views;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import br.com.zenlalin.sigmavtr.R;
import br.com.zenlalin.sigmavtr.bean.Cliente;
import br.com.zenlalin.sigmavtr.bean.Evento;
import br.com.zenlalin.sigmavtr.bean.MotivoAlarme;
import br.com.zenlalin.sigmavtr.bean.Response;
import br.com.zenlalin.sigmavtr.controle.ControleActivity;
import br.com.zenlalin.sigmavtr.controle.MobileFacade;
import br.com.zenlalin.sigmavtr.dao.http.SigmaMobileViaturasDao;
import br.com.zenlalin.sigmavtr.threads.SigmaVtrMobile;
import br.com.zenlalin.sigmavtr.util.Constantes;
import br.com.zenlalin.sigmavtr.util.Progress;
import br.com.zenlalin.sigmavtr.util.UtilNotification;
import br.com.zenlalin.sigmavtr.util.Utils;
import br.com.zenlalin.sigmavtr.util.Validator;

import com.android.volley.VolleyError;

import java.util.List;

import me.drakeet.support.toast.ToastCompat;

public class MotivoAlarmeView extends ControleActivity {

	private Cliente cliente;
	private Evento evento;
	private ListView m_listview;
	/**
	 * Built only after an accepted reply; its OK button calls closeView.
	 */
	private AlertDialog.Builder builder = null;

	/**
	 * Wraps finish so that any exception is logged under this method's name, taken from the
	 * anonymous Object's enclosing method.
	 */
	private void closeView() {

		try {
			finish();
		} catch (Exception e) {

			Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.motivo_alarme_view);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		getSupportActionBar().setTitle(getString(R.string.lblMotivoAlarme));
		setTheme(R.style.Theme_sigma_vtr);
		m_listview = (ListView) findViewById(R.id.listview);
		Intent it = getIntent();
		cliente = (Cliente) it.getExtras().get("cliente");
		evento = (Evento) it.getExtras().get("evento");

		// Missing extras send the user to login and skip the list request; no progress indicator
		// is shown while the list loads.
		if (Utils.isAnyObjectNull(evento, cliente)) {

			segueLogin();
		} else {

			getListMotivoAlarme();
		}
	}

	private void getListMotivoAlarme() {
		StringBuffer parametros = new StringBuffer();
		// The same getMotivosAlarme request is used when closing an attendance, but here the reply
		// fills a list with no placeholder row.
		parametros.append("metodo=").append("getMotivosAlarme");
		parametros.append("&versaoServidor=").append(Constantes.VERSAO_SERVIDOR);
		new SigmaMobileViaturasDao().request(this, parametros.toString(), new Response() {
			@Override
			public void success(Object resposta) {

				// chamar suas ações de sucesso
				handleGetMotivoAlarmeResponse((String) resposta);
			}

			@Override
			public void error(VolleyError volleyError) {

				Utils.treatErrorResponse(volleyError, MotivoAlarmeView.this);
			}
		});
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void handleGetMotivoAlarmeResponse(String response) {

		// The parsed reasons are shown as they are, so every row is a real reason and a checked
		// row always maps to one.
		List<MotivoAlarme> listMotivoAlarme = new MobileFacade(
				getApplicationContext()).getMotivosAlarme(response);

		// Defina o modo de seleção do ListView
		m_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		m_listview.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_listview));
		m_listview.setSelector(getResources().getDrawable(R.drawable.custom_listview));

		// Defina o layout do item de ListView
		ArrayAdapter<MotivoAlarme> adapter = new ArrayAdapter<MotivoAlarme>(this,
				android.R.layout.simple_list_item_single_choice, listMotivoAlarme);
		m_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		m_listview.setAdapter(adapter);

		// Checks every row whose id equals the event's current reason; in single-choice mode a
		// later match replaces an earlier one, so with repeated ids the last stays checked.
		if(evento.getMotivoAlarme() != null) {
			for (int i = 0; i < m_listview.getCount(); i++) {

				MotivoAlarme currentItem = ((MotivoAlarme) m_listview
						.getItemAtPosition(i));

				if (currentItem.getIdMotivo().equals(evento.getMotivoAlarme().getIdMotivo())) {
					m_listview.setItemChecked(i, true);
				}
			}
		}

		m_listview.setCacheColorHint(Color.TRANSPARENT);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Atribui a activity atual para que possa ser tratada a resposta.
		((SigmaVtrMobile) getApplicationContext())
				.setSegueActivity(MotivoAlarmeView.class);

		builderCreate();
	}

	private void builderCreate() {

		Utils.confBuild(getApplicationContext(),((dialog, id) -> UtilNotification.cancelAllNotifications(MotivoAlarmeView.this)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Id 7 is the case onOptionsItemSelected handles; returning true lets the menu be shown
		// without calling super.
		MenuItem mOpcao1 = menu.add(Menu.NONE, 7, Menu.NONE, android.R.string.ok);
		mOpcao1.setIcon(R.drawable.ic_action_save);
		mOpcao1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// This check runs before the switch, so any menu item, not only OK, is refused with a
		// toast and false while no row is checked.
		if(m_listview.getCheckedItemPosition() == AdapterView.INVALID_POSITION) {

			ToastCompat.makeText(this,
					getResources().getString(
							R.string.msgSelectAlarmReason),
					Toast.LENGTH_LONG).show();
			return false;
		}

		switch (item.getItemId()) {
			case 7:
				Progress.progressShow(MotivoAlarmeView.this);
				// The item at the checked position is the reason sent.
				MotivoAlarme motivoAlarme = (MotivoAlarme)
						m_listview.getItemAtPosition(m_listview.getCheckedItemPosition());
				definirMotivoAlarme(motivoAlarme);

				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Sends the event, vehicle, user and reason ids with the server version; the chosen reason is
	 * passed into the success callback, so it is stored only after the server reply is validated.
	 */
	private void definirMotivoAlarme(MotivoAlarme motivoAlarme){
		StringBuffer parametros = new StringBuffer();
		parametros.append("metodo=").append("definirMotivoAlarme");
		parametros.append("&idEvento=").append(evento.getIdEvento());
		parametros.append("&idViatura=").append(cliente.getCdViatura());
		parametros.append("&idUsuario=").append(cliente.getIdUsuario());
		parametros.append("&idMotivoAlarme=").append(motivoAlarme.getIdMotivo());
		parametros.append("&versaoServidor=").append(Constantes.VERSAO_SERVIDOR);

		new SigmaMobileViaturasDao().request(this, parametros.toString(), new Response() {
			@Override
			public void success(Object resposta) {

				handleSetMotivoAlarmeResponse((String) resposta, motivoAlarme);
			}

			@Override
			public void error(VolleyError volleyError) {

				Utils.treatErrorResponse(volleyError, MotivoAlarmeView.this);
			}
		});
	}

	private void handleSetMotivoAlarmeResponse(String response, MotivoAlarme motivoAlarme) {
		// The confirmation dialog appears only for a reply the validator accepts. It is not
		// cancelable, and OK closes this screen. Only then does the reason sent go into
		// DetalheAtendimentoView's static event, not into this screen's evento.
		if(Validator.validateSigmaVTRReturn(this, response)) {
			DetalheAtendimentoView.evento.setMotivoAlarme(motivoAlarme);
			builder = Utils.verificarVersaoBuilderDialog(this, builder);
			builder.setCancelable(false);
			builder.setPositiveButton(android.R.string.ok,
					((dialog, which) -> closeView()));

			Utils.showDialog(MotivoAlarmeView.this, builder,
					getString(R.string.tltAtencao),
					getString(R.string.msgOperacaoRealizada));
		}
	}
}
