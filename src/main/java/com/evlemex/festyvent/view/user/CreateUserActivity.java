/*
 * Sign-up screen that checks the typed email, two password entries and username on the device,
 * then posts a UserCreate event to the EventBus and waits for the result. The progress dialog
 * follows the showSpinner LiveData, so the submit click and the error handler both toggle it by
 * posting a Boolean. On UserLoginSuccess it logs an analytics event and then either opens
 * RootViewActivity or just closes, depending on the build's app type.
 */
package com.evlemex.festyvent.view.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.tools.MyEditText;
import com.evlemex.festyvent.tools.bus.UserCreate;
import com.evlemex.festyvent.tools.bus.UserLoginError;
import com.evlemex.festyvent.tools.bus.UserLoginSuccess;
import com.evlemex.festyvent.view.root.RootViewActivity;
import com.evlemex.festyvent.view.root.StaticDataBuildInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateUserActivity extends AppCompatActivity {

    /**
     * Created on first use by getShowSpinner; true shows the progress dialog and false dismisses
     * it.
     */
    private MutableLiveData<Boolean> showSpinner;
    private MyEditText email;
    private MyEditText pass;
    private MyEditText desired_pass;
    private MyEditText username;
    /**
     * Built on the first true value and reused for every later show.
     */
    private ProgressDialog pd;
    private Button submit;
    private Context context;
    private ImageView bckg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_create_account);
        context = this;

        email = findViewById(R.id.editTextEmail);
        desired_pass = findViewById(R.id.editTextPass);
        pass = findViewById(R.id.editTextPassRepeat);
        username = findViewById(R.id.editUserName);
        bckg = findViewById(R.id.login_bgn);
        submit = findViewById(R.id.button_submit);

        // The observer is tied to this activity's lifecycle, so it runs only while the activity is
        // at least started.
        getShowSpinner().observe(this, showing -> {
            if (showing) {
                if (null == pd) {
                    pd = new ProgressDialog(context);
                    pd.setMessage(getString(R.string.creating_user));
                    pd.setCancelable(true);
                }
                pd.show();
            } else {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });

        submit.setOnClickListener(v -> {

            // Checks run in this order: matching passwords, email format, password length, then
            // username length. The first failure shows its toast and nothing is posted.
            if(pass.getText().toString().equals(desired_pass.getText().toString())) {
                if (!TextUtils.isEmpty(email.getText()) && Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) {
                    // The test is strictly greater than 6, so a password needs at least 7
                    // characters; the username check below needs at least 5.
                    if (pass.getText().length() > 6) {
                        if(username.getText().length() > 4) {
                            getShowSpinner().postValue(true);
                            EventBus.getDefault().post(new UserCreate(email.getText().toString().trim().toLowerCase(),
                                    desired_pass.getText().toString(), pass.getText().toString(), username.getText().toString()));
                        } else {
                            customToast(getString(R.string.login_username_enter_valid));
                        }
                    } else {
                        customToast(getString(R.string.login_password_enter_valid));
                    }
                } else {
                    customToast(getString(R.string.login_email_enter_valid));
                }
            } else {
                customToast(getString(R.string.login_password_enter_same));
            }
        });

        // When isGoldApp is true, the background image is replaced with plain white.
        if (FestyventApplication.isGoldApp()) {
            bckg.setImageDrawable(null);
            bckg.setBackgroundColor(getResources().getColor(R.color.WHITE));
        }
    }

    /**
     * Created on first call, so the observer in onCreate and every postValue share one instance.
     */
    public MutableLiveData<Boolean> getShowSpinner() {
        if (showSpinner == null)
            showSpinner = new MutableLiveData<>();
        return showSpinner;
    }

    private void customToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the result handlers below run only while the
        // screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a visible dialog so it does not outlive the activity window.
        if (pd != null && pd.isShowing()) pd.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserLoginSuccess updateSuccess) {

        Bundle params = new Bundle();
        params.putString("sign_up_method", "Email Login");
        params.putString("item_category", "LOGIN");
        FirebaseAnalytics.getInstance(context).logEvent("EMAIL_LOGIN", params);

        // The app type is compared case-insensitively. For 'festyvent', RootViewActivity is
        // started with CLEAR_TOP; any other type just closes this screen.
        if (StaticDataBuildInfo.getInstance(this).getAppType().toLowerCase().equals("festyvent")) {
            Intent intent = new Intent(this, RootViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserLoginError updateError) {
        // Hides the dialog before showing the server's message, so the user can correct the fields
        // and submit again.
        getShowSpinner().postValue(false);
        Toast.makeText(context, updateError.errorMessage, Toast.LENGTH_SHORT).show();
    }
}
