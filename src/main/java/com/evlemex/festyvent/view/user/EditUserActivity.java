/*
 * Account settings screen that fills its fields from the sticky ServerUser and sends edits,
 * deletion, unblock and sharing-stop commands as EventBus events. Each long request opens the
 * shared pd progress dialog, and the matching result event dismisses it; cancelling any of those
 * dialogs closes the screen. Two image flows meet in onActivityResult: tapping the avatar picks a
 * picture that becomes the GetSocial avatar, while the delegate button picks an image, crops it
 * square, resizes and saves it, then posts a DelegateChangeImageRequest. Which sharing, unblock
 * and meetup controls are visible, and the toolbar colours, come from app configuration and sticky
 * event data read in onCreate.
 */
package com.evlemex.festyvent.view.user;

import agency.tango.android.avatarview.IImageLoader;
import agency.tango.android.avatarview.loader.PicassoLoader;
import agency.tango.android.avatarview.views.AvatarView;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.AppConfigurations;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.event.Theme;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.model.shareFavourites.RemoveFavouritesSharedWithMe;
import com.evlemex.festyvent.model.shareFavourites.StopSharingSchedule;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.MyEditText;
import com.evlemex.festyvent.tools.Text;
import com.evlemex.festyvent.tools.Utils;
import com.evlemex.festyvent.tools.bus.DelegateChangeImageRequest;
import com.evlemex.festyvent.tools.bus.DelegateImageChanged;
import com.evlemex.festyvent.tools.bus.DeleteAccountRequestSent;
import com.evlemex.festyvent.tools.bus.GetSocialUnblockAllRequest;
import com.evlemex.festyvent.tools.bus.SendDeleteAccountRequest;
import com.evlemex.festyvent.tools.bus.UserUpdate;
import com.evlemex.festyvent.tools.bus.UserUpdateError;
import com.evlemex.festyvent.tools.bus.UserUpdateSuccess;
import com.evlemex.festyvent.view.webview.WebViewActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import im.getsocial.sdk.GetSocial;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditUserActivity extends AppCompatActivity {

    /**
     * These request codes route onActivityResult: PICK_IMAGE is the avatar flow, and
     * PICK_IMAGE_FOR_RESIZE is the delegate image that goes through cropping.
     */
    private static final int PICK_IMAGE = 505;
    private static final int PICK_IMAGE_FOR_RESIZE = 2001;
    private MyEditText email;
    private MyEditText phone;
    private MyEditText username;
    private Button submit;
    private Button removeBlocked;
    private Button cancel;
    private Button deleteAccount;
    /**
     * One field is shared by the delete, update and delegate-image dialogs. Each new request
     * replaces it, and every result handler dismisses whichever dialog is current.
     */
    private ProgressDialog pd;
    /**
     * Read once in onCreate from the sticky event; when it is absent the activity finishes. The
     * avatar upload callback later reads its username.
     */
    private ServerUser serverUser;
    private Context context;
    private LinearLayout sharePermissionsWrapper;
    private Text actionBarTitle;
    private com.evlemex.festyvent.tools.Button stopMySharedFavourites;
    private com.evlemex.festyvent.tools.Button removeFavouritesSharedWithMe;
    private AvatarView avatarView;
    private Toolbar mToolbar;
    private IImageLoader imageLoader;
    private Button meetupButton;
    private Button delegateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_edit_account);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        imageLoader = new PicassoLoader();
        context = this;
        email = findViewById(R.id.editTextEmail);
        username = findViewById(R.id.editUserName);
        phone = findViewById(R.id.editTextPhone);
        cancel = findViewById(R.id.button_cancel);
        submit = findViewById(R.id.button_submit);
        deleteAccount = findViewById(R.id.delete_account);
        actionBarTitle = findViewById(R.id.actionBarTitle);
        sharePermissionsWrapper = findViewById(R.id.sharing_permissions_wrapper);
        stopMySharedFavourites = findViewById(R.id.stop_my_shared);
        removeFavouritesSharedWithMe = findViewById(R.id.remove_shared_with_me);
        removeBlocked = findViewById(R.id.button_remove_blocked);
        avatarView = findViewById(R.id.avatarView);
        meetupButton = findViewById(R.id.button_meetup);
        delegateButton = findViewById(R.id.button_gallery_delegate);

        delegateButton.setOnClickListener(v -> {
            openDelegateGallery();
        });

        avatarView.setOnClickListener(v -> {
            openGallery();
        });

        deleteAccount.setOnClickListener(v -> {
            // Cancelling this dialog finishes the whole activity. Touches outside it are ignored,
            // so only back cancels it.
            pd = new ProgressDialog(context);
            pd.setMessage("Sending request");
            pd.setCancelable(true);
            pd.setCanceledOnTouchOutside(false);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            pd.show();
            EventBus.getDefault().post(new SendDeleteAccountRequest());
        });

        // The resource flag is the default, and a non-null shareFavouritesEnabled in the app
        // configuration overrides it either way. The wrapper is made visible only when the final
        // value is true; for example, resource true with configuration false leaves the wrapper as
        // the layout set it.
        boolean shareEnabled = getResources().getBoolean(R.bool.shareFavouritesEnabled);
        AppConfigurations appConf = Utils.getConf();

        if (appConf != null && appConf.shareFavouritesEnabled != null) {
            shareEnabled = appConf.shareFavouritesEnabled;
        }

        if (shareEnabled){
            sharePermissionsWrapper.setVisibility(View.VISIBLE);
        }

        // Returns the last ServerUser posted as sticky, or null if none has been posted.
        serverUser = EventBus.getDefault().getStickyEvent(ServerUser.class);
        String avatarName = serverUser != null ? serverUser.getUsername() : null;

        // Uses the GetSocial avatar when the SDK is initialised and returns a non-empty URL;
        // otherwise it passes a null URL together with the username.
        if (GetSocial.isInitialized() && !GetSocial.getCurrentUser().getAvatarUrl().isEmpty() ) {
            imageLoader.loadImage(avatarView, GetSocial.getCurrentUser().getAvatarUrl(), avatarName);
        } else {
            imageLoader.loadImage(avatarView, null, avatarName);
        }

        // The unblock button is hidden only when the blocked list is known and empty. With no user
        // or a null list it stays visible and clickable.
        if (serverUser != null && serverUser.getBlockedGetSocialUsers() != null && serverUser.getBlockedGetSocialUsers().size() == 0) {
            removeBlocked.setVisibility(View.GONE);
        } else {
            removeBlocked.setOnClickListener(v -> {
                EventBus.getDefault().post(new GetSocialUnblockAllRequest());
                // The confirmation shows right after posting, without waiting for any result.
                displayMessage("All users unblocked.");
            });
        }

        String meetupAdminUrl = appConf != null ? appConf.meetupAdminUrl : null;

        // The meetup and delegate buttons are made visible only for a non-empty meetup admin URL;
        // otherwise they stay as the layout set them.
        if (meetupAdminUrl != null && meetupAdminUrl.length() > 0) {
            delegateButton.setVisibility(View.VISIBLE);
            meetupButton.setVisibility(View.VISIBLE);
            meetupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String accessToken = null;
                    // The token is read at click time, so a login made after onCreate is picked
                    // up. With no token the click does nothing.
                    if (FestyventApplication.getConnectionManager().getAccessToken() != null) {
                        accessToken = FestyventApplication.getConnectionManager().getAccessToken().accessToken;
                    }
                    if (accessToken != null) {
                        // The raw token is appended as the only query parameter: a URL U becomes
                        // U?token=T.
                        String url = appConf.meetupAdminUrl + "?token=" + accessToken;
                        WebViewActivity.callUrl(context, url, "", "#ffffff", "#000000");
                    }
                }
            });
        }

        stopMySharedFavourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted sticky, so a subscriber that registers later still receives the request.
                EventBus.getDefault().postSticky(new StopSharingSchedule());
                displayMessage(getString(R.string.stopSharingSchedule));
            }
        });

        removeFavouritesSharedWithMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().postSticky(new RemoveFavouritesSharedWithMe());
                displayMessage(getString(R.string.stopSchedulesSharedWithMe));
            }
        });

        // The email, username and phone are copied from the sticky user; a null phone number
        // becomes an empty field.
        if (null != serverUser) {
            email.setText(serverUser.getEmailAddress());
            username.setText(serverUser.getUsername());
            if (serverUser.getPhoneNumber() != null)
                phone.setText(serverUser.getPhoneNumber());
            else phone.setText("");
        } else {
            // finish() only schedules the close, so the listeners below are still attached before
            // the activity goes away.
            finish();
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tests are strictly greater than, so the email needs at least 5 characters
                // and the username at least 2. No email format check is made here.
                if (email.getText().length() > 4) {
                    if (username.getText().length() > 1) {
                        pd = new ProgressDialog(context);
                        pd.setMessage(getString(R.string.updating));
                        pd.setCancelable(true);
                        pd.setCanceledOnTouchOutside(false);
                        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
                        pd.show();
                        // The email, username and phone are sent untrimmed, and the fourth
                        // argument is null.
                        EventBus.getDefault().post(new UserUpdate(email.getText().toString(),
                                username.getText().toString(), phone.getText().toString(), null));
                    } else {
                        customToast("typed username is not valid");
                    }
                } else {
                    customToast("typed email is not valid");
                }
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // When isSilverApp is true, the action bar takes the primary colour of the sticky
        // SingleEvent's theme if one is set. Color.parseColor throws on a string it cannot parse.
        if (FestyventApplication.isSilverApp()) {
            SingleEvent singleEvent = EventBus.getDefault().getStickyEvent(SingleEvent.class);
            if (singleEvent != null && singleEvent.getTheme() != null && singleEvent.getTheme().getPrimaryColour() != null) {
                int primaryColor = Color.parseColor(singleEvent.getTheme().getPrimaryColour());
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));
            }
        }

        if (FestyventApplication.isGoldApp()) {
            int accentColor = getResources().getColor(R.color.PINK);
            int whiteColor = getResources().getColor(R.color.WHITE);

            // The theme comes from the sticky Programme. The action bar, title and back arrow are
            // recoloured only when that theme is non-null.
            Programme programme = EventBus.getDefault().getStickyEvent(Programme.class);
            Theme theme = programme.getTheme();
            if (theme != null) {
                int primaryColor = Color.parseColor(theme.getPrimaryColour());

                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));
                // The title and back-arrow tint fall back to white when the text colour is null or
                // empty.
                int textColor = (theme.getTextColour() != null && theme.getTextColour().length() > 0) ? Color.parseColor(theme.getTextColour()) : whiteColor;
                actionBarTitle.setTextColor(textColor);

                // The back arrow is tinted with the same text colour as the title.
                Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
                upArrow.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }

        }
    }

    /**
     * Opens a chooser for any image type. The result returns under PICK_IMAGE_FOR_RESIZE and is
     * passed on to the cropper.
     */
    private void openDelegateGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_FOR_RESIZE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The avatar branch needs an OK result, an initialised GetSocial and a current user. Any
        // other case falls through to the delegate checks.
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE && GetSocial.isInitialized() && GetSocial.getCurrentUser() != null){
            try {
                Bitmap bitmap = null;

                // The bitmap is decoded and uploaded only on API 24 and above; on older versions
                // the picked image is dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    bitmap = Utils.getBitmapFromUri(this, data.getData());
                    im.getsocial.sdk.communities.UserUpdate user = new im.getsocial.sdk.communities.UserUpdate();
                    user.updateAvatar(bitmap);
                    // On success the avatar view reloads from GetSocial's new URL. The error
                    // callback is empty, so a failed upload leaves the old avatar in place.
                    GetSocial.getCurrentUser().updateDetails(user, () ->
                            imageLoader.loadImage(avatarView, GetSocial.getCurrentUser().getAvatarUrl(), serverUser.getUsername()), getSocialError -> {
                    });
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == PICK_IMAGE_FOR_RESIZE && resultCode == RESULT_OK) {
            // The crop screen is locked to a 1:1 ratio with guidelines on. Its result returns
            // under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.ActivityBuilder builder = CropImage.activity(data.getData());
            builder.setGuidelines(CropImageView.Guidelines.ON);
            builder.setAspectRatio(1,1);
            builder.setFixAspectRatio(true);
            builder.setCropMenuCropButtonTitle("OK");
            builder.start(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri uri = null;

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        Bitmap bitmap = Utils.getBitmapFromUri(this, result.getUri());
                        // A factor of 1.5 is passed to Utils.resizeBitmap, and the resized bitmap
                        // is then saved to get a URI to upload.
                        double scalingFactor = 1.5;
                        Bitmap resizedBitmap = Utils.resizeBitmap(bitmap, scalingFactor);

                        uri = Utils.saveBitmapToUri(this, resizedBitmap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                SingleEvent singleEvent = EventBus.getDefault().getStickyEvent(SingleEvent.class);

                // Posted only when a URI was produced, which needs API 24 or above and no
                // IOException. The request carries the sticky SingleEvent's uid, and its dialog is
                // dismissed by the DelegateImageChanged handler.
                if (uri != null) {
                    EventBus.getDefault().post(new DelegateChangeImageRequest(uri, singleEvent.getUid()));
                    pd = new ProgressDialog(context);
                    pd.setMessage(getString(R.string.updating));
                    pd.setCancelable(true);
                    pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                    pd.show();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // Shows the cropper's exception message in an Error dialog.
                Exception error = result.getError();
                displayMessage("Error", error.getMessage());
            }
        }
    }

    private void openGallery() {

        // Picks from the images in the device's shared storage.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, PICK_IMAGE);
    }

    /**
     * Builds a titled dialog whose OK button only closes it.
     */
    private void displayMessage(String t, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialogBlackButtons)
                .setTitle(t)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialog.show();
    }

    /**
     * Shorthand for a dialog titled 'Success'.
     */
    private void displayMessage(String s) {
        displayMessage("Success", s);
    }

    private void customToast(String message) {
        Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregisters before super.onStop, matching the register in onStart, so no result event is
        // handled while the screen is stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserUpdateSuccess updateSuccess) {
        // Closes the screen after a successful update. The dismissed pd may belong to any earlier
        // request.
        if (null != pd) pd.dismiss();
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeleteAccountRequestSent deleteAccountRequestSent) {
        // A non-null error message means the request failed; otherwise the user is told to confirm
        // the deletion by email.
        if (null != pd) pd.dismiss();

        if (deleteAccountRequestSent != null && deleteAccountRequestSent.getErrorMessage() != null) {
            displayMessage("Error", deleteAccountRequestSent.getErrorMessage());
        } else {
            displayMessage("An email was sent to you. Please click on the link in the email to confirm the deletion of the account.");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserUpdateError updateError) {
        // Unlike the success case, the screen stays open so the user can retry.
        if (null != pd) pd.dismiss();
        Toast.makeText(context, updateError.errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DelegateImageChanged delegateImageChanged) {
        if (null != pd) pd.dismiss();
        // The message is shown as a long toast only when it is non-null.
        if (delegateImageChanged.getMessage() != null) Toast.makeText(context, delegateImageChanged.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow acts like the back button, and the call still goes on to super.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
