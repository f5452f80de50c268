/*
 * Stores the audio session id from each broadcast it receives in the shared "MATVol" preferences,
 * writing 0 when the extra is missing. If the intent has an action, it then starts
 * VolumeBoosterService, which applies the boost to that session.
 */
package media.tools.pro.volumeboosterpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class SessionIdReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = null;
        int value = 0;

        try {
            action = intent.getAction();
            value = intent.getIntExtra("android.media.extra.AUDIO_SESSION", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences prefs = context.getSharedPreferences("MATVol", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();

        // The id is stored even when it is zero; VolumeBoosterService skips the per-session boost
        // for 0.
        e.putInt("audioSession", value);
        e.apply();

        if (null != action) {
            try {
                context.startService(new Intent(context, VolumeBoosterService.class));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
