/*
 * Receives Firebase push messages and turns each one that carries a notification body into a local
 * notification, passing along the data payload's "type" value. The body is URL-decoded as
 * ISO-8859-1 first. The device token is kept in a static field, which getNotificationToken fills
 * lazily and onNewToken replaces.
 */
package br.com.zenlalin.sigmavtr;

import android.util.Log;

import br.com.zenlalin.sigmavtr.threads.SigmaVtrMobile;
import br.com.zenlalin.sigmavtr.util.Constantes;
import br.com.zenlalin.sigmavtr.util.UtilNotification;
import br.com.zenlalin.sigmavtr.views.MainActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class FCMIntentService extends FirebaseMessagingService {

	private static String notificationToken;

	/**
	 * Returns the cached token when it is non-empty; otherwise asks FirebaseInstanceId and caches
	 * the answer, so a null or empty result means the next call asks again.
	 */
	public static String getNotificationToken() {
		if (notificationToken != null && !notificationToken.equals("")) {
			return notificationToken;
		} else {
			return notificationToken = FirebaseInstanceId.getInstance().getToken();
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		RemoteMessage.Notification notification = message.getNotification();
		Map<String, String> data = message.getData();

		// A data-only message has no notification payload, and so no body text.
		String notificationText = notification == null ? null : notification.getBody();

		Log.i("SigmaVTR", "Received message: " + notificationText);
		// A missing "type" key yields null, which is passed on unchanged.
		String type = data.get("type");

		if (null != notificationText) {
			// URL decoding also turns '+' into a space: "a%2Bb+c" becomes "a+b c". If decoding
			// throws, the raw body is kept and still shown.
			try {
				notificationText = URLDecoder
						.decode(notificationText, "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				Log.e(Constantes.ERROR_LOG_TAG, "onMessageReceived", e);
			}

			// The cast requires the application object to be SigmaVtrMobile; when it reports a
			// logged-out state, MainActivity is set as the next screen before the notification is
			// posted.
			if(((SigmaVtrMobile) getApplicationContext()).isLogout()){
				((SigmaVtrMobile) getApplicationContext()).setSegueActivity(MainActivity.class);
			}

			UtilNotification.notificacao(getApplicationContext(), notificationText,type);
		}
	}

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		notificationToken = token;
		Log.e("NEW_TOKEN", "Notification token refreshed");
	}
}
