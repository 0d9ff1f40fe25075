/*
 * Reports a tapped notification together with its position in the list.
 */
package com.zallatra.ui.interfaces;

import com.zallatra.data.model.Notifications;

public interface OnNotificationsClickListener {
    void onNotification(Notifications notification, int position);
}
