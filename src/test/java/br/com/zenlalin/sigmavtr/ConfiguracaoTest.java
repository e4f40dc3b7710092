/*
 * Checks the list settings screen with joao's account, starting from every field ticked, sorted by
 * priority, ascending. A save that ticks none of the first five field boxes is refused, and
 * backing out of the screen needs a confirmation and stores nothing. A save with only the route
 * ticked, sorted by route, descending, is stored on the server, and the pending list is redrawn to
 * match. Each visit to the screen first waits for the tab screen's request to finish, then taps
 * the settings button.
 */
package br.com.zenlalin.sigmavtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import br.com.zenlalin.sigmavtr.views.ConfiguracaoView;
import br.com.zenlalin.sigmavtr.views.OSTabBarControllerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The list settings screen. */
public class ConfiguracaoTest extends AppTestBase {

	/**
	 * Twelve field boxes, in the same order as the twelve digits of the stored listagem value, so
	 * a box's index here is also its digit's position there.
	 */
	private static final int[] CAMPOS = {R.id.chkCodEvento, R.id.chkCodCentral, R.id.chkParticao, R.id.chkRota,
			R.id.chkBairro, R.id.chkRazaoSocial, R.id.chkFantasia, R.id.chkEndereco, R.id.chkCidade,
			R.id.chkCachorroNoLocal, R.id.chkPossuiChaveNoLocal, R.id.chkNumeroChaveiro};

	/** Waits until no request of the screen is in progress. */
	protected static void settle() {
		// Passes once the latest dialog is not a progress dialog or is no longer showing, so it
		// also passes when no dialog has been shown yet.
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return !(d instanceof ProgressDialog) || !d.isShowing();
		});
	}

	private static CheckBox campo(ConfiguracaoView c, int i) {
		return (CheckBox) c.findViewById(CAMPOS[i]);
	}

	private static AlertDialog alert(String mensagem) {
		// Assumes the latest dialog is an alert and is showing now, so call it right after the
		// action that opens it, with no wait in between.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(mensagem, shadowOf(d).getMessage().toString());
		return d;
	}

	private ConfiguracaoView abrir(OSTabBarControllerView tabs) {
		// Waits for the tab screen's request to finish before tapping, so the tap is not lost
		// while the list loads.
		settle();
		tabs.findViewById(R.id.btnConfiguracoes).performClick();
		return waitNext(tabs, ConfiguracaoView.class);
	}

	@Test
	public void loadValidateLeaveAndSave() {
		// joao lists every field, sorted by priority, ascending
		ConfiguracaoView conf = abrir(loginJoao());
		for (int i = 0; i < CAMPOS.length; i++) {
			assertTrue(campo(conf, i).isChecked());
		}
		assertTrue(((RadioButton) conf.findViewById(R.id.radioPrioridade)).isChecked());
		assertTrue(((RadioButton) conf.findViewById(R.id.radioAsc)).isChecked());

		// none of the first five fields: saving is refused, leaving asks first
		for (int i = 0; i < 5; i++) {
			campo(conf, i).setChecked(false);
		}
		// Menu item 6 is the save. With boxes 0 to 4 unticked, it shows the validation alert
		// instead of storing anything.
		shadowOf(conf).clickMenuItem(6);
		alert(conf.getString(R.string.msgValidacao)).dismiss();
		// Back asks for confirmation because of the unsaved change; the positive button leaves the
		// screen.
		conf.onBackPressed();
		alert(conf.getString(R.string.msgSairConfiguracao)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		OSTabBarControllerView tabs = waitNext(conf, OSTabBarControllerView.class);
		// listagem is still all ones and ord=6 tipo=0 are unchanged, so the refused save and the
		// exit stored nothing.
		assertTrue(server.state(), server.state().contains("usuario joao id=100 viatura=10 logins=1 listagem=111111111111 ord=6 tipo=0"));

		// only the route, sorted by route, descending: saved, and the list follows
		conf = abrir(tabs);
		for (int i = 0; i < CAMPOS.length; i++) {
			// Ticks only index 3, the route box, so the stored value should be 000100000000, with
			// a 1 in the fourth digit.
			campo(conf, i).setChecked(i == 3);
		}
		((RadioButton) conf.findViewById(R.id.radioRota)).setChecked(true);
		((RadioButton) conf.findViewById(R.id.radioDesc)).setChecked(true);
		shadowOf(conf).clickMenuItem(6);
		tabs = waitNext(conf, OSTabBarControllerView.class);
		assertEquals(conf.getString(R.string.msgConfArmazenada), ShadowToast.getTextOfLatestToast());
		// Route, descending, is stored as ord=3 tipo=1.
		assertTrue(server.state(), server.state().contains("listagem=000100000000 ord=3 tipo=1"));
		settle();
		TableLayout table = tabs.findViewById(R.id.listTable);
		// Four event rows come back. The route column is the sort field and is drawn in bold. The
		// event code column is hidden because its box is unticked. Descending order puts R2 in the
		// first row and R1 in the last.
		assertEquals(4, table.getChildCount());
		TextView rota = table.getChildAt(0).findViewById(R.id.txtRota);
		assertEquals("R2", rota.getText().toString());
		assertEquals(Typeface.BOLD, rota.getTypeface().getStyle());
		assertEquals(View.GONE, table.getChildAt(0).findViewById(R.id.txtIdEvento).getVisibility());
		assertEquals("R1", ((TextView) table.getChildAt(3).findViewById(R.id.txtRota)).getText().toString());
	}
}
