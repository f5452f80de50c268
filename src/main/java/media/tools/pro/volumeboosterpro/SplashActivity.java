package media.tools.pro.volumeboosterpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher entry point: opens MainActivity and finishes at once.
 */
public class SplashActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, MainActivity.class));

        // Finishing right after the start keeps the splash off the back stack.
        finish();
    }
}
