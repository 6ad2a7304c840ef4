/*
 * Handles Firebase Cloud Messaging callbacks: it stores new registration tokens in shared
 * preferences and turns incoming messages into a Bundle. onMessageReceived fills that bundle with
 * the raw data JSON, a title and a body, then routes it by app visibility. While the app is
 * visible the bundle is broadcast locally as FCM_MESSAGE. Otherwise
 * generateNewCustomizedNotification posts a notification that opens AlertActivity with the same
 * extras. The FCM_MSG_* keys are the only data either path carries.
 */
package tw.rallafen.project.hichannelandroid.firebase.cloudmessaging;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

import tw.rallafen.project.hichannelandroid.Constants;
import tw.rallafen.project.hichannelandroid.MainApplication;
import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.activities.AlertActivity;
import tw.rallafen.project.rtbaseframework.utils.SharedPreferencesUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService{

    private static final String TAG = "MyFirebaseMessagingService";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        String registrationTokenValue = SharedPreferencesUtils.retrieveStringFromSharePreference(
                MyFirebaseMessagingService.this, "_registrationTokenValue");
        // A stored null fails equals, so the first token is saved too. A changed token is written
        // and registrationUpdated is set to true; an unchanged token writes nothing.
        if (!token.equals(registrationTokenValue)) {
            SharedPreferencesUtils.updateStringInSharePreference(MyFirebaseMessagingService.this,
                    "_registrationTokenValue", token);
            SharedPreferencesUtils.updateBooleanInSharePreference(MyFirebaseMessagingService.this,
                    "registrationUpdated", true);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Bundle bundle = new Bundle();

        // The whole data map is kept as one JSON string, and the two custom keys, when present,
        // fill the title and body.
        if (remoteMessage.getData().size() > 0) {
            JSONObject messageJSON = new JSONObject(remoteMessage.getData());
            bundle.putString("FCM_MSG_JSON", messageJSON.toString());

            Map<String,String> receivedData = remoteMessage.getData();
            if (receivedData.containsKey("my_custom_title")) {
                bundle.putString("FCM_MSG_TITLE", receivedData.get("my_custom_title"));
            }
            if (receivedData.containsKey("my_custom_body")) {
                bundle.putString("FCM_MSG_BODY", receivedData.get("my_custom_body"));
            }

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Notification fields are written after the data fields, so they override them. The
            // body is always replaced, even by a null body, while the title is replaced only when
            // it is non-null.
            bundle.putString("FCM_MSG_BODY", remoteMessage.getNotification().getBody());
            if (remoteMessage.getNotification().getTitle() != null) {
                bundle.putString("FCM_MSG_TITLE", remoteMessage.getNotification().getTitle());
            }
        }

        // Without an application instance, the message is neither broadcast nor shown.
        if (MainApplication.getInstance() != null) {
            if (MainApplication.getInstance().isApplicationVisible()) {
                // 應用程式在前景 - 透過 LocalBroadcastManager 廣播出去
                Intent intent = new Intent("FCM_MESSAGE").putExtras(bundle);
                LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(intent);
            } else {
                // 應用程式在背景 - 發送提示方塊
                generateNewCustomizedNotification(bundle);
            }
        }

    }

    private void generateNewCustomizedNotification(Bundle bundle) {
        // getString with a default gives "" for a missing or null body, so a message with a title
        // but no body posts no notification.
        String messageBody = bundle.getString("FCM_MSG_BODY", "");
        if (messageBody.isEmpty()) {
            return;
        }

        // Set pending intent
        Intent intent = new Intent(this, AlertActivity.class);
        // With CLEAR_TOP, if AlertActivity is already in the task, the activities above it are
        // closed and that instance receives the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);

        // FLAG_ONE_SHOT lets this pending intent fire only once. FLAG_UPDATE_CURRENT puts this
        // message's extras into a pending intent that an earlier notification left.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // Set the large icon
        Bitmap largeIcon = BitmapFactory.decodeResource(
                this.getResources(), R.drawable.notification_block_icon_192);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The notification title is always the app name; FCM_MSG_TITLE reaches only AlertActivity
        // through the extras. The large icon is scaled to 128 by 128 pixels without filtering.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.notification_status_bar_icon_96)
                .setLargeIcon(Bitmap.createScaledBitmap(largeIcon, 128, 128, false))
                .setContentTitle(this.getString(R.string.app_name))
                .setTicker(this.getString(R.string.app_name))
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // A fixed id means each new message replaces the previous notification instead of adding
        // another.
        notificationManager.notify(Constants.SERVICE_INT.FIREBASE_NOTIFICATION_ID, notificationBuilder.build());
    }


}
