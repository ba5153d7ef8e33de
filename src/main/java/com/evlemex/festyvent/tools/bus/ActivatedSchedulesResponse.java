package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.event.Lineup;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The schedules shared with the user: each friend's username with the lineups they flagged.
 */
public class ActivatedSchedulesResponse {
    private HashMap<String, ArrayList<Lineup>> schedules;

    public ActivatedSchedulesResponse() {
        schedules = new HashMap<>();
    }

    public HashMap<String, ArrayList<Lineup>> getSchedules() {
        return schedules;
    }
}
