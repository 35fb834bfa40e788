/*
 * Turns push data messages into notifications for a logged-in student and keeps the current push
 * token in prefs as RegId, which the login screen sends. onMessageReceived parses the JSON held
 * under the "message" data key, then picks the channel builder on Android O and above or the plain
 * builder below it. Both builders encode the lowercased type and the student id, joined by
 * "#@#@#", into the intent action that MainActivity receives.
 */
package com.student;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.credojoy.student.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Reloaded in each callback, so it never depends on one callback having run before another.
     */
    SharedPreferences prefs;

    /**
     * Used below Android O: type becomes the title, title becomes the content and the expanded
     * text, and message becomes the subtext.
     */
    private void showNotification(int id, String title, String message, CharSequence type, String studentId, String studentTransId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_notification);
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // For example, type "Homework" and studentId "42" give the action "homework#@#@#42".
        // Pending intents whose actions differ stay distinct even though all of them use request
        // code 0.
        intent.setAction(type.toString().toLowerCase() + "#@#@#" + studentId);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.setContentTitle(type);
        builder.setContentText(title);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(title);
        builder.setStyle(style);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        builder.setVibrate(new long[]{500, 1000});
        Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + getPackageName() + "/2131755014");
        builder.setSound(alarmSound);
        builder.setLights(Color.BLUE, 3000, 3000);
        builder.setSubText(message);
        builder.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The payload's id is the notification id, so a later message with the same id replaces
        // the earlier notification.
        notificationManager.notify(id, builder.build());
    }

    /**
     * Builds the same content as showNotification but attached to the "schoolApp" channel. On
     * Android O and above, the channel's lights, vibration and importance govern how the
     * notification behaves.
     */
    private void showNotificationWithChannel(int id, String title, String message, CharSequence type, String studentId, String studentTransId) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(type.toString().toLowerCase() + "#@#@#" + studentId);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "schoolApp");
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentIntent(intent);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.setContentTitle(type);
        builder.setContentText(title);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(title);
        builder.setStyle(style);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        builder.setVibrate(new long[]{500, 1000});
        Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + getPackageName() + "/2131755014");
        builder.setSound(alarmSound);
        builder.setLights(Color.BLUE, 3000, 3000);
        builder.setSubText(message);
        builder.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every message; creating a channel with an id that already exists does
            // not change its behaviour settings.
            NotificationChannel notificationChannel = new NotificationChannel("schoolApp", "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            assert notificationManager != null;
            builder.setChannelId("schoolApp");
            notificationManager.createNotificationChannel(notificationChannel);
        }
        assert notificationManager != null;
        notificationManager.notify(id, builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        prefs = getSharedPreferences("StudentPref", MODE_PRIVATE);
        // Messages arriving while logged out, or without a "message" key, are dropped silently.
        if (prefs.getBoolean("isLogin", false) && remoteMessage.getData().get("message") != null) {

            int id = 0;
            String title = "";
            String message = "";
            String type = "";
            String studentId = "";
            String studentTransId = "";
            try {
                JSONObject jsonObject = new JSONObject(remoteMessage.getData().get("message"));
                // StudentId and StudentTransId are optional and default to "". type, title,
                // message and id are required, and any missing one returns without a notification.
                if (jsonObject.has("StudentId")) {
                    studentId = jsonObject.getString("StudentId");
                }
                if (jsonObject.has("StudentTransId")) {
                    studentTransId = jsonObject.getString("StudentTransId");
                }
                type = jsonObject.getString("type");
                title = jsonObject.getString("title");
                message = jsonObject.getString("message");
                id = jsonObject.getInt("id");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showNotificationWithChannel(id, title, message, type, studentId, studentTransId);
            } else {
                showNotification(id, title, message, type, studentId, studentTransId);
            }

        }
    }

    /**
     * Keeps RegId current whenever the push token is replaced, in addition to the token request
     * the login screen makes at start.
     */
    @Override
    public void onNewToken(String token) {
        Log.d("Token", "Refreshed token: " + token);
        prefs = getSharedPreferences("StudentPref", MODE_PRIVATE);
        prefs.edit().putString("RegId", token).apply();
    }
}
