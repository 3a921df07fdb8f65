/*
 * Tests the two ways a session ends: the user confirms logout from drawer item 4, or the server
 * forces a logout with a message. Both cases must end on the login fragment with the user's
 * isLogin false, the shared TCPManager disconnected and no server session for demo. A forced
 * logout closes TCP as soon as its message dialog shows, before OK is tapped. message reads the
 * text of a TextView inside a dialog.
 */
package com.peltafen.gpsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.TextView;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;
import com.peltafen.gpsapp.gpslibs.login.GetLoginFragment;
import com.peltafen.gpsapp.protocol.tcp.TCPManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Logging out from the drawer, and being logged out by the server. */
public class LogoutTest extends JobTest {

    @Test
    public void logoutFromTheDrawerEndsTheSession() throws Exception {
        MainActivity main = loginToMap().get();
        AppRun.tapDrawerItem(main, 4);
        // The drawer tap shows the confirmation at once, so the latest dialog is read without
        // waiting.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.logout_comfirm_message), message(confirm, R.id.dialog_two_btn_content));
        confirm.findViewById(R.id.positive_btn).performClick();

        AppRun.shown(main, GetLoginFragment.class);
        assertFalse(main.getLoginUser().isLogin);
        assertFalse(TCPManager.getInstance().isConnected());
        // A false result takes the full 1000 wait, since awaitSession gives up only at its
        // timeout.
        assertFalse(server.awaitSession("demo", 1000));
    }

    @Test
    public void forcedLogoutShowsTheServersMessageThenTheLoginScreen() throws Exception {
        MainActivity main = loginToMap().get();
        server.forceLogout("demo", "Tài khoản đã đăng nhập trên thiết bị khác");
        // The forced logout arrives over TCP later, so the test waits for a dialog that has the
        // alert text view, not just any dialog.
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_textview) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Tài khoản đã đăng nhập trên thiết bị khác", message(dialog, R.id.alert_textview));
        // TCP is already closed while the message is still showing, before the user answers it.
        assertFalse(TCPManager.getInstance().isConnected());

        dialog.findViewById(R.id.ok_btn).performClick();
        AppRun.shown(main, GetLoginFragment.class);
        assertFalse(dialog.isShowing());
        assertFalse(main.getLoginUser().isLogin);
        assertFalse(server.awaitSession("demo", 1000));
    }


    private static String message(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
