package br.com.zenlalin.sigmavtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;


import br.com.zenlalin.sigmavtr.views.MainActivity;
import br.com.zenlalin.sigmavtr.views.OSTabBarControllerView;
import br.com.zenlalin.sigmavtr.views.SplashScreen;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Starts the server stand-in and the app from its launcher, as a device would, and drives it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StandInServer server;

	@Before
	public void startServerAndProviders() throws Exception {
		server = StandInServer.start(0, Paths.get("stubs/server/dados.properties"));
		FirebaseApp.clearInstancesForTest();
		Robolectric.buildContentProvider(FirebaseInitProvider.class).create();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(-27.5954);
		l.setLongitude(-48.548);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (Volley answers on other threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Builds the activity that the given one started, with its intent. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Permission requests and settings screens have no component of the app.
		while (intent != null && intent.getComponent() == null) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the given activity to start another and builds it. */
	protected static <T extends Activity> T waitNext(Activity from, Class<T> type) {
		waitFor(() -> {
			Intent i = shadowOf(from).peekNextStartedActivity();
			while (i != null && i.getComponent() == null) {
				shadowOf(from).getNextStartedActivity();
				i = shadowOf(from).peekNextStartedActivity();
			}
			return i != null;
		});
		return next(from, type);
	}

	/** The launcher intent of the manifest, to SplashScreen, then to MainActivity. */
	protected MainActivity launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
		return next(splash, MainActivity.class);
	}

	/** Launches the app and points it at the stand-in through its URL dialog. */
	protected MainActivity launchAtStandIn() {
		MainActivity main = launch();
		ShadowDialog.reset();
		main.findViewById(R.id.alterarURL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.EditText_url)).setText(server.baseUrl() + "/OSMobileServer/OSMobileServer");
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Registers phone, login and password and waits for the tab screen. */
	protected OSTabBarControllerView login(MainActivity main, String phone, String login, String senha) {
		type(main, R.id.editTelefone, phone);
		type(main, R.id.editLogin, login);
		type(main, R.id.editSenha, senha);
		main.findViewById(R.id.salvar).performClick();
		return waitNext(main, OSTabBarControllerView.class);
	}

	protected OSTabBarControllerView loginJoao() {
		return login(launchAtStandIn(), "48999990001", "joao", "1234");
	}

	protected static boolean visible(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.getVisibility() == View.VISIBLE;
	}
}
