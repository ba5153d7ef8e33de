/*
 * Checks how TabOverride sorts its tab details and decodes its header text.
 */
package com.evlemex.festyvent.model.event;

import static com.evlemex.festyvent.tools.net.ConnectionManager.GSON;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TabOverrideTest {

    @Test
    public void tabDetailsSortByPositionKeepingTies() {
        // Two entries share position 2, so the test also checks that ties keep their given order.
        List<TabDetails> given = Arrays.asList(GSON.fromJson("[{position: 2}, {position: 1}, {position: 2}, {position: 0}]", TabDetails[].class));
        TabOverride tab = new TabOverride();
        tab.setTabDetails(new ArrayList<>(given));
        // Expected order: position 0, then 1, then the first position-2 entry, then the second
        // one.
        assertEquals(List.of(given.get(3), given.get(1), given.get(0), given.get(2)), tab.getTabDetails());
    }

    @Test
    public void headerTextBreaksLines() {
        // After JSON decoding the header holds a backslash followed by n, and the getter turns
        // each such pair into a line break.
        assertEquals("Gates\nOpen\nat 6", GSON.fromJson("{headerText: 'Gates\\\\nOpen\\\\nat 6'}", TabOverride.class).getHeaderText());
        // A tab with no header text gives an empty string.
        assertEquals("", new TabOverride().getHeaderText());
    }
}
