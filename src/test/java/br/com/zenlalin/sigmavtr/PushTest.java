package br.com.zenlalin.sigmavtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import br.com.zenlalin.sigmavtr.views.MainActivity;
import br.com.zenlalin.sigmavtr.views.OSTabBarControllerView;
import br.com.zenlalin.sigmavtr.views.SplashScreen;

import com.google.firebase.messaging.RemoteMessage;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A push message shows on the channel of its type; its tap leads back to the current screen. */
public class PushTest extends AppTestBase {

	private SplashScreen splash;

	/** As AppTestBase.launch, keeping the splash screen that a notification tap reaches again. */
	@Override
	protected MainActivity launch() {
		Context app = RuntimeEnvironment.getApplication();
		splash = Robolectric.buildActivity(SplashScreen.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))
				.setup().get();
		return next(splash, MainActivity.class);
	}

	private static void receber(FCMIntentService fcm, String corpo, String tipo) {
		Bundle b = new Bundle();
		if (corpo != null) {
			b.putString("gcm.n.e", "1");
			b.putString("gcm.n.body", corpo);
		}
		if (tipo != null) {
			b.putString("type", tipo);
		}
		fcm.onMessageReceived(new RemoteMessage(b));
	}

	@Test
	public void notificacaoNoCanalDoTipoLevaATelaAtual() {
		OSTabBarControllerView tabs = loginJoao();
		tabs.getSupportActionBar().setSelectedNavigationItem(1);
		NotificationManager nm = (NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE);

		// Looked at before the main looper runs: the tab screen's refresh on the
		// "notificationAction" broadcast clears the notifications.
		FCMIntentService fcm = Robolectric.buildService(FCMIntentService.class).create().get();
		receber(fcm, "Deslocamento+cancelado+pelo+operador", "6");
		Notification cancelado = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Deslocamento cancelado pelo operador", cancelado.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("6", cancelado.getChannelId());
		receber(fcm, "Novo+deslocamento", null);
		Notification novo = null;
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			novo = "2".equals(n.getChannelId()) ? n : novo;
		}
		assertEquals("Novo deslocamento", novo.extras.getString(Notification.EXTRA_TEXT));
		// A data-only message shows nothing.
		int mostradas = shadowOf(nm).getAllNotifications().size();
		receber(fcm, null, "6");
		assertEquals(mostradas, shadowOf(nm).getAllNotifications().size());
		assertNotNull(nm.getNotificationChannel("6"));

		// The tap opens SplashScreen again, which sends the user to the screen in use.
		Intent toque = shadowOf(cancelado.contentIntent).getSavedIntent();
		assertEquals(SplashScreen.class.getName(), toque.getComponent().getClassName());
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		splash.onNewIntent(toque);
		Intent segue = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OSTabBarControllerView.class.getName(), segue.getComponent().getClassName());
		assertTrue(segue.getBooleanExtra("comeNotification", false) && segue.hasExtra("cliente"));
		tabs.onNewIntent(segue);
		assertEquals(0, tabs.getSupportActionBar().getSelectedNavigationIndex());
	}
}
