/*
 * Holds the notification texts as a list of strings, which is null until filled.
 */
package com.evlemex.festyvent.model.notifications;

import java.util.ArrayList;

public class NotificationsResponse {
    private ArrayList<String> notifications;

    public ArrayList<String> getNotifications() {
        return notifications;
    }
}
