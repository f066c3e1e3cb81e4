/*
 * Tests LocalNotificationServer under Robolectric. The list arrives as a DataParcelable in the
 * start Intent, and the tests expect one alarm armed for the earliest future entry. Replaying that
 * alarm's saved Intent through onStartCommand should show the notification and arm the next entry.
 * Every time is an offset from the test's own now and is read back in whole hours through H. Other
 * cases cover an alarm Intent that carries its fields directly and a list that a new service
 * instance reads back.
 */
package com.pellalix.nativeaccess.LocalNotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selvatia.artol.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocalNotificationTest extends AppTest {

    /**
     * One hour in milliseconds.
     */
    static final long H = 3600000;
    /**
     * Set once for each test instance, so every offset in a test shares the same base.
     */
    final long now = System.currentTimeMillis();
    final Context app = RuntimeEnvironment.getApplication();
    final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    MyData at(String title, String type, long hours) {
        return new MyData(title, title + " body", type, now + hours * H, app.getPackageName());
    }

    ServiceController<LocalNotificationServer> start(MyData... list) {
        Intent i = new Intent(app, LocalNotificationServer.class)
                .putExtra("DataParcelable", new DataParcelable(new ArrayList<>(Arrays.asList(list))));
        // Creates the service and then runs onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(LocalNotificationServer.class, i).create().startCommand(0, 1);
    }

    /** Delivers the armed alarm's Intent to the service; returns the hour it was armed for. */
    long fire(LocalNotificationServer s) {
        ShadowAlarmManager.ScheduledAlarm a = alarms.getNextScheduledAlarm();
        // Replays the armed PendingIntent's saved Intent, as the alarm would deliver it, with
        // start id 2.
        s.onStartCommand(shadowOf(a.operation).getSavedIntent(), 0, 2);
        return (a.getTriggerAtMs() - now) / H;
    }

    long armedHour() {
        // Exactly one alarm is expected to be armed at a time.
        assertEquals(1, alarms.getScheduledAlarms().size());
        return (alarms.peekNextScheduledAlarm().getTriggerAtMs() - now) / H;
    }

    String list(LocalNotificationServer s) {
        TreeSet<String> set = new TreeSet<>();
        // Each entry is written as its title plus its hour offset, and the TreeSet sorts them so
        // the list order doesn't matter. An entry at now + 26 h reads "D26"; the integer division
        // truncates toward zero.
        for (MyData d : s.data) set.add(d.title + (d.timestamp - now) / H);
        return set.toString();
    }

    boolean shown(String title) {
        // Matches on the title extra across every posted notification.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .stream().anyMatch(n -> title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))));
    }

    @Test
    public void armsTheEarliestAndShowsItWhenItFiresThenArmsTheNext() {
        // P is already an hour past. After A fires, B is expected armed for hour 2 and the list
        // holds only C, so neither the past entry nor the armed one stays in it.
        LocalNotificationServer s = start(at("C", "once", 3), at("A", "once", 1),
                at("P", "once", -1), at("B", "once", 2)).get();
        assertEquals(1, armedHour());
        assertEquals(1, fire(s));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(100);
        // The shown notification is expected under id 100 on the "NotificationServer" channel.
        assertEquals("NotificationServer", shown.getChannelId());
        Bundle n = shown.extras;
        assertEquals("A", n.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A body", n.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, armedHour());
        assertEquals("[C3]", list(s));
    }

    @Test
    public void onceLeavesAndRepeatsMoveOnByTheirPeriod() {
        // At start, O is armed as the earliest entry and is absent from the list. Past repeats
        // move on by their period until they are ahead: P goes -25 → -1 → 23 in steps of 24 h, and
        // Q goes -169 → -1 → 167 in steps of 168 h.
        LocalNotificationServer s = start(at("O", "once", 1), at("D", "everyDay", 2),
                at("W", "everyWeek", 3), at("P", "everyDay", -25), at("Q", "everyWeek", -169)).get();
        assertEquals("[D2, P23, Q167, W3]", list(s));
        fire(s);
        fire(s);
        assertEquals(3, armedHour());
        // After O and then D fire, W is armed for hour 3 yet listed as W171 (3 + 168), and D is
        // listed as D26 (2 + 24). So a repeating entry stays in the list, moved on by its period,
        // while a once entry leaves.
        assertEquals("[D26, P23, Q167, W171]", list(s));
    }

    @Test
    public void alarmWithNoStoredListIsShown() {
        LocalNotificationServer s = Robolectric.buildService(LocalNotificationServer.class).create().get();
        // The service was created without a start Intent, so the notification fields travel in
        // this Intent itself, as they do in an alarm Intent.
        s.onStartCommand(new Intent().putExtra("flag", 1).putExtra("title", "T").putExtra("body", "b")
                .putExtra("type", "once").putExtra("id", 7).putExtra("package", app.getPackageName()), 0, 1);
        assertTrue(shown("T"));
    }

    @Test
    public void listAndLastArmedTimeAreReadBackAndEntriesDueTogetherAreEachShown() throws Exception {
        MyData a = at("A", "once", 0), b = at("B", "once", 0);
        // Both share one trigger time 2 s ahead, so they fall due together.
        a.timestamp = b.timestamp = now + 2000;
        // The first service is destroyed, so the next instance gets no start Intent and must
        // rebuild its state from storage.
        start(a, b, at("C", "everyDay", 3)).destroy();
        LocalNotificationServer s = Robolectric.buildService(LocalNotificationServer.class).create().get();
        // Waits past the 2 s trigger so that both A and B are due when the alarm is replayed.
        Thread.sleep(2100);
        fire(s);
        // B is due at the time A was armed for, and is armed after A has fired
        assertEquals(now + 2000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        fire(s);
        assertTrue(shown("B"));
        // With A and B shown, the daily entry C at hour 3 is the one armed.
        assertEquals(3, armedHour());
    }
}
