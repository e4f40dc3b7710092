/*
 * Registers the app's three notification channels: new dispatch, cancelled dispatch and closed
 * event. Each has its own id, a localized name and a bundled sound. The three public methods
 * differ only in the id and sound they pass to createChannel, which configures the channel and
 * hands it to the system NotificationManager. On Android versions before O, every call does
 * nothing. Callers then post notifications under the public id constants.
 */
package br.com.zenlalin.sigmavtr.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import br.com.zenlalin.sigmavtr.R;

public class NotificationChannelRegistration {

    /**
     * Android keeps a channel's sound and vibration once it exists, so changing those settings
     * only takes effect under a new id. The ids are strings, but getChannelName matches them by
     * value.
     */
    public static final String CHANNEL_ID_NEW_DISPATCH = "2";
    public static final String CHANNEL_ID_CANCEL_DISPATCH = "6";
    public static final String CHANNEL_ID_EVENT_CLOSED = "7";

    public static void createNewDispatchNotificationChannel(Context context){
        createChannel(context, CHANNEL_ID_NEW_DISPATCH, R.raw.police_siren_sound);
    }

    public static void createCancelDispatchNotificationChannel(Context context){
        createChannel(context, CHANNEL_ID_CANCEL_DISPATCH, R.raw.stop_dispatch);
    }

    public static void createEventClosedNotificationChannel(Context context){
        createChannel(context, CHANNEL_ID_EVENT_CLOSED, R.raw.event_closed);
    }

    /**
     * soundFile is a raw resource id. Before API 26 (Android O) channels do not exist, and the
     * method returns without doing anything.
     */
    private static void createChannel(Context context, String channelID, int soundFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_HIGH lets these notifications make sound and pop up on screen. The
            // channel name also serves as its description below.
            NotificationChannel notificationChannel = new NotificationChannel(channelID, getChannelName(channelID, context), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(getChannelName(channelID, context).toString());
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            // The values alternate between off and on durations in milliseconds, starting with a
            // 100 ms wait and then 200 ms of vibration. The whole pattern lasts 2800 ms.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundFile), new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN).setUsage(AudioAttributes.USAGE_UNKNOWN).build());
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Any unknown id falls back to the new-dispatch label, so every channel gets a name.
     */
    private static CharSequence getChannelName(String id, Context context) {
        switch (id) {
            case CHANNEL_ID_NEW_DISPATCH:
                return context.getString(R.string.lblStartDispatch);
            case CHANNEL_ID_CANCEL_DISPATCH:
                return context.getString(R.string.lblCancelDispatch);
            case CHANNEL_ID_EVENT_CLOSED:
                return context.getString(R.string.lblEventClose);
            default:
                return context.getString(R.string.lblStartDispatch);
        }
    }
}
