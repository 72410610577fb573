/*
 * Shows the user_guide layout and holds no logic; all of its content comes from that resource.
 */
package in.solravel.allgurbaniradio;

import android.app.Activity;
import android.os.Bundle;

/**
 * The user guide screen.
 */
public class UserGuide extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_guide);
    }
}
