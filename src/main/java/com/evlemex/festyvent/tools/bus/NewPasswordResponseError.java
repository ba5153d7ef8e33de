/*
 * An empty marker type; the outcome is told by its class alone.
 */
package com.evlemex.festyvent.tools.bus;

public class NewPasswordResponseError {
}
