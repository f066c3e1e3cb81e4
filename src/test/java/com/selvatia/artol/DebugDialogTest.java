/*
 * Checks that a sequence of taps on the login picker opens the debug dialog, and that the dialog's
 * two switches store their preferences and show or hide the log popup window.
 */
package com.selvatia.artol;

import android.app.Dialog;
import android.widget.Switch;

import com.google.firebase.auth.FirebaseAuth;
import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.pellalix.channelagent.Accessor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DebugDialogTest extends AppTest {

    static void tap(Dialog d, int id, int times) {
        for (int n = 0; n < times; n++) d.findViewById(id).performClick();
    }

    @Test
    public void tapsOpenDebugDialog() throws Exception {
        // Signs out first so that Login shows the picker dialog the taps act on.
        FirebaseAuth.getInstance().signOut();
        startGame();
        Accessor.Singleton().Login();
        Dialog picker = latestDialog();
        tap(picker, R.id.tv_left, 5);
        tap(picker, R.id.tv_right, 5);
        tap(picker, R.id.tv_title, 5);
        // Five title taps after five left and five right taps are not yet enough, so no new dialog
        // has appeared.
        assertSame(picker, latestDialog());
        // The sixth title tap opens the debug dialog.
        tap(picker, R.id.tv_title, 1);
        Dialog debug = latestDialog();
        debug.findViewById(R.id.sw_switch).performClick();
        debug.findViewById(R.id.sw_log).performClick();
        assertTrue(SharedPreferencesUtil.getBoolean("is_debug", false));
        assertTrue(SharedPreferencesUtil.getBoolean("is_debug_log", false));
        // Turning on the log switch shows the popup window.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // A further title tap on the same picker reopens the debug dialog, and its log switch
        // shows the stored state.
        tap(picker, R.id.tv_title, 1);
        Switch log = latestDialog().findViewById(R.id.sw_log);
        assertTrue(log.isChecked());
        log.performClick();
        assertFalse(SharedPreferencesUtil.getBoolean("is_debug_log", true));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // Turning logging off leaves the debug flag as it was.
        assertTrue(SharedPreferencesUtil.getBoolean("is_debug", false));
    }
}
