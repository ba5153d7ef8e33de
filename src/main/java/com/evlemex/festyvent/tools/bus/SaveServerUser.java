package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.user.ServerUser;

/**
 * Asks for the user to be kept: the application posts it sticky, which is how the rest of the app
 * sees the current user.
 */
public class SaveServerUser {
    private ServerUser serverUser;

    public SaveServerUser(ServerUser serverUser) {
        this.serverUser = serverUser;
    }

    public ServerUser getServerUser() {
        return serverUser;
    }
}
