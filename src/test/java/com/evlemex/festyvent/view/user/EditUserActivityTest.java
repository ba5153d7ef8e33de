/*
 * Tests for EditUserActivity that check its effects against ApiServer.state() JSON, the EventBus
 * sticky ServerUser and AWSMobileClient. open signs in only once per test, posts the event from
 * "/event/1" as a sticky event, closes any earlier screen and builds a fresh one. Calling open
 * again therefore reloads the screen with the latest sticky data. answer feeds a result back to
 * the activity's pending start-for-result request. The image tests chain that request through
 * CropImageActivity.
 */
package com.evlemex.festyvent.view.user;

import static com.evlemex.festyvent.tools.net.ConnectionManager.GSON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.evlemex.festyvent.AppTestCase;
import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.model.shareFavourites.GetFriendsSharedTokenRequest;
import com.evlemex.festyvent.model.shareFavourites.ShareTokenRequest;
import com.evlemex.festyvent.model.shareFavourites.ShareTokenResponse;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.bus.GetSocialBlockUserRequest;
import com.evlemex.festyvent.tools.net.AccessToken;
import com.evlemex.festyvent.view.webview.WebViewActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import agency.tango.android.avatarview.views.AvatarView;
import apiserver.ApiServer;
import im.getsocial.sdk.GetSocial;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

public class EditUserActivityTest extends AppTestCase {
    /**
     * Kept across open calls in one test, so reopening does not sign in again; a test may also set
     * it before open.
     */
    private ServerUser user;
    private ActivityController<EditUserActivity> screen;
    private EditUserActivity activity;

    /** Signs in, loads the event as the launcher does, and opens the screen. */
    private void open() throws Exception {
        if (user == null) {
            user = signIn();
        }
        // Posted sticky so that the screen finds the event when it is created in the next steps.
        EventBus.getDefault().postSticky(FestyventApplication.getConnectionManager().callServer("/event/1", "GET", null, false, SingleEvent.class, null));
        // Destroys the previous screen before building another, so only one screen stays
        // registered on the bus.
        closeScreen();
        screen = Robolectric.buildActivity(EditUserActivity.class).setup();
        activity = screen.get();
    }

    /** Stops the screen: the bus outlives the test. */
    @After
    public void closeScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private JsonObject serverUser() {
        // Server users are keyed by uid.
        return ApiServer.state().getAsJsonObject("users").getAsJsonObject(user.getUid());
    }

    /** The id in the user's request that the stand-in recorded. */
    private String recorded(String kind) {
        // Returns the id of the first entry whose JSON text contains the user's uid, or null if no
        // entry does.
        for (JsonElement entry : ApiServer.state().getAsJsonArray(kind)) {
            if (entry.toString().contains(user.getUid())) {
                return entry.getAsJsonObject().get("id").getAsString();
            }
        }
        return null;
    }

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void awaitToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Answers the screen's last request for a result. */
    private void answer(int resultCode, Intent data) {
        // getNextStartedActivityForResult consumes the request, so each call answers exactly one
        // pending request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, resultCode, data);
    }

    private Uri picture() throws Exception {
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 300x150 PNG: the avatar test expects height 150 back, and the crop reduces it to
            // 100x100.
            Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void saveChecksTheFieldsAndUpdatesTheUser() throws Exception {
        open();
        assertEquals(user.getEmailAddress(), field(R.id.editTextEmail).getText().toString());
        assertEquals(user.getUsername(), field(R.id.editUserName).getText().toString());

        // "a@b" is refused as an email, "J" is refused as a username, and "Juno" is then accepted.
        field(R.id.editTextEmail).setText("a@b");
        click(R.id.button_submit);
        awaitToast("typed email is not valid");
        field(R.id.editTextEmail).setText(user.getEmailAddress());
        field(R.id.editUserName).setText("J");
        click(R.id.button_submit);
        awaitToast("typed username is not valid");
        field(R.id.editUserName).setText("Juno");
        click(R.id.button_submit);
        // Saving finishes the screen; the sticky ServerUser gets the new name only later, hence
        // the second wait.
        waitFor(() -> activity.isFinishing());
        waitFor(() -> "Juno".equals(EventBus.getDefault().getStickyEvent(ServerUser.class).getUsername()));
    }

    @Test
    public void updateErrorShowsItsText() throws Exception {
        open();
        // Once signed out of AWSMobileClient, saving fails with the update error toast.
        AWSMobileClient.getInstance().signOut();
        click(R.id.button_submit);
        awaitToast("Error when updating user");
    }

    /** The message shown once the progress dialog goes. */
    private String deleteAccount() throws InterruptedException {
        click(R.id.delete_account);
        // The dialog is captured before the wait so that the same dialog is checked for closing.
        Dialog progress = ShadowProgressDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        return dialogMessage();
    }

    @Test
    public void deleteAccountSendsTheRequest() throws Exception {
        open();
        // With a valid token the request is recorded under id "1".
        assertTrue(deleteAccount().startsWith("An email was sent to you."));
        assertEquals("1", recorded("delete-account-request"));

        // Without an access token the same button shows an "Error" dialog saying "Not signed in".
        FestyventApplication.getConnectionManager().setAccessToken(null);
        assertTrue(deleteAccount().contains("Not signed in"));
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void removeBlockedClearsBlockedUsers() throws Exception {
        open();
        // The remove-blocked button stays hidden while no one is blocked.
        assertFalse(activity.findViewById(R.id.button_remove_blocked).isShown());

        // Blocking updates the sticky ServerUser; open is called again so the rebuilt screen sees
        // the blocked list and shows the button.
        EventBus.getDefault().post(new GetSocialBlockUserRequest("troll"));
        waitFor(() -> !EventBus.getDefault().getStickyEvent(ServerUser.class).getBlockedGetSocialUsers().isEmpty());
        open();
        click(R.id.button_remove_blocked);
        assertEquals("All users unblocked.", dialogMessage());
        waitFor(() -> serverUser().getAsJsonArray("blockedGetSocialUsers").size() == 0);
    }

    @Test
    public void sharingButtonsReachTheServer() throws Exception {
        open();
        // Creates the user's share token and then activates that same token, giving exactly one
        // activated schedule.
        EventBus.getDefault().post(new ShareTokenRequest());
        String token = awaitPosted(ShareTokenResponse.class).getToken();
        EventBus.getDefault().post(new GetFriendsSharedTokenRequest(token));
        waitFor(() -> serverUser().getAsJsonArray("activatedSchedules").size() == 1);

        // Each button confirms with its string resource, then the server drops shareToken or
        // empties activatedSchedules.
        click(R.id.stop_my_shared);
        assertEquals(activity.getString(R.string.stopSharingSchedule), dialogMessage());
        waitFor(() -> !serverUser().has("shareToken"));
        click(R.id.remove_shared_with_me);
        assertEquals(activity.getString(R.string.stopSchedulesSharedWithMe), dialogMessage());
        waitFor(() -> serverUser().getAsJsonArray("activatedSchedules").size() == 0);
    }

    @Test
    public void pickedImageBecomesTheCommunityAvatar() throws Exception {
        open();
        click(R.id.avatarView);
        // The avatar click asks for a gallery image through EXTERNAL_CONTENT_URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(activity).peekNextStartedActivityForResult().intent.getData());
        answer(Activity.RESULT_OK, new Intent().setData(picture()));
        String avatarUrl = GetSocial.getCurrentUser().getAvatarUrl();
        // The avatar URL names a local file; its decoded height of 150 matches the picked picture.
        assertEquals(150, BitmapFactory.decodeFile(Uri.parse(avatarUrl).getPath()).getHeight());
        assertEquals(avatarUrl, ((AvatarView) activity.findViewById(R.id.avatarView)).getUrl());
    }

    /**
     * Answers the gallery request, then builds CropImageActivity from the crop intent the screen
     * started and hands its result code and intent back to the screen.
     */
    private void pickDelegateImage(Uri picture) {
        click(R.id.button_gallery_delegate);
        answer(Activity.RESULT_OK, new Intent().setData(picture));
        Intent crop = shadowOf(activity).peekNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        answer(shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void delegateImageIsCroppedAndUploaded() throws Exception {
        open();
        click(R.id.button_gallery_delegate);
        // A cancelled pick ends the flow, and no crop request follows.
        answer(Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        pickDelegateImage(picture());
        awaitToast("Your image will be updated in 5-10 minutes");
        // Uploads are keyed by the recorded delegateImages id and hold Base64 bytes; the cropped
        // image decodes to 100x100.
        String upload = ApiServer.state().getAsJsonObject("uploads").get(recorded("delegateImages")).getAsString();
        byte[] uploaded = Base64.getDecoder().decode(upload);
        Bitmap image = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertEquals("100x100", image.getWidth() + "x" + image.getHeight());

        // Without a token the upload fails with the generic retry toast.
        FestyventApplication.getConnectionManager().setAccessToken(null);
        pickDelegateImage(picture());
        awaitToast("Something happened. Please try again");
    }

    @Test
    public void goldThemeWithoutATextColourLeavesTheTitleWhite() throws Exception {
        // Signs in before the app type and theme are set; open then reuses this user.
        user = signIn();
        setAppType("gold");
        // The theme gives only a primary colour and no text colour.
        EventBus.getDefault().postSticky(GSON.fromJson("{theme: {primaryColour: '#3F51B5'}}", Programme.class));
        open();
        // 0xFFFFFFFF is opaque white.
        assertEquals(0xFFFFFFFF, ((TextView) activity.findViewById(R.id.actionBarTitle)).getCurrentTextColor());
    }

    @Test
    public void meetupOpensTheAdminPage() throws Exception {
        open();
        click(R.id.button_meetup);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started intent is replayed into a real WebViewActivity, whose content holds the
        // WebView as its first child; the URL carries the last posted access token.
        ViewGroup page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get().findViewById(android.R.id.content);
        assertEquals("https://meetups.example.com/admin?token=" + lastPosted(AccessToken.class).accessToken,
                shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());
    }
}
