/*
 * Foreground service that pulses the camera flash each time a strobe broadcast arrives. Each start
 * creates a camera HandlerThread, whose handler runs every flash operation in message order, and a
 * receiver HandlerThread on which strobe broadcasts are delivered. Setup is posted to the camera
 * thread. It gets the FlashController, registers the strobe, close and sensitivity receivers,
 * shows the notification and takes a wake lock; when no controller is returned, it stops the
 * service. The threads, handlers, camera, receivers and wake lock are static, so a later start and
 * onDestroy can reach those made by an earlier start.
 */
package today.app.musicstrobe;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.crashlytics.android.Crashlytics;

import today.app.a.music.strobe.pro.R;

@SuppressLint({"NewApi"})
public class ServiceLedStrobe extends Service {
    private static final String TAG = ServiceLedStrobe.class.getSimpleName() + ": ";
    // Set by the setup runnable on the camera thread and used there by the flash messages.
    static FlashController camera;
    static HandlerThread cameraThread;
    static PowerManager.WakeLock wakeLock;
    // Counts consecutive turnOn failures. The first 20 pass silently, and the 21st prints its
    // stack trace and resets the count to 0. A successful turnOn also resets it.
    static int failCount = 0;
    static Handler cameraHandler;
    static StrobeReceiver strobeReceiver;
    private static HandlerThread receiverThread;
    static Handler receiverHandler;
    static StopReceiver closeReceiver;
    // Kept in a field so that both setup runnables can register the strobe receiver once a
    // controller exists.
    static Runnable updater;
    BroadcastReceiver sensitivityReceiver;
    Notification notification;
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    RemoteViews notificationView;
    // Assigned only by the setup runnable and null until then. onDestroy copes with that by
    // catching the NullPointerException.
    Prefs settings;

    final class StopReceiver extends BroadcastReceiver {

        /**
         * Handles the close-app broadcast. It cancels notification 1, the id passed to
         * startForeground, stops both services, clears the strobe-on flag and unregisters itself.
         * onDestroy's later attempt to unregister closeReceiver then falls into its ignored catch.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
            context.stopService(new Intent(context, AppClasses.NOISE_MONITOR_SERVICE));
            context.stopService(new Intent(context, ServiceLedStrobe.class));
            ServiceLedStrobe.this.settings.setStrobeOn(false);
            ServiceLedStrobe.this.unregisterReceiver(this);
        }
    }

    final class StrobeReceiver extends BroadcastReceiver {
        // a flash is only triggered when no flash cycle is pending
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Message 221 has no case in the handler; it only marks the cycle as busy until 200 ms
            // after a flash starts. A burst of broadcasts therefore yields at most one flash per
            // 200 ms, five per second, with the LED lit for the first 100 ms of each.
            if (!(ServiceLedStrobe.cameraHandler.hasMessages(221) || ServiceLedStrobe.cameraHandler.hasMessages(222) || ServiceLedStrobe.cameraHandler.hasMessages(220) || ServiceLedStrobe.cameraHandler.hasMessages(111))) {
                ServiceLedStrobe.cameraHandler.removeCallbacksAndMessages(null);
                ServiceLedStrobe.cameraHandler.sendEmptyMessage(222);
            }
        }
    }

    // Returning null means clients cannot bind, so the service runs only through startService.
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // A receiver may never have been registered, when setup found no camera, or may already
        // have been removed by StopReceiver. Unregistering then throws IllegalArgumentException,
        // which is ignored here.
        try {
            unregisterReceiver(strobeReceiver);
        } catch (IllegalArgumentException e) {
        }
        try {
            unregisterReceiver(closeReceiver);
        } catch (IllegalArgumentException e2) {
        }
        try {
            unregisterReceiver(sensitivityReceiver);
        } catch (IllegalArgumentException e3) {
        }
        // settings is null when setup never ran, and the resulting NullPointerException is only
        // logged.
        try {
            this.settings.unregisterListener(this.preferenceListener);
        } catch (NullPointerException e4) {
            Crashlytics.logException(e4);
        }
        // Pending work on the receiver thread is cleared before its looper quits.
        if (receiverThread != null) {
            receiverHandler.removeCallbacksAndMessages(null);
            receiverThread.quit();
        }
        // The camera thread is not quit from here. Instead, 111 is queued alone on an emptied
        // queue, so the controller is released and the looper quits on the camera thread itself,
        // with no flash message left behind it.
        try {
            if (cameraThread != null) {
                cameraHandler.removeCallbacksAndMessages(null);
                cameraHandler.sendEmptyMessage(111);
            }
        } catch (Exception e5) {
            Crashlytics.logException(e5);
            e5.printStackTrace();
        }
        // Release can fail when the lock is no longer held, and that failure is only logged.
        if (wakeLock != null) {
            try {
                wakeLock.release();
            } catch (Exception e6) {
                Crashlytics.logException(e6);
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while running ends the earlier start's threads; its pending flash is turned off
        // first.
        if (cameraThread != null && cameraThread.isAlive()) {
            cameraHandler.removeCallbacksAndMessages(null);
            cameraHandler.sendEmptyMessage(220);
            // quitSafely still delivers messages that are already due, so the 220 just queued runs
            // before the old looper stops.
            cameraThread.quitSafely();
        }
        // The old receiver thread quits at once. Its StrobeReceiver is unregistered when the new
        // setup runs updater.
        if (receiverThread != null)
            receiverThread.quit();
        // The new thread and handler overwrite the statics, so StrobeReceiver, onDestroy and
        // message 111 act on this start's thread from now on.
        cameraThread = new HandlerThread("hThreadCamera");
        cameraThread.start();
        // 222 turns the flash on, 220 turns it off, 111 releases the camera
        cameraHandler = new Handler(cameraThread.getLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    // 111 releases the controller, clears the queue and quits the looper, so
                    // nothing sent afterwards is handled.
                    case 111:
                        if (ServiceLedStrobe.camera != null) {
                            FlashController.release();
                        }
                        ServiceLedStrobe.cameraHandler.removeCallbacksAndMessages(null);
                        ServiceLedStrobe.cameraThread.quit();
                        break;
                    case 220:
                        try {
                            ServiceLedStrobe.camera.turnOff();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 222:
                        try {
                            // The turn-off at 100 ms and the 221 marker at 200 ms are queued
                            // before turnOn, so the cycle still ends on schedule when turnOn
                            // throws.
                            ServiceLedStrobe.cameraHandler.sendEmptyMessageDelayed(220, 100);
                            ServiceLedStrobe.cameraHandler.sendEmptyMessageDelayed(221, 200);
                            try {
                                ServiceLedStrobe.camera.turnOn();
                                ServiceLedStrobe.failCount = 0;
                            } catch (Exception e2) {
                                if (ServiceLedStrobe.failCount < 20) {
                                    ServiceLedStrobe.failCount = ServiceLedStrobe.failCount + 1;
                                } else {
                                    e2.printStackTrace();
                                    ServiceLedStrobe.failCount = 0;
                                }
                            }
                        } catch (NullPointerException e3) {
                            Crashlytics.logException(e3);
                            e3.printStackTrace();
                            // With a null camera, the setup is posted again to the camera thread;
                            // otherwise the service stops itself.
                            if (ServiceLedStrobe.camera == null) {
                                AppUtils.noop();
                                // Repeats, step for step, the setup runnable posted at the end of
                                // onStartCommand.
                                cameraHandler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        AppUtils.noop();
                                        ServiceLedStrobe.camera = FlashController.getInstance(ServiceLedStrobe.this);
                                        if (ServiceLedStrobe.camera != null) {
                                            ServiceLedStrobe.updater.run();
                                            ServiceLedStrobe.this.settings = Prefs.getInstance();
                                            Intent openActivityIntent = new Intent(ServiceLedStrobe.this.getApplicationContext(), AppClasses.STROBE_ACTIVITY);
                                            openActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            PendingIntent openActivityPending = PendingIntent.getActivity(ServiceLedStrobe.this.getApplicationContext(), 1, openActivityIntent, 0);
                                            Intent plusIntent = new Intent(ServiceLedStrobe.this.getString(R.string.INTENT_STANDART_CHANGE));
                                            plusIntent.putExtra(ServiceLedStrobe.this.getString(R.string.standart_value), 1);
                                            Intent minusIntent = new Intent(ServiceLedStrobe.this.getString(R.string.INTENT_STANDART_CHANGE));
                                            minusIntent.putExtra(ServiceLedStrobe.this.getString(R.string.standart_value), -1);
                                            PendingIntent plusPending = PendingIntent.getBroadcast(ServiceLedStrobe.this.getApplicationContext(), 2, plusIntent, 0);
                                            PendingIntent minusPending = PendingIntent.getBroadcast(ServiceLedStrobe.this.getApplicationContext(), 3, minusIntent, 0);
                                            ServiceLedStrobe.this.notificationView = new RemoteViews(ServiceLedStrobe.this.getPackageName(), R.layout.notification);
                                            ServiceLedStrobe.this.notificationView.setOnClickPendingIntent(R.id.notif_icon, openActivityPending);
                                            ServiceLedStrobe.this.notificationView.setOnClickPendingIntent(R.id.notif_sensitivity_number, openActivityPending);
                                            ServiceLedStrobe.this.notificationView.setOnClickPendingIntent(R.id.notif_minus, minusPending);
                                            ServiceLedStrobe.this.notificationView.setOnClickPendingIntent(R.id.notif_plus, plusPending);
                                            ServiceLedStrobe.this.notificationView.setTextViewText(R.id.notif_sensitivity_number, "" + ServiceLedStrobe.this.settings.getSpeed());
                                            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ServiceLedStrobe.this).setSmallIcon(R.drawable.ic_notification);
                                            notificationBuilder.setContent(ServiceLedStrobe.this.notificationView);
                                            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                                            ServiceLedStrobe.this.notification = notificationBuilder.build();
                                            ServiceLedStrobe.this.startForeground(1, ServiceLedStrobe.this.notification);
                                            try {
                                                ServiceLedStrobe.this.unregisterReceiver(ServiceLedStrobe.closeReceiver);
                                            } catch (IllegalArgumentException e) {
                                            }
                                            ServiceLedStrobe.closeReceiver = new StopReceiver();
                                            ServiceLedStrobe.this.registerReceiver(ServiceLedStrobe.closeReceiver, new IntentFilter(ServiceLedStrobe.this.getString(R.string.INTENT_CLOSE_APP)));
                                            try {
                                                ServiceLedStrobe.this.unregisterReceiver(ServiceLedStrobe.this.sensitivityReceiver);
                                            } catch (IllegalArgumentException e2) {
                                            }
                                            ServiceLedStrobe.this.sensitivityReceiver = new BroadcastReceiver() {
                                                @Override
                                                public final void onReceive(Context context, Intent intent) {
                                                    int change = intent.getIntExtra(ServiceLedStrobe.this.getString(R.string.standart_value), 0);
                                                    int newSpeed = change + ServiceLedStrobe.this.settings.getSpeed();
                                                    ServiceLedStrobe.this.settings.setSpeed(newSpeed);
                                                }
                                            };
                                            ServiceLedStrobe.this.registerReceiver(ServiceLedStrobe.this.sensitivityReceiver, new IntentFilter(ServiceLedStrobe.this.getString(R.string.INTENT_STANDART_CHANGE)));
                                            ServiceLedStrobe.this.preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                                                @Override
                                                public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                                                    if (key.equals(Prefs.getSpeedKey())) {
                                                        ServiceLedStrobe.this.notificationView.setTextViewText(R.id.notif_sensitivity_number, "" + ServiceLedStrobe.this.settings.getSpeed());
                                                        ((NotificationManager) ServiceLedStrobe.this.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, ServiceLedStrobe.this.notification);
                                                    }
                                                }
                                            };
                                            ServiceLedStrobe.this.settings.registerListener(ServiceLedStrobe.this.preferenceListener);
                                            if (ServiceLedStrobe.wakeLock != null && ServiceLedStrobe.wakeLock.isHeld())
                                                ServiceLedStrobe.wakeLock.release();
                                            ServiceLedStrobe.wakeLock = ((PowerManager) ServiceLedStrobe.this.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "wakelock");
                                            ServiceLedStrobe.wakeLock.acquire();
                                            return;
                                        }
                                        ServiceLedStrobe.this.sendBroadcast(new Intent(ServiceLedStrobe.this.getString(R.string.INTENT_CAMERA_EXCEPTION)));
                                        AppUtils.noop();
                                        ServiceLedStrobe.this.stopSelf();
                                    }
                                });
                            } else {
                                ServiceLedStrobe.this.stopSelf();
                            }
                        } catch (Exception e4) {
                            // Any other failure during the cycle is logged, and the message
                            // handling ends.
                            Crashlytics.logException(e4);
                            e4.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Strobe broadcasts are dispatched on this thread's looper. StrobeReceiver.onReceive
        // therefore runs off the main thread and only enqueues work for the camera thread.
        receiverThread = new HandlerThread("hThreadStrobeReceiver");
        receiverThread.start();
        receiverHandler = new Handler(receiverThread.getLooper());
        // Drops the previous StrobeReceiver and registers a new one. It accepts INTENT_STROBE only
        // from senders holding PERMISSION_MUSICSTROBE, and its broadcasts are delivered on
        // receiverHandler.
        updater = new Runnable() {
            @Override
            public final void run() {
                try {
                    ServiceLedStrobe.this.unregisterReceiver(ServiceLedStrobe.strobeReceiver);
                } catch (IllegalArgumentException e) {
                }
                ServiceLedStrobe.strobeReceiver = new StrobeReceiver();
                ServiceLedStrobe.this.registerReceiver(ServiceLedStrobe.strobeReceiver, new IntentFilter(ServiceLedStrobe.this.getString(R.string.INTENT_STROBE)), ServiceLedStrobe.this.getString(R.string.PERMISSION_MUSICSTROBE), ServiceLedStrobe.receiverHandler);
            }
        };
        // Setup runs on the camera thread, so the controller is obtained on the same thread that
        // later handles every flash message.
        cameraHandler.post(new Runnable() {
            @Override
            public final void run() {
                ServiceLedStrobe.camera = FlashController.getInstance(ServiceLedStrobe.this);
                if (ServiceLedStrobe.camera != null) {
                    // The strobe receiver is registered only after getInstance has returned a
                    // controller.
                    ServiceLedStrobe.updater.run();
                    // settings is first assigned here, and the receivers and listener below all
                    // read it.
                    ServiceLedStrobe.this.settings = Prefs.getInstance();
                    Intent openActivityIntent = new Intent(ServiceLedStrobe.this.getApplicationContext(), AppClasses.STROBE_ACTIVITY);
                    // Tapping the notification returns to an existing main activity instead of
                    // stacking another.
                    openActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Request codes 1, 2 and 3 keep the three PendingIntents apart. The plus and
                    // minus intents share an action and differ only in extras, which PendingIntent
                    // matching ignores. With one request code, the second call would reuse the
                    // first and both buttons would send the same change.
                    PendingIntent openActivityPending = PendingIntent.getActivity(ServiceLedStrobe.this.getApplicationContext(), 1, openActivityIntent, 0);
                    Intent plusIntent = new Intent(ServiceLedStrobe.this.getString(R.string.INTENT_STANDART_CHANGE));
                    plusIntent.putExtra(ServiceLedStrobe.this.getString(R.string.standart_value), 1);
                    Intent minusIntent = new Intent(ServiceLedStrobe.this.getString(R.string.INTENT_STANDART_CHANGE));
                    minusIntent.putExtra(ServiceLedStrobe.this.getString(R.string.standart_value), -1);
                    PendingIntent plusPending = PendingIntent.getBroadcast(ServiceLedStrobe.this.getApplicationContext(), 2, plusIntent, 0);
                    PendingIntent minusPending = PendingIntent.getBroadcast(ServiceLedStrobe.this.getApplicationContext(), 3, minusIntent, 0);
                    // The icon and the speed number open the activity, while minus and plus
                    // broadcast -1 and +1 to the sensitivity receiver below. The number shows the
                    // speed at build time and is refreshed by the preference listener.
                    ServiceLedStrobe.this.notificationView = new RemoteViews(ServiceLedStrobe.this.getPackageName(), R.layout.notification);
                    ServiceLedStrobe.this.notificationView.setOnClickPendingIntent(R.id.notif_icon, openActivityPending);
                    ServiceLedStrobe.this.notificationView.setOnClickPendingIntent(R.id.notif_sensitivity_number, openActivityPending);
                    ServiceLedStrobe.this.notificationView.setOnClickPendingIntent(R.id.notif_minus, minusPending);
                    ServiceLedStrobe.this.notificationView.setOnClickPendingIntent(R.id.notif_plus, plusPending);
                    ServiceLedStrobe.this.notificationView.setTextViewText(R.id.notif_sensitivity_number, "" + ServiceLedStrobe.this.settings.getSpeed());
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ServiceLedStrobe.this).setSmallIcon(R.drawable.ic_notification);
                    notificationBuilder.setContent(ServiceLedStrobe.this.notificationView);
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                    ServiceLedStrobe.this.notification = notificationBuilder.build();
                    // Id 1 is shared with StopReceiver's cancel and the listener's notify, so both
                    // act on this notification.
                    ServiceLedStrobe.this.startForeground(1, ServiceLedStrobe.this.notification);
                    // Any receiver left from an earlier start is unregistered first, so a restart
                    // does not leave two registered. When none is registered, the
                    // IllegalArgumentException is ignored.
                    try {
                        ServiceLedStrobe.this.unregisterReceiver(ServiceLedStrobe.closeReceiver);
                    } catch (IllegalArgumentException e) {
                    }
                    ServiceLedStrobe.closeReceiver = new StopReceiver();
                    ServiceLedStrobe.this.registerReceiver(ServiceLedStrobe.closeReceiver, new IntentFilter(ServiceLedStrobe.this.getString(R.string.INTENT_CLOSE_APP)));
                    try {
                        ServiceLedStrobe.this.unregisterReceiver(ServiceLedStrobe.this.sensitivityReceiver);
                    } catch (IllegalArgumentException e2) {
                    }
                    // Adds the extra to the stored speed. With speed 5, the minus button gives 5 +
                    // -1 = 4, and an intent without the extra adds 0.
                    ServiceLedStrobe.this.sensitivityReceiver = new BroadcastReceiver() {
                        @Override
                        public final void onReceive(Context context, Intent intent) {
                            int change = intent.getIntExtra(ServiceLedStrobe.this.getString(R.string.standart_value), 0);
                            int newSpeed = change + ServiceLedStrobe.this.settings.getSpeed();
                            ServiceLedStrobe.this.settings.setSpeed(newSpeed);
                        }
                    };
                    ServiceLedStrobe.this.registerReceiver(ServiceLedStrobe.this.sensitivityReceiver, new IntentFilter(ServiceLedStrobe.this.getString(R.string.INTENT_STANDART_CHANGE)));
                    // Runs for every preference change but acts only on the speed key. It edits
                    // the same RemoteViews and posts notification 1 again, so the shown number
                    // follows changes made by the buttons or elsewhere.
                    ServiceLedStrobe.this.preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                        @Override
                        public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                            if (key.equals(Prefs.getSpeedKey())) {
                                ServiceLedStrobe.this.notificationView.setTextViewText(R.id.notif_sensitivity_number, "" + ServiceLedStrobe.this.settings.getSpeed());
                                ((NotificationManager) ServiceLedStrobe.this.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, ServiceLedStrobe.this.notification);
                            }
                        }
                    };
                    // onDestroy removes this listener through the same settings object.
                    ServiceLedStrobe.this.settings.registerListener(ServiceLedStrobe.this.preferenceListener);
                    // A partial wake lock keeps the CPU on with the screen off. It is acquired
                    // without a timeout and released in onDestroy, or here when a later start
                    // replaces it.
                    if (ServiceLedStrobe.wakeLock != null && ServiceLedStrobe.wakeLock.isHeld())
                        ServiceLedStrobe.wakeLock.release();
                    ServiceLedStrobe.wakeLock = ((PowerManager) ServiceLedStrobe.this.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "wakelock");
                    ServiceLedStrobe.wakeLock.acquire();
                    return;
                }
                // Reached when getInstance returns null. The camera-exception broadcast, the same
                // one App sends when its probe fails, reports this, and the service stops without
                // going foreground.
                ServiceLedStrobe.this.sendBroadcast(new Intent(ServiceLedStrobe.this.getString(R.string.INTENT_CAMERA_EXCEPTION)));
                AppUtils.noop();
                ServiceLedStrobe.this.stopSelf();
            }
        });
        // START_STICKY_COMPATIBILITY lets the system recreate the service after killing it, but
        // unlike START_STICKY it may not call onStartCommand again. That call is where the threads
        // and camera are set up.
        return START_STICKY_COMPATIBILITY;
    }
}
