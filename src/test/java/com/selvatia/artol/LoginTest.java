/*
 * Drives login through Accessor and checks what each path leaves behind: the LoginData given to
 * the listener, the Firebase user, saved preferences, CommonParameter and the latest toast. Tests
 * ask for a login, click a choice in the dialog that comes up and, for Google or Facebook, build
 * the started activity and hand it a result. The listener set in start writes the static got, and
 * awaitLogin takes it and clears it. Each awaited login, Logout included, therefore consumes one
 * delivery.
 */
package com.selvatia.artol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.activity.GoogleSignInActivity;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.pellalix.MainActivity;
import com.pellalix.channelagent.Accessor;
import com.pellalix.channelagent.LoginData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    static LoginData got;
    MainActivity main;

    @Before
    public void start() throws Exception {
        // The listener is registered before startGame, so a login delivered while the game starts
        // still lands in got.
        FirebaseAuth.getInstance().signOut();
        got = null;
        Accessor.SetLoginListener(d -> got = d);
        main = startGame();
    }

    /**
     * Returns the next activity main started, or null when the choice started none, as with the
     * guest choice.
     */
    Intent pick(int id) {
        Accessor.Singleton().Login();
        latestDialog().findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static Activity handBack(Intent started, int code, Intent data) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, started).setup().get();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, code, data);
        return a;
    }

    static Intent google(String token) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, token).putExtra(GoogleSignIn.EXTRA_EMAIL, token + "@x.com");
    }

    /**
     * Clearing got makes the next call wait for a fresh delivery, which autoLogin needs in order
     * to get two.
     */
    static LoginData awaitLogin() throws Exception {
        await(() -> got != null);
        LoginData d = got;
        got = null;
        return d;
    }

    /**
     * The null default matters: refusedLogin expects null for a session never saved, while
     * assertSignedOut expects the empty string.
     */
    static String pref(String key) {
        return SharedPreferencesUtil.getString(key, null);
    }

    static FirebaseUser user() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    static boolean failed() {
        return ShadowLog.getLogsForTag("Debugger").stream().anyMatch(l -> l.msg.equals("登陆失败"));
    }

    /**
     * Logout must reach the listener with a null account id, so this consumes one delivery before
     * checking the rest.
     */
    static void assertSignedOut() throws Exception {
        assertNull(awaitLogin().GetAccountId());
        assertNull(user());
        assertEquals("", pref("session"));
        assertEquals("", pref("LoginType"));
        assertEquals("Exit Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestLogin() throws Exception {
        assertNull(pick(R.id.tv_guest));
        LoginData d = awaitLogin();
        assertEquals(user().getUid(), d.GetAccountId());
        assertEquals(d.GetToken(), pref("session"));
        assertEquals(d.GetToken(), CommonParameter.getInstance().getSession());
        assertEquals(d.GetAccountId(), pref("uid"));
        assertTrue(pref("userID").matches("\\d+"));
        assertEquals(pref("userID"), CommonParameter.getInstance().getUserID());
        assertEquals("GUEST", pref("LoginType"));
    }

    @Test
    public void googleLogin() throws Exception {
        Intent started = pick(R.id.tv_google);
        // The bind path in bindOrLeaveGuest starts this activity with type 9003 instead of 9001.
        assertEquals(9001, started.getIntExtra("type", 0));
        // A cancel finishes the sign-in screen, logs the failure and shows a toast; the same
        // intent is then replayed with a success.
        assertTrue(handBack(started, RESULT_CANCELED, null).isFinishing());
        assertTrue(failed());
        assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());
        Activity a = handBack(started, RESULT_OK, google("g1"));
        assertEquals(user().getUid(), awaitLogin().GetAccountId());
        assertFalse(user().isAnonymous());
        assertEquals("g1@x.com", user().getEmail());
        assertEquals("GOOGLE", pref("LoginType"));
        assertTrue(a.isFinishing());
        // a sign-in asked for while this Google user is signed in still ends in a login
        Activity again = handBack(new Intent(main, GoogleSignInActivity.class).putExtra("type", 9001), RESULT_OK, google("g1"));
        assertEquals(user().getUid(), awaitLogin().GetAccountId());
        assertTrue(again.isFinishing());
    }

    @Test
    public void loaderOfAnAbandonedLoginCloses() throws Exception {
        // The Google sign-in is never answered; the dialog shown after it must close once the
        // guest login completes.
        pick(R.id.tv_google);
        Dialog first = latestDialog();
        pick(R.id.tv_guest);
        awaitLogin();
        assertFalse(first.isShowing());
    }

    @Test
    public void facebookLogin() throws Exception {
        Intent started = pick(R.id.tv_facebook);
        assertTrue(handBack(started, RESULT_CANCELED, null).isFinishing());
        assertFalse(latestDialog().isShowing());
        Activity a = handBack(started, RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "f1"));
        assertEquals(user().getUid(), awaitLogin().GetAccountId());
        assertFalse(user().isAnonymous());
        assertEquals("FACEBOOK", pref("LoginType"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void autoLogin() throws Exception {
        // tv_mobile logs in with no activity result and is saved as LoginType GUEST.
        pick(R.id.tv_mobile);
        LoginData first = awaitLogin();
        Accessor.Singleton().Login();
        // The second Login offers no guest choice and logs in by itself, with the same account and
        // a new token.
        assertNull(latestDialog().findViewById(R.id.tv_guest));
        LoginData second = awaitLogin();
        assertEquals(first.GetAccountId(), second.GetAccountId());
        assertNotEquals(first.GetToken(), second.GetToken());
        assertEquals("GUEST", pref("LoginType"));
    }

    @Test
    public void logoutByType() throws Exception {
        handBack(pick(R.id.tv_google), RESULT_OK, google("g2"));
        awaitLogin();
        Accessor.Singleton().Logout();
        assertSignedOut();
        handBack(pick(R.id.tv_facebook), RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "f2"));
        awaitLogin();
        Accessor.Singleton().Logout();
        assertSignedOut();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void bindOrLeaveGuest() throws Exception {
        // For a guest, cancelling the Logout dialog brings up an unbind popup, and confirming it
        // signs out.
        pick(R.id.tv_guest);
        awaitLogin();
        Accessor.Singleton().Logout();
        latestDialog().findViewById(R.id.tv_cancel).performClick();
        Dialog popup = latestDialog();
        assertEquals(main.getString(R.string.unbind), ((TextView) popup.findViewById(R.id.common_dialog_title_tv)).getText().toString());
        popup.findViewById(R.id.common_dialog_confirm_tv).performClick();
        assertSignedOut();

        // Binding: picking Google in the bind dialog and confirming starts type 9003 and ends
        // signed out. A later Google login with the same token "g3" must then get the old guest's
        // account id.
        pick(R.id.tv_guest);
        String guest = awaitLogin().GetAccountId();
        Accessor.Singleton().Logout();
        Dialog bind = latestDialog();
        assertEquals(main.getString(R.string.bind_title), ((TextView) bind.findViewById(R.id.tv_title)).getText().toString());
        bind.findViewById(R.id.tv_google).performClick();
        latestDialog().findViewById(R.id.common_dialog_confirm_tv).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(9003, started.getIntExtra("type", 0));
        assertTrue(handBack(started, RESULT_OK, google("g3")).isFinishing());
        assertSignedOut();
        handBack(pick(R.id.tv_google), RESULT_OK, google("g3"));
        assertEquals(guest, awaitLogin().GetAccountId());
    }

    @Test
    public void refusedLogin() throws Exception {
        // An empty app id makes the guest login fail: no LoginData arrives, no session is saved
        // and the dialog closes.
        new XCKConfigure.Builder().setProjectIdAndAppIdAndVersion("sword-art-ol", "", "1.0.0");
        pick(R.id.tv_guest);
        await(LoginTest::failed);
        assertNull(got);
        assertNull(pref("session"));
        assertFalse(latestDialog().isShowing());
    }
}
