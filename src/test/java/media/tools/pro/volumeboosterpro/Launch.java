/*
 * Walks the app's start-up in a single test and prints each step. It follows the launcher intent
 * through every activity that starts another, then runs every service those steps queued. Finally
 * it prints the texts of the last activity's views and the notification, and renders that screen
 * to a PNG. The activity loop leaves activity pointing at the last one started, and every later
 * step reads it.
 */
package media.tools.pro.volumeboosterpro;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, from its launcher intent, and shows what the user sees: the
 * main screen's texts, the posted notification and a screenshot in target/main-screen.png.
 * Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;

        // Each activity is started in turn, as the one before it asked
        for (; intent != null; intent = shadowOf(activity).getNextStartedActivity()) {
            System.out.println("Starting " + intent.getComponent().getShortClassName());
            // setup() takes each activity through create, start and resume, so whatever it starts
            // is queued before the next lookup; loading the class by name lets any activity in the
            // chain run.
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
        }

        // Each service that got started runs its command
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            // A service with no action prints only its class name, so the log shows which command
            // each service got.
            System.out.println("Running " + service.getComponent().getShortClassName()
                    + (service.getAction() == null ? "" : " " + service.getAction()));
            // The service class is also resolved by name, and onStartCommand runs with flags 0 and
            // start id 1.
            Robolectric.buildService(
                    Class.forName(service.getComponent().getClassName()).asSubclass(Service.class),
                    service).create().startCommand(0, 1);
        }
        // Runs broadcasts and posted work queued by the services, so the screen and notification
        // are read in their settled state.
        ShadowLooper.idleMainLooper();

        System.out.println("Main screen:");
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // Fetched by the same fixed id that MainActivityTest reads; its extras give the title and
        // text shown to the user.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(710927);
        System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        for (Notification.Action action : notification.actions)
            System.out.println("  action: " + action.title);

        // The 480 × 800 pixel size matches the configured w480dp-h800dp at mdpi, where one dp is
        // one pixel; measure and layout are run by hand so each view has a size before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the try block closes the file even if
        // compress throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }

    /**
     * Visits the tree depth-first with children in index order, so texts print in view-tree order;
     * Buttons and other TextView subclasses print too, and newlines become " | " so each text
     * stays on one line.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView)
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " | "));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
