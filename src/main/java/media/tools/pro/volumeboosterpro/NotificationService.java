/*
 * Keeps a notification that shows the boost state, with an action button that toggles boost. Each
 * start intent carries ACTION_START, ACTION_STOP or ACTION_INIT. Start and stop save the new flag
 * and notify the static listener that MainActivity installs; init reloads the saved flag, and all
 * three redraw the notification. Every non-null intent then starts VolumeBoosterService to apply
 * the effects, and the service stops itself after every command. The static fields boosted and
 * statusText must be set before showNotification reads them.
 */
package media.tools.pro.volumeboosterpro;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import media.tool.pro.volumeboosterpro.R;

public class NotificationService extends Service {

    public static final String ACTION_START = "action_start";
    public static final String ACTION_STOP = "action_stop";
    public static final String ACTION_INIT = "action_init";
    private static String statusText;
    private static boolean boosted;
    public static BoostChangeListener listener = null;
    private SharedPreferences prefs = null;

    @SuppressLint("InlinedApi")
    private void showNotification() {
        // Notification channels exist only from Android O onward. Creating a channel with an id
        // that already exists is allowed, so this runs on every redraw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mng = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("100.5.ltd", "Volume Booster", NotificationManager.IMPORTANCE_LOW);

            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            mng.createNotificationChannel(notificationChannel);
        }

        Intent iSvcAction = new Intent(this, NotificationService.class);

        // The toggle sends the opposite action back to this service: ACTION_STOP when boosted,
        // otherwise ACTION_START.
        iSvcAction.setAction(boosted ? ACTION_STOP : ACTION_START);

        PendingIntent toggleService = PendingIntent.getService(this, 0, iSvcAction, 0);

        NotificationCompat.Action toggleAction;

        // The wearable action is labelled with the current state (ON when boosted). The phone
        // action added below is labelled with the state it switches to.
        if (boosted)
            toggleAction = new NotificationCompat.Action(R.drawable.watch_on, "ON", toggleService);
        else
            toggleAction = new NotificationCompat.Action(R.drawable.watch_off, "OFF", toggleService);

        NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();
        extender.addAction(toggleAction);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
        Bitmap picture = BitmapFactory.decodeResource(getResources(),
                R.drawable.bgr);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "100.5.ltd");

        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setLargeIcon(icon);
        builder.setContentTitle("Volume Booster Pro");
        builder.setContentText(statusText);

        extender.setBackground(picture);

        builder.extend(extender);
        builder.setNumber(5);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);

        builder.addAction(new NotificationCompat.Action.Builder(boosted ? R.drawable.notify_mute : R.drawable.notify_boost, boosted ? "OFF" : "ON", toggleService).build());

        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();

        // Index 0, the only action added to the builder, stays visible in the compact media
        // layout.
        mediaStyle.setShowActionsInCompactView(new int[]{0});
        builder.setStyle(mediaStyle);

        // Tapping the notification body opens StartActivity in a fresh task.
        Intent i = new Intent(this, StartActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pi);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id means each call replaces the earlier notification instead of adding a new
        // one.
        mNotifyMgr.notify(710927, builder.build());
    }

    /**
     * Entry point for other components: it starts this service with the given action, and
     * onStartCommand does the work.
     */
    public static void sendAction(Context context, String action) {
        Intent iSvcAction = new Intent(context, NotificationService.class);

        iSvcAction.setAction(action);

        context.startService(iSvcAction);
    }

    private void saveBoosted(boolean boosted) {
        SharedPreferences.Editor e = prefs.edit();

        e.putBoolean("boosted", boosted);
        e.apply();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        prefs = getSharedPreferences("MATVol", MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int onStartCommand(Intent iSvcAction, int flags, int startId) {
        if (iSvcAction != null) {
            String action = iSvcAction.getAction();

            if (action != null) {
                // Read before the branches so that ACTION_INIT uses the stored flag, which is true
                // if it was never saved.
                boolean firstBoosted = prefs.getBoolean("boosted", true);

                if (action.equalsIgnoreCase(ACTION_START)) {
                    boosted = true;
                    saveBoosted(true);
                    statusText = "Boost: ON";
                    showNotification();
                    if (null != listener)
                        listener.onStateChanged();
                } else if (action.equalsIgnoreCase(ACTION_STOP)) {
                    boosted = false;
                    saveBoosted(false);
                    statusText = "Boost: OFF";
                    showNotification();
                    if (null != listener)
                        listener.onStateChanged();
                } else if (action.equalsIgnoreCase(ACTION_INIT)) {
                    boosted = firstBoosted;
                    // When boost is off, ACTION_INIT leaves the text empty, unlike ACTION_STOP,
                    // which shows "Boost: OFF".
                    statusText = firstBoosted ? "Boost: ON" : "";
                    showNotification();
                }
            }

            // Any non-null intent, including one without an action, makes VolumeBoosterService
            // re-apply effects from the saved flag that start and stop have just written.
            startService(new Intent(this, VolumeBoosterService.class));
        }

        // The service stops after every command, including a null intent. The posted notification
        // is not removed by this.
        stopSelf();

        return Service.START_STICKY;
    }

    public interface BoostChangeListener {
        void onStateChanged();
    }
}
