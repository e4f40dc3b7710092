/*
 * Drives the event detail screen and its menu actions against the server started in AppTestBase,
 * logged in as joao or maria. Each result is checked twice: in the app, through the selected tab,
 * toasts, dialogs, menu items and the static OSTabBarControllerView.eventoEmDeslocamento, and in
 * the text returned by server.state(). The cases cover starting a dispatch and its refusals,
 * arriving, updating coordinates until the desktop closes the event, menu items that follow user
 * permissions, and taking and uploading a photo. Positions come from gps, which feeds the shadowed
 * LocationManager in place of the point seeded before each test.
 */
package br.com.zenlalin.sigmavtr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import br.com.zenlalin.sigmavtr.bean.Evento;
import br.com.zenlalin.sigmavtr.views.DetalheAtendimentoView;
import br.com.zenlalin.sigmavtr.views.OSTabBarControllerView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Start the dispatch, arrived, update coordinates and photo, from the detail screen. */
public class AtendimentoActionsTest extends AtendimentoTestBase {

	private static void gps(Activity a, double lat, double lon) {
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	@Test
	public void iniciarDeslocamentoMostraNaAbaEmDeslocamento() {
		OSTabBarControllerView pendentes = loginJoao();
		OSTabBarControllerView tabs = iniciar(pendentes, 5001);

		assertEquals(Evento.EM_DESLOCAMENTO, tabs.getSupportActionBar().getSelectedTab().getTag());
		// The row is found by using the event id as a view id, and it may only appear after the
		// main looper runs, so the test waits before reading its text.
		waitFor(() -> tabs.findViewById(5001) != null);
		assertEquals("E130", ((TextView) tabs.findViewById(5001).findViewById(R.id.txtIdEvento)).getText().toString());
		assertEquals(5001, OSTabBarControllerView.eventoEmDeslocamento.getIdEvento());
		// The whole server state is the failure message, so a mismatch prints what the server
		// actually holds.
		assertTrue(server.state(), server.state().contains("evento 5001 situacao=deslocamento viatura=10"));
		// These are the coordinates seeded in AppTestBase, and user 100 with vehicle 10 is what
		// joao's login leads to on this server.
		assertTrue(server.state().contains("iniciarDeslocamento viatura=10 usuario=100 lat=-27.5954 lon=-48.548"));

		// A second dispatch for the same vehicle is refused (89).
		DetalheAtendimentoView outro = abrir(pendentes, 5002);
		escolher(outro, Evento.INICIAR_DESLOCAMENTO);
		toast(outro.getString(R.string.msgErroDeslocamentoAndamento));
		// The empty value after viatura= shows that 5002 stayed unassigned.
		assertTrue(server.state().contains("evento 5002 situacao=pendente viatura= "));
	}

	@Test
	public void inicioRecusadoPeloServidorOuSemGps() {
		OSTabBarControllerView pendentes = loginJoao();
		DetalheAtendimentoView d = abrir(pendentes, 5006);
		escolher(d, Evento.INICIAR_DESLOCAMENTO);
		toast(d.getString(R.string.operacaoNaoPermitida, "Evento em tratamento pelo operador"));

		d = abrir(pendentes, 5003);
		escolher(d, Evento.INICIAR_DESLOCAMENTO);
		// The refusal comes back asynchronously, so the test waits for any toast before comparing
		// the full text. That text ends in a URL with a different path from the one typed into the
		// URL dialog.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(d.getString(R.string.eventoAlocadoOutraViaturaDesktop) + server.baseUrl() + "/SigmaViaturasMobileServer/server",
				ShadowToast.getTextOfLatestToast());

		// No valid position: the coordinates go as an error and the server refuses them (97).
		gps(d, 0, 0);
		d = abrir(pendentes, 5002);
		escolher(d, Evento.INICIAR_DESLOCAMENTO);
		toast(d.getString(R.string.msgErroGpsCoordenadasNaoEncontradas));
		assertTrue(server.state().contains("evento 5002 situacao=pendente viatura= "));
		// No start was recorded at all in this test, so none of the three refused attempts (5006,
		// 5003, 5002) reached the point of recording a dispatch.
		assertFalse(server.state().contains("iniciarDeslocamento"));
	}

	@Test
	public void noLocal() {
		DetalheAtendimentoView d = emDeslocamento(5001);
		escolher(d, Evento.NO_LOCAL);
		dialogo(d.getString(R.string.msgOperacaoRealizada));

		assertTrue(server.state(), server.state().contains("evento 5001 situacao=nolocal viatura=10"));
		// Once the vehicle is on site, the rebuilt menu no longer offers the arrival item.
		assertNull("já no local", menu(d).findItem(Evento.NO_LOCAL));
	}

	@Test
	public void atualizarCoordenadasEEventoFechadoNoDesktop() {
		DetalheAtendimentoView d = emDeslocamento(5001);
		gps(d, -27.5, -48.25);
		escolher(d, Evento.ATUALIZAR_COORDENADA);
		dialogo(d.getString(R.string.msgOperacaoRealizada));
		// The update carried the point set just above, not the seeded one.
		assertTrue(server.state(), server.state().contains("lat=-27.5 lon=-48.25"));

		// The operator closes the event at the desktop: the next update is refused (87).
		server.encerrarPeloOperador(5001, 87);
		escolher(d, Evento.ATUALIZAR_COORDENADA);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// startsWith is used because the toast carries more text after the resource string.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(d.getString(R.string.eventoFechadoDesktop)));
		// The refusal also clears the static dispatch shared with the tab screen.
		assertNull(OSTabBarControllerView.eventoEmDeslocamento);
	}

	@Test
	public void menuSegueAsPermissoesDoUsuario() {
		// maria has a dispatch running (5004), may neither update coordinates nor close events, nor
		// see the client's password.
		OSTabBarControllerView tabs = login(launchAtStandIn(), "48999990002", "maria", "1234");
		DetalheAtendimentoView d = abrir(tabs, 5004);
		// The first row of the detail hides the client password block for this user.
		assertEquals(View.GONE, linha(d, 0).findViewById(R.id.layoutPwd).getVisibility());
		assertNotNull(menu(d).findItem(Evento.NO_LOCAL));
		assertNull(menu(d).findItem(Evento.ATUALIZAR_COORDENADA));
		assertNull(menu(d).findItem(Evento.FINALIZAR));
		assertNull(menu(d).findItem(Evento.INICIAR_DESLOCAMENTO));
	}

	@Test
	public void tirarEEnviarFotografia() throws Exception {
		DetalheAtendimentoView d = emDeslocamento(5001);
		escolher(d, Evento.TIRAR_FOTOGRAFIA);

		// The app asks for the camera and the person allows it.
		ShadowActivity.PermissionsRequest pedido = shadowOf(d).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, pedido.requestedPermissions[0]);
		shadowOf(d.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// The grant is set in the shadow first, and then the callback is called by hand, because
		// Robolectric only records permission requests.
		d.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

		ShadowActivity.IntentForResult camera;
		// Skips any activities started for result before the image capture intent.
		do {
			camera = shadowOf(d).getNextStartedActivityForResult();
		} while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
		Uri saida = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File foto = new File(d.imagePath);
		// Only the file names are compared, so the camera must write to the exact file the
		// activity will read.
		assertEquals(foto.getName(), saida.getLastPathSegment());

		// The camera writes the photo into that file.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		Files.write(foto.toPath(), jpeg.toByteArray());
		// The result intent is empty, so the photo reaches the server only through the file at
		// d.imagePath.
		shadowOf(d).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

		dialogo(d.getString(R.string.msgOperacaoRealizada));
		assertEquals(1, server.imagens(5001).size());
		assertArrayEquals(jpeg.toByteArray(), server.imagens(5001).get(0));
		// The server logs the byte count, the vehicle and the user of the upload, and this line
		// matches the exact size of the JPEG written above.
		assertTrue(server.state().contains("imagem bytes=" + jpeg.size() + " viatura=10 usuario=100"));
	}
}
