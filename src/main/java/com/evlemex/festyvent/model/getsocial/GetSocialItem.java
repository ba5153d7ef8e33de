/*
 * Lets activity entries and ad entries share one list. Each entry reports its kind through
 * getType, and callers then read either getActivity or getAdUrl.
 */
package com.evlemex.festyvent.model.getsocial;

import im.getsocial.sdk.communities.GetSocialActivity;

public interface GetSocialItem {

    enum ViewTypes {
        /**
         * getValue maps AD to 0 and ACTIVITY to 1.
         */
        AD(0),
        ACTIVITY(1);

        private final int value;

        private ViewTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    ViewTypes getType();
    GetSocialActivity getActivity();
    String getAdUrl();
}
