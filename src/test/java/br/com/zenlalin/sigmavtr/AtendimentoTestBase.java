package br.com.zenlalin.sigmavtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zenlalin.sigmavtr.bean.Evento;
import br.com.zenlalin.sigmavtr.views.DetalheAtendimentoView;
import br.com.zenlalin.sigmavtr.views.OSTabBarControllerView;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The event list as joao uses it: a tapped row opens the detail screen, whose options menu runs
 * the actions.
 */
public abstract class AtendimentoTestBase extends AppTestBase {

	/** Taps the event's row on the tab screen and waits for its detail screen. */
	protected static DetalheAtendimentoView abrir(Activity tabs, int idEvento) {
		waitFor(() -> tabs.findViewById(idEvento) != null);
		tabs.findViewById(idEvento).performClick();
		return waitNext(tabs, DetalheAtendimentoView.class);
	}

	/** The row of the detail list at the position, as the list draws it. */
	protected static View linha(DetalheAtendimentoView d, int posicao) {
		ListView lista = d.findViewById(R.id.listview);
		return lista.getAdapter().getView(posicao, null, lista);
	}

	/** The options menu the screen offers now. */
	protected static RoboMenu menu(Activity tela) {
		RoboMenu menu = new RoboMenu(tela);
		tela.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Picks the item of the options menu (it must be offered); dialogs and toasts start afresh. */
	protected static void escolher(Activity tela, int id) {
		MenuItem item = menu(tela).findItem(id);
		assertNotNull("menu sem o item " + id, item);
		ShadowDialog.reset();
		ShadowToast.reset();
		tela.onOptionsItemSelected(item);
	}

	/** Waits for an alert dialog (not the progress one), checks its message and returns it. */
	protected static AlertDialog dialogo(String mensagem) {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
		});
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(mensagem, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
		return d;
	}

	/** Waits for a toast and checks its text. */
	protected static void toast(String texto) {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(texto, ShadowToast.getTextOfLatestToast());
	}

	/** Starts the event's dispatch from the pending list; OK leads to the tab screen showing it. */
	protected static OSTabBarControllerView iniciar(OSTabBarControllerView pendentes, int idEvento) {
		DetalheAtendimentoView d = abrir(pendentes, idEvento);
		escolher(d, Evento.INICIAR_DESLOCAMENTO);
		dialogo(d.getString(R.string.msgOperacaoRealizada)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return waitNext(d, OSTabBarControllerView.class);
	}

	/** joao starts the event's dispatch and opens it again from the dispatched tab. */
	protected DetalheAtendimentoView emDeslocamento(int idEvento) {
		return abrir(iniciar(loginJoao(), idEvento), idEvento);
	}
}
