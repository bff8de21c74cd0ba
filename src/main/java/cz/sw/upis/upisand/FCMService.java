/*
 * Turns each incoming Firebase data message into a system notification that opens MainActivity,
 * then broadcasts REFRESH_MY_FLIGHT. onMessageReceived reads the message data entry, and
 * sendNotification fetches the NotificationManager once and keeps it in a field. buildNotification
 * then sets up the channel, the pending intent and the notification. If the entry is missing, the
 * null body is passed on unchanged.
 */
package cz.sw.upis.upisand;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class FCMService extends FirebaseMessagingService {

    public static final String NOTIFICATION_CHANNEL_ID = "4321";
    private NotificationManager notificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("ContentValues", "Notification Message Body: " + remoteMessage.getData().get("message"));
        sendNotification(remoteMessage.getData().get("message"));

    }



    private void sendNotification(String messageBody) {
        if(notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        buildNotification(messageBody);

    }

    private void buildNotification(String messageBody) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra(MainActivity.NOTIFICATION_KEY, true);
        intent.putExtra(MainActivity.NOTIFICATION_KEY_MSG,messageBody);

        // One random value from 0 to 999 serves as the extra, the PendingIntent request code and
        // the notification id, so a new message usually gets its own notification and intent
        // instead of replacing the last; equal draws replace each other.
        int msgId = new Random().nextInt(1000);
        intent.putExtra(MainActivity.NOTIFICATION_ID,msgId);
        // FLAG_ONE_SHOT makes the intent usable once; FLAG_IMMUTABLE keeps its extras fixed.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), msgId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // From Android O a notification needs an existing channel, and the lights and vibration
        // set here take effect there, while the builder's vibrate, lights and sound settings apply
        // on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel =
                    new NotificationChannel
                            (NOTIFICATION_CHANNEL_ID, "PRG_PUSH", NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);

            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 100, 100});

            notificationManager.createNotificationChannel(notificationChannel);

        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,NOTIFICATION_CHANNEL_ID)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.push_logo)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{1000, 1000, 1000})
                .setLights(Color.GREEN, 250 , 2000)
                .setContentTitle(getString(R.string.flightChange))
                .setContentText(messageBody);

        notificationBuilder.setContentIntent(pendingIntent);

        notificationManager.notify(msgId, notificationBuilder.build());
        sendBroadcast(new Intent(AviationConstants.REFRESH_MY_FLIGHT));
    }

}
