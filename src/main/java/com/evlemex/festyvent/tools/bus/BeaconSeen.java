/*
 * Beacon sighting given by its UUID string and its major and minor numbers, on top of what
 * EventUid holds. The constructor leaves the timestamp unset, so it stays null until setTimestamp
 * is called.
 */
package com.evlemex.festyvent.tools.bus;

import java.util.Date;

public class BeaconSeen extends EventUid {
    private String beaconUuid;
    private int major;
    private int minor;
    private Date timestamp;

    public BeaconSeen(String beaconUuid, int major, int minor) {
        this.beaconUuid = beaconUuid;
        this.major = major;
        this.minor = minor;
    }

    public String getBeaconUuid() {
        return beaconUuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
