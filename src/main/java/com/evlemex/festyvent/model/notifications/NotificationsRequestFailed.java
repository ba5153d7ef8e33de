/*
 * Empty class carrying no data; only its type tells anything.
 */
package com.evlemex.festyvent.model.notifications;

public class NotificationsRequestFailed {
}
