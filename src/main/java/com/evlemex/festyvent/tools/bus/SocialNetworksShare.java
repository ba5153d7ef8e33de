/*
 * Carries a network type as an int and reads it back unchanged.
 */
package com.evlemex.festyvent.tools.bus;

public class SocialNetworksShare {
    private int type;

    public SocialNetworksShare(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
