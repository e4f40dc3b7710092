/*
 * Activity that shows two action-bar tabs, pending events and events in dispatch, for the vehicle
 * of the client passed in the launching intent. Tab selection, resume, the local
 * "notificationAction" broadcast and dialog dismissal all call atualizarLista. That method loads
 * configuracoes first when it is missing, then requests the list for the current tab, and the
 * response handlers parse it through MobileFacade and render it with showEvents. The field
 * solicitante records which tab asked, so the configuration handler knows which list to fetch
 * next. The map button runs a separate chain: location permission, location-service check, a
 * getEvento request, and finally a geo intent.
 */
package br.com.zenlalin.sigmavtr.views;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.zenlalin.sigmavtr.R;
import br.com.zenlalin.sigmavtr.bean.Cliente;
import br.com.zenlalin.sigmavtr.bean.Configuracoes;
import br.com.zenlalin.sigmavtr.bean.Dto;
import br.com.zenlalin.sigmavtr.bean.Evento;
import br.com.zenlalin.sigmavtr.bean.Response;
import br.com.zenlalin.sigmavtr.controle.ControleCoordenadas;
import br.com.zenlalin.sigmavtr.controle.MobileFacade;
import br.com.zenlalin.sigmavtr.dao.http.BaseHttpDao;
import br.com.zenlalin.sigmavtr.dao.http.SigmaMobileViaturasDao;
import br.com.zenlalin.sigmavtr.threads.SigmaVtrMobile;
import br.com.zenlalin.sigmavtr.util.Constantes;
import br.com.zenlalin.sigmavtr.util.Progress;
import br.com.zenlalin.sigmavtr.util.UtilNotification;
import br.com.zenlalin.sigmavtr.util.Utils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

/**
 * Controla as abas de eventos pendentes e em deslocamento
 */
public class OSTabBarControllerView extends
		AbstractTabBarControllerView implements ActionBar.TabListener {

	/**
	 * Static, so it is shared by all instances; this class only interrupts and clears it when the
	 * user confirms logout on back press.
	 */
	private static Thread coordenadas;
	protected ListView m_listview;
	/**
	 * Recreated on every map request in followToGoogleMaps; its getLocation result decides whether
	 * the map can be opened.
	 */
	private ControleCoordenadas controleCoordenadas;
    /**
     * Static, so it outlives this activity and is shared with other code. It scopes the dispatch
     * request in atualizarLista and feeds the map flow, and this class clears it when the server
     * reports the event closed or the dispatch ended.
     */
    public static Evento eventoEmDeslocamento;
	
	/**
	 * BroadcastReceiver de identicador de eventos
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// Refreshes whichever tab is currently selected, picking the tab by its tag; registered
		// for "notificationAction" in onCreate.
		@Override
		public void onReceive(Context context, Intent intent) {

			// Index 0 is the pending tab and index 1 the dispatch tab only because onCreate adds
			// them in that order.
			if(Evento.EVENTOS_PENDENTES.equals(getSupportActionBar().getSelectedTab().getTag())){
				atualizarLista(getSupportActionBar().getTabAt(0));
			}else {
				atualizarLista(getSupportActionBar().getTabAt(1));
			}
			// Notifications are cleared because the refreshed list now reflects them.
			UtilNotification.cancelAllNotifications(OSTabBarControllerView.this);
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((SigmaVtrMobile) getApplicationContext()).setLogout(false);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#C1C1C1")));
		getSupportActionBar().setIcon(R.drawable.icone);

		// Must run before any findViewById call below, which all look inside this layout.
		setContentView(R.layout.activity_tab_menu);

		// LocalBroadcastManager delivers only broadcasts sent inside this process with the action
		// "notificationAction".
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(
						broadcastReceiver,
						new IntentFilter("notificationAction"));

		btnVerMaps = (Button) findViewById(R.id.btnVerMaps);
		m_listview = (ListView) findViewById(R.id.listview);

		// Tab navigation mode is set before any tab is added.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		Intent intent = getIntent();
		setTheme(R.style.Theme_sigma_vtr);

		// Requires the launching intent to carry extras; the client is also stored in the
		// application object so other screens can read it.
		cliente = (Cliente) intent.getExtras().get("cliente");
		((SigmaVtrMobile) getApplicationContext()).setCliente(cliente);
		((SigmaVtrMobile) getApplicationContext()).setSegueActivity(OSTabBarControllerView.class);
		// A passed event with a nonzero id makes the screen open on the dispatch tab instead of
		// the pending tab.
		Evento evento = (Evento) intent.getExtras().get("evento");
		configuracoes = (Configuracoes) intent.getExtras().get("configuracoes");

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF2E2E2E));

		// Without a client, the activity goes to login and skips the rest of setup, so no tabs or
		// listeners are created.
		if(Utils.isAnyObjectNull(cliente)){
			segueLogin();
			return;
		}

		getSupportActionBar().setTitle(cliente.getLogin());

		// getIdentifier returns 0 when the platform has no view with that name, hence the check;
		// findViewById can still return null, so both checks are kept.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");

		if (titleId > 0) {
			TextView tv = (TextView) findViewById(titleId);
			if (tv != null){
				tv.setTextColor(Color.parseColor("#C1C1C1"));
			}
		}

    	// The tags, not the texts, are what every refresh compares against to tell the tabs apart.
    	ActionBar.Tab tab1 = getSupportActionBar().newTab();
    	tab1.setText(R.string.lblPending);
    	tab1.setTabListener(this);
    	tab1.setTag(Evento.EVENTOS_PENDENTES);
		
    	ActionBar.Tab tab2 = getSupportActionBar().newTab();
    	tab2.setText(R.string.lblDispatched);
    	tab2.setTabListener(this);
    	tab2.setTag(Evento.EM_DESLOCAMENTO);

		// Adding with the selected flag set can invoke onTabSelected, which does nothing while
		// MainActivity.primeiroLogin is true.
		if(evento != null && evento.getIdEvento() != 0) {
			getSupportActionBar().addTab(tab1, 0, false);
			getSupportActionBar().addTab(tab2, 1, true);
			// On first login the passed event is shown directly, with no server request, and
			// onTabSelected stays silent, so this row is not overwritten.
			if (MainActivity.primeiroLogin) {
				solicitante = Evento.EM_DESLOCAMENTO;
				List<Evento> eventos = new ArrayList<>();
				eventos.add(evento);
				showEvents(eventos);
			}

			changeEventsLayout(null);
			// A destination type of 1 shows the user-location label; null or any other value shows
			// the route label.
			if(evento.getTipoDestinoDeslocamento() != null && evento.getTipoDestinoDeslocamento().equals(1)) {
				btnVerMaps.setText(R.string.lblLocalizacaoUsuarioMaps);
			} else {
				btnVerMaps.setText(R.string.lblVerRotaMaps);
			}
		} else {
			// Same layout and fragment reset as the pending branch of atualizarLista.
			RelativeLayout insideRelativeLayout = findViewById(R.id.InnerRelativeLayout);
			changeEventsLayout(insideRelativeLayout);
			removeFragment();

			getSupportActionBar().addTab(tab1, 0, true);
			getSupportActionBar().addTab(tab2, 1, false);

			// A missing dto gives an empty list, so showEvents renders only the no-event row.
			Dto dto = (Dto) intent.getExtras().get("dto");

			List<Evento> eventosPendentes = dto != null ? dto.getlEventos() : new ArrayList<>();

			solicitante = Evento.EVENTOS_PENDENTES;
			showEvents(eventosPendentes);
		}

		// The progress shown here is dismissed in handleLoadConfigurationsResponse before
		// ConfiguracaoView opens.
		Button btnConfiguracoes = (Button) findViewById(R.id.btnConfiguracoes);
		btnConfiguracoes.setOnClickListener(v -> {
			try {
				if (Utils.conexaoInternet(OSTabBarControllerView.this)) {
					Progress.progressShow(OSTabBarControllerView.this);
					loadConfigurations();
				} else {
					ToastCompat.makeText(OSTabBarControllerView.this, getString(R.string.errConexao), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
                Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
            }
        });

		// Starts the permission, location, event-details and map chain.
		btnVerMaps.setOnClickListener(v -> dispatchUpdateCoordinates());
		// Cleared only after setup, so from now on tab selections trigger refreshes.
		MainActivity.primeiroLogin = false;
	}

	/**
	 * Reached from handleLoadConfigurationsUpdateTabResponse when the dispatch tab asked. Unlike
	 * loadEventsOnDispatch, it never sends idEvento, and it always returns to
	 * handleLoadDispatchedEventsResponse.
	 */
	private void loadDispatchedEvents() {
		Progress.progressShow(OSTabBarControllerView.this);
		String idViatura = cliente.getCdViatura();
		new SigmaMobileViaturasDao().request(OSTabBarControllerView.this, "metodo=getDeslocamentoEmExecucao" + "&idViatura=" + idViatura + "&versaoServidor=" + Constantes.VERSAO_SERVIDOR, new Response() {
			@Override
			public void success(Object object) {
				handleLoadDispatchedEventsResponse((String) object);
			}

			@Override
			public void error(VolleyError error) {
				Utils.treatErrorResponse(error, OSTabBarControllerView.this);
			}
		});
	}

	/**
	 * Renders the parsed list, then stores the client and this activity class in the application
	 * object again so the app can come back to this screen. It closes the progress opened by the
	 * caller chain.
	 */
	private void handleLoadDispatchedEventsResponse(String object) {
		MobileFacade mobileFac = new MobileFacade(getApplicationContext());
		List<Evento> deslocamentoEmExecucao = mobileFac.getDeslocamentoEmExecucao(object);
		showEvents(deslocamentoEmExecucao);
		((SigmaVtrMobile)OSTabBarControllerView.this.getApplicationContext()).setCliente(cliente);
		((SigmaVtrMobile)OSTabBarControllerView.this.getApplicationContext()).setSegueActivity(OSTabBarControllerView.class);
		Progress.progressDismiss();
	}

	/**
	 * Used only by the settings button: on success it opens ConfiguracaoView instead of refreshing
	 * a list, unlike the loadConfigurations(Cliente) overload.
	 */
	private void loadConfigurations() {
		StringBuffer parametrosConfiguracoes = new StringBuffer()
				.append("metodo=").append("getConfiguracaoListagem")
				.append("&idUsuario=").append(cliente.getIdUsuario())
				.append("&versaoServidor=").append(Constantes.VERSAO_SERVIDOR);

		new SigmaMobileViaturasDao().request(OSTabBarControllerView.this, parametrosConfiguracoes.toString(), new Response() {
			@Override
			public void success(Object object) {
				handleLoadConfigurationsResponse((String) object);
			}

			@Override
			public void error(VolleyError error) {
				Utils.treatErrorResponse(error, OSTabBarControllerView.this);
			}
		});
	}

	/**
	 * The progress is closed here and closed again in segueConfiguracoes.
	 */
	private void handleLoadConfigurationsResponse(String object) {
		Progress.progressDismiss();
		MobileFacade mobileFacade = new MobileFacade(getApplicationContext());
		configuracoes = mobileFacade.popularConfiguracoes(object);
		segueConfiguracoes(cliente, configuracoes);
	}

    /**
     * When Utils reports the request as granted, the map flow continues as if the permission had
     * already been present.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        if (Utils.onRequestPermissionsResult(OSTabBarControllerView.this, requestCode, permissions, grantResults)) {
            verMapa();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

	/**
	 * When the permission is missing, only the request is made; the flow resumes in
	 * onRequestPermissionsResult.
	 */
	private void dispatchUpdateCoordinates(){
            if (Utils.needPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Utils.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                verMapa();
            }
	}

	/**
	 * With location services off, the user gets a prompt to enable them and no request is sent.
	 */
	private void verMapa() {
        if (Utils.isServiceLocationEnable(OSTabBarControllerView.this)) {
            getEventDetails();
        } else {
            Utils.createGpsDisabledAlert(OSTabBarControllerView.this, getString(R.string.msgHabilitarServicoLocalizacao));
        }
    }


	/**
	 * Fetches the full event from the server by id, because the map needs the coordinates of that
	 * fetched copy.
	 */
	private void getEventDetails() {
		// O deslocamento pode ter sido encerrado no servidor
		if (eventoEmDeslocamento == null) {
			ToastCompat.makeText(OSTabBarControllerView.this, getString(R.string.msgErroCoordenadaCliente), Toast.LENGTH_LONG).show();
			return;
		}
		final int eventId = eventoEmDeslocamento.getIdEvento();
		StringBuilder sbUri = new StringBuilder()
				.append("idEvento=").append(eventId)
				.append("&metodo=").append("getEvento")
				.append("&versaoServidor=").append(Constantes.VERSAO_SERVIDOR);

		new SigmaMobileViaturasDao().request(OSTabBarControllerView.this, sbUri.toString(), new Response() {
			@Override
			public void success(Object object) {
				MobileFacade mobileFacade = new MobileFacade(getApplicationContext());
				// The response may arrive after eventoEmDeslocamento was cleared, so
				// followToGoogleMaps checks it again.
				Evento evento = mobileFacade.getEvento((String) object);
				followToGoogleMaps(evento);
			}

			@Override
			public void error(VolleyError error) {
				Utils.treatErrorResponse(error, OSTabBarControllerView.this);
			}
		});
	}

	/**
	 * An intent coming from a notification selects tab 0, the pending tab, which refreshes it
	 * through onTabSelected. setIntent is not called, so getIntent still returns the original
	 * extras that atualizarLista reads.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		boolean comeNotification = intent.getBooleanExtra("comeNotification", false);

		if (comeNotification) {
			getSupportActionBar().setSelectedNavigationItem(0);
		}
	}

	@Override
	public void onResume() {
		// Each return to the screen clears notifications and reloads the selected tab.
		super.onResume();

		UtilNotification.cancelAllNotifications(this);
		((SigmaVtrMobile) getApplicationContext()).setSegueActivity(OSTabBarControllerView.class);

		if(Evento.EVENTOS_PENDENTES.equals(getSupportActionBar().getSelectedTab().getTag())){
			atualizarLista(getSupportActionBar().getTabAt(0));
		}else {
			atualizarLista(getSupportActionBar().getTabAt(1));
		}
	}

	/**
	 * Builds the dialog used for closed-event and ended-dispatch messages; confirming it reloads
	 * the selected tab and clears notifications.
	 */
	private AlertDialog.Builder builderCreate() {
		return Utils.confBuild(
				OSTabBarControllerView.this,
				(di, i)->{
					if(Evento.EVENTOS_PENDENTES.equals(getSupportActionBar().getSelectedTab().getTag())){
						atualizarLista(getSupportActionBar().getTabAt(0));
					}else {
						atualizarLista(getSupportActionBar().getTabAt(1));
					}
					UtilNotification.cancelAllNotifications(OSTabBarControllerView.this);
				});
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Reselecting a tab forces a reload of the same list.
		selectedTab(tab);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Skipped during first login so the event shown directly by onCreate is kept.
		if (!MainActivity.primeiroLogin) {
			selectedTab(tab);
		}
	}

	/**
	 * Without connectivity, only a toast is shown and the current list is left as is.
	 */
	private void selectedTab(ActionBar.Tab tab) {
		if(Utils.conexaoInternet(OSTabBarControllerView.this)){
			atualizarLista(tab);
		}else {
			ToastCompat.makeText(OSTabBarControllerView.this, getString(R.string.errConexao), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Clears the table, then adds one inflated row for each event that is non-null, free of a
	 * server error and has a description. Each skipped entry adds its own no-event row via
	 * confNenhumEvento, so [valid, null] renders one event row and one placeholder. A null or
	 * empty list gives a single placeholder.
	 */
	private void showEvents(List<Evento> eventos) {
		TableLayout customTable = (TableLayout) findViewById(R.id.listTable);
        TableRow row;
		LayoutInflater inflater = getLayoutInflater();
        customTable.removeAllViews();

        if (eventos != null && eventos.size() > 0) {
            for (Evento evento : eventos) {

            	boolean linhaAdicionada = true;

            	if(evento != null){
	                if(!evento.isErroServidor()){
		                if(evento.getDeEvento() != null){
		                	row = (TableRow) inflater.inflate(R.layout.lista_eventos, customTable, false);
		                	row = popularLinha(evento, row);
		                	customTable.addView(row, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
		                }else{
		                	linhaAdicionada = false;
		                }
	                }else{
	                	linhaAdicionada = false;
	                	// The toast appends the configured server URL to the connection-error
	                	// text.
	                	ToastCompat.makeText(OSTabBarControllerView.this, getString(R.string.msgErroConexaoHttp) + BaseHttpDao.getSigmaViaturasMobileServerUrl(getApplicationContext()), Toast.LENGTH_LONG).show();
	                }
            	}else{
            		linhaAdicionada = false;
            	}

            	if(!linhaAdicionada)
            		confNenhumEvento(customTable, inflater);
            }
        }else{
        	confNenhumEvento(customTable, inflater);
        }
    }

    /**
     * Reads the client from the intent extras rather than the field. It opens a progress that the
     * response handlers close, then picks the request by tab tag. When configuracoes is still
     * null, configurations are loaded first and the list follows from their handler.
     */
    private void atualizarLista(ActionBar.Tab tab) {
		UtilNotification.cancelAllNotifications(this);

		Cliente cliente= (Cliente) getIntent().getExtras().get("cliente");

		if(Utils.isAnyObjectNull(cliente)){
			segueLogin();
			return;
		}
		Progress.progressShow(OSTabBarControllerView.this);

		if (tab != null) {
			if(Evento.EVENTOS_PENDENTES.equals(tab.getTag())){
				removeFragment();
				RelativeLayout insideRelativeLayout = findViewById(R.id.InnerRelativeLayout);
				changeEventsLayout(insideRelativeLayout);
				solicitante = Evento.EVENTOS_PENDENTES;

				if (configuracoes == null){
					loadConfigurations(cliente);
				} else {
					listEvents(cliente);
				}

			}else if(Evento.EM_DESLOCAMENTO.equals(tab.getTag())){
				solicitante = Evento.EM_DESLOCAMENTO;

				changeEventsLayout(null);
				btnVerMaps.setVisibility(View.VISIBLE);

				if (configuracoes == null){
					loadConfigurations(cliente);
				} else {
					// Passes the static dispatch event so the request carries idEvento when one is
					// set.
					loadEventsOnDispatch(eventoEmDeslocamento);
				}
			}
		} else {
			// A null tab is treated exactly like the pending tab.
			solicitante = Evento.EVENTOS_PENDENTES;
			removeFragment();
			RelativeLayout insideRelativeLayout = findViewById(R.id.InnerRelativeLayout);
			changeEventsLayout(insideRelativeLayout);

			if (configuracoes == null){
				loadConfigurations(cliente);
			} else {
				listEvents(cliente);
			}
		}
	}

	/**
	 * Refresh path: on success, handleLoadConfigurationsUpdateTabResponse chooses the next request
	 * from solicitante.
	 */
	private void loadConfigurations(Cliente cliente){
		StringBuffer parametrosConfiguracoes = new StringBuffer()
				.append("metodo=").append("getConfiguracaoListagem")
				.append("&idUsuario=").append(cliente.getIdUsuario())
				.append("&versaoServidor=").append(Constantes.VERSAO_SERVIDOR);

		new SigmaMobileViaturasDao().request(OSTabBarControllerView.this, parametrosConfiguracoes.toString(), new Response() {
			@Override
			public void success(Object object) {
				handleLoadConfigurationsUpdateTabResponse((String) object);
			}

			@Override
			public void error(VolleyError error) {
				Utils.treatErrorResponse(error, OSTabBarControllerView.this);
			}
		});
	}

	/**
	 * The progress stays open here; the list handler that follows closes it.
	 */
	private void handleLoadConfigurationsUpdateTabResponse(String object) {
		MobileFacade mobileFacade = new MobileFacade(getApplicationContext());
		configuracoes = mobileFacade.popularConfiguracoes(object);

		// solicitante is set by atualizarLista before this request, so the latest tab asked wins.
		if(Evento.EVENTOS_PENDENTES.equals(solicitante)) {
			listEvents(cliente);
		} else {
			loadDispatchedEvents();
		}
	}

	private void listEvents(Cliente cliente) {
		StringBuffer sb = new StringBuffer()
				.append("idViatura=").append(cliente.getCdViatura())
				.append("&idUsuario=").append(cliente.getIdUsuario())
				.append("&metodo=").append("getEventosPendentes")
				.append("&versaoServidor=").append(Constantes.VERSAO_SERVIDOR);

		new SigmaMobileViaturasDao().request(OSTabBarControllerView.this, sb.toString(), new Response() {
			@Override
			public void success(Object object) {
				handleListEventsResponse((String) object);
			}

			@Override
			public void error(VolleyError error) {
				Utils.treatErrorResponse(error, OSTabBarControllerView.this);
			}
		});
	}

	private void handleListEventsResponse(String object) {
		MobileFacade mobileFacade = new MobileFacade(getApplicationContext());
		// The parsed configuration is passed to the facade together with the raw response.
		List<Evento> listaEventos = mobileFacade.mostrarListaEventos(object, configuracoes);
		showEvents(listaEventos);

		((SigmaVtrMobile) getApplicationContext()).setCliente(cliente);
		((SigmaVtrMobile) getApplicationContext()).setSegueActivity(OSTabBarControllerView.class);

		Progress.progressDismiss();
	}

	/**
	 * Returns to handleGetEventsOnDispatchResponse, which checks the server's return code before
	 * rendering.
	 */
	private void loadEventsOnDispatch(Evento evento) {

		StringBuilder sb = new StringBuilder();
		sb.append("metodo=").append("getDeslocamentoEmExecucao");
		sb.append("&idViatura=").append(cliente.getCdViatura());
		sb.append("&versaoServidor=").append(Constantes.VERSAO_SERVIDOR);

		// idEvento is appended only for a non-null event with a nonzero id; otherwise the server
		// gets just the vehicle.
		if(evento != null && evento.getIdEvento() != 0) {
			sb.append("&idEvento=").append(evento.getIdEvento());
		}

		new SigmaMobileViaturasDao().request(OSTabBarControllerView.this, sb.toString(), new Response() {
			@Override
			public void success(Object object) {
				handleGetEventsOnDispatchResponse((String)object);
			}

			@Override
			public void error(VolleyError error) {
				Utils.treatErrorResponse(error, OSTabBarControllerView.this);
			}
		});
	}

	/**
	 * Only the first element's retorno is inspected. "87" shows the closed-event dialog and "86"
	 * the ended-dispatch dialog, and both clear eventoEmDeslocamento. The list is still passed to
	 * showEvents either way.
	 */
	private void handleGetEventsOnDispatchResponse(String object) {
		MobileFacade fac = new MobileFacade(getApplicationContext());
		List<Evento> listaEventos = fac.getDeslocamentoEmExecucao(object);

		if (listaEventos != null &&
				!listaEventos.isEmpty() &&
				listaEventos.get(0) != null &&
				listaEventos.get(0).getRetorno() != null) {

			// The first retorno entry is compared with the string form of each constant.
			String[] retorno = listaEventos.get(0).getRetorno();
			if(retorno[0].equals(String.valueOf(Constantes.ERRO_EVENTO_FECHADO))){
				Utils.showDialog(OSTabBarControllerView.this, builderCreate(), getResources().getString(R.string.tltAtencao), getResources().getString(R.string.eventoFechadoDesktop) + BaseHttpDao.getSigmaViaturasMobileServerUrl(getApplicationContext()));
				eventoEmDeslocamento = null;
			}else if(retorno[0].equals(String.valueOf(Constantes.ERRO_DESLOCAMENTO_ENCERRADO_PELO_OPERADOR))){
				eventoEmDeslocamento = null;
				Utils.showDialog(OSTabBarControllerView.this, builderCreate(), getResources().getString(R.string.tltAtencao), getResources().getString(R.string.deslocamentoEncerradoDesktop) + BaseHttpDao.getSigmaViaturasMobileServerUrl(getApplicationContext()));
			}
		}

		// The dialog does not block, so the list is rendered at once; confirming the dialog later
		// triggers another refresh.
		showEvents(listaEventos);

		((SigmaVtrMobile) getApplicationContext()).setCliente(cliente);
		((SigmaVtrMobile) getApplicationContext()).setSegueActivity(OSTabBarControllerView.class);
		Progress.progressDismiss();
	}

	/**
	 * Segue para ConfiguracaoView
	 */
	private void segueConfiguracoes(Cliente cliente, Configuracoes configuracoes) {

		Intent intent = new Intent(OSTabBarControllerView.this, ConfiguracaoView.class);

		intent.putExtra("configuracoes", configuracoes);
		intent.putExtra("cliente", cliente);
		// Opens the settings screen with request code 0; onResume reloads the list when the user
		// comes back.
		startActivityForResult(intent, 0);

		Progress.progressDismiss();
	}

	@Override
    public void onBackPressed() {
        // A null builder from Utils leaves back press with no effect.
        AlertDialog.Builder alertDialogBuilder = Utils.verificarVersaoBuilderDialog(this, null);

        if (alertDialogBuilder != null) {

            // Prevents showing a dialog on a window that is already closing.
            if (!isFinishing()) {

                alertDialogBuilder
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.tltSair))
                        .setMessage(getString(R.string.msgSair))

                        .setPositiveButton(getString(R.string.btnSim), (dialog, which) -> {
                            ((SigmaVtrMobile) getApplicationContext()).setLogout(true);
                            ((SigmaVtrMobile) getApplicationContext()).setCliente(null);
                            // On confirm, the logout flag is set and the client cleared before
                            // MainActivity starts, then the static thread is stopped and this
                            // activity finished.
                            segueMain();

							if (coordenadas != null) {
								coordenadas.interrupt();
								coordenadas = null;
							}

							OSTabBarControllerView.this.finish();
                        })

                        .setNegativeButton(getString(R.string.btnNao), null)
                        .show();
            }
        }
    }

	private void segueMain() {
		Intent intent = new Intent(OSTabBarControllerView.this, MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainActivity instead of
		// stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("backTabBar", 1);
		UtilNotification.cancelAllNotifications(OSTabBarControllerView.this);
		startActivity(intent);
	}

	/**
	 * Used when no client is available: shows the connection-error toast, opens MainActivity with
	 * the "pimeiroLogin" extra, finishes this activity and closes any progress.
	 */
	protected void segueLogin(){
		try {
			Intent segue = new Intent(getApplicationContext(), MainActivity.class);
			segue.putExtra("pimeiroLogin", Utils.PRIMEIRO_LOGIN);
			ToastCompat.makeText(OSTabBarControllerView.this, getResources().getString(R.string.errConexao), Toast.LENGTH_LONG).show();
			startActivity(segue);
			this.finish();
			Progress.progressDismiss();
		} catch (Exception e) {
            // getEnclosingMethod on the anonymous Object gives the name of the method it is
            // declared in, used as the log message.
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
        }
	}

	/**
	 * Opens the map only when four checks pass in order: the dispatch event is set, its
	 * coordinates differ from "99", the fetched event has coordinates, and a device location
	 * exists. Each failure shows its own toast. The URI uses the fetched event's coordinates, so
	 * latitude "-23.5" and longitude "-46.6" give "geo:-23.5,-46.6?q=-23.5,-46.6".
	 */
	private void followToGoogleMaps(Evento evento) {
		if (eventoEmDeslocamento != null) {

			String latitude = eventoEmDeslocamento.getLatitude();
			String longitude = eventoEmDeslocamento.getLongitude();

			// Only the dispatch event's coordinates are compared with "99"; the fetched event's
			// coordinates are checked in isEventWithLocation.
			if (!String.valueOf(99).equals(latitude) && !String.valueOf(99).equals(longitude)) {
				if (isEventWithLocation(evento)) {
					controleCoordenadas = new ControleCoordenadas(this ,cliente);
					if(controleCoordenadas.getLocation() != null) {
						try {
							String uri = String.format("geo:%s,%s?q=%s,%s", evento.getLatitude(), evento.getLongitude(), evento.getLatitude(), evento.getLongitude());
							Intent geoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

							// When no app can handle the geo URI, nothing is started and no toast
							// is shown.
							if(geoIntent.resolveActivity(getPackageManager()) != null) {
								startActivity(geoIntent);
							}
						} catch (ActivityNotFoundException e) {
							ToastCompat.makeText(OSTabBarControllerView.this, getString(R.string.msgMapsNotFoundOnDevice), Toast.LENGTH_LONG).show();
						}
					}else{
						ToastCompat.makeText(OSTabBarControllerView.this, getString(R.string.msgErroGpsCoordenadasNaoEncontradas), Toast.LENGTH_LONG).show();
					}
				} else {
					ToastCompat.makeText(OSTabBarControllerView.this, getString(R.string.msgErroCoordenadaCliente), Toast.LENGTH_LONG).show();
				}
			} else {
				ToastCompat.makeText(OSTabBarControllerView.this, getString(R.string.msgErroCoordenadaCliente), Toast.LENGTH_LONG).show();
			}
		} else {
			ToastCompat.makeText(OSTabBarControllerView.this, getString(R.string.msgErroCoordenadaCliente), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Both coordinates must be non-null and non-empty; comparing to "" with equalsIgnoreCase works
	 * like isEmpty, so a value of only spaces passes.
	 */
	private boolean isEventWithLocation(Evento evento) {
		return (evento.getLatitude() != null && !evento.getLatitude().equalsIgnoreCase("") && evento.getLongitude() != null && !evento.getLongitude().equalsIgnoreCase(""));
	}
}
