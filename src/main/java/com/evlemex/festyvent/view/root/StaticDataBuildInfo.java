package com.evlemex.festyvent.view.root;

import android.content.Context;

import com.evlemex.festyvent.R;

/**
 * What this build of the app is: its type ("silver" for one event, "gold" for a programme,
 * "platinum", or "festyvent") and the ids and URLs that go with it, from string resources.
 */
public class StaticDataBuildInfo {
    private static StaticDataBuildInfo instance;

    private final String appType;
    private final String eventId;
    private final String programmeId;
    private final String platinumId;
    private final String postcardUrl;

    private StaticDataBuildInfo(Context context) {
        appType = context.getString(R.string.appType);
        eventId = context.getString(R.string.eventId);
        programmeId = context.getString(R.string.programmeId);
        platinumId = context.getString(R.string.platinumId);
        postcardUrl = context.getString(R.string.postcardUrl);
    }

    public static synchronized StaticDataBuildInfo getInstance(Context context) {
        if (instance == null) {
            instance = new StaticDataBuildInfo(context.getApplicationContext());
        }
        return instance;
    }

    public String getAppType() {
        return appType;
    }

    public String getEventId() {
        return eventId;
    }

    public String getProgrammeId() {
        return programmeId;
    }

    public String getPlatinumId() {
        return platinumId;
    }

    public String getPostcardUrl() {
        return postcardUrl;
    }
}
