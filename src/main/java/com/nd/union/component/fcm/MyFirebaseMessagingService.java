/*
 * Firebase messaging service that passes push events into the component framework. A new token is
 * sent to the component manager as the setFcmToken action. A received message, unless its data
 * holds af-uinstall-tracking, is shown as a system notification when it has a notification
 * payload; tapping it relaunches the app with the message data as intent extras. Every accepted
 * message then triggers updateFcmTokenAgain. Exceptions thrown while the base class handles an
 * intent are printed rather than rethrown.
 */
package com.nd.union.component.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nd.union.component.ComponentManager;
import com.nd.union.util.LogUtils;

import java.util.Map;
import java.util.Random;
import java.util.Set;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Incremented for each notification built and shown as that notification's number; the count
     * lasts only as long as this service instance.
     */
    private int numMessages = 0;

    /**
     * token变化时回调，将新token转交给FcmComponent
     *
     * @param token 新的token
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        sendRegistrationToServer(token);
    }


    private void sendRegistrationToServer(String token) {
        Log.d("FcmComponent","sendRegistrationToServer's token=" + token);
        Bundle bundle = new Bundle();
        bundle.putString("token",token);
        ComponentManager.getInstance().sendComponentMessage(getApplicationContext(),"setFcmToken",bundle);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // 忽略AppsFlyer的卸载追踪消息
        if (remoteMessage == null || remoteMessage.getData().containsKey("af-uinstall-tracking")) {

            return;
        }
        Map<String, String> data = remoteMessage.getData();

        LogUtils.d("FcmComponent onMessageReceived " + data.toString());

        // Only messages with a notification payload produce a visible notification; data-only
        // messages are logged and still trigger the token refresh below.
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        if (notification != null) {
            this.sendNotification(notification, data);

        }
        // Every accepted message, shown or not, asks the component manager to re-read and re-send
        // the token.
        ComponentManager.getInstance().sendComponentMessage(getApplicationContext(),"updateFcmTokenAgain",new Bundle());
    }


    /**
     * 根据消息体或消息属性创建通知
     */
    private void sendNotification(RemoteMessage.Notification notification, Map<String, String> data) {
        Context context = getBaseContext();

        Bundle bundle = new Bundle();


        // Each data entry becomes a string extra, so the launched activity can read the message
        // data.
        if (data != null && !data.isEmpty()) {

            Set<String> keySet = data.keySet();
            if (keySet != null && !keySet.isEmpty()) {
                for (String key : keySet) {
                    bundle.putString(key, data.get(key));
                }
            }

        }

        // The launch intent of this app's own package; putExtras copies the bundle into it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.putExtras(bundle);

        Random random = new Random();
        // The request code is a multiple of 1000 from 1000 to 1000000; for example, nextInt
        // returning 41 gives 42000. Distinct codes stop FLAG_UPDATE_CURRENT from overwriting the
        // extras of another notification's PendingIntent, but two draws can still coincide.
        int requestCode = (random.nextInt(1000) + 1) * 1000;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, /* Request code */
                requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = "default";
        // The small icon is looked up at runtime as a drawable named ic_notification in the app
        // package; getIdentifier returns 0 when no such drawable exists.
        int smallIcon = context.getResources().getIdentifier("ic_notification", "drawable", context.getPackageName());


        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setContentTitle(notification.getTitle())
                        .setContentText(notification.getBody())
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent)
                        .setContentInfo("Hello")
                        .setLights(Color.RED, 1000, 300)
                        .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                        .setNumber(++numMessages)
                        .setSmallIcon(smallIcon);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O every notification needs a channel; calling createNotificationChannel
        // again with the existing default id does not reset settings the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "FCM", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Firebase Cloud Messaging");
            channel.setShowBadge(true);
            channel.canShowBadge();
            channel.enableLights(true);
            channel.setLightColor(Color.RED);

            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});


            assert notificationManager != null;
            notificationManager.createNotificationChannel(channel);

        }

        // The id is drawn the same way as the request code, so two notifications that get equal
        // ids replace each other.
        int notifyId = (random.nextInt(1000) + 1) * 1000;
        assert notificationManager != null;
        notificationManager.notify(notifyId /* ID of notification */, notificationBuilder.build());

    }


    private void handleMessage(Map<String, String> data) {
        handleMoreTypeMsg(data);
    }

    /**
     * 普通处理类别
     */
    private void handleMoreTypeMsg(Map<String, String> data) {
    }

    @Override
    public void handleIntent(Intent intent) {
        // Exceptions from the base class handling are printed and swallowed, so they do not
        // propagate out of the service.
        try {
            super.handleIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
