package stubs;

import in.solravel.allgurbaniradio.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start: the stub server, MusicService bound, MainActivity started, then what the
 * screen shows is printed. Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> main = Host.start(Host.dataFolder());
        System.out.println("App server (stub): " + Host.server.dir());
        System.out.println(Host.describe(main.get()));
    }
}
