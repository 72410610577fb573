/*
 * Finishes the shared MainActivity.instance, which must be set when this is called.
 */
package in.solravel.allgurbaniradio;

/**
 * Leaving the app with back: closes the main screen.
 */
public class ExitHelper {
    public static void onExit() {
        MainActivity.instance.finish();
    }
}
