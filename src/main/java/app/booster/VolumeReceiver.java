/*
 * Passes system volume-change broadcasts to one static listener, and only for the music stream.
 * register creates and registers the receiver the first time it is called. onReceive reads the
 * stream type and calls the listener when one is set.
 */
package app.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class VolumeReceiver extends BroadcastReceiver {

    private static VolumeListener listener = null;
    private static VolumeReceiver receiver = null;

    public static void register(Context context, VolumeListener lis) {
        // One receiver, held by the application context, serves every call; each call replaces
        // the static listener.
        if (null == receiver) {
            receiver = new VolumeReceiver();
            IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
            context.getApplicationContext().registerReceiver(receiver, filter);
        }

        listener = lis;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the stream type extra counts as the music stream, so it still
        // reaches the listener.
        int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE",
                AudioManager.STREAM_MUSIC);

        if (null != listener) {
            if (AudioManager.STREAM_MUSIC == streamType) {
                listener.onVolumeChanged(streamType);
            }
        }
    }

    public interface VolumeListener {
        void onVolumeChanged(int streamType);
    }
}
