/*
 * Saves each new Firebase Messaging registration token into Settings as the customer's push token,
 * and leaves incoming messages to the base class.
 */
package com.zallatra.utilities;

import com.zallatra.tools.Settings;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Settings settings = new Settings(getApplicationContext());
        settings.setCustomerPushNotificationToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
    }
}
