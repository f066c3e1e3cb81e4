/*
 * Exercises two library-facing helpers under Robolectric: LocationManagerUtil's country lookup and
 * location-settings prompt, and AdjustConfigUtil's setup and revenue events. Geocoder is shadowed
 * so that any location resolves to "JP", which tells an answer from location apart from the
 * fallback. The Adjust test checks the sandbox environment, the push token taken from Firebase,
 * and that a pay call tracks an event only when its channel has a token.
 */
package com.selvatia.artol;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lantetia.tirisfirebasesdk.module.adjust.AdjustConfigUtil;
import com.lantetia.tirisfirebasesdk.module.utils.LocationManagerUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LibraryCallsTest extends AppTest {

    @Implements(Geocoder.class)
    public static class JapanGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.JAPAN);
            a.setCountryCode("JP");
            return Collections.singletonList(a);
        }
    }

    @Test
    @Config(shadows = JapanGeocoder.class)
    public void countryCodeFromLocationElseLocaleAndSettingsPrompt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationManagerUtil util = LocationManagerUtil.getIntance();
        // With no location permission the answer is "US", not the geocoder's, and the call also
        // requests fine location permission.
        assertEquals("US", util.countryCode(activity));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // Granting the permission and giving an enabled GPS provider a last-known fix lets the
        // lookup reach the geocoder shadow.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = activity.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The coordinates only need to exist, because the shadow ignores them.
        here.setLatitude(35.68);
        here.setLongitude(139.69);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        assertEquals("JP", util.countryCode(activity));

        LocationManagerUtil.showSingleChoiceDialog(activity);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click handler, which should start the location-source
        // settings screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void adjustPayTracksTheEventOfItsTokenKey() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears any push token left by an earlier test, so the later check proves that init set
        // it from Firebase.
        Adjust.setPushToken(null, app);
        HashMap<String, String> tokens = new HashMap<>();
        // Maps the pay channel key "google" to the event token "evtG".
        tokens.put("google", "evtG");
        AdjustConfigUtil adjust = AdjustConfigUtil.getInstance();
        // With false as the last argument, the config uses the sandbox environment, as the next
        // check expects.
        adjust.init(app, "token", tokens, false);
        assertEquals("sandbox", Adjust.getConfig().getEnvironment());
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), Adjust.getPushToken());
        adjust.pay(4.99, "google");
        // Success is checked through the "XCKSDK" log line, which starts "adjust succee=" and
        // names event evtG with revenue 4.99 USD.
        assertTrue(ShadowLog.getLogsForTag("XCKSDK").stream()
                .anyMatch(l -> l.msg.startsWith("adjust succee=") && l.msg.contains("Event evtG revenue 4.99 USD")));

        // The count taken before re-initialising is the baseline for the final check.
        int tracked = Adjust.getTrackedEvents().size();
        // After init with a null token map, the same pay call for "google" tracks no new event.
        adjust.init(app, "token", null, false);
        adjust.pay(4.99, "google");
        assertEquals(tracked, Adjust.getTrackedEvents().size());
    }
}
