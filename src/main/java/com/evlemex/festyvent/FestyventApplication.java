package com.evlemex.festyvent;

import android.app.Application;
import android.content.Context;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.regions.Regions;
import com.evlemex.festyvent.model.shareFavourites.RefreshServerUser;
import com.evlemex.festyvent.tools.bus.SaveServerUser;
import com.evlemex.festyvent.tools.bus.UserLoginSuccess;
import com.evlemex.festyvent.tools.net.ConnectionManager;
import com.evlemex.festyvent.tools.serv.Login;
import com.evlemex.festyvent.view.root.StaticDataBuildInfo;

import im.getsocial.sdk.GetSocial;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Starts the app's services: the connection to the API server, the community SDK and the one
 * Login that turns bus events into their calls.
 */
public class FestyventApplication extends Application {
    private static Context appContext;
    private static ConnectionManager connectionManager;
    private static PinpointManager pinpointManager;
    Login login;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        connectionManager = new ConnectionManager(getString(R.string.serverUrl));
        pinpointManager = null;
        GetSocial.init(this);
        EventBus.getDefault().register(this);
        login = new Login(this);
    }

    public static ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    /**
     * Pinpoint is fed by the signed-in user's credentials, and talks to the API server.
     */
    public static synchronized PinpointManager getPinpointManager(Context context) {
        if (pinpointManager == null) {
            PinpointConfiguration configuration = new PinpointConfiguration(context.getApplicationContext(),
                    context.getString(R.string.pinpointAppId), Regions.EU_WEST_1, AWSMobileClient.getInstance());
            pinpointManager = new PinpointManager(configuration);
            pinpointManager.getPinpointContext().getPinpointServiceClient().setEndpoint(context.getString(R.string.serverUrl));
        }
        return pinpointManager;
    }

    public static boolean isPlatinumApp() {
        return appType().equals("platinum");
    }

    /**
     * Platinum apps belong to a programme too, so they count as gold.
     */
    public static boolean isGoldApp() {
        return isPlatinumApp() || appType().equals("gold");
    }

    public static boolean isSilverApp() {
        return appType().equals("silver");
    }

    private static String appType() {
        return StaticDataBuildInfo.getInstance(appContext).getAppType().toLowerCase();
    }

    /**
     * The saved user is the current one from now on.
     */
    @Subscribe
    public void onEvent(SaveServerUser saveServerUser) {
        EventBus.getDefault().postSticky(saveServerUser.getServerUser());
    }

    /**
     * A signed-in user is loaded from the server.
     */
    @Subscribe
    public void onEvent(UserLoginSuccess userLoginSuccess) {
        EventBus.getDefault().post(new RefreshServerUser());
    }
}
