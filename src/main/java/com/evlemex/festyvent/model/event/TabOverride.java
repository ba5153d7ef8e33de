/*
 * Holds the settings for one app tab: labels, URLs, menu and login flags, header content and a
 * list of TabDetails entries. All state is held in plain fields with getters and setters. Only two
 * getters do more than return a field: getTabDetails sorts the details list by position before
 * returning it, and getHeaderText turns escaped newlines into real line breaks.
 */
package com.evlemex.festyvent.model.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TabOverride {

    private String webURL;
    private String label;
    private String iconImage;
    private String passwordURL;
    private boolean extendedMenu;
    private boolean loginRequired;
    private boolean favouritesButton;
    private String  group;
    private String tabType;
    private boolean drawerMenu;
    private boolean calendarViewEnabled;
    private String advertisingUrl;
    private String tag;
    private boolean permanentPerformance;
    private String headerImage;
    private String headerText;
    private int timeForward;
    /**
     * Starts as an empty list, so getTabDetails can sort it even if setTabDetails is never called.
     */
    private ArrayList<TabDetails> tabDetails = new ArrayList<>();
    /**
     * Has no default, so it stays null until setTabImages is called.
     */
    private ArrayList<String> tabImages;
    private TabInstructions tabInstructions;
    private int position;

    public String getAdvertisingUrl() {
        return advertisingUrl;
    }

    public void setAdvertisingUrl(String advertisingUrl) {
        this.advertisingUrl = advertisingUrl;
    }

    public String getTabType() {
        return tabType;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIconImage() {
        return iconImage;
    }

    public void setIconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    public String getPasswordURL() {
        return passwordURL;
    }

    public void setPasswordURL(String passwordURL) {
        this.passwordURL = passwordURL;
    }

    public String getWebURL() {
        return webURL;
    }

    public void setWebURL(String webURL) {
        this.webURL = webURL;
    }

    public boolean isExtendedMenu() {
        return extendedMenu;
    }

    public void setExtendedMenu(boolean extendedMenu) {
        this.extendedMenu = extendedMenu;
    }

    public boolean isDrawerMenu() {
        return drawerMenu;
    }

    public void setDrawerMenu(boolean drawerMenu) {
        this.drawerMenu = drawerMenu;
    }

    public boolean isFavouritesButton() {
        return favouritesButton;
    }

    public void setFavouritesButton(boolean favouritesButton) {
        this.favouritesButton = favouritesButton;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    /**
     * Sorts the stored list in place on each call and then returns that same list, not a copy. A
     * list passed to setTabDetails is therefore reordered too, and the result stays in ascending
     * position order.
     */
    public ArrayList<TabDetails> getTabDetails() {
        Collections.sort(tabDetails, new Comparator<TabDetails>() {
            @Override
            public int compare(TabDetails s1, TabDetails s2) {
                // Orders by ascending position: positions 3 and 1 give 2, which is positive, so
                // the entry at 1 sorts first.
                return s1.getPosition() - s2.getPosition();
            }
        });
        return tabDetails;
    }

    public void setTabDetails(ArrayList<TabDetails> tabDetails) {
        this.tabDetails = tabDetails;
    }

    public ArrayList<String> getTabImages() {
        return tabImages;
    }

    public void setTabImages(ArrayList<String> tabImages) {
        this.tabImages = tabImages;
    }

    public TabInstructions getTabInstructions() {
        return tabInstructions;
    }

    public void setTabInstructions(TabInstructions tabInstructions) {
        this.tabInstructions = tabInstructions;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isCalendarViewEnabled() {
        return calendarViewEnabled;
    }

    public void setCalendarViewEnabled(boolean calendarViewEnabled) {
        this.calendarViewEnabled = calendarViewEnabled;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isPermanentPerformance() {
        return permanentPerformance;
    }

    public void setPermanentPerformance(boolean permanentPerformance) {
        this.permanentPerformance = permanentPerformance;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
    }

    public String getHeaderText() {
        // Replaces each two-character sequence of a backslash and an n with the platform line
        // separator. For example, the stored text Doors\nOpen becomes two lines. A null header
        // gives an empty string, so callers never receive null.
        return headerText != null ? headerText.replace("\\n", System.lineSeparator()) : "";
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public int getTimeForward() {
        return timeForward;
    }

    public void setTimeForward(int timeForward) {
        this.timeForward = timeForward;
    }
}
