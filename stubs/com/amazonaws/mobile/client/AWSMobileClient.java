// Stand-in for the AWS Mobile Client (Cognito sign-in), which can't be had here. An in-memory user pool: sign-up
// (confirmed at once), sign-in with a password check, user state listeners, JWT-shaped id tokens that name the user,
// attribute updates, a forgotten password reset with a one-time code "delivered" by log, and sign-out. It also hands
// fixed stand-in credentials to the real Pinpoint SDK. Callbacks run on the caller's thread, outside the lock
// (so a callback may call back in, or wait on another thread that does).
package com.amazonaws.mobile.client;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobile.client.results.ForgotPasswordResult;
import com.amazonaws.mobile.client.results.SignInResult;
import com.amazonaws.mobile.client.results.SignInState;
import com.amazonaws.mobile.client.results.SignUpResult;
import com.amazonaws.mobile.client.results.Token;
import com.amazonaws.mobile.client.results.Tokens;
import com.amazonaws.mobile.client.results.UserCodeDeliveryDetails;
import com.amazonaws.services.cognitoidentityprovider.model.UsernameExistsException;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AWSMobileClient implements AWSCredentialsProvider {
    private static final String TAG = "AWSMobileClient";
    private static final AWSMobileClient INSTANCE = new AWSMobileClient();
    private static final byte[] SIGNING_KEY = "festyvent-stand-in-key".getBytes(StandardCharsets.UTF_8);
    private static final AWSCredentials CREDENTIALS =
            new BasicAWSCredentials("STANDINACCESSKEYID", "stand-in-secret-key");

    private static final class User {
        String password;
        final Map<String, String> attributes = new HashMap<>();
    }

    private final Map<String, User> users = new HashMap<>();
    private final List<UserStateListener> listeners = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private User signedIn;
    private String codeUser;
    private String code;

    private AWSMobileClient() {
    }

    public static AWSMobileClient getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Callback<UserStateDetails> callback) {
        boolean in = getUserAttributes() != null;
        callback.onResult(new UserStateDetails(in ? UserState.SIGNED_IN : UserState.SIGNED_OUT));
    }

    public synchronized void addUserStateListener(UserStateListener listener) {
        listeners.add(listener);
    }

    /** The username is the email; the user is stored confirmed, with "email" and a new "sub" among its attributes. */
    public void signUp(String username, String password, Map<String, String> userAttributes,
            Map<String, String> validationData, Callback<SignUpResult> callback) {
        Exception error = null;
        synchronized (this) {
            if (users.containsKey(username)) {
                error = new UsernameExistsException("An account with the given email already exists.");
            } else {
                User user = new User();
                user.password = password;
                if (userAttributes != null) {
                    user.attributes.putAll(userAttributes);
                }
                user.attributes.put("email", username);
                user.attributes.put("sub", UUID.randomUUID().toString());
                users.put(username, user);
            }
        }
        answer(callback, new SignUpResult(true), error);
    }

    /** Answers DONE, then tells every user state listener SIGNED_IN. */
    public void signIn(String username, String password, Map<String, String> validationData,
            Callback<SignInResult> callback) {
        Exception error = null;
        synchronized (this) {
            User user = users.get(username);
            if (user == null || !user.password.equals(password)) {
                error = new Exception("Incorrect username or password.");
            } else {
                signedIn = user;
            }
        }
        answer(callback, new SignInResult(SignInState.DONE), error);
        if (error == null) {
            notifyListeners(UserState.SIGNED_IN);
        }
    }

    /** A fresh id token on each call, valid for an hour. */
    public void getTokens(Callback<Tokens> callback) {
        Map<String, String> attributes = getUserAttributes();
        if (attributes == null) {
            callback.onError(new Exception("No user is signed in."));
            return;
        }
        long exp = System.currentTimeMillis() / 1000 + 3600;
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        JsonObject payload = new JsonObject();
        payload.addProperty("sub", attributes.get("sub"));
        payload.addProperty("email", attributes.get("email"));
        payload.addProperty("preferred_username", attributes.get("preferred_username"));
        payload.addProperty("iat", exp - 3600);
        payload.addProperty("exp", exp);
        payload.addProperty("jti", UUID.randomUUID().toString());
        String unsigned = base64Url(header.toString()) + "." + base64Url(payload.toString());
        String token = unsigned + "." + base64Url(sign(unsigned));
        callback.onResult(new Tokens(new Token(token, new Date(exp * 1000))));
    }

    /** Merges the attributes into the signed-in user; later tokens carry them. No codes are sent. */
    public void updateUserAttributes(Map<String, String> attributes,
            Callback<List<UserCodeDeliveryDetails>> callback) {
        Exception error = null;
        synchronized (this) {
            if (signedIn == null) {
                error = new Exception("No user is signed in.");
            } else {
                signedIn.attributes.putAll(attributes);
            }
        }
        answer(callback, new ArrayList<>(), error);
    }

    /** Makes a 6-digit one-time code for the user and "delivers" it by log. */
    public void forgotPassword(String username, Callback<ForgotPasswordResult> callback) {
        Exception error = null;
        synchronized (this) {
            if (!users.containsKey(username)) {
                error = new Exception("Username/client id combination not found.");
            } else {
                codeUser = username;
                code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
                Log.i(TAG, "Verification code for " + username + ": " + code);
            }
        }
        answer(callback, new ForgotPasswordResult(), error);
    }

    /** Takes the code of the last forgotPassword, once, and sets that user's password. */
    public void confirmForgotPassword(String password, String verificationCode,
            Callback<ForgotPasswordResult> callback) {
        Exception error = null;
        synchronized (this) {
            if (codeUser == null || !code.equals(verificationCode)) {
                error = new Exception("Invalid verification code provided");
            } else {
                users.get(codeUser).password = password;
                codeUser = null;
            }
        }
        answer(callback, new ForgotPasswordResult(), error);
    }

    public void signOut() {
        synchronized (this) {
            signedIn = null;
        }
        notifyListeners(UserState.SIGNED_OUT);
    }

    @Override
    public AWSCredentials getCredentials() {
        return CREDENTIALS;
    }

    @Override
    public void refresh() {
    }

    // Test hooks: the tests share one JVM and this one instance.

    /** The last code forgotPassword "delivered", or null. For tests. */
    public synchronized String getLastDeliveredCode() {
        return code;
    }

    /** A copy of the signed-in user's attributes, or null when nobody is signed in. For tests (and getTokens). */
    public synchronized Map<String, String> getUserAttributes() {
        return signedIn == null ? null : new HashMap<>(signedIn.attributes);
    }

    /** Drops every user state listener. For tests. */
    public synchronized void clearUserStateListeners() {
        listeners.clear();
    }

    private void notifyListeners(UserState state) {
        List<UserStateListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (UserStateListener listener : copy) {
            listener.onUserStateChanged(new UserStateDetails(state));
        }
    }

    private static <R> void answer(Callback<R> callback, R result, Exception error) {
        if (error != null) {
            callback.onError(error);
        } else {
            callback.onResult(result);
        }
    }

    private static String base64Url(String text) {
        return base64Url(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String base64Url(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGNING_KEY, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
