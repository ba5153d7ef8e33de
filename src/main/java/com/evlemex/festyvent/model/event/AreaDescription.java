package com.evlemex.festyvent.model.event;

public class AreaDescription {
    /**
     * "payments" hides the area's times until the user has paid for them.
     */
    private String hideTimesForPerformances;

    public String getHideTimesForPerformances() {
        return hideTimesForPerformances;
    }
}
