/*
 * Holds the event's remote display settings as public boxed fields, so each can be missing (null)
 * rather than false or zero. Utils.getConf returns the instance of the event that is sticky on the
 * bus.
 */
package com.evlemex.festyvent.model.event;

/**
 * The event's remote configuration. A null field leaves the app's resource default in place.
 */
public class AppConfigurations {
    public Boolean lineupDayEnabled;
    public Boolean lineupDateEnabled;
    public Integer gridRowsBeforeAd;
    public Boolean artistScreenImageOverlayEnabled;
    public Boolean artistScreenTextEnabled;
    public Boolean performanceNewViewEnabled;
    public Boolean menuFromLanding;
    public Boolean landingCountDownEnabled;
    public String countDownColor;
    public String countDownReferenceDateAndroid;
    public String landingButtonBackgroundColour;
    public String landingButtonTextColour;
    public Boolean shareFavouritesEnabled;
    public String meetupAdminUrl;
    public String durationText;
}
