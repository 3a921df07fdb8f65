/*
 * Tests phone registration for the newphone account, whose login leads to RegistryFragment and not
 * to the map. registerPhone enters PHONE and reaches VerifyFragment, where the server has stored
 * an SMS code. A code one off the real one must be refused with a toast, and the real one must
 * return to the login screen. The resend button must wait for its countdown and then ask again,
 * and the server then answers that the earlier code is still valid. The registry screen must
 * refuse an empty or badly formed phone, and must name the new number of an old-style number
 * without sending any SMS. Two tests are configured to instrument the app's classes so that their
 * wall-clock timing follows the looper clock.
 */
package com.peltafen.gpsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.login.GetLoginFragment;
import com.peltafen.gpsapp.gpslibs.user.UserCreateAlert;
import com.peltafen.gpsapp.gpslibs.user.RegistryFragment;
import com.peltafen.gpsapp.gpslibs.user.VerifyFragment;
import com.peltafen.gpsapp.widget.ImageEditTextLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Phone registration after a login that asks for it, the SMS code, and its resend countdown. */
public class RegistrationTest extends JobTest {
    /**
     * A ten-digit number that the registry screen accepts.
     */
    private static final String PHONE = "0911222333";

    @Test
    public void theSmsCodeValidatesThePhoneAndAWrongOneIsRefused() {
        MainActivity main = registerPhone();
        // The code is read from the server's SMS log rather than from the app.
        String code = server.lastSmsCode(PHONE);
        assertNotNull(code);

        // The wrong code is the real one plus one, modulo 10000, padded to four digits: "0420"
        // gives "0421", and "9999" gives "0000", so it always differs from a four-digit code.
        verify(main, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        AppRun.waitUntil(() -> main.getString(R.string.user_create_input_error).equals(AppRun.toast()));
        // A refused code keeps the user on the verify screen.
        assertTrue(main.getActiveFragment() instanceof VerifyFragment);

        verify(main, code);
        AppRun.shown(main, GetLoginFragment.class);
        assertEquals(main.getString(R.string.user_register_finish), AppRun.toast());
    }

    @Test
    public void resendWaitsForTheCountdown() {
        MainActivity main = registerPhone();
        // Right after sending, the button shows the countdown label followed by a time in the
        // fourth minute.
        assertTrue(resendText(main).startsWith(main.getString(R.string.user_verify_try_btn_time) + " 04:"));

        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.user_verify_try_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A click during the countdown shows no new dialog: the latest dialog is still the same
        // object two seconds later.
        assertSame(before, ShadowDialog.getLatestDialog());

        // Five minutes take the countdown past its end, and the label goes back to the plain
        // resend text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(main.getString(R.string.user_verify_try_btn), resendText(main));
        main.findViewById(R.id.user_verify_try_btn).performClick();
        // The code sent before is still valid on the server, which says so instead of sending another.
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_textview) != null);
        assertEquals(main.getString(R.string.user_register_message_two),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_textview)).getText().toString());
    }

    @Test
    public void theRegistryScreenRefusesAMissingOrWrongPhoneAndNamesTheNewNumberOfAnOldOne() {
        MainActivity main = AppRun.launch().get();
        AppRun.login(main, "newphone", "phone123");
        AppRun.shown(main, RegistryFragment.class);
        ImageEditTextLayout phone = main.findViewById(R.id.user_register_input_phone);

        main.findViewById(R.id.user_register_next_btn).performClick();
        assertEquals(main.getString(R.string.user_register_phone_empty), AppRun.toast());
        // Nine digits are refused by the phone pattern check.
        phone.setText("091234567");
        main.findViewById(R.id.user_register_next_btn).performClick();
        assertEquals(main.getString(R.string.accounts_pattern_phone), AppRun.toast());
        // An eleven-digit old-style number is not sent on; an alert names the number it became.
        phone.setText("01621234567");
        main.findViewById(R.id.user_register_next_btn).performClick();
        String oldPhone = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_textview)).getText().toString();
        assertTrue(oldPhone, oldPhone.startsWith(main.getString(R.string.user_register_phone_old))
                && oldPhone.endsWith("01621234567 -> 0321234567"));

        // Two seconds pass and no SMS has been sent, with the user still on the registry screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(server.smsLog().isEmpty());
        assertTrue(main.getActiveFragment() instanceof RegistryFragment);
    }

    @Test
    public void anAlertCallsTheLoadedListenerSetBeforeItShows() {
        UserCreateAlert alert = new UserCreateAlert(AppRun.launch().get(), "x");
        Dialog[] loaded = new Dialog[1];
        // The listener is set before show(), and it must still be called once the dialog has been
        // created.
        alert.setOnDialogLoadedListener(dialog -> loaded[0] = dialog);
        alert.show();
        // What the listener receives must be the same object that the alert returns from getView.
        assertSame(alert.getView(), loaded[0]);
    }

    @Test
    public void cancelLeavesTheRegistryForTheLoginScreen() {
        MainActivity main = AppRun.launch().get();
        AppRun.login(main, "newphone", "phone123");
        AppRun.shown(main, RegistryFragment.class);
        main.findViewById(R.id.user_register_cancel_btn).performClick();
        AppRun.shown(main, GetLoginFragment.class);
    }

    /** The fragments time the wait with the wall clock, which here runs with the test's clock. */
    @Test
    @Config(instrumentedPackages = "com.peltafen.gpsapp.gpslibs.user")
    public void backOnTheVerifyScreenAfterTheCountdownMayResendAtOnce() {
        MainActivity main = registerPhone();
        // The countdown runs out while the user is still on the verify screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        main.onBackPressed();
        AppRun.shown(main, RegistryFragment.class);
        // This button leads back to the verify screen without asking for a new code.
        main.findViewById(R.id.user_register_has_code_btn).performClick();
        AppRun.shown(main, VerifyFragment.class);
        // The resend button is available at once, because the time since the code was sent is
        // measured on the wall clock, which advanced with the looper here.
        assertEquals(main.getString(R.string.user_verify_try_btn), resendText(main));
    }

    /** Logs in as the user whose phone must be validated and registers PHONE: the verify screen. */
    private MainActivity registerPhone() {
        // Each call makes a fresh launch and login, so the server keeps the code from this send as
        // the last one for PHONE.
        MainActivity main = AppRun.launch().get();
        AppRun.login(main, "newphone", "phone123");
        AppRun.shown(main, RegistryFragment.class);
        ((ImageEditTextLayout) main.findViewById(R.id.user_register_input_phone)).setText(PHONE);
        main.findViewById(R.id.user_register_next_btn).performClick();
        AppRun.shown(main, VerifyFragment.class);
        return main;
    }

    private static void verify(MainActivity main, String code) {
        ((ImageEditTextLayout) main.findViewById(R.id.user_verify_input_code)).setText(code);
        main.findViewById(R.id.user_verify_btn).performClick();
    }

    private static String resendText(MainActivity main) {
        // The label is a footer_button_text view nested inside the resend button.
        return ((TextView) main.findViewById(R.id.user_verify_try_btn).findViewById(R.id.footer_button_text)).getText().toString();
    }
}
