package app.booster;

import android.media.audiofx.LoudnessEnhancer;

import java.util.HashMap;
import java.util.Map;

/**
 * Boosts loudness with one LoudnessEnhancer per audio session; session 0 is the output mix.
 */
public class AudioEffects {

    /**
     * Enhancers kept by audio session id, created on first use
     */
    static final Map<Integer, LoudnessEnhancer> enhancers = new HashMap<>();

    private static void apply(LoudnessEnhancer enhancer, int boost) {
        // The boost is 0..100; 100 gives a target gain of 1000 millibels (+10 dB).
        enhancer.setTargetGain(boost * 10);
        // Boost 0 turns the effect off instead of leaving it on at 0 mB. Boost 50 gives a target
        // gain of 500 mB (+5 dB).
        enhancer.setEnabled(boost > 0);
    }

    /**
     * Applies the boost to the output mix
     */
    public static void applyBoost(int boost) {
        applyBoostToSession(boost, 0);
    }

    /**
     * Applies the boost to one audio session
     */
    public static void applyBoostToSession(int boost, int sessionId) {
        LoudnessEnhancer enhancer = enhancers.get(sessionId);

        // An enhancer is made once per session and kept in the map, so updateEffects can reach it
        // later; nothing in this class removes one.
        if (null == enhancer) {
            enhancer = new LoudnessEnhancer(sessionId);
            enhancers.put(sessionId, enhancer);
        }

        apply(enhancer, boost);
    }

    /**
     * Applies the boost to every session boosted so far
     */
    public static void updateEffects(int boost) {
        // Only sessions already boosted are touched; with an empty map this does nothing.
        for (LoudnessEnhancer enhancer : enhancers.values())
            apply(enhancer, boost);
    }
}
