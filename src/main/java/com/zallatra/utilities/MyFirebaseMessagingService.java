/*
 * Turns each incoming Firebase message into one PushNotificationMessage.notify call. The texts
 * come from the data map when it has a title, and otherwise from the notification payload. When
 * the data map has object_type, the object fields are also read, and the other_data JSON is parsed
 * into a NotificationsObject that supplies the store and order ids. Without object_type, the
 * object fields are passed as nulls and zeros.
 */
package com.zallatra.utilities;

import com.zallatra.data.model.NotificationsObject;
import com.zallatra.tools.Tools;
import com.zallatra.ui.components.PushNotificationMessage;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * MESSAGE reads the "action" key and not "body", so the short message text is that value,
     * while "body" fills the big message.
     */
    private static final String MESSAGE = "action";
    private static final String BIGMESSAGE = "body";
    private static final String TITLE = "title";
    private static final String ACTION = "action";

    private static final String URL = "url";
    private static final String OBJECT_JSON = "object_json";
    private static final String OBJECT_ID = "notification_id";
    private static final String OBJECT = "object_type";
    private static final String OBJECT_NAME = "object_name";
    private static final String OBJECT_OTHER_DATA = "other_data";


    /**
     * Receives push data and shows it as a notification.
     *
     * @param remoteMessage the received message
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // True only when the data map supplied the texts, which tells notify which source was
        // used.
        boolean isData = false;
        String notification_title = "";
        String notification_message = "";
        String notification_bigMessage = "";
        String notification_url = "";


        // A data map without a title falls through to the notification payload. If neither source
        // applies, all texts stay empty strings.
        if (remoteMessage.getData() != null && !remoteMessage.getData().isEmpty() && remoteMessage.getData().get(TITLE) != null) {
            isData = true;
            Tools.log("push Data ",new Gson().toJson(remoteMessage.getData()));
            notification_title = remoteMessage.getData().get(TITLE);
            notification_message = remoteMessage.getData().get(MESSAGE);
            notification_url = remoteMessage.getData().get(URL);
            notification_bigMessage = remoteMessage.getData().get(BIGMESSAGE);
        } else  if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null && !remoteMessage.getNotification().getBody().isEmpty()) {
            Tools.log("push notification ",new Gson().toJson(remoteMessage.getNotification()));
             notification_title = remoteMessage.getNotification().getTitle();
            notification_message = remoteMessage.getNotification().getBody();
             // The body fills both the message and the big message, and the url stays "" in this
             // branch.
             notification_bigMessage = remoteMessage.getNotification().getBody();
        }


       // Data Notification
          String object = "";
          String object_json = "";
          String object_Name = "";
          String object_ID = "";

          NotificationsObject notificationsObject = null;

          // Zero means "absent": each id changes only when other_data gives a non-zero value.
          int storeID = 0;
          int orderID = 0;
        if (remoteMessage.getData() != null && remoteMessage.getData().containsKey(OBJECT)) {
            // Message contains an object payload
            object = remoteMessage.getData().get(OBJECT);
            if (remoteMessage.getData().containsKey(OBJECT_JSON)) {
                object_json = remoteMessage.getData().get(OBJECT_JSON);
            }
            if (remoteMessage.getData().containsKey(OBJECT_ID)) {
                object_ID = remoteMessage.getData().get(OBJECT_ID);
                Tools.log("objectID ",""+object_ID);
            }
            if (remoteMessage.getData().containsKey(OBJECT_NAME)) {
                object_Name = remoteMessage.getData().get(OBJECT_NAME);
            }

            if (remoteMessage.getData().containsKey(OBJECT_OTHER_DATA)){

                // Gson returns null for a missing value and throws JsonSyntaxException for
                // malformed JSON, which is not caught here.
                notificationsObject = new Gson().fromJson(remoteMessage.getData().get(OBJECT_OTHER_DATA),NotificationsObject.class);
            }

            if (notificationsObject != null && notificationsObject.getStore_id()!=0){
                storeID = notificationsObject.getStore_id();
            }

            if (notificationsObject != null && notificationsObject.getOrder_id()!=0){
                orderID = notificationsObject.getOrder_id();
            }

            // The message id from Firebase is passed along with the parsed fields, order id and
            // store id.
            PushNotificationMessage.notify(this, isData, remoteMessage, notification_title, notification_message, notification_bigMessage,
                    notification_url, object, object_ID, object_Name, remoteMessage.getMessageId(), object_json,orderID,storeID,notificationsObject);

        } else {

            // Without object_type, the object name, id and type are null, the JSON is "", and both
            // ids are 0.
            if (remoteMessage.getData() != null && remoteMessage.getMessageId() != null) {
                PushNotificationMessage.notify(this, isData, remoteMessage, notification_title, notification_message, notification_bigMessage,
                        notification_url, null, null, null, remoteMessage.getMessageId(), "",0,0,null);
            } else {
                PushNotificationMessage.notify(this, isData, remoteMessage, notification_title, notification_message, notification_bigMessage,
                        notification_url, null, null, null, remoteMessage.getMessageId(), "",0,0,null);
            }
        }
    }


}
