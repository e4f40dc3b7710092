package br.com.zenlalin.sigmavtr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import org.junit.Test;

/** With a client logged in, the application's own 20 s timer sends keepAlive with the coordinates. */
public class KeepAliveTest extends AppTestBase {

	@Test
	public void enviaKeepAliveComCoordenadas() throws InterruptedException {
		loginJoao();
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
