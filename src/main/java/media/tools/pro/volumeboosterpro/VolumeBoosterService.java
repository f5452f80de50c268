/*
 * Applies the audio boost from saved preferences each time the service is started: 100 when
 * "boosted" is true, otherwise 0. The boost goes to the global effects and also to the session
 * whose id SessionIdReceiver stored, when that id is non-zero.
 */
package media.tools.pro.volumeboosterpro;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import app.booster.AudioEffects;

public class VolumeBoosterService extends Service {
    private static SharedPreferences prefs;

    private static void applyEffects(int boost) {
        int sessionId = prefs.getInt("audioSession", 0);

        AudioEffects.applyBoost(boost);

        AudioEffects.updateEffects(boost);

        if (0 != sessionId)
            AudioEffects.applyBoostToSession(boost, sessionId);
    }

    public static void initialize(Context context) {
        prefs = context.getSharedPreferences("MATVol", Context.MODE_PRIVATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        initialize(this);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // prefs is static and set again on every start, so applyEffects has it before reading.
            // Here an unsaved boost flag means 0. Exceptions are printed and the service still
            // returns START_STICKY.
            initialize(this);
            applyEffects(prefs.getBoolean("boosted", false) ? 100 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Service.START_STICKY;
    }

}
