/*
 * Tests for the sign-up form of CreateUserActivity. submit builds the activity on its first call
 * and reuses it afterwards. It fills the email, password, repeated password and username fields in
 * that order, clicks submit and idles the main looper. The tests then check toasts, dialogs,
 * started activities and whether the screen is finishing.
 */
package com.evlemex.festyvent.view.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.evlemex.festyvent.AppTestCase;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.tools.bus.UserCreate;
import com.evlemex.festyvent.view.root.RootViewActivity;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CreateUserActivityTest extends AppTestCase {
    /**
     * Null until the first submit; closeScreen assumes that every test submits at least once.
     */
    private ActivityController<CreateUserActivity> screen;

    @After
    public void closeScreen() {
        screen.pause().stop().destroy();
    }

    private CreateUserActivity submit(String... values) {
        if (screen == null) {
            screen = Robolectric.buildActivity(CreateUserActivity.class).setup();
        }
        CreateUserActivity activity = screen.get();
        int[] fields = {R.id.editTextEmail, R.id.editTextPass, R.id.editTextPassRepeat, R.id.editUserName};
        // values needs at least four entries; a fifth, such as the expected message in forms, is
        // ignored.
        for (int i = 0; i < 4; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(values[i]);
        }
        activity.findViewById(R.id.button_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void eachInvalidFieldShowsItsMessageAndSendsNothing() {
        // Each row breaks one rule and ends with the toast it expects: passwords that differ, an
        // email with no dotted domain, a six-character password and a four-character username.
        String[][] forms = {
                {"fan@example.com", "secret123", "secret124", "Fanny", "The passwords are not the same."},
                {"fan@example", "secret123", "secret123", "Fanny", "Please enter a valid email address."},
                {"fan@example.com", "secret", "secret", "Fanny", "The password needs at least 7 characters."},
                {"fan@example.com", "secret1", "secret1", "Fann", "The username needs at least 5 characters."}};
        for (String[] form : forms) {
            submit(form);
            assertEquals(form[4], ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected forms posted a UserCreate.
        assertNull(lastPosted(UserCreate.class));
    }

    @Test
    public void validFormSignsUpAndInThenOpensTheRootViewOfAFestyventApp() throws Exception {
        // With the "festyvent" app type, a finished sign-up leads to RootViewActivity.
        setAppType("festyvent");
        String email = "New-" + UUID.randomUUID() + "@example.com";
        CreateUserActivity activity = submit(email, "secret1", "secret1", "Fanny");
        // A progress dialog shows while the sign-up runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(RootViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(email.toLowerCase(), AWSMobileClient.getInstance().getUserAttributes().get("email"));
    }

    @Test
    public void emailWithAnAccountShowsItsErrorThenANewOneClosesTheScreenOfTheShippedApp() throws Exception {
        // Reusing the signed-in user's email makes sign-up fail with the existing-account message,
        // and the screen stays open.
        CreateUserActivity activity = submit(signIn().getEmailAddress(), "secret1", "secret1", "Fanny");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("An account with the given email already exists.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // No app type is set in this test, so an unused address makes the screen finish instead of
        // opening RootViewActivity.
        submit(UUID.randomUUID() + "@example.com", "secret1", "secret1", "Fanny");
        waitFor(activity::isFinishing);
    }
}
