/*
 * Checks the dispatched tab, the second tab of the tab screen. For maria, who has a running
 * dispatch, it is the tab that opens first; it shows the event row, and its map button first asks
 * for fine location and then opens the place in a maps app. When the operator ends that dispatch
 * and the notification broadcast refreshes the screen, an alert names the server URL and the
 * static dispatched event is cleared. For pedro, whose event was closed at the desktop, selecting
 * the tab shows that alert and the empty-list row.
 */
package br.com.zenlalin.sigmavtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.zenlalin.sigmavtr.views.OSTabBarControllerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The dispatched tab. */
public class DispatchTest extends AppTestBase {

	/** Waits until no request of the screen is in progress. */
	protected static void settle() {
		// Passes when the latest dialog is not a showing progress dialog; no dialog at all also
		// counts as settled.
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return !(d instanceof ProgressDialog) || !d.isShowing();
		});
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the latest dialog's message, assuming it is an alert that is showing now; call it
	 * only after settle.
	 */
	private String alert() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void runningDispatchWithMapAndEndAtDesktop() {
		// maria's vehicle is on its way to event 5004: the tab screen opens on the dispatched tab
		OSTabBarControllerView tabs = login(launchAtStandIn(), "48999990002", "maria", "1234");
		settle();
		// Index 1 is the dispatched tab; a running dispatch makes the screen open on it.
		assertEquals(1, tabs.getSupportActionBar().getSelectedNavigationIndex());
		TableLayout table = tabs.findViewById(R.id.listTable);
		assertEquals(1, table.getChildCount());
		assertEquals("E133", text(table.getChildAt(0), R.id.txtIdEvento));
		// The grouped-count label is shown for this row, and the central column is hidden.
		assertEquals(View.VISIBLE, table.getChildAt(0).findViewById(R.id.txtTotalEventosAgrupados).getVisibility());
		assertEquals(View.GONE, table.getChildAt(0).findViewById(R.id.txtIdConta).getVisibility());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.btnVerMaps).getVisibility());

		// the map button asks for the location, then opens the event's place in a maps app
		Application app = RuntimeEnvironment.getApplication();
		ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Mapa");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
		IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
		geo.addCategory(Intent.CATEGORY_DEFAULT);
		geo.addDataScheme("geo");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);
		tabs.findViewById(R.id.btnVerMaps).performClick();
		// The first tap only requests ACCESS_FINE_LOCATION; the map opens after the result is
		// delivered.
		ShadowActivity.PermissionsRequest pedido = shadowOf(tabs).getLastRequestedPermission();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, pedido.requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Drains the intent that the permission request queued, so the next started activity is
		// the map intent.
		while (shadowOf(tabs).getNextStartedActivity() != null) {
			// the permission request screen
		}
		// Robolectric does not call back on its own, so the granted result is handed to the screen
		// directly.
		tabs.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
		Intent mapa = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mapa.getAction());
		assertEquals("geo:-27.5880,-48.5200?q=-27.5880,-48.5200", mapa.getDataString());

		// the operator ends the dispatch at the desktop: the next refresh tells so
		ShadowDialog.reset();
		server.encerrarPeloOperador(5004, 86);
		// The screen listens on this action name, so the broadcast stands in for the refresh that
		// a notification triggers.
		LocalBroadcastManager.getInstance(tabs).sendBroadcast(new Intent("notificationAction"));
		settle();
		// The message is the resource text followed by the server base URL and the server path.
		assertEquals(tabs.getString(R.string.deslocamentoEncerradoDesktop) + server.baseUrl() + "/SigmaViaturasMobileServer/server", alert());
		// Ending the dispatch also clears the static dispatched event shared across screens.
		assertEquals(null, OSTabBarControllerView.eventoEmDeslocamento);
	}

	@Test
	public void eventClosedAtDesktopShowsItsDialog() {
		// the desktop closed event 5005 while pedro's vehicle was on its way (code 87)
		OSTabBarControllerView tabs = login(launchAtStandIn(), "48999990003", "pedro", "12&ab=34");
		settle();
		// With no running dispatch, pedro's screen opens on the pending tab, index 0.
		assertEquals(0, tabs.getSupportActionBar().getSelectedNavigationIndex());
		ShadowDialog.reset();
		tabs.getSupportActionBar().selectTab(tabs.getSupportActionBar().getTabAt(1));
		settle();
		// startsWith is used because more text follows the resource message.
		assertTrue(alert().startsWith(tabs.getString(R.string.eventoFechadoDesktop)));
		TableLayout table = tabs.findViewById(R.id.listTable);
		assertEquals(tabs.getString(R.string.lblMsgNenhumEvento), text(table.getChildAt(0), R.id.lblIdEvento));
	}
}
