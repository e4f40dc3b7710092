/*
 * Drives the close-attendance and cancel-dispatch screens against the test server, starting from
 * an event already in dispatch. Each test opens the screen from the detail view with escolher,
 * fills fields with type and taps the confirm action. It then checks the toast, dialog or field
 * error shown and the state the server recorded. Work done inside synchronized (server) runs
 * before the server answers, which is how the first test uses the screen before its lists load.
 */
package br.com.zenlalin.sigmavtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import br.com.zenlalin.sigmavtr.bean.Evento;
import br.com.zenlalin.sigmavtr.views.CancelarAtendimentoView;
import br.com.zenlalin.sigmavtr.views.DetalheAtendimentoView;
import br.com.zenlalin.sigmavtr.views.FinalizarAtendimentoView;
import br.com.zenlalin.sigmavtr.views.OSTabBarControllerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Close the attendance and cancel the dispatch. */
public class FinalizarCancelarTest extends AtendimentoTestBase {

	/**
	 * Event 5001 comes with alarm reasons. The spinner fills to five entries and the phrase list
	 * holds four rows, the last being the "others" label.
	 */
	@Test
	public void concluirComMotivoEFrase() {
		DetalheAtendimentoView d = emDeslocamento(5001);
		escolher(d, Evento.FINALIZAR);
		// Only the start intent is awaited here, so the finish screen is created while the server
		// is still held.
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		FinalizarAtendimentoView f;
		// Tapped before the reasons arrive: nothing goes, and the screen says so.
		synchronized (server) {
			f = next(d, FinalizarAtendimentoView.class);
			type(f, R.id.editTextObservacoes, "Nada encontrado");
			escolher(f, 1);
			toast(f.getString(R.string.errConexao));
			type(f, R.id.editTextObservacoes, "");
		}

		ListView frases = f.findViewById(R.id.listview);
		// Three phrases plus the others entry give four rows.
		assertEquals(4, frases.getCount());
		assertEquals(f.getString(R.string.lblOutros), frases.getItemAtPosition(3).toString());
		Spinner motivos = f.findViewById(R.id.spnMotivoAlarme);
		// The spinner fills once the server answers, so the test polls until it holds five
		// entries.
		waitFor(() -> motivos.getCount() == 5);
		assertEquals("Falso alarme", motivos.getItemAtPosition(2).toString());

		// No reason chosen: the server refuses (81) and the screen asks for the fields.
		escolher(f, 1);
		toast(f.getString(R.string.msgCamposObrigatorios));

		motivos.setSelection(2);
		// Clicking the first phrase puts it in the notes wrapped in spaces. The append then adds
		// to that text instead of replacing it.
		frases.performItemClick(null, 0, 0);
		EditText observacoes = f.findViewById(R.id.editTextObservacoes);
		assertEquals(" Local verificado, tudo em ordem. ", observacoes.getText().toString());
		observacoes.append("Salas A&B=ok");
		escolher(f, 1);
		AlertDialog ok = dialogo(f.getString(R.string.msgOperacaoRealizada));

		// The server must record the event closed with alarm reason 2 and an empty vehicle.
		assertTrue(server.state(), server.state().contains("evento 5001 situacao=fechado viatura= motivoAlarme=2"));
		// The text sent lacks the field's leading space, and "&" and "=" arrive intact inside the
		// value.
		assertTrue(server.state().contains("concluirAtendimento viatura=10 usuario=100 motivo=2 texto=Local verificado, tudo em ordem. Salas A&B=ok"));
		// The running dispatch is already cleared before the dialog is confirmed.
		assertNull(OSTabBarControllerView.eventoEmDeslocamento);
		ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitNext(f, OSTabBarControllerView.class);
	}

	/**
	 * Event 5002 has no alarm reasons, so the spinner is hidden and the notes become the required
	 * field. They are checked on the screen before any request goes out.
	 */
	@Test
	public void concluirSemMotivoPedeObservacoes() {
		DetalheAtendimentoView d = emDeslocamento(5002);
		escolher(d, Evento.FINALIZAR);
		FinalizarAtendimentoView f = waitNext(d, FinalizarAtendimentoView.class);
		assertEquals(View.GONE, f.findViewById(R.id.spnMotivoAlarme).getVisibility());

		escolher(f, 1);
		EditText observacoes = f.findViewById(R.id.editTextObservacoes);
		assertEquals(f.getString(R.string.msgCampoObrigatorio), observacoes.getError().toString());
		assertFalse(server.state().contains("concluirAtendimento"));

		// Closed at the desktop meanwhile: the server answers 87.
		server.encerrarPeloOperador(5002, 87);
		observacoes.setText("Nada encontrado");
		escolher(f, 1);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// startsWith lets the toast carry more text after the fixed message.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(f.getString(R.string.eventoFechadoDesktop)));
		// With code 87 nothing is recorded as concluded.
		assertFalse(server.state().contains("concluirAtendimento"));
	}

	@Test
	public void cancelarDeslocamento() {
		// Cancelling sends the event back to pending with no vehicle. It returns to the tabs on
		// the pending tab, where a view with id 5001 appears again.
		DetalheAtendimentoView d = emDeslocamento(5001);
		escolher(d, Evento.CANCELAR_DESLOCAMENTO);
		CancelarAtendimentoView c = waitNext(d, CancelarAtendimentoView.class);

		// Without a reason the server refuses (81).
		escolher(c, 1);
		toast(c.getString(R.string.msgCampoObrigatorio));

		type(c, R.id.etObservacoesCancelamento, "Cliente desistiu, salas A&B=ok");
		escolher(c, 1);
		dialogo(c.getString(R.string.msgOperacaoRealizada)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		OSTabBarControllerView tabs = waitNext(c, OSTabBarControllerView.class);

		// The detail screen's static event is cleared, so nothing still points at the cancelled
		// dispatch.
		assertNull(DetalheAtendimentoView.evento);
		assertTrue(server.state(), server.state().contains("evento 5001 situacao=pendente viatura= "));
		assertTrue(server.state().contains("cancelarAtendimento viatura=10 usuario=100 texto=Cliente desistiu, salas A&B=ok"));
		assertEquals(Evento.EVENTOS_PENDENTES, tabs.getSupportActionBar().getSelectedTab().getTag());
		waitFor(() -> tabs.findViewById(5001) != null);
	}
}
