/*
 * Covers the actions of a running dispatch that open their own screens. Each test first has joao
 * start dispatch on event 5001 and reopen it, then picks a menu action on the detail screen. The
 * screens for a service order and for an alarm reason load their lists asynchronously, send to the
 * server when their menu item is picked, and close after the OK of the success dialog. The
 * contacts screen starts dial intents, and the manual events screen sends the tapped event and
 * then closes. Checks are made against the rendered views and against the server's state text.
 */
package br.com.zenlalin.sigmavtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.zenlalin.sigmavtr.bean.Evento;
import br.com.zenlalin.sigmavtr.views.AbrirOSView;
import br.com.zenlalin.sigmavtr.views.DetalheAtendimentoView;
import br.com.zenlalin.sigmavtr.views.ManualEventsView;
import br.com.zenlalin.sigmavtr.views.MotivoAlarmeView;
import br.com.zenlalin.sigmavtr.views.VTRContatosView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The actions of a running dispatch that open their own screens. */
public class DetalheExtrasTest extends AtendimentoTestBase {

	@Test
	public void abrirOrdemDeServico() {
		// Each test starts from a running dispatch, since these menu actions are offered only on
		// that detail screen.
		DetalheAtendimentoView detalhe = emDeslocamento(5001);
		escolher(detalhe, Evento.INSERIR_OS);
		AbrirOSView os = next(detalhe, AbrirOSView.class);
		Spinner defeito = os.findViewById(R.id.spnDefeito);
		Spinner solicitante = os.findViewById(R.id.spnSolicitante);
		// Both spinners are filled by a request, so the test waits until each has its three
		// entries before selecting.
		waitFor(() -> defeito.getCount() == 3 && solicitante.getCount() == 3);
		assertEquals("Bateria fraca", defeito.getItemAtPosition(1).toString());
		defeito.setSelection(1);
		// List positions 1 and 2 reach the server as defect=2 and requester=3, and tempo position
		// 3 as estimatedTime=5.
		solicitante.setSelection(2);
		((Spinner) os.findViewById(R.id.spnTempoPrevisto)).setSelection(3);
		type(os, R.id.etObservacoes, "Trocar bateria");
		((CheckBox) os.findViewById(R.id.chkAgendamento)).setChecked(true);
		// Sets the scheduled time to 09:05. The server receives it joined to the current date as
		// yyyy-MM-ddT09:05:00z.
		os.onTimeSet(null, 9, 5, 0);
		String hoje = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		// Menu item 6 sends the order. escolher clears earlier dialogs first, so dialogo sees only
		// the reply to this send.
		escolher(os, 6);
		AlertDialog ok = dialogo(os.getString(R.string.msgOperacaoRealizada));
		String estado = server.state();
		assertTrue(estado, estado.contains("ordemServico 1 {"));
		for (String p : new String[] {"clientId=700", "centralId=0101", "partition=001", "defect=2", "requester=3", "description=Trocar bateria",
				"openingOperator=100", "estimatedTime=5", "scheduledTime=" + hoje + "T09:05:00z"}) {
			assertTrue(p + " em " + estado, estado.contains(p));
		}
		ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The finish that follows the OK click is posted to the main looper, so the looper must
		// run before isFinishing becomes true.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(os.isFinishing());
	}

	@Test
	public void motivoDoAlarme() {
		DetalheAtendimentoView detalhe = emDeslocamento(5001);
		escolher(detalhe, Evento.MOTIVOS_ALARME);
		MotivoAlarmeView motivos = next(detalhe, MotivoAlarmeView.class);
		ListView lista = motivos.findViewById(R.id.listview);
		// The reasons come from a request, so the test waits for all four before reading position
		// 2.
		waitFor(() -> lista.getCount() == 4);
		assertEquals("Invasão", lista.getItemAtPosition(2).toString());
		// Nothing picked: refused with a message.
		escolher(motivos, 7);
		assertEquals(motivos.getString(R.string.msgSelectAlarmReason), ShadowToast.getTextOfLatestToast());
		// Selecting position 2, Invasão, sends motivo=3.
		lista.performItemClick(lista.getChildAt(2), 2, lista.getItemIdAtPosition(2));
		escolher(motivos, 7);
		AlertDialog ok = dialogo(motivos.getString(R.string.msgOperacaoRealizada));
		assertTrue(server.state(), server.state().contains("definirMotivoAlarme motivo=3 usuario=100"));
		// The static event held by the detail screen is updated as well, so the detail shows the
		// new reason without another request.
		assertEquals(Integer.valueOf(3), DetalheAtendimentoView.evento.getMotivoAlarme().getIdMotivo());
		ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(motivos.isFinishing());
	}

	@Test
	public void contatosComBotoesDeDiscagem() {
		DetalheAtendimentoView detalhe = emDeslocamento(5001);
		escolher(detalhe, Evento.CONTATOS);
		VTRContatosView contatos = waitNext(detalhe, VTRContatosView.class);
		ListView lista = contatos.findViewById(R.id.contactsView);
		// Three contacts. José has a second phone button, and Maria's second button is hidden.
		assertEquals(3, lista.getCount());
		View jose = lista.getChildAt(0);
		View maria = lista.getChildAt(1);
		assertEquals("José Silva", ((TextView) jose.findViewById(R.id.tvContato)).getText().toString());
		assertEquals("48999880001", ((Button) jose.findViewById(R.id.phone2)).getText().toString());
		assertEquals("Maria Silva", ((TextView) maria.findViewById(R.id.tvContato)).getText().toString());
		assertEquals(View.GONE, maria.findViewById(R.id.phone2).getVisibility());
		// A row without phones shows its note; reused for a contact with phones, it no longer does.
		View portaria = lista.getAdapter().getView(2, null, lista);
		assertEquals(View.VISIBLE, portaria.findViewById(R.id.noPhoneLayout).getVisibility());
		assertEquals(View.GONE, lista.getAdapter().getView(0, portaria, lista).findViewById(R.id.noPhoneLayout).getVisibility());
		maria.findViewById(R.id.phone1).performClick();
		// Tapping a phone button starts ACTION_DIAL with a tel: URI built from the button's
		// number, not a direct call.
		Intent discar = shadowOf(contatos).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, discar.getAction());
		assertEquals("tel:4833330002", discar.getDataString());
	}

	@Test
	public void eventoManual() {
		DetalheAtendimentoView detalhe = emDeslocamento(5001);
		escolher(detalhe, Evento.EVENTO_MANUAL);
		ManualEventsView manuais = waitNext(detalhe, ManualEventsView.class);
		ListView lista = manuais.findViewById(R.id.manualEventsView);
		assertEquals(3, lista.getCount());
		Button teste = lista.getChildAt(1).findViewById(R.id.btnEvent);
		assertEquals("E602 - Teste periódico", teste.getText().toString());
		teste.performClick();
		// Sending the tapped event closes the screen, so the test waits for the close before it
		// checks the toast and the server.
		waitFor(manuais::isFinishing);
		assertEquals(manuais.getString(R.string.msgSucessoEnvioEvento), ShadowToast.getTextOfLatestToast());
		String estado = server.state();
		for (String p : new String[] {"eventCode=E602", "clientId=700", "centralId=0101", "partition=001", "userId=100"}) {
			assertTrue(p + " em " + estado, estado.contains(p));
		}
		// Only one manual event is recorded, so the tap sent exactly once.
		assertFalse(estado.contains("eventoManual 2"));

		// Opened without its extra, the screen says there is no manual event.
		ManualEventsView vazia = Robolectric.buildActivity(ManualEventsView.class).setup().get();
		assertEquals(vazia.getString(R.string.lblMsgNenhumEventoManual), ((ListView) vazia.findViewById(R.id.manualEventsView)).getItemAtPosition(0));
	}
}
