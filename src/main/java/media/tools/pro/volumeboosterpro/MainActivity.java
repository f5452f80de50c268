/*
 * Main screen of the booster: a rotary knob, a boost toggle and three stream switches (music,
 * ring, alarm) set AudioManager volumes, and their state is kept in the "MATVol" preferences.
 * onCreate reads the stream maximums and restores the switches, the boost flag and the saved
 * 0–1000 volume. It then wires up the knob, the info updater and the volume receiver, and either
 * shows the headset popup or reports readiness to the lifecycle helper. Moving the knob scales the
 * 0–1000 value to each enabled stream and saves it, and system volume changes move the knob back.
 * Boost state is shared with NotificationService through the "boosted" preference and that
 * service's static listener, which is installed only between onResume and onPause.
 */
package media.tools.pro.volumeboosterpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.lifecycle.LifecycleHelper;
import app.booster.AppRater;
import app.booster.InfoUpdater;
import app.booster.VolumeReceiver;

import media.tool.pro.volumeboosterpro.R;

public class MainActivity extends Activity {

    /**
     * The view for toggling the boost
     */
    private ImageView boostButton = null;

    /**
     * The checkbox ids for the streams
     */
    private int[] checkBoxIds = new int[]{R.id.mediaCheckBox, R.id.ringCheckBox,
            R.id.alarmCheckBox};

    /**
     * Checkbox states for the streams
     */
    private boolean[] streamEnabled = new boolean[]{true, true, true};

    /**
     * The stream types from AudioManager
     */
    private int[] streamTypes = new int[]{AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING,
            AudioManager.STREAM_ALARM};

    /**
     * Maximum streams volumes
     */
    private int[] streamMaxVolumes = new int[]{1, 1, 1};

    /**
     * Maximum volume level
     */
    private int maxLevel = 1000;

    /**
     * If boost was enabled
     */
    private boolean boosted = false;


    /**
     * The potentiometer view
     */
    private PotentiometerView potentiometer = null;

    /**
     * Status images
     */
    private ImageView[] statusImages;

    /**
     * Enabled status icons
     */
    private int[] enabledIcons = new int[]{R.drawable.music_enabled,
            R.drawable.phone_enabled, R.drawable.alarm_enabled};

    /**
     * Disabled status icons
     */
    private int[] disabledIcons = new int[]{R.drawable.music_disabled,
            R.drawable.phone_disabled, R.drawable.alarm_disabled};

    /**
     * Stores preferences
     */
    private SharedPreferences prefs = null;

    /**
     * Audio manager for volume change
     */
    private AudioManager audioManager;

    /**
     * App rater
     */
    private AppRater appRater = null;

    /**
     * Receives lifecycle events
     */
    private LifecycleHelper lifecycleHelper = null;

    /**
     * Info lines delivered by the info updater
     */
    private String infoLine1 = null, infoLine2 = null;

    /**
     * Vibrator for click feedback
     */
    private Vibrator vibrator = null;

    /**
     * Dialog for popping up information
     */
    private Dialog popupDialog;

    /**
     * Updates the info text
     */
    private void updateInfoText(boolean bootFinished) {
        // Boost changes call this with true, which always shows the ON/OFF text. With false, the
        // stored info lines replace it: line2 becomes the first line and line1 is appended below,
        // each only if non-null.
        String text = "Volume Booster\n" + (boosted ? "ON" : "OFF");
        String line1 = null, line2 = null;

        if (!bootFinished) {
            line2 = infoLine2;
            line1 = infoLine1;

            if (line2 != null)
                text = line2;

            if (line1 != null)
                text += "\n" + line1;
        }

        ((TextView) findViewById(R.id.infoTextView)).setText(text);
    }

    /**
     * Builds the popup dialog
     */
    private void buildPopupDialog() {
        // The dialog is rebuilt on every call. Dismissing it with either button calls the
        // lifecycle helper's onReady.
        popupDialog = new Dialog(this, R.style.CustomAlertDialog);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(R.layout.popup_dialog);

        popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                lifecycleHelper.onReady();
            }
        });

        TextView textView = popupDialog.findViewById(R.id.textView1);
        String html = getString(R.string.for_maximum_results_2_colors);
        textView.setText(Html.fromHtml(html));

        Button closeButton = popupDialog.findViewById(R.id.gotItButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });

        Button stopItButton = popupDialog.findViewById(R.id.stopItButton);
        stopItButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing showPopupDialog makes showPopupIfNeeded skip the popup on later starts.
                SharedPreferences.Editor e = prefs.edit();
                e.putBoolean("showPopupDialog", false);
                e.apply();

                popupDialog.dismiss();
            }
        });
    }

    /**
     * Shows the popup
     */
    protected void showPopupIfNeeded() {
        // The popup appears only when no wired headset is plugged in and showPopupDialog is unset
        // or true. Otherwise onReady is posted after one second, so the lifecycle helper reaches
        // onReady on both paths.
        boolean popup = !((AudioManager) getSystemService(AUDIO_SERVICE)).isWiredHeadsetOn() && prefs.getBoolean("showPopupDialog", true);

        if (popup) {
            buildPopupDialog();
            popupDialog.show();
        } else
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lifecycleHelper.onReady();
                }
            }, 1000);
    }

    /**
     * Saves volume preference
     */
    protected void saveVolume(int volume) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("volume", volume);
        editor.apply();
    }

    /**
     * Applies the new volume to a specific stream
     */
    protected void applyStreamVolume(int index, int volume, int flags) {
        // Maps the 0–1000 scale onto the stream's range and truncates the result: volume 500 with
        // a maximum of 15 gives 7.5, which is set as 7, and 1000 gives 15. Exceptions from
        // setStreamVolume are printed and ignored.
        int vol = (int) (((float) volume / 1000) * streamMaxVolumes[index]);
        try {

            audioManager.setStreamVolume(streamTypes[index], vol, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a stream, enabled or disabled
     */
    protected void setStreamEnabled(int index, boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();

        // Indexes 0, 1 and 2 are music, ring and alarm. The key "stream_<index>" is what
        // refreshStreamViews reads back.
        streamEnabled[index] = enabled;
        editor.putBoolean("stream_" + index, enabled);
        editor.apply();
    }

    /**
     * Initializes the volume levels
     */
    protected void initStreamMaxVolumes() {
        for (int i = 0; i < streamTypes.length; i++) {
            // maxLevel starts at 1000 and ends as the smallest maximum of the three streams.
            // streamMaxVolumes must be filled before any volume is applied, because
            // applyStreamVolume scales by it.
            streamMaxVolumes[i] = audioManager.getStreamMaxVolume(streamTypes[i]);

            if (maxLevel > streamMaxVolumes[i])
                maxLevel = streamMaxVolumes[i];
        }
    }

    /**
     * Applies the new volume to all enabled streams
     */
    protected void applyVolumeToEnabledStreams(int volume) {
        // Only the first enabled stream gets FLAG_REMOVE_SOUND_AND_VIBRATE; later ones get no
        // flags. If no stream is enabled, nothing changes.
        int sflags = AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;

        for (int i = 0; i < streamTypes.length; i++) {
            if (streamEnabled[i]) {
                applyStreamVolume(i, volume, sflags);
                sflags = 0;
            }
        }
    }

    /**
     * Refreshes the stream icons from the preferences
     */
    protected void refreshStreamViews() {
        for (int i = 0; i < checkBoxIds.length; i++) {
            ImageView view = findViewById(checkBoxIds[i]);

            // The saved preference wins. The array value is used only as the default when
            // "stream_<i>" was never saved, and the array is then synced to what is shown.
            boolean enabled = prefs.getBoolean("stream_" + i, streamEnabled[i]);

            view.setImageResource(enabled ? R.drawable.button_on : R.drawable.button_off);

            statusImages[i].setImageResource(enabled ? enabledIcons[i] : disabledIcons[i]);

            streamEnabled[i] = enabled;
        }
    }

    public void onAlarmCheckboxClicked(View v) {
        // Disabling the alarm stream only updates the flag and the icons and leaves its volume as
        // it is. Enabling it applies the saved volume (1000 if none was saved) with the system
        // volume UI shown. The media and ring handlers follow the same pattern for indexes 0 and
        // 1.
        if (streamEnabled[2]) {

            setStreamEnabled(2, false);
            ((ImageView) v).setImageResource(R.drawable.button_off);
            statusImages[2].setImageResource(R.drawable.alarm_disabled);
        } else {

            setStreamEnabled(2, true);
            applyStreamVolume(2, prefs.getInt("volume", 1000), AudioManager.FLAG_SHOW_UI);
            ((ImageView) v).setImageResource(R.drawable.button_on);
            statusImages[2].setImageResource(R.drawable.alarm_enabled);
        }

        vibrator.vibrate(30);
    }

    @SuppressWarnings({"deprecation"})
    @Override
    public void onBackPressed() {
        // Back navigation is passed to the lifecycle helper together with the app rater, and the
        // activity closes only if the helper allows it.
        if (lifecycleHelper.allowBack(appRater))
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        lifecycleHelper = new LifecycleHelper(this, null);
        setContentView(R.layout.activity_main);

        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        initStreamMaxVolumes();

        statusImages = new ImageView[3];
        statusImages[0] = findViewById(R.id.mediaImageView);
        statusImages[1] = findViewById(R.id.ringImageView);
        statusImages[2] = findViewById(R.id.alarmImageView);

        // These are the same preferences that NotificationService, VolumeBoosterService and
        // SessionIdReceiver use. They must be loaded before refreshStreamViews reads the switches
        // from them.
        prefs = getSharedPreferences("MATVol", MODE_PRIVATE);

        refreshStreamViews();
        appRater = new AppRater(this);

        // An unsaved boost flag counts as true here. ACTION_INIT makes NotificationService post a
        // notification for the stored state.
        boosted = prefs.getBoolean("boosted", true);
        NotificationService.sendAction(this, NotificationService.ACTION_INIT);

        int volume = prefs.getInt("volume", 1000);

        boostButton = findViewById(R.id.boostImageView);
        boostButton.setImageResource(boosted ? R.drawable.button_enabled : R.drawable.button_disabled);

        updateInfoText(true);

        // Setup the potentiometer view
        potentiometer = findViewById(R.id.potentiometerView);
        // The knob starts at the saved volume. setProgress does not call the listener, so this
        // does not write the volume again.
        potentiometer.setProgress(volume);
        potentiometer.setPotentiometerListener(new PotentiometerView.ProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Values above 990 snap to 1000 so the knob reaches full volume. At the top stop,
                // angle 163 gives (163+163)*3.08 = 1004, which is also set to 1000.
                if (990 < progress)
                    progress = 1000;

                applyVolumeToEnabledStreams(progress);
                saveVolume(progress);
            }
        });

        // The saved volume is applied to every enabled stream on each creation of the activity.
        applyVolumeToEnabledStreams(volume);
        lifecycleHelper.onCreate();

        // When InfoUpdater delivers its lines, they are stored and replace the boost text through
        // updateInfoText(false).
        InfoUpdater.load(this, new InfoUpdater.InfoListener() {
            @Override
            public void onInfo(String line1, String line2) {
                infoLine1 = line1;
                infoLine2 = line2;

                updateInfoText(false);
            }
        });

        VolumeReceiver.register(this, new VolumeReceiver.VolumeListener() {
            @Override
            public void onVolumeChanged(int streamType) {
                // Converts the music level back to the knob's 0–1000 scale. The cast truncates the
                // percentage before the multiplication, so progress moves in steps of 10: level 7
                // of 15 gives 46.67, which becomes 46 and then 460.
                int max = audioManager.getStreamMaxVolume(streamType);
                int volume = audioManager.getStreamVolume(streamType);
                float ratio = 100.0f * ((float) volume / (float) max);
                int progress = (int) ratio * 10;

                potentiometer.setProgress(progress);
            }
        });

        // Runs last, so readiness is reported only after the rest of onCreate has finished.
        showPopupIfNeeded();
    }

    public void onMediaCheckboxClicked(View v) {
        if (streamEnabled[0]) {

            setStreamEnabled(0, false);
            ((ImageView) v).setImageResource(R.drawable.button_off);
            statusImages[0].setImageResource(R.drawable.music_disabled);
        } else {

            setStreamEnabled(0, true);
            applyStreamVolume(0, prefs.getInt("volume", 1000), AudioManager.FLAG_SHOW_UI);
            ((ImageView) v).setImageResource(R.drawable.button_on);
            statusImages[0].setImageResource(R.drawable.music_enabled);
        }

        vibrator.vibrate(30);
    }

    @Override
    public void onPause() {
        // Clears the static listener so boost changes from the notification do not touch this
        // activity's views while it is paused; onResume installs a new one.
        NotificationService.listener = null;
        super.onPause();
        lifecycleHelper.onPause();
    }

    /**
     * Start playing music
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onPlayButtonClick(View view) {
        // Asks for a music player through the media store action. If none can be started, a toast
        // is shown instead.
        Intent intent = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);

        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "No music player found", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        // While the activity is resumed, boost toggles from the notification refresh the button
        // and the text from the saved boosted flag.
        NotificationService.listener = new NotificationService.BoostChangeListener() {
            @Override
            public void onStateChanged() {
                boosted = prefs.getBoolean("boosted", true);

                boostButton.setImageResource(boosted ? R.drawable.button_enabled : R.drawable.button_disabled);

                updateInfoText(true);
            }
        };

        super.onResume();
        lifecycleHelper.onResume();
    }

    public void onRingCheckboxClicked(View v) {
        if (streamEnabled[1]) {
            setStreamEnabled(1, false);
            ((ImageView) v).setImageResource(R.drawable.button_off);
            statusImages[1].setImageResource(R.drawable.phone_disabled);
        } else {
            setStreamEnabled(1, true);
            applyStreamVolume(1, prefs.getInt("volume", 1000), AudioManager.FLAG_SHOW_UI);
            ((ImageView) v).setImageResource(R.drawable.button_on);
            statusImages[1].setImageResource(R.drawable.phone_enabled);
        }

        vibrator.vibrate(30);
    }

    /**
     * Clicked the loudspeaker image
     */
    public void onSpeakersClick(View view) {
        // Turning boost on saves volume 1000 and moves the knob there, but applies it only to the
        // music stream (index 0), whether or not that stream is enabled.
        boosted = !boosted;

        if (boosted) {
            saveVolume(1000);
            potentiometer.setProgress(1000);
            applyStreamVolume(0, 1000, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }

        updateInfoText(true);

        boostButton.setImageResource(boosted ? R.drawable.button_enabled : R.drawable.button_disabled);
        vibrator.vibrate(40);

        // The flag is saved before ACTION_INIT is sent, because the service reads boosted from
        // these preferences to redraw the notification.
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("boosted", boosted);
        e.apply();

        NotificationService.sendAction(this, NotificationService.ACTION_INIT);

        Toast.makeText(this, boosted ? "Boost ON" : "Boost OFF", Toast.LENGTH_LONG).show();

        // countLaunch runs only when boost is turned off. onBoostDisabled follows only if
        // countLaunch returns true, meaning it did not show the rating dialog this time.
        if (!boosted && appRater.countLaunch())
            lifecycleHelper.onBoostDisabled();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        lifecycleHelper.onStop();
        super.onStop();
    }
}
