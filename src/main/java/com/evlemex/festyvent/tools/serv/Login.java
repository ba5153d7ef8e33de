/*
 * Bridges the app's EventBus to its account and server back ends. A single instance registers
 * itself as a subscriber when constructed, reacts to request events by calling AWSMobileClient,
 * the app's connection manager, GetSocial, Pinpoint, Google location services and Facebook
 * sharing, and posts result events back on the bus. Sign-in runs from UserLogin through the AWS
 * user-state listener to getTokens, which installs the access token and posts UserLoginSuccess;
 * that handler then registers the user with the server and asks for a GetSocial token. Most
 * handlers rely on the serverUser field, which arrives as a sticky ServerUser event and is cleared
 * on UserLogout. Location fixes arrive as LocationWrapper events, which update mostRecentLocation,
 * fill a buffered check-in list and release any FindmeSayHi request held while no location was
 * known.
 */
package com.evlemex.festyvent.tools.serv;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserState;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobile.client.UserStateListener;
import com.amazonaws.mobile.client.results.ForgotPasswordResult;
import com.amazonaws.mobile.client.results.SignInResult;
import com.amazonaws.mobile.client.results.SignUpResult;
import com.amazonaws.mobile.client.results.Tokens;
import com.amazonaws.mobile.client.results.UserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile.EndpointProfile;
import com.amazonaws.services.cognitoidentityprovider.model.UsernameExistsException;
import com.amazonaws.services.pinpoint.model.EndpointDemographic;
import com.amazonaws.services.pinpoint.model.EndpointLocation;
import com.amazonaws.services.pinpoint.model.EndpointRequest;
import com.amazonaws.services.pinpoint.model.EndpointUser;
import com.amazonaws.services.pinpoint.model.UpdateEndpointRequest;
import com.amazonaws.util.DateUtils;
import com.amazonaws.util.VersionInfoUtils;
import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.EventVisibility;
import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.LocationLatLon;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.location.LocationWrapper;
import com.evlemex.festyvent.model.notifications.NotificationsRequest;
import com.evlemex.festyvent.model.notifications.NotificationsRequestFailed;
import com.evlemex.festyvent.model.notifications.NotificationsResponse;
import com.evlemex.festyvent.model.platinum.Platinum;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.model.search.Events;
import com.evlemex.festyvent.model.shareFavourites.GetFriendsSharedTokenRequest;
import com.evlemex.festyvent.model.shareFavourites.RefreshServerUser;
import com.evlemex.festyvent.model.shareFavourites.RemoveFavouritesSharedWithMe;
import com.evlemex.festyvent.model.shareFavourites.ShareTokenRequest;
import com.evlemex.festyvent.model.shareFavourites.ShareTokenRequestFailed;
import com.evlemex.festyvent.model.shareFavourites.ShareTokenResponse;
import com.evlemex.festyvent.model.shareFavourites.StopSharingSchedule;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.AvatarGenerator;
import com.evlemex.festyvent.tools.Utils;
import com.evlemex.festyvent.tools.bus.ActivatedSchedulesRequest;
import com.evlemex.festyvent.tools.bus.ActivatedSchedulesResponse;
import com.evlemex.festyvent.tools.bus.ActivationFailed;
import com.evlemex.festyvent.tools.bus.AddEventToCalender;
import com.evlemex.festyvent.tools.bus.AttendableEvent;
import com.evlemex.festyvent.tools.bus.BeaconSeen;
import com.evlemex.festyvent.tools.bus.DelayedEventGoing;
import com.evlemex.festyvent.tools.bus.DelegateChangeImageRequest;
import com.evlemex.festyvent.tools.bus.DelegateImageChanged;
import com.evlemex.festyvent.tools.bus.DeleteAccountRequestSent;
import com.evlemex.festyvent.tools.bus.EventGoing;
import com.evlemex.festyvent.tools.bus.EventGoingFailed;
import com.evlemex.festyvent.tools.bus.EventGoingRequestBody;
import com.evlemex.festyvent.tools.bus.EventGoingSuccess;
import com.evlemex.festyvent.tools.bus.EventNotGoing;
import com.evlemex.festyvent.tools.bus.EventUid;
import com.evlemex.festyvent.tools.bus.FindMeResponse;
import com.evlemex.festyvent.tools.bus.FindmeSayHi;
import com.evlemex.festyvent.tools.bus.FindmeSayHiFailure;
import com.evlemex.festyvent.tools.bus.FindmeSayHiSuccess;
import com.evlemex.festyvent.tools.bus.ForgotPasswordRequest;
import com.evlemex.festyvent.tools.bus.ForgotPasswordResponseError;
import com.evlemex.festyvent.tools.bus.ForgotPasswordResponseSuccess;
import com.evlemex.festyvent.tools.bus.GetSocialBlockUserRequest;
import com.evlemex.festyvent.tools.bus.GetSocialFeedRequest;
import com.evlemex.festyvent.tools.bus.GetSocialRefreshFeed;
import com.evlemex.festyvent.tools.bus.GetSocialTokenRequest;
import com.evlemex.festyvent.tools.bus.GetSocialTokenResponse;
import com.evlemex.festyvent.tools.bus.GetSocialUnblockAllRequest;
import com.evlemex.festyvent.tools.bus.GetSocialUserLogout;
import com.evlemex.festyvent.tools.bus.LineupGoing;
import com.evlemex.festyvent.tools.bus.LineupNotGoing;
import com.evlemex.festyvent.tools.bus.NewPasswordRequest;
import com.evlemex.festyvent.tools.bus.NewPasswordResponseError;
import com.evlemex.festyvent.tools.bus.NewPasswordResponseSuccess;
import com.evlemex.festyvent.tools.bus.PhoneNumberUpdate;
import com.evlemex.festyvent.tools.bus.PhoneNumberUpdateError;
import com.evlemex.festyvent.tools.bus.PhoneNumberUpdateSuccess;
import com.evlemex.festyvent.tools.bus.PostPostcard;
import com.evlemex.festyvent.tools.bus.PostPostcardEmail;
import com.evlemex.festyvent.tools.bus.PostPostcardFacebook;
import com.evlemex.festyvent.tools.bus.PostPostcardTwitter;
import com.evlemex.festyvent.tools.bus.PostcardEmailUploadSuccess;
import com.evlemex.festyvent.tools.bus.PostcardShareFailed;
import com.evlemex.festyvent.tools.bus.PostcardShareSuccess;
import com.evlemex.festyvent.tools.bus.PostcardTwitterUploadSuccess;
import com.evlemex.festyvent.tools.bus.PostcardUploadResponse;
import com.evlemex.festyvent.tools.bus.RefreshTokens;
import com.evlemex.festyvent.tools.bus.RemoveEventFromCalender;
import com.evlemex.festyvent.tools.bus.SaveServerUser;
import com.evlemex.festyvent.tools.bus.SendDeleteAccountRequest;
import com.evlemex.festyvent.tools.bus.SocialNetworksShare;
import com.evlemex.festyvent.tools.bus.UpdateVisibilityError;
import com.evlemex.festyvent.tools.bus.UpdateVisibilitySuccess;
import com.evlemex.festyvent.tools.bus.UserContactLocate;
import com.evlemex.festyvent.tools.bus.UserCreate;
import com.evlemex.festyvent.tools.bus.UserLogin;
import com.evlemex.festyvent.tools.bus.UserLoginError;
import com.evlemex.festyvent.tools.bus.UserLoginSuccess;
import com.evlemex.festyvent.tools.bus.UserLogout;
import com.evlemex.festyvent.tools.bus.UserUpdateError;
import com.evlemex.festyvent.tools.bus.UserUpdateSuccess;
import com.evlemex.festyvent.tools.bus.WhoCanFindMeChoice;
import com.evlemex.festyvent.tools.net.AccessToken;
import com.evlemex.festyvent.tools.net.NetException;
import com.evlemex.festyvent.view.individualViews.LocationPermissionView;
import com.evlemex.festyvent.view.root.StaticDataBuildInfo;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.ByteArrayBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import im.getsocial.sdk.Communities;
import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.GetSocialError;
import im.getsocial.sdk.common.PagingQuery;
import im.getsocial.sdk.common.PagingResult;
import im.getsocial.sdk.communities.ActivitiesQuery;
import im.getsocial.sdk.communities.ConflictUser;
import im.getsocial.sdk.communities.GetSocialActivity;
import im.getsocial.sdk.communities.Identity;
import im.getsocial.sdk.communities.UserUpdate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the GoogleApiClient callbacks so that the instance itself can be handed to the
 * location client built in the FindmeSayHi handler; onConnected is where location updates are
 * actually requested.
 */
public class Login implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Latest user delivered by the ServerUser handler, and null before that and again after
     * UserLogout. Handlers that check it skip their user-dependent work while it is null, and
     * DelayedEventGoing waits for it to be set.
     */
    ServerUser serverUser;
    Date lastLocationUpdate;
    Context context;
    /**
     * Check-ins collected while a user is signed in. They are sent to /user/checkins at most once
     * every 60 seconds, trimmed to the newest 288 entries, and replaced with an empty list after a
     * send, after a failed send, and after each successful beacon post.
     */
    ArrayList<LocationWrapper> locations;
    /**
     * A FindmeSayHi request held until the first location arrives. The LocationWrapper handler
     * reposts it and then clears it.
     */
    private FindmeSayHi findmeSayHi;
    /**
     * Rebuilt for every FindmeSayHi that arrives while no location is known. onConnected and the
     * location listener both use it, and each disconnects it after a fix.
     */
    private GoogleApiClient mLocationClient;
    private LocationRequest mLocationRequest;
    private LocationListener locationListener;
    String TAGNAME = "LoginTag";
    /**
     * Set by each LocationWrapper event and never reset to null in this class. Once any fix has
     * arrived, every later FindmeSayHi is sent straight away using the latest stored fix.
     */
    LocationLatLon mostRecentLocation = null;

    /**
     * Maps the key "uuid-major-minor" to the time that beacon was last posted. The BeaconSeen
     * handler uses it to post each beacon at most once every five minutes.
     */
    HashMap<String, Date> beaconsSeen = new HashMap<>();

    /**
     * Registering with the bus before AWS initialization means that any sticky events already
     * posted for this class's sticky subscribers, such as a pending UserLogin or ServerUser, are
     * delivered straight away on async threads.
     */
    public Login(Context context) {
        this.context = context;
        locations = new ArrayList<>();
        EventBus.getDefault().register(this);

        // instantiate the AWSMobileClient
        initAmazon(context);
    }

    /**
     * The user-state listener is only added inside the success callback. If initialization fails,
     * the error is only logged and sign-ins never reach getTokens through the listener.
     */
    private void initAmazon(Context context) {
        AWSMobileClient.getInstance().initialize(context, new Callback<UserStateDetails>() {
            @Override
            public void onResult(final UserStateDetails userStateDetails) {
                final String TAG = "SIGN in";
                Log.d(TAG + "_DEBUG", "onResult: " + userStateDetails.getUserState());

                // once initialised, start listening for user state changes
                addUserStateListener();
            }

            @Override
            public void onError(final Exception e) {
                Log.e("AMAZON_DEBUG", "Initialization error.", e);
            }
        });
    }

    private void addUserStateListener() {
        AWSMobileClient.getInstance().addUserStateListener(new UserStateListener() {
            @Override
            public void onUserStateChanged(final UserStateDetails userStateDetails) {
                final String TAG = "user state changed";
                Log.d(TAG + "_DEBUG", "onResult: " + userStateDetails.getUserState());
                // fetch fresh tokens once the user is signed in
                if (userStateDetails.getUserState() != null) {
                    if (userStateDetails.getUserState() == UserState.SIGNED_IN) {
                        getTokens(true);
                    }
                }
            }

        });

    }

    /**
     * getTokens is called with true here as well, so a token refresh that yields an ID token also
     * posts UserLoginSuccess again. That re-runs the per-tier server registration and the
     * GetSocial token request.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(RefreshTokens refreshTokens) {
        getTokens(true);
    }



    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(GetSocialFeedRequest getSocialFeedRequest) {

        // Not sticky, so a request posted while GetSocial is not yet initialized is dropped rather
        // than kept for later.
        if (!GetSocial.isInitialized()) {
            return;
        }
        ActivitiesQuery query = ActivitiesQuery.activitiesInTopic("main");
        //get the activities of the main topic
        Communities.getActivities(new PagingQuery<>(query),
                (PagingResult<GetSocialActivity> result) -> {

                    //remember the creation time of the newest activity
                    List<GetSocialActivity> resultEntries = result.getEntries();
                    // The first entry of the page is taken as the newest. Its creation time goes
                    // into the "sharedPref" preferences file, which is a different file from the
                    // "sharedPrefs" file used for check-in timing.
                    if (resultEntries != null && resultEntries.size() > 0) {
                        SharedPreferences prefs = context.getSharedPreferences("sharedPref", Context.MODE_PRIVATE);
                        prefs.edit().putLong("get_social_last_message", resultEntries.get(0).getCreatedAt()).apply();
                    }
                }, (GetSocialError error) -> {
                    //Failed with error
                    Log.d(TAGNAME, "Get social feed failed" + error.getMessage());
                });
    }


    /**
     * Checks phone availability with the server first. A NetException from that check is treated
     * as "number in use": it posts UserUpdateError with that message and skips the Cognito update
     * entirely. Otherwise the attributes go to Cognito. On success the entered phone number and
     * username are copied into serverUser and saved. The postSuccessOrFail flag adds the
     * PhoneNumberUpdate success or error events on top of the general user-update events.
     */
    private void updateUserAttributes(Map<String, String> attributes, final boolean postSuccessOrFail) {
        try {
            if (attributes.containsKey("phone_number")) {
                // An empty phone_number is what getLastSix returns for fewer than six digits. It
                // skips the availability check but is still sent to Cognito with the other
                // attributes.
                if (attributes.get("phone_number").length() != 0) {
                    PhoneNumberUpdate phoneUpdate = new PhoneNumberUpdate(attributes.get("phone_number"));
                    FestyventApplication.getConnectionManager().callServer("/user/check-number-availability", "POST", phoneUpdate, false);
                }
            }

        AWSMobileClient.getInstance().updateUserAttributes(
                attributes,
                new Callback<List<UserCodeDeliveryDetails>>() {
                    @Override
                    public void onResult(final List<UserCodeDeliveryDetails> result) {
                        EventBus.getDefault().post(new UserUpdateSuccess());


                        // Only the attributes present in the map are copied into the local user.
                        // For example, a username-only update leaves the stored phone number
                        // untouched.
                        if(attributes.containsKey("custom:entered_phone_number")) {
                            serverUser.setPhoneNumber(attributes.get("custom:entered_phone_number"));
                        }
                        if(attributes.containsKey("preferred_username")) {
                            serverUser.setUsername(attributes.get("preferred_username"));
                        }
                        EventBus.getDefault().post(new SaveServerUser(serverUser));

                        if (postSuccessOrFail) {
                            EventBus.getDefault().post(new PhoneNumberUpdateSuccess());
                        }
                    }

                    @Override
                    public void onError(final Exception e) {
                        Log.e("AMAZON_DEBUG", "ERROR " + e.getMessage());
                        EventBus.getDefault().post(new UserUpdateError("Error when updating user"));
                        if (postSuccessOrFail) {
                            EventBus.getDefault().post(new PhoneNumberUpdateError("Error when updating phone number"));
                        }
                    }
                });

        } catch (NetException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new UserUpdateError(context.getString(R.string.map_phone_number_in_use)));
        }
    }

    /**
     * Posts nothing when the ID token string is null or the fetch fails. Every caller in this
     * class passes true, so each successful fetch ends with UserLoginSuccess.
     */
    private void getTokens(final boolean loginSuccess) {
        final String TAG = "Refresh tokens";
        AWSMobileClient.getInstance().getTokens(new Callback<Tokens>() {
            @Override
            public void onResult(Tokens result) {
                if (result.getIdToken().getTokenString() != null) {
                    // Posted sticky so that subscribers registering later still receive the
                    // current ID token. The AccessToken wrapper on the next lines is posted
                    // normally.
                    EventBus.getDefault().postSticky(result.getIdToken());
                    AccessToken accessToken = new AccessToken(result.getIdToken().getTokenString());
                    EventBus.getDefault().post(accessToken);
                    String expiryTime = result.getIdToken().getExpiration().toString();
                    Log.d(TAG + "_DEBUG", "Token expiring on " + expiryTime);
                    // The token is handed to the connection manager before UserLoginSuccess is
                    // posted, so it is already in place when that event's handler begins calling
                    // the server.
                    FestyventApplication.getConnectionManager().setAccessToken(accessToken);
                    if (loginSuccess) {
                        EventBus.getDefault().post(new UserLoginSuccess());
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG + "_DEBUG", "ERROR " + e.getMessage());
            }
        });
    }

    /**
     * Two challenge states, SMS_MFA and NEW_PASSWORD_REQUIRED, are reported as UserLoginError
     * messages, and any other state besides DONE gets a generic message. Every exception from the
     * SDK is reported with the same "account or password incorrect" string, whatever its cause.
     */
    private void signIn(final String username, final String password) {
        final String TAG = "signing in";
        AWSMobileClient.getInstance().signIn(username, password, null, new Callback<SignInResult>() {
            @Override
            public void onResult(final SignInResult signInResult) {
                switch (signInResult.getSignInState()) {
                    case DONE:
                        break;
                    case SMS_MFA:
                        EventBus.getDefault().post(new UserLoginError("Please confirm sign-in with SMS."));
                        break;
                    case NEW_PASSWORD_REQUIRED:
                        EventBus.getDefault().post(new UserLoginError("Please confirm sign-in with new password."));
                        break;
                    default:
                        Log.d(TAG + "_DEBUG", "Unsupported sign-in confirmation: " + signInResult.getSignInState());
                        EventBus.getDefault().post(new UserLoginError("Unsupported sign-in confirmation:"));
                        break;
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG + "_DEBUG", "ERROR LOGGING IN" + e.getMessage());
                EventBus.getDefault().post(new UserLoginError(context.getString(R.string.account_or_password_incorrect)));
            }
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(UserLogin userLogin) {

        // Sticky, so a UserLogin posted sticky before this object was constructed is handled as
        // soon as registration happens.
        signIn(userLogin.username, userLogin.password);
    }

    /**
     * Receives the EndpointProfile posted by the ServerUser and UserLogout handlers. It copies the
     * profile's demographic, location, user, attributes and metrics into the service-level request
     * model and sends it synchronously through the Pinpoint service client. Service and client
     * exceptions are only logged.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.ASYNC)
    public void updateEndpoint(EndpointProfile updateEndpoint) {
        if (updateEndpoint == null) {
            return;
        }
        EndpointDemographic endpointDemographic = new EndpointDemographic();
        endpointDemographic.withAppVersion(updateEndpoint.getDemographic().getAppVersion());
        endpointDemographic.withLocale(updateEndpoint.getDemographic().getLocale().toString());
        endpointDemographic.withTimezone(updateEndpoint.getDemographic().getTimezone());
        endpointDemographic.withMake(updateEndpoint.getDemographic().getMake());
        endpointDemographic.withModel(updateEndpoint.getDemographic().getModel());
        endpointDemographic.withPlatform(updateEndpoint.getDemographic().getPlatform());
        endpointDemographic.withPlatformVersion(updateEndpoint.getDemographic().getPlatformVersion());

        EndpointLocation endpointLocation = new EndpointLocation();
        endpointLocation.withLatitude(updateEndpoint.getLocation().getLatitude());
        endpointLocation.withLongitude(updateEndpoint.getLocation().getLongitude());
        endpointLocation.withPostalCode(updateEndpoint.getLocation().getPostalCode());
        endpointLocation.withCity(updateEndpoint.getLocation().getCity());
        endpointLocation.withRegion(updateEndpoint.getLocation().getRegion());
        endpointLocation.withCountry(updateEndpoint.getLocation().getCountry());

        EndpointUser endpointUser;
        // A null user id sends no user block at all. An empty id, as set on logout, is not null,
        // so an EndpointUser whose id is "" is sent.
        if (updateEndpoint.getUser().getUserId() == null) {
            endpointUser = null;
        } else {
            endpointUser = new EndpointUser();
            endpointUser.withUserId(updateEndpoint.getUser().getUserId());
            endpointUser.withUserAttributes(updateEndpoint.getUser().getUserAttributes());
        }

        EndpointRequest endpointRequest = new EndpointRequest();
        endpointRequest.withChannelType(updateEndpoint.getChannelType());
        endpointRequest.withAddress(updateEndpoint.getAddress());
        endpointRequest.withLocation(endpointLocation);
        endpointRequest.withDemographic(endpointDemographic);
        // The profile's effective date is a millisecond timestamp. It is turned into a Date and
        // then formatted as an ISO 8601 string for the request.
        endpointRequest.withEffectiveDate(DateUtils.formatISO8601Date(new Date(updateEndpoint.getEffectiveDate())));
        endpointRequest.withOptOut("NONE");
        endpointRequest.withAttributes(updateEndpoint.getAllAttributes());
        endpointRequest.withMetrics(updateEndpoint.getAllMetrics());
        endpointRequest.withUser(endpointUser);

        UpdateEndpointRequest updateEndpointRequest = new UpdateEndpointRequest();
        updateEndpointRequest.withApplicationId(updateEndpoint.getApplicationId());
        updateEndpointRequest.withEndpointId(updateEndpoint.getEndpointId());
        updateEndpointRequest.withEndpointRequest(endpointRequest);

        // Tags the request's user agent with the PinpointManager class name and the SDK version
        // string.
        updateEndpointRequest.getRequestClientOptions().appendUserAgent(
                PinpointManager.class.getName() + "/" + VersionInfoUtils.getVersion());

        try {
            FestyventApplication.getPinpointManager(context).getPinpointContext().getPinpointServiceClient().updateEndpoint(
                    updateEndpointRequest);
        } catch (AmazonServiceException ase) {
            Log.e(TAGNAME, "AmazonServiceException occurred during endpoint update:", ase);
        } catch (AmazonClientException ace) {
            Log.e(TAGNAME, "AmazonClientException occurred during endpoint update:", ace);
        }
    }


    /**
     * Stores the user, then points the Pinpoint endpoint at the user's uid when the endpoint has
     * no id or a different one. Posting the profile routes it to updateEndpoint on another async
     * thread. Finally any DelayedEventGoing waiting for a user is replayed.
     * Then the GetSocial token request, which needs the user, is posted.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(ServerUser serverUser) {
        this.serverUser = serverUser;
        Log.d(TAGNAME, "Got new server user: " + serverUser.getEmailAddress());
        EndpointProfile currentEndpoint = FestyventApplication.getPinpointManager(context).getTargetingClient().currentEndpoint();

        // Both clauses require an endpoint with a user object. The id is rewritten when it is null
        // or differs from the server uid. For example, an endpoint with a null id or another uid
        // gets the new uid and is posted, while one that already holds this uid is left alone and
        // nothing is posted.
        if ((currentEndpoint != null && currentEndpoint.getUser() != null && currentEndpoint.getUser().getUserId() == null) ||
                (currentEndpoint != null && currentEndpoint.getUser() != null && !serverUser.getUid().equals(currentEndpoint.getUser().getUserId()))) {
            currentEndpoint.getUser().setUserId(serverUser.getUid());
            EventBus.getDefault().post(currentEndpoint);
        }

        // The sticky entry is removed at the same moment it is read. A request queued by
        // DelayedEventGoing is therefore replayed once, and is not replayed again by later
        // ServerUser events.
        DelayedEventGoing sticky = EventBus.getDefault().removeStickyEvent(DelayedEventGoing.class);
        if (sticky != null) {
            EventBus.getDefault().post(sticky.eventGoing);
        }
        EventBus.getDefault().post(new GetSocialTokenRequest());
    }

    /**
     * DelayedEventGoing is a sticky holder for an EventGoing that needs a user. With a user
     * already present, the request is replayed at once. Otherwise the sticky entry stays until the
     * ServerUser handler takes it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(DelayedEventGoing delayedEventGoing) {
        if (serverUser != null) {
            DelayedEventGoing sticky = EventBus.getDefault().removeStickyEvent(DelayedEventGoing.class);
            if (sticky != null) {
                EventBus.getDefault().post(sticky.eventGoing);
            }
        }
    }

    /**
     * There are two paths. A full event object with a user present is recorded locally and then
     * posted with its official times. Otherwise a bare event_id is posted without a body. An event
     * object with no user and no event_id does nothing at all.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(EventGoing eventGoing) {

        if (eventGoing.event != null && serverUser != null) {
            Log.d(TAGNAME, "Setting event to dirty for : " + eventGoing.event.getUid());
            // The event is marked dirty before the network call. The mark is only removed after
            // the server accepts it, so after a NetException the event stays dirty and still
            // counts as attended locally.
            serverUser.setDirty(eventGoing.event);


            if (FestyventApplication.isGoldApp()) { // In gold apps, link the event to the app's programme
                StaticDataBuildInfo staticDataBuildInfo = StaticDataBuildInfo.getInstance(context);
                // Replaces any existing programme list on the event with a single entry holding
                // this app's programme id.
                Long programmeId = Long.valueOf(staticDataBuildInfo.getProgrammeId());
                ArrayList<Long> programmeIds = new ArrayList<>();
                programmeIds.add(programmeId);
                eventGoing.event.setProgrammes(programmeIds);
            }


            serverUser.attending(eventGoing.event);
            // Saved before the request, so the attendance is stored locally even if the server
            // call fails. The second save after success records the cleared dirty mark.
            EventBus.getDefault().post(new SaveServerUser(serverUser));
            try {
                EventGoingRequestBody requestBody = new EventGoingRequestBody(eventGoing.getOfficialStartString(), eventGoing.getOfficialEndString());
                FestyventApplication.getConnectionManager().callServer("/user/event/" + eventGoing.getUid(), "POST", requestBody, false);
                serverUser.removeDirty(eventGoing.event);
                EventBus.getDefault().post(new SaveServerUser(serverUser));
                // The remote config value, when present, overrides the resource string. A calendar
                // entry is only added when the resulting text is exactly empty. For example, a
                // config durationText of "" adds the entry, while a null config with a non-empty
                // resource string adds nothing.
                String durationText = context.getString(R.string.durationText);
                if (Utils.getConf() != null && Utils.getConf().durationText != null) {
                    durationText = Utils.getConf().durationText;
                }
                if (durationText.equals("")) {
                    EventBus.getDefault().post(new AddEventToCalender(eventGoing.event, eventGoing.event));
                }
            } catch (NetException e) {
                EventBus.getDefault().post(new EventGoingFailed("FAILED", e.getMessage()));
            }
        } else {
            if (eventGoing.event_id != null) {
                String event_id = eventGoing.getUid();
                try {
                    FestyventApplication.getConnectionManager().callServer("/user/event/" + event_id, "POST", null, false);
                    // This path reports success or failure keyed by the event id. The full-object
                    // path above reports only failure, using the fixed id "FAILED".
                    EventBus.getDefault().post(new EventGoingSuccess(event_id));
                } catch (NetException e) {
                    EventBus.getDefault().post(new EventGoingFailed(event_id, e.getMessage()));
                }
            }
        }

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(AttendableEvent attendableEvent) {

        // Dispatch uses exact class equality, so a subclass of Lineup or Events matches neither
        // branch. Any other attendable type is ignored without notice.
        if (attendableEvent.getAttendableObject().getClass().equals(Lineup.class)) {
            if (attendableEvent.isAttending()) {
                EventBus.getDefault().post(new LineupGoing(attendableEvent.getAttendableObject(), attendableEvent.getAttendableEventIfExists()));
            } else {
                EventBus.getDefault().post(new LineupNotGoing(attendableEvent.getAttendableObject(), attendableEvent.getAttendableEventIfExists()));
            }
        } else if (attendableEvent.getAttendableObject().getClass().equals(Events.class)) {
            if (attendableEvent.isAttending()) {
                EventBus.getDefault().post(new EventGoing(attendableEvent.getAttendableObject()));
            } else {
                EventBus.getDefault().post(new EventNotGoing(attendableEvent.getAttendableObject()));
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(EventNotGoing eventNotGoing) {
        // Expects serverUser to be set. The iterator removes every attending entry with a matching
        // uid, so duplicates are removed too, and removing through the iterator avoids breaking
        // the loop.
        List<Events> originalEvents = serverUser.getAttending();
        ListIterator<Events> listIterator = originalEvents.listIterator();
        while (listIterator.hasNext()) {
            Events calendarEvent = listIterator.next();
            if (eventNotGoing.event.getUid().equals(calendarEvent.getUid())) {
                listIterator.remove();
            }
        }

        EventBus.getDefault().post(new SaveServerUser(serverUser));
        try {
            // On failure the local removal stays in place, the dirty mark is left, no calendar
            // change is made, and no failure event is posted.
            FestyventApplication.getConnectionManager().callServer("/user/event/" + eventNotGoing.event.getUid(), "DELETE", null, false);
            serverUser.removeDirty(eventNotGoing.event);
            EventBus.getDefault().post(new SaveServerUser(serverUser));
            EventBus.getDefault().post(new RemoveEventFromCalender(eventNotGoing.event, eventNotGoing.event));
        } catch (NetException e) {
            e.getMessage();
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onSendDeleteAccountRequest(SendDeleteAccountRequest sendDeleteAccountRequest) {
        try {
            // The account id in the path comes from the sticky SingleEvent's uid, so a SingleEvent
            // must already have been posted sticky. Failure is reported through the same event
            // type, carrying the error message.
            SingleEvent event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
            FestyventApplication.getConnectionManager().callServer("/user/delete-account-request/" + event.getUidString(), "POST", null, false);
            EventBus.getDefault().post(new DeleteAccountRequestSent());

        } catch (NetException e) {
            EventBus.getDefault().post(new DeleteAccountRequestSent(e.getMessage()));
        }
    }



    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(LineupGoing lineup) {
        // The parent event is marked attended first by calling the EventGoing handler directly on
        // this thread. Its server call therefore completes or fails before the lineup request is
        // sent.
        if (!serverUser.isAttending(lineup.event)) {
            onEventAsync(new EventGoing(lineup.event));
        }

        ArrayList<Lineup> modified = serverUser.getFlaggedAsAttending();
        Log.d(TAGNAME, "Setting event to dirty for : " + lineup.event.getUid());
        serverUser.setDirty(lineup.event);
        // The lineup is appended to the flagged list without checking whether it is already there,
        // and the list is saved locally before the server call.
        modified.add(lineup.lineup);
        serverUser.setFlaggedAsAttending(modified);
        EventBus.getDefault().post(new SaveServerUser(serverUser));

        try {
            FestyventApplication.getConnectionManager().callServer("/user/event/" + lineup.event.getUid() + "/lineup/" + lineup.lineup.getUidString(), "POST", null, false);
            serverUser.removeDirty(lineup.lineup);
            EventBus.getDefault().post(new SaveServerUser(serverUser));
            // A calendar entry is added unless times are hidden and payment is not blocked. For
            // example, hideTimes false adds it; hideTimes true with payment blocked adds it;
            // hideTimes true without a block does not.
            if (!lineup.event.getAttendableListingAttributes(lineup.lineup).hideTimes() || Utils.isPaymentBlocked(lineup.event.getAttendableListingAttributes(lineup.lineup))) {
                EventBus.getDefault().post(new AddEventToCalender(lineup.lineup, lineup.event));
            }
        } catch (NetException e) {
            e.getMessage();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(LineupNotGoing lineupNotGoing) {
        ArrayList<Lineup> modified = serverUser.getFlaggedAsAttending();

        ListIterator<Lineup> listIterator = modified.listIterator();
        while (listIterator.hasNext()) {
            Lineup lineup = listIterator.next();
            // isEqual decides a match, and every matching entry is removed. The local list is
            // saved before the DELETE, so it stays changed even if the server call fails.
            if (lineupNotGoing.lineup.isEqual(lineup)) {
                listIterator.remove();
            }
        }
        serverUser.setFlaggedAsAttending(modified);
        EventBus.getDefault().post(new SaveServerUser(serverUser));
        try {
            FestyventApplication.getConnectionManager().callServer("/user/event/" + lineupNotGoing.event.getUid() + "/lineup/" + lineupNotGoing.lineup.getUidString(), "DELETE", null, false);
            serverUser.removeDirty(lineupNotGoing.lineup);
            EventBus.getDefault().post(new SaveServerUser(serverUser));
            EventBus.getDefault().post(new RemoveEventFromCalender(lineupNotGoing.lineup, lineupNotGoing.event));
        } catch (NetException e) {
            e.getMessage();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(UserLoginSuccess userLoginSuccess) {
        // Platinum and gold are exclusive here, with platinum checked first. Each registers the
        // user with its own id, and a failure is only logged. The silver check below is
        // independent of both.
        if (FestyventApplication.isPlatinumApp()) {
            try {
                FestyventApplication.getConnectionManager().callServer("/user/platinum/" + StaticDataBuildInfo.getInstance(context).getPlatinumId(), "POST", null, false);
            } catch (NetException e) {
                Log.e(TAGNAME, e.getLocalizedMessage());
            }
        } else if (FestyventApplication.isGoldApp()) {

            try {
                FestyventApplication.getConnectionManager().callServer("/user/programme/" + StaticDataBuildInfo.getInstance(context).getProgrammeId(), "POST", null, false);
            } catch (NetException e) {
                Log.e(TAGNAME, e.getLocalizedMessage());
            }
        }

        if (FestyventApplication.isSilverApp()) {
            SingleEvent singleEvent = EventBus.getDefault().getStickyEvent(SingleEvent.class);
            // Wraps the sticky SingleEvent in a sticky DelayedEventGoing. The app's single event
            // is then marked attended as soon as a ServerUser is available, either now or when it
            // arrives.
            DelayedEventGoing delayedEventGoing = new DelayedEventGoing(new EventGoing(singleEvent));
            EventBus.getDefault().postSticky(delayedEventGoing);
        }

        if (!GetSocial.isInitialized()) {
            // Defers the token request until GetSocial finishes initializing, because the token
            // handler needs a current GetSocial user.
            GetSocial.addOnInitializeListener(() -> EventBus.getDefault().post(new GetSocialTokenRequest()));
        } else {
            EventBus.getDefault().post(new GetSocialTokenRequest());

        }


    }


    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(GetSocialTokenRequest getSocialTokenRequest) {
        try {
            // The server token is only fetched for an anonymous GetSocial user while a server user
            // is known. A non-anonymous user just gets a display-name sync when its name differs
            // from the server username.
            if (GetSocial.getCurrentUser() != null && GetSocial.getCurrentUser().isAnonymous() && serverUser != null) {
                GetSocialTokenResponse getSocialTokenResponse = FestyventApplication.getConnectionManager().callServer("/user/getSocialToken", "GET", null, false, GetSocialTokenResponse.class, null);

                // Create identity with the assigned server name, uid and token
                Identity identity = Identity.custom("aws", serverUser.getUid(), getSocialTokenResponse.getToken());
                // This call will verify the identity token on the server side and associate it with the current user of the SDK
                GetSocial.getCurrentUser().addIdentity(identity, () -> {
                    updateGetSocialUser();
                    EventBus.getDefault().post(new GetSocialRefreshFeed());
                }, (ConflictUser conflictUser) -> { // the identity already belongs to another user, so switch to that user
                    // On a conflict the SDK switches to the user that already owns the identity.
                    // Its details are only rewritten when its display name differs from the server
                    // username, and the feed is refreshed either way.
                    GetSocial.switchUser(identity, () -> {
                        if (!conflictUser.getDisplayName().equals(serverUser.getUsername())) {
                            updateGetSocialUser();
                        }
                        EventBus.getDefault().post(new GetSocialRefreshFeed());
                    }, switchError -> Log.e(TAGNAME, "Get social failed to switch to identity." + switchError.getMessage()));
                }, addIdentityError -> Log.e(TAGNAME, "Get social failed to add identity"));

            } else if (serverUser != null && GetSocial.getCurrentUser() != null && !GetSocial.getCurrentUser().getDisplayName().equals(serverUser.getUsername())) {
                updateGetSocialUser();
            }
        } catch (NetException e) {
            Log.e(TAGNAME, e.getLocalizedMessage());
        }

    }


    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(DelegateChangeImageRequest delegateChangeImageRequest) {
        try {
            String eventId = delegateChangeImageRequest.getEventId();
            // There are three ordered steps: fetch an upload URL for the event, upload the local
            // file at the URI's path to that URL, and then POST the URL response back. Any
            // exception from any of them, not only NetException, ends in the retry message.
            DelegateImageUrlResponse delegateImageResponse = FestyventApplication.getConnectionManager().callServer("/user/upload-gridimage-url/" + eventId, "GET", "", false, DelegateImageUrlResponse.class, "");
            String url = delegateImageResponse.getUploadImageUrl();
            String imagePath = delegateChangeImageRequest.getUri().getPath();
            FestyventApplication.getConnectionManager().uploadImageToS3(url, imagePath);
            FestyventApplication.getConnectionManager().callServer("/user/update-delegate-image/" + eventId, "POST", delegateImageResponse, false);
            EventBus.getDefault().post(new DelegateImageChanged("Your image will be updated in 5-10 minutes"));
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new DelegateImageChanged("Something happened. Please try again"));
        }
    }

    /**
     * Does nothing without a username. The display name is always set. A generated avatar is only
     * supplied when the current avatar URL is null or empty, so an existing avatar is kept. Update
     * failures are only logged.
     */
    private void updateGetSocialUser() {
        if (serverUser != null && serverUser.getUsername() != null) {
            UserUpdate update = new UserUpdate();
            update.updateDisplayName(serverUser.getUsername());
            if (GetSocial.getCurrentUser().getAvatarUrl() == null || GetSocial.getCurrentUser().getAvatarUrl().isEmpty())
                update.updateAvatar(AvatarGenerator.generateAvatarImage(100, serverUser.getUsername()));
            GetSocial.getCurrentUser().updateDetails(update, () -> {

            }, (GetSocialError updateError) -> Log.e(TAGNAME, "Get social username failed to update." + updateError.getMessage()));
        }
    }

    /**
     * Signs up with the email address as the Cognito username and the chosen name as
     * preferred_username. If the account is confirmed at once, it signs in with the same
     * credentials and continues along the usual login path; if confirmation is pending, nothing is
     * posted.
     */
    private void createUser(UserCreate userCreate) {
        Map<String, String> userAttributes = new HashMap<String, String>();

        userAttributes.put("preferred_username", userCreate.getUserName());

        AWSMobileClient.getInstance().signUp(userCreate.getEmailAddress(), userCreate.getPassword(), userAttributes, null, new Callback<SignUpResult>() {
            @Override
            public void onResult(SignUpResult signUpResult) {
                if (signUpResult.getConfirmationState()) {
                    signIn(userCreate.getEmailAddress(), userCreate.getPassword());
                }
            }

            @Override
            public void onError(Exception e) {
                String errorMessage = e.getLocalizedMessage();
                // A duplicate account gets a fixed readable message, and other errors pass on the
                // SDK's localized text. Both post UserLoginError and log a SIGNUP_FAILED analytics
                // event carrying the raw message.
                if (e instanceof UsernameExistsException) {
                    errorMessage = "An account with the given email already exists.";
                }
                EventBus.getDefault().post(new UserLoginError(errorMessage));
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Sign up failed");
                bundle.putString("Message", e.getMessage());
                FirebaseAnalytics.getInstance(context).logEvent("SIGNUP_FAILED", bundle);
            }
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(UserCreate userCreate) {
        createUser(userCreate);
    }



    /**
     * Keeps the last six digits and prefixes them with "+44". For example, "07123456789" gives
     * "+44456789". A null input gives size -1, and any input under six characters gives "".
     */
    private String getLastSix(String number) {
        int size = number != null ? number.length() : -1;
        int lastSixIndex = size - 6;
        if (size >= 6) {
            String lastSix = number.substring(lastSixIndex);
            return "+44" + lastSix;
        }
        return "";
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(com.evlemex.festyvent.tools.bus.UserUpdate userUpdate) {
        Map<String, String> attributes = new HashMap<>();

        if (userUpdate.getPhoneNumber() != null) {
            String entered_phone_number = userUpdate.getPhoneNumber();
            // Strips every non-digit first, so "07123 456-789" becomes "07123456789" before
            // getLastSix. The raw input is kept separately as custom:entered_phone_number.
            String phone_number = entered_phone_number.replaceAll("[\\D]", "");
            phone_number = getLastSix(phone_number);
            attributes.put("custom:entered_phone_number", userUpdate.getPhoneNumber());
            attributes.put("phone_number", phone_number);
        }

        if (userUpdate.getUserName() != null) {
            attributes.put("preferred_username", userUpdate.getUserName());
        }

        // Passes false, so only UserUpdateSuccess or UserUpdateError is posted. With neither a
        // phone number nor a username, an empty attribute map is still sent.
        updateUserAttributes(attributes, false);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(ForgotPasswordRequest forgotPasswordRequest) {
        // Success and failure are both posted as plain events that carry no details from the SDK.
        AWSMobileClient.getInstance().forgotPassword(forgotPasswordRequest.getEmail(), new Callback<ForgotPasswordResult>() {
            @Override
            public void onResult(ForgotPasswordResult result) {
                EventBus.getDefault().post(new ForgotPasswordResponseSuccess());
            }

            @Override
            public void onError(Exception e) {
                e.getMessage();
                EventBus.getDefault().post(new ForgotPasswordResponseError());
            }
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(NewPasswordRequest newPasswordRequest) {
        // The SDK call takes the new password first and the confirmation code second.
        AWSMobileClient.getInstance().confirmForgotPassword(newPasswordRequest.getPassword(), newPasswordRequest.getCode(), new Callback<ForgotPasswordResult>() {
            @Override
            public void onResult(ForgotPasswordResult result) {
                EventBus.getDefault().post(new NewPasswordResponseSuccess());
            }

            @Override
            public void onError(Exception e) {
                EventBus.getDefault().post(new NewPasswordResponseError());
            }
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(ShareTokenRequest shareTokenRequest) {
        try {
            ShareTokenResponse response = FestyventApplication.getConnectionManager().callServer("/user/share-schedule", "GET", "", false, ShareTokenResponse.class, null);
            // Both the response and the failure marker are posted sticky, so a screen registering
            // later still receives the latest outcome.
            EventBus.getDefault().postSticky(response);
        } catch (NetException e) {
            e.printStackTrace();
            EventBus.getDefault().postSticky(new ShareTokenRequestFailed());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(ActivatedSchedulesRequest activatedSchedulesRequest) {
        try {
            // On failure the exception is only printed and no event is posted, so the previous
            // sticky response stays current.
            ActivatedSchedulesResponse response = FestyventApplication.getConnectionManager().callServer("/user/get-activated-schedules", "GET", "", false, ActivatedSchedulesResponse.class, null);
            EventBus.getDefault().postSticky(response);
        } catch (NetException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(GetFriendsSharedTokenRequest getFriendsSharedTokenRequest) {
        try {
            // A successful activation returns the updated schedules list, which replaces the
            // sticky response. Failure posts a non-sticky ActivationFailed.
            ActivatedSchedulesResponse response = FestyventApplication.getConnectionManager().callServer("/user/share-schedule/" + getFriendsSharedTokenRequest.getToken(), "POST", null, false, ActivatedSchedulesResponse.class, null);
            EventBus.getDefault().postSticky(response);

        } catch (NetException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new ActivationFailed());
        }

    }


    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(RemoveFavouritesSharedWithMe removeFavouritesSharedWithMe) {
        try {
            FestyventApplication.getConnectionManager().callServer("/user/clear-shared-schedules", "POST", "", false);
            // Replaces the cached sticky schedules with a freshly constructed response after the
            // server clears them. On failure the old sticky value stays.
            EventBus.getDefault().postSticky(new ActivatedSchedulesResponse());
        } catch (NetException e) {
            e.printStackTrace();
        }

    }


    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(StopSharingSchedule stopSharingSchedule) {
        // The sticky event is removed before the call, so a later registration does not replay the
        // stop request.
        EventBus.getDefault().removeStickyEvent(StopSharingSchedule.class);
        try {
            FestyventApplication.getConnectionManager().callServer("/user/stop-sharing-schedule", "POST", "", false);
        } catch (NetException e) {
            e.printStackTrace();
        }
    }




    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(RefreshServerUser refreshServerUser) {
        try {
            // The fetched user is only handed on as SaveServerUser. The serverUser field changes
            // only when a ServerUser event arrives.
            ServerUser updatedUser = FestyventApplication.getConnectionManager().callServer("user", "GET", "", false, ServerUser.class, null);
            EventBus.getDefault().post(new SaveServerUser(updatedUser));
        } catch (NetException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(PhoneNumberUpdate phoneNumberUpdate) {
        if (phoneNumberUpdate != null && phoneNumberUpdate.getPhoneNumber() != null) {
            Map<String, String> attributes = new HashMap<>();
            String entered_phone_number = phoneNumberUpdate.getPhoneNumber();
            String phone_number = entered_phone_number.replaceAll("[\\D]", "");
            phone_number = getLastSix(phone_number);
            attributes.put("custom:entered_phone_number", phoneNumberUpdate.getPhoneNumber());
            attributes.put("phone_number", phone_number);
            // Unlike the UserUpdate handler, this passes true, so PhoneNumberUpdateSuccess or
            // PhoneNumberUpdateError is also posted.
            updateUserAttributes(attributes, true);
        }
    }

    /**
     * Silver apps always set eventUid from the eventId resource. Platinum and gold are exclusive,
     * with platinum taking precedence. Long.valueOf throws NumberFormatException if any of these
     * strings is not numeric.
     */
    private void populateEventUid(final EventUid mObj) {
        if (FestyventApplication.isSilverApp()) {
            mObj.eventUid = Long.valueOf(context.getResources().getString(R.string.eventId));
        }
        if (FestyventApplication.isPlatinumApp()) {
            mObj.platinumUid = Long.valueOf(StaticDataBuildInfo.getInstance(context).getPlatinumId());
        } else if (FestyventApplication.isGoldApp()) {
            mObj.programmeUid = Long.valueOf(StaticDataBuildInfo.getInstance(context).getProgrammeId());
        }
    }



    /**
     * Null or empty input gives "". Otherwise only the first character is upper-cased: "pixel"
     * becomes "Pixel", and "Pixel" is returned unchanged.
     */
    private String capitalize(String value) {
        if (value != null && value.length() != 0) {
            char first = value.charAt(0);
            if (Character.isUpperCase(first)) {
                return value;
            } else {
                return Character.toUpperCase(first) + value.substring(1);
            }
        }
        return "";
    }


    /**
     * The prefix test is case-sensitive. For example, manufacturer "maker" with model "maker X1"
     * gives "Maker X1", and with model "X1" it gives "Maker X1" through the else branch.
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }






    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(WhoCanFindMeChoice whoCanFindMeChoice) {
        // Visibility is stored only as a Cognito custom attribute. No call is made to the app
        // server here.
        Map<String, String> userAttributes = new HashMap<String, String>();

        userAttributes.put("custom:event_visibility", whoCanFindMeChoice.getVisibility());

        AWSMobileClient.getInstance().updateUserAttributes(userAttributes, new Callback<List<UserCodeDeliveryDetails>>() {
            @Override
            public void onResult(List<UserCodeDeliveryDetails> userCodeDeliveryDetails) {
                Log.d(TAGNAME, "Event visibility successfully updated to " + whoCanFindMeChoice.getVisibility());
                // After success, an EventVisibility carrying the chosen value is posted for the
                // event the choice was made for.
                EventBus.getDefault().post(new UpdateVisibilitySuccess());
                EventVisibility eventVisibility = new EventVisibility(whoCanFindMeChoice.getEvent_id());
                eventVisibility.setVisibility(whoCanFindMeChoice.getVisibility());
                EventBus.getDefault().post(eventVisibility);
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAGNAME, "Event failed to update visibility to " + whoCanFindMeChoice.getVisibility());
                EventBus.getDefault().post(new UpdateVisibilityError());
            }
        });
    }


    /**
     * First step in finding user requires getting their location
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(FindmeSayHi findmeSayHi) {
        try {
            // While no location has arrived, the request is stored and a location client is
            // connected instead of sending. The first LocationWrapper reposts the stored request
            // sticky, and it then takes the else branch. A second call before any location
            // replaces the stored request and disconnects the earlier client for a new one.
            if (mostRecentLocation == null) {
                if (mLocationClient != null && mLocationClient.isConnected()) {
                    mLocationClient.disconnect();
                }
                mLocationClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();


                // Asks for high-accuracy fixes every 1000 ms. In practice each listener stops
                // after its first fix, because it disconnects the client.
                mLocationRequest = LocationRequest.create();
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setInterval(1000);
                this.findmeSayHi = findmeSayHi;
                //connect to the location services
                mLocationClient.connect();

                // Posts each fix sticky, which sends it to the LocationWrapper handler, and then
                // disconnects the client.
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        Log.d(TAGNAME, "Received location update: " + location.toString());
                        EventBus.getDefault().postSticky(new LocationWrapper(location.getLatitude(), location.getLongitude(), new Date()));
                        if (mLocationClient.isConnected()) {
                            mLocationClient.disconnect();
                        }
                    }
                };
            } else {
                // Uses the stored fix whatever its age. A fix received minutes earlier is sent as
                // the current position.
                findmeSayHi.myLocation = mostRecentLocation;
                // Gold and platinum apps send their programme or platinum id along
                if (FestyventApplication.isGoldApp()) {
                    StaticDataBuildInfo staticDataBuildInfo = StaticDataBuildInfo.getInstance(context);
                    findmeSayHi.setProgrammeUid(Long.valueOf(staticDataBuildInfo.getProgrammeId()));
                }
                if (FestyventApplication.isPlatinumApp()) {
                    StaticDataBuildInfo staticDataBuildInfo = StaticDataBuildInfo.getInstance(context);
                    findmeSayHi.setPlatinumUid(Long.valueOf(staticDataBuildInfo.getPlatinumId()));
                }

                // The request, now carrying its location and any programme or platinum id, is the
                // POST body.
                FestyventApplication.getConnectionManager().callServer("/user/event/" + findmeSayHi.eventUid + "/sayhi", "POST", findmeSayHi, false);
                EventBus.getDefault().post(new FindmeSayHiSuccess());

            }
        } catch (NetException e) {
            Log.d(TAGNAME, "Sayhi failed: " + e.getMessage());
            EventBus.getDefault().post(new FindmeSayHiFailure());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(UserLogout userLogout) {
        // Cleared first, so handlers that check serverUser stop their user-dependent work while
        // sign-out proceeds.
        serverUser = null;
        AWSMobileClient.getInstance().signOut();

        if (GetSocial.isInitialized()) {
            GetSocial.resetUser(() -> {
                EventBus.getDefault().post(new GetSocialUserLogout());
            }, (GetSocialError resetError) -> {
                Log.e(TAGNAME, "Get social reset user failed.");
            });
        }

        // Removes the cached shared schedules so that the next user does not receive them from the
        // sticky cache.
        EventBus.getDefault().removeStickyEvent(ActivatedSchedulesResponse.class);
        final EndpointProfile currentEndpoint = FestyventApplication.getPinpointManager(context).getTargetingClient().currentEndpoint();

        if (currentEndpoint != null && currentEndpoint.getUser() != null ) {
            // Sets the id to "" rather than null. updateEndpoint therefore still sends an
            // EndpointUser, with an empty id.
            currentEndpoint.getUser().setUserId("");
            EventBus.getDefault().post(currentEndpoint);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(UserContactLocate userContactLocate) {
        // Platinum and gold ids are set independently here, so an app reporting both tiers would
        // send both.
        if (FestyventApplication.isPlatinumApp()) {
            StaticDataBuildInfo staticDataBuildInfo = StaticDataBuildInfo.getInstance(context);
            userContactLocate.setPlatinumUid(Long.valueOf(staticDataBuildInfo.getPlatinumId()));
        }

        if (FestyventApplication.isGoldApp()) {
            StaticDataBuildInfo staticDataBuildInfo = StaticDataBuildInfo.getInstance(context);
            userContactLocate.setProgrammeUid(Long.valueOf(staticDataBuildInfo.getProgrammeId()));
        }
        try {
            FindMeResponse findMeResponse = FestyventApplication.getConnectionManager().callServer("/user/event/" + userContactLocate.getEventId() + "/locate", "POST", userContactLocate, false, FindMeResponse.class, null);
            // The server response is given the contact's name and marked successful. On failure an
            // empty response marked unsuccessful is posted instead, so a listener always receives
            // a FindMeResponse.
            findMeResponse.setName(userContactLocate.getName());
            findMeResponse.setSuccess(true);
            Log.d(TAGNAME, "Contact " + userContactLocate.getPhoneNumber() + " successfully posted!");
            EventBus.getDefault().post(findMeResponse);
        } catch (NetException e) {
            Log.d(TAGNAME, "Contact " + userContactLocate.getPhoneNumber() + " failed to post to server: " + e.getMessage());
            FindMeResponse response = new FindMeResponse();
            response.setSuccess(false);
            EventBus.getDefault().post(response);
        }
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(LocationWrapper locationWrapper) {
        // Background mode, and not sticky, so only fixes posted after registration are delivered,
        // on a bus background thread.
        Log.d(TAGNAME, "Received event:" + locationWrapper.location.location.getLon() + locationWrapper.location.location.getLat());

        // Stored before the held request is reposted, so the reposted FindmeSayHi finds a location
        // and goes straight to the server.
        mostRecentLocation = locationWrapper.location.location;

        // The held request is reposted even when no user is signed in. The user check below only
        // gates the check-in buffer.
        if (findmeSayHi != null) {
            EventBus.getDefault().postSticky(findmeSayHi);
            findmeSayHi = null;
        }
        //do nothing if not logged in yet
        if (serverUser == null) {
            return;
        }
        locations.add(locationWrapper);
        // keep at most the latest 288 locations
        while (locations.size() > 288) {
            locations.remove(0);
        }

        try {
            SharedPreferences sharedPrefs = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
            long lastLocationUpdate = sharedPrefs.getLong("lastLocationUpdate", 0);
            // Compares against the time persisted in "sharedPrefs", which defaults to 0, so the
            // first fix ever is sent at once. For example, a send at t and a fix at t+30 s is only
            // buffered, while a fix at t+61 s sends the whole buffer.
            if (lastLocationUpdate + (60000) < System.currentTimeMillis()) {
                FestyventApplication.getConnectionManager().callServer("/user/checkins", "POST", locations, false);
                // commit writes synchronously, so the new send time is stored before the buffer is
                // replaced.
                sharedPrefs.edit().putLong("lastLocationUpdate", System.currentTimeMillis()).commit();
                locations = new ArrayList<>();
            }
        } catch (NetException e) {
            // A failed send discards the buffered fixes instead of keeping them for the next
            // attempt.
            locations = new ArrayList<>();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(BeaconSeen beaconSeen) {

        String key = beaconSeen.getBeaconUuid() + "-" + beaconSeen.getMajor() + "-" + beaconSeen.getMinor();

        // Every sighting gets a fresh timestamp, including those that are throttled and never
        // sent.
        beaconSeen.setTimestamp(new Date());
        long now = new Date().getTime();
        Date aFewMinutesAgo = new Date(now - (1000 * 60 * 5));

        Date previous = beaconsSeen.get(key);
        // Posts when the beacon is new or was last posted more than 5 minutes (300000 ms) ago. For
        // example, with a last post 4 minutes earlier the sighting is skipped.
        if (previous == null || previous.before(aFewMinutesAgo)) {
            populateEventUid(beaconSeen);
            // Recorded before the request, so a failed post also suppresses retries for that
            // beacon for five minutes.
            beaconsSeen.put(key, new Date());
            try {
                FestyventApplication.getConnectionManager().callServer("user/beacon", "POST", beaconSeen, false);
                locations = new ArrayList<>();
            } catch (NetException e) {
                return;
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(SocialNetworksShare socialNetworksShare) {
        switch (socialNetworksShare.getType()) {
            default:
                return;
        }
    }

    /**
     * Builds a multipart body: the image bytes named picture.jpg, an optional audio URL, the event
     * uid, and in gold apps the programme uid. The boundary comes from the current time in
     * milliseconds. A NetException passes to the caller, so each postcard handler reports its own
     * failure.
     */
    public static PostcardUploadResponse uploadPostcard(PostPostcard postcard, Context context) throws NetException {
        ByteArrayBody imagePart = new ByteArrayBody(postcard.getImageFile(), "picture.jpg");
        StringBody eventUid = new StringBody(postcard.getEventUid(), ContentType.TEXT_PLAIN);
        String boundary = "-------------" + System.currentTimeMillis();

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setBoundary(boundary);
        builder.addPart("imageFile", imagePart);
        if (postcard.getAudioURL() != null) {
            StringBody audio = new StringBody(postcard.getAudioURL(), ContentType.TEXT_PLAIN);
            builder.addPart("audioURL", audio);

        }
        builder.addPart("event.uid", eventUid);
        if (FestyventApplication.isGoldApp()) { // Gold apps also send the app's programme id
            StaticDataBuildInfo staticDataBuildInfo = StaticDataBuildInfo.getInstance(context);
            StringBody programmeid = new StringBody(staticDataBuildInfo.getProgrammeId(), ContentType.TEXT_PLAIN);
            builder.addPart("programme.uid", programmeid);
        }
        return FestyventApplication.getConnectionManager().callServer("user/postcard/binary",
                "POST", builder.build(), false, PostcardUploadResponse.class, null);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(final PostPostcard postcard) {
        try {
            // The parsed upload response itself is posted as the success event.
            EventBus.getDefault().post(uploadPostcard(postcard, context));
        } catch (NetException e) {
            Log.d(TAGNAME, "Failed to upload postcard: (" + e.resultCode + ") " + e.getMessage());
            EventBus.getDefault().post(new PostcardShareFailed());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(final PostPostcardTwitter postcard) {
        try {
            PostcardUploadResponse response = uploadPostcard(postcard, context);
            // The Twitter and email variants post only the code from the upload response, wrapped
            // in their own success events.
            EventBus.getDefault().post(new PostcardTwitterUploadSuccess(response.code));
        } catch (NetException e) {
            Log.d(TAGNAME, "Failed to upload postcard: (" + e.resultCode + ") " + e.getMessage());
            EventBus.getDefault().post(new PostcardShareFailed());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(final PostPostcardEmail postcard) {
        try {
            PostcardUploadResponse response = uploadPostcard(postcard, context);
            EventBus.getDefault().post(new PostcardEmailUploadSuccess(response.code));
        } catch (NetException e) {
            Log.d(TAGNAME, "Failed to upload postcard: (" + e.resultCode + ") " + e.getMessage());
            EventBus.getDefault().post(new PostcardShareFailed());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(final PostPostcardFacebook postcard) {
        try {
            PostcardUploadResponse response = uploadPostcard(postcard, context);
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            // The shared link is the configured postcard URL with the upload's code appended. A
            // cancel and an error both end as PostcardShareFailed.
            builder.setContentUrl(Uri.parse(StaticDataBuildInfo.getInstance(context).getPostcardUrl() + response.code));
            ShareLinkContent content = builder.build();
            final ShareApi shareApi = new ShareApi(content);
            shareApi.share(new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    EventBus.getDefault().post(new PostcardShareSuccess());
                }

                @Override
                public void onCancel() {
                    EventBus.getDefault().post(new PostcardShareFailed());
                }

                @Override
                public void onError(FacebookException error) {
                    EventBus.getDefault().post(new PostcardShareFailed());
                    Log.d(TAGNAME, "Failed to share to facebook:" + error.toString());
                }
            });
        } catch (NetException e) {
            Log.d(TAGNAME, "Failed to upload postcard: (" + e.resultCode + ") " + e.getMessage());
            EventBus.getDefault().post(new PostcardShareFailed());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(GetSocialBlockUserRequest getSocialBlockUserRequest) {
        try {
            // The block request and the user refresh happen in sequence. If either throws, the
            // later steps are skipped and the failure is only printed.
            FestyventApplication.getConnectionManager().callServer("/user/blockGetSocialUser", "POST", getSocialBlockUserRequest, false);
            ServerUser serverUser = FestyventApplication.getConnectionManager().callServer("/user", "GET", "", false, ServerUser.class, null);
            EventBus.getDefault().post(new SaveServerUser(serverUser));
            EventBus.getDefault().post(new GetSocialRefreshFeed());

        } catch (NetException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventAsync(GetSocialUnblockAllRequest getSocialUnblockAllRequest) {
        try {
            // Same sequence as blocking: the server clears the blocked list, and then the user is
            // fetched again, saved, and the feed refreshed.
            FestyventApplication.getConnectionManager().callServer("/user/removeAllBlockedUsers", "POST", getSocialUnblockAllRequest, false);
            ServerUser serverUser = FestyventApplication.getConnectionManager().callServer("/user", "GET", "", false, ServerUser.class, null);
            EventBus.getDefault().post(new SaveServerUser(serverUser));
            EventBus.getDefault().post(new GetSocialRefreshFeed());

        } catch (NetException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(NotificationsRequest notificationsRequest) {
        try {
            // Not sticky, so only requests posted while this object is registered are served.
            // Every outcome posts either the response or NotificationsRequestFailed.
            NotificationsResponse notificationsResponse = FestyventApplication.getConnectionManager().callServer(
                    "/user/notifications/" + notificationsRequest.getEventId(),
                    "GET", null, false, NotificationsResponse.class, null);
            EventBus.getDefault().post(notificationsResponse);
        } catch (NetException e) {
            EventBus.getDefault().post(new NotificationsRequestFailed());
            e.printStackTrace();
        }

    }


    @Override
    public void onConnected(Bundle bundle) {
        try {
            // Stops only when neither fine nor coarse permission is granted. In that case no
            // updates are requested, and a held FindmeSayHi waits until some later fix arrives.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(context, LocationPermissionView.class);

                final SingleEvent conf  = EventBus.getDefault().getStickyEvent(SingleEvent.class);
                final Programme progConf = EventBus.getDefault().getStickyEvent(Programme.class);
                final Platinum platinumConf = EventBus.getDefault().getStickyEvent(Platinum.class);
                String locationPermissionConfig = "";
                // The permission screen text is taken from the sticky config in order of
                // precedence: platinum, then programme, then single event. An empty or null text
                // means no screen is shown.
                if (platinumConf != null){
                    locationPermissionConfig = platinumConf.getLocationPermissionConfig();
                } else if (progConf != null) {
                    locationPermissionConfig = progConf.getLocationPermissionConfig();
                } else if (conf != null) {
                    locationPermissionConfig = conf.getLocationPermissionConfig();
                }

                if (locationPermissionConfig != null && !locationPermissionConfig.isEmpty()) {
                    intent.putExtra("data", locationPermissionConfig == null ? "" : locationPermissionConfig);
                    // Needed when starting an activity from a context that is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                return;
            }

            // Updates go to locationListener, which posts the first one on the bus like the last
            // known location below.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mLocationClient, mLocationRequest, locationListener);

            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                    mLocationClient);

            // With a last location the client is disconnected here. Otherwise the first update
            // disconnects it.
            if (mLastLocation != null) {
                LocationWrapper wrapper = new LocationWrapper(mLastLocation.getLatitude(), mLastLocation.getLongitude(), new Date());
                EventBus.getDefault().postSticky(wrapper);
                if (mLocationClient.isConnected()) {
                    mLocationClient.disconnect();
                }
            }
        } catch (NullPointerException nullPointerException) {
            Log.e("ERROR", nullPointerException.getLocalizedMessage());
        }
    }


    /**
     * Suspension is ignored. The client stays as it is until a later FindmeSayHi replaces it.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }


    /**
     * A failed connection is ignored, so a held FindmeSayHi stays held until a fix arrives by
     * another route.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
