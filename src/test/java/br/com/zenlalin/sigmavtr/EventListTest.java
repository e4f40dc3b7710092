/*
 * Checks the pending tab for maria, whose settings show event code, central and neighbourhood,
 * sorted by event code, descending. Rows carry the grouped-child count, a bold sort column and a
 * circle coloured by priority. A notification broadcast reloads the list from the server. A pause
 * followed by a resume reloads it too, and when no event is left, a single row holds the "no
 * event" text.
 */
package br.com.zenlalin.sigmavtr;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;

import br.com.zenlalin.sigmavtr.views.OSTabBarControllerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The pending events tab. */
public class EventListTest extends AppTestBase {

	/** Waits until no request of the screen is in progress. */
	protected static void settle() {
		// Passes once no progress dialog is showing, or when none has been shown.
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return !(d instanceof ProgressDialog) || !d.isShowing();
		});
	}

	/**
	 * Looks up a cell of a table row by view id and casts it to TextView.
	 */
	private static TextView cell(TableLayout table, int row, int id) {
		return (TextView) table.getChildAt(row).findViewById(id);
	}

	@Test
	public void pendingTabFollowsSettingsAndRefreshes() {
		// maria: event code, central and neighbourhood; sorted by event code, descending
		OSTabBarControllerView tabs = login(launchAtStandIn(), "48999990002", "maria", "1234");
		settle();
		// maria's screen opens on the dispatched tab, so the test selects the pending tab and
		// waits for its load.
		tabs.getSupportActionBar().selectTab(tabs.getSupportActionBar().getTabAt(0));
		settle();
		TableLayout table = tabs.findViewById(R.id.listTable);
		// Four rows in descending order of event code: E401 first, E120 last.
		assertEquals(4, table.getChildCount());
		assertEquals("E401", cell(table, 0, R.id.txtIdEvento).getText().toString());
		assertEquals("E120", cell(table, 3, R.id.txtIdEvento).getText().toString());

		// event 5001: two child events, red priority
		assertEquals("E130", cell(table, 2, R.id.txtIdEvento).getText().toString());
		// Only the ticked columns are visible: central and neighbourhood are shown, route and
		// company name are hidden.
		assertEquals("0101", cell(table, 2, R.id.txtIdConta).getText().toString());
		assertEquals("Centro", cell(table, 2, R.id.txtBairro).getText().toString());
		assertEquals(View.VISIBLE, cell(table, 2, R.id.txtBairro).getVisibility());
		assertEquals(View.GONE, cell(table, 2, R.id.txtRota).getVisibility());
		assertEquals(View.GONE, cell(table, 2, R.id.txtRazaoSocial).getVisibility());
		assertEquals("(2 agrupados)", cell(table, 2, R.id.txtTotalEventosAgrupados).getText().toString());
		// The event code, the sort field here, is bold, and the other columns are normal.
		assertEquals(Typeface.BOLD, cell(table, 2, R.id.txtIdEvento).getTypeface().getStyle());
		assertEquals(Typeface.NORMAL, cell(table, 2, R.id.txtIdConta).getTypeface().getStyle());
		// The priority circle is a GradientDrawable whose fill colour is set from the priority;
		// red for this event.
		GradientDrawable circle = (GradientDrawable) table.getChildAt(2).findViewById(R.id.vPrioridade).getBackground();
		assertEquals(tabs.getColor(R.color.prioridade_vermelha), circle.getColor().getDefaultColor());

		// the operator closes an event: the notification broadcast refreshes the list
		server.encerrarPeloOperador(5006, 87);
		// The broadcast reloads the list. The closed event drops out and E301 moves to the top.
		LocalBroadcastManager.getInstance(tabs).sendBroadcast(new Intent("notificationAction"));
		settle();
		assertEquals(3, table.getChildCount());
		assertEquals("E301", cell(table, 0, R.id.txtIdEvento).getText().toString());

		// the rest closed while the screen was paused: back on screen, the "no event" row
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(tabs);
		server.encerrarPeloOperador(5001, 87);
		server.encerrarPeloOperador(5002, 87);
		server.encerrarPeloOperador(5003, 87);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(tabs);
		settle();
		// When no event is left, one placeholder row shows the "no event" text and hides the event
		// code cell.
		assertEquals(1, table.getChildCount());
		assertEquals(tabs.getString(R.string.lblMsgNenhumEvento), cell(table, 0, R.id.lblIdEvento).getText().toString());
		assertEquals(View.GONE, cell(table, 0, R.id.txtIdEvento).getVisibility());
	}
}
