package com.evlemex.festyvent.tools.bus;

/**
 * A position of -1 means the next day; any other is the index of the day to show.
 */
public class IncreaseDay {
    private int setPosition;

    public IncreaseDay(int setPosition) {
        this.setPosition = setPosition;
    }

    public int getSetPosition() {
        return setPosition;
    }
}
