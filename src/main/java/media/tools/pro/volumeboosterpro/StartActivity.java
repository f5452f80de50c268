/*
 * Opened from the notification, it starts SplashActivity and immediately finishes itself.
 */
package media.tools.pro.volumeboosterpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, SplashActivity.class));

        finish();
    }
}
