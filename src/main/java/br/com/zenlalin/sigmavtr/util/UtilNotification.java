package br.com.zenlalin.sigmavtr.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.zenlalin.sigmavtr.R;
import br.com.zenlalin.sigmavtr.views.SplashScreen;

/**
 * Notifications of the push messages.
 */
public class UtilNotification {

    /**
     * The action of the local broadcast that makes the events screen refresh its list.
     */
    private static final String NOTIFICATION_ACTION = "notificationAction";

    public static void cancelAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Shows the text on the channel the message's type names (the channel id in
     * NotificationChannelRegistration; an unknown type goes to the new dispatch one). A tap
     * opens SplashScreen, which leads to the current screen. Tells the events screen to refresh.
     */
    public static void notificacao(Context context, String texto, String tipo) {
        String canal;
        int som;
        if (NotificationChannelRegistration.CHANNEL_ID_CANCEL_DISPATCH.equals(tipo)) {
            NotificationChannelRegistration.createCancelDispatchNotificationChannel(context);
            canal = NotificationChannelRegistration.CHANNEL_ID_CANCEL_DISPATCH;
            som = R.raw.stop_dispatch;
        } else if (NotificationChannelRegistration.CHANNEL_ID_EVENT_CLOSED.equals(tipo)) {
            NotificationChannelRegistration.createEventClosedNotificationChannel(context);
            canal = NotificationChannelRegistration.CHANNEL_ID_EVENT_CLOSED;
            som = R.raw.event_closed;
        } else {
            NotificationChannelRegistration.createNewDispatchNotificationChannel(context);
            canal = NotificationChannelRegistration.CHANNEL_ID_NEW_DISPATCH;
            som = R.raw.police_siren_sound;
        }

        Intent intent = new Intent(context, SplashScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, canal)
                .setSmallIcon(R.drawable.icone)
                .setContentTitle(context.getString(R.string.title))
                .setContentText(texto)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(texto))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                // before Android 8 the sound does not come from the channel
                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + som))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), builder.build());

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NOTIFICATION_ACTION));
    }
}
