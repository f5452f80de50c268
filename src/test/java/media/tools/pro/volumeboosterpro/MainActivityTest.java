/*
 * Drives MainActivity under Robolectric from the launcher through SplashActivity and checks what
 * the user sees and what is kept: drawables, stream volumes in the shadow AudioManager, values in
 * the "MATVol" preferences, toasts, dialogs, the notification and started intents. Tests call
 * launch() once or more, and preferences and audio state carry over between launches within a
 * test; that is how they check that state comes back. The volume asserts expect the saved level, 0
 * to 1000, to be scaled to each stream's maximum by integer division: 15 for music, 7 for ring and
 * alarm.
 */
package media.tools.pro.volumeboosterpro;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.booster.VolumeReceiver;

import media.tool.pro.volumeboosterpro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private AudioManager audio;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // This is the preference file the app reads, so values written before launch() set the
        // state the activity starts from.
        prefs = app.getSharedPreferences("MATVol", 0);
        // Each test runs in a new application, as if in a new process
        ReflectionHelpers.setStaticField(VolumeReceiver.class, "receiver", null);
    }

    /** Starts the app from its launcher intent, through SplashActivity, and drops the services it started. */
    private MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // SplashActivity must finish itself after starting MainActivity, or the test fails here.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume, so saved volumes are applied and any tip dialog
        // is shown before this returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        while (shadowOf(app).getNextStartedService() != null) ;
        return main;
    }

    /**
     * getCreatedFromResId gives the resource id the drawable was loaded from, so tests can compare
     * it with R.drawable ids; the view must be an ImageView.
     */
    private static int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static String text(MainActivity main) {
        return ((TextView) main.findViewById(R.id.infoTextView)).getText().toString();
    }

    private static float dialAngle(MainActivity main) {
        // Reads the dial's private angle field by reflection, and the result is unboxed to float.
        return ReflectionHelpers.getField(main.findViewById(R.id.potentiometerView), "angle");
    }

    @Test
    public void launchShowsMainScreen_andStartActivityReturnsThroughSplash() {
        MainActivity main = launch();
        // On first launch every image shows its enabled state, boost included.
        assertEquals(R.drawable.pointer, imageOf(main.findViewById(R.id.potentiometerView)));
        assertEquals(R.drawable.button_on, imageOf(main.findViewById(R.id.alarmCheckBox)));
        assertEquals(R.drawable.music_enabled, imageOf(main.findViewById(R.id.mediaImageView)));
        assertEquals(R.drawable.button_enabled, imageOf(main.findViewById(R.id.boostImageView)));

        // StartActivity, which the notification body opens, only relays to SplashActivity and
        // finishes.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(start.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dialDragSetsEveryEnabledStream_andSavesVolume() {
        MainActivity main = launch();
        View dial = main.findViewById(R.id.potentiometerView);
        long t = SystemClock.uptimeMillis();
        // The down event at (90, 0) lies straight above the point (90, 90) that the moves circle
        // around.
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 90, 0, 0));
        // Counter-clockwise around the centre; from level 1000 each of the 20 moves turns it back
        // by 3 degrees
        for (int i = 0; i < 20; i++) {
            // Angles run 270, 260 … 80 degrees on a circle of radius 80; with y pointing down, i =
            // 0 is (90, 10) at the top, and each step goes counter-clockwise on screen.
            double a = Math.toRadians(270 - 10 * i);
            dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
                    (float) (90 + 80 * Math.cos(a)), (float) (90 + 80 * Math.sin(a)), 0));
        }
        int volume = prefs.getInt("volume", -1);
        // 20 moves × 3 degrees take 60 from 1000 / 3.08 ≈ 324.68 degrees, leaving 264.68; 264.68 ×
        // 3.08 ≈ 815.2, which truncates to 815.
        assertEquals((int) ((1000 / 3.08f - 20 * 3) * 3.08f), volume);
        // Each stream gets level × its maximum / 1000, truncated: music 815 × 15 / 1000 = 12, ring
        // and alarm 815 × 7 / 1000 = 5.
        assertEquals(volume * 15 / 1000, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(volume * 7 / 1000, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(volume * 7 / 1000, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void streamToggleTurnsStreamOffAndOn_andStateComesBack() {
        MainActivity main = launch();
        // Switches the ring stream off; the choice is saved under stream_1 and both ring images
        // change.
        main.findViewById(R.id.ringCheckBox).performClick();
        assertFalse(prefs.getBoolean("stream_1", true));
        assertEquals(R.drawable.button_off, imageOf(main.findViewById(R.id.ringCheckBox)));
        assertEquals(R.drawable.phone_disabled, imageOf(main.findViewById(R.id.ringImageView)));

        // Ring is set to 2 and the level to 500 before relaunch; with the ring switch off, launch
        // must leave ring at 2 while music becomes 500 × 15 / 1000 = 7.
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        prefs.edit().putInt("volume", 500).apply();
        main = launch();
        assertEquals(R.drawable.button_off, imageOf(main.findViewById(R.id.ringCheckBox)));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Turning ring back on applies the saved level at once: 500 × 7 / 1000 = 3.
        main.findViewById(R.id.ringCheckBox).performClick();
        assertTrue(prefs.getBoolean("stream_1", false));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(R.drawable.phone_enabled, imageOf(main.findViewById(R.id.ringImageView)));
    }

    @Test
    public void boostSwitchFlipsAndSaves_onSetsMaximum() {
        // Starts with boost off and level 500, so music comes up at 7.
        prefs.edit().putBoolean("boosted", false).putInt("volume", 500).apply();
        MainActivity main = launch();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Boost on raises the saved level to the maximum of 1000, which takes music to 15, and
        // starts NotificationService with ACTION_INIT; launch() drained earlier services, so this
        // one is first in the queue.
        main.findViewById(R.id.boostImageView).performClick();
        assertTrue(prefs.getBoolean("boosted", false));
        assertEquals(1000, prefs.getInt("volume", 0));
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Boost ON", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.button_enabled, imageOf(main.findViewById(R.id.boostImageView)));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.ACTION_INIT, service.getAction());

        // The second click switches boost off; only the flag and the toast are checked here.
        main.findViewById(R.id.boostImageView).performClick();
        assertFalse(prefs.getBoolean("boosted", true));
        assertEquals("Boost OFF", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationStopSavesFlag_updatesScreenAndNotification() {
        MainActivity main = launch();
        // The intent carries only an action, and buildService supplies the class; MainActivity is
        // still resumed, so its screen must update without a relaunch.
        Robolectric.buildService(NotificationService.class,
                new Intent(NotificationService.ACTION_STOP)).create().startCommand(0, 1);

        assertFalse(prefs.getBoolean("boosted", true));
        assertEquals("Volume Booster\nOFF", text(main));
        assertEquals(R.drawable.button_disabled, imageOf(main.findViewById(R.id.boostImageView)));
        // Stopping also starts VolumeBoosterService, so the off state reaches the enhancers.
        assertEquals(VolumeBoosterService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // After the stop, the notification under the same id offers an ON action that fires
        // ACTION_START, and tapping its body opens StartActivity.
        Notification n = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(710927);
        assertEquals("ON", n.actions[0].title.toString());
        assertEquals(NotificationService.ACTION_START,
                shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());
        assertEquals(StartActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void volumeSyncMovesDialForMusicOnly() {
        MainActivity main = launch();
        // Only music moves the dial: this broadcast names STREAM_MUSIC and sets the angle, and the
        // later one changes music to 15 but names STREAM_RING, so the angle must stay.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
        // Receivers run on the paused main looper; idling it delivers the broadcast.
        ShadowLooper.idleMainLooper();
        assertEquals(460 / 3.08f - 163, dialAngle(main), 0.001f);

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_RING));
        ShadowLooper.idleMainLooper();
        assertEquals(460 / 3.08f - 163, dialAngle(main), 0.001f);
    }

    @Test
    public void playOpensMusicPlayer_orTellsThereIsNone() {
        MainActivity main = launch();
        // The play control is taken as the last child of the layout root, so reordering that
        // layout changes which view this test clicks.
        ViewGroup screen = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        View play = screen.getChildAt(screen.getChildCount() - 1);
        // Makes startActivity throw ActivityNotFoundException when nothing resolves the intent, as
        // on a device; without it the first click would not reach the toast.
        shadowOf(app).checkActivities(true);

        play.performClick();
        assertEquals("No music player found", ShadowToast.getTextOfLatestToast());

        ComponentName player = new ComponentName("some.player", "some.player.Player");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
        // CATEGORY_DEFAULT is required because startActivity matches implicit intents only against
        // filters with that category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, filter);
        play.performClick();
        assertEquals(MediaStore.INTENT_ACTION_MUSIC_PLAYER, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void tipPopupShowsWithoutHeadset_untilStopIt() {
        // With a wired headset on, no tip dialog appears; the latest dialog is null because
        // nothing has been shown in this test.
        audio.setWiredHeadsetOn(true);
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        audio.setWiredHeadsetOn(false);
        launch();
        Dialog popup = ShadowDialog.getLatestDialog();
        String tip = ((TextView) popup.findViewById(R.id.textView1)).getText().toString();
        // The tip must mention headphones and contain no "<", so no markup tags show as raw text.
        assertTrue(tip, tip.contains("headphones") && !tip.contains("<"));
        // "Got it" only dismisses the tip, so the next launch shows it again.
        popup.findViewById(R.id.gotItButton).performClick();
        assertFalse(popup.isShowing());

        launch();
        popup = ShadowDialog.getLatestDialog();
        // "Stop it" dismisses the tip and saves showPopupDialog as false.
        popup.findViewById(R.id.stopItButton).performClick();
        assertFalse(popup.isShowing());
        assertFalse(prefs.getBoolean("showPopupDialog", true));

        launch();
        // No new dialog was built on this launch, so the latest is still the one dismissed above.
        assertEquals(popup, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backPressShowsRatePromptUntilRated() {
        MainActivity main = launch();
        // The first back press shows the rate dialog instead of finishing, and "maybe later"
        // closes it without ending the prompt.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.maybe_later).performClick();

        main = launch();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.i_love_it).performClick();
        assertEquals("market://details?id=media.tool.pro.volumeboosterpro",
                shadowOf(app).getNextStartedActivity().getDataString());

        main = launch();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void ratingWithoutStoreApp_doesNotCrashAndStopsThePrompt() {
        // With activity checks on, the market intent finds no store app; the click must still
        // close the dialog and stop the prompt rather than crash.
        shadowOf(app).checkActivities(true);
        MainActivity main = launch();
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.i_love_it).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        main = launch();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void infoTextShowsOutputAndVolume_inItsTypeface() {
        audio.setWiredHeadsetOn(true);
        // Level 500 puts music at 500 × 15 / 1000 = 7, shown as 7 × 100 / 15 = 46 percent; the
        // output line comes first, above the volume line.
        prefs.edit().putInt("volume", 500).apply();
        MainActivity main = launch();
        assertEquals("Headphones\nVolume 46%", text(main));

        Typeface typeface = ((TextView) main.findViewById(R.id.infoTextView)).getTypeface();
        // The info text must use a typeface other than the default a fresh TextView gets.
        assertNotEquals(new TextView(main).getTypeface(), typeface);
    }
}
