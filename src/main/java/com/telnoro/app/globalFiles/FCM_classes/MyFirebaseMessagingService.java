/*
 * Turns incoming Firebase data messages into a system notification that opens SplashActivity when
 * tapped. onMessageReceived checks the stored log-in state and only then hands the message's data
 * map to sendNotification. sendNotification copies the map's fields into instance fields and
 * builds the notification from them. Because those fields live on the service object, a later
 * message can reuse values left by an earlier one.
 */
package com.telnoro.app.globalFiles.FCM_classes;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telnoro.app.R;
import com.telnoro.app.SplashActivity;
import com.telnoro.app.globalFiles.Globally;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";


    /**
     * Hold the last parsed body, title, icon and id; message is always reset, but the others keep
     * old values when a key is missing.
     */
    String message,title,icon,qId;
    SharedPreferences mPreferences;
    SharedPreferences.Editor mEdit;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        mPreferences = getApplicationContext().getSharedPreferences("com.instaCoupon", MODE_PRIVATE);

        mEdit = mPreferences.edit();

        Log.e("------data-----", "" +remoteMessage);

        Log.d(TAG, "From: " + remoteMessage.getFrom());

       Map<String,String> data= remoteMessage.getData();
        Log.e("--data--",""+data);

        // Notifications are shown only when the stored log-in state "regStatus" equals "true",
        // ignoring case; after log-out it reads as "" and the message is dropped.
        if(Globally.getRegStatus("regStatus", getApplicationContext()).equalsIgnoreCase("true")) {
            Log.e("------iffff-----", "" + remoteMessage);

            sendNotification(data);
        }else {
            Log.e("------elseeeee-----", "" +remoteMessage);
        }
    }




    private void sendNotification(Map<String,String> data) {

        // Wraps the string map so the has/getString checks can be used on its keys.
        JSONObject jsonObject = new JSONObject(data);
        // body (empty when missing) and icon are optional, but a missing title or id throws here; the
        // exception is only logged and the notification is still posted, with earlier values left in
        // the fields.
        try {
            if(jsonObject.has("body")) {
                message = jsonObject.getString("body");
            } else {
                message = "";
            }
            title = jsonObject.getString("title");
            if(jsonObject.has("icon")) {
                icon = jsonObject.getString("icon");
            }
            qId = jsonObject.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        // If SplashActivity is already in the task, the activities above it are closed and it is
        // brought to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With FLAG_ONE_SHOT the pending intent can be sent only once, so a second tap on the same
        // notification does nothing.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Resources res = this.getResources();
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // BigTextStyle shows the full body when the notification is expanded, while the collapsed
        // view shows it as a single line.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_icon)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.app_icon))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 means each new message replaces the notification already shown rather
        // than adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
