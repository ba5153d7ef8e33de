/*
 * Holds a tab's position as an int, which is zero unless set.
 */
package com.evlemex.festyvent.model.event;

public class TabDetails {
    private int position;

    public int getPosition() {
        return position;
    }
}
