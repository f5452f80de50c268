/*
 * Checks under Robolectric that VolumeBoosterService turns the saved "boosted" flag into
 * LoudnessEnhancer settings in AudioEffects.enhancers, both for the output mix and for sessions
 * announced by broadcast. Each test writes preferences and starts the service or sends a
 * broadcast. It then runs the queued services by hand, since startService only records the intent
 * here, and reads the static enhancer map.
 */
package app.booster;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.LoudnessEnhancer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import media.tools.pro.volumeboosterpro.VolumeBoosterService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioEffectsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("MATVol", 0);
    }

    @After
    public void tearDown() {
        // The map is static and outlives each test; without clearing it, the size check of 2 would
        // also count sessions left by the other test.
        AudioEffects.enhancers.clear();
    }

    /** Runs each service that was started, as Android would. */
    private void runStartedServices() {
        // Drains the started-service queue until it returns null; each entry must target the
        // booster service, so any other started service fails the test.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(VolumeBoosterService.class.getName(), intent.getComponent().getClassName());
            // onStartCommand runs only here, with flags 0 and start id 1, so the enhancers are set
            // when this line returns.
            Robolectric.buildService(VolumeBoosterService.class, intent).create().startCommand(0, 1);
        }
    }

    private static void assertBoost(boolean enabled, int sessionId) {
        LoudnessEnhancer enhancer = AudioEffects.enhancers.get(sessionId);
        assertEquals(enabled, enhancer.getEnabled());
        // A gain of 1000 means a boost of 100 reached AudioEffects (100 × 10); off expects boost
        // 0, which gives gain 0 and a disabled enhancer.
        assertEquals(enabled ? 1000f : 0f, enhancer.getTargetGain(), 0f);
    }

    @Test
    public void serviceAppliesSavedBoostToOutput() {
        prefs.edit().putBoolean("boosted", true).apply();
        app.startService(new Intent(app, VolumeBoosterService.class));
        runStartedServices();
        assertBoost(true, 0);

        prefs.edit().putBoolean("boosted", false).apply();
        app.startService(new Intent(app, VolumeBoosterService.class));
        runStartedServices();
        assertBoost(false, 0);
    }

    @Test
    public void sessionBroadcastSavesIdAndBoostsThatSession() {
        prefs.edit().putBoolean("boosted", true).apply();
        app.sendBroadcast(new Intent("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION")
                .putExtra("android.media.extra.AUDIO_SESSION", 42));
        // The broadcast is delivered on the paused main looper; idling it runs the receiver before
        // the preference is read.
        ShadowLooper.idleMainLooper();
        assertEquals(42, prefs.getInt("audioSession", 0));
        runStartedServices();
        assertBoost(true, 42);

        // Boost off follows to every session boosted so far
        prefs.edit().putBoolean("boosted", false).apply();
        app.sendBroadcast(new Intent("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION"));
        ShadowLooper.idleMainLooper();
        // The default of -1 proves that 0 was actually written: an intent without the session
        // extra stores 0, the output mix.
        assertEquals(0, prefs.getInt("audioSession", -1));
        runStartedServices();
        assertBoost(false, 42);
        // Two entries remain: 42 from the first broadcast and 0 from the one without an extra.
        assertEquals(2, AudioEffects.enhancers.size());
    }
}
