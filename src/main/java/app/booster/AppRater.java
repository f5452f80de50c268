package app.booster;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import media.tool.pro.volumeboosterpro.R;

/**
 * Counts launches and shows a rate dialog once; state lives in the "apprater" preferences file.
 */
public class AppRater {
    private boolean shouldShow = true;
    private Context context;
    private SharedPreferences prefs;

    public AppRater(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    private void showRateDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_dialog);

        Button rateButton = dialog.findViewById(R.id.i_love_it);
        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping rate opens the store page, where an app handles it, and sets
                // "dontshowagain", so countLaunch never shows the dialog again.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // No app handles market links; the flag is still saved.
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("dontshowagain", true);
                editor.apply();

                dialog.dismiss();
            }
        });

        Button laterButton = dialog.findViewById(R.id.maybe_later);
        laterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.another_cool_app_btn).setVisibility(View.GONE);

        dialog.show();
    }

    /**
     * Returns true when the dialog is not shown this call and false after showing it; with days
     * and minLaunchesUntilPrompt both 0, the first eligible call shows it.
     */
    public boolean countLaunch() {
        long days = 0;
        long minLaunchesUntilPrompt = 0;

        // shouldShow is per instance, so a new AppRater can show the dialog again until
        // "dontshowagain" is set.
        if (!shouldShow || prefs.getBoolean("dontshowagain", false))
            return true;

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);
        editor.apply();

        // Wait at least n launches before opening
        if (launchCount < minLaunchesUntilPrompt)
            return false;

        // Get date of first launch
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

        // Wait at least n days before opening
        if (launchCount >= minLaunchesUntilPrompt) {
            // With days 0 the check reduces to now >= date_firstlaunch, which holds even when the
            // key is unset and reads as 0.
            if (System.currentTimeMillis() >= date_firstLaunch + (days * 24 * 60 * 60 * 1000)) {
                showRateDialog();

                // The stored value is the time the dialog was shown, not the first launch, so any
                // nonzero days would count from the last prompt.
                editor.putLong("date_firstlaunch", System.currentTimeMillis());
                editor.commit();

                shouldShow = false;
                return false;
            }
        }

        return true;
    }
}
