package br.com.zenlalin.sigmavtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import br.com.zenlalin.sigmavtr.threads.SigmaVtrMobile;
import br.com.zenlalin.sigmavtr.util.Constantes;
import br.com.zenlalin.sigmavtr.views.ConfiguracaoView;
import br.com.zenlalin.sigmavtr.views.MainActivity;
import br.com.zenlalin.sigmavtr.views.OSTabBarControllerView;

import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SessionTest extends AppTestBase {

	@Test
	public void logOutFromTabsThenExitDialog() {
		MainActivity main = launchAtStandIn();
		OSTabBarControllerView tabs = login(main, "48999990001", "joao", "1234");
		tabs.onBackPressed();
		AlertDialog sair = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tabs.getString(R.string.msgSair), shadowOf(sair).getMessage().toString());
		sair.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SigmaVtrMobile app = (SigmaVtrMobile) tabs.getApplication();
		assertTrue(app.isLogout() && tabs.isFinishing());
		assertNull(app.getCliente());
		Intent volta = shadowOf(tabs).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), volta.getComponent().getClassName());
		assertEquals(1, volta.getIntExtra("backTabBar", 0));
		assertTrue((volta.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// MainActivity is singleTop and lies under the tab screen: it gets the intent.
		main.onNewIntent(volta);
		assertEquals("", ((EditText) main.findViewById(R.id.editSenha)).getText().toString());
		assertEquals("joao", ((EditText) main.findViewById(R.id.editLogin)).getText().toString());

		// Its "Sim" ends the process (System.exit), which would end the test JVM: only "Não" is pressed.
		main.onBackPressed();
		AlertDialog fechar = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.msgFechar), shadowOf(fechar).getMessage().toString());
		assertEquals(main.getString(R.string.btnSim), fechar.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		fechar.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(fechar.isShowing() || main.isFinishing());
	}

	@Test
	public void screensKeepTheSessionAcrossRecreation() {
		MainActivity main = launchAtStandIn();
		OSTabBarControllerView tabs = login(main, "48999990001", "joao", "1234");
		tabs.findViewById(R.id.btnConfiguracoes).performClick();
		ConfiguracaoView conf = waitNext(tabs, ConfiguracaoView.class);
		String url = server.baseUrl();
		assertRestored(main, main::onSaveInstanceState, url, true);
		assertRestored(conf, conf::onSaveInstanceState, url, true);
		// The tab screen sets the client and the next screen again from its intent.
		assertRestored(tabs, tabs::onSaveInstanceState, url, false);
	}

	/** Saves the screen's state, forgets what a killed process loses, and builds the screen again. */
	private static void assertRestored(Activity tela, Consumer<Bundle> salvar, String url, boolean sessao) {
		SigmaVtrMobile app = (SigmaVtrMobile) tela.getApplication();
		Class<?> segue = app.getSegueActivity();
		Bundle estado = new Bundle();
		salvar.accept(estado);
		app.setClientUrl(null);
		app.setCliente(null);
		app.setSegueActivity(MainActivity.class);
		Constantes.VERSAO_VIATURAS_MOBILE_SERVER = null;
		Robolectric.buildActivity(tela.getClass(), tela.getIntent()).setup(estado);
		assertEquals(url, app.getClientUrl());
		assertEquals("99400", Constantes.VERSAO_VIATURAS_MOBILE_SERVER);
		if (sessao) {
			assertEquals(segue, app.getSegueActivity());
			assertEquals("joao", app.getCliente().getLogin());
		}
	}
}
