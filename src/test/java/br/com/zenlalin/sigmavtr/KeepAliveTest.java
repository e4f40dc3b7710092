package br.com.zenlalin.sigmavtr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import br.com.zenlalin.sigmavtr.views.MainActivity;
import br.com.zenlalin.sigmavtr.views.OSTabBarControllerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 20: with a client logged in, the application's own 20 s timer sends keepAlive with the coordinates. */
public class KeepAliveTest extends AppTestBase {

	@Test
	public void enviaKeepAliveComCoordenadas() throws InterruptedException {
		MainActivity main = launchAtStandIn();
		// The session of the first registration holds a client without its stored id, which sends
		// nothing: log out and in again with the stored phone and login.
		OSTabBarControllerView tabs = login(main, "48999990001", "joao", "1234");
		tabs.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.onNewIntent(shadowOf(tabs).getNextStartedActivity());
		type(main, R.id.editSenha, "1234");
		main.findViewById(R.id.salvar).performClick();
		waitNext(main, OSTabBarControllerView.class);
		// Real time: the timer runs every 20 s from the start of the application.
		long fim = System.currentTimeMillis() + 30000;
		while (!server.state().contains("metodo=keepAlive") && System.currentTimeMillis() < fim) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		String estado = server.state();
		assertTrue(estado, estado.contains("ultimo={metodo=keepAlive, id=1, "));
		assertTrue(estado, estado.contains("latDegrees=-27.5954"));
		assertTrue(estado, estado.contains("lonDegrees=-48.548"));
	}
}
