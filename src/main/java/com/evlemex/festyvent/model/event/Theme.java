package com.evlemex.festyvent.model.event;

public class Theme {
    private String primaryColour;
    private String secondaryColour;
    private String textColour;
    /**
     * Performances up to this hour of the night still count as the day before.
     */
    private int hoursPastMidnight;

    public String getPrimaryColour() {
        return primaryColour;
    }

    public String getSecondaryColour() {
        return secondaryColour;
    }

    public String getTextColour() {
        return textColour;
    }

    public int getHoursPastMidnight() {
        return hoursPastMidnight;
    }
}
