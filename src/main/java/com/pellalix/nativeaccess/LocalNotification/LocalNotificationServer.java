/*
 * Keeps a list of timed local notifications, arms one alarm at a time for the earliest entry, and
 * shows a notification when that alarm restarts this service. A start intent carrying a
 * DataParcelable replaces the list. A start intent with flag 1 comes from an armed alarm; it shows
 * its notification and arms the next entry. Arming an entry also moves it on: one-shot entries
 * leave the list and repeating ones advance by their period, so after sorting the head is the next
 * entry to arm. The list, the id counter and the last armed time are written to private files
 * after each start command that has an intent and on destroy, and are read back in onCreate.
 */
package com.pellalix.nativeaccess.LocalNotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class LocalNotificationServer extends Service {

    private Context context;
    private AlarmManager alarmManager;
    private NotificationManager mNotificationManager;
    /**
     * Entries are sorted ascending by timestamp before each arm; null until a list is received or
     * read back from file.
     */
    public ArrayList<MyData> data;
    /**
     * Next notification id; it starts at 100, rises by one per armed alarm and is persisted so ids
     * keep rising across restarts.
     */
    private int code = 100;
    /**
     * Timestamp of the last armed alarm, persisted so a restart does not arm an earlier time
     * again; reset to 0 whenever a fresh list arrives.
     */
    private long lastSchedTimestamp = 0;
    /**
     * Private file names for the serialized list, the id counter and the last armed timestamp.
     */
    private final String filename = "localNotificatonObj";
    private final String codename = "codename";
    private final String LSTname = "LSTname";
    private PowerManager.WakeLock wakeLock;

    private static final String CHANNEL_ID_LOCATION = "NotificationServer";


    @Override
    public void onCreate() {
        Log.d("localnoti", "service oncrate");
        // The context must be set before readAllData, whose file calls go through it.
        context = this.getApplicationContext();
        readAllData();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PowerManager powerManager = (PowerManager) context.getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "LocalNotificationServer");
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        initChannel();
    }

    private void initChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_LOCATION, "LocalNotificationServer", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID_LOCATION).build();
            // On Android O and later the service runs in the foreground with an empty notification
            // (id 1) on the channel later notifications also use; earlier versions skip both
            // steps.
            startForeground(1, notification);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Log.d("localnoti", "service onbind");
        // Returns null, so the service can only be started, not bound.
        return null;
    }


    @Override
    public int onStartCommand(Intent i, int flag, int startId) {
        Log.d("localnoti", "service onstartCommand");
        // The wake lock covers parsing, arming and saving so the device does not sleep midway.
        wakeLock.acquire();
        // With START_STICKY the system may restart the service with a null intent; then the state
        // read in onCreate stands and nothing is armed or saved.
        if (i != null) {
            // A single intent may carry both a new list and a fired alarm; the list is taken
            // first, and saving comes last so it records the result of both.
            getParceData(i);
            getNotificationData(i);
            saveAllData();
        }
        wakeLock.release();
        return START_STICKY;
    }

    private void getParceData(Intent i) {
        DataParcelable p = i.getParcelableExtra("DataParcelable");
        if (p != null) {
            // A new list resets the guard so its entries may be armed even earlier than the
            // previous alarm.
            lastSchedTimestamp = 0;
            if (p.data == null) {
                return;
            }
            data = p.data;
            sort(data);
            if (data.size() >= 1) {
                pushNext(data.get(0));
            }
        }
    }

    private void getNotificationData(Intent i) {
        // flag 1 marks the intent that sendPendingIntentRepead builds for an alarm.
        if (i.getIntExtra("flag", 0) == 1) {
            String title = i.getStringExtra("title");
            String body = i.getStringExtra("body");
            String type = i.getStringExtra("type");

            int id = i.getIntExtra("id", 0);
            String pacageName = i.getStringExtra("package");
            // An id of 0 is rejected; ids taken from code start at 100.
            if (title != null && body != null && type != null && id != 0 && pacageName != null) {
                // The fired entry was already moved on when it was armed, so after sorting the
                // head is the next one to arm.
                showNotification(title, body, type, pacageName, id);
                // data can be null here if no list was ever received or read; then nothing more
                // is armed.
                sort(data);
                if (data != null && data.size() >= 1) {
                    pushNext(data.get(0));
                }
            }

        } else {
            test_show("flag!=1");
        }
    }

    /**
     * After sorting, arms the first entry due more than five minutes (300000 ms) from now; entries
     * inside that window are passed over without being moved on.
     */
    public void recivedData() {
        if (data == null) {
            return;
        }
        sort(data);
        long nowtime = System.currentTimeMillis();
        for (int i = 0; i < data.size(); i++) {
            MyData d = data.get(i);
            if (d.timestamp <= nowtime + 300000) {
                continue;
            } else {
                if (data.size() >= 1) {
                    pushNext(data.get(i));
                }
                break;
            }
        }
    }

    public void saveAllData() {
        writeFileList(filename, data);
        writefile(codename, String.valueOf(code));
        writefile(LSTname, String.valueOf(lastSchedTimestamp));
    }

    public void readAllData() {
        // A missing or unreadable file leaves data null and keeps the defaults of code and
        // lastSchedTimestamp.
        data = readFile(filename);
        String tempNumber = readfile(codename, context);
        if (tempNumber != null) {
            code = Integer.valueOf(tempNumber);
        }
        String timestamp = readfile(LSTname, context);
        if (timestamp != null) {
            lastSchedTimestamp = Long.valueOf(timestamp);
        }
    }

    private void pushNext(MyData data) {
        if (data == null) {
            return;
        }
        // Only the entry that was armed moves on here; a skipped or past one moved on in sendPendingIntentRepead.
        if (sendPendingIntentRepead(data)) {
            moveOn(data);
        }
    }

    /**
     * Advances an armed entry to its next run: test by 600000 ms, everyDay by 86400000 ms,
     * everyWeek by 604800000 ms. A once entry, or any other type, leaves the list. These int
     * products stay below the int limit.
     */
    private void moveOn(MyData data) {
        switch (data.type) {
            case "once":
                this.data.remove(data);
                break;

            case "test":
                data.timestamp += 1000 * 60 * 10;
                break;
            case "everyDay":
                data.timestamp += 1000 * 60 * 60 * 24;
                break;
            case "everyWeek":
                data.timestamp += 1000 * 60 * 60 * 24 * 7;
                break;
            default:
                this.data.remove(data);
                break;
        }
    }

    /**
     * Arms an alarm for d and returns true. Otherwise it handles d as stale, arms another entry
     * itself and returns false. The recursion through pushNext ends because each stale entry
     * either leaves the list or moves forward in time.
     */
    private boolean sendPendingIntentRepead(MyData d) {
        // For example, with lastSchedTimestamp 1000 and d.timestamp 900, d is moved on rather than
        // armed.
        if (d.timestamp < lastSchedTimestamp) {
            test_show("d.timestamp < lastSchedTimestamp");
            // The entry is moved on like a past one, and the next entry is armed instead.
            moveOn(d);
            sort(data);
            if (data.size() >= 1) {
                pushNext(data.get(0));
            }
            return false;
        }

        long nowtime = System.currentTimeMillis();
        // For a past time, repeating entries skip whole missed periods to the next future slot;
        // e.g. 30 hours late on an everyDay entry gives 30/24 + 1 = 2 days added. An entry due at
        // the time of the last armed alarm is not missed: it is armed, and fires at once.
        if (d.timestamp <= nowtime && d.timestamp != lastSchedTimestamp) {
            test_show("timestamp<=nowtime");
            if (d.type.equals("everyDay")) {
                long late = nowtime - d.timestamp;
                int periods = (int) (late / (1000 * 60 * 60 * 24)) + 1;
                test_show("s=" + periods);
                d.timestamp += 1000L * 60 * 60 * 24 * periods;
            } else if (d.type.equals("everyWeek")) {
                long late = nowtime - d.timestamp;
                int periods = (int) (late / (1000 * 60 * 60 * 24 * 7)) + 1;
                d.timestamp += 1000L * 60 * 60 * 24 * 7 * periods;
            } else {
                test_show("once <=nowtime");
                data.remove(d);
            }
            sort(data);
            if (data.size() >= 1) {
                pushNext(data.get(0));
            }
            return false;
        }
        // The alarm restarts this service with the entry's fields and flag 1, which
        // getNotificationData reads back.
        Intent intent = new Intent(context, LocalNotificationServer.class);
        intent.putExtra("title", d.title);
        intent.putExtra("body", d.body);
        intent.putExtra("type", d.type);
        // The id is the code counter, moved on for each alarm so that every notification keeps
        // its own id.
        intent.putExtra("id", code++);
        intent.putExtra("flag", 1);
        intent.putExtra("package", d.pacageName);
        // A fixed request code with FLAG_CANCEL_CURRENT makes each new PendingIntent replace the
        // previous one, so only the latest armed entry has a pending alarm.
        PendingIntent pintent = PendingIntent.getService(context, 1314,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // RTC does not wake a sleeping device; the alarm goes off at the next wake-up.
            alarmManager.setExact(AlarmManager.RTC, d.timestamp, pintent);
        } else {
            alarmManager.set(AlarmManager.RTC, d.timestamp, pintent);
        }
        // Recorded so that later calls in this run, and after a restart, skip times before it.
        lastSchedTimestamp = d.timestamp;
        Log.d("localnoti", "service sendPendingIntentRepead");
        return true;
    }

    @Override
    public void onDestroy() {
        Log.d("localnoti", "service ondestroy");
        // Persists the state once more as the service stops.
        saveAllData();
    }

    /**
     * In-place bubble sort, ascending by timestamp. The strict comparison keeps entries with equal
     * times in their order, and null lists are ignored.
     */
    private void sort(ArrayList<MyData> data) {
        if (data == null) {
            return;
        }
        for (int i = data.size(); i > 1; i--) {
            for (int j = 0; j < i - 1; j++) {
                if (data.get(j).timestamp > data.get(j + 1).timestamp) {
                    MyData temp = data.get(j);
                    data.set(j, data.get(j + 1));
                    data.set(j + 1, temp);
                }
            }
        }
    }


    private void showNotification(String title, String body, String type, String pacageName, int notificationId) {

        PackageManager packageManager = context.getPackageManager();
        // This launch intent of the given package opens when the notification is tapped.
        Intent intent_main_activity = packageManager.getLaunchIntentForPackage(pacageName);

        // Using the notification id as the request code keeps each notification's PendingIntent
        // separate.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent_main_activity, PendingIntent.FLAG_ONE_SHOT);

        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID_LOCATION);
        }
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setTicker(body);
        builder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }
        builder.setDefaults(Notification.DEFAULT_SOUND);
        Resources r = context.getResources();
        // Looks for a drawable named app_icon under the given package name; a result of 0 means
        // none was found, and the package's own app icon is used instead.
        int mIconId = r.getIdentifier("app_icon", "drawable", pacageName);
        if (mIconId == 0) {
            try {
                PackageManager mPm = context.getPackageManager();
                // The cast throws for icons that are not bitmaps; the catch then falls back to the
                // system default icon.
                BitmapDrawable d = (BitmapDrawable) mPm.getApplicationIcon(pacageName);
                Bitmap b = d.getBitmap();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    builder.setSmallIcon(Icon.createWithBitmap(b));
                } else {
                    builder.setSmallIcon(android.R.drawable.sym_def_app_icon);
                }
                builder.setLargeIcon(b);
            } catch (Exception e) {
                builder.setSmallIcon(android.R.drawable.sym_def_app_icon);
            }
        } else {
            builder.setSmallIcon(mIconId);
            builder.setLargeIcon(BitmapFactory.decodeResource(r, mIconId));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Posting under notificationId keeps each alarm as a separate notification, because
            // code gives each one its own id.
            mNotificationManager.notify(notificationId, builder.build());
        } else {
            Notification notification = builder.getNotification();
            mNotificationManager.notify(notificationId, notification);
        }

    }


    /**
     * Reads the serialized list back; any failure, a missing file included, returns null.
     */
    private ArrayList<MyData> readFile(String filename) {
        ArrayList<MyData> tempData=null;
        try {
            FileInputStream fis = context.openFileInput(filename);
            ObjectInputStream ois = new ObjectInputStream(fis);
            tempData=(ArrayList<MyData> )ois.readObject();
            ois.close();
        } catch (Exception e) {
            Log.d("localnoti", "service read file faild");
        }
        return tempData;
    }


    /**
     * Overwrites the file with the serialized list; failures are only logged.
     */
    private void writeFileList(String filename, ArrayList<MyData> list) {
        try {
            FileOutputStream fos =
                    context.openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(list);
            oos.close();
        } catch (Exception e) {
            Log.d("localnoti", "service save file faild" + e.getMessage());
        }
    }

    /**
     * Overwrites the file with the string's bytes in the platform default charset, and returns
     * false on any failure.
     */
    public boolean writefile(String filename, String mWriteViewContent) {
        try {
            FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            out.write(mWriteViewContent.getBytes());
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.d("localnoti", "write failed msg=" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Returns the whole file as text, read in 1024-char chunks, or null if it cannot be opened or
     * read.
     */
    public String readfile(String mReadFileName, Context mcontext) {
        String contents = null;
        FileInputStream in;
        char[] inputBuffer = new char[1024];
        StringBuilder out = new StringBuilder();
        try {
            in = mcontext.openFileInput(mReadFileName);
            InputStreamReader mInputStreamReader = new InputStreamReader(in);
            int readCount = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((readCount = mInputStreamReader.read(inputBuffer, 0, inputBuffer.length)) >= 0) {
                out.append(inputBuffer, 0, readCount);
            }
            mInputStreamReader.close();
        } catch (Exception e) {
            Log.d("localnoti", "service read file faild2" + e.getMessage());
            return contents;
        }
        contents = out.toString();
        return contents;
    }

    /**
     * Logs at error level under the same tag.
     */
    private void test_show(String s) {
        Log.e("localnoti", s);
    }


}
