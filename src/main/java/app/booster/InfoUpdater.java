package app.booster;

import android.content.Context;
import android.media.AudioManager;

/**
 * Reports the audio output in use and the music volume as two info lines.
 */
public class InfoUpdater {

    /**
     * Calls the listener once, at once: line2 is the output, line1 the music volume in percent.
     */
    public static void load(Context context, InfoListener listener) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only a wired headset counts as headphones; any other output is reported as Speaker.
        String output = audioManager.isWiredHeadsetOn() ? "Headphones" : "Speaker";
        // Integer division rounds down: volume 7 of max 15 gives 700 / 15 = 46.
        int percent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        listener.onInfo("Volume " + percent + "%", output);
    }

    public interface InfoListener {
        void onInfo(String line1, String line2);
    }
}
