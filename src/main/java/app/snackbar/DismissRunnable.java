/*
 * When run, dismisses the bar held by the listener that was passed to the constructor.
 */
package app.snackbar;

public class DismissRunnable implements Runnable {

    public final SnackbarActionListener host;

    @Override
    public void run() {
        host.bar.dismiss();
    }

    public DismissRunnable(SnackbarActionListener listener) {
        this.host = listener;
    }

}
