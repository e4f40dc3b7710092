/*
 * Drives the login screen end to end against the test server. Each test launches it, types phone,
 * login and password, taps save, and then checks the dialog, toast or next screen along with the
 * server's counters. A first login registers the phone and the user. A later launch asks only for
 * the password, and cancel clears the stored login and password but keeps the phone. Each refusal
 * case uses a phone or login the server answers with a given code and checks which message the
 * screen shows for it.
 */
package br.com.zenlalin.sigmavtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;

import br.com.zenlalin.sigmavtr.bean.Cliente;
import br.com.zenlalin.sigmavtr.controle.ControleCliente;
import br.com.zenlalin.sigmavtr.dao.UrlDao;
import br.com.zenlalin.sigmavtr.util.Constantes;
import br.com.zenlalin.sigmavtr.views.MainActivity;
import br.com.zenlalin.sigmavtr.views.OSTabBarControllerView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/**
	 * The phone for successful logins; the refusal tests use other phones, each leading to a
	 * different server answer.
	 */
	private static final String FONE = "48999990001";

	/**
	 * GPS is turned off before launch so start-up shows the enable-GPS alert. Location and camera
	 * must both be in the last permission request.
	 */
	@Test
	public void startOpensMainAsksPermissionsAndWarnsGpsOff() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity main = launch();
		List<String> pedidas = Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions);
		assertTrue(pedidas.toString(), pedidas.contains(Manifest.permission.ACCESS_FINE_LOCATION) && pedidas.contains(Manifest.permission.CAMERA));
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no GPS alert", gps);
		assertEquals(main.getString(R.string.msgHabilitarGPS), shadowOf(gps).getMessage().toString());
		gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Other activities may have been started first, so the loop drains the started intents
		// until it finds the location-settings one.
		Intent i = shadowOf(main).getNextStartedActivity();
		while (i != null && !Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(i.getAction())) {
			i = shadowOf(main).getNextStartedActivity();
		}
		assertNotNull("settings not opened", i);
	}

	/**
	 * A first login opens the tabs screen with two tabs and four rows in the list table, and
	 * stores phone, login and password. The saved digito must match the one the server recorded,
	 * with one validation and one login counted.
	 */
	@Test
	public void registerAndLogIn() {
		MainActivity main = launchAtStandIn();
		OSTabBarControllerView tabs = login(main, FONE, "joao", "1234");
		assertEquals(2, tabs.getSupportActionBar().getTabCount());
		assertEquals(4, ((TableLayout) tabs.findViewById(R.id.listTable)).getChildCount());
		Cliente salvo = new ControleCliente(main).select();
		assertEquals(FONE + " joao 1234", salvo.getCelular() + " " + salvo.getLogin() + " " + salvo.getSenha());
		String estado = server.state();
		assertTrue(estado, estado.contains("telefone " + FONE + " digito=" + salvo.getDigito() + " validacoes=1"));
		assertTrue(estado, estado.contains("usuario joao id=100 viatura=10 logins=1"));
	}

	/**
	 * Fields are checked in the order phone, login, password. Each tap puts the error on the first
	 * empty field, so filling one moves the error to the next.
	 */
	@Test
	public void emptyFieldsAreRefused() {
		MainActivity main = launchAtStandIn();
		String msg = main.getString(R.string.msgCampoObrigatorio);
		main.findViewById(R.id.salvar).performClick();
		assertEquals(msg, String.valueOf(((EditText) main.findViewById(R.id.editTelefone)).getError()));
		type(main, R.id.editTelefone, FONE);
		main.findViewById(R.id.salvar).performClick();
		assertEquals(msg, String.valueOf(((EditText) main.findViewById(R.id.editLogin)).getError()));
		type(main, R.id.editLogin, "joao");
		main.findViewById(R.id.salvar).performClick();
		assertEquals(msg, String.valueOf(((EditText) main.findViewById(R.id.editSenha)).getError()));

		// Started with no extras, the screen works the same and closes cleanly.
		ActivityController<MainActivity> semExtras = Robolectric.buildActivity(MainActivity.class).setup();
		semExtras.get().findViewById(R.id.salvar).performClick();
		assertEquals(msg, String.valueOf(((EditText) semExtras.get().findViewById(R.id.editTelefone)).getError()));
		semExtras.destroy();
	}

	/**
	 * The server refuses two phones with device codes: one message has the code appended and the
	 * other has it formatted in. Neither attempt counts as a login, so logins stays 0.
	 */
	@Test
	public void deviceRefusedX07AndX09() {
		MainActivity main = launchAtStandIn();
		refusedWithDialog(main, "48999990007", "joao", "1234", main.getString(R.string.msgNumeroJaUsado) + "X07");
		refusedWithDialog(main, "48999990099", "joao", "1234", main.getString(R.string.msgNaoHabilitado, "X09"));
		assertTrue(server.state().contains("usuario joao id=100 viatura=10 logins=0"));
	}

	/**
	 * Each login name draws a different refusal from the server, and a wrong password has its own
	 * message. Any started intent naming a component fails the test, and no login may be saved.
	 */
	@Test
	public void userRefusalsCodes2To6AndWrongPassword() {
		MainActivity main = launchAtStandIn();
		refusedWithDialog(main, FONE, "desativado", "1234", main.getString(R.string.msgUsuarioDesativado));
		refusedWithDialog(main, FONE, "foraexpediente", "1234", main.getString(R.string.msgUsuarioForaExpediente));
		refusedWithDialog(main, FONE, "semplantao", "1234", main.getString(R.string.msgNenhumPlantao));
		refusedWithDialog(main, FONE, "foraplantao", "1234", main.getString(R.string.msgUsuarioForaPlantao));
		refusedWithDialog(main, FONE, "semviatura", "1234", main.getString(R.string.msgNenhumaViaturaAssociada));
		refusedWithDialog(main, FONE, "joao", "9999", main.getString(R.string.msgSenhaIncorreta));
		for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
			assertNull("tab screen started", i.getComponent());
		}
		assertNull(new ControleCliente(main).select().getLogin());
	}

	/**
	 * The phone number picks the server's answer: an old-version reply, then errors 91 to 95. Each
	 * is shown as a toast, some with the server's detail formatted in. Only the phone step is
	 * recorded, and logins stays 0.
	 */
	@Test
	public void oldAppVersionAndServerErrors91To95() {
		MainActivity main = launchAtStandIn();
		refusedWithToast(main, "48999990008", main.getString(R.string.msgVersao));
		refusedWithToast(main, "48999990091", main.getString(R.string.msgErroConexaoHttp) + "Connection refused");
		refusedWithToast(main, "48999990092", main.getString(R.string.msgErroBD));
		refusedWithToast(main, "48999990093", main.getString(R.string.msgErroConexaoDesautorizada));
		refusedWithToast(main, "48999990094", main.getString(R.string.msgErroIso, "UTF-16"));
		refusedWithToast(main, "48999990095", main.getString(R.string.msgErroES, "Broken pipe"));
		String estado = server.state();
		assertTrue(estado, estado.contains("telefone 48999990008 digito=") && estado.contains("usuario joao id=100 viatura=10 logins=0"));
	}

	/**
	 * After a first login, a new launch hides the phone, locks the login and turns the button into
	 * a login button, asking only for the password.
	 */
	@Test
	public void logInAgainWithPasswordOnlyAndCancelClearsLogin() {
		login(launchAtStandIn(), FONE, "joao", "1234");
		MainActivity again = launch();
		assertFalse(visible(again, R.id.editTelefone));
		EditText login = again.findViewById(R.id.editLogin);
		assertEquals("joao", login.getText().toString());
		assertFalse(login.isEnabled());
		Button entrar = again.findViewById(R.id.salvar);
		assertEquals(again.getString(R.string.btnLogin), entrar.getText().toString());
		entrar.performClick();
		assertEquals(again.getString(R.string.msgSenhaObrigatoria), String.valueOf(((EditText) again.findViewById(R.id.editSenha)).getError()));
		type(again, R.id.editSenha, "1234");
		entrar.performClick();
		waitNext(again, OSTabBarControllerView.class);
		// (?s) lets .* match across line breaks, and the pattern needs validations and logins both
		// at 2, in that order.
		assertTrue(server.state().matches("(?s).*telefone " + FONE + " digito=\\S+ validacoes=2.*usuario joao id=100 viatura=10 logins=2.*"));

		// Cancel asks before clearing. Confirming empties the stored login and password, keeps the
		// phone shown but locked, and leaves an empty, enabled login field.
		MainActivity third = launch();
		Button cancelar = third.findViewById(R.id.limpar);
		assertEquals(third.getString(R.string.btnCancelar), cancelar.getText().toString());
		cancelar.performClick();
		AlertDialog limpar = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(third.getString(R.string.msgLimparCampos), shadowOf(limpar).getMessage().toString());
		limpar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Cliente salvo = new ControleCliente(third).select();
		assertEquals(FONE + " '' ''", salvo.getCelular() + " '" + salvo.getLogin() + "' '" + salvo.getSenha() + "'");
		EditText fone = third.findViewById(R.id.editTelefone);
		assertTrue(visible(third, R.id.editTelefone) && !fone.isEnabled() && FONE.equals(fone.getText().toString()));
		EditText login3 = third.findViewById(R.id.editLogin);
		assertTrue(login3.isEnabled() && login3.getText().length() == 0);
	}

	/**
	 * An empty address is refused in the dialog, which stays open and stores nothing. A valid one
	 * is applied to Constantes.URL_ZENLALIN, saved through UrlDao and shown again when the dialog
	 * reopens.
	 */
	@Test
	public void serverUrlIsStoredAppliedAndComesBack() {
		MainActivity main = launch();
		String url = server.baseUrl() + "/OSMobileServer/OSMobileServer";
		AlertDialog dialog = openUrlDialog(main);
		EditText campo = dialog.findViewById(R.id.EditText_url);
		campo.setText("");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Campo Obrigatório", String.valueOf(campo.getError()));
		assertTrue(dialog.isShowing());
		assertNull(new UrlDao(main).getUrl());
		campo.setText(url);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(url, Constantes.URL_ZENLALIN);
		assertEquals(url, new UrlDao(main).getUrl());
		assertEquals(url, ((EditText) openUrlDialog(main).findViewById(R.id.EditText_url)).getText().toString());

		// A new process starts with the built-in address; opening the dialog brings the stored one back.
		Constantes.URL_ZENLALIN = "https://mobile.vendor.example/OSMobileServer/OSMobileServer";
		// Opening the dialog loads the stored address, and confirming applies it again. The
		// following login therefore reaches the test server and counts one validation.
		MainActivity restarted = launch();
		dialog = openUrlDialog(restarted);
		assertEquals(url, ((EditText) dialog.findViewById(R.id.EditText_url)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		login(restarted, FONE, "joao", "1234");
		assertTrue(server.state().matches("(?s).*telefone " + FONE + " digito=\\S+ validacoes=1 .*"));
	}

	/**
	 * Taps the URL button, runs the main looper and returns the latest dialog, failing if it is
	 * not showing.
	 */
	private static AlertDialog openUrlDialog(MainActivity main) {
		main.findViewById(R.id.alterarURL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * Fills the three fields and taps save, which sends the request; callers wait for its answer.
	 */
	private void send(MainActivity main, String fone, String login, String senha) {
		type(main, R.id.editTelefone, fone);
		type(main, R.id.editLogin, login);
		type(main, R.id.editSenha, senha);
		main.findViewById(R.id.salvar).performClick();
	}

	/**
	 * Waits for a showing dialog whose message equals the expected text, then taps its positive
	 * button. That way the next attempt starts with no dialog on top.
	 */
	private void refusedWithDialog(MainActivity main, String fone, String login, String senha, String mensagem) {
		send(main, fone, login, senha);
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && mensagem.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The toast record is reset first so the wait sees only the toast from this attempt, not an
	 * earlier one.
	 */
	private void refusedWithToast(MainActivity main, String fone, String mensagem) {
		ShadowToast.reset();
		send(main, fone, "joao", "1234");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(mensagem, ShadowToast.getTextOfLatestToast());
	}
}
