package app.lifecycle;

import android.app.Activity;
import android.view.ViewGroup;

import app.booster.AppRater;

/**
 * Stand-in for the app's ad layer, which this project does not include: its lifecycle hooks show
 * nothing. allowBack is the app's own rule: the rate prompt comes before leaving.
 */
public class LifecycleHelper {

    public LifecycleHelper(Activity activity, ViewGroup adContainer) {
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onReady() {
    }

    public void onBoostDisabled() {
    }

    /**
     * Returns true when the back press may leave; false when the rate dialog was shown instead
     */
    public boolean allowBack(AppRater appRater) {
        return appRater.countLaunch();
    }
}
